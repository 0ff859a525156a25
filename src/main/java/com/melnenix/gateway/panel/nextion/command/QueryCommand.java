/*
 * Asks the panel for one attribute of a component by building get id.attribute, e.g. get t0.txt;
 * the subclasses only fix the attribute.
 */
package com.melnenix.gateway.panel.nextion.command;

import com.melnenix.gateway.panel.ByteArrayScreenCommand;

public class QueryCommand implements ByteArrayScreenCommand {

    final String id;
    final String attribute;

    public QueryCommand(String id, String attribute) {
        this.id = id;
        this.attribute = attribute;
    }

    @Override
    public byte[] getCommand() {
        return CommandBuilder.builder()
                .command("get")
                .operator(" ")
                .param(id + "." + attribute)
                .build();
    }


    @Override
    public String prettyPrint() {
        // No printable form, so this class and both subclasses return null here.
        return null;
    }
}
