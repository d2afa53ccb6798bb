package de.velvorio.ms.util.microwave.lang;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation, die verwendet werden kann, um eine Spalte in der Datenbank automatisch hochzuzählen.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AutoIncrement {

}
