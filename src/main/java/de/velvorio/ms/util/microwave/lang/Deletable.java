package de.velvorio.ms.util.microwave.lang;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Zeigt mittels einer Annotation an, dass Objekte dieser Klasse 
 * über {@link Editor} gelöscht werden können.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Deletable {

}
