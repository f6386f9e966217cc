package com.esri.arcgisruntime.internal.n;

import java.util.Calendar;

/**
 * Time conversions.
 */
public final class i
{
  private i() {}
  
  /**
   * The core's time: milliseconds since the epoch, UTC.
   */
  public static long a(Calendar calendar)
  {
    return calendar.getTimeInMillis();
  }
}
