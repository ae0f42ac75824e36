package com.obratix.android.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.EditText;

import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.ErrorMessages;
import com.obratix.android.api.ApiManager;
import com.obratix.android.callbacklistener.InitCallbackListener;
import com.obratix.android.model.GameConfig;
import com.obratix.android.model.LoggedInUser;
import com.obratix.android.model.TouristModel;
import com.obratix.android.model.UserParcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's requests. Each returns the server's answer as a String, "" when there is none; they
 * block, so ObraTix calls them on worker threads. The dialog requests (exit, showAgreement,
 * showCaptcha) ask the player on the activity's UI thread and wait for the answer.
 */
public class RequestHelper {
    /**
     * The free-URL token from initFreeUrl, for this process.
     */
    private static String freeUrlToken = "";

    private final Activity activity;

    public RequestHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * A fresh start has no zone until the game calls notifyZone.
     */
    public void preInit() {
        GameConfig.serverName = null;
        GameConfig.notifyZone = null;
        GameConfig.role = null;
    }

    /**
     * Asks the server for the init config on a worker thread, keeps what the SDK reads from it and
     * hands it to the tracking library.
     */
    public void initConfig(final InitCallbackListener listener, final String path) {
        new Thread() {
            public void run() {
                try {
                    String answer = ApiManager.getInstance().post(activity, path, new HashMap<String, String>());
                    JSONObject json = new JSONObject(answer);
                    if (json.getInt("result") != 1) {
                        listener.onFailed();
                        return;
                    }
                    GameConfig.dcConfig = json.optJSONObject("dcConfig");
                    BaseSDKConnectManager.getInstance().setTrackConfig(activity, answer);
                    listener.onSuccess();
                } catch (JSONException e) {
                    listener.onFailed();
                }
            }
        }.start();
    }

    /**
     * A new account for this device, kept as the logged-in user.
     */
    public String register() {
        String answer = ApiManager.getInstance().post(activity, "register", new HashMap<String, String>());
        if (isSuccess(answer)) {
            new LoggedInUser(activity).save(json(answer));
        }
        return answer;
    }

    /**
     * The kept account, kept again with its new token, or, where none is kept, a tourist of this
     * device kept as the tourist user.
     */
    public String login() {
        if (new LoggedInUser(activity).getUser() != null) {
            String answer = ApiManager.getInstance().post(activity, "login", credentials());
            if (isSuccess(answer)) {
                new LoggedInUser(activity).save(json(answer));
            }
            return answer;
        }
        String answer = ApiManager.getInstance().post(activity, "tourist", new HashMap<String, String>());
        if (isSuccess(answer)) {
            new TouristModel(activity).save(json(answer));
        }
        return answer;
    }

    public String logout() {
        String answer = ApiManager.getInstance().post(activity, "logout", credentials());
        if (isSuccess(answer)) {
            new LoggedInUser(activity).clear();
            new TouristModel(activity).clear();
        }
        return answer;
    }

    public String getUserInfo() {
        return ApiManager.getInstance().post(activity, "userInfo", credentials());
    }

    public String isLogin() {
        return ApiManager.getInstance().post(activity, "isLogin", credentials());
    }

    public String isRealNameAuth() {
        return ApiManager.getInstance().post(activity, "realName", credentials());
    }

    public String pay(long orderId, String username, String role, String serverName, int totalFee, int gameMoney,
                      String outTradeNo, String subject, String extra1, String extra2, String extra3,
                      String extra4, String productId) {
        Map<String, String> fields = credentials();
        fields.put("order_id", String.valueOf(orderId));
        fields.put("username", username);
        fields.put("role", role);
        fields.put("server_name", serverName);
        fields.put("total_fee", String.valueOf(totalFee));
        fields.put("game_money", String.valueOf(gameMoney));
        fields.put("out_trade_no", outTradeNo);
        fields.put("subject", subject);
        fields.put("extra1", extra1);
        fields.put("extra2", extra2);
        fields.put("extra3", extra3);
        fields.put("extra4", extra4);
        fields.put("product_id", productId);
        return ApiManager.getInstance().post(activity, "pay", fields);
    }

