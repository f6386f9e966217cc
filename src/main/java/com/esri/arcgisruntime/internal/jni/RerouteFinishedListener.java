package com.esri.arcgisruntime.internal.jni;

/**
 * Receives the route of a finished reroute from CoreRouteTrackerListener.
 */
public interface RerouteFinishedListener
{
  void onRerouteFinished(CoreRouteResult result);
}
