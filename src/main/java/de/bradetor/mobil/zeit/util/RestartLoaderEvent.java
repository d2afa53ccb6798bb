/*
 * Declares an empty class whose instances carry no data.
 */
package de.bradetor.mobil.zeit.util;

public class RestartLoaderEvent {
}
