/*
 * Fields of one account, filled by UserStore through read from the answer it kept as JSON text.
 */
package com.obratix.android.model;

import org.json.JSONObject;

/**
 * A signed-in account as the server answered it.
 */
public class UserParcelable {
    public long uid_long;
    public String nickname;
    public String access_token;
    public String expire_times;
    public String refresh_token;

    /**
     * Missing keys do not throw here: an absent uid leaves 0 and an absent text field leaves an
     * empty string.
     */
    void read(JSONObject answer) {
        uid_long = answer.optLong("uid");
        nickname = answer.optString("nickname");
        access_token = answer.optString("access_token");
        expire_times = answer.optString("expire_times");
        refresh_token = answer.optString("refresh_token");
    }
}
