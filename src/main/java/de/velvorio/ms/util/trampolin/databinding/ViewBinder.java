/*
 * Static binding adapters that layouts reach through the attributes isGone, isVisible and
 * boldifyText: two of them switch a view's visibility, the third renders text with bold spans
 * marked by pairs of double asterisks.
 */
package de.velvorio.ms.util.trampolin.databinding;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.BindingAdapter;

/**
 * Binding adapters for visibility and bold text.
 */
public class ViewBinder {

    @BindingAdapter("isGone")
    public static void isGone(View view, boolean gone) {
        // True hides the view and frees its space; false shows it.
        view.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    @BindingAdapter("isVisible")
    public static void isVisible(View view, boolean visible) {
        // Unlike isGone, false gives INVISIBLE, so the hidden view still takes up its space.
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows the text with each part between a pair of "**" in bold, the markers left out.
     */
    @BindingAdapter("boldifyText")
    public static void setBoldifyText(TextView view, String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Null text shows as empty. The limit -1 keeps trailing empty parts, so parts alternate
        // outside and inside markers by index: "a **b** c" splits into "a ", "b", " c", and only
        // index 1 is bold.
        String[] parts = (text == null ? "" : text).split("\\*\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            int start = builder.length();
            builder.append(parts[i]);
            // An odd part that is also the last follows an unmatched marker and stays plain: "a
            // **b" splits into "a ", "b" and shows "a b" without bold.
            if (i % 2 == 1 && i < parts.length - 1) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        view.setText(builder);
    }
}
