/*
 * Wraps a native NMEA data source by its long handle. Raw bytes go in through parseData, and each
 * location comes back through onOnLocationChangedFn as a CoreNMEALocation for one weakly held
 * listener. Setting a listener replaces any earlier native callback, and finalization disposes the
 * object once, removing callbacks first and then the native object.
 */
package com.esri.arcgisruntime.internal.jni;

import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class CoreNMEADataSource
{
  protected long handle;
  
  private WeakReference<LocationListener> mOnLocationChangedCallbackListener;
  /**
   * Id of the registered native callback, or 0 when none is registered.
   */
  private long mOnLocationChangedCallbackHandle;
  
  private final AtomicBoolean mDisposed = new AtomicBoolean(false);
  
  public long getHandle()
  {
    return handle;
  }
  
  protected static native void nativeDestroy(long handle);
  
  // Constructor.
  public CoreNMEADataSource()
  {
    handle = nativeCreate();
  }
  
  // native methods.
  private static native long nativeCreate(); 
  
  // Callbacks.
  protected void onOnLocationChangedFn(long result)
  {
    // The result is wrapped before the listener check so that, if nobody takes it, it can still be
    // disposed below instead of being left alive.
    CoreNMEALocation res = CoreNMEALocation.fromHandle(result);
    
      // Get the instance from the weak reference.
    LocationListener listener = null;
    if (mOnLocationChangedCallbackListener != null)
      listener = mOnLocationChangedCallbackListener.get();
    
    // Notify the listener.
    if (listener != null)
      listener.onLocationChanged(res);
    // free object if no one is waiting
    else
    	if(res!=null)
    		res.dispose();
  }

  private static native void nativeParseData(long self, byte[] data);

  // native methods - callbacks.
  private static native long nativeSetOnLocationChangedCallback(long self, Object owner);
  private static native void nativeDestroyNMEADataSourceOnLocationChangedCallback(long self, long callback_id);
  
  // Methods.
  public void parseData(byte[] data)
  {
    // Uses the current handle, which is 0 after disposal.
    nativeParseData(getHandle(), data);
  }
  
  // Add callback.
  public void setOnLocationChangedListener(LocationListener listener) 
  {
    // Ensure that pending callbacks are removed.
    destroyCallback();
    
    // A null listener only removes the old callback; nothing new is registered.
    if (listener != null)
    {
      mOnLocationChangedCallbackListener = new WeakReference<LocationListener>(listener);
      mOnLocationChangedCallbackHandle = nativeSetOnLocationChangedCallback(handle, this);
    }
  }
  
  @Override
  protected void finalize() throws Throwable
  {
    try
    {
      // Errors from dispose are reported to stderr and not rethrown, and super.finalize runs in
      // any case.
      dispose();
    }
    catch (Exception e)
    {
      System.err.println("Error - exception thrown in finalizer of CoreNMEADataSource.\n" + e.getMessage());
      e.printStackTrace();
    }
    finally
    {
      super.finalize();
    }
  }
  
  private void dispose()
  {
    // Only dispose once.
    if (mDisposed.compareAndSet(false, true)== false)
      return;
    
    releaseCallbacks();
    if (getHandle() != 0)
      nativeDestroy(getHandle());
    
    handle = 0;
  }
  
  private void releaseCallbacks()
  {
    destroyCallback();
  }
  
  private void destroyCallback()
  {
    if (mOnLocationChangedCallbackHandle != 0)
    {
      // The object handle is passed along with the id, which is why dispose tears callbacks down
      // before destroying the object.
      nativeDestroyNMEADataSourceOnLocationChangedCallback(handle, mOnLocationChangedCallbackHandle);
      mOnLocationChangedCallbackHandle = 0;
      mOnLocationChangedCallbackListener = null;
    }
  }

  static
  {
    ArcGISRuntimeEnvironment.initialize();
  }
}
