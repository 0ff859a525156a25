/*
 * Drives the panel library end to end against NextionPanelStandIn, which supplies both streams,
 * prints each frame it receives and sends the frames main asks for. main starts the manager,
 * pushes position, option, counter and sensor updates, and makes the panel report page 1 and then
 * a change to page 2. It also writes raw get and sendme queries and prints whatever reaches the
 * listener. The sleeps give the manager's reader time to act on each panel frame before the next
 * update is made.
 */
package com.melnenix.gateway.panel.example;

import com.melnenix.gateway.panel.ScreenManager;
import com.melnenix.gateway.panel.ScreenManagerConfig;
import com.melnenix.gateway.panel.ScreenManagerFactory;
import com.melnenix.gateway.panel.ScreenMessage;
import com.melnenix.gateway.panel.ScreenMessageListener;
import com.melnenix.gateway.panel.nextion.command.QueryTextCommand;
import com.melnenix.gateway.panel.nextion.command.SendmeCommand;
import com.melnenix.gateway.panel.nextion.standin.NextionPanelStandIn;
import com.melnenix.iotgateway.core.Device;
import com.melnenix.iotgateway.core.SensorData;
import com.melnenix.iotgateway.core.ShipPosition;

import java.math.BigDecimal;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Plays the gateway's part against the panel stand-in: opens the layout of version 1, pushes data
 * and prints what the panel receives and what the listener gets.
 */
public class PanelExample {

    public static void main(String[] args) throws Exception {
        NextionPanelStandIn panel = new NextionPanelStandIn();
        ExecutorService executorService = Executors.newCachedThreadPool();
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        ScreenManagerConfig config = ScreenManagerConfig.builder()
                .inputStream(panel.getInputStream())
                .outputStream(panel.getOutputStream())
                .executorService(executorService)
                .scheduledExecutorService(scheduledExecutorService)
                .build();

        // The factory opens layout basic, version 1, for the nextion brand; its tests show three
        // screens, with ids 0 to 2.
        ScreenManager screenManager = ScreenManagerFactory.forName(config, "nextion", "basic", "1");
        screenManager.addListener(new ScreenMessageListener() {
            @Override
            public void onMessage(ScreenMessage message) {
                System.out.println("listener got: " + message);
            }

            @Override
            public void onError(Throwable throwable) {
                System.out.println("listener error: " + throwable);
            }
        });
        // Only after start does the manager read the panel's frames and notify the listener; a
        // second start throws IllegalStateException.
        screenManager.start();

        screenManager.activateMainScreen();
        screenManager.updateShipPosition(new ShipPosition(59.91, 10.75, 12.5));
        screenManager.updateOption(ScreenManager.OPTION_IP_ADDRESS, "127.0.0.1");
        screenManager.updateSensorCounter(5);
        screenManager.updateUnreadSensorCounter(1);

        // A current-page frame for page 1 makes screen 1 active, so the next two updates are drawn
        // on its engineTemp and fuelGauge fields, as 82.5 and 180 in the tests.
        panel.send(0x66, 1);
        Thread.sleep(500);
        screenManager.updateSensorData(device(1), new SensorData(new BigDecimal("82.46")));
        screenManager.updateSensorData(device(2), new SensorData(new BigDecimal("50")));

        // A page change from 1 to 2 makes screen 2, with its pump and alarm lists, the active one.
        panel.send(0x65, 1, 2, 0);
        Thread.sleep(500);
        screenManager.updateSensorData(device(3), new SensorData(BigDecimal.ONE));

        config.getOutputStream().write(new QueryTextCommand("ipAddress").getCommand());
        config.getOutputStream().write(new SendmeCommand().getCommand());
        Thread.sleep(1000);

        // stop comes before the pools shut down, so the manager is not left running on executors
        // that no longer accept work.
        screenManager.stop();
        executorService.shutdown();
        scheduledExecutorService.shutdown();
    }

    private static Device device(long id) {
        Device device = new Device();
        device.setId(id);
        return device;
    }
}
