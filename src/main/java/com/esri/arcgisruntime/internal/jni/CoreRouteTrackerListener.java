/*
 * Wraps a native route-tracker listener object by its long handle and fans its six event kinds out
 * to separate weakly held Java listeners: new text guidance, reroute started, finished and failed,
 * destination status and tracking status. Each kind keeps its own pair of weak listener reference
 * and native callback id, set by its setter and cleared by its destroy method, so kinds are
 * registered and removed independently. Handle results are wrapped as objects, integer results are
 * mapped through fromValue, and the failure message is decoded from UTF-8. Finalization disposes
 * the object once, removing all six callbacks before destroying the native object.
 */
package com.esri.arcgisruntime.internal.jni;

import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;
import com.esri.arcgisruntime.ArcGISRuntimeException;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class CoreRouteTrackerListener
{
  protected long handle;
  
  /**
   * Each listener field is paired with the callback id just below it; an id of 0 means that kind
   * is not registered.
   */
  private WeakReference<TextGuidanceListener> mOnNewTextGuidanceCallbackListener;
  private long mOnNewTextGuidanceCallbackHandle;
  
  private WeakReference<RerouteStartedListener> mOnRerouteStartedCallbackListener;
  private long mOnRerouteStartedCallbackHandle;
  
  private WeakReference<RerouteFinishedListener> mOnRerouteFinishedCallbackListener;
  private long mOnRerouteFinishedCallbackHandle;
  
  private WeakReference<RerouteFailedListener> mOnRerouteFailedCallbackListener;
  private long mOnRerouteFailedCallbackHandle;
  
  /**
   * The status listeners receive values mapped from ints, not object handles, so their handlers
   * have no dispose path.
   */
  private WeakReference<DestinationStatusListener> mOnDestinationStatusChangedCallbackListener;
  private long mOnDestinationStatusChangedCallbackHandle;
  
  private WeakReference<TrackingStatusListener> mOnTrackingStatusChangedCallbackListener;
  private long mOnTrackingStatusChangedCallbackHandle;
  
  /**
   * Guards dispose so teardown runs at most once, even if several threads reach it.
   */
  private final AtomicBoolean mDisposed = new AtomicBoolean(false);
  
  public long getHandle()
  {
    return handle;
  }
  
  protected static native void nativeDestroy(long handle);
  
  // Constructor.
  public CoreRouteTrackerListener()
  {
    // The native object exists from construction; no listener is registered until a setter is
    // called.
    handle = nativeCreate();
  }
  
  // native methods.
  private static native long nativeCreate(); 
  
  // Callbacks.
  protected void onOnDestinationStatusChanged(int result)
  {
      // Get the instance from the weak reference.
    DestinationStatusListener listener = null;
    // The status arrives as an int and is converted with DestinationStatus.fromValue only when a
    // listener is present; with none, the event is dropped because nothing needs freeing.
    if (mOnDestinationStatusChangedCallbackListener != null)
      listener = mOnDestinationStatusChangedCallbackListener.get();
    
    // Notify the listener.
    if (listener != null)
      listener.onDestinationStatusChanged(DestinationStatus.fromValue(result));
  }
  
  protected void onOnNewTextGuidance(long result)
  {
    // Handle results are wrapped before the check so that an unclaimed notification can be
    // disposed rather than kept alive.
    CoreTextGuidanceNotification res = CoreTextGuidanceNotification.fromHandle(result);
    
      // Get the instance from the weak reference.
    TextGuidanceListener listener = null;
    if (mOnNewTextGuidanceCallbackListener != null)
      listener = mOnNewTextGuidanceCallbackListener.get();
    
    // Notify the listener.
    if (listener != null)
      listener.onNewTextGuidance(res);
    // free object if no one is waiting
    else
    	if(res!=null)
    		res.dispose();
  }
  
  /**
   * Receives the failure message as UTF-8 bytes; they are decoded only when a listener will read
   * them.
   */
  protected void onOnRerouteFailed(byte[] error_message)
  {
      // Get the instance from the weak reference.
    RerouteFailedListener listener = null;
    if (mOnRerouteFailedCallbackListener != null)
      listener = mOnRerouteFailedCallbackListener.get();
    
    // Notify the listener.
    if (listener != null)
    {
      // Convert byte array into string.
      String msg = null;
      try
      {
        msg = new String(error_message, "UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
        // UTF-8 support is required on every Java platform, so this is not expected; it would
        // raise the user-defined failure code.
        throw new ArcGISRuntimeException(CoreErrorCode.COMMONUSERDEFINEDFAILURE.getValue(), ArcGISRuntimeException.ErrorDomain.ARCGIS_RUNTIME, null, null, e);
      }
    
      listener.onRerouteFailed(msg);
    }
  }
  
  protected void onOnRerouteFinished(long result)
  {
    // Same pattern as text guidance: the route result is disposed when no listener is alive to
    // take it.
    CoreRouteResult res = CoreRouteResult.fromHandle(result);
    
      // Get the instance from the weak reference.
    RerouteFinishedListener listener = null;
    if (mOnRerouteFinishedCallbackListener != null)
      listener = mOnRerouteFinishedCallbackListener.get();
    
    // Notify the listener.
    if (listener != null)
      listener.onRerouteFinished(res);
    // free object if no one is waiting
    else
    	if(res!=null)
    		res.dispose();
  }
  
  /**
   * Carries no data, so there is nothing to wrap or free when no listener is alive.
   */
  protected void onOnRerouteStarted()
  {
      // Get the instance from the weak reference.
    RerouteStartedListener listener = null;
    if (mOnRerouteStartedCallbackListener != null)
      listener = mOnRerouteStartedCallbackListener.get();
    
    // Notify the listener.
    if (listener != null)
      listener.onRerouteStarted();
  }
  
  /**
   * Mirrors the destination-status handler, mapping the int through TrackingStatus.fromValue.
   */
  protected void onOnTrackingStatusChanged(int result)
  {
      // Get the instance from the weak reference.
    TrackingStatusListener listener = null;
    if (mOnTrackingStatusChangedCallbackListener != null)
      listener = mOnTrackingStatusChangedCallbackListener.get();
    
    // Notify the listener.
    if (listener != null)
      listener.onTrackingStatusChanged(TrackingStatus.fromValue(result));
  }

  // native methods - callbacks.
  private static native long nativeSetOnNewTextGuidanceCallback(long self, Object owner);
  /**
   * Each setter takes this wrapper as owner and returns an id that its matching destroy method
   * later hands back.
   */
  private static native long nativeSetOnRerouteStartedCallback(long self, Object owner);
  private static native long nativeSetOnRerouteFinishedCallback(long self, Object owner);
  private static native long nativeSetOnRerouteFailedCallback(long self, Object owner);
  private static native long nativeSetOnDestinationStatusChangedCallback(long self, Object owner);
  private static native long nativeSetOnTrackingStatusChangedCallback(long self, Object owner);
  /**
   * Destroy calls take the object handle along with the id, so they must run before nativeDestroy.
   */
  private static native void nativeDestroyRouteTrackerListenerOnNewTextGuidanceCallback(long self, long callback_id);
  private static native void nativeDestroyRouteTrackerListenerOnRerouteStartedCallback(long self, long callback_id);
  private static native void nativeDestroyRouteTrackerListenerOnRerouteFinishedCallback(long self, long callback_id);
  private static native void nativeDestroyRouteTrackerListenerOnRerouteFailedCallback(long self, long callback_id);
  private static native void nativeDestroyRouteTrackerListenerOnDestinationStatusChangedCallback(long self, long callback_id);
  private static native void nativeDestroyRouteTrackerListenerOnTrackingStatusChangedCallback(long self, long callback_id);
  
  // Add callback.
  public void setOnNewTextGuidanceListener(TextGuidanceListener listener) 
  {
    // Ensure that pending callbacks are removed.
    destroyNewTextGuidanceCallback();
    
    // A null listener only removes the previous text-guidance callback and leaves the other five
    // kinds untouched.
    if (listener != null)
    {
      mOnNewTextGuidanceCallbackListener = new WeakReference<TextGuidanceListener>(listener);
      // Example: calling the setter twice with listeners A then B destroys A's id before storing
      // B's, so only B is notified.
      mOnNewTextGuidanceCallbackHandle = nativeSetOnNewTextGuidanceCallback(handle, this);
    }
  }
  
  // Add callback.
  public void setOnRerouteStartedListener(RerouteStartedListener listener) 
  {
    // Ensure that pending callbacks are removed.
    destroyRerouteStartedCallback();
    
    if (listener != null)
    {
      mOnRerouteStartedCallbackListener = new WeakReference<RerouteStartedListener>(listener);
      mOnRerouteStartedCallbackHandle = nativeSetOnRerouteStartedCallback(handle, this);
    }
  }
  
  // Add callback.
  public void setOnRerouteFinishedListener(RerouteFinishedListener listener) 
  {
    // Ensure that pending callbacks are removed.
    destroyRerouteFinishedCallback();
    
    if (listener != null)
    {
      mOnRerouteFinishedCallbackListener = new WeakReference<RerouteFinishedListener>(listener);
      mOnRerouteFinishedCallbackHandle = nativeSetOnRerouteFinishedCallback(handle, this);
    }
  }
  
  // Add callback.
  public void setOnRerouteFailedListener(RerouteFailedListener listener) 
  {
    // Ensure that pending callbacks are removed.
    destroyRerouteFailedCallback();
    
    if (listener != null)
    {
      mOnRerouteFailedCallbackListener = new WeakReference<RerouteFailedListener>(listener);
      mOnRerouteFailedCallbackHandle = nativeSetOnRerouteFailedCallback(handle, this);
    }
  }
  
  // Add callback.
  public void setOnDestinationStatusChangedListener(DestinationStatusListener listener) 
  {
    // Ensure that pending callbacks are removed.
    destroyDestinationStatusCallback();
    
    // Destination status follows the same replace-then-register order; only this kind's fields
    // change.
    if (listener != null)
    {
      mOnDestinationStatusChangedCallbackListener = new WeakReference<DestinationStatusListener>(listener);
      mOnDestinationStatusChangedCallbackHandle = nativeSetOnDestinationStatusChangedCallback(handle, this);
    }
  }
  
  // Add callback.
  public void setOnTrackingStatusChangedListener(TrackingStatusListener listener) 
  {
    // Ensure that pending callbacks are removed.
    destroyTrackingStatusCallback();
    
    if (listener != null)
    {
      mOnTrackingStatusChangedCallbackListener = new WeakReference<TrackingStatusListener>(listener);
      // Like every other setter, this overwrites only its own listener and id pair.
      mOnTrackingStatusChangedCallbackHandle = nativeSetOnTrackingStatusChangedCallback(handle, this);
    }
  }
  
  @Override
  protected void finalize() throws Throwable
  {
    try
    {
      // Any exception from dispose is printed to stderr rather than rethrown, and super.finalize
      // still runs.
      dispose();
    }
    catch (Exception e)
    {
      System.err.println("Error - exception thrown in finalizer of CoreRouteTrackerListener.\n" + e.getMessage());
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
    
    // All callbacks are removed first because their native destroy calls still need the live
    // handle.
    releaseCallbacks();
    if (getHandle() != 0)
      nativeDestroy(getHandle());
    
    // After this, getHandle returns 0.
    handle = 0;
  }
  
  private void releaseCallbacks()
  {
    // Each destroy method checks its own id, so kinds that were never registered are skipped.
    destroyDestinationStatusCallback();
    destroyNewTextGuidanceCallback();
    destroyRerouteFailedCallback();
    destroyRerouteFinishedCallback();
    destroyRerouteStartedCallback();
    destroyTrackingStatusCallback();
  }
  
  private void destroyDestinationStatusCallback()
  {
    // Unregisters only when an id is stored, then zeroes the id and drops the listener so that a
    // second call does nothing.
    if (mOnDestinationStatusChangedCallbackHandle != 0)
    {
      nativeDestroyRouteTrackerListenerOnDestinationStatusChangedCallback(handle, mOnDestinationStatusChangedCallbackHandle);
      mOnDestinationStatusChangedCallbackHandle = 0;
      mOnDestinationStatusChangedCallbackListener = null;
    }
  }
  
  /**
   * The remaining destroy methods follow the same check, unregister and clear sequence for their
   * own kind.
   */
  private void destroyNewTextGuidanceCallback()
  {
    if (mOnNewTextGuidanceCallbackHandle != 0)
    {
      nativeDestroyRouteTrackerListenerOnNewTextGuidanceCallback(handle, mOnNewTextGuidanceCallbackHandle);
      mOnNewTextGuidanceCallbackHandle = 0;
      mOnNewTextGuidanceCallbackListener = null;
    }
  }
  
  private void destroyRerouteFailedCallback()
  {
    if (mOnRerouteFailedCallbackHandle != 0)
    {
      nativeDestroyRouteTrackerListenerOnRerouteFailedCallback(handle, mOnRerouteFailedCallbackHandle);
      mOnRerouteFailedCallbackHandle = 0;
      mOnRerouteFailedCallbackListener = null;
    }
  }
  
  private void destroyRerouteFinishedCallback()
  {
    if (mOnRerouteFinishedCallbackHandle != 0)
    {
      nativeDestroyRouteTrackerListenerOnRerouteFinishedCallback(handle, mOnRerouteFinishedCallbackHandle);
      mOnRerouteFinishedCallbackHandle = 0;
      mOnRerouteFinishedCallbackListener = null;
    }
  }
  
  private void destroyRerouteStartedCallback()
  {
    if (mOnRerouteStartedCallbackHandle != 0)
    {
      nativeDestroyRouteTrackerListenerOnRerouteStartedCallback(handle, mOnRerouteStartedCallbackHandle);
      mOnRerouteStartedCallbackHandle = 0;
      mOnRerouteStartedCallbackListener = null;
    }
  }
  
  private void destroyTrackingStatusCallback()
  {
    if (mOnTrackingStatusChangedCallbackHandle != 0)
    {
      nativeDestroyRouteTrackerListenerOnTrackingStatusChangedCallback(handle, mOnTrackingStatusChangedCallbackHandle);
      mOnTrackingStatusChangedCallbackHandle = 0;
      mOnTrackingStatusChangedCallbackListener = null;
    }
  }

  static
  {
    // Runs when the class is initialized, before any of its native methods can be reached.
    ArcGISRuntimeEnvironment.initialize();
  }
}
