/*
 * Receives panel messages and errors from a reader or manager.
 */
package com.melnenix.gateway.panel;

public interface ScreenMessageListener {

  void onMessage(ScreenMessage message);

  void onError(Throwable throwable);

}
