/*
 * Fills static resource ids by looking names up in the running app's package; each id stays 0
 * until init runs, and 0 is also what getIdentifier gives for a name it cannot find.
 */
package com.obratix.android.utils;

import android.content.Context;

/**
 * The SDK's resources, resolved by name once the application context is known.
 */
public class AppContextHolder {

    public static class layout {
        public static int web_activity;
    }

    public static class id {
        public static int web_view;
        public static int title;
        public static int close_button;
    }

    /**
     * Call before any view uses these fields, with a context whose package ships the named
     * resources.
     */
    public static void init(Context context) {
        layout.web_activity = ResourceHelper.getIdentifier(context, "obratix_web_activity", "layout");
        id.web_view = ResourceHelper.getId(context, "obratix_web_view");
        id.title = ResourceHelper.getId(context, "obratix_title");
        id.close_button = ResourceHelper.getId(context, "obratix_close_button");
    }
}
