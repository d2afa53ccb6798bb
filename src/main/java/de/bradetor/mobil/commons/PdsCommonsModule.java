/*
 * Declares five injection bindings and leaves it to each concrete subclass to complete them, one
 * abstract hook per type. The constructor calls bind for InitSettings, InitConfig, InitResources,
 * AccountProvider and the qr package's connector, in that order, and hands each Binding to its
 * hook, where the subclass picks the target. Because the hooks run inside the superclass
 * constructor, the subclass's own field initializers have not run yet when the hooks are called.
 */
package de.bradetor.mobil.commons;

import de.bradetor.mobil.commons.ui.qr.blitzdings.BlitzdingsConnector;
import de.bradetor.mobil.commons.utils.AccountProvider;
import de.bradetor.mobil.commons.utils.InitConfig;
import de.bradetor.mobil.commons.utils.InitResources;
import de.bradetor.mobil.commons.utils.InitSettings;

import toothpick.config.Binding;
import toothpick.config.Module;

/**
 * Binds what the shared setup screens need; each app says with which of its classes.
 */
public abstract class PdsCommonsModule extends Module {

    public PdsCommonsModule() {
        bindInitSettings(bind(InitSettings.class));
        bindInitConfig(bind(InitConfig.class));
        bindInitResources(bind(InitResources.class));
        bindAccountProvider(bind(AccountProvider.class));
        bindBlitzdingsConnector(bind(BlitzdingsConnector.class));
    }

    protected abstract void bindInitSettings(Binding<InitSettings> binding);

    protected abstract void bindInitConfig(Binding<InitConfig> binding);

    protected abstract void bindInitResources(Binding<InitResources> binding);

    protected abstract void bindAccountProvider(Binding<AccountProvider> binding);

    protected abstract void bindBlitzdingsConnector(Binding<BlitzdingsConnector> binding);
}
