package de.bradetor.mobil.commons.ui.splash;

import de.bradetor.mobil.commons.R;
import de.bradetor.mobil.commons.databinding.ActivitySplashBinding;
import de.bradetor.mobil.commons.ui.base.BaseInitActivity;

/**
 * Launcher: shows the app's title while the view model picks the first unmet setup step.
 */
public class SplashActivity extends BaseInitActivity<ActivitySplashBinding, SplashViewModel> {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_splash;
    }

    @Override
    protected Class<SplashViewModel> getClassOfViewModel() {
        return SplashViewModel.class;
    }
}
