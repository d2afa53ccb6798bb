/*
 * Event holding one SchnipselError, the form in which errors reach the host.
 */
package de.velvorio.ms.util.schnipsel.events.schnipsel;

import de.velvorio.ms.util.schnipsel.enums.SchnipselError;

public class SchnipselErrorEvent {
	public final SchnipselError error;

	public SchnipselErrorEvent(SchnipselError error) {
		this.error = error;
	}
}
