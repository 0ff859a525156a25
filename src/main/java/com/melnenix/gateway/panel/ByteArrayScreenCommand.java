package com.melnenix.gateway.panel;

public interface ByteArrayScreenCommand extends ScreenCommand<byte[]> {
    default String prettyPrint() {
        StringBuilder result = new StringBuilder();
        byte[] command = getCommand();
        for (byte b : command) {
            // Integer.toHexString widens the signed byte, so 0xFF prints as ffffffff and 0x05 as
            // 5, with no padding.
            result.append(Integer.toHexString(b));
            result.append(" ");
        }
        return result.toString();
    }
}
