/*
 * Strategy that turns an optional device's current reading into an int for a component.
 */
package com.melnenix.gateway.panel.nextion.ui.mapper;

import com.melnenix.gateway.panel.Component;
import com.melnenix.iotgateway.core.Device;

import java.util.Optional;

public interface IntegerConverter {
    public int toInteger(Optional<Device> device, Component component);
}
