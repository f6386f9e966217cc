package com.esri.arcgisruntime.internal.n;

import java.util.Calendar;

/**
 * Time conversions.
 */
public final class TimeConverter
{
  private TimeConverter() {}
  
  /**
   * The core's time: milliseconds since the epoch, UTC.
   */
  public static long toCoreTime(Calendar calendar)
  {
    return calendar.getTimeInMillis();
  }
}
