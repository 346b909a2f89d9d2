/*
 * Shows the assignment detail layout and adds no behaviour of its own.
 */
package com.quavilor.activity.assignment;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quavilor.R;

public class JuniorAssignmentDetailActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_assingment_detail);
    }
}
