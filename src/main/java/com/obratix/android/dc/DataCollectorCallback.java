package com.obratix.android.dc;

public interface DataCollectorCallback {
    /**
     * The server says the player must stop playing.
     */
    void onExit();
}
