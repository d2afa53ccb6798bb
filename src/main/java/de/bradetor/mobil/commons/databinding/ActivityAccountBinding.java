/*
 * Binds the account screen layout R.layout.activity_account to an AccountViewModel. It keeps final
 * references to six of the layout's views plus the bound model, and leaves setModel to a subclass.
 * The inflate overloads build a new view tree through ViewDataBinding.inflateInternal, and the
 * bind overloads attach to a tree that is already inflated. Each overload without a component
 * argument forwards to its sibling, passing DataBindingUtil.getDefaultComponent().
 */
package de.bradetor.mobil.commons.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.bradetor.mobil.commons.R;
import de.bradetor.mobil.commons.ui.account.AccountViewModel;

/**
 * The view fields are final and filled once by the constructor, so a subclass must resolve every
 * view before calling it; mModel is the only state that changes afterwards.
 */
public abstract class ActivityAccountBinding extends ViewDataBinding {
  @NonNull
  public final View borderView;

  @NonNull
  public final View bottomBarView;

  @NonNull
  public final Button button;

  @NonNull
  public final ImageView pdsLogo;

  @NonNull
  public final TextView txtSubtitle;

  @NonNull
  public final TextView txtTitle;

  /**
   * Returned unchanged by getModel and assigned by a subclass's setModel; it holds null until a
   * model is set.
   */
  @Bindable
  protected AccountViewModel mModel;

  /**
   * _localFieldCount is the number of observable slots the base class tracks for this binding; the
   * six views are stored exactly as passed.
   */
  protected ActivityAccountBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View borderView, View bottomBarView, Button button, ImageView pdsLogo, TextView txtSubtitle,
      TextView txtTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.borderView = borderView;
    this.bottomBarView = bottomBarView;
    this.button = button;
    this.pdsLogo = pdsLogo;
    this.txtSubtitle = txtSubtitle;
    this.txtTitle = txtTitle;
  }

  public abstract void setModel(@Nullable AccountViewModel model);

  @Nullable
  public AccountViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only lends layout parameters and the returned tree is not
    // added to it.
    return ViewDataBinding.<ActivityAccountBinding>inflateInternal(inflater, R.layout.activity_account, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attach false means the root view is inflated without layout parameters
    // from any parent.
    return ViewDataBinding.<ActivityAccountBinding>inflateInternal(inflater, R.layout.activity_account, null, false, component);
  }

  public static ActivityAccountBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAccountBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityAccountBinding)bind(component, view, R.layout.activity_account);
  }
}
