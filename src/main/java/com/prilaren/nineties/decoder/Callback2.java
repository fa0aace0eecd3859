package com.prilaren.nineties.decoder;

/**
 * Decode loop reports true once its thread has started.
 */
public interface Callback2 {
  void result(Object data);
}
