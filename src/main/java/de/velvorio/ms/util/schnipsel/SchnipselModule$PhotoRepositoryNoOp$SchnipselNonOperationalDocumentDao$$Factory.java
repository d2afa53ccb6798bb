/*
 * Toothpick factory for SchnipselNonOperationalDocumentDao, which needs no dependencies. With no
 * scope or singleton annotation, each createInstance call returns a new object, and getTargetScope
 * returns the given scope unchanged.
 */
package de.velvorio.ms.util.schnipsel;

import toothpick.Factory;
import toothpick.Scope;

public final class SchnipselModule$PhotoRepositoryNoOp$SchnipselNonOperationalDocumentDao$$Factory implements Factory<SchnipselModule.PhotoRepositoryNoOp.SchnipselNonOperationalDocumentDao> {
  @Override
  public SchnipselModule.PhotoRepositoryNoOp.SchnipselNonOperationalDocumentDao createInstance(Scope scope) {
    return new SchnipselModule.PhotoRepositoryNoOp.SchnipselNonOperationalDocumentDao();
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
