/*
 * An unbounded blocking deque shared by producers and the EventMessageLooper thread. put appends
 * at the tail and then signals the looper, and take removes from the head, so messages are handled
 * in the order they arrived.
 */
package com.base.track.mq;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * 事件消息队列
 * 双端队列，给队列的头部或尾部添加或者删除元素
 */
public class EventMessageQueue {
    private LinkedBlockingDeque<EventMessage> deque;
    private static volatile EventMessageQueue mInstance;


    private EventMessageQueue(){
        deque = new LinkedBlockingDeque<>();
    }
    public static EventMessageQueue getInstance(){
        if(mInstance==null){
            synchronized (EventMessageQueue.class){
                if(mInstance==null){
                    mInstance = new   EventMessageQueue();
                }
            }
        }
        return mInstance;
    }

    /**
     * 向Queue队列中插入数据
     */
    public void put(EventMessage message) {
        try {
            // put on an unbounded deque never waits for space. If it is interrupted, the message
            // is neither queued nor signalled.
            deque.put(message);
            EventMessageLooper.getInstance().sendMessage();
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * 从Queue中拿数据
     */
    EventMessage take() {
        try {
            return deque.take();
        } catch (InterruptedException e) {
            // An interruption returns null, which EventMessageHandler ignores.
            return null;
        }
    }

}
