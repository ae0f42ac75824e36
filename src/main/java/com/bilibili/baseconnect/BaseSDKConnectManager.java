/*
 * Forwards the tracking and OAID calls of the BaseSDKConnect interface to a class that is loaded
 * by name at run time, so the app runs whether or not that class is packaged. getInstance creates
 * the single manager and one instance of the loaded class. Each forwarding method then looks up
 * its target by name and parameter types and invokes it on that shared instance, re-creating the
 * instance first if it is null. Every reflective failure is caught and dropped, so a call made
 * while the class is absent has no effect. Remote config flows from setTrackConfig to
 * onConfigSuccess, which sets the open flag on the instance and stores it through SPUtil for
 * getTrackConfig to read.
 */
package com.bilibili.baseconnect;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

/**
 * com.bilibili.baseconnect
 * 对外方法管理类，通过反射分发给 Track SDK
 */
public class BaseSDKConnectManager implements BaseSDKConnect {
    /**
     * The single manager returned by getInstance, created once under the class lock.
     */
    private static BaseSDKConnectManager baseSDKConnectImp = null;
    /**
     * Cached after the first successful Class.forName; it stays null while loading fails, so each
     * later newTrackObject retries the load.
     */
    private static Class<?> trackClazz;
    private Context context;
    /**
     * Static, so the callback from the latest getOaid call with a non-null argument is shared by
     * all callers and replaces the one before it.
     */
    private static OaidCallback callback;
    /**
     * Shared instance that every forwarding method invokes on; it is null when loading or
     * construction failed.
     */
    private static Object trackObject = null;

    /**
     * The whole check-and-create step runs under the class lock, so two threads calling first at
     * the same moment get one manager and one instance. The instance is made here only on first
     * creation; after that the forwarding methods fill it in when it is null.
     */
    public static BaseSDKConnectManager getInstance() {
        synchronized (BaseSDKConnectManager.class) {
            if (baseSDKConnectImp == null) {
                baseSDKConnectImp = new BaseSDKConnectManager();
                trackObject = newTrackObject();
            }
            return baseSDKConnectImp;
        }
    }

