/*
 * Builds a PermissionUtil for Toothpick from the Application and PDSCrashManager in the given
 * scope; as both flags are false and getTargetScope returns its argument, it is resolved in the
 * caller's scope.
 */
package de.bradetor.mobil.commons.utils;

import android.app.Application;

import toothpick.Factory;
import toothpick.Scope;

public final class PermissionUtil$$Factory implements Factory<PermissionUtil> {
  @Override
  public PermissionUtil createInstance(Scope scope) {
    scope = getTargetScope(scope);
    Application param1 = scope.getInstance(Application.class);
    PDSCrashManager param2 = scope.getInstance(PDSCrashManager.class);
    return new PermissionUtil(param1, param2);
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
