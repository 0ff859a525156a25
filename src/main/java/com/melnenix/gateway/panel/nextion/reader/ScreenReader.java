/*
 * Owns the background reader for a panel's input stream and fans every parsed message out to
 * registered listeners. start runs a ScreenDataReader on a new thread; that thread calls
 * onMessage, which submits one task per listener to the given executor, so listeners run off the
 * reading thread.
 */
package com.melnenix.gateway.panel.nextion.reader;

import com.melnenix.gateway.panel.ScreenMessage;
import com.melnenix.gateway.panel.ScreenMessageListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class ScreenReader {

    final List<ScreenMessageListener> screenMessageListeners = new ArrayList<>();
    final ExecutorService executorService;
    final ScreenDataReader reader;
    private Thread thread;


    public ScreenReader(InputStream inputStream, ExecutorService executorService) {
        this.executorService = executorService;
        this.reader = new ScreenDataReader(this, inputStream);
    }

    public void onMessage(ScreenMessage message) {
        // Each listener gets a separate executor task, so delivery order across listeners is not
        // fixed.
        screenMessageListeners.parallelStream().forEach(screenMessageListener -> executorService.execute(() -> screenMessageListener.onMessage(message)));
    }

    public void addListener(ScreenMessageListener listener) {
        this.screenMessageListeners.add(listener);
    }

    public void removeListener(ScreenMessageListener listener) {
        this.screenMessageListeners.remove(listener);
    }


    public void start() {
        // Refuses a second start only while the earlier thread is alive and the reader still runs.
        if (thread != null && thread.isAlive() && reader != null && reader.isRunning()) {
            throw new IllegalStateException("Reader is already running");
        }

        thread = new Thread(reader);
        thread.start();
    }

    public void stop() {
        if (isRunning()) {
            // Only clears the reader's flag; its thread exits after the current loop pass.
            reader.stop();
        }
    }


    public boolean isRunning() {
        return reader != null && reader.isRunning();
    }
}
