package de.bradetor.mobil.commons.utils

import android.content.Context
import android.os.Build
import androidx.appcompat.app.AlertDialog
import de.bradetor.mobil.commons.R
import javax.inject.Inject
import org.joda.time.DateTime

/**
 * Helfer zur Anzeige des Warnings, wenn das OS zu alt ist.
 */
class WarningDialogUtil @Inject constructor(private val settings: InitSettings) {

    /**
     * Only devices below Lollipop see this warning; newer systems return without any check.
     */
    fun showWarningIfNeeded(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            val now = DateTime.now().toLocalDate()
            val validAfterDate = DateTime(2021, 1, 1, 0, 0).toLocalDate()
            // Until the cutoff day below, a warning already shown in the same month of the same year is
            // skipped. From the cutoff on, or with no record yet, it shows on every call.
            if (now.isBefore(validAfterDate) && settings.warningShownLast != null) {
                val lastWarning = DateTime(settings.warningShownLast!!).toLocalDate()
                if (now.year == lastWarning.year && now.monthOfYear == lastWarning.monthOfYear) {
                    return
                }
            }

            showWarning(context)
        }
    }

    private fun showWarning(context: Context) {
        val dialog = AlertDialog.Builder(context)
            .setTitle(R.string.commons_warnung)
            .setMessage(R.string.commons_os_veraltet)
            .setPositiveButton(R.string.commons_spaeter_erinnern) { di, _ -> di.dismiss() }
            .create()

        // The time is saved on dismiss, not on show, so any way of closing the dialog counts
        // toward the monthly skip.
        dialog.setOnDismissListener {
            settings.warningShownLast = DateTime.now()
        }

        dialog.show()
    }
}
