/*
 * Runs Sign in with Apple inside a WebView and hands the authorization code back to the caller.
 * goWebActivity starts the activity for a result with a client id and redirect URI. onCreate
 * builds the authorize URL, sets up the WebView and wires up the loading and error views.
 * MWebViewClient inspects each navigation, parses the URL fragment, and does one of three things:
 * returns the code, finishes on user cancellation, or shows a failure toast. The hasError flag is
 * shared by the chrome client, the view client and the offline check, and decides whether the page
 * or the error layout ends up visible.
 */
package com.obratix.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.ObraTix;
import com.obratix.android.SdkLoader;
import com.obratix.android.api.InfocReporter;
import com.obratix.android.model.GameConfig;
import com.obratix.android.utils.AppContextHolder;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ResourceHelper;
import com.obratix.android.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class BSGameAppleLoginActivity extends BaseActivity {
    /**
     * Serves both as the startActivityForResult request code and as the result code passed to
     * setResult, so callers compare against this one value.
     */
    public static int APPLE_LOGIN_CODE = 100000;
    /**
     * 浏览器
     */
    private WebView webView;
    /**
     * 标题，出现报错信息（404，500，Error）时清空
     */
    private TextView titleView;
    private ImageButton closeButton;
    private Context context;
    /**
     * 页面是否加载出错
     */
    private boolean hasError;
    private ImageView loadingView, refreshButton;
    private LinearLayout loadingLayout, errorLayout;
    private String loginUrl = "";
    AnimationDrawable loadingAnimation = null;
    InfocReporter errorReporter;
    private String loginType;
    /**
     * Holds the key/value pairs from the current URL fragment. It is cleared and refilled on each
     * intercepted navigation.
     */
    HashMap<String, String> params = new HashMap<String, String>();
    String clientId;
    String redirectUri;

    private void setupWebView() {
        WebSettings setting = webView.getSettings();
        if (loginUrl.startsWith("file://")) {
            setting.setJavaScriptEnabled(false);
        } else {
            setting.setJavaScriptEnabled(true);
        }
        setting.setLoadsImagesAutomatically(true);
        int scale = getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity zd = WebSettings.ZoomDensity.MEDIUM;
        // Low density maps to CLOSE zoom and high density to FAR. Medium and every other density
        // keep MEDIUM.
        switch (scale) {
            case DisplayMetrics.DENSITY_LOW:
                zd = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zd = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zd = WebSettings.ZoomDensity.FAR;
                break;
        }
        setting.setDefaultZoom(zd);
        int defaultFontSize = 16;
        // Low and medium densities use font size 20. High density and any other density use 16.
        switch (scale) {
            case DisplayMetrics.DENSITY_LOW:
                defaultFontSize = 20;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                defaultFontSize = 20;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                defaultFontSize = 16;
                break;
        }
        setting.setDefaultFontSize(defaultFontSize);

        setting.setDomStorageEnabled(true);
        setting.setPluginState(WebSettings.PluginState.OFF);
        setting.setDefaultTextEncodingName("utf-8");
        webView.setLongClickable(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setDrawingCacheEnabled(true);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        // Removes these named bridges on API 11 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
    }

    /**
     * The caller receives the code in onActivityResult under request code APPLE_LOGIN_CODE.
     */
    public static void goWebActivity(final Activity activity, final String clientId,
                                     final String redirectUri) {
        Intent appleAuthIntent = new Intent(activity, BSGameAppleLoginActivity.class);
        appleAuthIntent.putExtra("clientId", clientId);
        appleAuthIntent.putExtra("redirectUri", redirectUri);
        activity.startActivityForResult(appleAuthIntent, BSGameAppleLoginActivity.APPLE_LOGIN_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an SDK instance the activity closes immediately and sets up no views.
        if (ObraTix.getInstance() == null) {
            finish();
            return;
        }
        setContentView(AppContextHolder.layout.web_activity);
        context = this;
        webView = findViewById(AppContextHolder.id.web_view);
        titleView = findViewById(AppContextHolder.id.title);
        closeButton = findViewById(AppContextHolder.id.close_button);
        // goWebActivity does not set a "type" extra, so when started that way loginType is null
        // and is reported as the text "null".
        loginType = getIntent().getStringExtra("type");
        // These views are looked up by resource name at runtime through ResourceHelper.
        errorLayout = findViewById(ResourceHelper.getId(context, "obratix_linearLayoutError_ag"));
        loadingLayout = findViewById(ResourceHelper.getId(context, "obratix_linearLayoutLoad_ag"));
        refreshButton = findViewById(ResourceHelper.getId(context, "obratix_iv_error_refresh_captch_ag"));
        loadingView = findViewById(ResourceHelper.getId(context, "obratix_iv_web_loading_ag"));
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BSGameAppleLoginActivity.this.finish();
            }
        });

        setupWebView();

        // Refresh shows the loading layout, hides the error layout and reloads the current page.
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                webView.reload();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                BSGameAppleLoginActivity.this.setProgress(newProgress * 1000);
                try {
                    // The animation is re-read from the loading view's background on every
                    // progress tick; any failure leaves the previous value.
                    if (loadingView.getBackground() instanceof AnimationDrawable) {
                        loadingAnimation = (AnimationDrawable) loadingView.getBackground();
                    }
                } catch (Throwable e) {
                    // ignore
                }
                try {
                    // Below 100 the loading spinner stays visible. At 100 it is hidden and the
                    // page title is shown, but blanked if it contains 404, 500 or Error.
                    if (newProgress != 100) {
                        if (loadingAnimation != null) {
                            loadingAnimation.start();
                        }
                        loadingLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (loadingAnimation != null) {
                            loadingAnimation.stop();
                        }
                        loadingLayout.setVisibility(View.GONE);

                        titleView.setText(webView.getTitle());
                        if (webView.getTitle().contains("404") || webView.getTitle().contains("500")
                                || webView.getTitle().contains("Error")) {
                            titleView.setText("");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                try {
                    // These same title markers also count as a load error: the WebView is hidden
                    // and the error layout shown.
                    if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                        view.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        hasError = true;
                        titleView.setText("");
                    }
                } catch (Throwable e) {
                    // ignore
                }
            }

        });

        try {
            clientId = getIntent().getStringExtra("clientId");
            redirectUri = getIntent().getStringExtra("redirectUri");
            // response_mode=fragment makes Apple put the result after '#' in the redirect URL,
            // which is where shouldOverrideUrlLoading looks. For example, clientId a and
            // redirectUri b give
            // ...authorize?client_id=a&redirect_uri=b&response_type=code&response_mode=fragment.
            loginUrl = "https://appleid.apple.com/auth/authorize?client_id=" + clientId + "&redirect_uri=" + redirectUri + "&response_type=code&response_mode=fragment";
        } catch (Throwable e) {
            finish();
            ToastUtils.show(context, "苹果登录失败");
        }
        webView.setWebViewClient(new MWebViewClient());
        webView.loadUrl(loginUrl);

        // This runs after loading has started. When offline it forces the error layout and sets
        // hasError, so onPageFinished keeps the error view up. Exceptions, including a null
        // SdkLoader.utils, are ignored.
        try {
            if (!SdkLoader.utils.isConnectingToInternet(context)) {
                titleView.setText("");
                hasError = true;
                webView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                return;
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    class MWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // hasError is reset after every page, so each new load starts without an error.
            if (!hasError) {
                view.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            } else {
                errorLayout.setVisibility(View.VISIBLE);
            }
            hasError = false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            hasError = false;
        }

        // 加载错误
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The failure is reported twice: once through InfocReporter and once as a
            // web_load_finish custom event with code, type, message and URL. Reporting failures
            // are swallowed so the error UI below is always shown.
            try {
                errorReporter = new InfocReporter(context,
                            GameConfig.serverId, GameConfig.merchantId, GameConfig.appId,
                            "", "1", GameConfig.platform, GameConfig.channel, "3");
                errorReporter.reportWebLoad(loginType + "", failingUrl, errorCode, description);
                Map<String, String> map = new HashMap<String, String>();
                map.put("code", errorCode + "");
                map.put("web_type", loginType + "");
                map.put("message", description);
                map.put("web_loadurl", failingUrl);
                map.put("actionname", "webload");
                BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "web_load_finish", "", "1", map);

            } catch (Throwable e) {
                // ignore
            }
            titleView.setText("");
            hasError = true;
            view.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }

        // SSL认证失败
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // This is reported the same way as onReceivedError, using the primary SSL error as the
            // code.
            try {
                errorReporter = new InfocReporter(context,
                        GameConfig.serverId, GameConfig.merchantId, GameConfig.appId,
                        "", "1", GameConfig.platform, GameConfig.channel, "3");
                errorReporter.reportWebLoad(loginType + "", view.getUrl(), error.getPrimaryError(),
                        "onReceivedSslError");
                Map<String, String> map = new HashMap<String, String>();
                map.put("code", error.getPrimaryError() + "");
                map.put("web_type", loginType + "");
                map.put("message", "onReceivedSslError");
                map.put("web_loadurl", view.getUrl());
                map.put("actionname", "webload");
                BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "web_load_finish", "", "1", map);

            } catch (Throwable e) {
                // ignore
            }

            // 证书校验失败时拒绝加载并显示错误页
            try {
                // The base WebViewClient cancels the request. The error layout is shown whether or
                // not that call throws.
                super.onReceivedSslError(view, handler, error);
                view.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                hasError = true;
            } catch (Throwable e) {
                LogUtils.printThrowableStackTrace(e);
                view.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                hasError = true;
            }
        }


        // 页面跳转拦截
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Splits the URL at '#' and parses the fragment into params. For example,
            // cb#code=abc&state=x gives {code=abc, state=x} and returns abc to the caller. A
            // fragment with error=user_cancelled_authorize finishes with a cancel toast. Any other
            // fragment, or none at all, changes nothing.
            try {
                params.clear();
                String str[] = url.split("#");
                String paramsStr;
                if(str.length > 1){
                    paramsStr = str[1];
                    String params_list[] = paramsStr.split("&");
                    for (int i = 0; i < params_list.length; i++) {
                        String pair[] = params_list[i].split("=");
                        // An item without '=' throws ArrayIndexOutOfBoundsException, which the
                        // catch below turns into a failure toast and finish.
                        params.put(pair[0], pair[1]);
                    }
                    // 判断请求的参数中是否包含error
                    if(params.containsKey("error") && TextUtils.equals("user_cancelled_authorize",params.get("error"))){
                        finish();
                        ToastUtils.show(context, "取消苹果登录");
                    } else if (params.containsKey("code")) { // 返回苹果授权码
                        if(!TextUtils.isEmpty(params.get("code"))){
                            Intent intent = new Intent(context,

                                    Login_RegActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("apple_code", params.get("code"));
                            intent.putExtras(bundle);
                            // Login_RegActivity is not started here. The Intent only carries
                            // apple_code back to the caller's onActivityResult.
                            setResult(APPLE_LOGIN_CODE, intent);
                            finish();
                        }else{
                            finish();
                            ToastUtils.show(context, "苹果登录失败");
                        }
                    }
                }

            } catch (Throwable e) {
                finish();
                ToastUtils.show(context, "苹果登录失败");
            }
            // The WebView loads the URL itself, and returning true stops it from loading the URL a
            // second time.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            try {
                // Detaching the WebView from its parent before destroy keeps it out of the view
                // hierarchy. Any failure here is ignored.
                ViewParent parent = webView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(webView);
                }

                webView.destroy();
                webView = null;
            } catch (Throwable e) {
                // ignore
            }
        }
    }
}
