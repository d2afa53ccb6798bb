package de.velvorio.ms.util.schnipsel.gears;

import androidx.annotation.Nullable;

import de.velvorio.ms.util.schnipsel.enums.SchnipselError;

import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;

/** The four corners of the document found, in the size of the searched file; null if none was found. */
public class FindDocumentResult {
	public final SchnipselError error;
	@Nullable public final Point[] contourInOriginSize;
	@Nullable public final MatOfPoint2f documentContour;

	FindDocumentResult(SchnipselError error, @Nullable Point[] contourInOriginSize) {
		this.error = error;
		this.contourInOriginSize = contourInOriginSize;
		this.documentContour = contourInOriginSize == null ? null : new MatOfPoint2f(contourInOriginSize);
	}
}
