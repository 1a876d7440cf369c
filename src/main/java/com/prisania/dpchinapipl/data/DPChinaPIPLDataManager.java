/*
 * Holds the PIPL data (version and legal URLs) in a static field, builds the privacy-policy and
 * child-protection URLs, and stores the user's acceptance in the default SharedPreferences. Until
 * updatePIPLData is called, a placeholder data object is used and GetPrivacyPolicyURL returns the
 * default URL plus a query string built from the package, manifest meta-data and locale. After
 * that call, it returns the supplied URL unchanged. Acceptance is kept as two entries, a boolean
 * flag and the accepted version number, written by separate methods. The version check compares
 * the stored entry with the current data's version.
 */
package com.prisania.dpchinapipl.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Locale;

/**
 * Instance methods read and write static fields, so every instance shares the same PIPL data and
 * update flag.
 */
public class DPChinaPIPLDataManager
{
    // Manifest meta-data key holding the platform name.
    private final String PlatformMetaDataKey = "platform";
    // Keys
    private static String AgreedLegalAgreementsVersionKey = "AgreedLegalAgreementsVersionKey";
    private static String AgreedLegalAgreementsKey = "AgreedLegalAgreementsKey";
    // Class Name
    private static String CLASS_NAME = "DPChinaPIPLDataManager";
    // Default privacy policy URL, used until PIPL data has been supplied.
    private static String PrivacyURL = "https://studio.example/privacy/v2";
    private static String PrivacyChildProtectionURL = "https://business.vendor.example/privacy/child-protection";
    private static String PrivacyPolicySummaryURL = "https://business.vendor.example/privacy/summary";
    // URL query parameter parts
    private static String PrivacyURLParameters = "?";
    private static String PrivacyURLApiVersion = "api-version=";
    private static String PrivacyURLBundleIdentifierParameter = "bundle-identifier=";
    private static String PrivacyURLPlatformParameter = "platform=";
    private static String PrivacyURLLanguage = "language=";
    private static String PrivacyURLAnd = "&";
    private static int ApiVersion = 1;
    // Default version number, if data is absent.
    private static int NoDataVersion = 0;
    // Set once PIPL data has been supplied.
    private static boolean _hasUpdatedPrivacyPolicyData = false;
    // Placeholder data until real PIPL data is supplied.
    public static DPChinaPIPLData chinaPIPLData = new DPChinaPIPLData() {
        // These overrides pin the placeholder's version to NoDataVersion and its region to
        // "Unknown" whatever is passed; the URL setters pass their value through.
        @Override public void setVersion(int version) { super.setVersion(NoDataVersion); }
        @Override public void setRegion(String region) { super.setRegion("Unknown");
        }
        @Override public void setPrivacyPolicyUrl(String url) {
            super.setPrivacyPolicyUrl(url);
        }
        @Override public void setUrlGlobal(String url) { super.setUrlGlobal(url); }
    };

    /**
     * Nothing resets the flag, so from now on GetPrivacyPolicyURL returns the supplied object's
     * URL and every getter reads from it.
     */
    public void updatePIPLData(DPChinaPIPLData data) {
        chinaPIPLData = data;
        _hasUpdatedPrivacyPolicyData = true;
    }

    // Returns the supplied privacy policy URL, or the default URL with query parameters.
    public String GetPrivacyPolicyURL(Activity unityActivity) {
        StringBuilder privacyURLBuilder = new StringBuilder();
        privacyURLBuilder.append(PrivacyURL);
        if (_hasUpdatedPrivacyPolicyData) {
            // setLength(0) discards the default URL appended above, so the result is exactly the
            // supplied URL with no query parameters.
            privacyURLBuilder.setLength(0);
            privacyURLBuilder.append(chinaPIPLData.getPrivacyPolicyUrl());
        } else {
            // Example: package com.example.game, platform meta-data "Store" and an English locale
            // give the default URL plus
            // "?bundle-identifier=com.example.game&platform=store&language=English&api-version=1".
            privacyURLBuilder.append(GetURLParameters(unityActivity));
        }
        Log.i(CLASS_NAME, "Privacy Policy URL: " + privacyURLBuilder);
        return privacyURLBuilder.toString();
    }

    // This is the URL used by Terms of Service
    public static String GetUrlTermsOfService() {
        return "https://business.vendor.example/privacy/ca/ott-privacy/android";
    }

