package com.quavilor.listeners;

import android.view.View;

import com.quavilor.model.Kid;

/**
 * Callback to show the options menu of a kid, anchored at the given view.
 */
public interface OptionsMenuListener {

    void onClickOptionMenu(Kid kid, View view);
}
