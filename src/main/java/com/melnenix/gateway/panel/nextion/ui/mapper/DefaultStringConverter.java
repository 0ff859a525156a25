/*
 * Turns a device's current reading into display text, taking the number from SensorData or from
 * the reading's toString() text. At roundingScale 0 it prints the rounded whole number. Otherwise
 * it rounds half-up to that many places and prints the double, so trailing zeros drop away. An
 * absent device, a null reading or unparsable text gives an empty string.
 */
package com.melnenix.gateway.panel.nextion.ui.mapper;

import com.melnenix.gateway.panel.Component;
import com.melnenix.iotgateway.core.Device;
import com.melnenix.iotgateway.core.SensorData;

import java.math.BigDecimal;
import java.util.Optional;

import org.apache.commons.math3.util.Precision;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultStringConverter implements StringConverter {

    private static Logger logger = LoggerFactory.getLogger(DefaultStringConverter.class);

    @Override
    public String toString(Optional<Device> optionalDevice, Component component) {

        if (optionalDevice.isPresent()) {
            Device device = optionalDevice.get();
            if (device.getActualData() != null) {


                if (device.getActualData() instanceof SensorData) {
                    SensorData sensorData = (SensorData) device.getActualData();
                    if (component.getRoundingScale() == 0) {
                        // Math.round returns a long, so 12.5 prints as "13" with no decimal point.
                        return Math.round(sensorData.getParsedData().doubleValue()) + "";
                    } else {
                        double val = Precision.round(sensorData.getParsedData()
                                .doubleValue(), component.getRoundingScale());
                        // Printed as a double, so 3.10 rounded to 2 places prints as "3.1", not
                        // "3.10".
                        return String.valueOf(val);
                    }
                }

                try {
                    if (component.getRoundingScale() == 0) {
                        return Math.round(new BigDecimal(device.getActualData().toString()).doubleValue()) + "";
                    } else {
                        double val = Precision.round(new BigDecimal(device.getActualData().toString()).doubleValue(),
                                component.getRoundingScale());
                        return String.valueOf(val);
                    }

                } catch (NumberFormatException ex) {
                    // Logs the failure and falls through to the empty-string result.
                    logger.error("Integer convertion failed for {}", device.getActualData(), ex);
                }
            }

        }
        return "";
    }
}
