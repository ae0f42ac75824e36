package com.obratix.android.utils;

import android.content.Context;

/**
 * Resources looked up by name, for code that ships without the app's R class.
 */
public class ResourceHelper {

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
