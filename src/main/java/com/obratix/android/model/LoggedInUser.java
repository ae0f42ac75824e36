package com.obratix.android.model;

import android.content.Context;

import org.json.JSONObject;

/**
 * The registered account kept as the logged-in user.
 */
public class LoggedInUser {
    private final UserStore store;

    public LoggedInUser(Context context) {
        store = new UserStore(context, "obratix_logged_in_user");
    }

    /**
     * Null when no account is kept.
     */
    public UserParcelable getUser() {
        return store.read(new UserParcelable());
    }

    public void save(JSONObject answer) {
        store.save(answer);
    }

    public void clear() {
        store.clear();
    }
}
