/*
 * Base binding for one sync row. It exposes the row's four views and holds two bindable variables:
 * the row's own StammdatenSyncStatus item and the shared InitSyncViewModel. The static inflate and
 * bind helpers pass the item_init_sync layout and a binding component, the default one unless
 * given, so the object returned is the one the mapper builds for that layout, an
 * ItemInitSyncBindingImpl when the root's tag matches.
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

import de.bradetor.mobil.commons.R;
import de.bradetor.mobil.commons.ui.init.InitSyncViewModel;
import de.bradetor.mobil.commons.ui.init.StammdatenSyncStatus;

/**
 * Base binding for item_init_sync, one row of the init-sync list: the item and the host model,
 * whose syncStatus decides how the row looks.
 */
public abstract class ItemInitSyncBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivIndicator;
    @NonNull
    public final ImageView ivIndicatorBackground;
    @NonNull
    public final View separatorLineTop;
    @NonNull
    public final TextView txtSyncItem;
    /**
     * The getters return these fields as they are, so both are null until the subclass setters
     * run.
     */
    @Bindable
    protected StammdatenSyncStatus mItem;
    @Bindable
    protected InitSyncViewModel mModel;

    protected ItemInitSyncBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivIndicator,
            ImageView ivIndicatorBackground, View separatorLineTop, TextView txtSyncItem) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivIndicator = ivIndicator;
        this.ivIndicatorBackground = ivIndicatorBackground;
        this.separatorLineTop = separatorLineTop;
        this.txtSyncItem = txtSyncItem;
    }

    public abstract void setItem(@Nullable StammdatenSyncStatus item);

    @Nullable
    public StammdatenSyncStatus getItem() {
        return mItem;
    }

    public abstract void setModel(@Nullable InitSyncViewModel model);

    @Nullable
    public InitSyncViewModel getModel() {
        return mModel;
    }

    @NonNull
    public static ItemInitSyncBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component from DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemInitSyncBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The layout id is fixed to item_init_sync, so the mapper builds the row binding for it.
        return androidx.databinding.ViewDataBinding.<ItemInitSyncBinding>inflateInternal(inflater, R.layout.item_init_sync, root, attachToRoot, bindingComponent);
    }

    public static ItemInitSyncBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemInitSyncBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The cast holds because the mapper builds ItemInitSyncBindingImpl for this layout. A root
        // whose tag is not "layout/item_init_sync_0" makes the mapper throw
        // IllegalArgumentException.
        return (ItemInitSyncBinding)bind(bindingComponent, view, R.layout.item_init_sync);
    }
}
