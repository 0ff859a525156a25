package com.melnenix.gateway.panel.nextion.message;

import com.melnenix.gateway.panel.ScreenMessage;

import lombok.Generated;

public class PageChangedMessage implements ScreenMessage {

    private final int fromPage;
    private final int toPage;

    public PageChangedMessage(int fromPage, int toPage) {
        this.fromPage = fromPage;
        this.toPage = toPage;
    }

    public int getToPage() {
        return toPage;
    }

    public int getFromPage() {
        return fromPage;
    }

    @Override
    @Generated
    public String toString() {
        return "PageChangedMessage{fromPage=" + fromPage + ", toPage=" + toPage + '}';
    }
}
