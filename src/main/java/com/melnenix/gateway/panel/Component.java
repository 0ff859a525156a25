/*
 * Describes one panel element that belongs to a screen and may be bound to sensor devices,
 * carrying text, a numeric value with range, step, state and a changed flag.
 * ScreenRepository.update sets that flag on a component and its screen, and sync clears it once
 * the screen has been sent.
 */
package com.melnenix.gateway.panel;

import com.melnenix.iotgateway.core.Device;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.function.Predicate;

public interface Component extends Serializable {

    Screen getScreen();

    String getId();
    List<Device> getSensorDevices();
    boolean hasSensorDevice();
    UiDeviceType getUiDeviceType();
    ComponentUpdateType getComponentUpdateType();
    String getTxt();
    /**
     * The predicate narrows which bound devices feed the text; NextionScreenManager passes one
     * matching a single device id to build one list row.
     */
    String getTxt(Predicate<? super Device> sensorFilter);
    BigDecimal getVal();
    BigDecimal getVal(Predicate<? super Device> sensorFilter);
    BigDecimal getMin();
    BigDecimal getMax();
    BigDecimal getStep();
    int getState();
    int getRoundingScale();

    void setId(String id);
    void setSensorDevices(List<Device> sensorDevice);
    void setUiDeviceType(UiDeviceType uiDeviceType);
    void setComponentUpdateType(ComponentUpdateType componentUpdateType);
    void setChanged(boolean changed);
    void setTxt(String txt);
    void setVal(BigDecimal val);
    void setMin(BigDecimal min);
    void setMax(BigDecimal max);
    void setStep(BigDecimal step);
    void setScreen(Screen screen);
    void setState(int state);
    void setRoundingScale(int roundingScale);

    boolean hasChanges();
}
