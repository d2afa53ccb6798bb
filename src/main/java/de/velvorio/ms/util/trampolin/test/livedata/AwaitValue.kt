/*
 * Blocks a test thread until the LiveData emits once, returning that value or throwing when the
 * timeout passes.
 */
package de.velvorio.ms.util.trampolin.test.livedata

import androidx.annotation.VisibleForTesting
import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * wait for a value from [LiveData]
 */
@VisibleForTesting
fun <T> LiveData<T>.awaitValue(awaitForMillis: Long = 100): T? {
    val latch = CountDownLatch(1)
    val buffer = ObservableField<T?>()

    val observer = object : Observer<T?> {
        override fun onChanged(value: T?) {
            // Detaches after the first emission so later changes cannot overwrite the buffered
            // result.
            removeObserver(this)
            buffer.set(value)
            latch.countDown()
        }
    }
    observeForever(observer)

    if (!latch.await(awaitForMillis, TimeUnit.MILLISECONDS)) {
        // On timeout the observer is removed so it does not stay attached after the throw.
        removeObserver(observer)
        throw IllegalStateException("LiveData did not return a value within ${awaitForMillis}ms")
    }

    return buffer.get()
}
