/*
 * Toothpick module that fills in the app-specific bindings that the shared PdsCommonsModule
 * requests through its bind hooks. Settings, init config, account provider and QR connector are
 * bound to this package's classes. Init resources are bound to one fixed instance.
 */
package de.bradetor.mobil.zeit.gears.init;

import de.bradetor.mobil.commons.PdsCommonsModule;
import de.bradetor.mobil.commons.ui.qr.blitzdings.BlitzdingsConnector;
import de.bradetor.mobil.commons.utils.AccountProvider;
import de.bradetor.mobil.commons.utils.InitConfig;
import de.bradetor.mobil.commons.utils.InitResources;
import de.bradetor.mobil.commons.utils.InitSettings;

import toothpick.config.Binding;

public class AppPdsCommonsModule extends PdsCommonsModule {
    @Override
    protected void bindInitSettings(Binding<InitSettings> binding) {
        binding.to(AppInitSettings.class);
    }

    @Override
    protected void bindInitConfig(Binding<InitConfig> binding) {
        binding.to(AppInitConfig.class);
    }

    @Override
    protected void bindInitResources(Binding<InitResources> binding) {
        // A single instance is built here because AppInitResources has no dependencies or state.
        // The other hooks bind to classes so that Toothpick constructs them with their injected
        // dependencies.
        binding.toInstance(new AppInitResources());
    }

    @Override
    protected void bindAccountProvider(Binding<AccountProvider> binding) {
        binding.to(AppAccountProvider.class);
    }

    @Override
    protected void bindBlitzdingsConnector(Binding<BlitzdingsConnector> binding) {
        binding.to(ZeitBlitzdingsConnector.class);
    }
}
