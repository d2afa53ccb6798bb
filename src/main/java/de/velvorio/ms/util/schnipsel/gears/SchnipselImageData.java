package de.velvorio.ms.util.schnipsel.gears;

import org.opencv.core.Point;

import java.io.File;

/** An image with the corners of the document found in it, in the image's own size; null: none. */
public class SchnipselImageData extends ImageData {
	public Point[] points;

	public SchnipselImageData(File file, int width, int height) {
		super(file, width, height);
	}
}
