/*
 * Error codes of the image steps, where NONE marks success.
 */
package de.velvorio.ms.util.schnipsel.enums;

public enum SchnipselError {
	NONE,
	COULD_NOT_INIT_FILES,
	COULD_NOT_SAVE_FILE,
	DOCUMENT_NOT_FOUND,
	FILE_NOT_READABLE,
	OPEN_CV_ERROR,
	PROCESSING_ERROR
}
