/*
 * Toothpick factory that builds a DMSHelper around the Application resolved from the scope the
 * lookup runs in.
 */
package de.bradetor.mobil.commons.sync.dimex;

import android.app.Application;

import toothpick.Factory;
import toothpick.Scope;

public final class DMSHelper$$Factory implements Factory<DMSHelper> {
	@Override public DMSHelper createInstance(Scope scope) {
		Scope targetScope = getTargetScope(scope);
		Application application = targetScope.getInstance(Application.class);

		return new DMSHelper(application);
	}

	/**
	 * Unscoped and not a singleton, so creation stays in the caller's scope and nothing is cached.
	 */
	@Override public Scope getTargetScope(Scope scope) {
		return scope;
	}

	@Override public boolean hasProvidesSingletonInScopeAnnotation() {
		return false;
	}

	@Override public boolean hasScopeAnnotation() {
		return false;
	}
}
