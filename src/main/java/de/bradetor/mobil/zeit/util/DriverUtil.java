/*
 * Stores the selected driver id in the app-wide "App.Preferences" file under "App.DriverId", and
 * returns NOBODY_ID (-1) while none has been stored.
 */
package de.bradetor.mobil.zeit.util;

import android.content.Context;
import android.content.SharedPreferences;

public class DriverUtil {
    @Deprecated
    public static final long SELF_ID = -2L;
    public static final long NOBODY_ID = -1L;
    public static final String DRIVER_SUFFIX = " (Fahrer)";

    private final SharedPreferences prefs;

    public DriverUtil(Context context){
        this.prefs = context.getSharedPreferences("App.Preferences", 0);
    }

    public long getSelectedDriverId(){
        return prefs.getLong("App.DriverId", NOBODY_ID);
    }

    public void setSelectedDriverId(long id){
        // apply() writes to disk in the background, but later reads through these preferences in
        // the same process see the new id at once.
        prefs.edit().putLong("App.DriverId", id).apply();
    }
}
