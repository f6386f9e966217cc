package com.esri.arcgisruntime.internal.jni;

/**
 * Receives the destination status from CoreRouteTrackerListener.
 */
public interface DestinationStatusListener
{
  void onDestinationStatusChanged(DestinationStatus status);
}
