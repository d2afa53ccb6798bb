/*
 * Toothpick member injector for InitQrViewModel: the base view model's fields are filled first,
 * then the config validator and the scanner connector, all from the same scope, so subclass fields
 * never see an unfilled base.
 */
package de.bradetor.mobil.commons.ui.qr;

import de.bradetor.mobil.commons.ui.base.BaseInitViewModel$$MemberInjector;
import de.bradetor.mobil.commons.ui.qr.blitzdings.BlitzdingsConnector;
import de.bradetor.mobil.commons.utils.PDSConfigValidator;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class InitQrViewModel$$MemberInjector implements MemberInjector<InitQrViewModel> {
  private MemberInjector superMemberInjector = new BaseInitViewModel$$MemberInjector();

  @Override public void inject(InitQrViewModel target, Scope scope) {
    superMemberInjector.inject(target, scope);
    target.validator = scope.getInstance(PDSConfigValidator.class);
    target.blitzdingsConnector = scope.getInstance(BlitzdingsConnector.class);
  }
}
