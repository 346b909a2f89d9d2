package com.quavilor.zoom;

import us.zoom.sdk.ZoomSDKInitializeListener;

/**
 * Told by {@link InitAuthSDKHelper} how initializing the meeting SDK went.
 */
public interface InitAuthSDKCallback extends ZoomSDKInitializeListener {

    void onZoomAuthIdentityExpired();
}
