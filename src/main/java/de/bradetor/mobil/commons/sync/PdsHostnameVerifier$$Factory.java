package de.bradetor.mobil.commons.sync;

import de.bradetor.mobil.commons.utils.InitSettings;
import de.bradetor.mobil.commons.utils.PDSCrashManager;

import toothpick.Factory;
import toothpick.Scope;

/**
 * Builds a PdsHostnameVerifier from the scope. It is not scoped, so each call reads the server
 * URL again.
 */
public final class PdsHostnameVerifier$$Factory implements Factory<PdsHostnameVerifier> {
  @Override
  public PdsHostnameVerifier createInstance(Scope scope) {
    scope = getTargetScope(scope);
    PDSCrashManager param1 = scope.getInstance(PDSCrashManager.class);
    InitSettings param2 = scope.getInstance(InitSettings.class);
    return new PdsHostnameVerifier(param1, param2);
  }
  @Override public boolean hasScopeAnnotation() {
    return false;
  }

  @Override public boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }

  @Override public Scope getTargetScope(Scope scope) {
    return scope;
  }
}
