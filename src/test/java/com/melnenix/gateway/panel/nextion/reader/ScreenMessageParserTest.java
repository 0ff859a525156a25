/*
 * Feeds ScreenMessageParser one byte at a time and checks which frames it turns into messages and
 * which it drops.
 */
package com.melnenix.gateway.panel.nextion.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.melnenix.gateway.panel.ScreenMessage;
import com.melnenix.gateway.panel.nextion.message.CurrentPageMessage;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ScreenMessageParserTest {

    private final ScreenMessageParser parser = new ScreenMessageParser();

    /**
     * Feeds the bytes and the terminator; returns what the last byte gives.
     */
    private ScreenMessage read(int... bytes) {
        for (int b : bytes) {
            // No byte before the terminator may give a message.
            assertNull(parser.read(b));
        }
        parser.read(0xFF);
        parser.read(0xFF);
        return parser.read(0xFF);
    }

    @Test
    void dropsOverLongUnknownAndShortFrames() {
        // A 0x70 text frame of 300 bytes is over-long and gives nothing.
        int[] overLong = new int[300];
        Arrays.fill(overLong, 'a');
        overLong[0] = 0x70;
        assertNull(read(overLong));
        assertNull(read(0x50, 1));
        assertNull(read(0x65, 1));
        // A valid frame is still read after the three dropped ones, so each drop leaves the parser
        // ready for the next frame.
        assertEquals(3, ((CurrentPageMessage) read(0x66, 3)).getCurrentPage());
    }
}
