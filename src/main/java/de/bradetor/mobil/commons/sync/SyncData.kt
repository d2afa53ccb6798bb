/*
 * Parcelable sync record that moves through SyncState values and keeps a rolling, timestamped log
 * of each transition.
 */
package de.bradetor.mobil.commons.sync

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.joda.time.DateTime

@Parcelize
class SyncData(
	var state: SyncState = SyncState.HOLD,
	var retryCount: Int = 0,
	var history: String = ""
) : Parcelable {
	fun enqueue(): Unit {
		log("Enqueued")
		state = SyncState.PENDING
	}

	fun sync(): Unit {
		log("Syncing")
		state = SyncState.SYNCING
	}

	/**
	 * Failures outside PENDING or SYNCING are ignored; otherwise the record returns to PENDING,
	 * and the tenth counted failure marks it FAILED.
	 */
	fun fail(message: String): Unit {
		// Only allow failing if queued or syncing
		if (state == SyncState.PENDING || state == SyncState.SYNCING) {
			log(message)
			// If we were already syncing, reject that
			if (state == SyncState.SYNCING) {
				state = SyncState.PENDING
			}
			retryCount++
			// Do sanity checking
			if (retryCount >= 10) {
				state = SyncState.FAILED
			}
		}
	}

	fun forceFail(message: String): Unit {
		log(message)
		state = SyncState.FAILED
	}

	fun ignore(): Unit {
		log("Ignored")
		state = SyncState.FAILED_IGNORED
	}

	fun success(): Unit {
		log("Successfully synced")
		state = SyncState.SYNCED
	}

	fun log(message: String): Unit {
		// An empty history gives one empty line, which counts toward the limit.
		var h = history.lines().toMutableList()
		// Drops the oldest lines so that at most 150 remain after the new entry is added.
		while ((h.size + 1) > 150) {
			h.removeAt(0)
		}
		h.add("${DateTime.now()}: $message")
		history = h.joinToString("\n")
	}
}
