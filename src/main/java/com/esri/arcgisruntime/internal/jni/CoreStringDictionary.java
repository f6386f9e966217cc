/*
 * Wraps a native string dictionary by its long handle. getKeys returns the dictionary's keys as a
 * CoreArray, and lookup returns the UTF-8 decoded value for a key, or null when the native call
 * yields no bytes. Instances come from the constructor, which creates a new native dictionary, or
 * from fromHandle, which adopts an existing one; dispose or finalization frees it once.
 */
package com.esri.arcgisruntime.internal.jni;

import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;
import com.esri.arcgisruntime.ArcGISRuntimeException;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicBoolean;

public class CoreStringDictionary 
{
  protected long handle;
  
  private final AtomicBoolean mDisposed = new AtomicBoolean(false);
  
  public static CoreStringDictionary fromHandle(long handle)
  {
    CoreStringDictionary obj = null;
    // A handle of 0 yields null instead of a wrapper.
    if (handle != 0)
    {
      obj = new CoreStringDictionary();
      // The constructor has already created a native dictionary; it is destroyed so that only the
      // adopted handle remains owned by the wrapper.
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
  public CoreStringDictionary()
  {
      handle = nativeCreate();
  }
  
  // Native methods.
  private static native long nativeCreate(); 
  private static native byte[] nativeAt(long self, String key);
  private static native long nativeGetKeys(long self);
  
  // Methods.
  public CoreArray getKeys()
  {
    return CoreArray.fromHandle(nativeGetKeys(getHandle()));
  }
  
  public String lookup(String key)
  {
    String translation = null;
    // A null array from nativeAt is passed through as a null translation.
    byte[] utf8_string = nativeAt(getHandle(), key);
        
    // Convert byte array into string.
    if (utf8_string != null)
    {
      try
      {
        translation = new String(utf8_string, "UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
        throw new ArcGISRuntimeException(CoreErrorCode.COMMONUSERDEFINEDFAILURE.getValue(), ArcGISRuntimeException.ErrorDomain.ARCGIS_RUNTIME, null, null, e);
      }
    }
        
    return translation;
  }
  
  /**
   * Releases memory referenced by this object.
   */
  @Override
  protected void finalize() throws Throwable
  {
    try
    {
      release();
    }
    catch (Exception e)
    {
      System.err.println("Error - exception thrown in finalizer of CoreStringDictionary.\n" + e.getMessage());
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
    
    // Skips the native call when the handle is already 0, then zeroes it so that later calls see
    // no object.
    if (getHandle() != 0)
      nativeDestroy(getHandle());
    
    handle = 0;
  }
  
  static
  {
    ArcGISRuntimeEnvironment.initialize();
  }
}
