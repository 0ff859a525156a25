/*
 * Fixes the queried attribute to val, so id n0 sends get n0.val.
 */
package com.melnenix.gateway.panel.nextion.command;

import com.melnenix.gateway.panel.ByteArrayScreenCommand;

public class QueryValCommand extends QueryCommand implements ByteArrayScreenCommand {
    public QueryValCommand(String id) {
        super(id, "val");
    }
}
