/*
 * Concrete licence-agreement binding: it resolves ten view slots, shows the model's title and
 * document, and routes the two buttons to decline and accept. Pending work is tracked in
 * mDirtyFlags, where 0x1 marks a model change and 0x2 a full rebind. The constructor ends with
 * invalidateAll, and setModel or a whole-model change sets 0x1 and requests a rebind.
 * executeBindings then sets the title text and loads the URL whenever either bit is set, but
 * attaches the click listeners only on a full rebind.
 */
package de.bradetor.mobil.commons.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.bradetor.mobil.commons.BR;
import de.bradetor.mobil.commons.R;

public class ActivityEulaBindingImpl extends ActivityEulaBinding implements de.bradetor.mobil.commons.generated.callback.OnClickListener.Listener {

  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new android.util.SparseIntArray();
    // Slots 5 to 9 are views looked up by id; slots 0 to 4 hold the root, txtTitle, wwEula,
    // btnDeclineEula and btnAcceptEula.
    sViewsWithIds.put(R.id.topBarView, 5);
    sViewsWithIds.put(R.id.pds_logo, 6);
    sViewsWithIds.put(R.id.bottomBarView, 7);
    sViewsWithIds.put(R.id.txt_subtitle, 8);
    sViewsWithIds.put(R.id.borderView, 9);
  }
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
  @Nullable
  private final android.view.View.OnClickListener mCallback3;
  @Nullable
  private final android.view.View.OnClickListener mCallback4;
  // 0x1: model changed, 0x2: full rebind
  private long mDirtyFlags = 0xffffffffffffffffL;

  public ActivityEulaBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 10 is the total slot count, covering indexes 0 to 9 used by the private constructor.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }
  private ActivityEulaBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 1 is the number of observable slots; slot 0 is the model.
    super(bindingComponent, root, 1
        , (android.view.View) bindings[9]
        , (android.view.View) bindings[7]
        , (android.widget.Button) bindings[4]
        , (android.widget.Button) bindings[3]
        , (android.widget.ImageView) bindings[6]
        , (android.view.View) bindings[5]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[1]
        , (android.webkit.WebView) bindings[2]
        );
    this.btnAcceptEula.setTag(null);
    this.btnDeclineEula.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.txtTitle.setTag(null);
    this.wwEula.setTag(null);
    setRootTag(root);
    // listeners
    mCallback3 = new de.bradetor.mobil.commons.generated.callback.OnClickListener(this, 1);
    // mCallback3 carries sourceId 1 (decline) and mCallback4 carries sourceId 2 (accept), so the
    // field numbers do not match the ids.
    mCallback4 = new de.bradetor.mobil.commons.generated.callback.OnClickListener(this, 2);
    // Comes after the listeners are created, because the first executeBindings attaches them.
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
    if (BR.model == variableId) {
      setModel((de.bradetor.mobil.commons.ui.eula.EulaViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setModel(@Nullable de.bradetor.mobil.commons.ui.eula.EulaViewModel Model) {
    // Registering slot 0 moves the change listener from the previous model to this one, so its
    // change events reach onChangeModel.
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
        return onChangeModel((de.bradetor.mobil.commons.ui.eula.EulaViewModel) object, fieldId);
    }
    return false;
  }
  private boolean onChangeModel(de.bradetor.mobil.commons.ui.eula.EulaViewModel Model, int fieldId) {
    // Only a whole-object notification marks the model dirty; other field ids return false and
    // cause no rebind.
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
      // Copying and clearing under the lock lets changes made during this pass set new bits for
      // the next one.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    int modelTitleRes = 0;
    java.lang.String modelUrl = null;
    de.bradetor.mobil.commons.ui.eula.EulaViewModel model = mModel;
    de.bradetor.mobil.commons.utils.InitResources modelResources = null;

    // Mask 0x3 takes either bit. Example: after setModel alone dirtyFlags is 0x1, so the title and
    // URL are refreshed here while the listeners are left as they are.
    if ((dirtyFlags & 0x3L) != 0) {
            // model != null
            boolean modelJavaLangObjectNull = false;
            // model.resources
            de.bradetor.mobil.commons.utils.InitResources modelGetResources = null;
            // model.url
            java.lang.String modelUrl1 = null;

            modelJavaLangObjectNull = (model) != (null);
            if (modelJavaLangObjectNull) {
                // resources and url are read directly as fields of the model, not through getters.
                modelGetResources = model.resources;
                modelUrl1 = model.url;
            }

            // model != null
            boolean modelJavaLangObjectNull1 = false;

            modelJavaLangObjectNull1 = (model) != (null);
        // If the model is null, modelResources and modelUrl keep their defaults of null, and the
        // title resource id stays 0.
        if (modelJavaLangObjectNull) {
          modelResources = modelGetResources;
        }
        if (modelJavaLangObjectNull1) {
          modelUrl = modelUrl1;
        }

        // The title id is read only when resources exist; otherwise setText below receives 0.
        if (modelResources != null) {
          // read resources.splashEulaTitleRes
          modelTitleRes = modelResources.splashEulaTitleRes();
        }
    }
    if ((dirtyFlags & 0x2L) != 0) {
      // Accept goes through sourceId 2 and decline through sourceId 1, as the callback switch
      // below dispatches.
      this.btnAcceptEula.setOnClickListener(mCallback4);
      this.btnDeclineEula.setOnClickListener(mCallback3);
    }
    if ((dirtyFlags & 0x3L) != 0) {
      this.txtTitle.setText(modelTitleRes);
      // modelUrl is passed on even when it is null.
      de.bradetor.mobil.commons.ui.viewbinder.WebviewViewBinder.loadFromAssetPath(this.wwEula, modelUrl);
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
        de.bradetor.mobil.commons.ui.eula.EulaViewModel model = mModel;

        // The model is read once into a local, so a concurrent setModel cannot change it between
        // the check and the call; with no model the click is ignored.
        modelJavaLangObjectNull = (model) != (null);
        if (modelJavaLangObjectNull) {
            model.decline();
        }
        break;
      }
      case 2: {
        // model != null
        boolean modelJavaLangObjectNull = false;
        // model
        de.bradetor.mobil.commons.ui.eula.EulaViewModel model = mModel;

        modelJavaLangObjectNull = (model) != (null);
        if (modelJavaLangObjectNull) {
            model.accept();
        }
        break;
      }
    }
  }
}
