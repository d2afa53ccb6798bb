/*
 * Fills the splash title and subtitle from string resource ids that the SplashViewModel's
 * resources supply. setModel, or setVariable with BR.model, stores the model, registers it as
 * observed local field 0 and sets bit 0x1. executeBindings runs the update when bit 0x1 or 0x2 is
 * pending. The logo is looked up by id only and never bound.
 */
package de.bradetor.mobil.commons.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.bradetor.mobil.commons.BR;
import de.bradetor.mobil.commons.R;

public class ActivitySplashBindingImpl extends ActivitySplashBinding  {

  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new android.util.SparseIntArray();
    // Only the logo needs an id mapping. The root takes slot 0 and the title and subtitle take
    // slots 1 and 2, four slots in all.
    sViewsWithIds.put(R.id.pds_logo, 3);
  }
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
  // 0x1: model changed, 0x2: full rebind
  private long mDirtyFlags = 0xffffffffffffffffL;

  public ActivitySplashBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private ActivitySplashBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One observed local field: the model, in slot 0.
    super(bindingComponent, root, 1
        , (android.widget.ImageView) bindings[3]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[1]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.txtSubtitle.setTag(null);
    this.txtTitle.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 on its own passes the 0x3 mask, so both texts are set on the next bind.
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
    // Any id other than BR.model (2) returns false.
    if (BR.model == variableId) {
      setModel((de.bradetor.mobil.commons.ui.splash.SplashViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setModel(@Nullable de.bradetor.mobil.commons.ui.splash.SplashViewModel Model) {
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
        return onChangeModel((de.bradetor.mobil.commons.ui.splash.SplashViewModel) object, fieldId);
    }
    return false;
  }
  private boolean onChangeModel(de.bradetor.mobil.commons.ui.splash.SplashViewModel Model, int fieldId) {
    // Only a BR._all notification sets bit 0x1. A change to a single property returns false and
    // causes no rebind.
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
      mDirtyFlags = 0;
    }
    // Both ids stay 0 when model or model.resources is null, and those zeros are what reach
    // setText below.
    int modelResourcesSplashEulaTitleRes = 0;
    int modelResourcesSplashSubtitleRes = 0;
    de.bradetor.mobil.commons.ui.splash.SplashViewModel model = mModel;
    de.bradetor.mobil.commons.utils.InitResources modelResources = null;

    // Both mask bits take the same path because the texts depend only on the model. A change
    // inside resources shows only after the model reports BR._all or is set again.
    if ((dirtyFlags & 0x3L) != 0) {
        if (model != null) {
          // read model.resources
          modelResources = model.resources;
        }
        // resources is read directly as a field, not through a getter, and is null-checked apart
        // from the model.
        if (modelResources != null) {
          // read model.resources.splashEulaTitleRes()
          modelResourcesSplashEulaTitleRes = modelResources.splashEulaTitleRes();
          // read model.resources.splashSubtitleRes()
          modelResourcesSplashSubtitleRes = modelResources.splashSubtitleRes();
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {
      this.txtSubtitle.setText(modelResourcesSplashSubtitleRes);
      this.txtTitle.setText(modelResourcesSplashEulaTitleRes);
    }
  }
}
