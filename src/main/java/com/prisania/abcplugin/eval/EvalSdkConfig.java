/*
 * Keeps plugin-wide settings as string pairs in one static map shared by the whole process. The
 * mode setters write the same EVAL_MODE key, so the last call decides what isTencentEval reports.
 * The Tencent app ID is stored as text and parsed on demand. setToDebugEnv swaps the shared
 * network builder for one in debug mode with a development base URL.
 */
package com.prisania.abcplugin.eval;

import com.dalvitix.prisania.network.NetworkBuilder;
import com.dalvitix.prisania.network.NetworkUtil;

import java.util.HashMap;

public class EvalSdkConfig {
    public static HashMap<String, String> sdkConfig = new HashMap<>();

    public static final String IFLY_EVAL = "IFLY_EVAL";
    public static final String TENCENT_EVAL = "TENCENT_EVAL";


    public static void configSdkParam(String key, String value){
        sdkConfig.put(key, value);
    }

    /**
     * A missing key yields "" rather than null, which is what lets the app ID checks call isEmpty.
     */
    public static String getSdkParam(String key){
        if (sdkConfig.containsKey(key)){
            return sdkConfig.get(key);
        }else {
            return "";
        }
    }

    public static void setIflyEvalMode(){
        sdkConfig.put("EVAL_MODE", IFLY_EVAL);
    }


    public static void configTencentEvalAppID(String appID){
        sdkConfig.put("TENCENT_EVAL_APPID", appID);
    }

    public static String getTencentEvalAppID(){
        return getSdkParam("TENCENT_EVAL_APPID");
    }

    public static void setToDebugEnv(){
        NetworkUtil.INSTANCE.setNetworkBuilder(new NetworkBuilder().isDebug(true).baseUrl("https://api-dev.example"));
    }
    /**
     * Returns 0 when the ID is unset or not a valid int: "1400" gives 1400, while "14a0" or
     * "99999999999" give 0.
     */
    public static int getTencentEvalAppIDInt(){
        int appId = 0;
        String appIDStr = getTencentEvalAppID();
        if(appIDStr.isEmpty()){
            return 0;
        }else{
            try{
                appId = Integer.parseInt(appIDStr);
            } catch(NumberFormatException e){
                return 0;
            }
        }
        return appId;
    }

    public static void setTencentEvalMode(){
        sdkConfig.put("EVAL_MODE", TENCENT_EVAL);
    }

    public static boolean isTencentEval(){
        return TENCENT_EVAL.equals(getSdkParam("EVAL_MODE"));
    }
}
