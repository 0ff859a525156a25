/*
 * Turns a device's current reading into an int for display. A SensorData reading uses its parsed
 * number, and any other reading is parsed from its toString() text as a BigDecimal. Either way the
 * number is first rounded half-up to the component's roundingScale, then truncated to an int. An
 * absent device, a null reading or text that cannot be parsed gives 0; a parse failure is also
 * logged.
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

public class DefaultIntegerConverter implements IntegerConverter {

    private static Logger logger = LoggerFactory.getLogger(DefaultIntegerConverter.class);

    @Override
    public int toInteger(Optional<Device> optionalDevice, Component component) {

        if (optionalDevice.isPresent()) {
            Device device = optionalDevice.get();
            if (device.getActualData() != null) {


                if (device.getActualData() instanceof SensorData) {
                    SensorData sensorData = (SensorData) device.getActualData();
                    // Rounding comes before truncation, so at scale 0, 12.5 becomes 13.0 and then
                    // 13, while at scale 1, 12.76 becomes 12.8 and then 12.
                    return BigDecimal.valueOf(Precision.round(sensorData.getParsedData()
                            .doubleValue(), component.getRoundingScale())).intValue();

                }

                try {
                    return BigDecimal.valueOf(Precision.round(new BigDecimal(device.getActualData().toString()).doubleValue(),
                            component.getRoundingScale())).intValue();
                } catch (NumberFormatException ex) {
                    // Logs and falls through to the 0 below, so bad data shows as zero and no
                    // exception is thrown.
                    logger.error("Integer convertion failed for {}", device.getActualData(), ex);
                }
            }

        }
        return 0;
    }
}
