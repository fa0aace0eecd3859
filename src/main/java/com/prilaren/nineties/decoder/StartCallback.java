/*
 * Callback that LoopingVideoDecoder invokes with true when its decode loop begins.
 */
package com.prilaren.nineties.decoder;

public interface StartCallback {
  void result(Object data);
}
