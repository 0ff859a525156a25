/*
 * Reassembles bytes from the panel into frames and turns each complete frame into a ScreenMessage
 * picked by its first byte. Bytes collect in a 256-byte buffer until three 0xFF bytes in a row
 * close the frame; the buffer is then flipped, parsed from its start and cleared. The parser keeps
 * state between calls, so one instance must see every byte of its stream in order.
 */
package com.melnenix.gateway.panel.nextion.reader;

import com.melnenix.gateway.panel.ScreenMessage;
import com.melnenix.gateway.panel.nextion.message.CurrentPageMessage;
import com.melnenix.gateway.panel.nextion.message.IntegerDataMessage;
import com.melnenix.gateway.panel.nextion.message.PageChangedMessage;
import com.melnenix.gateway.panel.nextion.message.StringDataMessage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class ScreenMessageParser {

    private static final byte BEGIN_STRING_MESSAGE = 0x70;
    private static final byte BEGIN_NUMBER_MESSAGE = 0x71;
    private static final byte BEGIN_CURRENT_PAGE_MESSAGE = 0x66;
    private static final byte BEGIN_PAGE_CHANGED_MESSAGE = 0x65;
    private static final int EOF = 0xFF;

    /**
     * Length of the current run of 0xFF bytes.
     */
    private int eofCount = 0;
    ByteBuffer buffer = ByteBuffer.allocate(256);

    public ScreenMessage read(int b) {

        if (!buffer.hasRemaining()) {
            // frame exceeds buffer capacity, drop what has been collected so far
            buffer.clear();
            eofCount = 0;
        }

        // Every byte, terminators included, is stored, which is why the create methods require or
        // subtract the three trailing bytes.
        buffer.put((byte) b);

        if (b == EOF) {
            eofCount += 1;

            // A frame ends after three 0xFF bytes in a row; any other byte resets the count. A
            // number frame always takes 8 bytes, so 0xFF bytes in its value do not end it.
            if (eofCount >= 3 && !(buffer.get(0) == BEGIN_NUMBER_MESSAGE && buffer.position() < 8)) {
                // For number bytes FF FF FF 00 the third FF leaves position at 4, under 8, so the
                // frame stays open; the 00 resets the count and the real terminators close it at
                // position 8.
                eofCount = 0;
                this.buffer.flip();
                ScreenMessage result = parse();
                this.buffer.clear();
                return result;
            }

        } else {
            eofCount = 0;
        }

        return null;
    }

    private ScreenMessage parse() {

        // First byte of the frame; an unknown header yields null and read's clear drops the frame.
        byte header = buffer.get();

        switch (header) {
            case BEGIN_STRING_MESSAGE:
                return createStringDataMessage();
            case BEGIN_NUMBER_MESSAGE:
                return createIntegerDataMessage();
            case BEGIN_CURRENT_PAGE_MESSAGE:
                return createCurrentPageMessage();
            case BEGIN_PAGE_CHANGED_MESSAGE:
                return createPageChangedMessage();
            default:
                return null;
        }
    }

    private ScreenMessage createPageChangedMessage() {
        // Needs two page bytes plus the terminators, i.e. more than 4 remaining after the header.
        if (buffer.hasRemaining() && buffer.remaining() > 4) {

            int fromPage = Byte.toUnsignedInt(buffer.get());
            int toPage = Byte.toUnsignedInt(buffer.get());

            return new PageChangedMessage(fromPage, toPage);
        }

        return null;
    }

    private ScreenMessage createCurrentPageMessage() {
        // Needs the page byte plus three terminators after the header.
        if (buffer.hasRemaining() && buffer.remaining() > 3) {
            int page = Byte.toUnsignedInt(buffer.get());

            buffer.clear();

            return new CurrentPageMessage(page);
        }

        return null;
    }

    private ScreenMessage createIntegerDataMessage() {

        if (buffer.hasRemaining() && buffer.remaining() > 3) {

            // The int arrives low byte first: 2A 00 00 00 reads as 42, FF FF FF FF as -1.
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            return new IntegerDataMessage(buffer.getInt());
        }

        return null;
    }

    private ScreenMessage createStringDataMessage() {

        // An empty string frame leaves exactly three bytes after the header, so it yields null
        // rather than an empty message.
        if (buffer.hasRemaining() && buffer.remaining() > 3) {

            // payload without the three trailing terminator bytes
            byte[] b = new byte[buffer.remaining() - 3];

            buffer.get(b, 0, b.length);

            String message = new String(b, StandardCharsets.UTF_8);

            return new StringDataMessage(message);
        }

        return null;
    }

}
