/*
 * Java view of a native NMEA location, built on CoreLocation, which owns the handle and frees it
 * once. Values come either from the public constructor, which passes them all to the core in one
 * nativeCreate call, or from fromHandle, which takes over a location the core made. Each getter
 * reads its value from the native object on every call. Accuracy and fix type come back as ints
 * and are turned into their enums by index, and satellites come back as a new CoreArray handle.
 */
package com.esri.arcgisruntime.internal.jni;

/**
 * Wraps a native NMEA location: a location with the DOPs, DGPS data, fix, accuracy type and
 * satellites that NMEA sentences give.
 */
public class CoreNMEALocation extends CoreLocation
{
  /**
   * The private constructor allocates nothing, so the handle can be taken over directly; a zero
   * handle gives null rather than an empty wrapper.
   */
  public static CoreNMEALocation fromHandle(long handle)
  {
    CoreNMEALocation obj = null;
    if (handle != 0)
    {
      obj = new CoreNMEALocation();
      obj.handle = handle;
    }

    return obj;
  }
  
  private CoreNMEALocation()
  {
  }
  
  // Constructor. The time is the core's, in milliseconds since the epoch.
  public CoreNMEALocation(long timeStamp, CorePoint position, double horizontalAccuracy, double verticalAccuracy, double velocity, double course, boolean lastKnown, double pDop, double hDop, double vDop, double dGpsAge, int stationId, CoreNMEAFixType fixType, CoreArray satellites, CoreNMEAAccuracyType accuracyType, double geoIdSeparation)
  {
    // The point and satellite array go in as their handles and the two enums as their ordinals,
    // e.g. fix type DGPS is sent as 2 and accuracy type GGA as 2.
    handle = nativeCreate(timeStamp, position.getHandle(), horizontalAccuracy, verticalAccuracy, velocity, course, lastKnown, pDop, hDop, vDop, dGpsAge, stationId, fixType.getValue(), satellites.getHandle(), accuracyType.getValue(), geoIdSeparation);
  }
  
  // Native methods.
  private static native long nativeCreate(long timeStamp, long position, double horizontalAccuracy, double verticalAccuracy, double velocity, double course, boolean lastKnown, double pDop, double hDop, double vDop, double dGpsAge, int stationId, int fixType, long satellites, int accuracyType, double geoIdSeparation);
  private static native double nativeGetDGPSAge(long self);
  private static native double nativeGetHDOP(long self);
  private static native double nativeGetPDOP(long self);
  private static native double nativeGetVDOP(long self);
  private static native int nativeGetAccuracyType(long self);
  private static native int nativeGetFixType(long self);
  private static native double nativeGetGeoidSeparation(long self);
  private static native int nativeGetReferenceStationId(long self);
  private static native long nativeGetSatellites(long self);
  
  // Methods.
  public double getDGPSAge()
  {
    return nativeGetDGPSAge(getHandle());
  }
  
  public double getHDOP()
  {
    return nativeGetHDOP(getHandle());
  }
  
  public double getPDOP()
  {
    return nativeGetPDOP(getHandle());
  }
  
  public double getVDOP()
  {
    return nativeGetVDOP(getHandle());
  }
  
  public CoreNMEAAccuracyType getAccuracyType()
  {
    // fromValue indexes values(), so a native 1 gives GSA; a value outside 0 to 2 throws
    // ArrayIndexOutOfBoundsException.
    return CoreNMEAAccuracyType.fromValue(nativeGetAccuracyType(getHandle()));
  }
  
  public CoreNMEAFixType getFixType()
  {
    return CoreNMEAFixType.fromValue(nativeGetFixType(getHandle()));
  }
  
  public double getGeoidSeparation()
  {
    return nativeGetGeoidSeparation(getHandle());
  }
  
  public int getReferenceStationId()
  {
    return nativeGetReferenceStationId(getHandle());
  }
  
  /**
   * A new array of copies of the satellites, owned by the caller.
   */
  public CoreArray getSatellites()
  {
    // A zero handle from the core gives null here, which ListConverter turns into an empty list.
    return CoreArray.fromHandle(nativeGetSatellites(getHandle()));
  }
}
