// Stands in for Firebase JobDispatcher's Play services driver (not served): the app context through which the stand-in dispatcher starts jobs.
package com.firebase.jobdispatcher;

import android.content.Context;

public final class GooglePlayDriver {
    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }
}
