/*
 * Sets a component's text by assigning a quoted string to its txt attribute, with no spaces around
 * the equals sign.
 */
package com.melnenix.gateway.panel.nextion.command;

import com.melnenix.gateway.panel.ByteArrayScreenCommand;

public class TextCommand implements ByteArrayScreenCommand {

    final String id;
    final String text;


    /**
     * @param id component id
     */
    public TextCommand(String id, String text) {
        this.id = id;
        this.text = text;
    }

    /**
     * @return set text command
     */
    @Override
    public byte[] getCommand() {
        // Id t0 and text Hi build t0.txt="Hi".
        return CommandBuilder.builder()
                .command(id + ".txt")
                .operator("=")
                .param("\"" + text + "\"")
                .build();
    }
}
