/*
 * Assembles one Nextion instruction as bytes: a command word, an optional operator, then the
 * parameters joined by a separator, encoded as UTF-8 with a three-byte terminator appended.
 * Callers chain command, operator, separator and param in any order, then call build.
 */
package com.melnenix.gateway.panel.nextion.command;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class CommandBuilder {
    /**
     * Appended after every message; ScreenMessageParser closes a frame on the same three 0xFF
     * bytes.
     */
    private static final byte[] NEXTION_EOF = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

    private Deque<String> commands = new ArrayDeque<>();
    private boolean commandAdded;

    private String operator = " ";
    private String separator = ",";


    /**
     * Uses addFirst, so a command set after some param calls still comes out first; a second call
     * throws.
     */
    public CommandBuilder command(String command) {
        if (!commandAdded) {
            commands.addFirst(command);
            commandAdded = true;
            return this;
        } else {
            throw new IllegalStateException("command has been set already");
        }
    }

    public CommandBuilder operator(String operator) {
        this.operator = operator;
        return this;
    }

    public CommandBuilder separator(String separator) {
        this.separator = separator;
        return this;
    }

    public CommandBuilder param(String param) {
        commands.add(param);
        return this;
    }

    public static CommandBuilder builder() {
        return new CommandBuilder();
    }

    public byte[] build() {
        if (commandAdded) {
            if (commands.peekFirst() != null) {
                String command = commands.pollFirst();
                String params = commands.stream().collect(Collectors.joining(this.separator));
                // With no parameters the operator is dropped as well, so sendme gives just
                // "sendme", while command t0.txt, operator = and param 5 give "t0.txt=5".
                String message = command + (StringUtils.isEmpty(params) ? "" : this.operator + params);

                byte[] messageBytes = message.getBytes(StandardCharsets.UTF_8);
                byte[] result = new byte[messageBytes.length + NEXTION_EOF.length];
                System.arraycopy(messageBytes, 0, result, 0, messageBytes.length);
                System.arraycopy(NEXTION_EOF, 0, result, messageBytes.length, NEXTION_EOF.length);

                return result;
            } else {
                throw new IllegalArgumentException("command argument required");
            }
        } else {
            throw new IllegalArgumentException("command argument required");
        }
    }
}
