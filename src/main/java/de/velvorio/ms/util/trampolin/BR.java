package de.velvorio.ms.util.trampolin;

/**
 * Binding variable ids, the same as the app's. Id 0 (_all) stands for every variable at once.
 */
public class BR {
  public static final int _all = 0;
  public static final int item = 1;
  public static final int model = 2;
}
