package com.esri.arcgisruntime.internal.jni;

/**
 * The core's NMEA fix types; the value is the GGA quality indicator.
 */
public enum CoreNMEAFixType
{
  INVALID, STANDARD, DGPS, PPS, RTK, FRTK, ESTIMATED, MANUAL, SIMULATION;
  
  public int getValue()
  {
    return ordinal();
  }
  
  public static CoreNMEAFixType fromValue(int value)
  {
    return values()[value];
  }
}
