/*
 * Base fragment that, in onCreate, registers with LifecycleEventBus when registerEventBusOn names
 * a state, builds its view model from the arguments through Trampolin.createViewModel and attaches
 * it. onCreateView then inflates the layout and sets the model on it.
 */
package de.velvorio.ms.util.trampolin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import de.velvorio.ms.util.trampolin.lifecycle.LifecycleEventBus
import de.velvorio.ms.util.trampolin.viewmodels.TrampolinViewModel

/**
 * Fragment with a data-bound layout whose `model` is a view model built from the arguments.
 */
abstract class TrampolinFragment<BINDING : ViewDataBinding, VM : TrampolinViewModel> : Fragment() {

    protected abstract val contentViewId: Int

    protected abstract fun getClassOfViewModel(): Class<VM>

    /**
     * Set in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var binding: BINDING

    private lateinit var viewModel: VM

    fun getViewModel(): VM = viewModel

    /** The state from which this fragment receives EventBus events; null: none. */
    open fun registerEventBusOn(): LifecycleEventBus.LifecycleState? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerEventBusOn()?.let { LifecycleEventBus.register(this, this, it) }
        viewModel = Trampolin.createViewModel(getClassOfViewModel(), arguments)
        viewModel.attachTo(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false, because the fragment framework adds the returned root to the
        // container.
        binding = DataBindingUtil.inflate(inflater, contentViewId, container, false)
        // viewModel is lateinit, so this needs onCreate to have run first.
        binding.setVariable(BR.model, viewModel)
        return binding.root
    }
}
