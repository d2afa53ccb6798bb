/*
 * Collects title, message, buttons and outside-touch behaviour through chainable setters, then on
 * show builds an AlertDialog on the main thread. The dialog is built against the activity that the
 * view model's owner is, or that a fragment owner is attached to.
 */
package de.velvorio.ms.util.trampolin.viewmodels

import android.app.Activity
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

/**
 * An alert dialog that a view model describes and that is shown on the screen it is attached to.
 */
class TrampolinDialog internal constructor(private val viewModel: TrampolinViewModel) {
    /**
     * Zero means unset; show only calls setTitle or setMessage for a non-zero resource id.
     */
    @StringRes private var title = 0
    @StringRes private var message = 0
    /**
     * Label resource and click action; null leaves that button out of the dialog.
     */
    private var positive: Pair<Int, () -> Unit>? = null
    private var negative: Pair<Int, () -> Unit>? = null
    private var canceledOnTouchOutside = true

    fun setTitle(@StringRes title: Int) = apply { this.title = title }

    fun setMessage(@StringRes message: Int) = apply { this.message = message }

    fun setPositiveButton(@StringRes text: Int, onClick: () -> Unit) = apply { positive = text to onClick }

    fun setNegativeButton(@StringRes text: Int, onClick: () -> Unit) = apply { negative = text to onClick }

    fun setCanceledOnTouchOutside(cancel: Boolean) = apply { canceledOnTouchOutside = cancel }

    /**
     * The task runs later on the main thread, so the owner is read then, not at the moment show is
     * called.
     */
    fun show() = viewModel.runOnUiThread(Runnable {
        val owner = viewModel.owner
        // With no owner, an owner that is neither Activity nor Fragment, or a fragment without an
        // activity, nothing is shown.
        val activity = (owner as? Activity) ?: (owner as? Fragment)?.activity ?: return@Runnable
        val builder = AlertDialog.Builder(activity)
        if (title != 0) builder.setTitle(title)
        if (message != 0) builder.setMessage(message)
        positive?.let { (text, onClick) -> builder.setPositiveButton(text) { _, _ -> onClick() } }
        negative?.let { (text, onClick) -> builder.setNegativeButton(text) { _, _ -> onClick() } }
        builder.create().apply { setCanceledOnTouchOutside(canceledOnTouchOutside) }.show()
    })
}
