/*
 * Binds each PermissionHint in the view model's observable list to one row inflated from the given
 * layout. All of the behaviour comes from SimpleItemAdapter, which also receives the hosting view
 * model.
 */
package de.bradetor.mobil.commons.ui.permission;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;

import de.velvorio.ms.util.trampolin.recycler.SimpleItemAdapter;
import de.bradetor.mobil.commons.utils.PermissionHint;

import java.util.List;

class PermissionAdapter extends SimpleItemAdapter<PermissionViewModel, PermissionHint> {

    public PermissionAdapter(@NonNull PermissionViewModel hostViewModel, @NonNull ObservableField<List<PermissionHint>> itemsData, int singleItemLayoutId) {
        super(hostViewModel, itemsData, singleItemLayoutId);
    }


}
