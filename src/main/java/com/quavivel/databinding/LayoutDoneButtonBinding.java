/*
 * Declares the binding type for layout_done_button. Three bindable fields hold the text, the text
 * colour and the drawable-only flag, and getters read them back while the abstract setters are
 * left to a concrete subclass. The static inflate and bind overloads all pass the layout's
 * resource id to DataBindingUtil, using the default component when none is given.
 */
package com.quavivel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quavivel.R;

/**
 * Binding for the layout_done_button layout. activity_ted_image_picker includes it twice, as the
 * top and the bottom done button, each with its own binding.
 */
public abstract class LayoutDoneButtonBinding extends ViewDataBinding {
  @Bindable
  protected String mText;

  @Bindable
  protected Integer mTextColor;

  @Bindable
  protected boolean mButtonDrawableOnly;

  /**
   * Passes the component, the root view and the count of observed local fields unchanged to
   * ViewDataBinding.
   */
  protected LayoutDoneButtonBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setText(@Nullable String text);

  @Nullable
  public String getText() {
    return mText;
  }

  /**
   * Unlike text and text colour, the background has no field or getter here, so it can be set but
   * not read back from this type.
   */
  public abstract void setBackground(@Nullable Integer background);

  public abstract void setTextColor(@Nullable Integer textColor);

  @Nullable
  public Integer getTextColor() {
    return mTextColor;
  }

  public abstract void setButtonDrawableOnly(boolean buttonDrawableOnly);

  /**
   * The flag is a primitive, so this returns false before any set, while getText and getTextColor
   * return null.
   */
  public boolean getButtonDrawableOnly() {
    return mButtonDrawableOnly;
  }

  @NonNull
  public static LayoutDoneButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument form with DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutDoneButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    return DataBindingUtil.<LayoutDoneButtonBinding>inflate(inflater, R.layout.layout_done_button, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutDoneButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and unattached, so no parent layout params apply and the caller must
    // add the root view to a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutDoneButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    return DataBindingUtil.<LayoutDoneButtonBinding>inflate(inflater, R.layout.layout_done_button, null, false, component);
  }

  public static LayoutDoneButtonBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static LayoutDoneButtonBinding bind(@NonNull View view,
      @Nullable DataBindingComponent component) {
    // The view must be the root of an inflated layout_done_button.
    return (LayoutDoneButtonBinding)bind(component, view, R.layout.layout_done_button);
  }
}
