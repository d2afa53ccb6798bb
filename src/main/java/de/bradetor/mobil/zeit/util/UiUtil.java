/*
 * Hides the title bar, status bar and navigation bar of an activity, choosing system UI flags by
 * platform level. On level 19 and above it uses immersive mode, and on levels 16 to 18 it uses
 * low-profile and layout flags.
 */
package de.bradetor.mobil.zeit.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class UiUtil {
    /**
     * Used only on levels 16 to 18, where IMMERSIVE is unavailable, so the layout flags keep
     * content stable while the bars are hidden.
     */
    private static int jellyBeantUiFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    private static int kitkatUiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE;

    public static void hideSystemUI(Activity activity) {
        // Android requires requestWindowFeature before the activity's content is set, so this must
        // run early in onCreate.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideNavigationAndStatusBar(activity);
    }

    public static void hideNavigationAndStatusBar(Activity activity) {
        // Below level 16 neither flag set applies, and only the window fullscreen flag set above
        // takes effect.
        if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().getDecorView().setSystemUiVisibility(kitkatUiFlags);
        } else if (Build.VERSION.SDK_INT >= 16) {
            activity.getWindow().getDecorView().setSystemUiVisibility(jellyBeantUiFlags);
        }
    }
}
