/*
 * A panel payload of type T plus a readable form for logs.
 */
package com.melnenix.gateway.panel;

public interface ScreenCommand<T> {
    T getCommand();
    String prettyPrint();
}
