/*
 * Sends the player's zone to the server's reportZone path and turns the JSON answer into either a
 * normal return or an ObraTixExceptionCode.
 */
package com.obratix.android.api;

import android.app.Activity;

import com.obratix.android.ErrorMessages;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultAuthApi implements AuthApi {

    @Override
    public void reportZone(Activity activity, String uid, String accessToken, String serverId, String serverName,
                           String role, String notifyZone) throws ObraTixExceptionCode {
        Map<String, String> fields = new HashMap<>();
        fields.put("uid", uid);
        fields.put("access_token", accessToken);
        fields.put("server_id", serverId);
        fields.put("server_name", serverName);
        fields.put("role", role);
        fields.put("notify_zone", notifyZone);
        // post yields "" when the request fails, and parsing "" throws JSONException, so no answer
        // ends as code 2001.
        String answer = ApiManager.getInstance().post(activity, "reportZone", fields);
        try {
            JSONObject json = new JSONObject(answer);
            if (json.getInt("result") != 1) {
                // This exception is not a JSONException, so it passes the catch below; a refusal
                // missing error_code or error_msg throws JSONException instead and becomes 2001.
                throw new ObraTixExceptionCode(json.getInt("error_code"), json.getString("error_msg"));
            }
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(2001, ErrorMessages.getMessage(2001));
        }
    }
}
