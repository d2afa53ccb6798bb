/*
 * Injects its fields from a Toothpick scope on construction and tracks the LifecycleOwner it is
 * attached to. Subclasses get hooks for the first attach, for every attach and for the current
 * owner's destruction. It also posts to the default EventBus, runs work on a thread pool shared by
 * all instances, queues tasks on the main thread and builds dialogs shown on the current owner.
 */
package de.velvorio.ms.util.trampolin.viewmodels

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.databinding.BaseObservable
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import org.greenrobot.eventbus.EventBus
import toothpick.Scope
import toothpick.Toothpick
import java.util.concurrent.Executors

/**
 * View model of a screen: injected from its scope, bound to the layout as `model`, and told when
 * its screen starts and ends.
 */
open class TrampolinViewModel(protected val scope: Scope) : BaseObservable() {

    init {
        // This runs in the base constructor, before any subclass property initializers, so a
        // subclass field with an initializer is assigned again after injection.
        Toothpick.inject(this, scope)
    }

    /**
     * Looked up from the scope again on each access.
     */
    val application: Application
        get() = scope.getInstance(Application::class.java)

    /** The screen this view model is attached to; dialogs are shown on it. */
    internal var owner: LifecycleOwner? = null
    /**
     * Keeps onFirstAttachToLifecycle to one call per instance, while onAttachedToLifecycle runs on
     * every attach.
     */
    private var attached = false

    fun attachTo(owner: LifecycleOwner) {
        // Set before the hooks run, so they already see the new owner.
        this.owner = owner
        if (!attached) {
            attached = true
            onFirstAttachToLifecycle()
        }
        onAttachedToLifecycle(owner)
        // Each attach adds its own observer to that owner.
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(lifecycleOwner: LifecycleOwner) {
                // Only the current owner's destruction clears. If activity A is attached and then
                // its recreated B, a later ON_DESTROY of A leaves the owner at B, and onCleared is
                // not called.
                if (this@TrampolinViewModel.owner === lifecycleOwner) {
                    this@TrampolinViewModel.owner = null
                    onCleared()
                }
            }
        })
    }

    protected open fun onFirstAttachToLifecycle() {}

    protected open fun onAttachedToLifecycle(owner: LifecycleOwner) {}

    protected open fun onCleared() {}

    fun postEvent(event: Any) = EventBus.getDefault().post(event)

    fun postStickyEvent(event: Any) = EventBus.getDefault().postSticky(event)

    fun async(task: Runnable) {
        executor.execute(task)
    }

    fun runOnUiThread(task: Runnable) {
        mainHandler.post(task)
    }

    fun makeTrampolinDialog() = TrampolinDialog(this)

    companion object {
        // One pool for all view models; it creates threads as needed and reuses idle ones.
        private val executor = Executors.newCachedThreadPool()
        // post always queues, even when called on the main thread, so the task runs after the
        // current message.
        private val mainHandler = Handler(Looper.getMainLooper())
    }
}
