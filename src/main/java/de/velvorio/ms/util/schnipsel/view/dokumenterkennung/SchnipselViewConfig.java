package de.velvorio.ms.util.schnipsel.view.dokumenterkennung;

import de.velvorio.ms.util.schnipsel.gears.DocumentRatio;

import java.io.Serializable;

/** The ratio the fragment straightens documents to: always if forced, else when the measured one is near it. */
public class SchnipselViewConfig implements Serializable {
	final DocumentRatio documentRatio;
	final boolean forceDocumentRatio;

	public SchnipselViewConfig(DocumentRatio documentRatio, boolean forceDocumentRatio) {
		this.documentRatio = documentRatio;
		this.forceDocumentRatio = forceDocumentRatio;
	}
}
