/*
 * Declares the typed view fields and the model slot for the activity_permission layout: a title
 * TextView, an ImageView, a RecyclerView, a Button and two plain Views. A concrete subclass fills
 * these fields in its constructor and implements setModel. The static inflate and bind overloads
 * create or attach a binding for that layout and pass the default DataBindingComponent when none
 * is given.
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
import androidx.recyclerview.widget.RecyclerView;

import de.bradetor.mobil.commons.R;
import de.bradetor.mobil.commons.ui.permission.PermissionViewModel;

public abstract class ActivityPermissionBinding extends ViewDataBinding {
    /**
     * These two are typed as plain View, so only View methods are available on them without a
     * cast.
     */
    @NonNull
    public final View borderView;
    @NonNull
    public final View bottomBar;
    @NonNull
    public final Button btnGrantPermission;
    @NonNull
    public final ImageView pdsLogo;
    @NonNull
    public final RecyclerView permissionList;
    @NonNull
    public final TextView txtTitle;
    /**
     * The current view model, written by the subclass's setModel; getModel returns null until one
     * has been set.
     */
    @Bindable
    protected PermissionViewModel mModel;

    protected ActivityPermissionBinding(Object _bindingComponent, View _root, int _localFieldCount, View borderView,
            View bottomBar, Button btnGrantPermission, ImageView pdsLogo, RecyclerView permissionList,
            TextView txtTitle) {
        // _localFieldCount is passed to the base class as the number of observable slots the
        // subclass tracks.
        super(_bindingComponent, _root, _localFieldCount);
        this.borderView = borderView;
        this.bottomBar = bottomBar;
        this.btnGrantPermission = btnGrantPermission;
        this.pdsLogo = pdsLogo;
        this.permissionList = permissionList;
        this.txtTitle = txtTitle;
    }

    public abstract void setModel(@Nullable PermissionViewModel model);

    @Nullable
    public PermissionViewModel getModel() {
        return mModel;
    }

    @NonNull
    public static ActivityPermissionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only supplies layout parameters and the caller must add
        // the returned view itself.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityPermissionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return androidx.databinding.ViewDataBinding.<ActivityPermissionBinding>inflateInternal(inflater, R.layout.activity_permission, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityPermissionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityPermissionBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent, so the root view gets no layout parameters from a container.
        return androidx.databinding.ViewDataBinding.<ActivityPermissionBinding>inflateInternal(inflater, R.layout.activity_permission, null, false, bindingComponent);
    }

    public static ActivityPermissionBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityPermissionBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The cast holds only when view is the root of an inflated activity_permission layout.
        return (ActivityPermissionBinding)bind(bindingComponent, view, R.layout.activity_permission);
    }
}
