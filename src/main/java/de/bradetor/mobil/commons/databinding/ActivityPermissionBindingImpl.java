/*
 * Connects the grant button of activity_permission to a PermissionViewModel. setModel, or
 * setVariable with BR.model, stores the model, registers it as observed local field 0 and sets bit
 * 0x1. onFieldChange sets the same bit when the model reports a change to all properties.
 * executeBindings takes and clears the dirty bits under the lock and, if bit 0x1 or 0x2 is set,
 * gives the button a listener that calls the model's requestPermissions, or null when there is no
 * model.
 */
package de.bradetor.mobil.commons.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.bradetor.mobil.commons.BR;
import de.bradetor.mobil.commons.R;

public class ActivityPermissionBindingImpl extends ActivityPermissionBinding  {

  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new android.util.SparseIntArray();
    // Indices 2 to 6 give views that have ids but no bindings their own slots in the array from
    // mapBindings, after the root at 0 and the button at 1.
    sViewsWithIds.put(R.id.pds_logo, 2);
    sViewsWithIds.put(R.id.txt_title, 3);
    sViewsWithIds.put(R.id.permission_list, 4);
    sViewsWithIds.put(R.id.bottomBar, 5);
    sViewsWithIds.put(R.id.borderView, 6);
  }
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
  /**
   * Kept across rebinds so that a new model reuses the same listener object. It is created on the
   * first rebind that has a non-null model.
   */
  private OnClickListenerImpl mModelRequestPermissionsAndroidViewViewOnClickListener;
  // 0x1: model changed, 0x2: full rebind
  private long mDirtyFlags = 0xffffffffffffffffL;

  public ActivityPermissionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Seven slots: the root, the button and the five views listed in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private ActivityPermissionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 1 is the number of observed local fields, and the model is the only one, in slot 0.
    super(bindingComponent, root, 1
        , (android.view.View) bindings[6]
        , (android.view.View) bindings[5]
        , (android.widget.Button) bindings[1]
        , (android.widget.ImageView) bindings[2]
        , (androidx.recyclerview.widget.RecyclerView) bindings[4]
        , (android.widget.TextView) bindings[3]
        );
    this.btnGrantPermission.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Forces a first full bind through bit 0x2, so the button's listener is set, to null if there
    // is no model, even if setModel is never called.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Plain assignment, not OR: 0x2 on its own already passes the 0x3 mask in executeBindings,
        // so any pending 0x1 bit adds nothing.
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
    // Only BR.model (2) is accepted. Any other id, BR.item included, returns false and changes
    // nothing.
    if (BR.model == variableId) {
      setModel((de.bradetor.mobil.commons.ui.permission.PermissionViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setModel(@Nullable de.bradetor.mobil.commons.ui.permission.PermissionViewModel Model) {
    // Slot 0 is the local field id that onFieldChange later receives for changes of this model.
    updateRegistration(0, Model);
    this.mModel = Model;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.model);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeModel((de.bradetor.mobil.commons.ui.permission.PermissionViewModel) object, fieldId);
    }
    return false;
  }
  private boolean onChangeModel(de.bradetor.mobil.commons.ui.permission.PermissionViewModel Model, int fieldId) {
    // Only a change to all properties (BR._all, 0) marks the binding dirty. A change to one named
    // property returns false, because the only thing bound here is the requestPermissions
    // listener.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Because the bits are cleared under the lock, a change that arrives during the bind sets
      // bits for the next pass instead of being lost.
      mDirtyFlags = 0;
    }
    de.bradetor.mobil.commons.ui.permission.PermissionViewModel model = mModel;
    android.view.View.OnClickListener modelRequestPermissionsAndroidViewViewOnClickListener = null;

    // Mask 0x3 is "model changed" or "full rebind". Both lead to the same update, because the
    // button depends only on the model.
    if ((dirtyFlags & 0x3L) != 0) {
        // With a null model the listener stays null and the button gets no click handler.
        // Otherwise the cached OnClickListenerImpl is pointed at this model.
        if (model != null) {
          // read model::requestPermissions
          modelRequestPermissionsAndroidViewViewOnClickListener = (((mModelRequestPermissionsAndroidViewViewOnClickListener == null) ? (mModelRequestPermissionsAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mModelRequestPermissionsAndroidViewViewOnClickListener).setValue(model));
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {
      this.btnGrantPermission.setOnClickListener(modelRequestPermissionsAndroidViewViewOnClickListener);
    }
  }
  // Listener Stub Implementations
  public static class OnClickListenerImpl implements android.view.View.OnClickListener{
    private de.bradetor.mobil.commons.ui.permission.PermissionViewModel value;
    /**
     * Returns null for a null value, so the result can go straight to setOnClickListener.
     */
    public OnClickListenerImpl setValue(de.bradetor.mobil.commons.ui.permission.PermissionViewModel value) {
      this.value = value;
      return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
      // Hands the clicked view to the model's requestPermissions.
      this.value.requestPermissions(arg0);
    }
  }
}
