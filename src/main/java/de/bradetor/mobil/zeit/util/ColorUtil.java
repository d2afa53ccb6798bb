/*
 * Colors map circles and color values green or red depending on whether a location lies inside a
 * project's booking radius, as decided by a fresh BookingValidator on each call. It also turns an
 * RGB color into its hue and restyles an AlertDialog's title, divider and buttons by reading the
 * dialog's private fields through reflection. All methods are static and share no state.
 */
package de.bradetor.mobil.zeit.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.model.Circle;

import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.project.Project;

import java.lang.reflect.Field;

public class ColorUtil {
    /**
     * The alpha byte 0x40 is 64 of 255, roughly a quarter opacity, so the map stays visible under
     * a filled circle.
     */
    public static final int TRANSPARENT_RED = 0x40FF0000;
    public static final int TRANSPARENT_GREEN = 0x4000FF00;

    /**
     * Returns the hue in degrees, from 0 up to under 360, as computed by Color.RGBToHSV; alpha is
     * ignored. For example, 0xFF00FF00 gives 120.
     */
    public static float getHueForRgbColorCode(int rgb){
        int red = Color.red(rgb);
        int green = Color.green(rgb);
        int blue = Color.blue(rgb);
        float[] hsv = new float[3];
        Color.RGBToHSV(red, green, blue, hsv);
        return hsv[0];
    }

    /**
     * The passed circle is changed in place and the same instance is returned, so callers can
     * chain or ignore the result.
     */
    public static Circle applyColorForLocationAndProject(Location location, Project p, Circle c, Context context){
        if (new BookingValidator(context, p).isInRadius(location)){
            c.setFillColor(TRANSPARENT_GREEN);
            c.setStrokeColor(Color.GREEN);
        } else {
            c.setFillColor(TRANSPARENT_RED);
            c.setStrokeColor(Color.RED);
        }
        return c;
    }

    public static int getColorForLocationAndProject(Context ctx, Location loc, Project p){
        // Unlike applyColorForLocationAndProject, this returns the opaque resource colors, with no
        // translucent fill variant.
        if (new BookingValidator(ctx, p).isInRadius(loc)) return ctx.getResources().getColor(R.color.green);

        return ctx.getResources().getColor(R.color.red);
    }

    public static void colorize(AlertDialog ad) {
        try {
            // This works only while the platform's AlertDialog has an "mAlert" controller with an
            // "mTitleView" field. Otherwise the catch at the end swallows the exception, the
            // dialog keeps its default look, and any styling done before the failing step stays.
            Field alertControllerField = AlertDialog.class.getDeclaredField("mAlert");
            alertControllerField.setAccessible(true);
            Object alertController = alertControllerField.get(ad);

            Field alertTitleField = alertController.getClass().getDeclaredField("mTitleView");
            alertTitleField.setAccessible(true);
            TextView alertTitle = (TextView)alertTitleField.get(alertController);
            alertTitle.setTextColor(ad.getContext().getResources().getColor(R.color.green_light));

            ViewGroup topPanel = (ViewGroup)alertTitle.getParent();
            ViewGroup buttonPanel = (ViewGroup)topPanel.getParent();
            // The divider is taken as the third child of the title's grandparent, so this depends
            // on the platform's dialog layout order.
            View divider = buttonPanel.getChildAt(2);
            divider.setBackgroundResource(R.drawable.divider);

            // getButton returns null for a button that was never set, hence the check on each of
            // the three buttons.
            Button button = ad.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (button != null) button.setBackgroundResource(R.drawable.apptheme_list_selector_holo_light);

            button = ad.getButton(AlertDialog.BUTTON_POSITIVE);
            if (button != null) button.setBackgroundResource(R.drawable.apptheme_list_selector_holo_light);

            button = ad.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (button != null) button.setBackgroundResource(R.drawable.apptheme_list_selector_holo_light);
        } catch (Exception e) {}

    }
}
