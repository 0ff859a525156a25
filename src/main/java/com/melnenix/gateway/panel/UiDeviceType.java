package com.melnenix.gateway.panel;

/**
 * Role of a component on the panel; the notes say which roles accept user input.
 */
public enum UiDeviceType {

    SCREEN,     //component is a screen object
    START_STOP, //component is for start or stop a device | interactive
    ALARM,      //component is for start or stop a device + ui notification | interactive
    SENSOR,     //component is report a device value | read-only
    OPTION,     //component is static text for a value | interactive
    GAUGE       //component is report a device value and show it as a progres bar | read-only

}
