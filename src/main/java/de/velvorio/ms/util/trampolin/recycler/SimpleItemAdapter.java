package de.velvorio.ms.util.trampolin.recycler;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.velvorio.ms.util.trampolin.BR;
import de.velvorio.ms.util.trampolin.viewmodels.TrampolinViewModel;

import java.util.Collections;
import java.util.List;

/**
 * Shows each item of an observable list in its own binding of one layout, with the item as
 * `item` and the host view model as `model`. The list is shown again whenever it is set anew; rows
 * observe LiveData while the screen holding the list is active.
 */
public class SimpleItemAdapter<HOST_VM extends TrampolinViewModel, ITEM> extends RecyclerView.Adapter<SimpleItemAdapter.BindingHolder> {
    private final HOST_VM hostViewModel;
    private final ObservableField<List<ITEM>> itemsData;
    private final int singleItemLayoutId;
    private RecyclerView.LayoutManager layoutManager;

    public SimpleItemAdapter(@NonNull HOST_VM hostViewModel, @NonNull ObservableField<List<ITEM>> itemsData, int singleItemLayoutId) {
        this.hostViewModel = hostViewModel;
        this.itemsData = itemsData;
        this.singleItemLayoutId = singleItemLayoutId;
        itemsData.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                hostViewModel.runOnUiThread(SimpleItemAdapter.this::notifyDataSetChanged);
            }
        });
    }

    /**
     * The layout manager of the list this adapter is attached to; a list without one gets a
     * vertical LinearLayoutManager.
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }
        layoutManager = recyclerView.getLayoutManager();
    }

    private List<ITEM> items() {
        List<ITEM> items = itemsData.get();
        return items == null ? Collections.<ITEM>emptyList() : items;
    }

    @NonNull
    @Override
    public BindingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), singleItemLayoutId, parent, false);
        if (parent.getContext() instanceof LifecycleOwner) {
            binding.setLifecycleOwner((LifecycleOwner) parent.getContext());
        }
        return new BindingHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull BindingHolder holder, int position) {
        holder.binding.setVariable(BR.item, items().get(position));
        holder.binding.setVariable(BR.model, hostViewModel);
        holder.binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return items().size();
    }

    public static class BindingHolder extends RecyclerView.ViewHolder {
        final ViewDataBinding binding;

        BindingHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
