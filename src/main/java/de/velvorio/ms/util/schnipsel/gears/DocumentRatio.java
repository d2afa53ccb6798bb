package de.velvorio.ms.util.schnipsel.gears;

import java.io.Serializable;

/** The proportions of a document: its long side divided by its short side. */
public class DocumentRatio implements Serializable {
	/** DIN A paper. */
	public static final DocumentRatio DIN = new DocumentRatio(Math.sqrt(2));

	public final double longToShort;

	public DocumentRatio(double longToShort) {
		this.longToShort = longToShort;
	}
}
