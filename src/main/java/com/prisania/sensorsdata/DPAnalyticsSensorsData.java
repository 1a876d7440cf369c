/*
 * Exposes the analytics and A/B-test SDKs to Unity as static methods, so callers need no instance.
 * Initialize must run first: it starts the analytics SDK on the current Unity activity, then
 * registers app, platform and channel super properties and tracks an install event. GetABTestValue
 * does not return A/B-test values; it delivers them through the single registered callback, keyed
 * by the requested key. Methods taking a properties string expect a JSON object and only print
 * parse failures, so a malformed string drops that call without telling the caller.
 */
package com.prisania.sensorsdata;

import android.util.Log;

import com.sensorsdata.abtest.OnABTestReceivedData;
import com.sensorsdata.abtest.SensorsABTest;
import com.sensorsdata.abtest.SensorsABTestConfigOptions;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataDynamicSuperProperties;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class DPAnalyticsSensorsData 
{
	/**
	 * Single receiver for A/B-test results. It is null until RegisterCallback runs, and results
	 * arriving while it is null are discarded. Each registration replaces the previous one.
	 */
	static private DPAnalyticsSensorsDataCallback _callback;

	public static void Initialize(String projectName, String platformName, String serverUrl, String channelName, boolean test)
	{
		final SAConfigOptions saConfigOptions = new SAConfigOptions(serverUrl);
		saConfigOptions.enableJavaScriptBridge(true);
		// Logging is on only when test is true; app crash tracking is enabled in every case.
		saConfigOptions.setAutoTrackEventType(3)
				.enableLog(test)
				.enableTrackAppCrash();

		// The SDK must be started before SetExtraProperties runs, because that method works
		// through sharedInstance.
		SensorsDataAPI.startWithConfigOptions(UnityPlayer.currentActivity, saConfigOptions);

		SetExtraProperties(projectName, platformName, channelName);
	}

	/**
	 * Starts the A/B-test SDK on the current Unity activity. Any exception is printed and
	 * swallowed, so callers get no signal that the start failed.
	 */
	public static void InitializeABTest(String serverUrl)
	{
		try {
			Log.i("DPAnalyticsSensorsData", "<debug> InitializeABTest: " + serverUrl);
			SensorsABTestConfigOptions sensorsABTestConfigOptions=new SensorsABTestConfigOptions(serverUrl);
			SensorsABTest.startWithConfigOptions(UnityPlayer.currentActivity, sensorsABTestConfigOptions);
			Log.i("DPAnalyticsSensorsData", "<debug> after InitializeABTest");
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void RegisterCallback(DPAnalyticsSensorsDataCallback cb)
	{
		_callback = cb;
	}

	/**
	 * type selects how the value is fetched: 0 reads the cached value and sends it at once, 1 uses
	 * the async fetch, 2 uses the fast fetch, and any other value echoes defaultValue. For
	 * example, GetABTestValue("btn", "red", 7) immediately sends ("btn", "red") to the callback.
	 */
	public static void GetABTestValue(String key, String defaultValue, int type)
	{
		try {
			if (type == 0)
			{
				String result = SensorsABTest.shareInstance().fetchCacheABTest(key, defaultValue);
				TryToSendCallback(key, result);
			}		
			else if (type == 1)
			{
				// The listener forwards whatever result the SDK delivers, whenever it delivers it,
				// so the callback may fire after this method has returned.
				SensorsABTest.shareInstance().asyncFetchABTest(key, defaultValue, new OnABTestReceivedData<String>() {
					@Override
					public void onResult(String result) {
						TryToSendCallback(key, result);
					}
				});
			}
			else if (type == 2)
			{
				SensorsABTest.shareInstance().fastFetchABTest(key, defaultValue, new OnABTestReceivedData<String>() {
					@Override
					public void onResult(String result) {
						TryToSendCallback(key, result);
					}
				});
			} else
				TryToSendCallback(key, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the result when no callback is registered. Despite the parameter name, callers pass
	 * the A/B key as the first argument.
	 */
	private static void TryToSendCallback(String method, String data)
	{
		if (_callback != null)
			_callback.HandleOnDPAnalyticsSensorsDataCallback(method, data);
	}

	public static void DisableSDK()
	{
		SensorsDataAPI.disableSDK();
	}

	/**
	 * Registers app_name, platform and release_channel as super properties, then tracks AppInstall
	 * with the channel. A failure is only printed, leaving the SDK started but without these
	 * properties.
	 */
	private static void SetExtraProperties(String projectName, String platformName, String channelName)
	{
		try {
			JSONObject dynamicSuperPropertiesJSON = new JSONObject();
			dynamicSuperPropertiesJSON.put("app_name",projectName);
			dynamicSuperPropertiesJSON.put("platform",platformName);
			dynamicSuperPropertiesJSON.put("release_channel",channelName);
			SensorsDataAPI.sharedInstance().registerSuperProperties(dynamicSuperPropertiesJSON);		
			
			JSONObject properties = new JSONObject();
			properties.put("SensorsDataReleaseChannel", channelName);
			SensorsDataAPI.sharedInstance().trackInstallation("AppInstall", properties);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void Track(String eventName)
	{
		SensorsDataAPI.sharedInstance().track(eventName);
	}

	/**
	 * properties must parse as a JSON object. If parsing fails, the event is not tracked at all.
	 */
	public static void TrackWithProperties(String eventName, String properties)
	{
		try {
			JSONObject jsonObject = new JSONObject(properties);

			SensorsDataAPI.sharedInstance().track(eventName, jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Pair this with StopTimeTrackingEvent or StopTimeTrackingEventWithProperties, using the same
	 * eventName.
	 */
	public static void StartTimeTrackingEvent(String eventName)
	{
		SensorsDataAPI.sharedInstance().trackTimerStart(eventName);
	}
	
	public static void StopTimeTrackingEvent(String eventName)
	{
		SensorsDataAPI.sharedInstance().trackTimerEnd(eventName);
	}
	
	public static void StopTimeTrackingEventWithProperties(String eventName, String properties)
	{
		try {
			JSONObject jsonObject = new JSONObject(properties);

            SensorsDataAPI.sharedInstance().trackTimerEnd(eventName, jsonObject);  
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	
	public static void Login(String loginId)
	{
		SensorsDataAPI.sharedInstance().login(loginId);
	}
	
	/**
	 * An invalid JSON string skips the login entirely, not just the properties.
	 */
	public static void LoginWithProperties(String loginId, String properties)
	{
		try {
			JSONObject jsonObject = new JSONObject(properties);
			
			SensorsDataAPI.sharedInstance().login(loginId, jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void SetProfileOnce(String properties)
	{
		try {
			JSONObject jsonObject = new JSONObject(properties);
			
			SensorsDataAPI.sharedInstance().profileSetOnce(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void SetProfile(String properties)
	{
		try {
			JSONObject jsonObject = new JSONObject(properties);
			
			SensorsDataAPI.sharedInstance().profileSet(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * These are registered through the same call SetExtraProperties uses for its app, platform and
	 * channel values.
	 */
	public static void SetStaticSuperProperties(String properties)
	{
		try {
			JSONObject jsonObject = new JSONObject(properties);
			
			SensorsDataAPI.sharedInstance().registerSuperProperties(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The JSON is parsed once here, and the provider returns that same object on every call. The
	 * values are therefore fixed at registration time, even though they are registered as dynamic
	 * properties.
	 */
	public static void SetDynamicSuperProperties(String properties)
	{		
		try {
			final JSONObject propertiesJSON = new JSONObject(properties);
			SensorsDataAPI.sharedInstance().registerDynamicSuperProperties(new SensorsDataDynamicSuperProperties() {
				@Override
				public JSONObject getDynamicSuperProperties() {
					return propertiesJSON;
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void Logout()
	{
		SensorsDataAPI.sharedInstance().logout();
	}
	
	public static String GetDistinctId()
	{		
		return SensorsDataAPI.sharedInstance().getDistinctId();
	}
	
	public static String GetAnonymousId()
	{
		return SensorsDataAPI.sharedInstance().getAnonymousId();
	}
}
