/*
 * Declares the three activity_splash views that the binding exposes and holds the SplashViewModel.
 * Subclasses supply setModel, which has to store into mModel for getModel to return it.
 */
package de.bradetor.mobil.commons.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import de.bradetor.mobil.commons.ui.splash.SplashViewModel;

/**
 * Base binding for R.layout.activity_splash.
 */
public abstract class ActivitySplashBinding extends ViewDataBinding {
  @NonNull
  public final ImageView pdsLogo;

  @NonNull
  public final TextView txtSubtitle;

  @NonNull
  public final TextView txtTitle;

  /**
   * getModel returns this field as it is, so it stays null until a subclass's setModel has run.
   */
  @Bindable
  protected SplashViewModel mModel;

  protected ActivitySplashBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView pdsLogo, TextView txtSubtitle, TextView txtTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pdsLogo = pdsLogo;
    this.txtSubtitle = txtSubtitle;
    this.txtTitle = txtTitle;
  }

  public abstract void setModel(@Nullable SplashViewModel model);

  @Nullable
  public SplashViewModel getModel() {
    return mModel;
  }
}
