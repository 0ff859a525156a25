/*
 * Drives an attached display panel: chooses the shown screen, pushes sensor, position, counter and
 * option values to its components, and passes panel messages to listeners while started.
 * OPTION_IP_ADDRESS is an option id accepted by updateOption.
 */
package com.melnenix.gateway.panel;

import com.melnenix.iotgateway.core.Device;
import com.melnenix.iotgateway.core.SensorData;
import com.melnenix.iotgateway.core.ShipPosition;

public interface ScreenManager {

  String OPTION_IP_ADDRESS = "ipAddress";

  void activateScreen(Screen screen);
  void activateMainScreen();
  Screen getActiveScreen();
  long idleTime();
  void addListener(ScreenMessageListener listener);
  void updateSensorData(Device device, SensorData sensorData);
  void updateShipPosition(ShipPosition shipPosition);

  void updateSensorCounter(int sensorCounter);
  void updateUnreadSensorCounter(int unreadSensorCounter);
  void updateOption(String id, String value);

  void start();
  void stop();
}
