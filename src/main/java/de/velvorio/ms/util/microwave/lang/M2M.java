package de.velvorio.ms.util.microwave.lang;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation, die verwendet werden kann, um ein Feld für verknüpfte Daten (m2m Verknüpfung) zu markieren.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface M2M {
	/**
	 * Interface-Name, welches die Relation zwischen Objekt ab- bzw. bildet
	 * 
	 * @return Interface-Name
	 */
	public String value();
}
