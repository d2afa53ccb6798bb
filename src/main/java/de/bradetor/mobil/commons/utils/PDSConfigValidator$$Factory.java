/*
 * Builds a PDSConfigValidator for Toothpick by fetching its five dependencies from the given scope
 * and passing them to the constructor in parameter order. Both annotation flags are false and
 * getTargetScope returns its argument, so the instance is created in whatever scope the caller
 * supplies.
 */
package de.bradetor.mobil.commons.utils;

import toothpick.Factory;
import toothpick.Scope;

public final class PDSConfigValidator$$Factory implements Factory<PDSConfigValidator> {
  @Override
  public PDSConfigValidator createInstance(Scope scope) {
    scope = getTargetScope(scope);
    InitSettings param1 = scope.getInstance(InitSettings.class);
    InitConfig param2 = scope.getInstance(InitConfig.class);
    AccountProvider param3 = scope.getInstance(AccountProvider.class);
    PermissionUtil param4 = scope.getInstance(PermissionUtil.class);
    PDSCrashManager param5 = scope.getInstance(PDSCrashManager.class);
    return new PDSConfigValidator(param1, param2, param3, param4, param5);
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
