package com.obratix.android.api;

import android.app.Activity;

/**
 * Account calls that DExt.jar may replace (DBSGameSdkAuthApi); DefaultAuthApi is built in.
 */
public interface AuthApi {
    void reportZone(Activity activity, String uid, String accessToken, String serverId, String serverName,
                    String role, String notifyZone) throws ObraTixExceptionCode;
}
