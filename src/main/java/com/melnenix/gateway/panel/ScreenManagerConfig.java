/*
 * Holds the panel's input and output streams and the executors a screen manager uses;
 * NextionScreenManager reads the output stream and scheduler when built and the input stream on
 * start.
 */
package com.melnenix.gateway.panel;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ScreenManagerConfig {
  InputStream inputStream;
  OutputStream outputStream;
  ExecutorService executorService;
  ScheduledExecutorService scheduledExecutorService;
}
