package com.prisania.dpchinapipl;

import android.app.Activity;

/**
 * A consent flow that DPChinaPIPLFactory starts for the launcher activity.
 */
public interface IDPChinaPIPL {
    void launch(Activity activity);
}
