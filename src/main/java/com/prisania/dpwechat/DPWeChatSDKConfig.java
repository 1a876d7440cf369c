package com.prisania.dpwechat;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * SDK Config Class
 * Holds the config that Unity passes to Initialize (one JSON key per accessor, named as the
 * accessor) and the state of the current WeChat request.
 */

public class DPWeChatSDKConfig
{
    /*
     * Variables
     */
    // Type of the last request sent and of the response received for it; CheckActionBackFromWeChatApp clears both.
    public static String CurrentRequestType = "";
    public static String CurrentResponseType = "";
    // Set by the first response handled, cleared by each new request.
    public static boolean HasResponse = false;

    private static JSONObject _config = new JSONObject();

    /*
     * Public Methods
     */

    // Keep the config; a missing key reads as "" (false for TestModeEnabled).
    public static void InitializeSDKConfig(String jsonConfig)
    {
        try {
            _config = new JSONObject(jsonConfig);
        } catch (JSONException e) {
            Log.e("DPWeChatSDKConfig", "Invalid config: " + jsonConfig, e);
        }
    }

    public static String AppID() { return _config.optString("AppID"); }

    public static String TemplateID() { return _config.optString("TemplateID"); }

    public static boolean TestModeEnabled() { return _config.optBoolean("TestModeEnabled"); }

    public static String UnityGameObjectName() { return _config.optString("UnityGameObjectName"); }

    public static String LogMethodName() { return _config.optString("LogMethodName"); }

    public static String OnShareSucceedCallbackMethodName() { return _config.optString("OnShareSucceedCallbackMethodName"); }

    public static String OnAuthLoginAcceptedCallbackMethodName() { return _config.optString("OnAuthLoginAcceptedCallbackMethodName"); }

    public static String OnAuthLoginCancelledCallbackMethodName() { return _config.optString("OnAuthLoginCancelledCallbackMethodName"); }

    public static String OnAuthLoginDeniedCallbackMethodName() { return _config.optString("OnAuthLoginDeniedCallbackMethodName"); }

    public static String OnWeChatMiniProgramOpenAppCallbackMethodName() { return _config.optString("OnWeChatMiniProgramOpenAppCallbackMethodName"); }

    public static String OnOneTimeSubscriptionMessageConfirmedCallbackMethodName() { return _config.optString("OnOneTimeSubscriptionMessageConfirmedCallbackMethodName"); }

    public static String OnOneTimeSubscriptionMessageCancelledCallbackMethodName() { return _config.optString("OnOneTimeSubscriptionMessageCancelledCallbackMethodName"); }

    public static String OnOpenAppFromWeChatCallbackMethodName() { return _config.optString("OnOpenAppFromWeChatCallbackMethodName"); }

    public static String OnPaymentSucceedCallbackMethodName() { return _config.optString("OnPaymentSucceedCallbackMethodName"); }

    public static String OnPaymentFailedCallbackMethodName() { return _config.optString("OnPaymentFailedCallbackMethodName"); }

    public static String OnPaymentCancelledCallbackMethodName() { return _config.optString("OnPaymentCancelledCallbackMethodName"); }
}
