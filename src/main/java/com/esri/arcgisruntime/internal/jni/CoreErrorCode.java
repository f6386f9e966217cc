/*
 * Gives each core error name the integer code that the native core reports.
 */
package com.esri.arcgisruntime.internal.jni;

/**
 * The core's error codes.
 */
public enum CoreErrorCode
{
  COMMONUSERDEFINEDFAILURE(1);
  
  private final int mValue;
  
  CoreErrorCode(int value)
  {
    mValue = value;
  }
  
  public int getValue()
  {
    return mValue;
  }
}
