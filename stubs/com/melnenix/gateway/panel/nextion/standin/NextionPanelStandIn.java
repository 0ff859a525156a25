// Stand-in for the Nextion touch panel, a device, on the serial link: it gives the streams that go
// into ScreenManagerConfig, prints each frame it receives, keeps the last texts, values and page it
// was sent, answers get and sendme, and sends the frames its caller gives.
package com.melnenix.gateway.panel.nextion.standin;

import com.google.common.primitives.Bytes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;

public class NextionPanelStandIn {

    private static final byte[] END = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
    private static final Pattern TEXT = Pattern.compile("(\\w+)\\.txt=\"(.*)\"", Pattern.DOTALL);
    private static final Pattern VALUE = Pattern.compile("(\\w+)\\.val=(-?\\d+)");
    private static final Pattern PAGE = Pattern.compile("page (\\d+)");
    private static final Pattern GET = Pattern.compile("get (\\w+)\\.(txt|val)");

    private final Map<String, String> texts = new HashMap<>();
    private final Map<String, Integer> values = new HashMap<>();
    private int page;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int endCount;
    private final PipedOutputStream toGateway = new PipedOutputStream();

    @Getter
    private final InputStream inputStream;
    @Getter
    private final OutputStream outputStream = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            receive(b);
        }
    };

    public NextionPanelStandIn() throws IOException {
        inputStream = new PipedInputStream(toGateway);
    }

    /**
     * Sends a frame as the panel does, e.g. 0x65 from to event for a page change; FF FF FF is
     * appended.
     */
    public void send(int... bytes) throws IOException {
        byte[] frame = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            frame[i] = (byte) bytes[i];
        }
        write(frame);
    }

    private synchronized void write(byte[] frame) throws IOException {
        toGateway.write(Bytes.concat(frame, END));
        toGateway.flush();
    }

    private synchronized void receive(int b) throws IOException {
        received.write(b);
        endCount = (b & 0xFF) == 0xFF ? endCount + 1 : 0;
        if (endCount < 3) {
            return;
        }
        byte[] bytes = received.toByteArray();
        received.reset();
        endCount = 0;
        handle(new String(bytes, 0, bytes.length - END.length, StandardCharsets.UTF_8));
    }

    /**
     * Any other command is only printed, and get answers an empty text or 0 for any name. The real
     * panel, under its default bkcmd setting, sends an error frame both for an instruction it
     * cannot run and for a get of a name it does not know.
     */
    private void handle(String command) throws IOException {
        System.out.println("panel received: " + command);
        Matcher matcher;
        if ((matcher = TEXT.matcher(command)).matches()) {
            texts.put(matcher.group(1), matcher.group(2));
        } else if ((matcher = VALUE.matcher(command)).matches()) {
            values.put(matcher.group(1), Integer.valueOf(matcher.group(2)));
        } else if ((matcher = PAGE.matcher(command)).matches()) {
            page = Integer.parseInt(matcher.group(1));
        } else if ((matcher = GET.matcher(command)).matches()) {
            String id = matcher.group(1);
            if (matcher.group(2).equals("txt")) {
                write(Bytes.concat(new byte[]{0x70}, texts.getOrDefault(id, "").getBytes(StandardCharsets.UTF_8)));
            } else {
                write(ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x71).putInt(values.getOrDefault(id, 0)).array());
            }
        } else if (command.equals("sendme")) {
            send(0x66, page);
        }
    }
}
