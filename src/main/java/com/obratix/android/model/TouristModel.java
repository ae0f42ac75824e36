package com.obratix.android.model;

import android.content.Context;

import org.json.JSONObject;

/**
 * This device's tourist account, kept while no registered account is.
 */
public class TouristModel {
    private final UserStore store;

    public TouristModel(Context context) {
        store = new UserStore(context, "obratix_tourist_user");
    }

    /**
     * Null when no tourist is kept.
     */
    public TouristUserParceable getUser() {
        return store.read(new TouristUserParceable());
    }

    public void save(JSONObject answer) {
        store.save(answer);
    }

    public void clear() {
        store.clear();
    }
}
