/*
 * Each test calls the core's callback entry points directly, the way the native side would,
 * passing handles made with CoreStandIn.copyOf. It checks that a result reaches the listener that
 * is set for it. It also checks that a result no listener takes is disposed, so its native object
 * is no longer live. Every listener appends to the one received list, so each assertion relies on
 * the order in which the callbacks were made.
 */
package com.esri.arcgisruntime.internal.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Each callback, called as the native core calls it with a fresh handle, reaches the listener set
 * for it. Listeners are held weakly, so the test holds them in fields.
 */
public class CoreCallbacksTest
{
  /**
   * JUnit builds a new test instance for each test method, so this list starts empty in every
   * test.
   */
  private final List<Object> received = new ArrayList<>();
  private final SupportedLanguagesListener supportedLanguages = received::add;
  /**
   * Adds a fixed marker, so the received list would show it if this earlier listener were still
   * called after being replaced.
   */
  private final AbbreviationDictionaryListener replaced = (id, res) -> received.add("replaced");
  /**
   * Records the language text and the handle it got, for example "français:" followed by the
   * handle number.
   */
  private final AbbreviationDictionaryListener abbreviations = (id, res) -> received.add(id + ":" + res.getHandle());
  private final TextGuidanceListener textGuidance = received::add;
  private final RerouteStartedListener rerouteStarted = () -> received.add("started");
  private final RerouteFinishedListener rerouteFinished = received::add;
  private final RerouteFailedListener rerouteFailed = received::add;
  private final DestinationStatusListener destinationStatus = received::add;
  private final TrackingStatusListener trackingStatus = received::add;
  /**
   * These wrappers are only templates for copyOf and are never passed to a callback themselves.
   */
  private final CoreLocalizedResource resource = new CoreLocalizedResource();
  private final CoreTextGuidanceNotification guidance = new CoreTextGuidanceNotification();
  private final CoreRouteResult route = new CoreRouteResult();
  
  @Test
  public void supportedLanguagesReachTheirListenerOrAreDisposed()
  {
    CoreLocalizedResources resources = new CoreLocalizedResources();
    // No listener is set yet, so the callback must free the handle rather than leave the native
    // object alive.
    long unwanted = CoreStandIn.copyOf(resource.getHandle());
    resources.onGetSupportedLanguages(unwanted);
    assertFalse(CoreStandIn.nativeIsLive(unwanted));
    
    resources.setGetSupportedLanguagesListener(supportedLanguages);
    long result = CoreStandIn.copyOf(resource.getHandle());
    resources.onGetSupportedLanguages(result);
    // The listener gets a wrapper around the very handle that was passed in, and the object stays
    // live because that wrapper now owns it.
    assertEquals(result, ((CoreLocalizedResource) received.get(0)).getHandle());
    assertTrue(CoreStandIn.nativeIsLive(result));
  }
  
  @Test
  public void anAbbreviationDictionaryReachesTheLatestListenerWithItsLanguageAsText()
  {
    CoreNavigationResources resources = new CoreNavigationResources();
    resources.setLoadAbbreviationDictionaryListener(replaced);
    // The second setter call replaces the first listener, which is why received holds only one
    // entry below.
    resources.setLoadAbbreviationDictionaryListener(abbreviations);
    long result = CoreStandIn.copyOf(resource.getHandle());
    // The language arrives as UTF-8 bytes, and the ç makes the assertion fail if the callback
    // decodes it with any other charset.
    resources.onLoadAbbreviationDictionary("français".getBytes(StandardCharsets.UTF_8), result);
    assertEquals(List.of("français:" + result), received);
    
    // Clearing the listener with null puts the callback back on the path that disposes unwanted
    // results.
    resources.setLoadAbbreviationDictionaryListener(null);
    long unwanted = CoreStandIn.copyOf(resource.getHandle());
    resources.onLoadAbbreviationDictionary("en".getBytes(StandardCharsets.UTF_8), unwanted);
    assertFalse(CoreStandIn.nativeIsLive(unwanted));
    assertEquals(1, received.size());
  }
  
  @Test
  public void eachRouteTrackerCallbackReachesItsListener()
  {
    CoreRouteTrackerListener tracker = new CoreRouteTrackerListener();
    tracker.setOnNewTextGuidanceListener(textGuidance);
    tracker.setOnRerouteStartedListener(rerouteStarted);
    tracker.setOnRerouteFinishedListener(rerouteFinished);
    tracker.setOnRerouteFailedListener(rerouteFailed);
    tracker.setOnDestinationStatusChangedListener(destinationStatus);
    tracker.setOnTrackingStatusChangedListener(trackingStatus);
    long guidanceCopy = CoreStandIn.copyOf(guidance.getHandle());
    long routeCopy = CoreStandIn.copyOf(route.getHandle());
    
    // The calls are made in the same order as the received indices 0 to 5 that are checked below.
    tracker.onOnNewTextGuidance(guidanceCopy);
    tracker.onOnRerouteStarted();
    tracker.onOnRerouteFinished(routeCopy);
    tracker.onOnRerouteFailed("Straße gesperrt".getBytes(StandardCharsets.UTF_8));
    // The core passes plain integers, and the test expects 2 to become DestinationStatus.REACHED
    // and 1 to become TrackingStatus.OFFROUTE.
    tracker.onOnDestinationStatusChanged(2);
    tracker.onOnTrackingStatusChanged(1);
    
    assertEquals(guidanceCopy, ((CoreTextGuidanceNotification) received.get(0)).getHandle());
    assertEquals("started", received.get(1));
    assertEquals(routeCopy, ((CoreRouteResult) received.get(2)).getHandle());
    // The failure reason arrives as UTF-8 bytes and must reach the listener as a decoded String.
    assertEquals(List.of("Straße gesperrt", DestinationStatus.REACHED, TrackingStatus.OFFROUTE), received.subList(3, 6));
  }
  
  @Test
  public void routeTrackerResultsThatNoListenerTakesAreDisposed()
  {
    CoreRouteTrackerListener tracker = new CoreRouteTrackerListener();
    long guidanceCopy = CoreStandIn.copyOf(guidance.getHandle());
    long routeCopy = CoreStandIn.copyOf(route.getHandle());
    
    tracker.onOnNewTextGuidance(guidanceCopy);
    tracker.onOnRerouteFinished(routeCopy);
    // A null reason with no listener set must simply be ignored without throwing.
    tracker.onOnRerouteFailed(null);
    
    assertFalse(CoreStandIn.nativeIsLive(guidanceCopy));
    assertFalse(CoreStandIn.nativeIsLive(routeCopy));
  }
  
  @Test
  public void aCallbackOwnerIsDestroyedOnceAndItsCallbacksDeregistered() throws Throwable
  {
    CoreRouteTrackerListener tracker = new CoreRouteTrackerListener();
    tracker.setOnTrackingStatusChangedListener(trackingStatus);
    long handle = tracker.getHandle();
    
    // Calls finalize directly, as the garbage collector would, which must destroy the native
    // object and set the handle to 0.
    tracker.finalize();
    assertFalse(CoreStandIn.nativeIsLive(handle));
    assertEquals(0, tracker.getHandle());
    // A second finalize must do nothing, so the native object is not freed twice.
    tracker.finalize();
    
    // The trackingStatus field still holds its listener, yet nothing must arrive, because finalize
    // deregistered the owner's callbacks.
    tracker.onOnTrackingStatusChanged(0);
    assertTrue(received.isEmpty());
  }
}
