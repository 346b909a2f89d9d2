/*
 * Shows the assignment list layout on top of JuniorBaseActivity. The public methods that take a
 * View match the signature Android requires for onClick handlers declared in XML layouts.
 */
package com.quavilor.activity.assignment;

import android.os.Bundle;
import android.view.View;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;

public class JuniorAssignmentListActivity extends JuniorBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_assignment_list);
    }

    public void leftButtonClicked(View v) {

    }

    public void rightButtonClicked(View v) {

    }

    public void onClickPublishActivity(View view) {

    }

    public void onPreviousDay(View view) {
    }

    public void onNextDay(View view) {
    }

    public void getListOfTheDay(View view) {
    }
}
