package de.velvorio.ms.util.microwave.lang;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation, die verwendet werden kann, um ein Feld für einen Fremdschlüssel zu markieren.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface FK {

	/**
	 * Referenz des Fremdschlüssels
	 * 
	 * @return Referenz
	 */
	public String value();

	/**
	 * Optional; when it is not set it defaults to the empty string.
	 */
	String name() default "";
}
