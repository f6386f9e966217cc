package com.esri.arcgisruntime.internal.jni;

/**
 * Where a tracked route stands against its next destination.
 */
public enum DestinationStatus
{
  NOTREACHED, APPROACHING, REACHED;
  
  public static DestinationStatus fromValue(int value)
  {
    return values()[value];
  }
}
