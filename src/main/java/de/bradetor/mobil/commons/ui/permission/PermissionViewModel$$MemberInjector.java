/*
 * Sets PermissionViewModel's injected fields from a Toothpick scope. The BaseInitViewModel
 * injector fills the inherited fields first, then permissionUtil gets the scope's PermissionUtil
 * instance.
 */
package de.bradetor.mobil.commons.ui.permission;

import de.bradetor.mobil.commons.ui.base.BaseInitViewModel$$MemberInjector;
import de.bradetor.mobil.commons.utils.PermissionUtil;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class PermissionViewModel$$MemberInjector implements MemberInjector<PermissionViewModel> {
  private MemberInjector superMemberInjector = new BaseInitViewModel$$MemberInjector();

  @Override public void inject(PermissionViewModel target, Scope scope) {
    superMemberInjector.inject(target, scope);
    target.permissionUtil = scope.getInstance(PermissionUtil.class);
  }
}
