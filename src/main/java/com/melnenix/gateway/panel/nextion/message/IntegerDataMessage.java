package com.melnenix.gateway.panel.nextion.message;

import com.melnenix.gateway.panel.ScreenMessage;

import lombok.Generated;

public class IntegerDataMessage implements ScreenMessage {

    private final int value;

    public IntegerDataMessage(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    @Generated
    public String toString() {
        return "IntegerDataMessage{value=" + value + '}';
    }
}
