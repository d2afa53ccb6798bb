/*
 * Data binding adapter: an indeterminateTint attribute sets one colour for every state of the
 * progress bar's indeterminate drawable.
 */
package de.bradetor.mobil.commons.ui.viewbinder;

import android.content.res.ColorStateList;
import android.widget.ProgressBar;

import androidx.databinding.BindingAdapter;

public class ProgressViewBinder {

    @BindingAdapter("indeterminateTint")
    public static void tintIndeterminateProgress(ProgressBar view, int color) {
        view.setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
