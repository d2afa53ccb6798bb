/*
 * Declares the abstract binding for the QR-code setup screen, layout R.layout.activity_init_qr,
 * with an InitQrViewModel as its variable. It exposes final references to ten views: a
 * RelativeLayout, two ImageViews, four TextViews, a ShutterView and a FrameLayout. The model field
 * is bindable, and setModel is abstract so that a concrete subclass can decide how a new model
 * triggers a rebind. The inflate overloads create the view tree through
 * ViewDataBinding.inflateInternal, and bind wraps a tree that already exists. Each overload
 * without a component argument forwards to its sibling, passing
 * DataBindingUtil.getDefaultComponent().
 */
package de.bradetor.mobil.commons.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.bradetor.mobil.commons.R;
import de.bradetor.mobil.commons.ui.custom.ShutterView;
import de.bradetor.mobil.commons.ui.qr.InitQrViewModel;

/**
 * The view references never change after construction, and mModel is the only field written later.
 */
public abstract class ActivityInitQrBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout aspectRatioLayout;

  @NonNull
  public final ImageView ivQr;

  @NonNull
  public final ImageView pdsLogo;

  @NonNull
  public final TextView txtError;

  @NonNull
  public final TextView txtHint;

  @NonNull
  public final TextView txtScan;

  @NonNull
  public final TextView txtSubtitle;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final ShutterView vShutter;

  @NonNull
  public final FrameLayout vision;

  /**
   * Null until setModel runs; getModel returns it without any copying.
   */
  @Bindable
  protected InitQrViewModel mModel;

  /**
   * The ten views are assigned exactly as passed, so the argument order must match the parameter
   * order.
   */
  protected ActivityInitQrBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout aspectRatioLayout, ImageView ivQr, ImageView pdsLogo, TextView txtError,
      TextView txtHint, TextView txtScan, TextView txtSubtitle, TextView txtTitle, ShutterView vShutter,
      FrameLayout vision) {
    super(_bindingComponent, _root, _localFieldCount);
    this.aspectRatioLayout = aspectRatioLayout;
    this.ivQr = ivQr;
    this.pdsLogo = pdsLogo;
    this.txtError = txtError;
    this.txtHint = txtHint;
    this.txtScan = txtScan;
    this.txtSubtitle = txtSubtitle;
    this.txtTitle = txtTitle;
    this.vShutter = vShutter;
    this.vision = vision;
  }

  public abstract void setModel(@Nullable InitQrViewModel model);

  @Nullable
  public InitQrViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static ActivityInitQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default binding component that DataBindingUtil holds.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityInitQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only provides layout parameters and the new tree stays
    // detached.
    return ViewDataBinding.<ActivityInitQrBinding>inflateInternal(inflater, R.layout.activity_init_qr, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityInitQrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityInitQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and no attaching, so the root view gets no layout parameters
    // from a parent.
    return ViewDataBinding.<ActivityInitQrBinding>inflateInternal(inflater, R.layout.activity_init_qr, null, false, component);
  }

  public static ActivityInitQrBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityInitQrBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from R.layout.activity_init_qr.
    return (ActivityInitQrBinding)bind(component, view, R.layout.activity_init_qr);
  }
}
