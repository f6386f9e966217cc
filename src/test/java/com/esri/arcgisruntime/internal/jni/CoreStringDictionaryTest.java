package com.esri.arcgisruntime.internal.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class CoreStringDictionaryTest
{
  @Test
  public void looksUpValuesAndListsKeys()
  {
    CoreStringDictionary dictionary = new CoreStringDictionary();
    CoreStandIn.nativePut(dictionary.getHandle(), "St", "Straße");
    CoreStandIn.nativePut(dictionary.getHandle(), "Ave", "Avenue");
    
    assertEquals("Straße", dictionary.lookup("St"));
    // A key that is not in the dictionary gives null instead of an exception.
    assertNull(dictionary.lookup("Rd"));
    CoreArray keys = dictionary.getKeys();
    Set<String> keySet = new HashSet<>();
    // The keys come back as a CoreArray indexed by long, and they are collected into a set because
    // their order is not fixed.
    for (long i = 0; i < keys.getSize(); i++)
      keySet.add(keys.getString(i));
    assertEquals(Set.of("St", "Ave"), keySet);
  }
  
  @Test
  public void fromHandleAdoptsTheHandleAndDisposeFreesItOnce()
  {
    // Handle 0 gives null rather than a wrapper.
    assertNull(CoreStringDictionary.fromHandle(0));
    CoreStringDictionary original = new CoreStringDictionary();
    CoreStandIn.nativePut(original.getHandle(), "Rd", "Road");
    long copy = CoreStandIn.copyOf(original.getHandle());
    // The copy is a separate native object, so it stays live after the original is disposed.
    original.dispose();
    
    CoreStringDictionary adopted = CoreStringDictionary.fromHandle(copy);
    assertEquals(copy, adopted.getHandle());
    assertEquals("Road", adopted.lookup("Rd"));
    
    adopted.dispose();
    assertFalse(CoreStandIn.nativeIsLive(copy));
    // Dispose sets the handle to 0, so the second dispose below has nothing left to free.
    assertEquals(0, adopted.getHandle());
    adopted.dispose();
  }
}
