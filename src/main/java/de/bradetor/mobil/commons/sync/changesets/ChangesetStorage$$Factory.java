/*
 * Toothpick factory that builds a ChangesetStorage around the Application resolved from the scope
 * the lookup runs in.
 */
package de.bradetor.mobil.commons.sync.changesets;

import android.app.Application;

import toothpick.Factory;
import toothpick.Scope;

public final class ChangesetStorage$$Factory implements Factory<ChangesetStorage> {
	@Override public ChangesetStorage createInstance(Scope scope) {
		Scope targetScope = getTargetScope(scope);
		Application application = targetScope.getInstance(Application.class);

		return new ChangesetStorage(application);
	}

	/**
	 * No scope annotations, so the instance is made in the caller's scope and each request gets a
	 * new one.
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
