/*
 * Plain stand-in for TAL's speech SDK (not served by any registry): the authorisation of the app
 * against TAL's server, a licence check. There is no server here, so every request is refused.
 * The callback is kept: a test that goes behind the check calls it itself.
 */
package com.tal.speech.client;

import com.tal.speech.Interface.TalAuthCallback;
import com.tal.speech.entity.TalSdkParams;

public class TalAuthClient {
    public static final int CODE_REFUSED = -1;

    private static final TalAuthClient instance = new TalAuthClient();

    private TalAuthCallback callback;

    public static TalAuthClient getInstance() {
        return instance;
    }

    public void startAuthPaas(TalSdkParams params, TalAuthCallback callback) {
        this.callback = callback;
        callback.onFail(CODE_REFUSED, "authorisation refused: no TAL licence server in this build");
    }

    public TalAuthCallback getCallback() {
        return callback;
    }
}
