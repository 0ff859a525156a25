/*
 * Sends the bare sendme word; with no parameters the builder emits only the word and the
 * terminator.
 */
package com.melnenix.gateway.panel.nextion.command;

import com.melnenix.gateway.panel.ByteArrayScreenCommand;

public class SendmeCommand implements ByteArrayScreenCommand {

    @Override
    public byte[] getCommand() {
        return CommandBuilder.builder()
                .command("sendme")
                .build();
    }
}
