/*
 * Binds a SchnipselModel to the layout. The image view shows model.imageData through
 * SchnipselFragment.showImage. The progress bar gets a flag, true when model.currentState is not
 * PROCESSING, through ViewBinder.isGone. Three observables are registered in local-field slots: 0
 * for the model, 1 for imageData, 2 for currentState. A change in any of them sets its dirty bit,
 * and executeBindings recomputes only the views whose masks touch the set bits. The four buttons
 * get their ids mapped but no bound values.
 */
package de.velvorio.ms.util.schnipsel.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.velvorio.ms.util.schnipsel.BR;
import de.velvorio.ms.util.schnipsel.R;

public class FragmentSchnipselBindingImpl extends FragmentSchnipselBinding  {

  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    // Maps the four button ids to binding slots 3 to 6. The root, the image and the progress bar
    // take slots 0 to 2 and are not listed here.
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.schnipsel_find, 3);
    sViewsWithIds.put(R.id.schnipsel_transform, 4);
    sViewsWithIds.put(R.id.schnipsel_rotate, 5);
    sViewsWithIds.put(R.id.schnipsel_save, 6);
  }
  @NonNull
  private final android.widget.LinearLayout mboundView0;
  // 0x1: model, 0x2: model.imageData, 0x4: model.currentState, 0x8: full rebind
  private long mDirtyFlags = 0xffffffffffffffffL;

  public FragmentSchnipselBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Seven slots: the root plus the six views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private FragmentSchnipselBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Array order matches sViewsWithIds: find 3, image 1, progress 2, rotate 5, save 6, transform
    // 4.
    super(bindingComponent, root, 3
        , (android.widget.Button) bindings[3]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.ProgressBar) bindings[2]
        , (android.widget.Button) bindings[5]
        , (android.widget.Button) bindings[6]
        , (android.widget.Button) bindings[4]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.schnipselImage.setTag(null);
    this.schnipselProgress.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x8 is inside both view masks, 0xb and 0xd, so a full rebind updates the image and the
        // progress bar.
        mDirtyFlags = 0x8L;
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
    // Only BR.model is accepted; any other id returns false and changes nothing.
    if (BR.model == variableId) {
      setModel((de.velvorio.ms.util.schnipsel.view.dokumenterkennung.SchnipselModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setModel(@Nullable de.velvorio.ms.util.schnipsel.view.dokumenterkennung.SchnipselModel Model) {
    // Moves the slot-0 listener to the new model, so changes of a replaced model no longer mark
    // this binding dirty.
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
    // localFieldId is the registration slot from updateRegistration; fieldId says which property
    // of that observable changed.
    switch (localFieldId) {
      case 0 :
        return onChangeModel((de.velvorio.ms.util.schnipsel.view.dokumenterkennung.SchnipselModel) object, fieldId);
      case 1 :
        return onChangeModelImageData((androidx.databinding.ObservableField<de.velvorio.ms.util.schnipsel.gears.SchnipselImageData>) object, fieldId);
      case 2 :
        return onChangeModelCurrentState((androidx.databinding.ObservableField<de.velvorio.ms.util.schnipsel.enums.SchnipselState>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeModel(de.velvorio.ms.util.schnipsel.view.dokumenterkennung.SchnipselModel Model, int fieldId) {
    // Only a whole-object change (BR._all) sets a bit. A change reported under a specific property
    // id returns false and sets nothing.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeModelImageData(androidx.databinding.ObservableField<de.velvorio.ms.util.schnipsel.gears.SchnipselImageData> ModelImageData, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeModelCurrentState(androidx.databinding.ObservableField<de.velvorio.ms.util.schnipsel.enums.SchnipselState> ModelCurrentState, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copied and cleared under the lock, so a change arriving during this pass sets fresh bits
      // for the next one.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    de.velvorio.ms.util.schnipsel.view.dokumenterkennung.SchnipselModel model = mModel;
    androidx.databinding.ObservableField<de.velvorio.ms.util.schnipsel.gears.SchnipselImageData> modelImageData = null;
    de.velvorio.ms.util.schnipsel.gears.SchnipselImageData modelImageDataGet = null;
    androidx.databinding.ObservableField<de.velvorio.ms.util.schnipsel.enums.SchnipselState> modelCurrentState = null;
    de.velvorio.ms.util.schnipsel.enums.SchnipselState modelCurrentStateGet = null;
    boolean modelCurrentStateSchnipselStatePROCESSING = false;

    // 0xf covers all four bits; with none set, no view is touched.
    if ((dirtyFlags & 0xfL) != 0) {
      // 0xb is model, imageData and full rebind. A change of currentState alone (0x4 & 0xb = 0)
      // skips the image.
      if ((dirtyFlags & 0xbL) != 0) {
          if (model != null) {
            // read model.imageData
            modelImageData = model.imageData;
          }
          // Re-registers slot 1 on the current model's imageData, or on null when there is no
          // model, which drops the old listener.
          updateRegistration(1, modelImageData);
          if (modelImageData != null) {
            // read model.imageData.get()
            modelImageDataGet = modelImageData.get();
          }
      }
      // 0xd is model, currentState and full rebind, so a change of imageData alone leaves the
      // progress bar untouched.
      if ((dirtyFlags & 0xdL) != 0) {
          if (model != null) {
            // read model.currentState
            modelCurrentState = model.currentState;
          }
          updateRegistration(2, modelCurrentState);
          // A null model or null state leaves modelCurrentStateGet null, which differs from
          // PROCESSING, so the flag becomes true.
          if (modelCurrentState != null) {
            // read model.currentState.get()
            modelCurrentStateGet = modelCurrentState.get();
          }
          // read model.currentState.get() != SchnipselState.PROCESSING
          modelCurrentStateSchnipselStatePROCESSING = (modelCurrentStateGet) != (de.velvorio.ms.util.schnipsel.enums.SchnipselState.PROCESSING);
      }
    }
    if ((dirtyFlags & 0xbL) != 0) {
      // Without a model or imageData, showImage receives null.
      de.velvorio.ms.util.schnipsel.view.dokumenterkennung.SchnipselFragment.showImage(this.schnipselImage, modelImageDataGet);
    }
    if ((dirtyFlags & 0xdL) != 0) {
      // Receives true for every state except PROCESSING.
      de.velvorio.ms.util.trampolin.databinding.ViewBinder.isGone(this.schnipselProgress, modelCurrentStateSchnipselStatePROCESSING);
    }
  }
}
