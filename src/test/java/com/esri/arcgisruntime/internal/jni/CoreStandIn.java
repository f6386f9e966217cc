package com.esri.arcgisruntime.internal.jni;

import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;

/**
 * Lets a test play the native core's part through the stand-in in stubs/runtimecore.
 */
final class CoreStandIn
{
  static
  {
    ArcGISRuntimeEnvironment.initialize();
  }
  
  /** Whether the native object behind the handle is still there. */
  static native boolean nativeIsLive(long handle);
  
  /** Fills a native string dictionary, as the core does. */
  static native void nativePut(long dictionary, String key, String value);
  
  /** A fresh handle that no wrapper holds: the stand-in's copy of the object behind handle. */
  static long copyOf(long handle)
  {
    CoreArray array = new CoreArray();
    array.add(handle);
    long copy = array.at(0);
    array.dispose();
    return copy;
  }
}
