package com.esri.arcgisruntime.internal.jni;

/**
 * Receives the error message of a failed reroute from CoreRouteTrackerListener.
 */
public interface RerouteFailedListener
{
  void onRerouteFailed(String errorMessage);
}
