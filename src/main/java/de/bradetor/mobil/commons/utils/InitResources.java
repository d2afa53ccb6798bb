/*
 * Gives string resource ids for the splash EULA title and subtitle.
 */
package de.bradetor.mobil.commons.utils;

import androidx.annotation.StringRes;

public interface InitResources {

    @StringRes
    int splashEulaTitleRes();

    @StringRes
    int splashSubtitleRes();

}
