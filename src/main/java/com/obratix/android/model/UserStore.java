/*
 * Saves a server answer as JSON text under the key "user" and rebuilds an account object from it
 * on read; LoggedInUser and TouristModel each own one, on separate files.
 */
package com.obratix.android.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Keeps one account's answer on the device, under its own preferences file.
 */
class UserStore {
    private final SharedPreferences preferences;

    UserStore(Context context, String file) {
        preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    <T extends UserParcelable> T read(T user) {
        String kept = preferences.getString("user", null);
        // No kept text and text that fails to parse both read as no account, so callers see null
        // either way.
        if (kept == null) {
            return null;
        }
        // The caller's object is filled and returned, so each read needs a new instance.
        try {
            user.read(new JSONObject(kept));
            return user;
        } catch (Exception e) {
            return null;
        }
    }

    void save(JSONObject answer) {
        preferences.edit().putString("user", answer.toString()).commit();
    }

    void clear() {
        preferences.edit().remove("user").commit();
    }
}
