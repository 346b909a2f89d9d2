/*
 * Lists help videos fetched from the Parse "Help" class and opens a tapped entry in
 * JuniorYouTubeActivity with its "videoURL" value. GetHelpVideos shows a progress dialog, loads
 * the objects into videoObjects on a background thread, then fills the ListView on the UI thread.
 * User type 2 gets every entry; other types get only those with isForParent set to true. The list
 * stays empty when the result is null or empty, and a failed load also shows a toast.
 */
package com.quavilor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilor.R;
import com.quavilor.adapter.HelpVideosListAdapter;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.util.ParseUtil;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

public class JuniorHelpVideosActivity extends JuniorBaseActivity {
    ListView videoListView;
    HelpVideosListAdapter helpVideosListAdapter;
    RelativeLayout footerView;
    TextView clickHere;
    MyCustomProgressDialog progressDialog;
    List<ParseObject> videoObjects;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_help_videos);

        videoListView = (ListView) findViewById(R.id.videosList);
        progressDialog = new MyCustomProgressDialog(JuniorHelpVideosActivity.this, "Getting Data...");
        try {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        new GetHelpVideos().execute();
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a position past the loaded list before reading the object's URL.
                if (JuniorHelpVideosActivity.this.videoObjects.size() > position) {
                    ParseObject videoObject = JuniorHelpVideosActivity.this.videoObjects.get(position);
                    nextActivity(videoObject.getString("videoURL"));
                }
            }
        });
    }

    public void nextActivity(String videoId) {
        Intent youTubePlayerIntent = new Intent(JuniorHelpVideosActivity.this, JuniorYouTubeActivity.class);
        youTubePlayerIntent.putExtra("YOUTUBE_URL", videoId);
        youTubePlayerIntent.putExtra("isShare", true);
        startActivity(youTubePlayerIntent);
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Its Boolean result is null on success and false only for a ParseException.
     */
    class GetHelpVideos extends AsyncTask<ParseObject, ParseObject, Boolean> {

        @Override
        protected Boolean doInBackground(ParseObject... parseObjects) {
            try {
                // The user type picks the query: all help objects for type 2, only parent-flagged
                // ones for every other type.
                int userType = JuniorBaseActivity.juniorPreferences.getApplicationUserType();
                if (userType == 2) {
                    JuniorHelpVideosActivity.this.videoObjects = ParseUtil.getParseObjects("Help");
                } else {
                    JuniorHelpVideosActivity.this.videoObjects = ParseUtil.getParseObjects("Help", "isForParent", true);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }
            // Success returns null rather than true; onPostExecute only checks for FALSE, so no
            // toast appears here.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            JuniorHelpVideosActivity.this.progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            JuniorHelpVideosActivity.this.progressDialog.dismiss();
            // Boolean.FALSE.equals keeps the null success result from being unboxed.
            if (Boolean.FALSE.equals(aBoolean)) {
                Toast.makeText(JuniorHelpVideosActivity.this, "Could not load videos. Please try again.", Toast.LENGTH_LONG).show();
            }
            // The adapter is set only when at least one video was loaded; otherwise the list keeps
            // whatever it had.
            if (JuniorHelpVideosActivity.this.videoObjects != null && JuniorHelpVideosActivity.this.videoObjects.size() > 0) {
                JuniorHelpVideosActivity.this.helpVideosListAdapter = new HelpVideosListAdapter(JuniorHelpVideosActivity.this.getApplicationContext(), JuniorHelpVideosActivity.this.getLayoutInflater(), JuniorHelpVideosActivity.this.videoObjects);
                JuniorHelpVideosActivity.this.videoListView.setAdapter(JuniorHelpVideosActivity.this.helpVideosListAdapter);
            }
        }
    }
}
