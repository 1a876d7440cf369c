package com.prisania.dpwechat;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.math.BigInteger;
import java.security.SecureRandom;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

/*
 * SDK Helper Class
 * This class wraps the WeChat SDK classes and methods for accessing within Unity
 */

public class DPWeChatSDKHelper
{
    /*
     * Variables
     */
    private static IWXAPI _iWXAPI;
    /**
     * Launch data from WeChat is kept here until replaced; the flag marks it unread. Unity polls
     * HasNewWeChatLaunchAppData, then calls GetWeChatLaunchAppData, which clears only the flag.
     */
    private static String _weChatLaunchAppData = "";
    private static boolean _hasNewWeChatLaunchAppData = false;
    /**
     * One generator shared by all AuthLogin calls, used for the random part of the request state.
     */
    private static final SecureRandom _authStateRandom = new SecureRandom();

    /*
     * Public Methods
     */

    // Init SDK and related initial state
    public static void Initialize(String jsonConfig)
    {
        // Update SDK Configs
        DPWeChatSDKConfig.InitializeSDKConfig(jsonConfig);

        // Init SDK Utils
        DPWeChatSDKUtils.Initialize(DPWeChatSDKConfig.UnityGameObjectName(), DPWeChatSDKConfig.LogMethodName());

	    // Init WeChat and activity env, set it to the global variable
        _iWXAPI = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity, DPWeChatSDKConfig.AppID(), true);

