package de.velvorio.ms.util.trampolin.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import org.greenrobot.eventbus.EventBus

/**
 * Keeps a subscriber registered on the default EventBus from the given lifecycle state until the
 * matching one at the end (OnCreate to destroy, OnStart to stop, OnResume to pause).
 */
object LifecycleEventBus {

    enum class LifecycleState(val register: Lifecycle.Event, val unregister: Lifecycle.Event) {
        OnCreate(Lifecycle.Event.ON_CREATE, Lifecycle.Event.ON_DESTROY),
        OnStart(Lifecycle.Event.ON_START, Lifecycle.Event.ON_STOP),
        OnResume(Lifecycle.Event.ON_RESUME, Lifecycle.Event.ON_PAUSE)
    }

    @JvmStatic
    fun register(owner: LifecycleOwner, subscriber: Any, state: LifecycleState) {
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            val bus = EventBus.getDefault()
            if (event == state.register && !bus.isRegistered(subscriber)) {
                bus.register(subscriber)
            } else if (event == state.unregister && bus.isRegistered(subscriber)) {
                bus.unregister(subscriber)
            }
        })
    }
}
