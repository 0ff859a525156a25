/*
 * Drives a Nextion display panel over the configured byte streams. Screens loaded from JSON sit in
 * a ScreenRepository; the update methods change and flag matching components, then refresh writes
 * text, value and list-row commands for the active screen and clears its flags. A ScreenReader
 * created by start feeds panel messages to onMessage, where page messages switch the active screen
 * before the message goes to registered listeners on the executor. A scheduled task writes the
 * clock every five seconds, and all writes hold this object's monitor, so commands from the clock,
 * the reader and update callers do not interleave.
 */
package com.melnenix.gateway.panel.nextion;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.io.Resources;
import com.melnenix.gateway.panel.ByteArrayScreenCommand;
import com.melnenix.gateway.panel.Screen;
import com.melnenix.gateway.panel.ScreenManager;
import com.melnenix.gateway.panel.ScreenManagerConfig;
import com.melnenix.gateway.panel.ScreenMessage;
import com.melnenix.gateway.panel.ScreenMessageListener;
import com.melnenix.gateway.panel.ScreenRepository;
import com.melnenix.gateway.panel.nextion.command.DataRecordInsertCommand;
import com.melnenix.gateway.panel.nextion.command.DataRecordUpCommand;
import com.melnenix.gateway.panel.nextion.command.PageCommand;
import com.melnenix.gateway.panel.nextion.command.TextCommand;
import com.melnenix.gateway.panel.nextion.command.ValueCommand;
import com.melnenix.gateway.panel.nextion.message.CurrentPageMessage;
import com.melnenix.gateway.panel.nextion.message.PageChangedMessage;
import com.melnenix.gateway.panel.nextion.reader.ScreenReader;
import com.melnenix.gateway.panel.nextion.ui.NextionComponent;
import com.melnenix.gateway.panel.nextion.ui.NextionDataRowFormatter;
import com.melnenix.gateway.panel.nextion.ui.NextionScreen;
import com.melnenix.iotgateway.core.Device;
import com.melnenix.iotgateway.core.SensorData;
import com.melnenix.iotgateway.core.ShipPosition;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lombok.NonNull;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NextionScreenManager implements ScreenMessageListener, ScreenManager {

    /**
     * The logger is named after the ScreenManager interface, so its trace output is configured
     * under that name.
     */
    static final Logger logger = LoggerFactory.getLogger(ScreenManager.class);

    /**
     * Screen the panel shows, as set by the last page message or setActiveScreen; null until then,
     * and refresh sends nothing while it is null.
     */
    private final AtomicReference<Screen> activeScreen = new AtomicReference<>();
    /**
     * Created by start and dropped by stop; start refuses while one is running.
     */
    private ScreenReader screenReader;
    /**
     * Taken from the config once when built; every command is written here.
     */
    private OutputStream outputStream;

    private final ScreenManagerConfig config;
    private final ScreenRepository screenRepository;
    private final List<ScreenMessageListener> screenMessageListeners = new ArrayList<>();

    /**
     * Last text per option id, used by updateOption to skip unchanged values and to combine total
     * and unread counts.
     */
    private Map<String, String> options = new HashMap<>();
    /**
     * Panel row index per list entry, keyed componentId~deviceId; a present key means the row was
     * inserted and is later updated in place.
     */
    private Map<String, Integer> indexMap = new HashMap<>();
    /**
     * Next free row index per list component, starting at 0 and raised by one per inserted row.
     */
    private Map<String, AtomicInteger> counterMap = new HashMap<>();
    private Lock lock = new ReentrantLock();
    private NextionDataRowFormatter dataRowFormatter = new NextionDataRowFormatter();

    /**
     * Epoch milliseconds of the last panel message; it stays 0 until one arrives, so idleTime
     * returns the current epoch time until then.
     */
    private long lastOperation;

    public NextionScreenManager(@NonNull Collection<Screen> screens, @NonNull ScreenManagerConfig config) {
        this.screenRepository = new ScreenRepository(screens);
        this.config = config;

        init(config);
    }

    /**
     * The clock first runs one second after construction, then five seconds after each previous
     * run ends, and writes to the panel even before start.
     */
    private void init(ScreenManagerConfig config) {
        this.outputStream = config.getOutputStream();

        //schedule clock
        config.getScheduledExecutorService().scheduleWithFixedDelay(this::updateTime, 1, 5, TimeUnit.SECONDS);
    }

    @Override
    public void onError(Throwable throwable) {
        // Each listener's onError is submitted as its own task on the config executor, so
        // listeners run off this thread and in no fixed order.
        screenMessageListeners.parallelStream().forEach(screenMessageListener -> {
            config.getExecutorService().execute(() -> screenMessageListener.onError(throwable));
        });
    }

    @Override
    public void onMessage(ScreenMessage message) {
        try {
            // The idle time is reset before handling; listeners are notified only when doMessage
            // succeeds, and any exception there or during submission goes to onError instead.
            lastOperation = System.currentTimeMillis();
            doMessage(message);
            screenMessageListeners.parallelStream().forEach(screenMessageListener -> {
                config.getExecutorService().execute(() -> screenMessageListener.onMessage(message));
            });
        } catch (Exception ex) {
            onError(ex);
        }
    }

    /**
     * Pauses the calling thread; refresh uses it to pace commands to the panel.
     */
    private void delay(long delay, TimeUnit unit) {
        try {
            unit.sleep(delay);
        } catch (InterruptedException e) {
            // The interrupt is printed and the thread's interrupt flag restored for its owner.
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    private void updateTime() {
        // Writes local time as two-digit hour and minute, such as 09:05, to the panel component
        // with id time.
        TextCommand textCommand = new TextCommand("time",
                LocalDateTime.now().format(
                        new DateTimeFormatterBuilder()
                                .appendValue(ChronoField.HOUR_OF_DAY, 2)
                                .appendLiteral(':')
                                .appendValue(ChronoField.MINUTE_OF_HOUR, 2)
                                .toFormatter()));

        sendCommand(Optional.of(textCommand));
    }

    /**
     * Writes one command's bytes, and nothing for an empty Optional. Write failures are logged and
     * sent to onError rather than thrown, so refresh moves on to the next component.
     */
    private synchronized void sendCommand(Optional<ByteArrayScreenCommand> command) {
        command.ifPresent(byteArrayScreenCommand -> {
            try {
                if (logger.isTraceEnabled()) {
                    logger.trace("sending command to nextion panel >> {}", byteArrayScreenCommand.prettyPrint());
                }
                outputStream.write(byteArrayScreenCommand.getCommand());
            } catch (IOException e) {
                logger.error("Send {} failed", byteArrayScreenCommand, e);
                onError(e);
            }
        });
    }

    /**
     * Resends every component of the active screen, then clears its changed flags; it does nothing
     * when no page is active yet. Synchronized so the reader thread and update callers never
     * assign row indexes at the same time.
     */
    private synchronized void refresh() {
        if (activeScreen.get() != null) {
            activeScreen.get().getComponentList()
                    .forEach(component -> {
                        Optional<ByteArrayScreenCommand> command = Optional.empty();

                        // TXT and VAL components go out on every refresh, changed or not; READONLY
                        // and any other type send nothing.
                        switch (component.getComponentUpdateType()) {
                            case TXT:
                                command = Optional.of(new TextCommand(component.getId(), component.getTxt()));
                                sendCommand(command);
                                break;

                            case VAL:
                                // intValue drops the fraction, so 12.7 is sent as 12.
                                command = Optional.of(new ValueCommand(component.getId(), component.getVal().intValue()));
                                sendCommand(command);
                                break;

                            case LIST:
                                // DATA_TABLE_CREATED marks a list whose rows have been sent at
                                // least once; any other state forces all rows to go out again.
                                if (component.hasChanges() || component.getState() != NextionComponent.DATA_TABLE_CREATED) {
                                    component.getSensorDevices().forEach(device -> {
                                        // Joins component and device ids, e.g. list1 and device 7
                                        // give list1~7, naming that device's row in the list.
                                        String key = component.getId() + "~" + device.getId();

                                        if (indexMap.containsKey(key)) {
                                            final int index = indexMap.get(key);
                                            // The text is built from this device alone and forms
                                            // the row's state column.
                                            final String state = component.getTxt(sensorDevice -> device.getId().equals(sensorDevice.getId()));
                                            // Row text is the formatter's prefix for the state,
                                            // then id, title and state joined by ^, e.g. prefix
                                            // followed by 7^Pump^OK.
                                            final String commandValue =
                                                    dataRowFormatter.font(state)
                                                            + device.getId() + "^" + device.getTitle() + "^"
                                                            + state;

                                            // An existing row is overwritten at its stored index.
                                            sendCommand(Optional.of(new DataRecordUpCommand(component.getId(), index, commandValue)));
                                        } else {
                                            // A new device takes the list's next index, 0, 1, 2 in
                                            // order of insertion, which later update commands
                                            // reuse; the insert command itself carries no index.
                                            final int index = getCounter(component.getId()).getAndIncrement();
                                            indexMap.put(key, index);

                                            final String state = component.getTxt(sensorDevice -> device.getId().equals(sensorDevice.getId()));
                                            final String commandValue =
                                                    dataRowFormatter.font(state)
                                                            + device.getId() + "^" + device.getTitle() + "^"
                                                            + state;

                                            sendCommand(Optional.of(new DataRecordInsertCommand(component.getId(), commandValue)));
                                        }
                                    });

                                    // Marks the list as sent, so later refreshes skip it until it
                                    // is flagged changed again.
                                    component.setState(NextionComponent.DATA_TABLE_CREATED);
                                }
                                break;

                            case READONLY:
                            default:
                                break;
                        }
                        // Runs after every component, skipped ones included, while the monitor is
                        // held, so a screen of 50 components blocks other writes for at least 500
                        // ms.
                        delay(10, TimeUnit.MILLISECONDS);
                    });

            // Clears flags only on the active screen; components flagged on other screens stay
            // changed until that screen is shown and refreshed.
            screenRepository.sync(activeScreen.get());
        }
    }

    /**
     * Returns the row counter for a list, creating one that starts at 0 the first time that list
     * inserts a row.
     */
    private AtomicInteger getCounter(String componentId) {
        // Only refresh calls this, holding the manager's monitor, so the check and the put cannot
        // race.
        if (counterMap.containsKey(componentId)) {
            return counterMap.get(componentId);
        }

        lock.lock();

        try {
            AtomicInteger counter = new AtomicInteger(0);
            counterMap.put(componentId, counter);
            return counter;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void addListener(ScreenMessageListener listener) {
        // Listeners are kept in a plain list; each receives every message that doMessage handled
        // without error.
        screenMessageListeners.add(listener);
    }

    @Override
    public void updateSensorData(Device device, SensorData sensorData) {
        // Stores the reading on each binding to this device in every matching component and flags
        // them, then refreshes; only the active screen is sent now.
        screenRepository.findAllComponentsByDevice(device).forEach(component -> {
            component.getSensorDevices().forEach(sensorDevice -> {
                if (sensorDevice.getId().equals(device.getId())) {
                    sensorDevice.setActualData(sensorData);
                }
            });
            screenRepository.update(component);
        });

        refresh();
    }

    @Override
    public void updateShipPosition(ShipPosition shipPosition) {
        // Position values go to components with the fixed ids latitude, longitude and vesselSpeed;
        // BigDecimal.valueOf uses the double's string form, so 54.3 is sent as 54.3.
        screenRepository.findAllComponentsById("latitude").forEach(component -> {
            component.setTxt(BigDecimal.valueOf(shipPosition.getLatitude()).toString());
            screenRepository.update(component);
        });
        screenRepository.findAllComponentsById("longitude").forEach(component -> {
            component.setTxt(BigDecimal.valueOf(shipPosition.getLongitude()).toString());
            screenRepository.update(component);
        });
        screenRepository.findAllComponentsById("vesselSpeed").forEach(component -> {
            component.setTxt(BigDecimal.valueOf(shipPosition.getSpeed()).toString());
            screenRepository.update(component);
        });

        refresh();
    }

    @Override
    public void updateSensorCounter(int sensorCounter) {
        // Counters go through updateOption, so an unchanged count triggers no refresh.
        updateOption("totalSensor", sensorCounter + "");
    }

    @Override
    public void updateUnreadSensorCounter(int unreadSensorCounter) {
        updateOption("unreadSensor", unreadSensorCounter + "");
    }

    @Override
    public void updateOption(String optionId, String text) {
        // put returns the previous text, so hasChanges is true for a new id or different text; the
        // new text is stored even for ids the switch ignores.
        Optional<String> oldValue = Optional.ofNullable(options.put(optionId, text));
        boolean hasChanges = !oldValue.isPresent() || !oldValue.get().equals(text);

        switch (optionId) {
            case OPTION_IP_ADDRESS:
                if (hasChanges) {
                    screenRepository.findAllComponentsById("ipAddress").forEach(component -> {
                        component.setTxt(text);
                        screenRepository.update(component);
                    });
                    refresh();
                }
                break;

            case "totalSensor":
            // Both ids take the same path and write the count to components with either id.
            case "sensorCounter":
                if (hasChanges) {
                    // Readable is total minus the stored unread, e.g. total 12 and unread 5 gives
                    // 7; unread is then total minus readable, which is 5 again. Non-numeric text
                    // throws NumberFormatException to the caller after it has been stored.
                    final int readableSensor = Integer.valueOf(text) - Integer.valueOf(options.getOrDefault("unreadSensor", "0"));
                    final int unreadSensor = Integer.valueOf(text) - readableSensor;

                    screenRepository.findAllComponentsById("totalSensor").forEach(component -> {
                        component.setTxt(text);
                        screenRepository.update(component);
                    });
                    screenRepository.findAllComponentsById("sensorCounter").forEach(component -> {
                        component.setTxt(text);
                        screenRepository.update(component);
                    });
                    screenRepository.findAllComponentsById("readableSensor").forEach(component -> {
                        component.setTxt(readableSensor + "");
                        screenRepository.update(component);
                    });
                    screenRepository.findAllComponentsById("unreadSensor").forEach(component -> {
                        component.setTxt(unreadSensor + "");
                        screenRepository.update(component);
                    });

                    refresh();
                }
                break;

            case "unreadSensor":
                if (hasChanges) {
                    // With no stored total, 1000 is used, so unread 5 gives readable 995; total
                    // components are left untouched here.
                    final int readableSensor = Integer.valueOf(options.getOrDefault("totalSensor", "1000")) - Integer.valueOf(text);
                    final int unreadSensor = Integer.valueOf(text);

                    screenRepository.findAllComponentsById("readableSensor").forEach(component -> {
                        component.setTxt(readableSensor + "");
                        screenRepository.update(component);
                    });
                    screenRepository.findAllComponentsById("unreadSensor").forEach(component -> {
                        component.setTxt(unreadSensor + "");
                        screenRepository.update(component);
                    });

                    refresh();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void start() {
        // A running reader makes start throw IllegalStateException; otherwise a new reader is
        // built on the config's input stream and executor.
        if (screenReader != null && screenReader.isRunning()) {
            throw new IllegalStateException("Reader already listening for this input! stop it first");
        }

        screenReader = new ScreenReader(config.getInputStream(), config.getExecutorService());
        // The manager subscribes itself so that reader messages reach onMessage.
        screenReader.addListener(this);
        screenReader.start();
    }

    @Override
    public void stop() {
        // Does nothing when no reader runs; otherwise stops it and drops it so start can build a
        // new one.
        if (screenReader != null && screenReader.isRunning()) {
            screenReader.stop();
            screenReader = null;
        }
    }

    private void doMessage(ScreenMessage message) {
        if (logger.isTraceEnabled()) {
            logger.trace("message read ");
            logger.trace(message.toString());
        }
        // Only page messages change state here; every other type just passes on to listeners.
        if (message instanceof CurrentPageMessage) {
            CurrentPageMessage currentPageMessage = (CurrentPageMessage) message;
            updatePage(currentPageMessage.getCurrentPage());
        } else if (message instanceof PageChangedMessage) {
            PageChangedMessage pageChangedMessage = (PageChangedMessage) message;
            updatePage(pageChangedMessage.getToPage());
        }
    }

    private void updatePage(int page) {
        // Every screen is passivated first, then the one whose id or alias equals the page number
        // as text, e.g. page 2 matches id 2 or alias 2, is activated, made current and refreshed.
        // If none matches, all screens stay passive and activeScreen keeps its previous value.
        screenRepository.findAll().stream().forEach(Screen::passivate);

        screenRepository.findAll().stream()
                .filter(screen -> screen.getId().equals(page + "") || Optional.ofNullable(screen.getAlias()).orElse("").equals(page + ""))
                .findFirst()
                .ifPresent(screen -> {
                    screen.activate();
                    activeScreen.set(screen);
                    refresh();
                });
    }

    @Override
    public void activateScreen(Screen screen) {
        // Skips the switch when a screen with the same id is already active; write errors go to
        // onError instead of the caller.
        if (activeScreen.get() == null || !activeScreen.get().getId().equals(screen.getId())) {
            try {
                // setActiveScreen parses the id as an int, so a non-numeric id throws
                // NumberFormatException, which this catch does not cover.
                setActiveScreen(screen.getId());
            } catch (IOException | InterruptedException e) {
                onError(e);
            }
        }
    }

    @Override
    public void activateMainScreen() {
        try {
            // The main screen is page 0; the page command is written even when that page is
            // already shown.
            setActiveScreen("0");
        } catch (IOException | InterruptedException e) {
            onError(e);
        }
    }

    private void setActiveScreen(String screenId) throws IOException, InterruptedException {
        // The page command goes out first, then local state changes as for a page message.
        PageCommand command = new PageCommand(screenId);

        if (logger.isTraceEnabled()) {
            logger.trace("activate screen command >> {}", command.prettyPrint());
        }

        // Written under the monitor that sendCommand holds, so it cannot interleave with a clock
        // write.
        synchronized (this) {
            outputStream.write(command.getCommand());
        }

        // Local state switches at once without waiting for the panel; a later page message for the
        // same page repeats the switch.
        updatePage(Integer.parseInt(screenId));
    }

    /**
     * Counts screens in the repository after equal screens were merged.
     */
    public int getScreenCounter() {
        return screenRepository.findAll().size();
    }

    @Override
    public Screen getActiveScreen() {
        return activeScreen.get();
    }

    @Override
    public long idleTime() {
        // Milliseconds since the last panel message was handled.
        return System.currentTimeMillis() - lastOperation;
    }

    public static ScreenManager loadJsonFile(ScreenManagerConfig config, File file) throws IOException {
        // The file is read as UTF-8 and parsed as in loadJson.
        String json = FileUtils.readFileToString(file, "UTF-8");
        return loadJson(config, json);
    }

    public static ScreenManager loadResource(ScreenManagerConfig config, URL resource) throws IOException {
        String json = Resources.toString(resource, StandardCharsets.UTF_8);
        return loadJson(config, json);
    }

    public static ScreenManager loadJson(ScreenManagerConfig config, String json) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        // The JSON must be an array of NextionScreen objects; the raw cast lets the set of
        // NextionScreen pass as a set of Screen.
        Set<Screen> screens = (Set) objectMapper.readValue(json, new TypeReference<HashSet<NextionScreen>>() {});
        // Building the manager starts its clock task, so every load schedules another one on the
        // config's scheduler.
        return new NextionScreenManager(screens, config);
    }

    public static ScreenManager forVersion(ScreenManagerConfig config, String version) throws IOException {
        // Screens come from the classpath resource nextion-screens-<version>.json; Guava's
        // getResource throws IllegalArgumentException when it is not found.
        URL url = Resources.getResource("nextion-screens-" + version + ".json");
        String json = Resources.toString(url, StandardCharsets.UTF_8);

        return loadJson(config, json);
    }

}
