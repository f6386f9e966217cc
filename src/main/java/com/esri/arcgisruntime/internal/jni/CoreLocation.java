package com.esri.arcgisruntime.internal.jni;

import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps a native location. Subclasses create the native object; the wrapper owns its handle and
 * frees it once, on dispose or in the finalizer.
 */
public class CoreLocation
{
  protected long handle;
  
  private final AtomicBoolean mDisposed = new AtomicBoolean(false);
  
  public long getHandle()
  {
    return handle;
  }
  
  protected static native void nativeDestroy(long handle);
  
  // Constructor.
  protected CoreLocation()
  {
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
      System.err.println("Error - exception thrown in finalizer of CoreLocation.\n" + e.getMessage());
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
  
  static
  {
    ArcGISRuntimeEnvironment.initialize();
  }
}
