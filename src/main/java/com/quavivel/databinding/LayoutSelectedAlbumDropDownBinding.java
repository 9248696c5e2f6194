/*
 * Declares the binding type for layout_selected_album_drop_down. The selected Album is kept in a
 * bindable field and can be read back. The opened state only goes through an abstract setter and
 * has no field or getter here. The inflate overloads pass the layout id to DataBindingUtil, using
 * the default component when none is given, and bind casts the binding found for an existing root
 * view.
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
import com.quavivel.widgets.tedimagepicker.model.Album;

/**
 * Binding for the layout_selected_album_drop_down layout, included by activity_ted_image_picker.
 * It shows the selected album and whether the album list is open.
 */
public abstract class LayoutSelectedAlbumDropDownBinding extends ViewDataBinding {
  @Bindable
  protected Album mSelectedAlbum;

  protected LayoutSelectedAlbumDropDownBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setSelectedAlbum(@Nullable Album selectedAlbum);

  /**
   * Returns null until setSelectedAlbum has been called.
   */
  @Nullable
  public Album getSelectedAlbum() {
    return mSelectedAlbum;
  }

  /**
   * No field backs the open state in this type, so it cannot be read back from the binding.
   */
  public abstract void setIsOpened(boolean isOpened);

  @NonNull
  public static LayoutSelectedAlbumDropDownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument form with DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutSelectedAlbumDropDownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    // The cast to this type relies on the layout id naming this binding's own layout.
    return DataBindingUtil.<LayoutSelectedAlbumDropDownBinding>inflate(inflater, R.layout.layout_selected_album_drop_down, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutSelectedAlbumDropDownBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and unattached, so the caller must add the root view to a container
    // itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutSelectedAlbumDropDownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    return DataBindingUtil.<LayoutSelectedAlbumDropDownBinding>inflate(inflater, R.layout.layout_selected_album_drop_down, null, false, component);
  }

  public static LayoutSelectedAlbumDropDownBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static LayoutSelectedAlbumDropDownBinding bind(@NonNull View view,
      @Nullable DataBindingComponent component) {
    // The view must be the root of an inflated layout_selected_album_drop_down.
    return (LayoutSelectedAlbumDropDownBinding)bind(component, view, R.layout.layout_selected_album_drop_down);
  }
}
