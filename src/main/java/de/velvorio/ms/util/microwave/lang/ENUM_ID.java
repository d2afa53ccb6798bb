package de.velvorio.ms.util.microwave.lang;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation, die verwendet werden kann, um ein Feld für eine ENUM Wert zu markieren.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ENUM_ID {
	/**
	 * Spaltenindex des Enum Textes
	 * 
	 * @return index
	 */
	int value();
}
