package com.esri.arcgisruntime.internal.jni;

/**
 * Receives each location that CoreNMEADataSource parses.
 */
public interface LocationListener
{
  void onLocationChanged(CoreNMEALocation location);
}
