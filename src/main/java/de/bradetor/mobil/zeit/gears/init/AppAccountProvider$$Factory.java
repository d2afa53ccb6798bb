/*
 * Toothpick factory for AppAccountProvider. It resolves the Application from the scope it is
 * handed and passes it to the constructor. It reports neither a scope annotation nor a
 * provides-singleton annotation.
 */
package de.bradetor.mobil.zeit.gears.init;

import android.app.Application;

import toothpick.Factory;
import toothpick.Scope;

public final class AppAccountProvider$$Factory implements Factory<AppAccountProvider> {

  @Override
  public AppAccountProvider createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    Application application = targetScope.getInstance(Application.class);
    return new AppAccountProvider(application);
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
