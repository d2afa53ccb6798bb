/*
 * Fills a permission row from a PermissionHint. The item's image, name and explanation resource
 * ids go to the icon and the two texts. setItem, or setVariable with BR.item, sets bit 0x1, and
 * executeBindings runs the update when that bit or the full-rebind bit 0x2 is pending.
 */
package de.bradetor.mobil.commons.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.bradetor.mobil.commons.BR;

public class ItemPermissionBindingImpl extends ItemPermissionBinding  {

  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds = null;
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
  // 0x1: item, 0x2: full rebind
  private long mDirtyFlags = 0xffffffffffffffffL;

  public ItemPermissionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Four slots: root 0, icon 1, name 2 and hint text 3, all of them views with bindings, none
    // mapped by id.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private ItemPermissionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero observed local fields. The item is never registered, so a change inside it shows only
    // after setItem is called again.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[2]
        );
    this.ivPermission.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.txtPermissionHint.setTag(null);
    this.txtPermissionName.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only BR.item (1) is accepted; BR.model and any other id return false.
    if (BR.item == variableId) {
      setItem((de.bradetor.mobil.commons.utils.PermissionHint) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setItem(@Nullable de.bradetor.mobil.commons.utils.PermissionHint Item) {
    this.mItem = Item;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.item);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Nothing is observed, so there is never a field change to handle.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // All three ids stay 0 when item is null, and those zeros are still handed to the views below.
    int itemImage = 0;
    int itemName = 0;
    int itemExplanation = 0;
    de.bradetor.mobil.commons.utils.PermissionHint item = mItem;

    // Bits 0x1 and 0x2 lead to the same update, since all three views depend only on the item.
    if ((dirtyFlags & 0x3L) != 0) {
        if (item != null) {
          // read item.image
          itemImage = item.getImage();
          // read item.name
          itemName = item.getName();
          // read item.explanation
          itemExplanation = item.getExplanation();
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {
      this.ivPermission.setImageResource(itemImage);
      this.txtPermissionHint.setText(itemExplanation);
      this.txtPermissionName.setText(itemName);
    }
  }
}
