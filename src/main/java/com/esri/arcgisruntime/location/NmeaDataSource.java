/*
 * Wraps a native NMEA data source so that raw bytes fed to parseData are parsed by the core
 * object. Locations it reports come back as Location values to any number of Java listeners. The
 * private constructor registers one core callback. For each core location it builds a single
 * LocationChangedEvent and hands it to every registered listener wrapper in turn. The nested
 * Location and SatelliteInfo types hold a core object and read each value from it on request,
 * converting enums, time and lists at the boundary.
 */
package com.esri.arcgisruntime.location;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.internal.h.b.ListenerWrapper;
import com.esri.arcgisruntime.internal.jni.CoreLocation;
import com.esri.arcgisruntime.internal.jni.CoreNMEADataSource;
import com.esri.arcgisruntime.internal.jni.CoreNMEALocation;
import com.esri.arcgisruntime.internal.jni.CoreNMEASatelliteInfo;
import com.esri.arcgisruntime.internal.jni.LocationListener;
import com.esri.arcgisruntime.internal.n.ArgumentChecks;
import com.esri.arcgisruntime.internal.n.CoreArrayConverter;
import com.esri.arcgisruntime.internal.n.ListConverter;
import com.esri.arcgisruntime.internal.n.NmeaEnumConverter;
import com.esri.arcgisruntime.internal.n.TimeConverter;

