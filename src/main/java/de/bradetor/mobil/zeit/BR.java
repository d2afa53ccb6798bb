/*
 * Holds fixed integer keys, one per named field, with _all set to zero.
 */
package de.bradetor.mobil.zeit;

public class BR {
  public static final int _all = 0;

  public static final int info = 3;

  public static final int item = 1;

  public static final int model = 2;

  public static final int selectionEvents = 4;

  public static final int selectionSelectedItem = 5;
}
