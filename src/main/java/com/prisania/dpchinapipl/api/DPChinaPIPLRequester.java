/*
 * Builds the request URL from DPChinaPIPLAPI for the activity and sends it on NetworkUtil's shared
 * client, so that client's settings apply here: no redirects and optional debug logging. OkHttp
 * runs the callback on its own thread. Every outcome, whether a failure, a bad status, or an empty
 * or malformed body, passes through deliver, which logs errors and posts to the main looper.
 */
package com.prisania.dpchinapipl.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalvitix.prisania.network.NetworkUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.prisania.dpchinapipl.data.DPChinaPIPLData;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the privacy policy data for the current test-mode tier. The request runs off the main
 * thread; the callback gets a Success or an Error on the main thread.
 */
public class DPChinaPIPLRequester {

    private static final String TAG = "DPChinaPIPLRequester";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void fetchPrivacyPolicyData(Activity activity, DPWebRequestCallback callback) {
        String url = DPChinaPIPLAPI.getPrivacyPolicyRequestURL(activity);
        Log.d(TAG, "fetchPrivacyPolicyData: " + url);
        Request request = new Request.Builder().url(url).get().build();
        // enqueue returns at once; exactly one of onFailure and onResponse runs later.
        NetworkUtil.INSTANCE.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, new DPWebRequestResult.Error(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response on every path, releasing its connection.
                try (Response r = response) {
                    // Any non-2xx status becomes an IOException and takes the Error path,
                    // including 3xx, since redirects aren't followed.
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    DPChinaPIPLData data = new Gson().fromJson(r.body().string(), DPChinaPIPLData.class);
                    // Gson returns null for an empty body instead of throwing.
                    if (data == null) {
                        throw new IOException("Empty body");
                    }
                    deliver(callback, new DPWebRequestResult.Success<>(data));
                } catch (IOException | JsonParseException e) {
                    deliver(callback, new DPWebRequestResult.Error(e));
                }
            }
        });
    }

    private void deliver(DPWebRequestCallback callback, DPWebRequestResult result) {
        if (result instanceof DPWebRequestResult.Error) {
            Log.w(TAG, "Privacy policy request failed", ((DPWebRequestResult.Error) result).exception);
        }
        // The callback runs later on the main thread, even if the activity has finished by then.
        mainHandler.post(() -> callback.onResult(result));
    }
}
