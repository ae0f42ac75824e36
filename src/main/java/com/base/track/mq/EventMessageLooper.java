/*
 * A single named HandlerThread that drains EventMessageQueue. Every put signals it with a WHAT
 * message, and each such message takes one EventMessage and hands it to EventMessageHandler.
 * startLooper must run before the first put, because sendMessage uses mHandler, which only
 * startLooper creates.
 */
package com.base.track.mq;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * 事件处理线程
 */
public class EventMessageLooper extends HandlerThread {
    private Handler mHandler;
    private static final String NAME= "EventMessageLooper";
    private static final int WHAT = 0x02;
    private static EventMessageLooper mInstance;

    private EventMessageLooper() {
        super(NAME);
    }

    public static EventMessageLooper getInstance() {
        if (mInstance == null) {
            synchronized (EventMessageLooper.class) {
                if (mInstance == null) {
                    mInstance = new EventMessageLooper();
                }
            }
        }
        return mInstance;
    }

    void sendMessage() {
        mHandler.sendEmptyMessage(WHAT);
    }


    public void startLooper(){
        try {
            // start must come before getLooper, which blocks until the thread has created its
            // looper.
            mInstance.start();
            mHandler = new Handler(mInstance.getLooper()){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == WHAT) {
                        // Each signal takes exactly one message, and take blocks this thread if
                        // the deque is empty.
                        EventMessageHandler.getInstance().handleMessage(EventMessageQueue.getInstance().take());
                    }
                }
            };
        }catch (Exception e){
        }
    }
}
