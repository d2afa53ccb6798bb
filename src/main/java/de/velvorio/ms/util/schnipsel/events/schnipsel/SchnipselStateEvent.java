/*
 * Event holding one SchnipselState, the form in which states reach the host.
 */
package de.velvorio.ms.util.schnipsel.events.schnipsel;

import de.velvorio.ms.util.schnipsel.enums.SchnipselState;

public class SchnipselStateEvent {
	public final SchnipselState state;

	public SchnipselStateEvent(SchnipselState state) {
		this.state = state;
	}
}
