/*
 * Provides a store set that always holds exactly one entry, the APPPREFERENCES name.
 */
package de.velvorio.ms.util.kiste.runtime;

import java.util.HashSet;
import java.util.Set;

class AppLager implements Lager {
	
	private static final String APPPREFERENCES = "App.Preferences";
	
	@Override
	public Set<String> getKisten() {
		Set<String> kisten = new HashSet<String>();
		kisten.add(APPPREFERENCES);
		return kisten;
	}

}
