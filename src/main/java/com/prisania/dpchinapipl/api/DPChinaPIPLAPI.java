/*
 * Builds the privacy-policy request URL by choosing a base host from the test-mode tier that
 * DPTestModeHelper reports for the activity, then appending the privacy policy path.
 */
package com.prisania.dpchinapipl.api;

import android.app.Activity;

import com.prisania.DPTestModeHelper;

// China PIPL API URLs
public class DPChinaPIPLAPI {
    // PIPL SDK API URL
    public static final int APIVersion = 1;
    private static final String PreviewURL = "https://preview-api.vendor.example";
	private static final String StagingURL = "https://staging-api.vendor.example";
	private static final String ProductionURL = "https://api.vendor.example";
	private static final String PrivacyPolicyAPI = "/gms/privacy/";
	
	// Test Mode
	private static final String Preview = "Preview";
	private static final String Staging = "Staging";
	private static final String Production = "Production";
	
    // Get PIPL SDK API URL based on the test mode
    public static String getPrivacyPolicyRequestURL(Activity activity) {
        String tierType = DPTestModeHelper.GetTestModeTierType(activity);
        StringBuilder sb = new StringBuilder();
        // A string switch needs a non-null tier, because Java throws NullPointerException when
        // switching on null.
        switch(tierType) {
            case Production:
                sb.append(ProductionURL);
                break;
            case Staging:
                sb.append(StagingURL);
                break;
            case Preview:
                sb.append(PreviewURL);
                break;
            // An unrecognized tier falls back to the production host, the same as the Production
            // case.
            default:
                sb.append(ProductionURL);
                break;
        }

        // Every branch reaches this append, so each result ends with the same path, e.g. the
        // Staging tier gives the staging host followed by "/gms/privacy/".
        sb.append(PrivacyPolicyAPI);

        return sb.toString();
    }
}
