/*
 * Tests the Nextion screen manager through the factory, with a queue of panel bytes as its input
 * and a byte buffer as its output. send queues a panel frame for the manager's reader, next waits
 * for what the listener got, and frames drains the output into frame texts. Each test builds its
 * manager first through manager, because tearDown stops that manager before shutting down both
 * pools. Clock frames may be written at any moment, so frames drops them and the clock has a test
 * of its own.
 */
package com.melnenix.gateway.panel.nextion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnenix.gateway.panel.ScreenManager;
import com.melnenix.gateway.panel.ScreenManagerConfig;
import com.melnenix.gateway.panel.ScreenManagerFactory;
import com.melnenix.gateway.panel.ScreenMessage;
import com.melnenix.gateway.panel.ScreenMessageListener;
import com.melnenix.gateway.panel.nextion.message.CurrentPageMessage;
import com.melnenix.gateway.panel.nextion.message.IntegerDataMessage;
import com.melnenix.gateway.panel.nextion.message.PageChangedMessage;
import com.melnenix.gateway.panel.nextion.message.StringDataMessage;
import com.melnenix.gateway.panel.nextion.ui.NextionScreen;
import com.melnenix.iotgateway.core.Device;
import com.melnenix.iotgateway.core.SensorData;
import com.melnenix.iotgateway.core.ShipPosition;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class NextionScreenManagerTest {

    /**
     * Collects every byte the manager writes; frames reads and resets it, so each assertion sees
     * only the frames written since the last call.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    /**
     * Bytes the panel would send, already reduced to 0 to 255; read gives -1 on an empty queue
     * instead of blocking, and available reports how many bytes are waiting.
     */
    private final Queue<Integer> fromPanel = new ConcurrentLinkedQueue<>();
    private final InputStream input = new InputStream() {
        @Override
        public int read() {
            Integer b = fromPanel.poll();
            return b == null ? -1 : b;
        }

        @Override
        public int available() {
            return fromPanel.size();
        }
    };
    private final ExecutorService executorService = Executors.newCachedThreadPool();
    private final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    /**
     * Messages and throwables share one queue in arrival order, so a test can take errors with the
     * same next call.
     */
    private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
    private ScreenManager manager;

    /**
     * Stores the manager in the field so that tearDown and the tests' later calls reach the same
     * instance.
     */
    private ScreenManager manager(OutputStream outputStream) throws IOException {
        manager = ScreenManagerFactory.forName(
                new ScreenManagerConfig(input, outputStream, executorService, scheduledExecutorService), "Nextion", "basic", "1");
        manager.addListener(new ScreenMessageListener() {
            @Override
            public void onMessage(ScreenMessage message) {
                received.add(message);
            }

            @Override
            public void onError(Throwable throwable) {
                received.add(throwable);
            }
        });
        return manager;
    }

    @AfterEach
    void tearDown() {
        manager.stop();
        executorService.shutdownNow();
        scheduledExecutorService.shutdownNow();
    }

    private void send(int... frame) {
        // Masking keeps each value in byte range before the FF FF FF terminator is added.
        Arrays.stream(frame).forEach(b -> fromPanel.add(b & 0xFF));
        fromPanel.addAll(List.of(0xFF, 0xFF, 0xFF));
    }

    private Object next() throws InterruptedException {
        return received.poll(2, TimeUnit.SECONDS);
    }

    /**
     * The frames written since the last reset, without their terminator and the clock's.
     */
    private List<String> frames() {
        String written = new String(output.toByteArray(), StandardCharsets.ISO_8859_1);
        output.reset();
        return Arrays.stream(written.split("\u00ff\u00ff\u00ff"))
                .filter(frame -> !frame.isEmpty() && !frame.startsWith("time.txt"))
                .collect(Collectors.toList());
    }

    private static Device device(long id) {
        Device device = new Device();
        device.setId(id);
        return device;
    }

    private static NextionScreen screen(String id) {
        NextionScreen screen = new NextionScreen();
        screen.setId(id);
        return screen;
    }

    @Test
    void loadsLayoutByBrandAndVersion() throws IOException {
        // Layout basic, version 1, holds three screens.
        assertEquals(3, ((NextionScreenManager) manager(output)).getScreenCounter());
        ScreenManagerConfig config = new ScreenManagerConfig(input, output, executorService, scheduledExecutorService);
        assertThrows(IllegalArgumentException.class, () -> ScreenManagerFactory.forName(config, "other", "basic", "1"));
        assertThrows(IllegalArgumentException.class, () -> ScreenManagerFactory.forName(config, "nextion", "basic", "9"));

        // A screen with id 5 and one OPTION text component; activating it writes the page command,
        // then the component's txt.
        ScreenManager fromText = NextionScreenManager.loadJson(config,
                "[{\"id\":\"5\",\"uiDeviceType\":\"SCREEN\",\"componentList\":[{\"id\":\"t0\",\"uiDeviceType\":\"OPTION\",\"componentUpdateType\":\"TXT\",\"txt\":\"hi\"}]}]");
        fromText.activateScreen(screen("5"));
        assertEquals(List.of("page 5", "t0.txt=\"hi\""), frames());
    }

    @Test
    void listensToPanelUntilStopped() throws Exception {
        manager(output).start();
        assertThrows(IllegalStateException.class, manager::start);

        send(0x65, 1, 2, 0);
        PageChangedMessage pageChanged = (PageChangedMessage) next();
        assertEquals(1, pageChanged.getFromPage());
        assertEquals(2, pageChanged.getToPage());
        send(0x66, 1);
        assertEquals(1, ((CurrentPageMessage) next()).getCurrentPage());
        send(0x70, 'a', 'b');
        assertEquals("ab", ((StringDataMessage) next()).getValue());
        // Integer frames are little-endian: 0x2A + 0x01 × 256 = 42 + 256 = 298.
        send(0x71, 0x2A, 0x01, 0, 0);
        assertEquals(298, ((IntegerDataMessage) next()).getValue());
        // All four value bytes are FF and are read as the value before the terminator is looked
        // for; as a signed 32-bit int they give -1.
        send(0x71, 0xFF, 0xFF, 0xFF, 0xFF);
        assertEquals(-1, ((IntegerDataMessage) next()).getValue());
        // A page change with only the from and to bytes is still accepted.
        send(0x65, 2, 1);
        assertEquals(1, ((PageChangedMessage) next()).getToPage());

        // After stop the queued bytes are left unread and the listener gets nothing; the sleeps
        // give any reader that is still running time to act.
        manager.stop();
        Thread.sleep(300);
        send(0x66, 0);
        Thread.sleep(300);
        assertFalse(fromPanel.isEmpty());
        assertTrue(received.isEmpty());
    }

    @Test
    void followsPanelPage() throws Exception {
        manager(output).start();

        // Following the panel's own page writes the screen's components but no page command, since
        // the panel already shows that page.
        send(0x66, 1);
        next();
        assertEquals("1", manager.getActiveScreen().getId());
        assertEquals(List.of("engineTemp.txt=\"\"", "fuelGauge.val=0"), frames());

        send(0x65, 1, 2, 0);
        next();
        assertEquals("2", manager.getActiveScreen().getId());
        assertEquals(List.of("pumpList.insert(\"3^Bilge pump^OFF\")", "pumpList.insert(\"4^Ballast pump^OFF\")",
                "alarmList.insert(\"5^Bilge alarm^OFF\")"), frames());
    }

    @Test
    void opensPages() throws IOException {
        manager(output).activateMainScreen();
        assertEquals(List.of("page 0", "latitude.txt=\"\"", "longitude.txt=\"\"", "vesselSpeed.txt=\"\"", "ipAddress.txt=\"\"",
                "totalSensor.txt=\"\"", "readableSensor.txt=\"\"", "unreadSensor.txt=\"\""), frames());

        manager.activateScreen(screen("1"));
        assertEquals(List.of("page 1", "engineTemp.txt=\"\"", "fuelGauge.val=0"), frames());
        // Activating the screen that is already active writes nothing.
        manager.activateScreen(screen("1"));
        assertEquals(List.of(), frames());
    }

    @Test
    void showsSensorData() throws IOException {
        manager(output).activateScreen(screen("1"));
        frames();
        manager.updateSensorData(device(1), new SensorData(new BigDecimal("82.46")));
        manager.updateSensorData(device(2), new SensorData(new BigDecimal("50")));
        // Every sensor update rewrites all of the active screen's components: 82.46 shows as 82.5
        // and leaves fuelGauge at 0, then device 2's reading of 50 sets fuelGauge to 180.
        assertEquals(List.of("engineTemp.txt=\"82.5\"", "fuelGauge.val=0", "engineTemp.txt=\"82.5\"", "fuelGauge.val=180"), frames());

        manager.activateScreen(screen("2"));
        frames();
        manager.updateSensorData(device(4), new SensorData(BigDecimal.ONE));
        // On screen 2 an update rewrites the list rows through up with their row index, and the
        // row that is ON gets font markup.
        assertEquals(List.of("pumpList.up(\"3^Bilge pump^OFF\",0)", "pumpList.up(\"<font b=1024,p=0>4^Ballast pump^ON\",1)"), frames());
    }

    @Test
    void showsShipPosition() throws IOException {
        manager(output).activateMainScreen();
        frames();
        manager.updateShipPosition(new ShipPosition(59.91, 10.75, 12.5));
        // Only the first three frames are checked, since the update writes other frames after
        // them.
        assertEquals(List.of("latitude.txt=\"59.91\"", "longitude.txt=\"10.75\"", "vesselSpeed.txt=\"12.5\""), frames().subList(0, 3));
    }

    @Test
    void showsOptionsAndCounters() throws IOException {
        manager(output).activateMainScreen();
        manager.updateOption(ScreenManager.OPTION_IP_ADDRESS, "127.0.0.1");
        manager.updateUnreadSensorCounter(3);
        // The readable count is the total minus the unread count: before any total is set it shows
        // 997 for 3 unread, which fits a starting total of 1000.
        assertTrue(frames().containsAll(List.of("ipAddress.txt=\"127.0.0.1\"", "readableSensor.txt=\"997\"", "unreadSensor.txt=\"3\"")));

        manager.updateSensorCounter(10);
        // Indexes 0 to 3 hold latitude, longitude, speed and IP address, since the update rewrites
        // the whole main screen; with a total of 10, readable is 10 − 3 = 7.
        assertEquals(List.of("totalSensor.txt=\"10\"", "readableSensor.txt=\"7\"", "unreadSensor.txt=\"3\""), frames().subList(4, 7));

        // Repeating the same counter and the same option value writes no frame.
        manager.updateSensorCounter(10);
        manager.updateOption(ScreenManager.OPTION_IP_ADDRESS, "127.0.0.1");
        assertEquals(List.of(), frames());
    }

    @Test
    void writesClock() throws Exception {
        manager(output);
        // Waits up to 30 × 100 ms for the clock's first write, which needs no start call.
        for (int i = 0; i < 30 && output.size() == 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(output.toString(StandardCharsets.ISO_8859_1).matches("time\\.txt=\"\\d\\d:\\d\\d\"\u00ff\u00ff\u00ff"));
    }

    @Test
    void reportsFailingOutputToListener() throws Exception {
        manager(new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("link down");
            }
        }).activateMainScreen();
        // activateMainScreen returns normally, and the write failure reaches the listener instead.
        assertInstanceOf(IOException.class, next());
        // the clock's write goes through sendCommand
        assertInstanceOf(IOException.class, next());
    }
}
