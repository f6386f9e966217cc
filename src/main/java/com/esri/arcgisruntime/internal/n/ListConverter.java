package com.esri.arcgisruntime.internal.n;

import com.esri.arcgisruntime.internal.jni.CoreArray;
import com.esri.arcgisruntime.internal.jni.CoreNMEASatelliteInfo;
import com.esri.arcgisruntime.location.NmeaDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds Java lists from core arrays.
 */
public final class ListConverter
{
  private ListConverter() {}
  
  /**
   * Each element is a copy that its SatelliteInfo owns. A null array gives an empty list.
   */
  public static List<NmeaDataSource.Location.SatelliteInfo> toSatelliteList(CoreArray array)
  {
    List<NmeaDataSource.Location.SatelliteInfo> list = new ArrayList<>();
    if (array != null)
    {
      for (long index = 0; index < array.getSize(); index++)
        list.add(NmeaDataSource.Location.SatelliteInfo.createFromInternal(CoreNMEASatelliteInfo.fromHandle(array.at(index))));
    }
    return Collections.unmodifiableList(list);
  }
}
