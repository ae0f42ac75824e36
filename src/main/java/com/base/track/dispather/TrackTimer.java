/*
 * Runs a callback repeatedly on its own background thread. start creates a HandlerThread and a
 * Handler on its looper, then posts one message at once. Each handled message calls the callback
 * and posts the next message after the current interval. callback and interval are read each time
 * a message is handled, so changes made after start apply from the next run. quit stops the
 * looper, which ends the cycle.
 */
package com.base.track.dispather;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * 定时报数
 */
public class TrackTimer {

    public interface TrackLooperCallback {
        void onCallback();
    }

    private HandlerThread mThread;
    private static TrackTimer instance;
    /**
     * The default period is 30 000 ms; sendEmptyMessageDelayed reads it as milliseconds.
     */
    private long interval = 30 * 1000;
    private TrackLooperCallback callback;
    private Handler mHandler;

    private TrackTimer() {
    }

    public static TrackTimer getInstance() {
        if (instance == null) {
            synchronized (TrackTimer.class) {
                if (instance == null) {
                    instance = new TrackTimer();
                }
            }
        }
        return instance;
    }


    public void quit(){
        if(mThread != null){
            mThread.quit();
        }
    }

    public TrackTimer setCallback(TrackLooperCallback mloopCallback) {
        this.callback = mloopCallback;
        return this;
    }

    public TrackTimer setInterval(long interval) {
        this.interval = interval;
        return this;
    }


    public void start() {
        try {
            mThread = new HandlerThread("TrackLooper");
            mThread.start();
            mHandler = new Handler(mThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (callback != null) {
                        callback.onCallback();
                    }
                    // The next run is scheduled only after the callback returns, so the period
                    // runs from the end of one run to the start of the next, and a slow callback
                    // stretches the cycle.
                    mHandler.sendEmptyMessageDelayed(0, interval);
                }
            };
            mHandler.sendEmptyMessage(0);
        } catch (Exception e) {
        }

    }
}
