/*
 * Queues the callbacks of the four listener interfaces it implements as strings in arrival order,
 * and keeps the last bundle, order key and trade number they carried. A test reads the queue
 * front-first with next(), which waits for an entry, and uses none() to check that nothing more
 * came.
 */
package support;

import android.os.Bundle;

import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.ExitCallbackListener;
import com.obratix.android.callbacklistener.InitCallbackListener;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.OrderCallbackListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records the SDK's callbacks as "onSuccess", "onFailed 1001", "onError 2001", "onExit", ...
 */
public class Calls implements CallbackListener, OrderCallbackListener, InitCallbackListener, ExitCallbackListener {
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public volatile Bundle bundle;
    public volatile String bsTradeNo;
    public volatile String key;

    /**
     * The next callback, waiting for it.
     */
    public String next() {
        // Wait.until runs work posted to the main looper while it polls, so callbacks posted there
        // can arrive, and it throws AssertionError after 30 seconds.
        Wait.until(() -> !calls.isEmpty());
        return calls.remove(0);
    }

    public boolean none() {
        return calls.isEmpty();
    }

    @Override
    public void onSuccess(Bundle bundle) {
        this.bundle = bundle;
        calls.add("onSuccess");
    }

    @Override
    public void onFailed(ObraTixError error) {
        calls.add("onFailed " + error.getErrorCode());
    }

    @Override
    public void onError(ObraTixError error) {
        calls.add("onError " + error.getErrorCode());
    }

    @Override
    public void onSuccess(String key, String bsTradeNo) {
        this.key = key;
        this.bsTradeNo = bsTradeNo;
        calls.add("onSuccess");
    }

    @Override
    public void onFailed(String key, ObraTixError error) {
        // A keyed order result stores the key and then reuses the keyless handler, so its entry
        // reads the same as a keyless one.
        this.key = key;
        onFailed(error);
    }

    @Override
    public void onError(String key, ObraTixError error) {
        this.key = key;
        onError(error);
    }

    @Override
    public void onSuccess() {
        // Init success is recorded as "onInit", not "onSuccess", so it can't be confused with the
        // other onSuccess callbacks in the same queue.
        calls.add("onInit");
    }

    @Override
    public void onFailed() {
        calls.add("onInitFailed");
    }

    @Override
    public void onExit() {
        calls.add("onExit");
    }
}
