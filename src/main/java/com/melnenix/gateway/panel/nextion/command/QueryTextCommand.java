/*
 * Fixes the queried attribute to txt, so id t0 sends get t0.txt.
 */
package com.melnenix.gateway.panel.nextion.command;

import com.melnenix.gateway.panel.ByteArrayScreenCommand;

public class QueryTextCommand extends QueryCommand implements ByteArrayScreenCommand {
    public QueryTextCommand(String id) {
        super(id, "txt");
    }
}
