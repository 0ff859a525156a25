/*
 * Polls an input stream one byte at a time on its own thread, feeds each byte to a
 * ScreenMessageParser and hands every completed message to the owning ScreenReader. When no byte
 * is waiting, or the stream is null and read throws, it sleeps briefly and tries again until stop
 * clears the running flag.
 */
package com.melnenix.gateway.panel.nextion.reader;

import com.melnenix.gateway.panel.ScreenMessage;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScreenDataReader implements Runnable {

    private static final int SLEEP_TIME = 100;
    private static final Logger LOGGER = LoggerFactory.getLogger(ScreenDataReader.class);

    private final InputStream inputStream;
    private final ScreenReader screenReader;
    private final ScreenMessageParser messageParser;
    /**
     * Volatile so a stop call from another thread ends the loop on its next pass.
     */
    private volatile boolean isRunning = true;

    public ScreenDataReader(ScreenReader screenReader, InputStream inputStream) {
        this.messageParser = new ScreenMessageParser();
        this.screenReader = screenReader;
        this.inputStream = inputStream;
    }

    boolean isRunning() {
        return this.isRunning;
    }

    public void stop() {
        this.isRunning = false;
    }

    private int read() throws IOException {
        if (this.inputStream != null) {
            // Returns -1 when no byte is waiting, so run sleeps instead of blocking inside read.
            return inputStream.available() > 0 ? inputStream.read() : -1;
        }

        throw new IOException("input stream not available");
    }

    private void sleep() {
        try {
            // An interrupt is swallowed here, so only stop ends the loop.
            Thread.sleep(SLEEP_TIME);
        } catch (InterruptedException e) {
        }
    }

    @Override
    public void run() {

        while (isRunning()) {
            try {
                int read = read();

                if (read > -1) {
                    ScreenMessage message = messageParser.read(read);

                    if (message != null)
                        screenReader.onMessage(message);
                } else {
                    sleep();
                }
            } catch (IOException e) {
                sleep();
            }
        }
    }
}
