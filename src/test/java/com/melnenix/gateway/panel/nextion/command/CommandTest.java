/*
 * Checks the bytes that the Nextion command classes produce: each frame is ISO-8859-1 text
 * followed by FF FF FF, and frame builds the expected array that way.
 */
package com.melnenix.gateway.panel.nextion.command;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class CommandTest {

    private static byte[] frame(String text) {
        return (text + "\u00ff\u00ff\u00ff").getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    void queriesBuildGetAndSendmeFrames() {
        assertArrayEquals(frame("get t0.txt"), new QueryTextCommand("t0").getCommand());
        assertArrayEquals(frame("get n0.val"), new QueryValCommand("n0").getCommand());
        assertArrayEquals(frame("sendme"), new SendmeCommand().getCommand());
    }

    @Test
    void builderPutsCommandFirstAndRefusesSecondOrMissingCommand() {
        // The command always goes first, whatever the call order, and the parameters and
        // separators follow in the order they were given.
        assertArrayEquals(frame("cmd a;b"), CommandBuilder.builder().param("a").command("cmd").separator(";").param("b").build());
        assertThrows(IllegalStateException.class, () -> CommandBuilder.builder().command("a").command("b"));
        assertThrows(IllegalArgumentException.class, () -> CommandBuilder.builder().param("a").build());
    }

    @Test
    void prettyPrintShowsEachByteAsUnsignedHex() {
        // Each byte is shown as two lowercase unsigned hex digits followed by a space, so the
        // terminator appears as ff ff ff.
        assertEquals("70 61 67 65 20 31 ff ff ff ", new PageCommand("1").prettyPrint());
    }
}
