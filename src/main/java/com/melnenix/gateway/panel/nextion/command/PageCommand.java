/*
 * Builds the page switch instruction, one space and then the page exactly as given, so page main
 * becomes "page main" followed by the terminator.
 */
package com.melnenix.gateway.panel.nextion.command;

import com.melnenix.gateway.panel.ByteArrayScreenCommand;

public class PageCommand implements ByteArrayScreenCommand {

    final String page;

    public PageCommand(String page) {
        this.page = page;
    }

    @Override
    public byte[] getCommand() {
        return CommandBuilder.builder()
                .command("page")
                .operator(" ")
                .param(page)
                .build();
    }
}
