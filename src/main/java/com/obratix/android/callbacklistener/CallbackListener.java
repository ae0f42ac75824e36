/*
 * Receives an account call's outcome: a Bundle on success, otherwise an ObraTixError.
 */
package com.obratix.android.callbacklistener;

import android.os.Bundle;

public interface CallbackListener {
    void onSuccess(Bundle bundle);

    void onFailed(ObraTixError error);

    void onError(ObraTixError error);
}