import java.util.Calendar;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NmeaDataSource
{
  
  public static final class LocationChangedEvent
    extends EventObject
  {
    private static final long serialVersionUID = 1L;
    private final NmeaDataSource mNmeaDataSource;
    private final Location mLocation;
    
    public LocationChangedEvent(NmeaDataSource nmeaDataSource, Location location)
    {
      super(nmeaDataSource);
      mNmeaDataSource = nmeaDataSource;
      mLocation = location;
    }
    
    @Override
    public NmeaDataSource getSource()
    {
      return mNmeaDataSource;
    }
    
    public Location getLocation()
    {
      return mLocation;
    }
  }
  
  public interface LocationChangedListener
  {
    void onLocationChanged(LocationChangedEvent locationChangedEvent);
  }
  
  private final CoreNMEADataSource mCoreNmeaDataSource;
  /**
   * Kept in a field so this wrapper holds a reference to the exact callback object it handed to
   * the core source for as long as the wrapper lives.
   */
  private final LocationListener mCoreLocationChangedCallbackListener;
  /**
   * Copy-on-write list: the dispatch loop iterates a snapshot, so a listener added or removed
   * during dispatch does not disturb the loop in progress.
   */
  private final List<ListenerWrapper<LocationChangedListener, LocationChangedEvent>> mLocationChangedListeners = new CopyOnWriteArrayList();
  
  public NmeaDataSource()
  {
    // Each public instance gets its own fresh core source, so locations are only reported for
    // bytes passed to this instance's parseData.
    this(new CoreNMEADataSource());
  }
  
  private NmeaDataSource(CoreNMEADataSource coreNmeaDataSource)
  {
    mCoreNmeaDataSource = coreNmeaDataSource;
    mCoreLocationChangedCallbackListener = new LocationListener()
    {
      @Override
      public void onLocationChanged(CoreNMEALocation nmeaLocation)
      {
        // With no listeners registered, the core location is never converted and no event object
        // is created. Otherwise one event instance is shared by every listener.
        if (!mLocationChangedListeners.isEmpty())
        {
          LocationChangedEvent localLocationChangedEvent = new LocationChangedEvent(NmeaDataSource.this, NmeaDataSource.Location.createFromInternal(nmeaLocation));
          for (ListenerWrapper<NmeaDataSource.LocationChangedListener, LocationChangedEvent> listener : mLocationChangedListeners) {
            listener.dispatch(localLocationChangedEvent);
          }
        }
      }
    };
    // Registration comes last, after the listener field is assigned, so the core source is never
    // handed a null callback.
    mCoreNmeaDataSource.setOnLocationChangedListener(mCoreLocationChangedCallbackListener);
  }
  
  public void addLocationChangedListener(final LocationChangedListener locationChangedListener)
  {
    ArgumentChecks.notNull(locationChangedListener, "locationChangedListener");
    // No duplicate check: adding the same listener twice stores two wrappers, and that listener
    // then receives each event twice.
    mLocationChangedListeners.add(new ListenerWrapper<LocationChangedListener, LocationChangedEvent>(locationChangedListener)
    {
      @Override
      protected void onEvent(NmeaDataSource.LocationChangedEvent event)
      {
        locationChangedListener.onLocationChanged(event);
      }
    });
  }
  
  public boolean removeLocationChangedListener(LocationChangedListener locationChangedListener)
  {
    return ListenerWrapper.removeListener(mLocationChangedListeners, locationChangedListener);
  }
  
  public void parseData(byte[] data)
  {
    // The bytes go to the core source unchanged, with no buffering, copying or validation on the
    // Java side.
    mCoreNmeaDataSource.parseData(data);
  }
  
  public CoreNMEADataSource getInternal()
  {
    return mCoreNmeaDataSource;
  }
  
  public static NmeaDataSource createFromInternal(CoreNMEADataSource coreNmeaDataSource)
  {
    // A null core source yields null rather than a wrapper. Each non-null call builds a new
    // wrapper that sets its own callback on the given core source.
    return coreNmeaDataSource != null ? new NmeaDataSource(coreNmeaDataSource) : null;
  }
  
  public static final class Location
    extends LocationDataSource.Location
  {
    public static enum FixType
    {
      INVALID,  STANDARD,  DGPS,  PPS,  RTK,  FRTK,  ESTIMATED,  MANUAL,  SIMULATION;
      
      private FixType() {}
    }
    
    public static enum AccuracyType
    {
      GST,  GSA,  GGA;
      
      private AccuracyType() {}
    }
    
    public static final class SatelliteInfo
    {
      private final CoreNMEASatelliteInfo mCoreNmeaSatelliteInfo;
      
      public SatelliteInfo(int id, double elevation, double azimuth, boolean isInUse)
      {
        // The values go into a new core object without any range checks. The getters below then
        // read them back from that core object.
        this(createCoreSatelliteInfo(id, elevation, azimuth, isInUse));
      }
      
      private SatelliteInfo(CoreNMEASatelliteInfo coreNmeaSatelliteInfo)
      {
        mCoreNmeaSatelliteInfo = coreNmeaSatelliteInfo;
      }
      
      private static CoreNMEASatelliteInfo createCoreSatelliteInfo(int id, double elevation, double azimuth, boolean isInUse)
      {
        return new CoreNMEASatelliteInfo(id, elevation, azimuth, isInUse);
      }
      
      public int getId()
      {
        return mCoreNmeaSatelliteInfo.getId();
      }
      
      public double getElevation()
      {
        return mCoreNmeaSatelliteInfo.getElevation();
      }
      
      public double getAzimuth()
      {
        return mCoreNmeaSatelliteInfo.getAzimuth();
      }
      
      public boolean isInUse()
      {
        return mCoreNmeaSatelliteInfo.getIsInUse();
      }
      
      public CoreNMEASatelliteInfo getInternal()
      {
        return mCoreNmeaSatelliteInfo;
      }
      
      public static SatelliteInfo createFromInternal(CoreNMEASatelliteInfo coreNmeaSatelliteInfo)
      {
        return coreNmeaSatelliteInfo != null ? new SatelliteInfo(coreNmeaSatelliteInfo) : null;
      }
    }
    
    private final CoreNMEALocation mCoreNmeaLocation;
    /**
     * Stays null until getSatellites first runs, then holds the converted list.
     */
    private List<SatelliteInfo> mSatellites;
    
    private Location(CoreNMEALocation coreNmeaLocation)
    {
      // The base class gets the same core object, so inherited getters and the NMEA-specific
      // getters here read one shared set of values.
      super(coreNmeaLocation);
      mCoreNmeaLocation = coreNmeaLocation;
    }
    
    public Location(Calendar timeStamp, Point position, double horizontalAccuracy, double verticalAccuracy, double velocity, double course, boolean lastKnown, double pDop, double hDop, double vDop, double dGpsAge, int stationId, FixType fixType, Iterable<SatelliteInfo> satelliteInfoList, AccuracyType accuracyType, double geoIdSeparation)
    {
      this(createCoreLocation(timeStamp, position, horizontalAccuracy, verticalAccuracy, velocity, course, lastKnown, pDop, hDop, vDop, dGpsAge, stationId, fixType, satelliteInfoList, accuracyType, geoIdSeparation));
    }
    
    private static CoreNMEALocation createCoreLocation(Calendar timeStamp, Point position, double horizontalAccuracy, double verticalAccuracy, double velocity, double course, boolean lastKnown, double pDop, double hDop, double vDop, double dGpsAge, int stationId, FixType fixType, Iterable<SatelliteInfo> satelliteInfoList, AccuracyType accuracyType, double geoIdSeparation)
    {
      // The reference arguments are passed to ArgumentChecks.notNull with their names before anything is built. The
      // numeric arguments pass through unchecked.
      ArgumentChecks.notNull(timeStamp, "timeStamp");
      ArgumentChecks.notNull(position, "position");
      ArgumentChecks.notNull(fixType, "fixType");
      ArgumentChecks.notNull(satelliteInfoList, "satelliteInfoList");
      ArgumentChecks.notNull(accuracyType, "accuracyType");
      // Time, point, enums and the satellite iterable are each converted to their core forms. The
      // numbers and the station id are passed through as given.
      return new CoreNMEALocation(TimeConverter.toCoreTime(timeStamp), position.getInternal(), horizontalAccuracy, verticalAccuracy, velocity, course, lastKnown, pDop, hDop, vDop, dGpsAge, stationId, NmeaEnumConverter.toCore(fixType), CoreArrayConverter.toCoreArray(satelliteInfoList), NmeaEnumConverter.toCore(accuracyType), geoIdSeparation);
    }
    
    public double getPdop()
    {
      return mCoreNmeaLocation.getPDOP();
    }
    
    public double getHdop()
    {
      return mCoreNmeaLocation.getHDOP();
    }
    
    public double getVdop()
    {
      return mCoreNmeaLocation.getVDOP();
    }
    
    public double getDgpsAge()
    {
      return mCoreNmeaLocation.getDGPSAge();
    }
    
    public int getReferenceStationId()
    {
      return mCoreNmeaLocation.getReferenceStationId();
    }
    
    public FixType getFixType()
    {
      // Read from the core object and converted on every call, so nothing is cached here, unlike
      // the satellite list.
      return NmeaEnumConverter.fromCore(mCoreNmeaLocation.getFixType());
    }
    
    public List<SatelliteInfo> getSatellites()
    {
      // The list conversion runs at most once per Location on this path. Later calls return the
      // same list instance, so changes to the core satellites after the first call are not seen.
      if (mSatellites == null) {
        mSatellites = ListConverter.toSatelliteList(mCoreNmeaLocation.getSatellites());
      }
      return mSatellites;
    }
    
    public AccuracyType getAccuracyType()
    {
      return NmeaEnumConverter.fromCore(mCoreNmeaLocation.getAccuracyType());
    }
    
    public double getGeoidSeparation()
    {
      return mCoreNmeaLocation.getGeoidSeparation();
    }
    
    @Override
    public CoreLocation getInternal()
    {
      // The declared return type is the base core type, but the object returned is the NMEA core
      // location this wrapper was built on.
      return mCoreNmeaLocation;
    }
    
    public static Location createFromInternal(CoreNMEALocation coreNmeaLocation)
    {
      return coreNmeaLocation == null ? null : new Location(coreNmeaLocation);
    }
  }
}
