package com.esri.arcgisruntime.internal.n;

import com.esri.arcgisruntime.internal.jni.CoreArray;
import com.esri.arcgisruntime.location.NmeaDataSource;

/**
 * Builds core arrays from Java collections.
 */
public final class CoreArrayConverter
{
  private CoreArrayConverter() {}
  
  /**
   * The array keeps its own copy of each satellite.
   */
  public static CoreArray toCoreArray(Iterable<NmeaDataSource.Location.SatelliteInfo> satellites)
  {
    CoreArray array = new CoreArray();
    for (NmeaDataSource.Location.SatelliteInfo satellite : satellites)
      array.add(satellite.getInternal().getHandle());
    return array;
  }
}
