package de.bradetor.mobil.commons.ui.init

import android.os.Looper
import androidx.databinding.ObservableField
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import de.velvorio.ms.util.trampolin.recycler.SimpleItemAdapter
import de.bradetor.mobil.commons.R
import de.bradetor.mobil.commons.ui.base.BaseInitViewModel

import java.util.concurrent.TimeUnit

import toothpick.Scope

abstract class InitSyncViewModel(
    scope: Scope
) : BaseInitViewModel(scope) {

    /**
     * Items to show in list.
     */
    abstract fun getInitSyncItems(): List<StammdatenSyncStatus>

    var syncStatus: MutableLiveData<List<StammdatenSyncStatus>>? = null

    abstract fun connectSyncState(): MutableLiveData<List<StammdatenSyncStatus>>?

    override fun onFirstAttachToLifecycle() {
        super.onFirstAttachToLifecycle()
        syncStatus = connectSyncState()
    }

    //holds the StammdatenSyncStatus of the last item to finish it's initial sync
    var lastSyncItem: StammdatenSyncStatus? = null

    //adapter for the recycler view
    val adapter = SimpleItemAdapter(
        this,
        buildInitSyncItems(),
        R.layout.item_init_sync
    )

    //reacts to every change of the sync status
    val statusObserver = object : Observer<List<StammdatenSyncStatus>> {

        override fun onChanged(status: List<StammdatenSyncStatus>?) {

            if (!status.isNullOrEmpty()) {

                //scroll to last element as soon as a new arrives
                (adapter.layoutManager as? LinearLayoutManager)?.let {
                    // The scroll target is the count of finished items, which is the index of the
                    // next row. For example, with 3 finished the view scrolls to index 3, one item
                    // height below the top, so the last finished row stays visible.
                    val finishedItems = status.filter { it.state == State.SUCCESS }
                    it.scrollToPositionWithOffset(
                        finishedItems.size,
                        oneItemOffset.toInt()
                    )
                }


                //actual handling of new item
                val s = status.last()
                when (s) {
                    is SuccessStatus -> {
                        when (s.state) {
                            State.PENDING -> {
                                // Sleeps on a worker thread, not on the thread that delivers
                                // onChanged, so the PENDING row stays visible before it switches.
                                async(Runnable {
                                    TimeUnit.MILLISECONDS.sleep(500)
                                    publishStatus(SuccessStatus(State.SUCCESS))
                                })
                            }
                            State.SUCCESS -> {
                                onInitSuccess()
                            }
                            else -> {
                                //do nothing
                            }
                        }
                    }
                    else -> {
                        // Only the configured last item reaching SUCCESS starts the closing
                        // sequence: SuccessStatus PENDING, then after 500 ms SuccessStatus
                        // SUCCESS, which calls onInitSuccess().
                        if (s.typ == lastSyncItem?.typ && s.state == State.SUCCESS) {
                            publishStatus(SuccessStatus(State.PENDING))
                        } else if (s.state == State.FAILED) {
                            showFailureDialog(s)
                        }
                    }
                }
            }
        }
    }

    override fun onAttachedToLifecycle(owner: LifecycleOwner) {
        super.onAttachedToLifecycle(owner)
        syncStatus?.observe(owner, statusObserver)
        animatedSyncDrawable?.start()
    }

    abstract fun retry(failedState: StammdatenSyncStatus)

    fun onInitSuccess() {
        settings.isInitialized = true
        initFork()
    }

    fun showFailureDialog(state: StammdatenSyncStatus) {
        makeTrampolinDialog()
            .setTitle(R.string.error)
            .setMessage(R.string.general_error)
            .setPositiveButton(R.string.retry) { retry(state) }
            .setNegativeButton(android.R.string.cancel) { cancel() }
            .setCanceledOnTouchOutside(false)
            .show()
    }

    fun cancel() {
        settings.isInitialized = false
        settings.serverUrl = ""
        settings.userId = ""
        initFork()

    }

    //build items with the last element being a success item
    private fun buildInitSyncItems(): ObservableField<List<StammdatenSyncStatus>> {
        val list = mutableListOf<StammdatenSyncStatus>()
        val initSyncItems = getInitSyncItems()
        list.addAll(initSyncItems)
        // Throws if getInitSyncItems() returns an empty list. This runs while the adapter property
        // initialises, before subclass fields are set. lastSyncItem must stay declared above
        // adapter, or its null initialiser would run afterwards and clear this value.
        lastSyncItem = initSyncItems.last()
        // The trailing SuccessStatus row is always the last list item.
        list.add(SuccessStatus())
        return ObservableField(list)
    }

    //add a new item
    fun publishStatus(newStatus: StammdatenSyncStatus) {
        // Does nothing while syncStatus is null. The new status is appended to the current list
        // rather than replacing it.
        val status = syncStatus?.value?.toMutableList() ?: mutableListOf()
        status.add(newStatus)
        syncStatus?.postValue(status)
        // short pause after each new item published off the main thread
        if (Looper.myLooper() != Looper.getMainLooper()) {
            TimeUnit.MILLISECONDS.sleep(100)
        }
    }

    /**
     * amount the scroll is offset by
     */
    val oneItemOffset = application.resources.getDimension(R.dimen.commons_init_sync_item_height)

    /**
     * create() may return null, hence the safe call when starting it.
     */
    val animatedSyncDrawable = AnimatedVectorDrawableCompat.create(
        application,
        R.drawable.commons_animated_ic_sync
    )


}
