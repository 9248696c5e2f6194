/*
 * Gives typed access to the zoom screen's single GestureImageView and creates the binding either
 * by inflating the activity_zoom_out layout or by binding a view that already exists. Each shorter
 * factory overload fills in missing arguments and delegates to a fuller one: the default
 * component, a null parent and no attaching. The fuller overloads call DataBindingUtil or the
 * inherited bind and cast the result to this type. No observable variables are declared, so the
 * binding only holds the view reference.
 */
package com.quavivel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.quavivel.R;

@SuppressWarnings("unchecked")
public abstract class ActivityZoomOutBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final GestureImageView ivMedia;

  /**
   * Stores the image view after the base class is set up; it is the only view this binding
   * exposes.
   */
  protected ActivityZoomOutBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, GestureImageView ivMedia) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivMedia = ivMedia;
  }

  @NonNull
  public static ActivityZoomOutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityZoomOutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    return (ActivityZoomOutBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.activity_zoom_out, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityZoomOutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityZoomOutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // Inflates with a null parent and attachToRoot false, leaving the caller to attach the
    // returned root view.
    return (ActivityZoomOutBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.activity_zoom_out, null, false, component);
  }

  public static ActivityZoomOutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityZoomOutBinding bind(@NonNull View view,
      @Nullable DataBindingComponent component) {
    // Binds an existing view with this layout's id, so the view must be the root of
    // activity_zoom_out.
    return (ActivityZoomOutBinding)bind(component, view, R.layout.activity_zoom_out);
  }
}
