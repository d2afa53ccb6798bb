package de.velvorio.ms.util.schnipsel.enums;

/** Where the fragment takes its photo from. */
public enum PickType {
	CAMERA,
	GALLERY
}
