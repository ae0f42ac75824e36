/*
 * Wraps one writable SQLite database whose BaseBean table holds tracking rows, with an Uploaded
 * flag of 0 or 1 separating rows still to send from sent ones. Inserts store a row with its
 * logTime. Reads return the newest unsent rows, optionally of one logLevel. Updates set Uploaded
 * to 1 by _logid list, by game_id or by age, and deletes remove the oldest already-sent rows in
 * chunks of 50. The query, insert, update and delete methods catch their own exceptions and return
 * an empty or partial list, zero or nothing, so a failed statement is silent.
 */
package com.bilibili.track.storage.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class BiliDataBaseManager {
    /**
     * volatile so the double-checked getInstance publishes a fully constructed manager to other
     * threads.
     */
    private static volatile BiliDataBaseManager INSTANCE;
    private Context context;
    private BiliDatabaseHelper helper;
    /**
     * Opened writable once in the constructor and reused by every statement.
     */
    private SQLiteDatabase database;

    public BiliDataBaseManager(Context context) {
        this.context = context;
        helper = new BiliDatabaseHelper(context);
        database = helper.getWritableDatabase();
    }

    /**
     * Reads columns by position, so it depends on select * returning the table's columns in
     * exactly this order, from the id at index 0 to trackSn at index 17. Reordering or inserting a
     * column in the schema shifts every field. is_focus and Uploaded are stored as 1/0 integers.
     */
    private BaseBean getBeanByCursor(Cursor cursor) {
        BaseBean baseBean = new BaseBean();
        baseBean.setLogid(cursor.getInt(0));
        baseBean.setEventId(cursor.getString(1));
        baseBean.setTrackDetail(cursor.getString(2));
        baseBean.setPageName(cursor.getString(3));
        baseBean.setLogType(cursor.getString(4));
        baseBean.setUser_id(cursor.getString(5));
        baseBean.setDeviceInfo(cursor.getString(6));
        baseBean.setLogLevel(cursor.getString(7));
        baseBean.setTrace_id(cursor.getString(8));
        baseBean.setServer_id(cursor.getString(9));
        baseBean.setGame_id(cursor.getString(10));
        baseBean.setSdk_ver(cursor.getString(11));
        baseBean.setApp_id(cursor.getString(12));
        baseBean.setModel_name(cursor.getString(13));
        baseBean.setIs_focus(cursor.getInt(14) == 1 ? true : false);
        baseBean.setUploaded(cursor.getInt(15) == 1 ? true : false);
        baseBean.setLogTime(cursor.getLong(16));
        baseBean.setTrackSn(cursor.getInt(17));
        return baseBean;
    }

    /**
     * The first caller's context builds the manager and its database helper; later contexts are
     * ignored.
     */
    public static BiliDataBaseManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (BiliDataBaseManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BiliDataBaseManager(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Removes up to count of the oldest rows already marked uploaded. Unsent rows are not selected
     * by queryOldest, so fewer than count may be removed.
     */
    public void delete(int count) {
        delete(queryOldest(count));
    }

    public void delete(List<BaseBean> list) {
        if (list == null) {
            return;
        }
        try {
            //每次最多删除 50 条
            int size = 50;
            int total = list.size();
            // Ceiling division: 120 rows give len 3, and the line below yields chunks of 50, 50
            // and 20.
            int len = (total + size - 1) / size;
            for (int i = 0; i < len; i++) {
                int chunk = Math.min(size, total - i * size);
                String[] args = new String[chunk];
                StringBuilder builder = new StringBuilder();
                for (int j = 0; j < chunk; j++) {
                    BaseBean baseBean = list.get(i * size + j);
                    args[j] = String.valueOf(baseBean.getLogid());
                    builder.append("?,");
                }
                // Drops the trailing comma so the placeholders read "?,?,?"; chunk is at least 1
                // here, so the builder is never empty.
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                String sql = "delete from " + "BaseBean" + "  where _logid in (" + builder.toString() + ")";
                database.execSQL(sql, args);
            }
        } catch (Exception e) {
            return;
        }
    }

    public void insert(BaseBean bean) {
        try {
            // Values must stay in the same order as the column list in the statement below. _logid
            // appears in neither.
            Object[] objects = new Object[]{
                    bean.getEventId(),
                    bean.getTrackDetail(),
                    bean.getPageName(),
                    bean.getLogType(),
                    bean.getUser_id(),
                    bean.getDeviceInfo(),
                    bean.getLogLevel(),
                    bean.getTrace_id(),
                    bean.getServer_id(),
                    bean.getGame_id(),
                    bean.getSdk_ver(),
                    bean.getApp_id(),
                    bean.getModel_name(),
                    bean.isIs_focus() ? 1 : 0,
                    bean.isUploaded() ? 1 : 0,
                    bean.getLogTime(),
                    bean.getTrackSn()};
            String sql = "insert into " + "BaseBean" + " ( " +
                    "eventId, trackDetail, pageName, logType, user_id,  deviceInfo, logLevel, " +
                    "trace_id, server_id, game_id, sdk_ver, app_id, model_name, is_focus, Uploaded, logTime, trackSn ) values ( " +
                    "? , ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            database.execSQL(sql, objects);
        } catch (Exception e) {
            //本地插入数据库失败
        }
    }

    /**
     * Returns up to count unsent rows of any level, newest logTime first. On error it returns
     * whatever was read so far, and the finally block closes the cursor on every path.
     */
    public List<BaseBean> query(int count) {
        List<BaseBean> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "select * from " + "BaseBean" + " where Uploaded = 0 order by " + "logTime desc";
            sql += " limit ?";
            cursor = database.rawQuery(sql, new String[]{String.valueOf(count)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        BaseBean baseBean = getBeanByCursor(cursor);
                        list.add(baseBean);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Same as query(int) but only rows whose logLevel equals the given string exactly; count and
     * logLevel are bound as parameters.
     */
    public List<BaseBean> query(int count, String logLevel) {
        List<BaseBean> list = new ArrayList<BaseBean>();
        Cursor cursor = null;
        try {
            String sql = "select * from " + "BaseBean" + " where Uploaded = 0 and logLevel = ? order by " + "logTime desc";
            sql += " limit ? ";
            cursor = database.rawQuery(sql, new String[]{logLevel, String.valueOf(count)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        list.add(getBeanByCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            return list;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Counts every row, sent or not, by running select * and reading the cursor size; returns 0 on
     * error.
     */
    public int queryCount() {
        Cursor cursor = null;
        int count = 0;
        try {
            String sql = "select * from " + "BaseBean";
            cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Counts unsent rows (Uploaded = 0).
     */
    public int queryUnUploadCount() {
        Cursor cursor = null;
        int count = 0;
        try {
            // ReportTrackHelper sizes batches from this count; 0 on error places the backlog in
            // the smallest band.
            String sql = "select * from BaseBean where Uploaded = 0 ";
            cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Only rows already uploaded, oldest logTime first, so trimming removes sent history before
     * anything newer.
     */
    public List<BaseBean> queryOldest(int count) {
        List<BaseBean> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "select * from " + "BaseBean" + " where Uploaded = 1 ";
            sql += "order by " + "logTime" + " asc limit ? ";
            cursor = database.rawQuery(sql, new String[]{String.valueOf(count)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        list.add(getBeanByCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Matches by game_id, not _logid, so every stored row sharing the bean's game_id becomes
     * Uploaded = 1. A null bean returns before any SQL runs.
     */
    public void update(BaseBean bean) {
        try {
            if (bean == null) {
                return;
            }
            String sql = "update " + "BaseBean" + " set " + "Uploaded" + " = 1 where game_id = ?";
            database.execSQL(sql, new Object[]{bean.getGame_id()});
        } catch (Exception e) {

        }
    }

    /**
     * Marks exactly the listed rows by _logid in one statement with one bound placeholder per row;
     * for example, three beans give "in (?,?,?)". A null list does nothing.
     */
    public void update(List<BaseBean> list) {
        try {
            if (list == null) {
                return;
            }
            String[] args = new String[list.size()];
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                BaseBean baseBean = list.get(i);
                args[i] = String.valueOf(baseBean.getLogid());
                builder.append("?,");
            }

            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            String sql = "update " + "BaseBean" + " set " + "Uploaded" + " = 1 where _logid in (" + builder.toString() + ")";
            database.execSQL(sql, args);
        } catch (Exception e) {

        }
    }

    //将早于指定时间的数据标记为已上传
    public void updateExpired(long startTime) {
        try {
            // Strictly less than: a row whose logTime equals startTime stays unsent. Flagged rows
            // are never sent and become candidates for queryOldest deletion.
            String sql = "update " + "BaseBean" + " set " + "Uploaded" + " = 1 where  " + "" + "logTime" + " < " + startTime;
            database.execSQL(sql);
        } catch (Exception e) {

        }
    }
}
