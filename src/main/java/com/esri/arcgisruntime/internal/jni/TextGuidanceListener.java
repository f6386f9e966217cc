package com.esri.arcgisruntime.internal.jni;

/**
 * Receives new text guidance from CoreRouteTrackerListener.
 */
public interface TextGuidanceListener
{
  void onNewTextGuidance(CoreTextGuidanceNotification notification);
}
