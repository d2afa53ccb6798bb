/*
 * Data binding adapters that style a sync row's text, icon, indicator background and separator
 * lines from a list of sync status entries. Each adapter resolves the row's display state on its
 * own: the list is searched backwards for the newest entry with the item's runtime class and
 * title, and that entry's state picks an enum value. The enum then sets text, drawable and alpha
 * on the given view; no state is kept between calls.
 */
package de.bradetor.mobil.commons.utils

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.BindingAdapter
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import de.bradetor.mobil.commons.R
import de.bradetor.mobil.commons.ui.init.StammdatenSyncStatus
import de.bradetor.mobil.commons.ui.init.State
import de.bradetor.mobil.commons.ui.init.SuccessStatus

/*
 * An enum class is used to map the sync status to the display properties of various components
 * (e.g. indicator background, image and text plus alpha values of separator lines).
 */
object StammdatenSyncStatusViewBinder {

    /**
     * Attribute names must match the layout XML; with requireAll the adapter runs only where both
     * attributes are set. A null item or list leaves the view unchanged.
     */
    @BindingAdapter("sync_item", "sync_status", requireAll = true)
    @JvmStatic
    fun bindSyncStatusAsText(
        textView: TextView,
        item: StammdatenSyncStatus?,
        syncStatus: List<StammdatenSyncStatus>?
    ) {
        if (item != null && syncStatus != null) {
            val displayState =
                SyncDisplayState.getDisplayStateForCurrentSyncStatus(item, syncStatus)
            displayState.setText(textView, item)
        }
    }

    /**
     * The animated drawable comes from the layout and is shown only for RUNNING rows whose item is
     * not a SuccessStatus; it is not started here.
     */
    @BindingAdapter("sync_item", "sync_status", "animated_sync_drawable", requireAll = true)
    @JvmStatic
    fun bindSyncStatusToIndicator(
        imageView: ImageView,
        item: StammdatenSyncStatus?,
        syncStatus: List<StammdatenSyncStatus>?,
        animatedSyncDrawable: AnimatedVectorDrawableCompat
    ) {
        if (item != null && syncStatus != null) {
            val displayState =
                SyncDisplayState.getDisplayStateForCurrentSyncStatus(item, syncStatus)
            displayState.setImageDrawable(imageView, item, animatedSyncDrawable)
        }
    }

    /**
     * Bound through sync_item_background rather than sync_item, so a layout can style the
     * background ImageView apart from the icon.
     */
    @BindingAdapter("sync_item_background", "sync_status", requireAll = true)
    @JvmStatic
    fun bindSyncStatusToIndicatorBackground(
        imageView: ImageView,
        item: StammdatenSyncStatus?,
        syncStatus: List<StammdatenSyncStatus>?
    ) {
        if (item != null && syncStatus != null) {
            val displayState =
                SyncDisplayState.getDisplayStateForCurrentSyncStatus(item, syncStatus)
            displayState.setIndicatorBackground(imageView)
        }
    }

    /**
     * Applied to every separator view; the view id decides which alpha rule in setSeparatorAlpha
     * applies.
     */
    @BindingAdapter("sync_item_separator", "sync_status", requireAll = true)
    @JvmStatic
    fun bindSyncStatusToSeparatorLines(
        view: View,
        item: StammdatenSyncStatus?,
        syncStatus: List<StammdatenSyncStatus>?
    ) {
        if (item != null && syncStatus != null) {
            val displayState =
                SyncDisplayState.getDisplayStateForCurrentSyncStatus(item, syncStatus)
            displayState.setSeparatorAlpha(view)
        }
    }

    @Suppress("DEPRECATION")
    @SuppressLint("UseCompatLoadingForDrawables")
    private enum class SyncDisplayState {
        /**
         * Display states differ from State: PENDING means the list has no entry for the item yet,
         * RUNNING means its newest entry is still State.PENDING.
         */
        RUNNING, PENDING, FINISHED, FAILED;

        fun setText(textView: TextView, status: StammdatenSyncStatus) {
            val resources = textView.resources
            val text = when (this) {
                // RUNNING puts the title into the formatted loading string; the other states show
                // the plain title.
                RUNNING -> resources.getString(R.string.commons_formatted_loading, status.title)
                PENDING, FINISHED, FAILED -> status.title
            }
            textView.text = text
            textView.alpha = getAlpha()
        }

