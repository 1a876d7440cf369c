/*
 * Picks the consent implementation from the launching activity's manifest meta-data: a true
 * category.browser entry selects DPChinaPIPLWithBrowser, and anything else, including a failed
 * lookup, selects the WebView-based DPChinaPIPL. The chosen instance is launched before it is
 * returned.
 */
package com.prisania.dpchinapipl;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class DPChinaPIPLFactory {

    public static final String CATEGORY_BROWSER = "category.browser";
    private static final String LOGTAG = "DPChinaPIPL";

    public static IDPChinaPIPL launch(Activity activity) {
        ActivityInfo info = null;
        try {
            info = activity
                    .getPackageManager()
                    .getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure is only logged; info stays null, so the WebView version is used.
            Log.e(LOGTAG, "launch: ", e);
        }

        if (useBrowser(info)) {
            DPChinaPIPLWithBrowser pipl = new DPChinaPIPLWithBrowser();
            Log.i(LOGTAG, "useBrowser");
            pipl.launch(activity);
            return pipl;
        } else {
            DPChinaPIPL pipl = new DPChinaPIPL();
            Log.i(LOGTAG, "useWebView");
            pipl.launch(activity);
            return pipl;
        }
    }

    /**
     * Each check guards the next, so a null info, null metaData, missing key or false value all
     * give false.
     */
    private static boolean useBrowser(ActivityInfo info) {
        return info != null
                && info.metaData != null
                && info.metaData.containsKey(CATEGORY_BROWSER)
                && info.metaData.getBoolean(CATEGORY_BROWSER);
    }
}
