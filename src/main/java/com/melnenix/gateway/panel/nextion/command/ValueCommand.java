/*
 * Sets a component's numeric value by assigning the decimal form of the int to its val attribute.
 */
package com.melnenix.gateway.panel.nextion.command;

import com.melnenix.gateway.panel.ByteArrayScreenCommand;

public class ValueCommand implements ByteArrayScreenCommand {

    final String id;
    final int value;


    /**
     * @param id component id
     */
    public ValueCommand(String id, int value) {
        this.id = id;
        this.value = value;
    }

    /**
     * @return set value command
     */
    @Override
    public byte[] getCommand() {
        // Id n0 and value -5 build n0.val=-5, with no quotes around the number.
        return CommandBuilder.builder()
                .command(id + ".val")
                .operator("=")
                .param(value + "")
                .build();
    }
}
