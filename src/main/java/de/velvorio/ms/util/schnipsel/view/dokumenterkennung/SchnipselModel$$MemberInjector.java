/*
 * Sets the model's processor field and then its repository field, each from an instance requested
 * from the given scope.
 */
package de.velvorio.ms.util.schnipsel.view.dokumenterkennung;

import de.velvorio.ms.util.schnipsel.database.DocumentRepository;
import de.velvorio.ms.util.schnipsel.gears.SchnipselProcessor;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class SchnipselModel$$MemberInjector implements MemberInjector<SchnipselModel> {
  @Override public void inject(SchnipselModel target, Scope scope) {
    target.processor = scope.getInstance(SchnipselProcessor.class);
    target.repository = scope.getInstance(DocumentRepository.class);
  }
}
