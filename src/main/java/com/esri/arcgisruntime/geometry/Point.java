package com.esri.arcgisruntime.geometry;

import com.esri.arcgisruntime.internal.jni.CorePoint;

/**
 * A point with x and y, held by its core point.
 */
public final class Point
{
  private final CorePoint mCorePoint;
  
  public Point(double x, double y)
  {
    mCorePoint = new CorePoint(x, y);
  }
  
  public CorePoint getInternal()
  {
    return mCorePoint;
  }
}
