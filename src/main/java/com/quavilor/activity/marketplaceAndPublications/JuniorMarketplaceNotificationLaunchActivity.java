/*
 * Launch screen opened from a notification that shows a logo chosen by the app's package name and
 * immediately forwards to a marketplace screen. A CONTENT_TABLE_NAME of "MediaCategories" leads to
 * the similar-products screen and any other value to product details, with the table name, object
 * id and notification flag copied across.
 */
package com.quavilor.activity.marketplaceAndPublications;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;

public class JuniorMarketplaceNotificationLaunchActivity extends JuniorBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_marketplace_notification_launch);
        ImageView appLogo = findViewById(R.id.appLogo);
        // Only three package names set a logo; any other leaves the view as the layout set it.
        if (getPackageName().equals("com.aldetia")) {
            appLogo.setImageDrawable(getResources().getDrawable(R.drawable.junior_login_triangle));
        } else if (getPackageName().equals("com.liltriangle.hxlc")) {
            appLogo.setImageDrawable(getResources().getDrawable(R.drawable.hxlc_logo));
        } else if (getPackageName().equals("com.liltriangle.adigurukul")) {
            appLogo.setImageDrawable(getResources().getDrawable(R.drawable.adigurukul_logo_a));
        }
        Intent intent;
        // The CONTENT_TABLE_NAME extra must be present, since a missing value makes the equals
        // call throw.
        if (getIntent().getStringExtra("CONTENT_TABLE_NAME").equals("MediaCategories"))
            intent = new Intent(this, JuniorMarketplaceSimilarProductsActivity.class);
        else
            intent = new Intent(this, JuniorMarketplaceProductDetailsActivity.class);
        intent.putExtra("CONTENT_TABLE_NAME", getIntent().getExtras().getString("CONTENT_TABLE_NAME"));
        // Defaults to true when the incoming intent lacks the flag.
        intent.putExtra("FROM_NOTIFICATION", getIntent().getExtras().getBoolean("FROM_NOTIFICATION", true));
        intent.putExtra("CONTENT_OBJECT_ID", getIntent().getExtras().getString("CONTENT_OBJECT_ID"));
        startActivity(intent);
        // Finishing right after the start keeps this screen out of the back stack.
        finish();
    }
}
