package de.velvorio.ms.util.schnipsel.enums;

import org.opencv.core.Core;

/** Clockwise rotations of an image, with the OpenCV rotate code for each. */
public enum RotationDegree {
	DEGREE_90(Core.ROTATE_90_CLOCKWISE),
	DEGREE_180(Core.ROTATE_180),
	DEGREE_270(Core.ROTATE_90_COUNTERCLOCKWISE);

	public final int rotateCode;

	RotationDegree(int rotateCode) {
		this.rotateCode = rotateCode;
	}
}
