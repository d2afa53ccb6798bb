package de.bradetor.mobil.commons;

/**
 * Binding variable ids, the same as in the app's BR; _all is 0.
 */
public class BR {
  public static final int _all = 0;

  public static final int item = 1;

  public static final int model = 2;
}
