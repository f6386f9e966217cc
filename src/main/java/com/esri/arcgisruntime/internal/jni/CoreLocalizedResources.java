/*
 * Wraps a native localized-resources object, held as a long handle, and passes its
 * supported-languages result to one weakly held listener. Registering a listener first tears down
 * any earlier native callback, and finalization disposes the object once, destroying the callback
 * before the native object.
 */
package com.esri.arcgisruntime.internal.jni;

import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class CoreLocalizedResources
{
  protected long handle;
  
  private WeakReference<SupportedLanguagesListener> mGetSupportedLanguagesCallbackListener;
  /**
   * Native callback id from registration; 0 means no callback is registered, which destroyCallback
   * checks.
   */
  private long mGetSupportedLanguagesCallbackHandle;
  
  /**
   * Set once by dispose so that any second call returns early.
   */
  private final AtomicBoolean mDisposed = new AtomicBoolean(false);
  
  public long getHandle()
  {
    return handle;
  }
  
  protected static native void nativeDestroy(long handle);
  
  // Constructor.
  public CoreLocalizedResources()
  {
    handle = nativeCreate();
  }
  
  // native methods.
  private static native long nativeCreate(); 
  
  // Callbacks.
  protected void onGetSupportedLanguages(long result)
  {
    CoreLocalizedResource res = CoreLocalizedResource.fromHandle(result);
    
      // Get the instance from the weak reference.
    SupportedLanguagesListener listener = null;
    // The listener is held weakly, so it can be collected while registered; get() then yields null
    // and the result is treated as unclaimed.
    if (mGetSupportedLanguagesCallbackListener != null)
      listener = mGetSupportedLanguagesCallbackListener.get();
    
    // Notify the listener.
    if (listener != null)
      listener.onGetSupportedLanguages(res);
    // free object if no one is waiting
    else
    	if(res!=null)
    		res.dispose();
  }

  // native methods - callbacks.
  private static native long nativeSetGetSupportedLanguagesCallback(long self, Object owner);
  private static native void nativeDestroyLocalizedResourcesGetSupportedLanguagesCallback(long self, long callback_id);
  
  // Add callback.
  public void setGetSupportedLanguagesListener(SupportedLanguagesListener listener) 
  {
    // Ensure that pending callbacks are removed.
    destroyCallback();
    
    if (listener != null)
    {
      mGetSupportedLanguagesCallbackListener = new WeakReference<SupportedLanguagesListener>(listener);
      // Passes this wrapper as owner and keeps the returned id for later teardown.
      mGetSupportedLanguagesCallbackHandle = nativeSetGetSupportedLanguagesCallback(handle, this);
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
      System.err.println("Error - exception thrown in finalizer of CoreLocalizedResources.\n" + e.getMessage());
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
    
    // Callbacks are destroyed before nativeDestroy because destroyCallback still passes the
    // handle.
    releaseCallbacks();
    if (getHandle() != 0)
      nativeDestroy(getHandle());
    
    // Zeroing the handle makes getHandle report 0 after disposal.
    handle = 0;
  }
  
  private void releaseCallbacks()
  {
    destroyCallback();
  }
  
  private void destroyCallback()
  {
    if (mGetSupportedLanguagesCallbackHandle != 0)
    {
      // Runs only when an id is stored; clearing the id and listener afterwards makes a repeated
      // call a no-op.
      nativeDestroyLocalizedResourcesGetSupportedLanguagesCallback(handle, mGetSupportedLanguagesCallbackHandle);
      mGetSupportedLanguagesCallbackHandle = 0;
      mGetSupportedLanguagesCallbackListener = null;
    }
  }

  static
  {
    ArcGISRuntimeEnvironment.initialize();
  }
}
