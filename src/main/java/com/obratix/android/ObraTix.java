/*
 * Implements the game SDK's entry point as a singleton created once by initialize, which loads the
 * native library, sets up configuration and device identifiers and starts the init request. It
 * then offers account, payment, role and zone reporting, captcha, agreement, data-collection and
 * floating-window calls. Most instance methods start a new thread and call a RequestHelper method
 * that returns a JSON string. Result 1 becomes onSuccess with a Bundle, any other result becomes
 * onFailed with the server's error_code and error_msg, and an empty or unparseable reply becomes
 * onError with code 2001. Instance methods depend on the activity and mainHandler set in the
 * constructor. pay, payV2 and createRole also need GameConfig.notifyZone, which only notifyZone
 * sets, and only while a user or tourist is logged in.
 */
package com.obratix.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.android.data.sdk.domain.model.DataParamsModel;
import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.InfocReporter;
import com.obratix.android.buvid.BuvidInfo;
import com.obratix.android.buvid.BuvidInitializer;
import com.obratix.android.callbacklistener.AccountCallBackListener;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.ExitCallbackListener;
import com.obratix.android.callbacklistener.InitCallbackListener;
import com.obratix.android.callbacklistener.OrderCallbackListener;
import com.obratix.android.dc.DataCollector;
import com.obratix.android.dc.DataCollectorCallback;
import com.obratix.android.dynamic.IBSGameSdk;
import com.obratix.android.dynamic.IConstant;
import com.obratix.android.helper.InitHelper;
import com.obratix.android.helper.RequestHelper;
import com.obratix.android.model.GameConfig;
import com.obratix.android.model.LoggedInUser;
import com.obratix.android.model.TouristModel;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.AppContextHolder;
import com.obratix.android.utils.DefaultUtils;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.SdkEnvironment;
import com.obratix.android.utils.udid.UdidManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏Sdk
 * 所有接口方法在该类调用
 */
public class ObraTix implements IBSGameSdk {

    /**
     * Cleared at the start of each createRole call.
     */
    boolean creatingRole=false;

    /**
     * The Activity given to the first initialize call. Every RequestHelper, dialog, reporter and
     * data collector built by the instance methods uses it, so the singleton keeps it for its
     * whole lifetime.
     */
    Activity activity;

    /**
     * Monitor for the one-time initFreeUrl step in getFreeUrl, so concurrent first calls do not
     * both run it.
     */
    private static Object lock = new Object();

    /**
     * Becomes true once initFreeUrl has returned. It is static and separate from instance, so it
     * covers every getFreeUrl call in the process, whether or not initialize was ever called.
     */
    private static boolean initialized = false;

    /**
     * Null until initialize runs. The static data-collect and float helpers test it as their "SDK
     * started" check.
     */
    private static ObraTix instance = null;

    /**
     * Bound to the activity's main looper so that worker threads can post UI work, namely the
     * network-error dialog.
     */
    private Handler mainHandler;

    /**
     * Gets onExit when login returns result -2 and when the data collector started at login
     * reports an exit.
     */
    public ExitCallbackListener mExitListener;

    /**
     * Stored by setAccountListener.
     */
    public AccountCallBackListener mAccountCallBack;

    /**
     * Startup runs in a fixed order: native library; DefaultUtils and SdkLoader, whose constants
     * feed GameConfig; environment and device identifiers; a pre-init request; GameConfig; the
     * main handler; and last the initConfig request. Reordering risks later steps reading state
     * that is not yet set up.
     */
    @SuppressLint("NewApi")
    private ObraTix(boolean isSwitchAccount, Activity activity, String appId, String gameCode, String serverId,
            String channelId, final InitCallbackListener initListener, ExitCallbackListener listener) {
        try {
            // Loading the native library is best-effort. Any Throwable, such as an
            // UnsatisfiedLinkError, is swallowed so that SDK startup continues.
            System.loadLibrary("bsutils");
        } catch (Throwable throwable) {
        }
        // GameConfig.appId is first set to gameCode here, before GameConfig.init is given both
        // appId and gameCode further down.
        GameConfig.appId = gameCode;

        DefaultUtils.init(activity);
        // SdkLoader must be set up before the next line reads its constants. SdkLoader.utils and
        // authApi, used by most later methods, also come from it.
        SdkLoader.init(activity);
        IConstant constant = SdkLoader.constants;
        SdkEnvironment.init();
        BuvidInitializer.init(activity);
        UdidManager.init(activity);
        // The activity is stored before the RequestHelper below is built from this.activity.
        this.activity = activity;
        this.mExitListener = listener;
        RequestHelper sdkRequester = new RequestHelper(this.activity);
        // The pre-init request runs before GameConfig.init, so it sees only the appId assigned
        // above and the values set by the initializers before it.
        sdkRequester.preInit();
        //gameConfig初始化
        GameConfig.init(activity, appId, gameCode, serverId, channelId, constant.getSDK_NAME(),
                constant.getSDK_Version(), constant.isBiliSDK(), constant.getVersion());
        // mainHandler exists only after this line, so showNetworkErrorDialog can work only once
        // the constructor has finished.
        mainHandler = new Handler(this.activity.getMainLooper());
        //初始化接口
        sdkRequester.initConfig(new InitCallbackListener() {
            @Override
            public void onSuccess() {
                InitHelper.finishInit(activity);
                // A null initListener is allowed; the init outcome is then simply not reported.
                if (initListener != null) {
                    initListener.onSuccess();
                }
            }

            @Override
            public void onFailed() {
                InitHelper.finishInit(activity);
                onSuccess();
            }
        }, "initConfig");
    }

