/*
 * One shared instance acts as the SDK's init listener. initSDK stores the caller's callback and
 * starts initialization, and the SDK later reports back through onZoomSDKInitializeResult, which
 * forwards the result only while a callback is stored.
 */
package com.quavilor.zoom;

import android.content.Context;

import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitParams;
import us.zoom.sdk.ZoomSDKInitializeListener;

/**
 * Initializes the meeting SDK and passes its result on to the screen that asked, until {@link #reset()}.
 */
public class InitAuthSDKHelper implements ZoomSDKInitializeListener {

    private static InitAuthSDKHelper instance;

    private InitAuthSDKCallback callback;

    public static synchronized InitAuthSDKHelper getInstance() {
        if (instance == null) {
            instance = new InitAuthSDKHelper();
        }
        return instance;
    }

    public void initSDK(Context context, InitAuthSDKCallback callback) {
        // Set before initialize so the result has somewhere to go; calling initSDK again replaces
        // the earlier callback.
        this.callback = callback;
        ZoomSDKInitParams params = new ZoomSDKInitParams();
        params.domain = AuthConstants.WEB_DOMAIN;
        params.jwtToken = AuthConstants.SDK_JWT_TOKEN;
        ZoomSDK.getInstance().initialize(context, this, params);
    }

    public void reset() {
        // From here on, results from the SDK are dropped.
        callback = null;
    }

    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        if (callback != null) {
            callback.onZoomSDKInitializeResult(errorCode, internalErrorCode);
        }
    }
}
