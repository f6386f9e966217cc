/*
 * Feeds raw NMEA sentence bytes to NmeaDataSource in small pieces and checks the single Location
 * it hands to every registered listener. It then builds a Location directly and checks it. The
 * describe helper turns a Location into one line, so a whole fix can be compared as a single
 * string.
 */
package com.esri.arcgisruntime.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.location.NmeaDataSource.Location;
import com.esri.arcgisruntime.location.NmeaDataSource.Location.AccuracyType;
import com.esri.arcgisruntime.location.NmeaDataSource.Location.FixType;
import com.esri.arcgisruntime.location.NmeaDataSource.Location.SatelliteInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

public class NmeaDataSourceTest
{
  /**
   * This holds two GSV sentences that list five satellites, a GSA sentence with three satellites
   * in use and PDOP/HDOP/VDOP, and a differential GGA fix with age 3.5 and station 0120. The last
   * GGA must be rejected, so one full pass gives exactly one location.
   */
  private static final byte[] NMEA = ("$GPGSV,2,1,05,02,45,120,40,05,30,200,38,12,60,300,42,15,10,045,20*72\r\n"
    + "$GPGSV,2,2,05,24,25,090,35*42\r\n"
    + "$GPGSA,A,3,02,05,12,,,,,,,,,,2.1,1.2,1.7*30\r\n"
    + "$GPGGA,123519.00,4807.038,N,01131.000,E,2,08,0.9,545.4,M,46.9,M,3.5,0120*41\r\n"
    + "$GPGGA,123520.00,4807.040,N,01131.002,E,1,08,1.0,545.6,M,46.9,M,,*65\r\n") // bad checksum
    .getBytes(StandardCharsets.US_ASCII);
  
  private final List<Location> first = new ArrayList<>();
  private final List<Location> second = new ArrayList<>();
  
  /**
   * Each satellite is written as its id, then + if in use or - if not, then elevation/azimuth.
   */
  private static String describe(Location l)
  {
    StringBuilder s = new StringBuilder(l.getFixType() + " " + l.getAccuracyType() + " pdop=" + l.getPdop()
        + " hdop=" + l.getHdop() + " vdop=" + l.getVdop() + " age=" + l.getDgpsAge() + " station="
        + l.getReferenceStationId() + " geoid=" + l.getGeoidSeparation());
    for (SatelliteInfo satellite : l.getSatellites())
      s.append(' ').append(satellite.getId()).append(satellite.isInUse() ? "+" : "-")
          .append(satellite.getElevation()).append('/').append(satellite.getAzimuth());
    return s.toString();
  }
  
  @Test
  public void nmeaBytesInChunksBecomeLocationsForEachListener()
  {
    NmeaDataSource source = new NmeaDataSource();
    NmeaDataSource.LocationChangedListener firstListener = event -> first.add(event.getLocation());
    source.addLocationChangedListener(firstListener);
    source.addLocationChangedListener(event -> second.add(event.getLocation()));
    
    // Seven-byte chunks cut sentences in the middle, so the source must buffer partial sentences
    // across parseData calls, and Math.min cuts the last chunk short.
    for (int i = 0; i < NMEA.length; i += 7)
      source.parseData(Arrays.copyOfRange(NMEA, i, Math.min(NMEA.length, i + 7)));
    
    assertEquals(1, first.size());
    assertEquals(second, first);
    // HDOP 0.9 comes from the GGA sentence and not from the GSA's 1.2, while PDOP and VDOP come
    // from GSA. Station "0120" reads as 120, and only satellites 2, 5 and 12 are marked in use.
    assertEquals("DGPS GSA pdop=2.1 hdop=0.9 vdop=1.7 age=3.5 station=120 geoid=46.9 2+45.0/120.0 5+30.0/200.0"
        + " 12+60.0/300.0 15-10.0/45.0 24-25.0/90.0", describe(first.get(0)));
    
    // Removing a listener returns true the first time and false once it is already gone.
    assertTrue(source.removeLocationChangedListener(firstListener));
    assertFalse(source.removeLocationChangedListener(firstListener));
    // A second full pass reaches only the remaining listener, so first keeps 1 location and second
    // grows to 2.
    source.parseData(NMEA);
    assertEquals(1, first.size());
    assertEquals(2, second.size());
  }
  
  @Test
  public void aLocationBuiltByHandReadsBackWhatItWasGivenAndRefusesAMissingArgument()
  {
    List<SatelliteInfo> satellites = Arrays.asList(new SatelliteInfo(7, 12.5, 270, true), new SatelliteInfo(30, 80, 15.5, false));
    Location location = new Location(Calendar.getInstance(), new Point(13.4, 52.5), 3, 4, 0, 0, false, 1.5, 0.8, 1.2, 2.0, 42, FixType.RTK, satellites, AccuracyType.GST, -1.5);
    // describe reads back the fix type, accuracy type, DOPs, age, station, geoid separation and
    // satellites exactly as they were passed in.
    assertEquals("RTK GST pdop=1.5 hdop=0.8 vdop=1.2 age=2.0 station=42 geoid=-1.5 7+12.5/270.0 30-80.0/15.5", describe(location));
    
    // A null fixType is refused with an IllegalArgumentException whose message names that
    // argument.
    IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> new Location(Calendar.getInstance(),
        new Point(0, 0), 0, 0, 0, 0, false, 0, 0, 0, 0, 0, null, satellites, AccuracyType.GGA, 0));
    assertTrue(e.getMessage(), e.getMessage().contains("fixType"));
  }
}
