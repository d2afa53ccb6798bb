// Stands in for Firebase JobDispatcher's Lifetime (not served); jobs of the stand-in dispatcher live as long as the process.
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int FOREVER = 2;
}
