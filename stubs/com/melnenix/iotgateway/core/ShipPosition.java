// Stand-in for the IoT gateway's core model class ShipPosition, which is not available to this
// library; only the members the panel library calls.
package com.melnenix.iotgateway.core;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ShipPosition {
  double latitude;
  double longitude;
  double speed;
}
