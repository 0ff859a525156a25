/*
 * Produces a data record insert instruction with the quoted text in parentheses right after the
 * name, since the operator is empty; record data0 and text abc give data0.insert("abc").
 */
package com.melnenix.gateway.panel.nextion.command;

import com.melnenix.gateway.panel.ByteArrayScreenCommand;

public class DataRecordInsertCommand implements ByteArrayScreenCommand {

    final String dataRecord;
    final String text;

    public DataRecordInsertCommand(String dataRecord, String text){
        this.dataRecord = dataRecord;
        this.text = text;
    }

    @Override
    public byte[] getCommand() {
        return CommandBuilder.builder()
                .command(dataRecord + ".insert")
                .operator("")
                .param("(\"" + text + "\")")
                .build();
    }
}
