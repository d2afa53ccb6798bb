/*
 * Abstract binding that exposes the layout's six views as final public fields and holds the model
 * variable. The subclass passes the views in through the constructor and implements setModel.
 * getModel returns the last model set, or null before any.
 */
package de.velvorio.ms.util.schnipsel.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import de.velvorio.ms.util.schnipsel.view.dokumenterkennung.SchnipselModel;

/**
 * Base binding for R.layout.fragment_schnipsel.
 */
public abstract class FragmentSchnipselBinding extends ViewDataBinding {
  @NonNull
  public final Button schnipselFind;

  @NonNull
  public final ImageView schnipselImage;

  @NonNull
  public final ProgressBar schnipselProgress;

  @NonNull
  public final Button schnipselRotate;

  @NonNull
  public final Button schnipselSave;

  @NonNull
  public final Button schnipselTransform;

  @Bindable
  protected SchnipselModel mModel;

  /**
   * _localFieldCount is how many observables the subclass tracks; FragmentSchnipselBindingImpl
   * passes 3.
   */
  protected FragmentSchnipselBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button schnipselFind, ImageView schnipselImage, ProgressBar schnipselProgress,
      Button schnipselRotate, Button schnipselSave, Button schnipselTransform) {
    super(_bindingComponent, _root, _localFieldCount);
    this.schnipselFind = schnipselFind;
    this.schnipselImage = schnipselImage;
    this.schnipselProgress = schnipselProgress;
    this.schnipselRotate = schnipselRotate;
    this.schnipselSave = schnipselSave;
    this.schnipselTransform = schnipselTransform;
  }

  /**
   * The implementation stores the model, re-registers its observer and schedules a rebind.
   */
  public abstract void setModel(@Nullable SchnipselModel model);

  @Nullable
  public SchnipselModel getModel() {
    return mModel;
  }
}
