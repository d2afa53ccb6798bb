/*
 * Gives the shared splash screen this app's fixed string resource ids for its title and subtitle.
 */
package de.bradetor.mobil.zeit.gears.init;

import de.bradetor.mobil.commons.utils.InitResources;
import de.bradetor.mobil.zeit.R;

class AppInitResources implements InitResources {
    @Override
    public int splashEulaTitleRes() {
        return R.string.splash_title;
    }

    @Override
    public int splashSubtitleRes() {
        return R.string.splash_subtitle;
    }
}
