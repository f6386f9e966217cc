/*
 * Wraps a native navigation-resources object by its long handle and reports loaded abbreviation
 * dictionaries to one weakly held listener. Each callback brings a language id as UTF-8 bytes and
 * a result handle; the handle becomes a CoreLocalizedResource and the bytes a String before both
 * reach the listener. Registering a listener first removes any earlier native callback, and
 * finalization disposes the object once, removing callbacks before the native object.
 */
package com.esri.arcgisruntime.internal.jni;

import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;
import com.esri.arcgisruntime.ArcGISRuntimeException;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class CoreNavigationResources
{
  protected long handle;
  
  private WeakReference<AbbreviationDictionaryListener> mLoadAbbreviationDictionaryCallbackListener;
  /**
   * Id returned by native registration; 0 means no callback is registered.
   */
  private long mLoadAbbreviationDictionaryCallbackHandle;
  
  private final AtomicBoolean mDisposed = new AtomicBoolean(false);
  
  public long getHandle()
  {
    return handle;
  }
  
  protected static native void nativeDestroy(long handle);
  
  // Constructor.
  public CoreNavigationResources()
  {
    handle = nativeCreate();
  }
  
  // native methods.
  private static native long nativeCreate(); 
  
  // Callbacks.
  protected void onLoadAbbreviationDictionary(byte[] language_id, long result)
  {
    // Wrapped first so that an unclaimed result can still be disposed.
    CoreLocalizedResource res = CoreLocalizedResource.fromHandle(result);
    
      // Get the instance from the weak reference.
    AbbreviationDictionaryListener listener = null;
    if (mLoadAbbreviationDictionaryCallbackListener != null)
      listener = mLoadAbbreviationDictionaryCallbackListener.get();
    
    // Notify the listener.
    if (listener != null)
    {
      // Convert byte array into string.
      String id = null;
      try
      {
        // The bytes are decoded only when a listener exists; with none, the language id is ignored
        // and only the result is freed.
        id = new String(language_id, "UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
        // UTF-8 is a charset every Java platform must support, so this branch is not expected to
        // run; it would surface as an ArcGISRuntimeException with the user-defined failure code.
        throw new ArcGISRuntimeException(CoreErrorCode.COMMONUSERDEFINEDFAILURE.getValue(), ArcGISRuntimeException.ErrorDomain.ARCGIS_RUNTIME, null, null, e);
      }

      listener.onLoadAbbreviationDictionary(id, res);
    }
    // free object if no one is waiting
    else
    	if(res!=null)
    		res.dispose();
  }

  // native methods - callbacks.
  private static native long nativeSetLoadAbbreviationDictionaryCallback(long self, Object owner);
  private static native void nativeDestroyNavigationResourcesLoadAbbreviationDictionaryCallback(long self, long callback_id);
  
  // Add callback.
  public void setLoadAbbreviationDictionaryListener(AbbreviationDictionaryListener listener) 
  {
    // Ensure that pending callbacks are removed.
    destroyCallback();
    
    if (listener != null)
    {
      mLoadAbbreviationDictionaryCallbackListener = new WeakReference<AbbreviationDictionaryListener>(listener);
      // Stores the id so destroyCallback can unregister it later.
      mLoadAbbreviationDictionaryCallbackHandle = nativeSetLoadAbbreviationDictionaryCallback(handle, this);
    }
  }
  
  @Override
  protected void finalize() throws Throwable
  {
    try
    {
      dispose();
    }
    catch (Exception e)
    {
      System.err.println("Error - exception thrown in finalizer of CoreNavigationResources.\n" + e.getMessage());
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
    
    // Callbacks go first because their teardown passes the still-live handle.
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
    if (mLoadAbbreviationDictionaryCallbackHandle != 0)
    {
      nativeDestroyNavigationResourcesLoadAbbreviationDictionaryCallback(handle, mLoadAbbreviationDictionaryCallbackHandle);
      mLoadAbbreviationDictionaryCallbackHandle = 0;
      mLoadAbbreviationDictionaryCallbackListener = null;
    }
  }

  static
  {
    ArcGISRuntimeEnvironment.initialize();
  }
}
