package com.prisania.dpchinapipl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * The same consent dialogs as DPChinaPIPL, but a link opens its page in the device's browser.
 */
public class DPChinaPIPLWithBrowser extends DPChinaPIPL {

    private Activity activity;

    @Override
    public void launch(Activity activity) {
        this.activity = activity;
        super.launch(activity);
    }

    @Override
    protected void openWebpage(String urlString) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
    }
}
