package com.quavilor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: what opens the app (its icon, a notification, a widget) lands here, and it hands
 * the extras it was given on to JuniorLoadingActivity.
 */
public class JuniorInitialActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, JuniorLoadingActivity.class);
        if (getIntent().getExtras() != null)
            intent.putExtras(getIntent().getExtras());
        startActivity(intent);
        finish();
    }
}
