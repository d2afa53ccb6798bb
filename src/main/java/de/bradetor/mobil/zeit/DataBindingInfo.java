/*
 * Empty class with no members, holding no state or behaviour.
 */
package de.bradetor.mobil.zeit;

public class DataBindingInfo {
}
