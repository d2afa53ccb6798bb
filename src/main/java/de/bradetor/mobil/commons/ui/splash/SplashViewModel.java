package de.bradetor.mobil.commons.ui.splash;

import de.bradetor.mobil.commons.ui.base.BaseInitViewModel;

import toothpick.Scope;

public class SplashViewModel extends BaseInitViewModel {

    public SplashViewModel(Scope scope) {
        super(scope);
        // The sticky step event waits until the splash screen registers on start.
        initFork();
    }
}
