/*
 * Chooses a screen manager by panel brand, case-insensitively; only nextion is handled, loading
 * screens for the given version, and other brands throw IllegalArgumentException naming brand,
 * model and version.
 */
package com.melnenix.gateway.panel;

import com.melnenix.gateway.panel.nextion.NextionScreenManager;

import java.io.IOException;

public class ScreenManagerFactory {

  public static final String BRAND_NEXTION = "nextion";

  public static ScreenManager forName(ScreenManagerConfig config, String brand, String model, String version) throws IOException {
      if (BRAND_NEXTION.equalsIgnoreCase(brand)) {
          return NextionScreenManager.forVersion(config, version);
      }

      throw new IllegalArgumentException(brand + " " + model + " " + version + " panel monitor is not compatible");
  }

}
