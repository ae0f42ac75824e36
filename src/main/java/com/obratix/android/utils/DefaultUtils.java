package com.obratix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obratix.android.dynamic.IUtils;
import com.obratix.android.model.LoggedInUser;
import com.obratix.android.model.TouristModel;

import java.lang.reflect.Method;

/**
 * The built-in IUtils, and the door to the floating window module, an optional module reached by
 * reflection so the SDK runs without it.
 */
public class DefaultUtils implements IUtils {
    static final String FLOAT_MODULE = "com.obratix.floatwindow.FloatWindow";
    private static Class<?> floatModule;

    /**
     * Looks the floating window module up once at start.
     */
    public static void init(Activity activity) {
        floatModule();
    }

    private static synchronized Class<?> floatModule() {
        if (floatModule == null) {
            try {
                floatModule = Class.forName(FLOAT_MODULE);
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
        return floatModule;
    }

    /**
     * Calls the module's static method of that name with args; context is whom the call is for.
     * Throws when the module or the method is missing.
     */
    public static Object callFloat(String method, Context context, Object... args) throws Exception {
        Class<?> module = floatModule();
        if (module == null) {
            throw new ClassNotFoundException(FLOAT_MODULE);
        }
        for (Method candidate : module.getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterTypes().length == args.length) {
                return candidate.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(FLOAT_MODULE + "." + method);
    }

    @Override
    public boolean isConnectingToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public boolean checkIsLogined(Context context) {
        return new LoggedInUser(context).getUser() != null;
    }

    @Override
    public boolean checkIsTouristLogined(Context context) {
        return new TouristModel(context).getUser() != null;
    }
}
