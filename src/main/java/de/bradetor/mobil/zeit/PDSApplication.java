/*
 * Adds nothing, so startup is exactly BaseApplication's onCreate.
 */
package de.bradetor.mobil.zeit;

public class PDSApplication extends BaseApplication {

}
