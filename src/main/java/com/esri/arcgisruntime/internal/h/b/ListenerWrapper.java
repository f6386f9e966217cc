package com.esri.arcgisruntime.internal.h.b;

import java.util.List;

/**
 * Holds one listener of type L. The subclass says in onEvent(E) what the listener does with an
 * event, and dispatch(E) hands an event on to it.
 */
public abstract class ListenerWrapper<L, E>
{
  private final L mListener;
  
  public ListenerWrapper(L listener)
  {
    mListener = listener;
  }
  
  protected abstract void onEvent(E event);
  
  public void dispatch(E event)
  {
    onEvent(event);
  }
  
  /**
   * Removes the first wrapper of the listener from the list, and tells whether there was one.
   */
  public static <L, E> boolean removeListener(List<ListenerWrapper<L, E>> list, L listener)
  {
    for (ListenerWrapper<L, E> wrapper : list)
    {
      if (wrapper.mListener == listener)
        return list.remove(wrapper);
    }
    return false;
  }
}
