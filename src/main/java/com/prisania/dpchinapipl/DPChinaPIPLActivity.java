/*
 * Full-screen host activity that hides the system bars, sets the consent layout and hands itself
 * to DPChinaPIPLFactory, which shows the popups.
 */
package com.prisania.dpchinapipl;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class DPChinaPIPLActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.china_pipl_activity);
        DPChinaPIPLFactory.launch(this);
    }
}
