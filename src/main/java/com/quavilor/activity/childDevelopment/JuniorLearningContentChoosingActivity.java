/*
 * Screen that offers three learning routes as cards, each shown only when its feature value in the
 * stored preferences is above zero. Its click handlers open the matching list screen or
 * live-session screen, but only after the network check passes. When the check fails they show a
 * short network warning and stay on this screen.
 */
package com.quavilor.activity.childDevelopment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.activity.zoom.JuniorZoomInitialActivity;

public class JuniorLearningContentChoosingActivity extends JuniorBaseActivity {

    CardView goLiveLayout, eLearningLayout, assignmentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_learning_content_choosing);

        goLiveLayout = (CardView)findViewById(R.id.goLiveLayout);
        eLearningLayout = (CardView)findViewById(R.id.eLearningLayout);
        assignmentLayout = (CardView)findViewById(R.id.assignmentLayout);

        // All cards start hidden so that only the features enabled below appear; a feature value
        // of zero or less keeps its card gone.
        goLiveLayout.setVisibility(View.GONE);
        eLearningLayout.setVisibility(View.GONE);
        assignmentLayout.setVisibility(View.GONE);

        if (juniorPreferences.getfeatureActivityTracking() > 0) {
            assignmentLayout.setVisibility(View.VISIBLE);
        }
        if (juniorPreferences.getfeatureELearning() > 0) {
            eLearningLayout.setVisibility(View.VISIBLE);
        }
        if (juniorPreferences.getfeatureGoLive() > 0) {
            goLiveLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Needs a connection, like the other handlers, before it opens the learning list screen.
     */
    public void onClickOfflineActivity(View view) {

        if (checkNetworkConnection()) {
            startActivity(new Intent(this, JuniorLearningListActivity.class));
        } else {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Opens the published list screen under the same network condition.
     */
    public void onClickOnlineActivity(View view) {

        if (checkNetworkConnection()) {
            startActivity(new Intent(this, JuniorLearningPublishedListActivity.class));
        } else {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Finishes this screen, returning to whatever launched it.
     */
    public void leftButtonClicked(View view) {
        finish();
    }

    /**
     * Opens the live-session start screen, behind the same network check.
     */
    public void onClickGoLive(View view) {

        if (checkNetworkConnection()) {
            startActivity(new Intent(this, JuniorZoomInitialActivity.class));
        } else {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
        }

    }

}
