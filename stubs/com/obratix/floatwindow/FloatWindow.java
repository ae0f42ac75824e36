// Stand-in for the SDK's floating window module, an outside module that DefaultUtils.callFloat
// reaches by reflection. It really shows a small view over the game's activity.
package com.obratix.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A ball over the activity's content showing the signed-in player's uid: registered once, given
 * the user at login, shown and hidden by the game, cleared at logout and removed at destroy.
 */
public class FloatWindow {
    private static Context registered;
    private static String uid;
    private static TextView ball;

    public static void register(Context context) {
        registered = context.getApplicationContext();
    }

    public static void init(Activity activity, String accessToken, String appId, String uid) {
        FloatWindow.uid = uid;
    }

    /**
     * Shows the ball once the module is registered and has a user.
     */
    public static void show(Activity activity) {
        if (registered == null || uid == null) {
            return;
        }
        if (ball == null) {
            ball = new TextView(activity);
            ball.setBackgroundColor(Color.rgb(0, 120, 215));
            ball.setTextColor(Color.WHITE);
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(ball, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        }
        ball.setText(uid);
        ball.setVisibility(View.VISIBLE);
    }

    public static void hide(Activity activity) {
        if (ball != null) {
            ball.setVisibility(View.GONE);
        }
    }

    public static void logout(Activity activity) {
        uid = null;
        hide(activity);
    }

    public static void destroy(Activity activity) {
        if (ball != null) {
            ((ViewGroup) ball.getParent()).removeView(ball);
            ball = null;
        }
    }

    public static String version() {
        return "1.0.0";
    }
}
