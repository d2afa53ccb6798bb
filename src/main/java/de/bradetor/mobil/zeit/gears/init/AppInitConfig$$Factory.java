/*
 * Toothpick factory for AppInitConfig. It looks up Settings in the scope it is handed and passes
 * it to the constructor. It declares neither a scope annotation nor a provides-singleton
 * annotation.
 */
package de.bradetor.mobil.zeit.gears.init;

import de.bradetor.mobil.zeit.util.Settings;

import toothpick.Factory;
import toothpick.Scope;

public final class AppInitConfig$$Factory implements Factory<AppInitConfig> {

  @Override
  public AppInitConfig createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    Settings settings = targetScope.getInstance(Settings.class);
    return new AppInitConfig(settings);
  }

  @Override
  public Scope getTargetScope(Scope scope) {
    return scope;
  }

  @Override
  public boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }

  @Override
  public boolean hasScopeAnnotation() {
    return false;
  }
}
