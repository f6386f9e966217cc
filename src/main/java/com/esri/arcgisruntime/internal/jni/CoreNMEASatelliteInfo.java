/*
 * Wraps one native NMEA satellite. The public constructor creates the native object from its four
 * values, and fromHandle takes over a handle taken from a core array. The getters read each value
 * from the native side on every call. release frees the handle once, from dispose or the
 * finalizer, and later calls see a handle of 0.
 */
package com.esri.arcgisruntime.internal.jni;

import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps a native NMEA satellite: its id, elevation, azimuth and whether the fix uses it. The
 * wrapper owns its handle and frees it once, on dispose or in the finalizer.
 */
public class CoreNMEASatelliteInfo
{
  protected long handle;
  
  private final AtomicBoolean mDisposed = new AtomicBoolean(false);
  
  /**
   * Unlike the wrappers whose no-argument constructor calls nativeCreate, the private constructor
   * here allocates nothing, so there is nothing to free before the handle is taken over; zero
   * gives null.
   */
  public static CoreNMEASatelliteInfo fromHandle(long handle)
  {
    CoreNMEASatelliteInfo obj = null;
    if (handle != 0)
    {
      obj = new CoreNMEASatelliteInfo();
      obj.handle = handle;
    }

    return obj;
  }
  
  public long getHandle()
  {
    return handle;
  }
  
  protected static native void nativeDestroy(long handle);
  
  private CoreNMEASatelliteInfo()
  {
  }
  
  // Constructor.
  public CoreNMEASatelliteInfo(int id, double elevation, double azimuth, boolean isInUse)
  {
    // The wrapper owns the new native satellite and must release it exactly once.
    handle = nativeCreate(id, elevation, azimuth, isInUse);
  }
  
  // Native methods.
  private static native long nativeCreate(int id, double elevation, double azimuth, boolean isInUse);
  private static native double nativeGetAzimuth(long self);
  private static native double nativeGetElevation(long self);
  private static native int nativeGetId(long self);
  private static native boolean nativeGetIsInUse(long self);
  
  // Methods.
  public double getAzimuth()
  {
    return nativeGetAzimuth(getHandle());
  }
  
  public double getElevation()
  {
    return nativeGetElevation(getHandle());
  }
  
  public int getId()
  {
    return nativeGetId(getHandle());
  }
  
  public boolean getIsInUse()
  {
    return nativeGetIsInUse(getHandle());
  }
  
  @Override
  protected void finalize() throws Throwable
  {
    try
    {
      release();
    }
    catch (Exception e)
    {
      System.err.println("Error - exception thrown in finalizer of CoreNMEASatelliteInfo.\n" + e.getMessage());
      e.printStackTrace();
    }
    finally
    {
      super.finalize();
    }
  }
  
  public void dispose()
  {
    release();
  }
  
  private void release()
  {
    // Only dispose once.
    if (mDisposed.compareAndSet(false, true)== false)
      return;
    
    if (getHandle() != 0)
      nativeDestroy(getHandle());
    
    handle = 0;
  }
  
  /**
   * Loads the native library before the first native call of this class, such as nativeCreate in
   * the constructor.
   */
  static
  {
    ArcGISRuntimeEnvironment.initialize();
  }
}