        // Register API
        _iWXAPI.registerApp(DPWeChatSDKConfig.AppID());
    }

    /// <summary>
    /// Use this method to send OneTimeSubscriptionMessage request.
    /// </summary>
    public static void OneTimeSubscriptionMessage()
    {
        // Set the current request type.
        DPWeChatSDKConfig.CurrentRequestType = "OneTimeSubscriptionMessageRequestType";

        // Reset the value.
        DPWeChatSDKConfig.HasResponse = false;

        if (_iWXAPI.getWXAppSupportAPI() >= Build.SUBSCRIBE_MESSAGE_SUPPORTED_SDK_INT) {
            SubscribeMessage.Req req = new SubscribeMessage.Req();

            // Random scene id identifying this authorization
            req.scene = DPWeChatSDKUtils.GetRandomInteger(255);
            // Template id is read from the config set by Initialize.
            req.templateID = DPWeChatSDKConfig.TemplateID();
            req.reserved = DPWeChatSDKUtils.GetRandomIntegerAndLetter(100);
            _iWXAPI.sendReq(req);
        } else {
            // Not supported by the installed WeChat; report the missing response.
            CheckActionBackFromWeChatApp();
        }
    }

    /// <summary>
    /// Use this method to send AuthLogin request.
    /// </summary>
    public static void AuthLogin()
    {
        // Set the current request type.
        DPWeChatSDKConfig.CurrentRequestType = "AuthLoginRequestType";

        // Reset the value.
        DPWeChatSDKConfig.HasResponse = false;

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // State is the package name followed by a random non-negative 128-bit integer in decimal,
        // e.g. com.example.game plus up to 39 digits (2^128 - 1 has 39). Leading zeros are
        // dropped, so the length varies.
        req.state = UnityPlayer.currentActivity.getPackageName() +
                new BigInteger(128, _authStateRandom).toString();

        // If WeChat never sends a matching response, CheckActionBackFromWeChatApp reports this
        // request as cancelled.
        _iWXAPI.sendReq(req);
    }

    /// <summary>
    /// Use this method to notify Unity of a request that got no matching response, then reset the state.
    /// </summary>
    public static void CheckActionBackFromWeChatApp()
    {
        // If the current request type is AuthLogin and no AuthLogin response was received, report it as cancelled.
        // The same for other callers.
        if (DPWeChatSDKConfig.CurrentRequestType.equals("AuthLoginRequestType"))
        {
            // Any of the three AuthLogin outcomes counts as a response; anything else, including
            // an empty type, is reported as cancelled.
            if (!(DPWeChatSDKConfig.CurrentResponseType.equals("AuthLoginAcceptedResponseType") ||
                    DPWeChatSDKConfig.CurrentResponseType.equals("AuthLoginCancelledResponseType") ||
                    DPWeChatSDKConfig.CurrentResponseType.equals("AuthLoginDeniedResponseType"))) {
                DPWeChatSDKUtils.SendMessageToUnity(DPWeChatSDKConfig.OnAuthLoginCancelledCallbackMethodName(), "");
            }
        }
        else if(DPWeChatSDKConfig.CurrentRequestType.equals("OneTimeSubscriptionMessageRequestType"))
        {
            if (!(DPWeChatSDKConfig.CurrentResponseType.equals("OneTimeSubscriptionMessageConfirmedResponseType")))
            {
                // A missing subscribe-message confirmation is reported through the open-app
                // callback, with an empty argument.
                DPWeChatSDKUtils.SendMessageToUnity(DPWeChatSDKConfig.OnOpenAppFromWeChatCallbackMethodName(), "");
            }
        }
        else if(DPWeChatSDKConfig.CurrentRequestType.equals("ShareToFriendRequestType"))
        {
            if (!(DPWeChatSDKConfig.CurrentResponseType.equals("ShareToFriendResponseType")))
            {
                // The argument tells Unity which scene was shared to: "0" here for friend, "1" in
                // the moments branch.
                DPWeChatSDKUtils.SendMessageToUnity(DPWeChatSDKConfig.OnShareSucceedCallbackMethodName(), "0");
            }
        }
        else if(DPWeChatSDKConfig.CurrentRequestType.equals("ShareToMomentsRequestType"))
        {
            if (!(DPWeChatSDKConfig.CurrentResponseType.equals("ShareToMomentsResponseType")))
            {
                DPWeChatSDKUtils.SendMessageToUnity(DPWeChatSDKConfig.OnShareSucceedCallbackMethodName(), "1");
            }
        }
        else if (DPWeChatSDKConfig.CurrentRequestType.equals("PayRequestType")) {
            if (!(DPWeChatSDKConfig.CurrentResponseType.equals("PayResponseType"))) {
                // A pay request with no PayResponseType is reported to Unity as cancelled.
                DPWeChatSDKUtils.SendMessageToUnity(DPWeChatSDKConfig.OnPaymentCancelledCallbackMethodName(), "");
            }
        }
        else if(DPWeChatSDKConfig.CurrentRequestType.equals("OpenWeChatMiniProgramRequestType"))
        {
            if (!(DPWeChatSDKConfig.CurrentResponseType.equals("OpenWeChatMiniProgramResponseType")))
            {
                DPWeChatSDKUtils.SendMessageToUnity(DPWeChatSDKConfig.OnWeChatMiniProgramOpenAppCallbackMethodName(), "");
            }
        }

        // Clearing both types makes a second call send nothing until a new request sets
        // CurrentRequestType again. A request type that matches no branch above is cleared
        // silently.
        DPWeChatSDKConfig.CurrentRequestType = "";
        DPWeChatSDKConfig.CurrentResponseType = "";
    }

    /// <summary>
    /// Use this method to Share image request.
    /// </summary>
    /// <param name="base64EncodedImage">Base64 Encoded Image byte buffer</param>
    public static void ShareImageToFriend(String base64EncodedImage)
    {
        // Set the current request type.
        DPWeChatSDKConfig.CurrentRequestType = "ShareToFriendRequestType";
        // ShareImage resets HasResponse; the request type must already be set, as done above.
        ShareImage(base64EncodedImage, SendMessageToWX.Req.WXSceneSession);
    }

    /// <summary>
    /// Use this method to Share image request.
    /// </summary>
    /// <param name="base64EncodedImage">Base64 Encoded Image byte buffer</param>
    public static void ShareImageToMoments(String base64EncodedImage)
    {
        // Set the current request type.
        DPWeChatSDKConfig.CurrentRequestType = "ShareToMomentsRequestType";
        ShareImage(base64EncodedImage, SendMessageToWX.Req.WXSceneTimeline);
    }

    public static void ShareImageUrlToFriend(String imageUrl)
    {
        // Set the current request type.
        DPWeChatSDKConfig.CurrentRequestType = "ShareToFriendRequestType";
        // If the image can't be loaded, ShareImageUrl sends nothing, but this request type stays
        // set, so CheckActionBackFromWeChatApp later reports it as unanswered.
        ShareImageUrl(imageUrl, SendMessageToWX.Req.WXSceneSession);
    }

    public static void ShareImageUrlToMoments(String imageUrl)
    {
        // Set the current request type.
        DPWeChatSDKConfig.CurrentRequestType = "ShareToMomentsRequestType";
        ShareImageUrl(imageUrl, SendMessageToWX.Req.WXSceneTimeline);
    }

    /// <summary>
    /// Use this method to Share url request.
    /// </summary>
    /// <param name="title">url title</param>
    /// <param name="description">url description</param>
    /// <param name="webPageUrl">web page url</param>
    /// <param name="thumbImageUrl">thumb image url</param>
    public static void ShareUrlToFriend(String title, String description, String webPageUrl, String thumbImageUrl)
    {
        // Set the current request type.
        DPWeChatSDKConfig.CurrentRequestType = "ShareToFriendRequestType";

        // Reset the value.
        DPWeChatSDKConfig.HasResponse = false;

        // ShareUrl resets no state itself; the request type and HasResponse are set above before
        // it runs.
        ShareUrl(title, description, webPageUrl, thumbImageUrl, SendMessageToWX.Req.WXSceneSession);
    }

    /// <summary>
    /// Use this method to Share url request.
    /// </summary>
    /// <param name="title">url title</param>
    /// <param name="description">url description</param>
    /// <param name="webPageUrl">web page url</param>
    /// <param name="thumbImageUrl">thumb image url</param>
    public static void ShareUrlToMoments(String title, String description, String webPageUrl, String thumbImageUrl)
    {
        // Set the current request type.
        DPWeChatSDKConfig.CurrentRequestType = "ShareToMomentsRequestType";

        // Reset the value.
        DPWeChatSDKConfig.HasResponse = false;

        ShareUrl(title, description, webPageUrl, thumbImageUrl, SendMessageToWX.Req.WXSceneTimeline);
    }

    /// <summary>
    /// Use this method to OpenWeChatMiniProgram request.
    /// </summary>
    /// <param name="miniProgramUserName">mini program UserName</param>
    /// <param name="miniProgramPath">mini program path</param>
    public static void OpenWeChatMiniProgram(String miniProgramUserName, String miniProgramPath)
    {
        // Set the current request type.
        DPWeChatSDKConfig.CurrentRequestType = "OpenWeChatMiniProgramRequestType";

        // Reset the value.
        DPWeChatSDKConfig.HasResponse = false;

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = miniProgramUserName;
        req.path = miniProgramPath;
        // In test mode the preview build of the mini program is opened; otherwise the release
        // build.
        if (DPWeChatSDKConfig.TestModeEnabled()) {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
        } else {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        }
        // Unlike OneTimeSubscriptionMessage, no support-level check runs before sending.
        _iWXAPI.sendReq(req);
    }

    /// <summary>
    /// Use this method to OpenCustomerServiceChat request.
    /// </summary>
    /// <param name="corpId">Your corporation id</param>
    /// <param name="url">url of the customer service chat</param>
    public static boolean OpenCustomerServiceChat(String corpId, String url)
    {
        if (_iWXAPI.getWXAppSupportAPI() >= Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
            // This request sets no request type, so CheckActionBackFromWeChatApp never reports it;
            // the caller only sees the sendReq result.
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = corpId;
            req.url = url;
            return _iWXAPI.sendReq(req);
        }else {
            // Returns false without sending when the installed WeChat reports a lower support
            // level.
            return false;
        }
    }

    /// <summary>
    /// Use this method to check if the WeChat application is installed in this device.
    /// </summary>
    /// <return> Whether the WeChat application is installed in this device. </return>
    public static boolean IsWeChatAppInstalled()
    {
        // Like every _iWXAPI use in this class, this throws NullPointerException if Initialize has
        // not run.
        return _iWXAPI.isWXAppInstalled();
    }

    /// <summary>
    /// Use this method to open the WeChat application from Unity.
    /// </summary>
    public static void OpenWeChatApp()
    {
        Intent intent = new Intent();
        // Targets WeChat's launcher activity explicitly; if WeChat is not installed
        // startActivityForResult throws ActivityNotFoundException, so callers can check
        // IsWeChatAppInstalled first.
        ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");

        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(componentName);

        UnityPlayer.currentActivity.startActivityForResult(intent, 0);
    }

    // To set the value after the wechat client call back
    public static void SetWeChatOpenLaunchAppData(String WXOpenLaunchAppData)
    {
        // Null or empty values are ignored, so the previous data and flag stay as they were.
        if(WXOpenLaunchAppData != null && !WXOpenLaunchAppData.isEmpty())
        {
            _weChatLaunchAppData = WXOpenLaunchAppData;
            _hasNewWeChatLaunchAppData = true;
        }
    }

    // Get the value and clear the new-data flag
    public static String GetWeChatLaunchAppData()
    {
        // Only the flag is cleared; the data stays, so later calls return the same value until new
        // data arrives.
        _hasNewWeChatLaunchAppData = false;
        return _weChatLaunchAppData;
    }

    public static boolean HasNewWeChatLaunchAppData()
    {
        return _hasNewWeChatLaunchAppData;
    }

    /// <summary>
    /// Use this method to send a payment request
    /// </summary>
    public static void Pay(String partnerId, String prepayId, String nonceStr, String sign, String timeStamp, String packageValue)
    {
        // Set the current request type.
        DPWeChatSDKConfig.CurrentRequestType = "PayRequestType";

        // Reset the value.
        DPWeChatSDKConfig.HasResponse = false;

        PayReq req = new PayReq();
        // appId always comes from the config; the other fields are copied unchanged from the
        // caller.
        req.appId = DPWeChatSDKConfig.AppID();
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.sign = sign;
        req.timeStamp = timeStamp;
        req.packageValue = packageValue;

        _iWXAPI.sendReq(req);
    }

    /*
     * Private Methods
     */

    // Share Image
    private static void ShareImage(String base64Image, int sceneSession)
    {
        // Reset the value.
        DPWeChatSDKConfig.HasResponse = false;

        // Send request
        ShareImageBySceneWithByteArray(DPWeChatSDKUtils.GetDecodedByteArray(base64Image), sceneSession);
    }

    // Share Image Url
    private static void ShareImageUrl(String imageUrl, int sceneSession)
    {
        // Reset the value.
        DPWeChatSDKConfig.HasResponse = false;

        // A null bitmap means nothing is sent and no Unity callback fires here.
        Bitmap bitmap = DPWeChatSDKUtils.GetBitmapByImageUrl(imageUrl);
        if(bitmap != null)
        {
            // Send request
            ShareImageBySceneWithBitmap(bitmap, sceneSession);
        }
        else
        {
            Log.d("DPWeChatSDKHelper", "Share image url bitmap is null!");
        }
    }

    // Share Image private methods
    private static void ShareImageBySceneWithByteArray(byte[] byteArray, int sceneSession)
    {
        // Get bitmap
        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

        // Data that is no image decodes to null: as for an image URL, nothing is sent.
        if(bitmap != null)
        {
            // Share image
            ShareImageBySceneWithBitmap(bitmap, sceneSession);
        }
        else
        {
            Log.d("DPWeChatSDKHelper", "Share image bitmap is null!");
        }
    }

    // Share Image private methods
    private static void ShareImageBySceneWithBitmap(Bitmap imageBitmap, int sceneSession)
    {
        // Initialize the WXImageObject object of the Weixin SDK.
        WXImageObject imageObject = new WXImageObject(imageBitmap);

        // Initialize the WXMediaMessage object of the Weixin SDK.
        WXMediaMessage wxMediaMessage = new WXMediaMessage();

        // Tell the SDK how the data for this type of media message can be processed.
        wxMediaMessage.mediaObject = imageObject;

        // Set the image size.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(imageBitmap, 150, 150, true);

        // Recycle
        imageBitmap.recycle();

        // Set thumb data
        wxMediaMessage.thumbData = DPWeChatSDKUtils.ConvertBitmapToByteArray(thumbBmp, true);

        // Initialize the SendMessageToWX.Req object of the Weixin SDK.
        SendMessageToWX.Req req = new SendMessageToWX.Req();

        // Set transaction
        req.transaction = String.valueOf(System.currentTimeMillis());

        // Tell the SDK the data received and the session to which the data is to be sent.
        req.message = wxMediaMessage;
        // WXSceneSession for friend shares, WXSceneTimeline for moments, as passed by the public
        // share methods.
        req.scene = sceneSession;

        // Send request
        _iWXAPI.sendReq(req);
    }

    // Share Url private methods
    private static void ShareUrl(String title, String description, String webPageUrl, String thumbImageUrl, int sceneSession)
    {
        // Logs every share argument, including both URLs, at debug level.
        Log.d("DPWeChatSDKHelper", "Share url title: " + title + " description: " + description + " webPageUrl: " + webPageUrl + " thumbImageUrl: " + thumbImageUrl);
        // Initialize the WXWebpageObject object of the Weixin SDK.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webPageUrl;
        WXMediaMessage wxMediaMessage = new WXMediaMessage(webpage);

        // Set the message title and description.
        wxMediaMessage.title = title;
        wxMediaMessage.description = description;

        // The thumbnail is optional: if it can't be loaded, the link is still shared without
        // thumbData.
        Bitmap bitmap = DPWeChatSDKUtils.GetBitmapByImageUrl(thumbImageUrl);
        if(bitmap != null)
        {
            // Set the image size.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
            // Recycle
            bitmap.recycle();

            // thumbBmp was made before bitmap.recycle() because a recycled bitmap can no longer be
            // read. Link thumbnails are 100x100; image shares use 150x150.
            wxMediaMessage.thumbData = DPWeChatSDKUtils.ConvertBitmapToByteArray(thumbBmp, true);
        }
        else
        {
            Log.d("DPWeChatSDKHelper", "Share url thumb image bitmap is null!");
        }

        // Initialize the SendMessageToWX.Req object of the Weixin SDK.
        SendMessageToWX.Req req = new SendMessageToWX.Req();

        // Set transaction
        req.transaction = String.valueOf(System.currentTimeMillis());

        // Tell the SDK the data received and the session to which the data is to be sent.
        req.message = wxMediaMessage;
        req.scene = sceneSession;

        // Send request
        _iWXAPI.sendReq(req);
    }
}
