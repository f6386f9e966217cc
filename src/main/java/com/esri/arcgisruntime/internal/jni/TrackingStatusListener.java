package com.esri.arcgisruntime.internal.jni;

/**
 * Receives the tracking status from CoreRouteTrackerListener.
 */
public interface TrackingStatusListener
{
  void onTrackingStatusChanged(TrackingStatus status);
}