    /**
     * Returns a new instance on each call, or null when the class is missing or its no-argument
     * constructor fails or cannot be reached; the caller stores the result in trackObject.
     */
    private static Object newTrackObject() {

        try {
            synchronized (BaseSDKConnectManager.class) {
                if (trackClazz == null) {
                    trackClazz = Class.forName("com.bilibili.track.Track");
                }
            }
            // This runs outside the lock; if trackClazz is still null it throws a
            // NullPointerException, and the catch turns that into null.
            return trackClazz.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void initTrack(boolean isOpen, Application application, String buvid, String appId, String udid,
                          String serverId, String channelId, String merchantId, String sdkType) {
        try {
            context = application;
            if (trackObject == null) {
                trackObject = newTrackObject();
            }
            // The parameter types must match the target's declared signature exactly, or getMethod
            // throws NoSuchMethodException and the call is silently skipped.
            Method method = trackClazz.getMethod("init", boolean.class, Application.class,
                    String.class, String.class, String.class, String.class, String.class, String.class, String.class);
            method.invoke(trackObject, isOpen, application, buvid, appId, udid, serverId, channelId, merchantId, sdkType);
        } catch (Exception e) {
        }
    }

    public boolean getTrackConfig(Context context) {
        if (context == null) return false;
        // Returns the flag last stored by saveTrackConfig, or false when nothing has been stored.
        boolean isOpen = (boolean) SPUtil.get(context, BaseSDKConstant.TRACKOPEN, false);

        return isOpen;
    }

    public void saveTrackConfig(Context context, boolean isOpen) {
        if (context == null) return;
        SPUtil.put(context, BaseSDKConstant.TRACKOPEN, isOpen);
    }

    //判断是否开启上报
    @Override
    public void onConfigSuccess(Context context, String logState, int percent) {
        boolean isOpen = false;
        // Math.random() is in [0, 1), so this is 1 to 100. With percent 30, 1 to 30 pass, which
        // is 30 in 100. A percent of 0 or less never opens; 100 or more always opens.
        int randomNum = (int) (Math.random() * 100 + 1);
        // Both checks must pass: logState must be exactly "1" and the draw must fall within
        // percent. With logState "0" the flag is set to false even at percent 100.
        if (logState != null && logState.equals("1") && randomNum <= percent) {
            isOpen = true;
        }

        try {
            if (trackObject == null) {
                trackObject = newTrackObject();
            }
            Method method = trackClazz.getMethod("setIsOpen", Context.class,
                    boolean.class);
            method.invoke(trackObject, context, isOpen);
            // The flag is stored only after the reflective call succeeds; if that call throws, the
            // saved flag keeps its previous value.
            saveTrackConfig(context, isOpen);
        } catch (Exception e) {
        }
    }

    /**
     * Expects a response like
     * {"baseCmptConfig":{"trackData":"{\"logState\":\"1\",\"androidPersent\":30}"}}, where
     * trackData is itself a JSON string that is parsed a second time. A missing key or malformed
     * JSON throws into the empty catch and leaves the open flag unchanged.
     */
    public void setTrackConfig(Context context, String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            String baseCmptConfig = jsonObject.getJSONObject("baseCmptConfig").getString("trackData");
            JSONObject newJsonObject = new JSONObject(baseCmptConfig);
            String logState = newJsonObject.getString("logState");
            if (logState != null) {
                // optInt gives 0 when the key is absent or not a number, and a percent of 0 closes
                // reporting.
                int percent = newJsonObject.optInt("androidPersent");
                onConfigSuccess(context, logState, percent);
            }
        } catch (Exception e) {
        }

    }


    @Override
    public void reportPageViewEvent(boolean logFlow, String ev, String pg_id, String pg_name, String bus_params, Map<String, String> exParams) {
        try {
            if (trackObject == null) {
                trackObject = newTrackObject();
            }
            Method method = trackClazz.getMethod("reportPageViewEvent", boolean.class, String.class,
                    String.class, String.class, String.class, Map.class);
            method.invoke(trackObject, logFlow, ev, pg_id, pg_name, bus_params, exParams);
        } catch (Exception e) {
        }
    }

    @Override
    public void reportClickEvent(boolean logFlow, String ev, String travelOn, String curPage, String clickId, Map<String, String> exParams) {

        try {
            if (trackObject == null) {
                trackObject = newTrackObject();
            }
            Method method = trackClazz.getMethod("reportClickEvent", boolean.class, String.class,
                    String.class, String.class, String.class, Map.class);
            method.invoke(trackObject, logFlow, ev, travelOn, curPage, clickId, exParams);
        } catch (Exception e) {
        }
    }

    @Override
    public void reportExposureEvent(boolean logFlow, String ev, String bannerIds, String sessionId, String extraId, Map<String, String> exParams, long stayLongMills, long toShowTime) {

        try {
            if (trackObject == null) {
                trackObject = newTrackObject();
            }
            // The two time values are looked up as Long.class, so the target must declare boxed
            // Long parameters; invoke boxes the long arguments.
            Method method = trackClazz.getMethod("reportExposureEvent", boolean.class, String.class,
                    String.class, String.class, String.class, Map.class, Long.class, Long.class);
            method.invoke(trackObject, logFlow, ev, bannerIds, sessionId, extraId, exParams, stayLongMills, toShowTime);
        } catch (Exception e) {
        }
    }

    @Override
    public void reportCustomEvent(boolean logFlow, String ev, String action, String curPage, String extraId, Map<String, String> exParams) {

        try {
            if (trackObject == null) {
                trackObject = newTrackObject();
            }
            Method method = trackClazz.getMethod("reportCustomEvent", boolean.class, String.class,
                    String.class, String.class, String.class, Map.class);
            method.invoke(trackObject, logFlow, ev, action, curPage, extraId, exParams);
        } catch (Exception e) {
        }
    }

    @Override
    public void reportSystemEvent(boolean logFlow, String ev, String messageBody, String curPage, String extraId, Map<String, String> exParams) {
        try {
            if (trackObject == null) {
                trackObject = newTrackObject();
            }
            Method method = trackClazz.getMethod("reportSystemEvent", boolean.class, String.class,
                    String.class, String.class, String.class, Map.class);
            method.invoke(trackObject, logFlow, ev, messageBody, curPage, extraId, exParams);
        } catch (Exception e) {
        }
    }

    @Override
    public void reportFlutterEvent(boolean logFlow, String pg_id, String context, String preUrl, String jsonData, Map<String, String> exParams) {
        try {
            if (trackObject == null) {
                trackObject = newTrackObject();
            }
            Method method = trackClazz.getMethod("reportFlutterEvent", boolean.class, String.class,
                    String.class, String.class, String.class, Map.class);
            method.invoke(trackObject, logFlow, pg_id, context, preUrl, jsonData, exParams);
        } catch (Exception e) {
        }
    }

    @Override
    public void reportClickH5Event(boolean logFlow, String pg_id, String ctx, String ref, String clickId, Map<String, String> exParams) {

        try {
            if (trackObject == null) {
                trackObject = newTrackObject();
            }
            Method method = trackClazz.getMethod("reportClickH5Event", boolean.class, String.class,
                    String.class, String.class, String.class, Map.class);
            method.invoke(trackObject, logFlow, pg_id, ctx, ref, clickId, exParams);
        } catch (Exception e) {
        }
    }

    @Override
    public void reportPageViewH5Event(boolean logFlow, String pg_id, String pg_name, String pre_url, String ctx, String spmId, String extraId, Map<String, String> exParams) {

        try {
            if (trackObject == null) {
                trackObject = newTrackObject();
            }
            Method method = trackClazz.getMethod("reportPageViewH5Event", boolean.class, String.class,
                    String.class, String.class, String.class, Map.class);
            method.invoke(trackObject, logFlow, pg_id, pg_name, pre_url, ctx, exParams);
        } catch (Exception e) {
        }
    }

    @Override
    public void getOaid(Context context, OaidCallback callback) {
        // A null callback keeps the one stored earlier.
        if (callback != null)
            this.callback = callback;
        try {
            if (trackObject == null) {
                trackObject = newTrackObject();
            }
            // Any return value of the invoked method is discarded; the OAID reaches the stored
            // callback only when getOaidCallBack is called.
            Method method = trackClazz.getMethod("getOaid", Context.class);
            method.invoke(trackObject, context);
        } catch (Exception e) {
        }
    }

    /**
     * Passes the OAID to the stored callback, and does nothing when no callback was ever
     * registered.
     */
    public void getOaidCallBack(String oaid) {
        if (callback != null)
            callback.callback(oaid);
    }

    @Override
    public void reportExposureH5Event(boolean logFlow, String ev, String context, String ref, String extraId, String resourceIds, String spmIds, Map<String, String> exParams, long stayLongMills, long toShowTime) {

        try {
            if (trackObject == null) {
                trackObject = newTrackObject();
            }
            // Ten parameter types, again with boxed Long for the two trailing time values.
            Method method = trackClazz.getMethod("reportExposureH5Event", boolean.class, String.class,
                    String.class, String.class, String.class, String.class, String.class, Map.class, Long.class, Long.class);
            method.invoke(trackObject, logFlow, ev, context, ref, extraId, resourceIds, spmIds, exParams, stayLongMills, toShowTime);
        } catch (Exception e) {
        }


    }

    @Override
    public void trackLogin(String userId) {
        try {
            if (trackObject == null) {
                trackObject = newTrackObject();
            }
            // Passes the user id through unchanged; a null id is forwarded as it is.
            Method method = trackClazz.getMethod("trackLogin", String.class);
            method.invoke(trackObject, userId);
        } catch (Exception e) {
        }
    }
}
