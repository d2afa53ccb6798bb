/*
 * Fills the connector's four @Inject fields by asking a Toothpick scope for an Application,
 * InitSettings, PDSCrashManager and PdsHostnameVerifier. The SOAPConnectorBase constructor needs
 * these fields set before it reads settings.
 */
package de.bradetor.mobil.commons.sync;

import android.app.Application;

import de.bradetor.mobil.commons.utils.InitSettings;
import de.bradetor.mobil.commons.utils.PDSCrashManager;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class SOAPConnectorBase$$MemberInjector implements MemberInjector<SOAPConnectorBase> {
  @Override public void inject(SOAPConnectorBase target, Scope scope) {
    target.context = scope.getInstance(Application.class);
    target.settings = scope.getInstance(InitSettings.class);
    target.crashManager = scope.getInstance(PDSCrashManager.class);
    target.pdsHostnameVerifier = scope.getInstance(PdsHostnameVerifier.class);
  }
}
