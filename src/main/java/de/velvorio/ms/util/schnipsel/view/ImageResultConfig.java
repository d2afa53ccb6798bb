package de.velvorio.ms.util.schnipsel.view;

import java.io.Serializable;

/**
 * How a result image is saved: JPEG quality, and a maximum for its longest side (0: no maximum).
 */
public class ImageResultConfig implements Serializable {
	private final int jpegCompression;
	private final int longestSideMax;

	public ImageResultConfig(int jpegCompression, int longestSideMax) {
		this.jpegCompression = jpegCompression;
		this.longestSideMax = longestSideMax;
	}

	public int getJpegCompression() {
		return jpegCompression;
	}

	public int getLongestSideMax() {
		return longestSideMax;
	}

	public boolean hasLongestSideMax() {
		return longestSideMax > 0;
	}

	public boolean shouldScale(int width, int height) {
		return Math.max(width, height) > longestSideMax;
	}
}
