/*
 * Binds the licence-agreement screen layout R.layout.activity_eula to an EulaViewModel. It holds
 * final references to nine views, among them two buttons and the WebView wwEula, plus the bound
 * model, whose setter a subclass supplies. Instances come from inflating the layout through
 * ViewDataBinding.inflateInternal or from binding an existing view tree. The overloads without a
 * component argument pass DataBindingUtil.getDefaultComponent() to the ones that take one.
 */
package de.bradetor.mobil.commons.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.bradetor.mobil.commons.R;
import de.bradetor.mobil.commons.ui.eula.EulaViewModel;

/**
 * Every view reference is fixed at construction; only mModel can change during the binding's life.
 */
public abstract class ActivityEulaBinding extends ViewDataBinding {
  @NonNull
  public final View borderView;

  @NonNull
  public final View bottomBarView;

  @NonNull
  public final Button btnAcceptEula;

  @NonNull
  public final Button btnDeclineEula;

  @NonNull
  public final ImageView pdsLogo;

  @NonNull
  public final View topBarView;

  @NonNull
  public final TextView txtSubtitle;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final WebView wwEula;

  /**
   * Starts as null; getModel returns it directly, and a subclass's setModel writes it.
   */
  @Bindable
  protected EulaViewModel mModel;

  /**
   * The nine views are stored in the order given, without checks; the subclass is responsible for
   * passing the right view to each parameter.
   */
  protected ActivityEulaBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View borderView, View bottomBarView, Button btnAcceptEula, Button btnDeclineEula,
      ImageView pdsLogo, View topBarView, TextView txtSubtitle, TextView txtTitle,
      WebView wwEula) {
    super(_bindingComponent, _root, _localFieldCount);
    this.borderView = borderView;
    this.bottomBarView = bottomBarView;
    this.btnAcceptEula = btnAcceptEula;
    this.btnDeclineEula = btnDeclineEula;
    this.pdsLogo = pdsLogo;
    this.topBarView = topBarView;
    this.txtSubtitle = txtSubtitle;
    this.txtTitle = txtTitle;
    this.wwEula = wwEula;
  }

  public abstract void setModel(@Nullable EulaViewModel model);

  @Nullable
  public EulaViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static ActivityEulaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards to the four-argument overload with the process-wide default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityEulaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated tree is added to root; with false, root only supplies
    // layout parameters.
    return ViewDataBinding.<ActivityEulaBinding>inflateInternal(inflater, R.layout.activity_eula, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityEulaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityEulaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the returned root view carries no parent layout parameters.
    return ViewDataBinding.<ActivityEulaBinding>inflateInternal(inflater, R.layout.activity_eula, null, false, component);
  }

  public static ActivityEulaBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityEulaBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from R.layout.activity_eula.
    return (ActivityEulaBinding)bind(component, view, R.layout.activity_eula);
  }
}
