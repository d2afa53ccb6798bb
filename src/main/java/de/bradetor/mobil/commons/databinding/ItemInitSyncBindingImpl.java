/*
 * Draws one sync row from the row's own status item and from the list of statuses in the model's
 * syncStatus LiveData. setItem sets bit 0x2, setModel sets bit 0x4, and a change in the observed
 * LiveData sets bit 0x1 through onFieldChange. executeBindings reads model.getSyncStatus and the
 * animated drawable again, registers that LiveData as local field 0, and passes the item, the
 * current list and the drawable to the four StammdatenSyncStatusViewBinder helpers. Each of the
 * four dirty bits starts the full update, so all four views are redrawn on any change.
 */
package de.bradetor.mobil.commons.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import de.bradetor.mobil.commons.BR;
import de.bradetor.mobil.commons.ui.init.InitSyncViewModel;
import de.bradetor.mobil.commons.ui.init.StammdatenSyncStatus;
import de.bradetor.mobil.commons.utils.StammdatenSyncStatusViewBinder;

import java.util.List;

/**
 * Binds item_init_sync. Dirty bits: 0x1 model.syncStatus (LiveData), 0x2 item, 0x4 model, 0x8 full
 * rebind.
 */
public class ItemInitSyncBindingImpl extends ItemInitSyncBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No views are mapped by id; all five slots hold views that have bindings.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    // views
    @NonNull
    private final LinearLayout mboundView0;

    public ItemInitSyncBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ItemInitSyncBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field, and slot 0 holds the syncStatus LiveData, not the model
        // itself.
        super(bindingComponent, root, 1
            , (ImageView) bindings[3]
            , (ImageView) bindings[2]
            , (View) bindings[1]
            , (TextView) bindings[4]
        );
        this.ivIndicator.setTag(null);
        this.ivIndicatorBackground.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.separatorLineTop.setTag(null);
        this.txtSyncItem.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x8 on its own passes the 0xf mask in executeBindings.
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
        // BR.item (1) and BR.model (2) are accepted; any other id returns false.
        if (BR.item == variableId) {
            setItem((StammdatenSyncStatus) variable);
        }
        else if (BR.model == variableId) {
            setModel((InitSyncViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * The item is not registered for change notifications, so only passing an item through this
     * setter causes a rebind.
     */
    public void setItem(@Nullable StammdatenSyncStatus Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    /**
     * The model itself is not registered. Its syncStatus LiveData is registered in
     * executeBindings, so a new model takes effect on the next bind.
     */
    public void setModel(@Nullable InitSyncViewModel Model) {
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // The cast rests on slot 0 being registered only in executeBindings, and only with
                // model.getSyncStatus().
                return onChangeModelSyncStatus((MutableLiveData<List<StammdatenSyncStatus>>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeModelSyncStatus(MutableLiveData<List<StammdatenSyncStatus>> ModelSyncStatus, int fieldId) {
        // A LiveData change arrives here as BR._all; any other field id returns false.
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        StammdatenSyncStatus item = mItem;
        InitSyncViewModel model = mModel;
        MutableLiveData<List<StammdatenSyncStatus>> modelSyncStatus = null;
        List<StammdatenSyncStatus> modelSyncStatusGetValue = null;
        AnimatedVectorDrawableCompat modelAnimatedSyncDrawable = null;

        // Mask 0xf covers all four bits, so a new item, a new model or a new list value each runs
        // the full read.
        if ((dirtyFlags & 0xfL) != 0) {

            if (model != null) {
                // read model.syncStatus
                modelSyncStatus = model.getSyncStatus();
                // read model.animatedSyncDrawable
                modelAnimatedSyncDrawable = model.getAnimatedSyncDrawable();
            }
            // Called on every bind, with null when there is no model, so slot 0 follows whichever
            // LiveData the current model returns.
            updateLiveDataRegistration(0, modelSyncStatus);

            // getValue gives the list as it is at this moment, which is null while no value has
            // been set, and the helpers receive that null too.
            if (modelSyncStatus != null) {
                // read model.syncStatus.getValue()
                modelSyncStatusGetValue = modelSyncStatus.getValue();
            }
        }
        if ((dirtyFlags & 0xfL) != 0) {
            // All four helpers get the same item and list; only the indicator helper also gets the
            // drawable.
            StammdatenSyncStatusViewBinder.bindSyncStatusToSeparatorLines(this.separatorLineTop, item, modelSyncStatusGetValue);
            StammdatenSyncStatusViewBinder.bindSyncStatusToIndicatorBackground(this.ivIndicatorBackground, item, modelSyncStatusGetValue);
            StammdatenSyncStatusViewBinder.bindSyncStatusToIndicator(this.ivIndicator, item, modelSyncStatusGetValue, modelAnimatedSyncDrawable);
            StammdatenSyncStatusViewBinder.bindSyncStatusAsText(this.txtSyncItem, item, modelSyncStatusGetValue);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
