package de.velvorio.ms.util.microwave.lang;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Mit SQL Statements nicht abgedeckte Tabellen. READ oder READ WRITE
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Tables {

	/**
	 * Both default to the empty string, so either one may be left out.
	 */
	String read() default "";
	String write() default "";
}
