/*
 * Wraps a native text guidance notification by its handle. It is either created fresh by the
 * constructor or taken over by fromHandle, which first frees the object the constructor made. Both
 * dispose and the finalizer go through release, whose atomic flag lets the native object be
 * destroyed only once.
 */
package com.esri.arcgisruntime.internal.jni;

import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps a native text guidance notification. The wrapper owns its handle
 * and frees it once, on dispose or in the finalizer.
 */
public class CoreTextGuidanceNotification
{
  /**
   * The native address. It is 0 after release, and then no native object is destroyed.
   */
  protected long handle;
  
  private final AtomicBoolean mDisposed = new AtomicBoolean(false);
  
  /**
   * A zero handle gives null, so callers get null rather than a wrapper holding no native object.
   */
  public static CoreTextGuidanceNotification fromHandle(long handle)
  {
    CoreTextGuidanceNotification obj = null;
    if (handle != 0)
    {
      obj = new CoreTextGuidanceNotification();
      if (obj.handle != 0)
        nativeDestroy(obj.handle);
      
      obj.handle = handle;
    }

    return obj;
  }
  
  public long getHandle()
  {
    return handle;
  }
  
  protected static native void nativeDestroy(long handle);
  
  // Constructor.
  public CoreTextGuidanceNotification()
  {
    handle = nativeCreate();
  }
  
  // Native methods.
  private static native long nativeCreate();
  
  @Override
  protected void finalize() throws Throwable
  {
    try
    {
      release();
    }
    catch (Exception e)
    {
      System.err.println("Error - exception thrown in finalizer of CoreTextGuidanceNotification.\n" + e.getMessage());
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
