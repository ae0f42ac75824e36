// Stand-in for the U8 host's banner placement helper.
package com.u8.sdk.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class U8AdUtils {
    public static final int POS_TOP = 1;

    /**
     * A container over the activity's content, at the top for POS_TOP and at the bottom otherwise.
     */
    public static ViewGroup generateBannerViewContainer(Activity activity, int pos) {
        FrameLayout container = new FrameLayout(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, pos == POS_TOP ? Gravity.TOP : Gravity.BOTTOM));
        return container;
    }
}
