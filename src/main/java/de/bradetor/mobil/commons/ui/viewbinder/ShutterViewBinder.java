package de.bradetor.mobil.commons.ui.viewbinder;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.BindingAdapter;

import de.bradetor.mobil.commons.ui.custom.ShutterView;

/**
 * A closed shutter covers the camera picture and shows the QR icon; an open one shows the camera.
 */
public class ShutterViewBinder {

    @BindingAdapter("animateToAlpha")
    public static void animateToAlpha(ImageView view, boolean shutterVisible) {
        fade(view, shutterVisible);
    }

    @BindingAdapter("animateShutter")
    public static void animateShutter(ShutterView view, boolean shutterVisible) {
        fade(view, shutterVisible);
    }

    private static void fade(View view, boolean shown) {
        view.animate().alpha(shown ? 1f : 0f).setDuration(300);
    }
}
