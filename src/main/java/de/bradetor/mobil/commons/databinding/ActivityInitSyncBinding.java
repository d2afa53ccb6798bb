/*
 * Declares the typed view fields and the model slot for the activity_init_sync layout, plus static
 * factories that either inflate that layout or attach to an already inflated view and return the
 * matching binding. The concrete subclass supplies setModel and the change tracking. The overloads
 * without a component pass the default DataBindingComponent on.
 */
package de.bradetor.mobil.commons.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import de.bradetor.mobil.commons.R;
import de.bradetor.mobil.commons.ui.init.InitSyncViewModel;

public abstract class ActivityInitSyncBinding extends ViewDataBinding {
    /**
     * These views are resolved once in the constructor and are final, so they stay the same for
     * the whole life of the binding.
     */
    @NonNull
    public final ImageView pdsLogo;
    @NonNull
    public final RecyclerView rcv;
    @NonNull
    public final TextView txtHeadline;
    /**
     * Written by the subclass's setModel; getModel returns it and gives null until a model has
     * been set.
     */
    @Bindable
    protected InitSyncViewModel mModel;

    protected ActivityInitSyncBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView pdsLogo,
            RecyclerView rcv, TextView txtHeadline) {
        // _localFieldCount tells the base class how many observable slots it has to track for this
        // layout.
        super(_bindingComponent, _root, _localFieldCount);
        this.pdsLogo = pdsLogo;
        this.rcv = rcv;
        this.txtHeadline = txtHeadline;
    }

    public abstract void setModel(@Nullable InitSyncViewModel model);

    @Nullable
    public InitSyncViewModel getModel() {
        return mModel;
    }

    @NonNull
    public static ActivityInitSyncBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only supplies layout parameters and the caller must add
        // the returned root view itself.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityInitSyncBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return androidx.databinding.ViewDataBinding.<ActivityInitSyncBinding>inflateInternal(inflater, R.layout.activity_init_sync, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityInitSyncBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityInitSyncBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent, so the root view gets no layout parameters from a container.
        return androidx.databinding.ViewDataBinding.<ActivityInitSyncBinding>inflateInternal(inflater, R.layout.activity_init_sync, null, false, bindingComponent);
    }

    public static ActivityInitSyncBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityInitSyncBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The cast holds only when view is the root of an inflated activity_init_sync layout.
        return (ActivityInitSyncBinding)bind(bindingComponent, view, R.layout.activity_init_sync);
    }
}
