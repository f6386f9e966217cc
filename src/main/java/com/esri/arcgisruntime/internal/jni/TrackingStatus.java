package com.esri.arcgisruntime.internal.jni;

/**
 * Whether a route tracker is on its route.
 */
public enum TrackingStatus
{
  ONROUTE, OFFROUTE, REROUTING;
  
  public static TrackingStatus fromValue(int value)
  {
    return values()[value];
  }
}