    public String GetUrlPrivacyChildProtection(Activity unityActivity) {
        // The query string is appended here even after PIPL data is supplied, unlike the privacy
        // policy URL.
        return PrivacyChildProtectionURL + GetURLParameters(unityActivity);
    }

    public String GetUrlThirdPartySdkList() {
        // These getters read whichever data object is current, so before updatePIPLData they
        // return the placeholder's values.
        return chinaPIPLData.getUrlThirdPartySdkList();
    }

    public String GetUrlUserProfileList() {
        return chinaPIPLData.getUrlUserProfileList();
    }

    public String GetUrlAutoRenewAgreement() { return chinaPIPLData.getUrlAutoRenewAgreement(); }

    public boolean checkIfAgreedLegalAgreementsIsLatestVersion(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With nothing stored the version reads as NoDataVersion (0), so e.g. a latest version of
        // 2 gives 0 >= 2, false, and the user must accept again; a stored version at or above the
        // latest returns true.
        int version = prefs.getInt(AgreedLegalAgreementsVersionKey, NoDataVersion);
        Log.d(CLASS_NAME, "Agreed Version: " + version + " | Latest Version: " + chinaPIPLData.getVersion());
        // If version is lower than the latest version, reauthorize
        // If version is higher than the latest version, ignore
        // If version is equal to the latest version, ignore
        return (version >= chinaPIPLData.getVersion());
    }

    /**
     * Stores only the accepted flag; the version comes from cacheAgreedLegalAgreementsVersion, so
     * callers that need both entries must call both.
     */
    public void cacheAgreedLegalAgreements(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(AgreedLegalAgreementsKey, true);
        editor.commit();
        Log.i(CLASS_NAME, "Cache Agreed Legal Agreements");
    }

    public boolean checkIfUserAcceptLegalAgreements(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns false when no flag has ever been stored.
        return prefs.getBoolean(AgreedLegalAgreementsKey, false);
    }

    public void cacheAgreedLegalAgreementsVersion(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Records the version of the current data, so calling this before updatePIPLData stores
        // the placeholder's version.
        editor.putInt(AgreedLegalAgreementsVersionKey, chinaPIPLData.getVersion());
        editor.commit();
        Log.i(CLASS_NAME, "Cache Agreed Legal Agreements Version: " + chinaPIPLData.getVersion());
    }

    // Builds the query string: bundle id, platform, language and API version
    private String GetURLParameters(Activity unityActivity) {
        // The package name is read outside the try, so only the meta-data lookup is covered by the
        // catch below.
        String packageName = unityActivity.getPackageName();
        String platformName = "";
        ApplicationInfo ai = null;
        try {
            ai = unityActivity.getPackageManager()
                    .getApplicationInfo(unityActivity.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data; the resulting exception,
            // like a missing package, is caught and logged, leaving platformName empty so the
            // query still carries "platform=".
            if (ai.metaData.containsKey(PlatformMetaDataKey)) {
                // String.valueOf turns a null value into the text "null".
                platformName = String.valueOf(ai.metaData.getString(PlatformMetaDataKey));
            }
        } catch (Exception e) {
            Log.e("DPChinaPIPL", "Get Meta Data exception: " + e.getMessage());
        }
        StringBuilder urlParametersBuilder = new StringBuilder();
        urlParametersBuilder.append(PrivacyURLParameters);
        urlParametersBuilder.append(PrivacyURLBundleIdentifierParameter + packageName);
        urlParametersBuilder.append(PrivacyURLAnd);
        urlParametersBuilder.append(PrivacyURLPlatformParameter + platformName.toLowerCase()); // lower case
        urlParametersBuilder.append(PrivacyURLAnd);
        // getDisplayLanguage gives the language name in the device's default locale, such as
        // "English", rather than a language code.
        urlParametersBuilder.append(PrivacyURLLanguage + Locale.getDefault().getDisplayLanguage());
        urlParametersBuilder.append(PrivacyURLAnd);
        urlParametersBuilder.append(PrivacyURLApiVersion + ApiVersion);
        Log.i(CLASS_NAME, "Privacy Policy URL parameters: " + urlParametersBuilder);
        return urlParametersBuilder.toString();
    }
}
