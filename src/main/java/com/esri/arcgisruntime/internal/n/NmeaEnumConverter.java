/*
 * Maps the NMEA fix and accuracy enums between their Java and core forms, in both directions,
 * purely by ordinal position. No names are compared, so each pair of enums must stay in the same
 * order.
 */
package com.esri.arcgisruntime.internal.n;

import com.esri.arcgisruntime.internal.jni.CoreNMEAAccuracyType;
import com.esri.arcgisruntime.internal.jni.CoreNMEAFixType;
import com.esri.arcgisruntime.location.NmeaDataSource;

/**
 * Converts the NMEA enums to their core forms and back. Both sides list their values in the same
 * order.
 */
public final class NmeaEnumConverter
{
  private NmeaEnumConverter() {}
  
  public static CoreNMEAFixType toCore(NmeaDataSource.Location.FixType fixType)
  {
    // For example, the Java value at ordinal 4 becomes the core's RTK. A Java enum with more
    // values than the core one would throw ArrayIndexOutOfBoundsException.
    return CoreNMEAFixType.values()[fixType.ordinal()];
  }
  
  public static NmeaDataSource.Location.FixType fromCore(CoreNMEAFixType fixType)
  {
    return NmeaDataSource.Location.FixType.values()[fixType.ordinal()];
  }
  
  public static CoreNMEAAccuracyType toCore(NmeaDataSource.Location.AccuracyType accuracyType)
  {
    return CoreNMEAAccuracyType.values()[accuracyType.ordinal()];
  }
  
  public static NmeaDataSource.Location.AccuracyType fromCore(CoreNMEAAccuracyType accuracyType)
  {
    return NmeaDataSource.Location.AccuracyType.values()[accuracyType.ordinal()];
  }
}
