package com.esri.arcgisruntime.internal.h.b;

import java.util.List;

/**
 * Holds one listener of type L. The subclass says in a(E) what the listener does with an event,
 * and b(E) hands an event on to it.
 */
public abstract class j<L, E>
{
  private final L mListener;
  
  public j(L listener)
  {
    mListener = listener;
  }
  
  protected abstract void a(E event);
  
  public void b(E event)
  {
    a(event);
  }
  
  /**
   * Removes the first wrapper of the listener from the list, and tells whether there was one.
   */
  public static <L, E> boolean a(List<j<L, E>> list, L listener)
  {
    for (j<L, E> wrapper : list)
    {
      if (wrapper.mListener == listener)
        return list.remove(wrapper);
    }
    return false;
  }
}
