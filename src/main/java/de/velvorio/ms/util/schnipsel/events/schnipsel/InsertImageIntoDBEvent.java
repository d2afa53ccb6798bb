package de.velvorio.ms.util.schnipsel.events.schnipsel;

/**
 * Posted by the host on the EventBus: the fragment saves its image as a new document with these
 * values. documentParent names the folder of the document's file.
 */
public class InsertImageIntoDBEvent {
	public final String name;
	public final String description;
	public final String documentParent;

	public InsertImageIntoDBEvent(String name, String description, String documentParent) {
		this.name = name;
		this.description = description;
		this.documentParent = documentParent;
	}
}
