/*
 * Gives callers one entry point for tracking-row storage and runs every database call on a pool
 * thread instead of the calling thread. Writes such as insert, marking uploaded, marking expired
 * and deleting are handed to ThreadMangaer as Runnables without waiting for them. Reads are
 * submitted to FutureThreadPool, and the caller blocks on future.get() until the result arrives.
 * Read failures fall back to 0, an empty list or null depending on the method. All work goes to
 * the shared BiliDataBaseManager, built with whichever context reaches it first.
 */
package com.bilibili.track.storage.database;

import android.content.Context;

import com.bilibili.track.config.TrackConfig;
import com.bilibili.track.utils.FutureThreadPool;
import com.bilibili.track.utils.ThreadMangaer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class DbDataHelper {

    private static DbDataHelper INSTANCE;

    public static DbDataHelper getInstance() {
        if (INSTANCE != null) {
            return INSTANCE;
        }
        synchronized (DbDataHelper.class) {
            if (INSTANCE == null) {
                INSTANCE = new DbDataHelper();
            }
        }
        return INSTANCE;
    }

    /**
     * Queued, so the deletion can run after this method returns. count is how many of the oldest
     * uploaded rows to remove.
     */
    public void deleteExpiredData(final Context context, final int count) {
        //　删除数据
        ThreadMangaer.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                BiliDataBaseManager.getInstance(context).delete(count);
            }
        });
    }

    /**
     * Trims the table toward local_max_count rows; for example, 1200 stored rows with a limit of
     * 1000 queue deletion of 200. A limit of "0" disables trimming, and a null or non-numeric
     * limit makes parseInt throw. Only uploaded rows are deleted, so the table can stay above the
     * limit while many rows are unsent.
     */
    public void deteleTrackInfo(Context context, TrackConfig config) {
        int localCount = getInstance().queryCount(context);
        if (Integer.parseInt(config.getLocal_max_count()) == 0) {
            return;
        }
        int deleteCount = localCount - Integer.parseInt(config.getLocal_max_count());//超出本地上限的条数
        if (deleteCount <= 0) {
            return;
        }
        getInstance().deleteExpiredData(context, deleteCount);
    }

    public void insert(final Context context, final BaseBean baseBean) {
        ThreadMangaer.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                BiliDataBaseManager.getInstance(context.getApplicationContext()).insert(baseBean);
            }
        });
    }

    /**
     * Blocks until the pool runs the count; an interrupted or failed task yields 0, which makes
     * deteleTrackInfo skip trimming.
     */
    public int queryCount(final Context context) {
        FutureTask<Integer> future = FutureThreadPool.getInstance().executeTask(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return BiliDataBaseManager.getInstance(context.getApplicationContext()).queryCount();
            }
        });
        try {
            return future.get();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Newest unsent rows of any level; an empty list on failure.
     */
    public List<BaseBean> queryCountBean(final Context context, int count) {
        List<BaseBean> list = new ArrayList<>();
        final int sendCount = count;
        FutureTask<List<BaseBean>> future = FutureThreadPool.getInstance().executeTask(new Callable<List<BaseBean>>() {
            @Override
            public List<BaseBean> call() throws Exception {
                return BiliDataBaseManager.getInstance(context.getApplicationContext()).query(sendCount);
            }
        });
        try {
            return future.get();
        } catch (Exception e) {
            return list;
        }
    }

    /**
     * Filters by logLevel. Unlike the one-level overload it returns null on failure and passes the
     * context itself rather than its application context.
     */
    public List<BaseBean> queryCountBean(final Context context, final String logLevel, final int sendCount) {
        FutureTask<List<BaseBean>> future = FutureThreadPool.getInstance().executeTask(new Callable<List<BaseBean>>() {
            @Override
            public List<BaseBean> call() throws Exception {
                return BiliDataBaseManager.getInstance(context).query(sendCount, logLevel);
            }
        });
        try {
            return future.get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs the same filtered query as the logLevel overload of queryCountBean, but with the
     * application context; null on failure.
     */
    public List<BaseBean> queryNormalCountBean(final Context context, final String logLevel, final int sendCount) {
        FutureTask<List<BaseBean>> future = FutureThreadPool.getInstance().executeTask(new Callable<List<BaseBean>>() {
            @Override
            public List<BaseBean> call() throws Exception {
                return BiliDataBaseManager.getInstance(context.getApplicationContext()).query(sendCount, logLevel);
            }
        });
        try {
            return future.get();
        } catch (Exception e) {

            return null;
        }
    }

    /**
     * 0 on failure, which ReportTrackHelper treats as the smallest backlog band.
     */
    public int queryUnUploadCount(final Context context) {
        FutureTask<Integer> future = FutureThreadPool.getInstance().executeTask(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return BiliDataBaseManager.getInstance(context.getApplicationContext()).queryUnUploadCount();
            }
        });
        try {
            return future.get();
        } catch (Exception e) {

            return 0;
        }
    }

    /**
     * Queues updateExpired, so rows with logTime below time are flagged uploaded without being
     * sent.
     */
    public void updateOverData(final Context context, final long time) {
        ThreadMangaer.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                BiliDataBaseManager.getInstance(context).updateExpired(time);
            }
        });
    }

    /**
     * The flag is written later on the worker, so a read issued right after this call is not
     * ordered after the update.
     */
    public void updateUploadState(final Context context, final BaseBean baseBean) {
        ThreadMangaer.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                BiliDataBaseManager.getInstance(context).update(baseBean);
            }
        });
    }

    /**
     * Marks by _logid, unlike the single-bean overload, which matches game_id.
     */
    public void updateUploadState(final Context context, final List<BaseBean> baseBeans) {
        ThreadMangaer.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                BiliDataBaseManager.getInstance(context).update(baseBeans);
            }
        });
    }
}
