package com.obratix.android.helper;

import android.app.Activity;

/**
 * Kept by SdkLoader for the sign-in screens, with the activity the SDK was started on.
 */
public class LoginHelper {
    private static final LoginHelper INSTANCE = new LoginHelper();
    private Activity activity;

    public static LoginHelper getInstance() {
        return INSTANCE;
    }

    public LoginHelper init(Activity activity) {
        this.activity = activity;
        return this;
    }
}
