package com.esri.arcgisruntime.internal.jni;

import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps a native array. The array keeps its own copies of its elements and hands out copies, so
 * each wrapper owns exactly the handle it holds. It frees its handle once, on dispose or in the
 * finalizer.
 */
public class CoreArray
{
  protected long handle;
  
  private final AtomicBoolean mDisposed = new AtomicBoolean(false);
  
  public static CoreArray fromHandle(long handle)
  {
    CoreArray obj = null;
    if (handle != 0)
    {
      obj = new CoreArray();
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
  public CoreArray()
  {
    handle = nativeCreate();
  }
  
  // Native methods.
  private static native long nativeCreate();
  private static native long nativeGetSize(long self);
  private static native long nativeAt(long self, long index);
  private static native byte[] nativeGetString(long self, long index);
  private static native void nativeAdd(long self, long element);
  
  // Methods.
  public long getSize()
  {
    return nativeGetSize(getHandle());
  }
  
  /**
   * A copy of the object at index, for a wrapper to own, or 0 when there is none.
   */
  public long at(long index)
  {
    return nativeAt(getHandle(), index);
  }
  
  /**
   * The string at index, or null when the element there is no string.
   */
  public String getString(long index)
  {
    byte[] utf8_string = nativeGetString(getHandle(), index);
    return utf8_string == null ? null : new String(utf8_string, StandardCharsets.UTF_8);
  }
  
  /**
   * Adds a copy of the object behind element; the caller keeps its own.
   */
  public void add(long element)
  {
    nativeAdd(getHandle(), element);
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
      System.err.println("Error - exception thrown in finalizer of CoreArray.\n" + e.getMessage());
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
