package com.esri.arcgisruntime.internal.jni;

/**
 * Told by CoreRouteTrackerListener when a reroute starts.
 */
public interface RerouteStartedListener
{
  void onRerouteStarted();
}
