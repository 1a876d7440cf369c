/*
 * Tests the two activities the WeChat SDK calls back into: WXEntryActivity for login and launch
 * messages, and WXPayEntryActivity for payments. They report to the callback names
 * DPWeChatSDKHelper was initialized with. Results show up as log entries tagged Unity, in the form
 * object.method(argument). A login answer is passed on only while a request made by AuthLogin is
 * pending, and an answered request also keeps CheckActionBackFromWeChatApp from reporting a
 * cancel.
 */
package com.prisania.chineseacademy.b2b.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.prisania.DPUnityPlayerActivity;
import com.prisania.dpwechat.DPWeChatSDKHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayResp;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivitiesTest {
    @Before
    public void setUp() {
        Robolectric.buildActivity(DPUnityPlayerActivity.class).create();
        // Sets the Unity object and the callback method for each login and payment outcome, after
        // the Unity activity is created.
        DPWeChatSDKHelper.Initialize("{\"UnityGameObjectName\":\"WeChat\",\"OnAuthLoginAcceptedCallbackMethodName\":\"OnAccepted\","
                + "\"OnAuthLoginCancelledCallbackMethodName\":\"OnCancelled\",\"OnPaymentSucceedCallbackMethodName\":\"OnPaid\","
                + "\"OnPaymentFailedCallbackMethodName\":\"OnPayFailed\",\"OnPaymentCancelledCallbackMethodName\":\"OnPayCancelled\"}");
    }

    /**
     * Unity messages so far in this test, oldest first.
     */
    static List<ShadowLog.LogItem> unity() {
        return ShadowLog.getLogsForTag("Unity");
    }

    /**
     * Each call builds a new WXEntryActivity, so separate answers land in separate instances.
     */
    static WXEntryActivity entry() {
        return Robolectric.buildActivity(WXEntryActivity.class).create().get();
    }

    /**
     * A login answer with the given error code and a fixed authorization code.
     */
    static SendAuth.Resp auth(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "c0de";
        return resp;
    }

    @Test
    public void acceptedLoginSendsCodeOnceUntilNextRequest() {
        DPWeChatSDKHelper.AuthLogin();
        WXEntryActivity first = entry();
        // The accepted answer sends the code to OnAccepted and closes the entry activity.
        first.onResp(auth(BaseResp.ErrCode.ERR_OK));
        assertEquals("WeChat.OnAccepted(c0de)", unity().get(0).msg);
        assertTrue(first.isFinishing());

        WXEntryActivity second = entry();
        // With no request pending, the answer is dropped and the activity stays open; the check
        // back from WeChat then reports nothing either, since the login was already answered.
        second.onResp(auth(BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals(1, unity().size());
        assertFalse(second.isFinishing());
        DPWeChatSDKHelper.CheckActionBackFromWeChatApp();
        assertEquals(1, unity().size());

        // A new AuthLogin makes the next answer count again, so the cancel reaches OnCancelled.
        DPWeChatSDKHelper.AuthLogin();
        second.onResp(auth(BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals("WeChat.OnCancelled()", unity().get(1).msg);
    }

    @Test
    public void payResponseCodesReachTheirCallbacks() {
        int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_COMM, BaseResp.ErrCode.ERR_USER_CANCEL};
        for (int code : codes) {
            // Each payment is started before its answer; OK, a common error and a user cancel go
            // to OnPaid, OnPayFailed and OnPayCancelled, in that order.
            DPWeChatSDKHelper.Pay("p", "prepay", "n", "s", "1", "Sign=WXPay");
            PayResp resp = new PayResp();
            resp.errCode = code;
            Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(resp);
        }
        assertEquals("WeChat.OnPaid()", unity().get(0).msg);
        assertEquals("WeChat.OnPayFailed()", unity().get(1).msg);
        assertEquals("WeChat.OnPayCancelled()", unity().get(2).msg);
    }

    @Test
    public void messageFromWeChatKeepsLaunchDataAndOpensUnity() {
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage();
        // A message from WeChat carries messageExt, which the helper keeps as launch data.
        req.message.messageExt = "lesson=7";
        WXEntryActivity activity = entry();
        activity.onReq(req);

        // Reading the launch data clears the new-data flag, and the entry activity starts the
        // Unity activity.
        assertTrue(DPWeChatSDKHelper.HasNewWeChatLaunchAppData());
        assertEquals("lesson=7", DPWeChatSDKHelper.GetWeChatLaunchAppData());
        assertFalse(DPWeChatSDKHelper.HasNewWeChatLaunchAppData());
        assertEquals(DPUnityPlayerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
