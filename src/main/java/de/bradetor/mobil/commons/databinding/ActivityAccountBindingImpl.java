/*
 * Concrete account binding: it resolves the layout's views, wires two click listeners to the model
 * and tracks pending work in a dirty-flag bitmask. The constructor maps eight view slots, then
 * calls invalidateAll, which sets the full-rebind bit and requests a rebind. executeBindings
 * attaches the listeners only when that bit is set. setModel and whole-model change events set
 * only the model bit. Both clicks call showAccountPicker on whatever model is current at click
 * time.
 */
package de.bradetor.mobil.commons.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.bradetor.mobil.commons.BR;
import de.bradetor.mobil.commons.R;

public class ActivityAccountBindingImpl extends ActivityAccountBinding implements de.bradetor.mobil.commons.generated.callback.OnClickListener.Listener {

  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new android.util.SparseIntArray();
    // Views with an id but no binding expression take slots 3 to 7; slots 0 to 2 hold the root,
    // the button and mboundView2, which the constructor reads by index.
    sViewsWithIds.put(R.id.pds_logo, 3);
    sViewsWithIds.put(R.id.txt_title, 4);
    sViewsWithIds.put(R.id.borderView, 5);
    sViewsWithIds.put(R.id.bottomBarView, 6);
    sViewsWithIds.put(R.id.txt_subtitle, 7);
  }
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
  @NonNull
  private final android.widget.ImageView mboundView2;
  @Nullable
  private final android.view.View.OnClickListener mCallback1;
  @Nullable
  private final android.view.View.OnClickListener mCallback2;
  // 0x1: model changed, 0x2: full rebind
  private long mDirtyFlags = 0xffffffffffffffffL;

  public ActivityAccountBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks the view tree under root and fills an array of 8 entries, one per slot
    // index, before the private constructor reads it.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  private ActivityAccountBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 1 is the observable slot count: slot 0 is the model, matching updateRegistration(0, ...)
    // and case 0 in onFieldChange.
    super(bindingComponent, root, 1
        , (android.view.View) bindings[5]
        , (android.view.View) bindings[6]
        , (android.widget.Button) bindings[1]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[4]
        );
    this.button.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView2 = (android.widget.ImageView) bindings[2];
    this.mboundView2.setTag(null);
    setRootTag(root);
    // listeners
    mCallback1 = new de.bradetor.mobil.commons.generated.callback.OnClickListener(this, 1);
    // The second argument is the sourceId handed back to _internalCallbackOnClick, so 1 and 2 must
    // match its case labels.
    mCallback2 = new de.bradetor.mobil.commons.generated.callback.OnClickListener(this, 2);
    // Called after both listeners exist, because the first executeBindings attaches them; it also
    // replaces the all-ones initial flags with 0x2.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Plain assignment rather than OR, so a pending model bit is dropped; executeBindings here
        // acts only on 0x2.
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
    if (BR.model == variableId) {
      setModel((de.bradetor.mobil.commons.ui.account.AccountViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setModel(@Nullable de.bradetor.mobil.commons.ui.account.AccountViewModel Model) {
    // Slot 0 moves its listener from the old model to the new one, so later change events reach
    // onFieldChange case 0.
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
        return onChangeModel((de.bradetor.mobil.commons.ui.account.AccountViewModel) object, fieldId);
    }
    return false;
  }
  private boolean onChangeModel(de.bradetor.mobil.commons.ui.account.AccountViewModel Model, int fieldId) {
    // Only a whole-object change (BR._all) marks the model dirty; specific property ids return
    // false and schedule nothing.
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
      // Flags are copied and cleared under the lock, so changes arriving during binding set fresh
      // bits for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    de.bradetor.mobil.commons.ui.account.AccountViewModel model = mModel;

    // Example: right after construction dirtyFlags is 0x2 and both listeners are set; after a
    // later setModel it is 0x1 and this block is skipped.
    if ((dirtyFlags & 0x2L) != 0) {
      this.button.setOnClickListener(mCallback1);
      this.mboundView2.setOnClickListener(mCallback2);
    }
  }
  // callback impls
  @Override
  public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
    switch(sourceId) {
      case 1: {
        // localize variables for thread safety
        // model != null
        boolean modelJavaLangObjectNull = false;
        // model
        de.bradetor.mobil.commons.ui.account.AccountViewModel model = mModel;

        // mModel is copied into a local so the null check and the call see the same object; with
        // no model the click does nothing.
        modelJavaLangObjectNull = (model) != (null);
        if (modelJavaLangObjectNull) {
            model.showAccountPicker();
        }
        break;
      }
      case 2: {
        // model != null
        boolean modelJavaLangObjectNull = false;
        // model
        de.bradetor.mobil.commons.ui.account.AccountViewModel model = mModel;

        modelJavaLangObjectNull = (model) != (null);
        if (modelJavaLangObjectNull) {
            model.showAccountPicker();
        }
        break;
      }
    }
  }
}
