package com.esri.arcgisruntime.internal.jni;

/**
 * Receives an abbreviation dictionary loaded by CoreNavigationResources.
 */
public interface AbbreviationDictionaryListener
{
  void onLoadAbbreviationDictionary(String languageId, CoreLocalizedResource result);
}
