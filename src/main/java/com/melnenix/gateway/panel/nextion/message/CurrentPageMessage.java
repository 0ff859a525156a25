package com.melnenix.gateway.panel.nextion.message;

import com.melnenix.gateway.panel.ScreenMessage;

import lombok.Generated;

public class CurrentPageMessage implements ScreenMessage {

    private final int currentPage;

    public CurrentPageMessage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    @Generated
    public String toString() {
        return "CurrentPageMessage{currentPage=" + currentPage + '}';
    }
}
