/*
 * Holds the display state of one panel element and works out what text and numeric value to show
 * for it. SCREEN and OPTION elements return the txt and val stored on them. SENSOR, GAUGE, ALARM
 * and START_STOP elements compute their output on every call from the attached devices' current
 * readings, using the shared converters. A change flag is set from outside through setChanged and
 * read through hasChanges, and NextionScreen uses it to collect changed children. Equality and
 * hashing use the computed text and value, so their results follow the live readings.
 */
package com.melnenix.gateway.panel.nextion.ui;

import com.melnenix.gateway.panel.Component;
import com.melnenix.gateway.panel.ComponentUpdateType;
import com.melnenix.gateway.panel.Screen;
import com.melnenix.gateway.panel.UiDeviceType;
import com.melnenix.gateway.panel.nextion.ui.mapper.DefaultIntegerConverter;
import com.melnenix.gateway.panel.nextion.ui.mapper.DefaultStringConverter;
import com.melnenix.gateway.panel.nextion.ui.mapper.GaugeValueConverter;
import com.melnenix.gateway.panel.nextion.ui.mapper.IntegerConverter;
import com.melnenix.gateway.panel.nextion.ui.mapper.RunStatusStringConverter;
import com.melnenix.gateway.panel.nextion.ui.mapper.StringConverter;
import com.melnenix.iotgateway.core.Device;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class NextionComponent implements Component {
    private static final long serialVersionUID = 5419724832113820572L;
    /**
     * Value for the state field that means the data table exists; state starts at 0 and changes
     * only through setState.
     */
    public static final int DATA_TABLE_CREATED = 1;

    public static final String DEFAULT_ON_TEXT = "ON";
    public static final String DEFAULT_OFF_TEXT = "OFF";

    public static final String ID_TIME = "time";
    public static final String ID_LATITUDE = "latitude";
    public static final String ID_LONGITUDE = "longitude";
    public static final String ID_TOTAL_SENSOR = "totalSensor";
    public static final String ID_READABLE_SENSOR = "readableSensor";
    public static final String ID_UNREAD_SENSOR = "unreadSensor";
    public static final String ID_SENSOR_COUNTER = "sensorCounter";
    public static final String ID_VESSEL_SPEED = "vesselSpeed";
    public static final String ID_IP_ADDRESS = "ipAddress";

    public static final String ID_ALARM_LIST = "alarmList";
    public static final String ID_PUMP_LIST = "pumpList";

    /**
     * One shared instance of each converter is used by every component; each conversion reads only
     * its arguments.
     */
    private static final StringConverter RUN_STATUS_OPERATOR = new RunStatusStringConverter();
    private static final StringConverter TO_STRING_OPERATOR = new DefaultStringConverter();
    private static final IntegerConverter TO_INTEGER_OPERATOR = new DefaultIntegerConverter();
    private static final IntegerConverter GAUGE_VAL_OPERATOR = new GaugeValueConverter();


    String id;
    List<Device> sensorDevices;
    String txt;
    BigDecimal val;
    BigDecimal min;
    BigDecimal max;
    BigDecimal step;
    UiDeviceType uiDeviceType;
    ComponentUpdateType componentUpdateType;
    Screen screen;
    /**
     * Number of decimal places the converters round readings to; 0 means whole numbers.
     */
    int roundingScale = 0;
    int state = 0; // 1 - data table created
    /**
     * Change flag behind setChanged, hasChanges, isUpdated and setUpdated; reading it never clears
     * it.
     */
    boolean isUpdated;

    /**
     * True only for a non-null, non-empty list, which keeps the sensor branches below from
     * streaming over null.
     */
    public boolean hasSensorDevice() {
        return sensorDevices != null && sensorDevices.size() > 0;
    }

    @Override
    public void setChanged(boolean changed) {
        this.isUpdated = changed;
    }

    @Override
    public boolean hasChanges() {
        return this.isUpdated;
    }

    @Override
    public String getTxt() {
        // A filter that accepts every device, so all attached devices count.
        return getTxt(device -> true);
    }

    @Override
    public String getTxt(Predicate<? super Device> sensorFilter) {
        // Stored text is used only for SCREEN and OPTION; every other type builds its text from
        // devices.
        switch (uiDeviceType) {
            case SCREEN:
            case OPTION:
                return this.txt;
            // Each device that passes the filter is formatted and joined with "/", so readings
            // 12.4 and 7 at scale 0 give "12/7"; devices that fail the filter are left out, and if
            // none pass the result is "".
            case SENSOR:
                return hasSensorDevice() ?
                        sensorDevices.stream().filter(sensorFilter)
                                .map(device -> TO_STRING_OPERATOR.toString(Optional.of(device), this))
                                .collect(Collectors.joining("/")) : "";
            // Only the first device that passes the filter drives the gauge; if none pass, the
            // reading counts as 0 and the result is the gauge's min.
            case GAUGE:
                return hasSensorDevice() ?
                        GAUGE_VAL_OPERATOR.toInteger(sensorDevices.stream().filter(sensorFilter)
                                        .findFirst(), this) +
                                "" : "";
            // Each filtered device becomes "ON" or "OFF" and the results are joined with "-", for
            // example "ON-OFF".
            case ALARM:
            case START_STOP:
                return hasSensorDevice() ?
                        sensorDevices.stream().filter(sensorFilter)
                                .map(device -> RUN_STATUS_OPERATOR.toString(Optional.of(device), this))
                                .collect(Collectors.joining("-")) : "";
            // Any other type shows no text.
            default:
                return "";
        }
    }

    @Override
    public BigDecimal getVal() {
        // Uses the same accept-all filter as getTxt().
        return getVal(device -> true);
    }

    @Override
    public BigDecimal getVal(Predicate<? super Device> sensorFilter) {
        switch (uiDeviceType) {
            case SCREEN:
            case OPTION:
                // Returns the stored value as is, which may be null if it was never set.
                return this.val;
            // Uses the first filtered device: the reading is rounded to roundingScale and then cut
            // to an int, so 12.76 at scale 1 becomes 12.8 and then 12.
            case SENSOR:
                return hasSensorDevice() ? BigDecimal.valueOf(TO_INTEGER_OPERATOR.toInteger(sensorDevices.stream().filter(sensorFilter)
                        .findFirst(), this)) : BigDecimal.ZERO;
            case GAUGE:
                return hasSensorDevice() ? BigDecimal.valueOf(GAUGE_VAL_OPERATOR.toInteger(sensorDevices.stream().filter(sensorFilter)
                        .findFirst(), this)) : BigDecimal.ZERO;
            // Gives ONE when the first filtered device reads as "ON", otherwise ZERO; when no
            // device passes the filter, the reading is "OFF", which also gives ZERO.
            case ALARM:
            case START_STOP:
                return hasSensorDevice() ?
                        (RUN_STATUS_OPERATOR.toString(sensorDevices.stream().filter(sensorFilter)
                                .findFirst(), this).equals(DEFAULT_ON_TEXT) ? BigDecimal.ONE : BigDecimal.ZERO) : BigDecimal.ZERO;
            default:
                // Types without a numeric value report ZERO.
                return BigDecimal.ZERO;
        }
    }


    @Override
    public String toString() {
        return "NextionComponent{" +
                "id='" + id + '\'' +
                ", sensorDevices=" + sensorDevices +
                ", txt='" + txt + '\'' +
                ", val=" + this.val +
                ", min=" + min +
                ", max=" + max +
                ", step=" + step +
                ", uiDeviceType=" + uiDeviceType +
                ", componentUpdateType=" + componentUpdateType +
                ", roundingScale=" + roundingScale +
                ", isUpdated=" + isUpdated +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        NextionComponent component = (NextionComponent) o;
        // The id must be non-null on this side. Text and value are compared through the computing
        // getters, so for sensor-backed types two components can be equal now and unequal after a
        // reading changes. The state and isUpdated fields are not compared.
        return getRoundingScale() == component.getRoundingScale() && getId().equals(component.getId()) &&
                Objects.equals(getSensorDevices(), component.getSensorDevices()) &&
                Objects.equals(getTxt(), component.getTxt()) &&
                Objects.equals(getVal(), component.getVal()) &&
                Objects.equals(getMin(), component.getMin()) &&
                Objects.equals(getMax(), component.getMax()) &&
                Objects.equals(getStep(), component.getStep()) &&
                getUiDeviceType() == component.getUiDeviceType() &&
                getComponentUpdateType() == component.getComponentUpdateType() &&
                Objects.equals(getScreen(), component.getScreen());
    }

    @Override
    public int hashCode() {
        // Built from the same computed text and value, so the hash changes whenever a device
        // reading changes the output.
        return Objects.hash(getId(), getSensorDevices(), getTxt(), getVal(), getMin(), getMax(), getStep(), getUiDeviceType(), getComponentUpdateType(), getRoundingScale());
    }


    // Manual getter and setters

    @Override
    public String getId() {
        return id;
    }

    @Override
    public List<Device> getSensorDevices() {
        return sensorDevices;
    }

    @Override
    public BigDecimal getMin() {
        return min;
    }

    @Override
    public BigDecimal getMax() {
        return max;
    }

    @Override
    public BigDecimal getStep() {
        return step;
    }

    @Override
    public UiDeviceType getUiDeviceType() {
        return uiDeviceType;
    }

    @Override
    public ComponentUpdateType getComponentUpdateType() {
        return componentUpdateType;
    }

    @Override
    public Screen getScreen() {
        return screen;
    }

    @Override
    public int getRoundingScale() {
        return roundingScale;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void setSensorDevices(List<Device> sensorDevices) {
        this.sensorDevices = sensorDevices;
    }

    @Override
    public void setTxt(String txt) {
        this.txt = txt;
    }

    @Override
    public void setVal(BigDecimal val) {
        this.val = val;
    }

    @Override
    public void setMin(BigDecimal min) {
        this.min = min;
    }

    @Override
    public void setMax(BigDecimal max) {
        this.max = max;
    }

    @Override
    public void setStep(BigDecimal step) {
        this.step = step;
    }

    @Override
    public void setUiDeviceType(UiDeviceType uiDeviceType) {
        this.uiDeviceType = uiDeviceType;
    }

    @Override
    public void setComponentUpdateType(ComponentUpdateType componentUpdateType) {
        this.componentUpdateType = componentUpdateType;
    }

    @Override
    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    @Override
    public void setRoundingScale(int roundingScale) {
        this.roundingScale = roundingScale;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Package-level access to the change flag, used by NextionScreen.hasChanges.
     */
    boolean isUpdated() {
        return isUpdated;
    }

    void setUpdated(boolean updated) {
        isUpdated = updated;
    }
}
