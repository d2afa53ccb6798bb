/*
 * Creates a new SchnipselProcessor on each createInstance call; it declares no scope annotation
 * and returns the scope it is asked from as its target.
 */
package de.velvorio.ms.util.schnipsel.gears;

import toothpick.Factory;
import toothpick.Scope;

public final class SchnipselProcessor$$Factory implements Factory<SchnipselProcessor> {
  @Override
  public SchnipselProcessor createInstance(Scope scope) {
    return new SchnipselProcessor();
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
