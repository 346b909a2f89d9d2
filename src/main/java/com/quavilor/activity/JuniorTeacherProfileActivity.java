/*
 * Shows the teacher profile layout only; it keeps no state and sets up no listeners.
 */
package com.quavilor.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quavilor.R;

public class JuniorTeacherProfileActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_junior_teacher_profile);
    }
}
