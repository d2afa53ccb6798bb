/*
 * Backs the EULA screen: accepting stores the flag in InitSettings and then posts the result
 * event, while declining only posts it.
 */
package de.bradetor.mobil.commons.ui.eula;

import de.bradetor.mobil.commons.ui.base.BaseInitViewModel;
import de.bradetor.mobil.commons.utils.InitSettings;

import javax.inject.Inject;

import toothpick.Scope;

public class EulaViewModel extends BaseInitViewModel {

    @Inject InitSettings settings;

    /**
     * Asset path of the EULA page shown in the web view.
     */
    public final String url = "eula.html";

    public EulaViewModel(Scope scope) {
        super(scope);
    }

    public void accept() {
        settings.setEulaAccepted(true);
        postEvent(new OnEulaReadEvent(true));
    }

    /**
     * Nothing is stored here; only the event with false reports the choice.
     */
    public void decline() {
        postEvent(new OnEulaReadEvent(false));
    }
}
