/*
 * States of the document work, sent to the host in SchnipselStateEvent.
 */
package de.velvorio.ms.util.schnipsel.enums;

public enum SchnipselState {
	PREPARING,
	IDLE,
	PROCESSING,
	ANALYZED,
	TRANSFORMED,
	SAVED
}
