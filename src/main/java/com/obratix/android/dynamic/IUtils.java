package com.obratix.android.dynamic;

import android.content.Context;

/**
 * Device and login checks: DefaultUtils, or DUtils from DExt.jar.
 */
public interface IUtils {
    boolean isConnectingToInternet(Context context);

    boolean checkIsLogined(Context context);

    boolean checkIsTouristLogined(Context context);
}
