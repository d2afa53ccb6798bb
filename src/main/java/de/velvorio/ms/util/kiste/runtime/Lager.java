package de.velvorio.ms.util.kiste.runtime;

import java.util.Set;

/**
 * Lists the names of all Kisten of the app; Kiste.init opens one SharedPreferences file for each.
 */
public interface Lager {
    Set<String> getKisten();
}
