package de.bradetor.mobil.commons.ui.viewbinder;

import android.webkit.WebView;

import androidx.databinding.BindingAdapter;

public class WebviewViewBinder {

    /**
     * Loads the page at path inside the app's assets; a null path loads nothing.
     */
    @BindingAdapter("assetPath")
    public static void loadFromAssetPath(WebView view, String path) {
        if (path != null) {
            view.loadUrl("file:///android_asset/" + path);
        }
    }
}
