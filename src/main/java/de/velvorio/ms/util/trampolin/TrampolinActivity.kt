package de.velvorio.ms.util.trampolin

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import de.velvorio.ms.util.trampolin.lifecycle.LifecycleEventBus
import de.velvorio.ms.util.trampolin.viewmodels.TrampolinViewModel

/**
 * Activity with a data-bound layout whose `model` is a view model built from the intent extras.
 */
abstract class TrampolinActivity<BINDING : ViewDataBinding, VM : TrampolinViewModel> : AppCompatActivity() {

    protected abstract val contentViewId: Int

    protected abstract fun getClassOfViewModel(): Class<VM>

    protected lateinit var binding: BINDING

    private lateinit var viewModel: VM

    fun getViewModel(): VM = viewModel

    /** The state from which this activity receives EventBus events; null: none. */
    open fun registerEventBusOn(): LifecycleEventBus.LifecycleState? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerEventBusOn()?.let { LifecycleEventBus.register(this, this, it) }
        viewModel = Trampolin.createViewModel(getClassOfViewModel(), intent.extras)
        binding = DataBindingUtil.setContentView(this, contentViewId)
        binding.setVariable(BR.model, viewModel)
        viewModel.attachTo(this)
    }
}
