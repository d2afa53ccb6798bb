/*
 * Fills the four injected fields of BaseInitViewModel from a Toothpick scope, looking up each by
 * its class; it needs the fields to stay public.
 */
package de.bradetor.mobil.commons.ui.base;

import de.bradetor.mobil.commons.utils.InitConfig;
import de.bradetor.mobil.commons.utils.InitResources;
import de.bradetor.mobil.commons.utils.InitSettings;
import de.bradetor.mobil.commons.utils.PermissionUtil;

import toothpick.MemberInjector;
import toothpick.Scope;

@SuppressWarnings({"unchecked"})
public final class BaseInitViewModel$$MemberInjector implements MemberInjector<BaseInitViewModel> {
  @Override public void inject(BaseInitViewModel target, Scope scope) {
    target.config = scope.getInstance(InitConfig.class);
    target.settings = scope.getInstance(InitSettings.class);
    target.resources = scope.getInstance(InitResources.class);
    target.permissionUtil = scope.getInstance(PermissionUtil.class);
  }
}
