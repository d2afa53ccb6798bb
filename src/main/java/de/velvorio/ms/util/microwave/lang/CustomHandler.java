package de.velvorio.ms.util.microwave.lang;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Markiert einen eigenen Handler für eine Content-Uri und eine Operation.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface CustomHandler {
	
	/**
	 * The ContentResolver operation that a custom handler takes over.
	 */
	public enum Type { QUERY, INSERT, UPDATE, DELETE };

	/**
	 * Uri für den Zugriff auf die Tabelle
	 * @return content://Authority/path
	 */
	String contentUri();
	
	/**
	 * Which of the four operations on contentUri this handler serves.
	 */
	Type type();
}
