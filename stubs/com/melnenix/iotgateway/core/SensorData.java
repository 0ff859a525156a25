// Stand-in for the IoT gateway's core model class SensorData, which is not available to this
// library; only the members the panel library calls.
package com.melnenix.iotgateway.core;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class SensorData {
  BigDecimal parsedData;
}
