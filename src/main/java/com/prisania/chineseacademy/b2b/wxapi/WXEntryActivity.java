/*
 * Entry activity that the WeChat open SDK delivers request and response intents to; it turns them
 * into Unity callbacks through DPWeChatSDKUtils.SendMessageToUnity. onCreate and onNewIntent hand
 * the intent to a shared IWXAPI, which dispatches to onReq or onResp. onReq opens
 * DPUnityPlayerActivity, first storing launch data when the request is a show-message request.
 * onResp depends on shared DPWeChatSDKConfig state: HasResponse gates reporting,
 * CurrentRequestType selects the share callback, and CurrentResponseType records what was
 * answered.
 */
package com.prisania.chineseacademy.b2b.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.prisania.DPUnityPlayerActivity;
import com.prisania.dpwechat.DPWeChatSDKConfig;
import com.prisania.dpwechat.DPWeChatSDKHelper;
import com.prisania.dpwechat.DPWeChatSDKUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    final private String AppID = "YOUR_WECHAT_APP_ID";
    private static final String TAG = "WXEntryActivity";

    /**
     * This field is static, so onNewIntent uses the instance created by the latest onCreate of any
     * WXEntryActivity.
     */
    private static IWXAPI _iWXAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _iWXAPI = WXAPIFactory.createWXAPI(this, AppID, false);
        _iWXAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Calling setIntent first keeps getIntent in step with the intent being handled before the
        // activity finishes.
        this.setIntent(intent);
        _iWXAPI.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        if (baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX
                && baseReq instanceof ShowMessageFromWX.Req) {
            ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) baseReq;
            // Passes the message's messageExt string to DPWeChatSDKHelper before the Unity
            // activity is started.
            DPWeChatSDKHelper.SetWeChatOpenLaunchAppData(showReq.message.messageExt);
        }
        Intent intent = new Intent(this,DPUnityPlayerActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d(TAG, "DPWeChatSDKConfig.HasResponse: " + DPWeChatSDKConfig.HasResponse);
        // While HasResponse is true, every later response returns here with no callback and no
        // finish. The flag is set before dispatch, so repeated deliveries are dropped for as long
        // as it stays true.
        if(DPWeChatSDKConfig.HasResponse) return;
        DPWeChatSDKConfig.HasResponse = true;
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                // Share responses map the pending request type to a Unity argument: a friend share
                // sends "0" and a moments share sends "1". Any other request type sends nothing.
                if (DPWeChatSDKConfig.CurrentRequestType.equals("ShareToFriendRequestType")) {
                    DPWeChatSDKConfig.CurrentResponseType = "ShareToFriendResponseType";
                    DPWeChatSDKUtils.SendMessageToUnity(DPWeChatSDKConfig.OnShareSucceedCallbackMethodName(), "0");
                } else if (DPWeChatSDKConfig.CurrentRequestType.equals("ShareToMomentsRequestType")) {
                    DPWeChatSDKConfig.CurrentResponseType = "ShareToMomentsResponseType";
                    DPWeChatSDKUtils.SendMessageToUnity(DPWeChatSDKConfig.OnShareSucceedCallbackMethodName(), "1");
                }
                break;
            case ConstantsAPI.COMMAND_SENDAUTH:
                SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                // Only denied, cancelled and OK auth results reach Unity, and only the OK case
                // passes the authorization code. Any other errCode sends nothing but still
                // finishes.
                switch (authResp.errCode) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        DPWeChatSDKConfig.CurrentResponseType = "AuthLoginDeniedResponseType";
                        DPWeChatSDKUtils.SendMessageToUnity(DPWeChatSDKConfig.OnAuthLoginDeniedCallbackMethodName(), "");
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        DPWeChatSDKConfig.CurrentResponseType = "AuthLoginCancelledResponseType";
                        DPWeChatSDKUtils.SendMessageToUnity(DPWeChatSDKConfig.OnAuthLoginCancelledCallbackMethodName(), "");
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        DPWeChatSDKConfig.CurrentResponseType = "AuthLoginAcceptedResponseType";
                        DPWeChatSDKUtils.SendMessageToUnity(DPWeChatSDKConfig.OnAuthLoginAcceptedCallbackMethodName(), authResp.code);
                        break;
                }
                break;
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
                DPWeChatSDKConfig.CurrentResponseType = "OpenWeChatMiniProgramResponseType";
                WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;
                //对应小程序组件 <button open-type="launchApp"> 中的 app-parameter 属性
                DPWeChatSDKUtils.SendMessageToUnity(DPWeChatSDKConfig.OnWeChatMiniProgramOpenAppCallbackMethodName(), launchMiniProgramResp.extMsg);
                break;
            case ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE:
                SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) baseResp;
                // Any action other than "confirm" is treated as a cancellation and sends an empty
                // argument.
                if(subscribeMsgResp.action.equals("confirm")) {
                    DPWeChatSDKConfig.CurrentResponseType = "OneTimeSubscriptionMessageConfirmedResponseType";
                    DPWeChatSDKUtils.SendMessageToUnity(DPWeChatSDKConfig.OnOneTimeSubscriptionMessageConfirmedCallbackMethodName(), subscribeMsgResp.openId);
                }
                else {
                    DPWeChatSDKUtils.SendMessageToUnity(DPWeChatSDKConfig.OnOneTimeSubscriptionMessageCancelledCallbackMethodName(), "");
                }
                break;
        }
        Log.d(TAG, "baseResp.getType(): " + baseResp.getType() + "| baseResp.errCode: " + baseResp.errCode);
        // The activity closes here after every response that passed the HasResponse check,
        // whatever its type.
        finish();
    }
}
