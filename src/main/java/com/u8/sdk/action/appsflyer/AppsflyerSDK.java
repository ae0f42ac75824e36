/*
 * Turns game events carried in SDKParams into AppsFlyer in-app events through one lazily created,
 * shared instance. init applies the optional China-area settings, then initialises and starts
 * AppsFlyerLib with the U8SDK application and a listener that only logs attribution results. Each
 * event method fills a map with af_ keys and hands it to the private log, which calls logEvent and
 * prints, rather than rethrows, any exception.
 */
package com.u8.sdk.action.appsflyer;

import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.u8.sdk.SDKParams;
import com.u8.sdk.U8SDK;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AppsflyerSDK {

    private AppsflyerSDK(){

    }

    private static AppsflyerSDK instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AppsflyerSDK getInstance(){
        if(instance == null){
            instance = new AppsflyerSDK();
        }
        return instance;
    }

    public void init(SDKParams sdkParams){

        String devKey = sdkParams.getString("APPSFLYER_DEV_KEY");

        boolean cnArea = sdkParams.getBoolean("APPSFLYER_CN_AREA");
        String channelCode = sdkParams.getString("APPSFLYER_CN_CHANNEL");

        Log.d("U8SDK", "appsflyer dev key:" + devKey);

        // The China-area settings are applied before init and start below, so they are already set
        // when the library starts. channelCode is passed as the out-of-store channel.
        if(cnArea){
            AppsFlyerLib.getInstance().setCollectOaid(true);
            AppsFlyerLib.getInstance().setCollectIMEI(true);
            AppsFlyerLib.getInstance().setCollectAndroidID(true);
            AppsFlyerLib.getInstance().setMinTimeBetweenSessions(2);
            AppsFlyerLib.getInstance().setOutOfStore(channelCode);
        }

        // Only writes each attribution key and value, or the error text, to the U8SDK log tag. It
        // keeps no state and forwards nothing to the game.
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()){
                    Log.d("U8SDK",  "appsflyer onConversionDataSuccess. attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("U8SDK",  "appsflyer onConversionDataFail. error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()){
                    Log.d("U8SDK",  "appsflyer onAppOpenAttribution. attribute: " + attrName + " = " + conversionData.get(attrName));
                }

            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("U8SDK",  "error onAttributionFailure : " + errorMessage);
            }
        };


        AppsFlyerLib.getInstance().init(devKey, conversionDataListener, U8SDK.getInstance().getApplication());
        AppsFlyerLib.getInstance().start(U8SDK.getInstance().getApplication());

        Log.d("U8SDK", "appsflyer init end");
    }

    public void register(SDKParams sdkParams){
        String method = sdkParams.getString("method");

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_registration_method", method);
        log("af_complete_registration", eventValue);
    }

    // Reads the buy parameters; no event is sent for this action.
    public void buy(SDKParams sdkParams){
        String buyType = sdkParams.getString("buyType");
        String targetName = sdkParams.getString("targetName");
        String targetID = sdkParams.getString("targetID");
        int targetCount = sdkParams.getInt("targetCount");
        boolean isVCurrency = sdkParams.getBoolean("isVCurrency");
        String currencyName = sdkParams.getString("currencyName");
        String currency = sdkParams.getString("currency");
    }

    public void purchase(SDKParams sdkParams){
        String productType = sdkParams.getString("productType");
        String productName = sdkParams.getString("productName");
        String productID = sdkParams.getString("productID");
        int productCount = sdkParams.getInt("productCount");
        String payType = sdkParams.getString("payType");
        String currency = sdkParams.getString("currency");

        boolean isSuccess = true;
        if(sdkParams.contains("isSuccess")){
            isSuccess = sdkParams.getBoolean("isSuccess");
        }

        // Only price, currency and productID reach the event, and af_quantity is fixed at 1. For
        // example, price 600, currency CNY and productCount 3 log af_revenue 600, af_currency CNY
        // and af_quantity 1.
        int price = sdkParams.getInt("price");


        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_revenue", price);
        eventValue.put("af_currency",currency);
        eventValue.put("af_quantity",1);
        eventValue.put("af_content_id", productID);
        // The receipt id is the current time in milliseconds, so two purchases logged in the same
        // millisecond share a value.
        eventValue.put("af_receipt_id", System.currentTimeMillis());
        log("af_purchase", eventValue);

    }

    public void createRole(SDKParams sdkParams){
        String roleId = sdkParams.getString("roleID");


        // Role creation is logged as the same af_level_achieved event that levelUp sends, with
        // af_level fixed at 1 and af_score at 0.
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("roleId",roleId);
        eventValue.put("af_level",1);
        eventValue.put("af_score", 0);
        log("af_level_achieved", eventValue);
    }

    public void login(SDKParams sdkParams){
        // Passes a null value map, so af_login carries no parameters, and the SDKParams argument
        // is not read.
        log("af_login", null);
    }

    public void levelUp(SDKParams sdkParams){
        String roleId = sdkParams.getString("roleID");
        int level = sdkParams.getInt("roleLevel");

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("roleId",roleId);
        // af_level takes roleLevel as given, so roleLevel 12 logs af_level 12, while af_score is
        // always 0.
        eventValue.put("af_level",level);
        eventValue.put("af_score", 0);
        log("af_level_achieved", eventValue);
    }

    public void task(SDKParams sdkParams){
        String taskID = sdkParams.getString("taskID");
        String taskName = sdkParams.getString("taskName");

        Map<String, Object> eventValue = new HashMap<>();
        // A task is reported as a tutorial completion with af_success always true, taskID as
        // af_tutorial_id and taskName as af_content.
        eventValue.put("af_success",true);
        eventValue.put("af_tutorial_id",taskID);
        eventValue.put("af_content",taskName);
        log("af_tutorial_completion", eventValue);
    }

    public void customEvent(String event, SDKParams sdkParams){

        // If converting or copying the parameters throws, the stack trace is printed and log is
        // never reached, so no event is sent.
        try{
            Map<String,Object> eventParams = new HashMap<>();
            JSONObject jsonObject = sdkParams.toJSONOBject();
            // Copies each top-level key of the JSON form of the parameters into the map unchanged,
            // so nested objects stay JSON values. The caller's event string is used as the event
            // name.
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                Object value = jsonObject.get(key);
                eventParams.put(key,value);
            }

            log(event,eventParams);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void log(String event, Map<String, Object> eventValue){
        try{
            AppsFlyerLib.getInstance().logEvent(U8SDK.getInstance().getApplication(), event, eventValue);
        }catch (Exception e){
            e.printStackTrace();
        }
   }
}
