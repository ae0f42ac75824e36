// Part of the TopOn ad network stand-in: what its ad types share.
package com.anythink.core.api;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class AdNetwork {
    private AdNetwork() {
    }

    /**
     * Null when the network serves the placement: one of the initialized app's ("<appId>_...").
     */
    public static AdError noFill(String placementId) {
        if (ATSDK.appId == null || placementId == null || !placementId.startsWith(ATSDK.appId + "_")) {
            return new AdError("4001", "no ad for placement '" + placementId + "'");
        }
        return null;
    }

    /**
     * Loads answer later on the main thread, as from the network.
     */
    public static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /**
     * Attaches a creative ("ad_creative", clicked by the player) with a close button ("ad_close").
     */
    public static View attach(ViewGroup parent, final Runnable onClick, final Runnable onClose) {
        FrameLayout creative = new FrameLayout(parent.getContext());
        creative.setTag("ad_creative");
        creative.setBackgroundColor(Color.rgb(255, 193, 7));
        TextView label = new TextView(parent.getContext());
        label.setText("AD");
        label.setTextColor(Color.BLACK);
        creative.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView close = new TextView(parent.getContext());
        close.setTag("ad_close");
        close.setText("Close");
        close.setTextColor(Color.BLACK);
        creative.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        creative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) creative.getParent()).removeView(creative);
                onClose.run();
            }
        });
        parent.addView(creative, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return creative;
    }
}
