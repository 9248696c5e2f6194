/*
 * Ties the image picker content layout to typed references: a fast scroller, two recycler views
 * and a frame around the selected-media list, plus two bindable values, a select type and a list
 * of Uris. Callers get an instance through the inflate or bind factories, which pass the layout id
 * to DataBindingUtil. Concrete subclasses implement the setters that store the bindable values,
 * and the getters read the protected fields back.
 */
package com.quavivel.databinding;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quavivel.R;
import com.quavivel.widgets.tedimagepicker.base.FastScroller;
import com.quavivel.widgets.tedimagepicker.builder.type.SelectType;

import java.util.List;

public abstract class LayoutTedImagePickerContentBinding extends ViewDataBinding {
  @NonNull
  public final FastScroller fastScroller;

  @NonNull
  public final RecyclerView rvMedia;

  @NonNull
  public final RecyclerView rvSelectedMedia;

  @NonNull
  public final FrameLayout viewSelectedMedia;

  /**
   * These bindable fields stay null until the matching setter runs, and the getters return them
   * unchanged, so callers must handle null.
   */
  @Bindable
  protected SelectType mSelectType;

  @Bindable
  protected List<Uri> mItems;

  protected LayoutTedImagePickerContentBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, FastScroller fastScroller, RecyclerView rvMedia,
      RecyclerView rvSelectedMedia, FrameLayout viewSelectedMedia) {
    // The base class receives the root view and local field count before the view references are
    // assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.fastScroller = fastScroller;
    this.rvMedia = rvMedia;
    this.rvSelectedMedia = rvSelectedMedia;
    this.viewSelectedMedia = viewSelectedMedia;
  }

  public abstract void setSelectType(@Nullable SelectType selectType);

  @Nullable
  public SelectType getSelectType() {
    return mSelectType;
  }

  public abstract void setItems(@Nullable List<Uri> items);

  @Nullable
  public List<Uri> getItems() {
    return mItems;
  }

  @NonNull
  public static LayoutTedImagePickerContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Overloads without a component fall back to DataBindingUtil's default component, so every
    // inflate variant ends in a call with the same layout id.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutTedImagePickerContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent component) {
    return DataBindingUtil.<LayoutTedImagePickerContentBinding>inflate(inflater, R.layout.layout_ted_image_picker_content, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutTedImagePickerContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutTedImagePickerContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // A null parent with attachToRoot false leaves the inflated root detached, so the caller adds
    // binding.getRoot() to its own hierarchy.
    return DataBindingUtil.<LayoutTedImagePickerContentBinding>inflate(inflater, R.layout.layout_ted_image_picker_content, null, false, component);
  }

  public static LayoutTedImagePickerContentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static LayoutTedImagePickerContentBinding bind(@NonNull View view,
      @Nullable DataBindingComponent component) {
    // The cast relies on view being the root of this layout.
    return (LayoutTedImagePickerContentBinding)bind(component, view, R.layout.layout_ted_image_picker_content);
  }
}
