package com.melnenix.gateway.panel;

public interface ByteArrayScreenCommand extends ScreenCommand<byte[]> {
    default String prettyPrint() {
        StringBuilder result = new StringBuilder();
        byte[] command = getCommand();
        for (byte b : command) {
            // The byte is masked to its unsigned value, so 0xFF prints as ff; 0x05 prints as 5,
            // with no padding.
            result.append(Integer.toHexString(b & 0xFF));
            result.append(" ");
        }
        return result.toString();
    }
}