    public String getOrderResume(Activity activity, String orderId, String extra) {
        Map<String, String> fields = credentials();
        fields.put("order_id", orderId);
        fields.put("extra", extra);
        return ApiManager.getInstance().post(activity, "orderResume", fields);
    }

    /**
     * Registers this process with the free-URL service; getFreeUrl sends the token it gives.
     */
    public void initFreeUrl() {
        String answer = ApiManager.getInstance().post(activity, "freeUrlInit", new HashMap<String, String>());
        if (isSuccess(answer)) {
            freeUrlToken = json(answer).optString("free_token");
        }
    }

    public String getFreeUrl(String title, String url, String flag) {
        Map<String, String> fields = new HashMap<>();
        fields.put("free_token", freeUrlToken);
        fields.put("title", title);
        fields.put("url", url);
        fields.put("flag", flag);
        return ApiManager.getInstance().post(activity, "freeUrl", fields);
    }

    /**
     * Result 0 when the player leaves the game, 1 when they stay.
     */
    public String exit() {
        boolean leave = ask("提示", "确定要退出游戏吗？", "退出", "取消", false) != null;
        return "{\"result\":" + (leave ? 0 : 1) + "}";
    }

    /**
     * Shows the server's text of the agreement (1 licence, 2 privacy): result 1 when the player
     * agrees, error 7001 when they refuse.
     */
    public String showAgreement(int type) {
        Map<String, String> fields = new HashMap<>();
        fields.put("type", String.valueOf(type));
        String answer = ApiManager.getInstance().post(activity, "agreement", fields);
        if (!isSuccess(answer)) {
            return answer;
        }
        JSONObject text = json(answer);
        if (ask(text.optString("title"), text.optString("content"), "同意", "拒绝", false) == null) {
            return refused(7001);
        }
        return "{\"result\":1}";
    }

    /**
     * The server issues a captcha, the player types the answer and the server checks it; its answer
     * carries the captcha fields. Error 7002 when the player cancels.
     */
    public String showCaptcha(int type) {
        Map<String, String> fields = new HashMap<>();
        fields.put("type", String.valueOf(type));
        String answer = ApiManager.getInstance().post(activity, "captcha", fields);
        if (!isSuccess(answer)) {
            return answer;
        }
        JSONObject captcha = json(answer);
        String code = ask("人机验证", captcha.optString("question"), "确定", "取消", true);
        if (code == null) {
            return refused(7002);
        }
        fields.put("image_token", captcha.optString("image_token"));
        fields.put("captcha_code", code);
        return ApiManager.getInstance().post(activity, "captchaVerify", fields);
    }

    private static String refused(int code) {
        try {
            return new JSONObject().put("result", 0).put("error_code", code)
                    .put("error_msg", ErrorMessages.getMessage(code)).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Shows a dialog on the activity's UI thread and waits for the player: the text typed (or "" with
     * no input field) when they take the first button, null when they take the other or cancel.
     */
    private String ask(final String title, final String message, final String yes, final String no,
                       final boolean input) {
        final CountDownLatch answered = new CountDownLatch(1);
        final String[] choice = new String[1];
        new Handler(activity.getMainLooper()).post(new Runnable() {
            public void run() {
                final EditText field = input ? new EditText(activity) : null;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setView(field);
                builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choice[0] = field == null ? "" : field.getText().toString().trim();
                        answered.countDown();
                    }
                });
                builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answered.countDown();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        answered.countDown();
                    }
                });
                builder.show();
            }
        });
        try {
            answered.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return choice[0];
    }

    /**
     * The kept account's id and token, or the tourist's where no account is kept.
     */
    private Map<String, String> credentials() {
        UserParcelable user = new LoggedInUser(activity).getUser();
        if (user == null) {
            user = new TouristModel(activity).getUser();
        }
        Map<String, String> fields = new HashMap<>();
        fields.put("uid", user == null ? "" : String.valueOf(user.uid_long));
        fields.put("access_token", user == null ? "" : user.access_token);
        return fields;
    }

    private static JSONObject json(String answer) {
        try {
            return new JSONObject(answer);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static boolean isSuccess(String answer) {
        return json(answer).optInt("result") == 1;
    }
}
