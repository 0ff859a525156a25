// Stand-in for the IoT gateway's core model class Device, which is not available to this library;
// only the members the panel library calls.
package com.melnenix.iotgateway.core;

import java.io.Serializable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class Device implements Serializable {
  Long id;
  String title;
  Object actualData;
}
