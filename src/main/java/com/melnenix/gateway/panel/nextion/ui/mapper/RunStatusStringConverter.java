/*
 * Reduces a device's reading to "ON" or "OFF". A value strictly above 0.001 counts as ON. That
 * value comes from the SensorData parsed number, or from parsing the reading's toString() text.
 * Zero, negative numbers, exactly 0.001, an absent device, a null reading and unparsable text all
 * give OFF. NextionComponent compares the result with DEFAULT_ON_TEXT to derive 1 or 0.
 */
package com.melnenix.gateway.panel.nextion.ui.mapper;

import com.melnenix.gateway.panel.Component;
import com.melnenix.gateway.panel.nextion.ui.NextionComponent;
import com.melnenix.iotgateway.core.Device;
import com.melnenix.iotgateway.core.SensorData;

import java.math.BigDecimal;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RunStatusStringConverter implements StringConverter {

    private final Logger logger = LoggerFactory.getLogger(RunStatusStringConverter.class);

    @Override
    public String toString(Optional<Device> optionalDevice, Component component) {

        if (optionalDevice.isPresent()) {

            if (optionalDevice.get().getActualData() != null) {
                Device device = optionalDevice.get();
                if (device.getActualData() instanceof SensorData) {
                    SensorData sensorData = (SensorData) device.getActualData();
                    // Uses a small threshold rather than zero, so 0.0005 is OFF and 0.5 is ON.
                    if (sensorData.getParsedData().doubleValue() > 0.001) {
                        return NextionComponent.DEFAULT_ON_TEXT;
                    } else {
                        return NextionComponent.DEFAULT_OFF_TEXT;
                    }
                } else {
                    try {
                        BigDecimal value = new BigDecimal(device.getActualData().toString());
                        if (value.doubleValue() > 0.001) {
                            return NextionComponent.DEFAULT_ON_TEXT;
                        } else {
                            return NextionComponent.DEFAULT_OFF_TEXT;
                        }
                    } catch (NumberFormatException ex) {
                        // A parse failure is logged and reported as OFF, not thrown.
                        logger.error("Invalid sensor data ", ex);
                        return NextionComponent.DEFAULT_OFF_TEXT;
                    }
                }
            }
        }
        return NextionComponent.DEFAULT_OFF_TEXT;
    }
}
