/*
 * Receives WeChat payment responses and reports the outcome to Unity. The intent is handed to an
 * IWXAPI, which calls onResp; requests are only logged. It shares DPWeChatSDKConfig.HasResponse
 * with the login entry activity, so a response is reported only while that flag is false. The
 * activity then finishes.
 */
package com.prisania.chineseacademy.b2b.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.prisania.dpwechat.DPWeChatSDKConfig;
import com.prisania.dpwechat.DPWeChatSDKUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    final private String AppID = "YOUR_WECHAT_APP_ID";
    /**
     * Per instance here, unlike the static field in WXEntryActivity.
     */
    private IWXAPI _iWXAPI;
    private static final String TAG = "WXPayEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _iWXAPI = WXAPIFactory.createWXAPI(this, AppID);
        _iWXAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        _iWXAPI.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(TAG, "onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {

        Log.d(TAG,"DPWeChatSDKConfig.HasResponse: " + DPWeChatSDKConfig.HasResponse);
        // A response arriving while HasResponse is already true is dropped, and this activity is
        // not finished.
        if(DPWeChatSDKConfig.HasResponse) return;
        DPWeChatSDKConfig.HasResponse = true;

        // Non-payment response types skip the callback but still set HasResponse and finish.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            DPWeChatSDKConfig.CurrentResponseType = "PayResponseType";
            String callbackMethod;
            // ERR_OK maps to the succeed callback and ERR_COMM to the failed callback. Every other
            // code, including user cancel, maps to the cancelled callback, and all three send an
            // empty argument.
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                callbackMethod = DPWeChatSDKConfig.OnPaymentSucceedCallbackMethodName();
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_COMM) {
                callbackMethod = DPWeChatSDKConfig.OnPaymentFailedCallbackMethodName();
            } else {
                callbackMethod = DPWeChatSDKConfig.OnPaymentCancelledCallbackMethodName();
            }
            DPWeChatSDKUtils.SendMessageToUnity(callbackMethod, "");
        }

        Log.d(TAG, "baseResp.getType(): " + baseResp.getType() + "| baseResp.errCode: " + baseResp.errCode);
        finish();
    }
}
