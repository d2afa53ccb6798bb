/*
 * Toothpick factory that takes Application and then DocumentDao from the scope and passes them to
 * the SchnipselNonOperationalFotoRepository constructor. Because no scope annotation is declared,
 * getTargetScope returns the requesting scope, so the dependencies come from it and each call
 * builds a new repository.
 */
package de.velvorio.ms.util.schnipsel;

import android.app.Application;

import de.velvorio.ms.util.schnipsel.database.DocumentDao;

import toothpick.Factory;
import toothpick.Scope;

public final class SchnipselModule$PhotoRepositoryNoOp$SchnipselNonOperationalFotoRepository$$Factory implements Factory<SchnipselModule.PhotoRepositoryNoOp.SchnipselNonOperationalFotoRepository> {
  @Override
  public SchnipselModule.PhotoRepositoryNoOp.SchnipselNonOperationalFotoRepository createInstance(Scope scope) {
    scope = getTargetScope(scope);
    Application param1 = scope.getInstance(Application.class);
    DocumentDao param2 = scope.getInstance(DocumentDao.class);
    return new SchnipselModule.PhotoRepositoryNoOp.SchnipselNonOperationalFotoRepository(param1, param2);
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
