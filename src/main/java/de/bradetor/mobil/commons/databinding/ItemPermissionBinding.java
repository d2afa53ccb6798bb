/*
 * Declares the icon and the two text views of a permission row and holds its PermissionHint item.
 * The subclass's setItem stores into mItem, and getItem returns it as it is, null until it is set.
 */
package de.bradetor.mobil.commons.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import de.bradetor.mobil.commons.utils.PermissionHint;

/**
 * Base binding for R.layout.item_permission, one row of the permission list.
 */
public abstract class ItemPermissionBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivPermission;

  @NonNull
  public final TextView txtPermissionHint;

  @NonNull
  public final TextView txtPermissionName;

  /**
   * The only variable of this binding; there is no model, so the row depends on this item alone.
   */
  @Bindable
  protected PermissionHint mItem;

  protected ItemPermissionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivPermission, TextView txtPermissionHint, TextView txtPermissionName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivPermission = ivPermission;
    this.txtPermissionHint = txtPermissionHint;
    this.txtPermissionName = txtPermissionName;
  }

  public abstract void setItem(@Nullable PermissionHint item);

  @Nullable
  public PermissionHint getItem() {
    return mItem;
  }
}
