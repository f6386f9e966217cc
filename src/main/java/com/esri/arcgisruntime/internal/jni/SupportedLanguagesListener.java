package com.esri.arcgisruntime.internal.jni;

/**
 * Receives the supported languages of CoreLocalizedResources.
 */
public interface SupportedLanguagesListener
{
  void onGetSupportedLanguages(CoreLocalizedResource result);
}
