/*
 * Maps a reading onto the gauge's scale as min + reading × step, then takes max away again and
 * again until the result is at most max. For example, with min 0, step 2, max 100 and reading 60,
 * this gives 120 and then 20.
 */
package com.melnenix.gateway.panel.nextion.ui.mapper;

import com.melnenix.gateway.panel.Component;
import com.melnenix.iotgateway.core.Device;

import java.math.BigDecimal;
import java.util.Optional;

public class GaugeValueConverter implements IntegerConverter {
    private static DefaultIntegerConverter defaultIntegerConverter = new DefaultIntegerConverter();

    @Override
    public int toInteger(Optional<Device> optionalDevice, Component component) {
        double val = defaultIntegerConverter.toInteger(optionalDevice, component);
        double stepVal = component.getMin().doubleValue() +
                (val * component.getStep().doubleValue());
        while (stepVal > component.getMax().doubleValue()) {
            stepVal -= component.getMax().doubleValue();
        }

        // Truncates toward zero, so 20.9 becomes 20.
        return BigDecimal.valueOf(stepVal).intValue();
    }
}
