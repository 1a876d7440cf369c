package com.prisania.dpwechat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;

import com.unity3d.player.UnityPlayer;

/*
 * SDK Utils Class
 * Messages to Unity, random values, and image helpers for the WeChat requests
 */

public class DPWeChatSDKUtils
{
    /*
     * Variables
     */
    private static String _unityGameObjectName = "";
    private static String _logMethodName = "";
    private static final SecureRandom _random = new SecureRandom();
    private static final String IntegersAndLetters = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /*
     * Public Methods
     */

    // Set the Unity game object that receives every message, and its log method
    public static void Initialize(String unityGameObjectName, String logMethodName)
    {
        _unityGameObjectName = unityGameObjectName;
        _logMethodName = logMethodName;
    }

    public static void SendMessageToUnity(String methodName, String data)
    {
        UnityPlayer.UnitySendMessage(_unityGameObjectName, methodName, data);
    }

    // Random integer in [0, bound)
    public static int GetRandomInteger(int bound)
    {
        return _random.nextInt(bound);
    }

    // Random string of digits and letters
    public static String GetRandomIntegerAndLetter(int length)
    {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(IntegersAndLetters.charAt(_random.nextInt(IntegersAndLetters.length())));
        }
        return builder.toString();
    }

    public static byte[] GetDecodedByteArray(String base64EncodedString)
    {
        return Base64.decode(base64EncodedString, Base64.DEFAULT);
    }

    // Download and decode the image; null (and a log message to Unity) when either fails
    public static Bitmap GetBitmapByImageUrl(String imageUrl)
    {
        try {
            URLConnection connection = new URL(imageUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream inputStream = connection.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                if (bitmap == null) {
                    SendMessageToUnity(_logMethodName, "Image can't be decoded: " + imageUrl);
                }
                return bitmap;
            }
        } catch (IOException e) {
            SendMessageToUnity(_logMethodName, "Image can't be loaded: " + imageUrl + " " + e);
            return null;
        }
    }

    // PNG bytes of the bitmap, which is recycled afterwards when asked
    public static byte[] ConvertBitmapToByteArray(Bitmap bitmap, boolean recycle)
    {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        if (recycle) {
            bitmap.recycle();
        }
        return outputStream.toByteArray();
    }
}
