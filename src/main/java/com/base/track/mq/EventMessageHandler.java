/*
 * Dispatches each EventMessage taken from the queue by its type. Type 1 stores the bean through
 * TrackActions, type 2 reads stored info, and type 3 stores the bean and also reports it at once
 * through ReportTrackInfo. It runs on the EventMessageLooper thread. A null message, which take
 * returns when interrupted, and any other type are ignored.
 */
package com.base.track.mq;

import com.base.track.constants.GlobeContext;
import com.base.track.dispather.TrackActions;
import com.base.track.report.ReportTrackInfo;

/**
 * 消息处理者，该类用于解析Queue中获取到的Message对象.
 */
public class EventMessageHandler {
    private static EventMessageHandler mInstance;

    static EventMessageHandler getInstance(){
        if(mInstance==null){
            synchronized (EventMessageHandler.class){
                if(mInstance==null){
                    mInstance = new EventMessageHandler();
                }
            }
        }
        return mInstance;
    }

    void handleMessage(EventMessage eventMessage) {
        if(eventMessage == null)
            return;

        switch (eventMessage.getType()) {
            case 1:
                // 保存数据
                TrackActions.getInstance().writeTrackInfo(eventMessage.getBaseBean(), GlobeContext.getGlobeContext());
                break;
            case 2:
                // 读取数据
                TrackActions.getInstance().readTrackInfo(GlobeContext.getGlobeContext());
                break;
            case 3:
                // 保存并立即上报
                TrackActions.getInstance().writeTrackInfo(eventMessage.getBaseBean(), GlobeContext.getGlobeContext());
                ReportTrackInfo.getInstance(GlobeContext.getGlobeContext()).reportQuickInfo(eventMessage.getBaseBean());
                break;
            default:
        }
    }
}
