/*
 * Toothpick factory for ZeitBlitzdingsConnector. It resolves the Application from the scope it is
 * handed and passes it as the connector's context. It declares neither a scope annotation nor a
 * provides-singleton annotation.
 */
package de.bradetor.mobil.zeit.gears.init;

import android.app.Application;

import toothpick.Factory;
import toothpick.Scope;

public final class ZeitBlitzdingsConnector$$Factory implements Factory<ZeitBlitzdingsConnector> {

  @Override
  public ZeitBlitzdingsConnector createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    Application context = targetScope.getInstance(Application.class);
    return new ZeitBlitzdingsConnector(context);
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
