/*
 * Strategy that turns an optional device's current reading into display text for a component.
 */
package com.melnenix.gateway.panel.nextion.ui.mapper;

import com.melnenix.gateway.panel.Component;
import com.melnenix.iotgateway.core.Device;

import java.util.Optional;

public interface StringConverter {
    public String toString(Optional<Device> device, Component component);
}
