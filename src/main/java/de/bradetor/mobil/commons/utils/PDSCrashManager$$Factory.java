package de.bradetor.mobil.commons.utils;

import toothpick.Factory;
import toothpick.Scope;

/**
 * Builds the PDSCrashManager from the scope's InitConfig. It is annotated @Singleton, so it is
 * created once, in the root scope.
 */
public final class PDSCrashManager$$Factory implements Factory<PDSCrashManager> {
  @Override
  public PDSCrashManager createInstance(Scope scope) {
    scope = getTargetScope(scope);
    InitConfig param1 = scope.getInstance(InitConfig.class);
    return new PDSCrashManager(param1);
  }
  @Override public boolean hasScopeAnnotation() {
    return true;
  }

  @Override public boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }

  @Override public Scope getTargetScope(Scope scope) {
    return scope.getRootScope();
  }
}
