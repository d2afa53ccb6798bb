/*
 * Toothpick factory that builds a GetChangesetService from the Application, ChangesetStorage and
 * ChangeSubjectProvider found in the given scope, reporting neither a scope nor a singleton
 * annotation.
 */
package de.bradetor.mobil.commons.sync.changesets;

import android.app.Application;

import toothpick.Factory;
import toothpick.Scope;

public final class GetChangesetService$$Factory implements Factory<GetChangesetService> {
	@Override public GetChangesetService createInstance(Scope scope) {
		// Resolves dependencies in the caller's own scope, because getTargetScope returns it
		// unchanged.
		Scope targetScope = getTargetScope(scope);
		Application app = targetScope.getInstance(Application.class);
		ChangesetStorage changesetStorage = targetScope.getInstance(ChangesetStorage.class);
		ChangeSubjectProvider changeSubjectProvider = targetScope.getInstance(ChangeSubjectProvider.class);

		return new GetChangesetService(app, changesetStorage, changeSubjectProvider);
	}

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
