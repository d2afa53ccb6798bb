/*
 * Sets EulaViewModel's injected fields from a Toothpick scope. The BaseInitViewModel injector runs
 * first to fill the inherited fields, then settings gets the scope's InitSettings instance.
 */
package de.bradetor.mobil.commons.ui.eula;

import de.bradetor.mobil.commons.ui.base.BaseInitViewModel$$MemberInjector;
import de.bradetor.mobil.commons.utils.InitSettings;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class EulaViewModel$$MemberInjector implements MemberInjector<EulaViewModel> {
  private MemberInjector superMemberInjector = new BaseInitViewModel$$MemberInjector();

  @Override public void inject(EulaViewModel target, Scope scope) {
    superMemberInjector.inject(target, scope);
    target.settings = scope.getInstance(InitSettings.class);
  }
}
