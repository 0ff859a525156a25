package com.melnenix.gateway.panel.nextion.message;

import com.melnenix.gateway.panel.ScreenMessage;

import lombok.Generated;

public class StringDataMessage implements ScreenMessage {

    private final String value;

    public StringDataMessage(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    @Generated
    public String toString() {
        return "StringDataMessage{value=" + value + '}';
    }
}
