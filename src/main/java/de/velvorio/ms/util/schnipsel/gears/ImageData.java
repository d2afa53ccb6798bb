package de.velvorio.ms.util.schnipsel.gears;

import java.io.File;

/** An image file and its size in pixels. */
public class ImageData {
	public File file;
	public final int width;
	public final int height;

	public ImageData(File file, int width, int height) {
		this.file = file;
		this.width = width;
		this.height = height;
	}
}
