/*
 * Connects the init-sync screen to an InitSyncViewModel by handing the model's adapter to the
 * RecyclerView. Setting the model, or a whole-object change notification from it, sets bit 0x1,
 * and invalidateAll sets bit 0x2. executeBindings rereads getAdapter whenever either bit is
 * present. The lock on this guards mDirtyFlags between those writers and the binding pass.
 */
package de.bradetor.mobil.commons.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import de.velvorio.ms.util.trampolin.recycler.SimpleItemAdapter;
import de.bradetor.mobil.commons.BR;
import de.bradetor.mobil.commons.R;
import de.bradetor.mobil.commons.ui.init.InitSyncViewModel;
import de.bradetor.mobil.commons.ui.init.StammdatenSyncStatus;

public class ActivityInitSyncBindingImpl extends ActivityInitSyncBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // The logo and the headline have ids but no expressions; they take slots 2 and 3, after
        // the root at 0 and the list at 1.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pds_logo, 2);
        sViewsWithIds.put(R.id.txt_headline, 3);
    }

    // views
    @NonNull
    private final ConstraintLayout rootLayout;

    public ActivityInitSyncBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ActivityInitSyncBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local observable slot, which the model uses.
        super(bindingComponent, root, 1
            , (ImageView) bindings[2]
            , (RecyclerView) bindings[1]
            , (TextView) bindings[3]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.rcv.setTag(null);
        setRootTag(root);
        // Schedules the first pass, which installs the adapter.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x2 is the full-invalidation bit; it lies inside the 0x3 mask, so the adapter is
            // read even when the model has not changed.
            mDirtyFlags = 0x2L;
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
        if (BR.model == variableId) {
            setModel((InitSyncViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setModel(@Nullable InitSyncViewModel Model) {
        // Registering under slot 0 moves the change listener to this model; a null model only
        // drops the old one.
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
        switch (localFieldId) {
            case 0 :
                return onChangeModel((InitSyncViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeModel(InitSyncViewModel Model, int fieldId) {
        // Only BR._all marks the binding dirty; a change reported for a single property leaves the
        // adapter as it is.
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
            // Copy and clear under the lock, so changes made during the pass set new bits for the
            // next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        InitSyncViewModel model = mModel;
        SimpleItemAdapter<InitSyncViewModel, StammdatenSyncStatus> modelAdapterAdapter = null;

        if ((dirtyFlags & 0x3L) != 0) {

            // Without a model the adapter stays null, and setAdapter(null) detaches any previous
            // adapter from the list.
            if (model != null) {
                    // read model::getAdapter
                    modelAdapterAdapter = model.getAdapter();
            }
        }
        // getAdapter is called on every pass where either bit is set, so whatever it returns at
        // that moment replaces the list's adapter.
        if ((dirtyFlags & 0x3L) != 0) {
            this.rcv.setAdapter(modelAdapterAdapter);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
