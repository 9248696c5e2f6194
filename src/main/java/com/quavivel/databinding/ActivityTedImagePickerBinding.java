/*
 * Binds the image picker screen's layout to typed view references and a set of observable display
 * properties. An instance comes from one of the inflate or bind factories, which hand the layout
 * id to DataBindingUtil and cast the result to this type. The constructor stores each view and
 * links the four included-layout bindings as children. The display state lives in protected fields
 * that the getters read back directly, while every setter is abstract and must be supplied by a
 * concrete subclass.
 */
package com.quavivel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.quavivel.R;
import com.quavivel.widgets.tedimagepicker.builder.type.ButtonGravity;
import com.quavivel.widgets.tedimagepicker.model.Album;

@SuppressWarnings("unchecked")
public abstract class ActivityTedImagePickerBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final LayoutTedImagePickerContentBinding layoutContent;

  @NonNull
  public final LayoutSelectedAlbumDropDownBinding layoutSelectedAlbumDropDown;

  @NonNull
  public final RecyclerView rvAlbum;

  @NonNull
  public final RecyclerView rvAlbumDropDown;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ConstraintLayout viewBottom;

  /**
   * Both done-button fields use the same included binding type but are separate instances, so a
   * change made through one does not affect the other.
   */
  @NonNull
  public final LayoutDoneButtonBinding viewDoneBottom;

  @NonNull
  public final LayoutDoneButtonBinding viewDoneTop;

  @NonNull
  public final LinearLayout viewSelectedAlbum;

  @NonNull
  public final FrameLayout viewSelectedAlbumDropDown;

  @Bindable
  protected Album mSelectedAlbum;

  @Bindable
  protected ButtonGravity mButtonGravity;

  @Bindable
  protected boolean mShowButton;

  @Bindable
  protected String mButtonText;

  /**
   * Boxed Integer, so null is a possible value distinct from 0.
   */
  @Bindable
  protected Integer mButtonBackground;

  @Bindable
  protected Integer mButtonTextColor;

  @Bindable
  protected boolean mButtonDrawableOnly;

  @Bindable
  protected boolean mIsAlbumOpened;

  @Bindable
  protected String mImageCountFormat;

  protected ActivityTedImagePickerBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, DrawerLayout drawerLayout,
      LayoutTedImagePickerContentBinding layoutContent,
      LayoutSelectedAlbumDropDownBinding layoutSelectedAlbumDropDown, RecyclerView rvAlbum,
      RecyclerView rvAlbumDropDown, Toolbar toolbar, ConstraintLayout viewBottom,
      LayoutDoneButtonBinding viewDoneBottom, LayoutDoneButtonBinding viewDoneTop,
      LinearLayout viewSelectedAlbum, FrameLayout viewSelectedAlbumDropDown) {
    super(_bindingComponent, _root, _localFieldCount);
    this.drawerLayout = drawerLayout;
    this.layoutContent = layoutContent;
    // setContainedBinding links the included layout's binding to this one, so its pending changes
    // are executed along with this binding's; only the four included bindings get this call, the
    // plain views do not.
    setContainedBinding(this.layoutContent);
    this.layoutSelectedAlbumDropDown = layoutSelectedAlbumDropDown;
    setContainedBinding(this.layoutSelectedAlbumDropDown);
    this.rvAlbum = rvAlbum;
    this.rvAlbumDropDown = rvAlbumDropDown;
    this.toolbar = toolbar;
    this.viewBottom = viewBottom;
    this.viewDoneBottom = viewDoneBottom;
    setContainedBinding(this.viewDoneBottom);
    this.viewDoneTop = viewDoneTop;
    setContainedBinding(this.viewDoneTop);
    this.viewSelectedAlbum = viewSelectedAlbum;
    this.viewSelectedAlbumDropDown = viewSelectedAlbumDropDown;
  }

  /**
   * Only the setter is abstract; the matching getter returns the protected field directly without
   * going through the subclass.
   */
  public abstract void setSelectedAlbum(@Nullable Album selectedAlbum);

  @Nullable
  public Album getSelectedAlbum() {
    return mSelectedAlbum;
  }

  public abstract void setButtonGravity(@Nullable ButtonGravity buttonGravity);

  @Nullable
  public ButtonGravity getButtonGravity() {
    return mButtonGravity;
  }

  public abstract void setShowButton(boolean showButton);

  public boolean getShowButton() {
    return mShowButton;
  }

  public abstract void setButtonText(@Nullable String buttonText);

  @Nullable
  public String getButtonText() {
    return mButtonText;
  }

  public abstract void setButtonBackground(@Nullable Integer buttonBackground);

  @Nullable
  public Integer getButtonBackground() {
    return mButtonBackground;
  }

  public abstract void setButtonTextColor(@Nullable Integer buttonTextColor);

  @Nullable
  public Integer getButtonTextColor() {
    return mButtonTextColor;
  }

  public abstract void setButtonDrawableOnly(boolean buttonDrawableOnly);

  public boolean getButtonDrawableOnly() {
    return mButtonDrawableOnly;
  }

  public abstract void setIsAlbumOpened(boolean isAlbumOpened);

  public boolean getIsAlbumOpened() {
    return mIsAlbumOpened;
  }

  public abstract void setImageCountFormat(@Nullable String imageCountFormat);

  @Nullable
  public String getImageCountFormat() {
    return mImageCountFormat;
  }

  /**
   * Uses the default DataBindingComponent and passes the parent and attach flag through unchanged.
   */
  @NonNull
  public static ActivityTedImagePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityTedImagePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    // The layout id is fixed here, and the cast is needed because DataBindingUtil returns the base
    // ViewDataBinding type.
    return (ActivityTedImagePickerBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.activity_ted_image_picker, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTedImagePickerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the two-argument overload inflates with a null root and attachToRoot false,
    // so the caller must add the root view to a hierarchy itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityTedImagePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    return (ActivityTedImagePickerBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.activity_ted_image_picker, null, false, component);
  }

  /**
   * Binds a view that is already inflated instead of inflating a new one, using the default
   * component.
   */
  public static ActivityTedImagePickerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityTedImagePickerBinding bind(@NonNull View view,
      @Nullable DataBindingComponent component) {
    // Calls the inherited static bind with this layout's id, so the view passed in must be the
    // root of activity_zoom_out's sibling layout activity_ted_image_picker.
    return (ActivityTedImagePickerBinding)bind(component, view, R.layout.activity_ted_image_picker);
  }
}
