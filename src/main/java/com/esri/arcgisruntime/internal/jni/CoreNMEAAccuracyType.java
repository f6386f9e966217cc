package com.esri.arcgisruntime.internal.jni;

/**
 * The core's NMEA accuracy types: the sentence that the accuracy values came from.
 */
public enum CoreNMEAAccuracyType
{
  GST, GSA, GGA;
  
  public int getValue()
  {
    return ordinal();
  }
  
  public static CoreNMEAAccuracyType fromValue(int value)
  {
    return values()[value];
  }
}