        fun setImageDrawable(
            imageView: ImageView,
            status: StammdatenSyncStatus,
            animatedSyncDrawable: AnimatedVectorDrawableCompat
        ) {
            val resources = imageView.resources
            val theme = imageView.context.theme
            val drawable = when (this) {
                RUNNING -> {
                    // SuccessStatus items keep the login icon while pending or running instead of
                    // a sync icon.
                    if (status is SuccessStatus) {
                        resources.getDrawable(R.drawable.commons_ic_login)
                    } else {
                        animatedSyncDrawable
                    }
                }
                PENDING -> {
                    if (status is SuccessStatus) {
                        resources.getDrawable(R.drawable.commons_ic_login)
                    } else {
                        resources.getDrawable(R.drawable.commons_ic_sync)
                    }
                }
                FINISHED -> resources.getDrawable(R.drawable.commons_ic_cloud_done)
                FAILED -> resources.getDrawable(R.drawable.commons_ic_cloud_failed)
            }
            imageView.setImageDrawable(drawable)
            imageView.alpha = getAlpha()
        }

        fun setIndicatorBackground(imageView: ImageView) {
            val resources = imageView.resources
            val theme = imageView.context.theme
            val drawable = when (this) {
                PENDING -> resources.getDrawable(R.drawable.commons_indicator_background_pending_running)
                RUNNING -> resources.getDrawable(R.drawable.commons_indicator_background_pending_running)
                FINISHED -> resources.getDrawable(R.drawable.commons_indicator_background_finished)
                FAILED -> resources.getDrawable(R.drawable.commons_indicator_background_failed)
            }

            imageView.setImageDrawable(drawable)
            // we need to explicitly start the animation of the indicator background
            if (drawable is AnimatedVectorDrawableCompat) {
                drawable.start()
            }
            imageView.alpha = getAlpha()
        }

        fun setSeparatorAlpha(view: View) {
            // The top separator follows the row alpha (0.5 only when PENDING); every other
            // separator stays at 0.5 until FINISHED, so a FAILED row gets a top line at 1 and the
            // rest at 0.5.
            val alpha = if (view.id == R.id.separator_line_top) {
                getAlpha()
            } else when (this) {
                RUNNING, PENDING, FAILED -> 0.5f
                FINISHED -> 1f
            }
            view.alpha = alpha
        }

        /**
         * Only PENDING rows, which have no entry in the list yet, are drawn half transparent.
         */
        private fun getAlpha(): Float = when (this) {
            RUNNING, FINISHED, FAILED -> 1f
            PENDING -> 0.5f
        }

        companion object {
            /**
             * Example: a newest matching entry with State.SUCCESS gives FINISHED; no match, or an
             * empty list, gives PENDING.
             */
            fun getDisplayStateForCurrentSyncStatus(
                status: StammdatenSyncStatus,
                syncStatus: List<StammdatenSyncStatus>
            ): SyncDisplayState {
                val latestStatusForItem = getLatestStatusForItem(status, syncStatus)
                return if (latestStatusForItem == null) {
                    PENDING
                } else when (latestStatusForItem.state) {
                    State.PENDING -> RUNNING
                    State.SUCCESS -> FINISHED
                    State.FAILED -> FAILED
                }
            }

            private fun getLatestStatusForItem(
                item: StammdatenSyncStatus,
                syncStatus: List<StammdatenSyncStatus>
            ): StammdatenSyncStatus? {
                // An iterator positioned at the end has previousIndex size - 1, so the loop runs
                // from the last entry to the first and returns the newest match; an empty list
                // starts at -1 and loops zero times.
                for (index in syncStatus.listIterator(syncStatus.size).previousIndex() downTo 0) {
                    val status = syncStatus[index]
                    if (item.hasSameType(status) && item.hasSameSubject(status)) return status
                }
                return null
            }

            /**
             * Compares runtime classes, so entries of different StammdatenSyncStatus subclasses
             * never match, even with equal titles.
             */
            private fun StammdatenSyncStatus.hasSameType(another: StammdatenSyncStatus): Boolean =
                this.javaClass == another.javaClass

            /**
             * The title serves as the subject key: same class plus same title counts as the same
             * item.
             */
            private fun StammdatenSyncStatus.hasSameSubject(another: StammdatenSyncStatus): Boolean =
                this.title == another.title
        }
    }
}
