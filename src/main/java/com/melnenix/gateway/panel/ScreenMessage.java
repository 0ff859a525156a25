/*
 * Marker type for messages read back from a panel.
 */
package com.melnenix.gateway.panel;

public interface ScreenMessage {
}
