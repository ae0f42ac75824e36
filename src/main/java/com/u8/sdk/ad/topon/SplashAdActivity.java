/*
 * Shows an AnyThink splash ad and then closes itself. onCreate sizes the ad container for the
 * current orientation, takes the placement id and listener from ToponAdSDK, and starts loading.
 * The ad callbacks relay load, show, click, close and failure to that listener, each only when it
 * is not null. A successful load shows the ad at once, and either a load failure or the ad's
 * dismissal finishes the activity, while onDestroy releases the ad.
 */
package com.u8.sdk.ad.topon;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATMediationRequestInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;
import com.u8.sdk.ad.IAdListener;
import com.u8.sdk.utils.ResourceHelper;

public class SplashAdActivity extends FragmentActivity implements ATSplashAdListener {
    FrameLayout container;
    ATSplashAd splashAd;
    /**
     * Makes jumpToMainActivity call finish at most once, even if both a failure and a dismissal
     * arrive.
     */
    boolean hasHandleJump = false;
    private String codeID;

    private IAdListener listener;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getIdentifier(this,"R.layout.u8_ss_ad_splash_layout"));
        container = findViewById(ResourceHelper.getIdentifier(this,"R.id.u8_ss_splash_container"));

        ViewGroup.LayoutParams params = container.getLayoutParams();
        Configuration cf = getResources().getConfiguration();
        int ori = cf.orientation;

        // Landscape keeps full height and 90% width, so a 2000x1000 screen gives an 1800x1000
        // container. Portrait and any other orientation keep full width and 85% height, so
        // 1080x2400 gives 1080x2040.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            params.width = (int)(getResources().getDisplayMetrics().widthPixels * 0.9);
            params.height = getResources().getDisplayMetrics().heightPixels;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            params.width = getResources().getDisplayMetrics().widthPixels;
            params.height = (int)(getResources().getDisplayMetrics().heightPixels * 0.85);

        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            params.width = getResources().getDisplayMetrics().widthPixels;
            params.height = (int)(getResources().getDisplayMetrics().heightPixels * 0.85);
        }

        codeID = ToponAdSDK.getInstance().getSplashAdID();
        this.listener = ToponAdSDK.getInstance().getSplashListener();
        ATMediationRequestInfo atMediationRequestInfo = null;

        Log.d("U8SDK","splash ad id:" + codeID);

        // The listener argument is this activity, so the callbacks below receive the ad events.
        // 5000 is the fetch timeout, and no mediation request info is supplied.
        splashAd = new ATSplashAd(this, codeID, atMediationRequestInfo, SplashAdActivity.this, 5000);
        ATSplashAd.checkSplashDefaultConfigList(this, codeID, null);
        splashAd.loadAd();
    }

    @Override
    public void onAdLoaded() {
        Log.d("U8SDK","splash ad onLoaded");
        if(listener!=null){
            listener.onLoaded();
        }
        // The ad is shown into the sized container as soon as it loads, right after the listener's
        // onLoaded.
        splashAd.show(this, container);
    }

    @Override
    public void onNoAdError(AdError adError) {
        Log.e("U8SDK", "onNoAdError:" + adError.getFullErrorInfo());
        if(listener!=null){
            // A load failure is reported with code 57, and the activity then finishes without
            // showing anything.
            listener.onFailed(57,"splash ad failed");
        }
        jumpToMainActivity();
    }

    @Override
    public void onAdShow(ATAdInfo atAdInfo) {
        if(listener!=null){
            listener.onShow();
        }
    }

    @Override
    public void onAdClick(ATAdInfo atAdInfo) {
        if(listener!=null){
            listener.onClicked();
        }
    }

    @Override
    public void onAdDismiss(ATAdInfo atAdInfo) {
        if(listener!=null){
            listener.onClosed();
        }
        jumpToMainActivity();
    }

    public void onAdTick(long l) {


    }

    /**
     * Finishes this activity on the first call, and the flag makes later calls do nothing.
     */
    public void jumpToMainActivity() {
        if (!hasHandleJump) {
            hasHandleJump = true;
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (splashAd != null) {
            // Releases the ad when the activity is destroyed, whether or not it ever loaded.
            splashAd.onDestory();
        }
    }

}