    /**
     * 获取BSGameSdk 实例化对象
     */
    public static ObraTix getInstance() {
        // Returns null until initialize has been called at least once.
        return instance;
    }

    /**
     * 初始化SDK
     */
    public static ObraTix initialize(boolean isSwitchAccount, Activity activity, String appId, String gameCode,
            String serverId, String channelId, InitCallbackListener listener, ExitCallbackListener exitListener) {
        // Only the first call builds the SDK. Later calls ignore all their arguments, including a
        // different activity or ids, and return the existing instance.
        if (instance == null) {
            // The application context is stored before the constructor runs, so code reached from
            // the constructor can already use AppContextHolder.
            AppContextHolder.init(activity.getApplicationContext());
            instance = new ObraTix(isSwitchAccount, activity, appId, gameCode, serverId, channelId, listener,
                    exitListener);
            // Tracking is set up after the constructor, so it reads the GameConfig device id,
            // channel and sdkType as they stand at this point. Any exception is swallowed so that
            // initialize still returns the instance.
            try {
                boolean isOpen = BaseSDKConnectManager.getInstance().getTrackConfig(activity);
                BaseSDKConnectManager.getInstance()
                        .initTrack(isOpen, activity.getApplication(), BuvidInfo.getInstance(activity).deviceId,
                                gameCode, GameConfig.sdkDeviceId, serverId, GameConfig.channel,
                                appId, GameConfig.sdkType);
                // The sdk_init event is sent only if the tracking setup above did not throw,
                // because both are in the same try block.
                BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "sdk_init", "", "1", null);
            } catch (Exception e) {
            }
        }
        return instance;
    }

    /**
     * 注册账号,并登陆
     */
    @Override
    public void register(final CallbackListener listener) {
        // register checks connectivity first. When offline it shows the network dialog instead of
        // sending a request, and the listener then gets onError 2002 from that dialog.
        new Thread() {
            public void run() {
                if (SdkLoader.utils.isConnectingToInternet(activity)) {
                    String resultString = new RequestHelper(activity).register();
                    // A null or empty reply is treated the same as a parse failure: onError with
                    // code 2001.
                    if (resultString != null && !resultString.equalsIgnoreCase("")) {
                        try {
                            JSONObject resultJson = new JSONObject(resultString);
                            // getInt throws JSONException when "result" is missing or not numeric,
                            // which ends in the catch block and code 2001.
                            int result = resultJson.getInt("result");
                            if (1 == result) {
                                Bundle bundle = new Bundle();
                                // Unlike login, the success Bundle here holds the whole raw reply
                                // string under "result" instead of parsed fields.
                                bundle.putString("result", resultString);
                                listener.onSuccess(bundle);
                            } else {
                                // If error_code or error_msg is missing, getInt or getString
                                // throws, and the caller gets onError 2001 instead of onFailed.
                                listener.onFailed(new ObraTixError(resultJson.getInt("error_code"),
                                        resultJson.getString("error_msg")));
                            }
                        } catch (JSONException e) {
                            LogUtils.printExceptionStackTrace(e);
                            listener.onError(
                                    new ObraTixError(2001,
                                            ErrorMessages.getMessage(2001)));
                        }
                    } else {
                        listener.onError(
                                new ObraTixError(2001,
                                        ErrorMessages.getMessage(2001)));
                    }
                } else {
                    showNetworkErrorDialog(listener);
                }
            }
        }.start();
    }

    /**
     * Called from worker threads. The dialog is built inside a Runnable posted to mainHandler,
     * because Android views and dialogs must be created on the UI thread.
     */
    protected void showNetworkErrorDialog(final CallbackListener listener) {
        Runnable task = new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("提示");
                builder.setMessage("网络未连接，请先连接到互联网");
                // Pressing the button and cancelling the dialog (back key or touching outside)
                // both report onError with code 2002.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onError(
                                new ObraTixError(2002,
                                ErrorMessages.getMessage(2002)));
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onError(
                                new ObraTixError(2002,
                                        ErrorMessages.getMessage(2002)));
                    }
                });
                builder.show();
            }
        };

        mainHandler.post(task);
    }

    /**
     * 登录
     */
    @Override
    public void login(final CallbackListener listener) {
        // No connectivity check is made here, unlike register and pay. An offline attempt goes
        // straight to RequestHelper.login and follows whatever reply that gives.
        new Thread() {
            public void run() {
                String resultString = new RequestHelper(activity).login();
                if (resultString != null && !resultString.equalsIgnoreCase("")) {
                    try {
                        JSONObject resultJson = new JSONObject(resultString);
                        int result = resultJson.getInt("result");
                        if (1 == result) {
                            Bundle bundle = new Bundle();
                            // "username" and "nickname" are both filled from the reply's nickname
                            // field. optString gives "" for a missing key, so absent optional
                            // fields never turn a successful login into an error.
                            bundle.putInt("result", 1);
                            bundle.putString("uid", resultJson.optString("uid"));
                            bundle.putString("username", resultJson.optString("nickname"));
                            bundle.putString("nickname", resultJson.optString("nickname"));
                            bundle.putString("access_token", resultJson.optString("access_token"));
                            bundle.putString("expire_times", resultJson.optString("expire_times"));
                            bundle.putString("refresh_token", resultJson.optString("refresh_token"));
                            // Login tracking and the floating-window init each have their own
                            // catch. A failure in either is ignored and cannot stop the login from
                            // completing.
                            try {
                                BaseSDKConnectManager.getInstance().trackLogin(resultJson.optString("uid"));
                            } catch (Throwable throwable) {

                            }
                            try {
                                DefaultUtils.callFloat("init", activity, activity,
                                        resultJson.optString("access_token"), GameConfig.appId,
                                        resultJson.optString("uid"));
                            } catch (Throwable throwable) {

                            }
                            // Data collection starts with the new uid before the caller's
                            // onSuccess runs. Its exit callback is routed to mExitListener, if one
                            // is set.
                            startDataCollect(activity, resultJson.optString("uid"), new DataCollectorCallback() {
                                @Override
                                public void onExit() {
                                    if (mExitListener != null) {
                                        mExitListener.onExit();
                                    }
                                }
                            });
                            listener.onSuccess(bundle);
                        } else if (result == -2) {
                            if (mExitListener != null) {
                                mExitListener.onExit();
                            }
                        } else {
                            // Any other result value, for example 0, becomes onFailed using the
                            // server's error fields.
                            listener.onFailed(new ObraTixError(resultJson.getInt("error_code"),
                                    resultJson.getString("error_msg")));
                        }
                    } catch (JSONException e) {
                        LogUtils.printExceptionStackTrace(e);
                        listener.onError(
                                new ObraTixError(2001,
                                        ErrorMessages.getMessage(2001)));
                    }
                } else {
                    listener.onError(
                            new ObraTixError(2001,
                                    ErrorMessages.getMessage(2001)));
                }
            }
        }.start();
    }

    /**
     * 注销
     */
    @Override
    public void logout(final CallbackListener listener) {
        new Thread() {
            public void run() {
                String resultString = new RequestHelper(activity).logout();
                if (resultString != null && !resultString.equalsIgnoreCase("")) {
                    try {
                        JSONObject resultJson = new JSONObject(resultString);
                        int result = resultJson.getInt("result");
                        if (1 == result) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("result", 1);
                            // On success the Bundle carries result 1 and a fixed tips string.
                            // There are no account fields, because the session has ended.
                            bundle.putString("tips", "注销成功");
                            listener.onSuccess(bundle);
                        } else {
                            listener.onFailed(new ObraTixError(resultJson.getInt("error_code"),
                                    resultJson.getString("error_msg")));
                        }
                    } catch (JSONException e) {
                        LogUtils.printExceptionStackTrace(e);
                        listener.onError(
                                new ObraTixError(2001,
                                        ErrorMessages.getMessage(2001)));
                    }
                } else {
                    listener.onError(
                            new ObraTixError(2001,
                                    ErrorMessages.getMessage(2001)));
                }
            }
        }.start();
    }

    @Override
    public void exit(final ExitCallbackListener listener) {
        // exit reports only success. Result 0 calls listener.onExit. Any other result, an empty or
        // null reply (TextUtils.isEmpty covers both) or any exception produces no callback;
        // exceptions are only logged.
        new Thread() {
            public void run() {
                String resultString = new RequestHelper(activity).exit();
                if (!TextUtils.isEmpty(resultString)) {
                    try {
                        JSONObject resultJson = new JSONObject(resultString);
                        int result = resultJson.getInt("result");
                        if (0 == result) {
                            listener.onExit();
                        }
                    } catch (Exception e) {
                        LogUtils.printExceptionStackTrace(e);
                    }
                }
            }
        }.start();
    }

    /**
     * 支付订单
     */
    @Override
    public void pay(final long orderId, final String username, final String role, final String serverName,
            final int totalFee, final int gameMoney, final String outTradeNo, final String subject,
            final String extra1, final String extra2, final String extra3, final String extra4,
            final OrderCallbackListener orderListener) {
        // A new reporter is built for each payment, using the game's orderId as its order
        // identifier. The first reportPay records the start (code 9999, message startPay) before
        // any check, so even payments rejected below leave a start record.
        InfocReporter infocReporter = new InfocReporter(activity, GameConfig.serverId, GameConfig.merchantId,
                GameConfig.appId,
                String.valueOf(orderId), "1", GameConfig.platform,
                GameConfig.channel, "3");
        infocReporter.reportPay(0, String.valueOf(totalFee), username, role, String.valueOf(gameMoney),
                "", outTradeNo,
                subject, 9999, extra4, "startPay",
                "", "", "-9999", "");

        // The same start event is sent to tracking as a "pay_btn" click event, with the payment
        // fields as string values.
        Map<String, String> source = new HashMap<>();
        source.put("result", "0");
        source.put("code", "9999");
        source.put("message", "startPay");
        source.put("total_fee", String.valueOf(totalFee));
        source.put("username", username);
        source.put("out_trade_no", outTradeNo);
        source.put("subject", subject);
        source.put("role", role);
        source.put("game_money", String.valueOf(gameMoney));
        source.put("originMessage", "");
        source.put("code", "9999");
        source.put("originCode", "-9999");
        source.put("order_sign", "order_sign");
        BaseSDKConnectManager.getInstance()
                .reportClickEvent(true, "", "pay_btn", "", "1", source);
        // 没有notifyZone不允许支付
        if (TextUtils.isEmpty(GameConfig.notifyZone)) {
            // With no notifyZone (null or ""), the payment fails right away with 8001 on the
            // calling thread and a not_notify_zone record is reported. No request is made.
            // notifyZone must have succeeded while logged in before pay can go ahead.
            orderListener.onError(outTradeNo,
                    new ObraTixError(8001,
                            ErrorMessages.getMessage(8001)));

            infocReporter
                    .reportPay(0, String.valueOf(totalFee), username, role, String.valueOf(gameMoney), "",
                            outTradeNo,
                            subject, 8001, extra4, "not_notify_zone",
                            "", "",
                            "-9999", "");
            return;
        }
        // After the zone check passes, the connectivity test and the request run on a worker
        // thread. Every callback is keyed by the game's outTradeNo.
        new Thread() {
            public void run() {
                if (SdkLoader.utils.isConnectingToInternet(activity)) {
                    String resultString = new RequestHelper(activity)
                            .pay(orderId, username, role, serverName, totalFee, gameMoney,
                                    outTradeNo, subject,
                                    extra1, extra2, extra3, extra4, "");
                    if (resultString != null && !resultString.equalsIgnoreCase("")) {
                        try {
                            JSONObject resultJson = new JSONObject(resultString);
                            int result = resultJson.getInt("result");
                            if (1 == result) {
                                // bs_trade_no is read with getString. If result is 1 but the field
                                // is missing, this throws, and the caller gets onError 2001
                                // instead of onSuccess.
                                String bsOutTradeNo = resultJson.getString("bs_trade_no");
                                orderListener.onSuccess(outTradeNo, bsOutTradeNo);
                            } else {
                                orderListener
                                        .onFailed(outTradeNo, new ObraTixError(
                                                resultJson.getInt("error_code"),
                                                resultJson.getString("error_msg")));
                            }
                        } catch (JSONException e) {
                            LogUtils.printExceptionStackTrace(e);
                            orderListener.onError(outTradeNo,
                                    new ObraTixError(2001,
                                            ErrorMessages.getMessage(2001)));
                        }
                    } else {
                        orderListener.onError(outTradeNo,
                                new ObraTixError(2001,
                                        ErrorMessages.getMessage(2001)));
                    }
                } else {
                    // When offline, this adapter forwards the dialog's 2002 error to orderListener
                    // together with outTradeNo. Its onSuccess is left empty because the dialog
                    // never reports success.
                    showNetworkErrorDialog(new CallbackListener() {
                        @Override
                        public void onSuccess(Bundle bundle) {
                        }

                        @Override
                        public void onFailed(ObraTixError error) {
                            orderListener.onFailed(outTradeNo, error);
                        }

                        @Override
                        public void onError(ObraTixError error) {
                            orderListener.onError(outTradeNo, error);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * A product-based variant of pay. Amounts are sent as 0, and the trade number, subject and
     * extras as "". productId goes into the last RequestHelper.pay argument, which pay() leaves
     * empty. Every callback is keyed by productId instead of a trade number.
     */
    public void payV2(final long orderId, final String username, final String role, final String serverName,
            final String productId, final OrderCallbackListener orderCallbackListener) {
        InfocReporter infocReporter = new InfocReporter(activity, GameConfig.serverId, GameConfig.merchantId,
                GameConfig.appId,
                String.valueOf(orderId), "1", GameConfig.platform,
                GameConfig.channel, "3");
        // The start record carries productId as its last field and zero amounts, mirroring the
        // request that will follow.
        infocReporter.reportPay(0, String.valueOf(0), username, role, String.valueOf(0), "", "",
                "", 9999, "", "startPay", "", "",
                "-9999", productId);
        Map<String, String> source = new HashMap<>();
        source.put("result", "0");
        source.put("code", "9999");
        source.put("message", "startPay");
        source.put("total_fee", String.valueOf(0));
        source.put("username", username);
        source.put("role", role);
        source.put("game_money", String.valueOf(0));
        source.put("originMessage", "");
        source.put("originCode", "-9999");
        source.put("productId", productId);

        // Sent to tracking as a custom "pay" event, not as the "pay_btn" click event that pay()
        // uses.
        BaseSDKConnectManager.getInstance()
                .reportCustomEvent(true, "", "pay", "", "1", source);
        // 没有notifyZone不允许支付
        if (TextUtils.isEmpty(GameConfig.notifyZone)) {
            // Same notifyZone gate as pay(). The error is keyed by productId and is reported on
            // the calling thread.
            orderCallbackListener.onError(productId,
                    new ObraTixError(8001,
                            ErrorMessages.getMessage(8001)));

            infocReporter.reportPay(0, String.valueOf(0), username, role, String.valueOf(0), "", "",
                    "", 8001, "",
                    "not_notify_zone",
                    "", "",
                    "-9999", productId);
            return;
        }
        new Thread() {
            public void run() {
                if (SdkLoader.utils.isConnectingToInternet(activity)) {
                    String resultString = new RequestHelper(activity)
                            .pay(orderId, username, role, serverName, 0, 0, "", "",
                                    "", "", "", "", productId);
                    if (resultString != null && !resultString.equalsIgnoreCase("")) {
                        try {
                            JSONObject resultJson = new JSONObject(resultString);
                            int result = resultJson.getInt("result");
                            if (1 == result) {
                                String bsOutTradeNo = resultJson.getString("bs_trade_no");
                                // onSuccess gets productId as its first argument in the slot where
                                // pay() passes outTradeNo, followed by the server's bs_trade_no.
                                orderCallbackListener.onSuccess(productId, bsOutTradeNo);
                            } else {
                                orderCallbackListener
                                        .onFailed(productId, new ObraTixError(
                                                resultJson.getInt("error_code"),
                                                resultJson.getString("error_msg")));
                            }
                        } catch (JSONException e) {
                            LogUtils.printExceptionStackTrace(e);
                            orderCallbackListener.onError(productId,
                                    new ObraTixError(2001,
                                            ErrorMessages.getMessage(2001)));
                        }
                    } else {
                        orderCallbackListener.onError(productId,
                                new ObraTixError(2001,
                                        ErrorMessages.getMessage(2001)));
                    }
                } else {
                    showNetworkErrorDialog(new CallbackListener() {
                        @Override
                        public void onSuccess(Bundle bundle) {
                        }

                        @Override
                        public void onFailed(ObraTixError error) {
                            orderCallbackListener.onFailed(productId, error);
                        }

                        @Override
                        public void onError(ObraTixError error) {
                            orderCallbackListener.onError(productId, error);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * 获取用户信息
     */
    @Override
    public void getUserInfo(final CallbackListener listener) {
        new Thread() {
            public void run() {
                String resultString = new RequestHelper(activity).getUserInfo();
                if (resultString != null && !resultString.equalsIgnoreCase("")) {
                    try {
                        JSONObject resultJson = new JSONObject(resultString);
                        // Only result 1 fills the Bundle. "username" comes from the reply's
                        // nickname, and unlike login there is no separate "nickname" key.
                        if (1 == resultJson.getInt("result")) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("result", 1);
                            bundle.putString("uid", resultJson.optString("uid"));
                            bundle.putString("username", resultJson.optString("nickname"));
                            bundle.putString("access_token", resultJson.optString("access_token"));
                            bundle.putString("expire_times", resultJson.optString("expire_times"));
                            bundle.putString("refresh_token", resultJson.optString("refresh_token"));
                            bundle.putString("last_login_time", resultJson.optString("last_login_time"));
                            bundle.putString("s_avatar", resultJson.optString("s_avatar"));
                            bundle.putString("avatar", resultJson.optString("avatar"));
                            listener.onSuccess(bundle);
                        } else {
                            listener.onFailed(new ObraTixError(resultJson.getInt("error_code"),
                                    resultJson.getString("error_msg")));
                        }
                    } catch (JSONException e) {
                        LogUtils.printExceptionStackTrace(e);
                        listener.onError(
                                new ObraTixError(2001,
                                        ErrorMessages.getMessage(2001)));
                    }
                } else {
                    listener.onError(
                            new ObraTixError(2001,
                                    ErrorMessages.getMessage(2001)));
                }
            }
        }.start();
    }

    /**
     * 检查是否已经登录
     */
    @Override
    public void isLogin(final CallbackListener listener) {
        new Thread() {
            public void run() {
                String resultString = new RequestHelper(activity).isLogin();
                if (resultString != null && !resultString.equalsIgnoreCase("")) {
                    try {
                        JSONObject resultJson = new JSONObject(resultString);
                        if (1 == resultJson.getInt("result")) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("result", 1);
                            // "logined" is read with getBoolean. A reply with result 1 but a
                            // missing or non-boolean logined field ends in onError 2001, not
                            // onSuccess.
                            bundle.putBoolean("logined", resultJson.getBoolean("logined"));
                            listener.onSuccess(bundle);
                        } else {
                            listener.onFailed(new ObraTixError(resultJson.getInt("error_code"),
                                    resultJson.getString("error_msg")));
                        }
                    } catch (JSONException e) {
                        LogUtils.printExceptionStackTrace(e);
                        listener.onError(
                                new ObraTixError(2001,
                                        ErrorMessages.getMessage(2001)));
                    }
                } else {
                    listener.onError(
                            new ObraTixError(2001,
                                    ErrorMessages.getMessage(2001)));
                }
            }
        }.start();
    }

    /**
     * 是否实名认证
     */
    @Override
    public void isRealNameAuth(final CallbackListener listener) {
        new Thread() {
            public void run() {
                String resultString = new RequestHelper(activity).isRealNameAuth();
                if (resultString != null && !resultString.equalsIgnoreCase("")) {
                    try {
                        JSONObject resultJson = new JSONObject(resultString);
                        if (1 == resultJson.getInt("result")) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("result", 1);
                            // As in isLogin, a missing or non-boolean isRealNameAuth field makes a
                            // result-1 reply end in onError 2001.
                            bundle.putBoolean("isRealNameAuth", resultJson.getBoolean("isRealNameAuth"));
                            listener.onSuccess(bundle);
                        } else {
                            listener.onFailed(new ObraTixError(resultJson.getInt("error_code"),
                                    resultJson.getString("error_msg")));
                        }
                    } catch (JSONException e) {
                        LogUtils.printExceptionStackTrace(e);
                        listener.onError(new ObraTixError(2001,
                                ErrorMessages.getMessage(2001)));
                    }
                } else {
                    listener.onError(new ObraTixError(2001,
                            ErrorMessages.getMessage(2001)));
                }
            }
        }.start();
    }

    /**
     * 创建角色
     */
    @Override
    public void createRole(final String role, final String serverName) {
        // creatingRole is cleared on the calling thread; the rest runs on a worker thread with no
        // listener. The call does nothing when notifyZone is empty, when offline, or when neither
        // a user nor a tourist is logged in. reportZone failures are only logged.
        creatingRole = false;
        new Thread() {
            public void run() {
                // 没有notifyZone不允许创建角色
                if (TextUtils.isEmpty(GameConfig.notifyZone)) {
                    return;
                }
                if (SdkLoader.utils.isConnectingToInternet(activity)) {
                    try {
                        // The regular login is checked first, so when both a user and a tourist
                        // are logged in, the user's uid and token are reported.
                        if (SdkLoader.utils.checkIsLogined(activity)) {
                            UserParcelable user = new LoggedInUser(activity).getUser();
                            // Sends the stored GameConfig server id and name, then the role, with
                            // this method's serverName argument in the last position, where
                            // notifyZone passes its notifyZone value.
                            SdkLoader.authApi
                                    .reportZone(activity, String.valueOf(user.uid_long), user.access_token,
                                            GameConfig.serverId,
                                            GameConfig.serverName, role, serverName);
                        } else if (SdkLoader.utils.checkIsTouristLogined(activity)) {
                            TouristUserParceable touristUser = new TouristModel(activity).getUser();
                            SdkLoader.authApi
                                    .reportZone(activity, String.valueOf(touristUser.uid_long),
                                            touristUser.access_token,
                                            GameConfig.serverId, GameConfig.serverName, role, serverName);
                        }
                    } catch (ObraTixExceptionCode e) {
                        LogUtils.printExceptionStackTrace(e);
                    }
                }
            }
        }.start();
    }

    /**
     * game_id的回调函数
     */
    public void notifyZone(final String serverId, final String serverName, final String role,
            final String notifyZone) {
        // GameConfig's serverId, serverName, notifyZone and role are written only when a user or
        // tourist is logged in. Otherwise nothing changes, and pay, payV2 and createRole keep
        // rejecting or skipping for lack of notifyZone.
        new Thread() {
            public void run() {
                try {
                    // The tourist state is read first and kept, but the branch below still gives
                    // the regular login priority.
                    boolean touristLogined = SdkLoader.utils.checkIsTouristLogined(activity);
                    if (SdkLoader.utils.checkIsLogined(activity)) {
                        // 设置游戏全局配置
                        GameConfig.serverId = serverId;
                        GameConfig.serverName = serverName;
                        GameConfig.notifyZone = notifyZone;
                        GameConfig.role = role;
                        UserParcelable user = new LoggedInUser(activity).getUser();
                        SdkLoader.authApi
                                .reportZone(activity, String.valueOf(user.uid_long), user.access_token,
                                        serverId,
                                        serverName, role, notifyZone);
                    } else if (touristLogined) {
                        // 设置游戏全局配置
                        GameConfig.serverId = serverId;
                        GameConfig.serverName = serverName;
                        GameConfig.notifyZone = notifyZone;
                        GameConfig.role = role;
                        TouristUserParceable touristUser = new TouristModel(activity).getUser();
                        SdkLoader.authApi
                                .reportZone(activity, String.valueOf(touristUser.uid_long),
                                        touristUser.access_token,
                                        serverId,
                                        serverName, role, notifyZone);
                    }
                } catch (ObraTixExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                }
            }
        }.start();
    }

    public String sdkVersion() {
        // Reads from SdkLoader.constants, which exist only after the constructor's SdkLoader.init
        // has run.
        return SdkLoader.constants.getSDK_Version();
    }

    public Activity getContext() {
        return activity;
    }

    public void getOrderResume(final String orderId, final String extra,
            final CallbackListener listener) {
        new Thread() {
            public void run() {
                String resultString = new RequestHelper(activity).getOrderResume(activity, orderId, extra);
                if (resultString != null && !resultString.equalsIgnoreCase("")) {
                    try {
                        JSONObject resultJson = new JSONObject(resultString);
                        // Success depends only on whether the "result" key is present, not on its
                        // value. Its value is passed on as a string through optString, so any
                        // result value reaches onSuccess.
                        if (resultJson.has("result")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("result", resultJson.optString("result"));
                            listener.onSuccess(bundle);
                        } else {
                            listener.onFailed(new ObraTixError(resultJson.getInt("error_code"),
                                    resultJson.getString("error_msg")));
                        }
                    } catch (JSONException e) {
                        LogUtils.printExceptionStackTrace(e);
                        listener.onError(new ObraTixError(2001,
                                ErrorMessages.getMessage(2001)));
                    }
                } else {
                    listener.onError(
                            new ObraTixError(2001,
                                    ErrorMessages.getMessage(2001)));
                }
            }
        }.start();
    }

    public void reportLog(final String eventId, final Map<String, Object> params) {
        new Thread() {
            public void run() {
                try {
                    // A fresh reporter is built for each event, with "" as its second argument.
                    // Any Throwable, not only exceptions, is logged, so reporting can never end
                    // the worker thread abruptly or reach the caller. No callback is made.
                    InfocReporter reporter = new InfocReporter(activity, "");
                    reporter.reportPublic(eventId, params);
                } catch (Throwable e) {
                    LogUtils.printThrowableStackTrace(e);
                }
            }
        }.start();
    }

    /**
     * 显示人机验证
     */
    public void showGeetestView(final CallbackListener listener) {
        new Thread() {
            public void run() {
                // Requests the captcha with argument 1. On success, each captcha field is copied
                // with optString, so fields missing from the reply arrive as "".
                String resultString = new RequestHelper(activity).showCaptcha(1);
                if (resultString != null && !resultString.equalsIgnoreCase("")) {
                    try {
                        JSONObject resultJson = new JSONObject(resultString);
                        if (1 == resultJson.getInt("result")) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("result", 1);
                            bundle.putString("captcha_type", resultJson.optString("captcha_type"));
                            bundle.putString("image_token", resultJson.optString("image_token"));
                            bundle.putString("captcha_code", resultJson.optString("captcha_code"));
                            bundle.putString("challenge", resultJson.optString("challenge"));
                            bundle.putString("validate", resultJson.optString("validate"));
                            bundle.putString("seccode", resultJson.optString("seccode"));
                            bundle.putString("gt_user_id", resultJson.optString("gt_user_id"));
                            bundle.putString("captcha_json", resultJson.optString("captcha_json"));
                            listener.onSuccess(bundle);
                        } else {
                            listener.onFailed(new ObraTixError(resultJson.getInt("error_code"),
                                    resultJson.getString("error_msg")));
                        }
                    } catch (JSONException e) {
                        LogUtils.printExceptionStackTrace(e);
                        listener.onError(new ObraTixError(2001,
                                ErrorMessages.getMessage(2001)));
                    }
                } else {
                    listener.onError(
                            new ObraTixError(2001,
                                    ErrorMessages.getMessage(2001)));
                }
            }
        }.start();
    }

    /**
     * 显示用户协议
     */
    public void showAgreementWithLicence(final CallbackListener listener) {
        new Thread() {
            public void run() {
                // Argument 1 selects the licence agreement, and showAgreementWithPrivacy passes 2.
                // On success the Bundle holds only result 1.
                String resultString = new RequestHelper(activity).showAgreement(1);
                if (resultString != null && !resultString.equalsIgnoreCase("")) {
                    try {
                        JSONObject resultJson = new JSONObject(resultString);
                        if (1 == resultJson.getInt("result")) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("result", 1);
                            listener.onSuccess(bundle);
                        } else {
                            listener.onFailed(new ObraTixError(resultJson.getInt("error_code"),
                                    resultJson.getString("error_msg")));
                        }
                    } catch (JSONException e) {
                        LogUtils.printExceptionStackTrace(e);
                        listener.onError(new ObraTixError(2001,
                                ErrorMessages.getMessage(2001)));
                    }
                } else {
                    listener.onError(new ObraTixError(2001,
                            ErrorMessages.getMessage(2001)));
                }
            }
        }.start();
    }

    /**
     * 显示隐私政策
     */
    public void showAgreementWithPrivacy(final CallbackListener listener) {
        new Thread() {
            public void run() {
                // Argument 2 selects the privacy policy. The result mapping is the same as
                // showAgreementWithLicence.
                String resultString = new RequestHelper(activity).showAgreement(2);
                if (resultString != null && !resultString.equalsIgnoreCase("")) {
                    try {
                        JSONObject resultJson = new JSONObject(resultString);
                        if (1 == resultJson.getInt("result")) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("result", 1);
                            listener.onSuccess(bundle);
                        } else {
                            listener.onFailed(new ObraTixError(resultJson.getInt("error_code"),
                                    resultJson.getString("error_msg")));
                        }
                    } catch (JSONException e) {
                        LogUtils.printExceptionStackTrace(e);
                        listener.onError(new ObraTixError(2001,
                                ErrorMessages.getMessage(2001)));
                    }
                } else {
                    listener.onError(new ObraTixError(2001,
                            ErrorMessages.getMessage(2001)));
                }
            }
        }.start();
    }

    @Override
    public void setAccountListener(AccountCallBackListener listener) {
        // Replaces any listener set before; there is only one account listener at a time.
        mAccountCallBack = listener;
    }


    /**
     * Static and based on the activity passed in, so it works before or without initialize and
     * never touches instance or mainHandler.
     */
    public static void getFreeUrl(final Activity activity, final String title, final String url,
            final String flag, final CallbackListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final RequestHelper requestHelper = new RequestHelper(activity);
                // The first call in the process runs initFreeUrl under the static lock, and later
                // calls skip it. The flag is set only after initFreeUrl returns. The URL request
                // itself runs outside the lock, so concurrent calls wait on each other only during
                // that first step.
                synchronized (lock) {
                    if (!initialized) {
                        requestHelper.initFreeUrl();
                        initialized = true;
                    }
                }
                String resultString = requestHelper.getFreeUrl(title, url, flag);
                if (!TextUtils.isEmpty(resultString)) {
                    try {
                        JSONObject resultJsonObject = new JSONObject(resultString);
                        // As in getOrderResume, success means only that the key is present. result
                        // is copied with optInt, which gives 0 when the value is not numeric.
                        if (resultJsonObject.has("result")) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("result", resultJsonObject.optInt("result"));
                            bundle.putString("target_url", resultJsonObject.optString("target_url"));
                            listener.onSuccess(bundle);
                        } else {
                            listener.onFailed(new ObraTixError(resultJsonObject.getInt("error_code"),
                                    resultJsonObject.getString("error_msg")));
                        }
                    } catch (JSONException e) {
                        // Unlike the other methods, a parse failure here goes to onError 2001
                        // without logging the stack trace.
                        listener.onError(new ObraTixError(2001,
                                ErrorMessages.getMessage(2001)));
                    }
                } else {
                    listener.onError(new ObraTixError(2001,
                            ErrorMessages.getMessage(2001)));
                }
            }
        }).start();
    }

    /**
     * Builds the collector's parameters from the login uid plus the GameConfig server, app and
     * merchant ids at the moment of login. Calling notifyZone later does not update this
     * collector's server id.
     */
    private void startDataCollect(Activity activity, String uid, DataCollectorCallback cb) {
        DataParamsModel params = new DataParamsModel();
        params.setUid(uid);
        params.setServer_id(GameConfig.serverId);
        params.setApp_id(GameConfig.appId);
        params.setMerchant_id(GameConfig.merchantId);
        DataCollector.getInstance().init(activity, params, GameConfig.dcConfig, cb);
    }

    // Data collect

    public void start(Activity activity) {
        // Activity lifecycle forwarding to the data collector does nothing until initialize has
        // created the instance. Any Throwable is swallowed so collector failures never reach the
        // host activity. start and stop are instance methods, while appOnline, appOffline and
        // appDestroy below are static.
        if (instance != null) {
            try {
                DataCollector.getInstance().start(activity);
            } catch (Throwable t) {

            }
        }
    }

    public void stop(Activity activity) {
        if (instance != null) {
            try {
                DataCollector.getInstance().stop(activity);
            } catch (Throwable t) {

            }
        }
    }

    public static void appOnline(Activity activity) {
        // Static, but still guarded by the instance check, so calls made before initialize are
        // dropped.
        if (instance != null) {
            try {
                DataCollector.getInstance().appOnline(activity);
            } catch (Throwable t) {

            }
        }
    }

    public static void appOffline(Activity activity) {
        // Same guard and swallowing as appOnline.
        if (instance != null) {
            try {
                DataCollector.getInstance().appOffline(activity);
            } catch (Throwable t) {

            }
        }
    }

    public static void appDestroy(Activity activity) {
        // Same guard and swallowing as appOnline.
        if (instance != null) {
            try {
                DataCollector.getInstance().appDestroy(activity);
            } catch (Throwable t) {

            }
        }
    }

    // Data collect

    public static void initFloat(Context context) {
        // The only float helper without an instance check, so "register" can be sent to the
        // floating window before initialize. Failures are ignored.
        try {
            DefaultUtils.callFloat("register", context, context);
        } catch (Throwable t) {
        }
    }

    public static void floatLogout(Activity activity) {
        // Each float helper passes one action name to DefaultUtils.callFloat, only after
        // initialize, and swallows any Throwable. login sends "init" with the token, app id and
        // uid.
        if (instance != null) {
            try {
                DefaultUtils.callFloat("logout", activity, activity);
            } catch (Throwable t) {

            }
        }
    }

    public static void floatShow(Activity activity) {
        // Same pattern as floatLogout, with the action "show".
        if (instance != null) {
            try {
                DefaultUtils.callFloat("show", activity, activity);
            } catch (Throwable t) {

            }
        }
    }

    public static void floatHide(Activity activity) {
        // Same pattern as floatLogout, with the action "hide".
        if (instance != null) {
            try {
                DefaultUtils.callFloat("hide", activity, activity);
            } catch (Throwable t) {

            }
        }
    }

    public static void floatDestroy(Activity activity) {
        // Same pattern as floatLogout, with the action "destroy".
        if (instance != null) {
            try {
                DefaultUtils.callFloat("destroy", activity, activity);
            } catch (Throwable t) {

            }
        }
    }

    public static void floatVersion(Activity activity) {
        if (instance != null) {
            try {
                // "version" passes the activity only once, while the other float actions pass it
                // twice.
                DefaultUtils.callFloat("version", activity);
            } catch (Throwable t) {

            }
        }
    }

    public static String getChannelId(Activity activity){
        // Reads the channel id from distributor.txt. A missing or empty result falls back to "1";
        // for example, no file gives "1", and a file holding "25" gives "25".
        String distributor= GameConfig.readFile(activity, "distributor.txt");
        if(TextUtils.isEmpty(distributor)){
           return "1";
        }else{
            return distributor;
        }

    }
    public static String getSdkType(){
        // Returns whatever GameConfig.sdkType holds when called, which may still be unset before
        // initialize.
        return GameConfig.sdkType;
    }

    public static String getSdkDeviceId(Activity activity) {
        // Falls back to BuvidInfo's deviceId when GameConfig.sdkDeviceId is null, empty or exactly
        // "|||". For example, "|||" returns the BuvidInfo device id, and any other non-empty value
        // is returned unchanged.
        if (TextUtils.isEmpty(GameConfig.sdkDeviceId) || TextUtils.equals(GameConfig.sdkDeviceId, "|||")) {
            return BuvidInfo.getInstance(activity).deviceId;
        } else {
            return GameConfig.sdkDeviceId;
        }
    }
}
