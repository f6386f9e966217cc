package com.esri.arcgisruntime.location;

import com.esri.arcgisruntime.internal.jni.CoreLocation;

/**
 * A source of locations. Its Location wraps the core location it was built from.
 */
public abstract class LocationDataSource
{
  public static class Location
  {
    private final CoreLocation mCoreLocation;
    
    protected Location(CoreLocation coreLocation)
    {
      mCoreLocation = coreLocation;
    }
    
    public CoreLocation getInternal()
    {
      return mCoreLocation;
    }
  }
}
