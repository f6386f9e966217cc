package com.esri.arcgisruntime.internal.n;

/**
 * Argument checks.
 */
public final class ArgumentChecks
{
  private ArgumentChecks() {}
  
  /**
   * Refuses a null argument with an IllegalArgumentException that names it.
   */
  public static void notNull(Object argument, String name)
  {
    if (argument == null)
      throw new IllegalArgumentException("Parameter " + name + " must not be null");
  }
}
