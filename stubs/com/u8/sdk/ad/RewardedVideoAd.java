// Stand-in for the U8 host's handle of a loaded reward video.
package com.u8.sdk.ad;

import android.app.Activity;

public interface RewardedVideoAd {
    void show(Activity context);
}
