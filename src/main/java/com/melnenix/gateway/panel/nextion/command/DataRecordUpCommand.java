/*
 * Produces a data record up instruction with the quoted text and the index in one parenthesised
 * parameter and no operator space; record data0, index 2 and text abc give data0.up("abc",2).
 */
package com.melnenix.gateway.panel.nextion.command;

import com.melnenix.gateway.panel.ByteArrayScreenCommand;

public class DataRecordUpCommand implements ByteArrayScreenCommand {

    final String dataRecord;
    final int index;
    final String text;

    public DataRecordUpCommand(String dataRecord, int index, String text){
        this.dataRecord = dataRecord;
        this.index = index;
        this.text = text;
    }

    @Override
    public byte[] getCommand() {
        return CommandBuilder.builder()
                .command(dataRecord + ".up")
                .operator("")
                .param("(\"" + text + "\"," + index + ")")
                .build();
    }
}
