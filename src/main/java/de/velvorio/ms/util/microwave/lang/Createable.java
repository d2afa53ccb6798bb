package de.velvorio.ms.util.microwave.lang;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Zeigt mittels einer Annotation an, dass Objekte dieser Klasse in einem {@link Editor} angelegt werden können.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Createable {

}
