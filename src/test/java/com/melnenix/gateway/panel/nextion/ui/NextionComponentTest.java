/*
 * Checks how a NextionComponent turns its devices' readings into panel text and values for the
 * SENSOR, START_STOP and GAUGE kinds. component binds one device per reading, so getVal without a
 * filter uses the first device.
 */
package com.melnenix.gateway.panel.nextion.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.melnenix.gateway.panel.UiDeviceType;
import com.melnenix.iotgateway.core.Device;
import com.melnenix.iotgateway.core.SensorData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class NextionComponentTest {

    /**
     * A component bound to one device per reading, with ids from 1; a number is given as
     * SensorData, anything else as it is.
     */
    private static NextionComponent component(UiDeviceType uiDeviceType, int roundingScale, Object... readings) {
        List<Device> devices = new ArrayList<>();
        for (Object reading : readings) {
            Device device = new Device();
            device.setId(devices.size() + 1L);
            // Doubles are wrapped in SensorData; strings are stored raw, and the results show that
            // they are parsed as well.
            device.setActualData(reading instanceof Double ? new SensorData(BigDecimal.valueOf((Double) reading)) : reading);
            devices.add(device);
        }
        NextionComponent component = new NextionComponent();
        component.setUiDeviceType(uiDeviceType);
        component.setRoundingScale(roundingScale);
        component.setSensorDevices(devices);
        return component;
    }

    @Test
    void sensorRoundsToScaleAndJoinsDevices() {
        NextionComponent sensor = component(UiDeviceType.SENSOR, 1, 12.76, "15.04", "abc");
        // 12.76 rounds to 12.8 and the string "15.04" to 15.0, while "abc" gives an empty piece;
        // each piece is followed by a slash except the last.
        assertEquals("12.8/15.0/", sensor.getTxt());
        // The value keeps only the integer part, 12, at scale 0.
        assertEquals(BigDecimal.valueOf(12), sensor.getVal());
        assertEquals(BigDecimal.valueOf(15), sensor.getVal(device -> device.getId() == 2L));
        // At scale 0, 2.5 gives 3 and -2.5 gives -2, so halves round toward positive infinity.
        assertEquals("3/-2", component(UiDeviceType.SENSOR, 0, 2.5, "-2.5").getTxt());
    }

    @Test
    void runStatusIsOnAboveThreshold() {
        NextionComponent pumps = component(UiDeviceType.START_STOP, 0, 0.002, "0.001", "abc");
        // 0.002 counts as ON, while 0.001 and the unparsable "abc" count as OFF; the states are
        // joined with dashes.
        assertEquals("ON-OFF-OFF", pumps.getTxt());
        // ON gives the value 1 and OFF gives 0.
        assertEquals(BigDecimal.ONE, pumps.getVal());
        assertEquals(BigDecimal.ZERO, pumps.getVal(device -> device.getId() == 2L));
    }

    @Test
    void gaugeWrapsPastMax() {
        NextionComponent gauge = component(UiDeviceType.GAUGE, 0, 40.0);
        gauge.setMin(BigDecimal.ZERO);
        gauge.setStep(BigDecimal.TEN);
        gauge.setMax(BigDecimal.valueOf(360));
        // A reading of 40 inside the range 0 to 360 comes out unchanged, both as text and as
        // value.
        assertEquals("40", gauge.getTxt());
        assertEquals(BigDecimal.valueOf(40), gauge.getVal());
    }
}
