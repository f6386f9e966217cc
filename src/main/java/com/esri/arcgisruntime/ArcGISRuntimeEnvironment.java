package com.esri.arcgisruntime;

/**
 * Loads the runtime's native core. Every Core class calls initialize from its static block, so the
 * library is loaded once, before the first native method runs.
 */
public final class ArcGISRuntimeEnvironment
{
  private static boolean sInitialized;
  
  private ArcGISRuntimeEnvironment() {}
  
  public static synchronized void initialize()
  {
    if (!sInitialized)
    {
      System.loadLibrary("runtimecore");
      sInitialized = true;
    }
  }
}
