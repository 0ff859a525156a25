/*
 * Picks the font markup for a data row from a run state: "ON" gets STATE_ON_FONT, and anything
 * else, including null, gets NO_STATE_FONT.
 */
package com.melnenix.gateway.panel.nextion.ui;

public class NextionDataRowFormatter {
    private static String STATE_ON_FONT = "<font b=1024,p=0>";
    private static String STATE_OFF_FONT = "";
    private static String NO_STATE_FONT = "";

    public String font(final String stateValue) {
        if (stateValue != null && stateValue.equals(NextionComponent.DEFAULT_ON_TEXT)) {
            return STATE_ON_FONT;
        } else if (stateValue != null && stateValue.equals(NextionComponent.DEFAULT_ON_TEXT)) {
            return STATE_OFF_FONT;
        }
        return NO_STATE_FONT;
    }
}
