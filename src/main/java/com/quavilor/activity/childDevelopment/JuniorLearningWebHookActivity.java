/*
 * Handles a scanned web code. It looks up the WebCode row whose uuid matches the scanned value. If
 * no user has claimed that row yet, it subscribes to live changes on it and then claims it for the
 * signed-in user. A row that already has a userId gets the scan-again message, and a failed or
 * empty lookup gets the connection-failed message. After the claim, live events carrying
 * handShakeCode switch the screen to failure for 0 or success for 1, and the button either closes
 * the screen once it reads OK or reopens the QR scanner.
 */
package com.quavilor.activity.childDevelopment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.activity.attendace.JuniorSelfQRActivity;
import com.quavilor.model.School;
import com.quavilor.util.DBUtil;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.parse.livequery.LiveQueryException;
import com.parse.livequery.ParseLiveQueryClient;
import com.parse.livequery.SubscriptionHandling;

import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class JuniorLearningWebHookActivity extends JuniorBaseActivity {

    CircularProgressBar circularProgressBar;
    /**
     * uuid taken from the launching intent; when it is null and the device is online, no lookup
     * runs and the screen keeps its layout defaults.
     */
    String scannedValue;
    /**
     * Matched WebCode row, set by getWebCodeObject before updateWebCodeObject writes the claim
     * into it.
     */
    ParseObject webCodeObject;
    Button scanButton;
    TextView titleTv, subtitleTv;
    ImageView infoImageView, statusImage;
    /**
     * Set only when initParesLiveQueryHandling runs, so it stays null when the code was already
     * claimed or the lookup failed; the teardown calls on it sit in try blocks for that case.
     */
    SubscriptionHandling<ParseObject> subscriptionHandling;
    ParseLiveQueryClient parseLiveQueryClient;
    ParseQuery<ParseObject> webCodeQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_learning_web_hook);


        titleTv = (TextView) findViewById(R.id.titleTv);
        subtitleTv = (TextView) findViewById(R.id.subtitleTv);
        scanButton = (Button) findViewById(R.id.scanButton);
        infoImageView = (ImageView) findViewById(R.id.infoImageView);
        statusImage = (ImageView) findViewById(R.id.statusImage);
        circularProgressBar = (CircularProgressBar) findViewById(R.id.circularProgressBar);

        try {
            scannedValue = getIntent().getStringExtra("scannedValue");
        } catch (Exception e) {
            e.printStackTrace();
        }

        circularProgressBar.setVisibility(View.GONE);

        // The offline check runs before any query; the button then reads Try Again, which
        // onClickScanAgain treats like any non-OK label and reopens the scanner.
        if (!checkNetworkConnection()) {
            subtitleTv.setText("No internet connection");
            scanButton.setText("Try Again");
            infoImageView.setImageDrawable(getResources().getDrawable(R.drawable.error_code));
        } else if (scannedValue != null) {
            circularProgressBar.setVisibility(View.VISIBLE);
            getWebCodeObject();
        }


    }


    public void getWebCodeObject() {
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("WebCode");
        query.whereEqualTo("uuid", scannedValue);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(final List<ParseObject> pWebCodeObjectList, ParseException e) {
                // An error and zero matches both count as a failed connection; if several rows
                // share the uuid only the first is used.
                if (e == null && pWebCodeObjectList.size() > 0) {
                    webCodeObject = pWebCodeObjectList.get(0);
                    // An empty or missing userId means the code is unclaimed, so the live
                    // subscription is set up and the claim is saved from its callbacks; otherwise
                    // the code is already held.
                    if (webCodeObject.getString("userId") == null || webCodeObject.getString("userId").length() == 0) {
                        initParesLiveQueryHandling();
                    } else {
                        existingCode();
                    }
                } else {
                    connectionFailed();
                }
            }
        });
    }

    public void updateWebCodeObject() {

        // userType is written as 1 first and is overwritten with 2 only when the application user
        // type is 2.
        webCodeObject.put("userId", juniorPreferences.getUserID());
        webCodeObject.put("userType", 1);

        if (getApplicationUserType() == 2) {
            webCodeObject.put("userType", 2);

            // Builds a list without duplicates: the school ID first, then the franchise and
            // institute IDs when they differ, e.g. school A, franchise A, institute B gives [A,
            // B]. A school missing from the local DB stores only the school ID; if the lookup
            // throws, queryParameters is not put but the save still runs.
            List<String> schoolIdList = new ArrayList<String>();
            try {
                schoolIdList.add(juniorPreferences.getSchoolID());

                School currentSchool = DBUtil.getSchoolFromDB(juniorPreferences.getSchoolID());
                if (currentSchool != null && !schoolIdList.contains(currentSchool.getFranchiseId())) {
                    schoolIdList.add(currentSchool.getFranchiseId());
                }
                if (currentSchool != null && !schoolIdList.contains(currentSchool.getInstituteId())) {
                    schoolIdList.add(currentSchool.getInstituteId());
                }
                webCodeObject.put("queryParameters", schoolIdList);

            } catch (SQLException e1) {
                e1.printStackTrace();
            }

        }

        // Only a failed save changes the screen; success is shown later, when a live event with
        // handShakeCode 1 arrives.
        webCodeObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    connectionFailed();
                }
            }
        });
    }

    public void onClickScanAgain(View v) {
        // Only connectionSuccess sets the text to OK, so after a successful handshake the button
        // just closes the screen; every other label opens the scanner and closes this one.
        if (scanButton.getText().toString().equalsIgnoreCase("ok")) {
            onBackPressed();
        } else {
            startActivity(new Intent(this, JuniorSelfQRActivity.class));
            onBackPressed();
        }
    }

    public void existingCode() {
        // Posted through runOnUiThread so the view updates work whichever callback thread calls
        // this.
        runOnUiThread(new Runnable() {
            public void run() {
                subtitleTv.setText("Couldn't scan code ");
                subtitleTv.append("\n");
                subtitleTv.append("Make sure you'er on lilTriangle web or refresh web portal, ");
                subtitleTv.append("and scan again");
                infoImageView.setImageDrawable(getResources().getDrawable(R.drawable.app_web));
                scanButton.setText("Scan Again");
                circularProgressBar.setVisibility(View.GONE);
                statusImage.setVisibility(View.GONE);
            }
        });
    }

    public void connectionFailed() {
        runOnUiThread(new Runnable() {
            public void run() {
                subtitleTv.setText("Unable to connect lilTriangle web. ");
                subtitleTv.append("\n");
                subtitleTv.append("Please refresh web portal ");
                subtitleTv.append("\n");
                subtitleTv.append("and scan again");
                infoImageView.setImageDrawable(getResources().getDrawable(R.drawable.app_web));
                scanButton.setText("Scan Again");
                circularProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Also shows statusImage and sets the button to OK, the label onClickScanAgain checks for.
     */
    public void connectionSuccess() {
        runOnUiThread(new Runnable() {
            public void run() {
                subtitleTv.setText("Successfully connected to lilTriangle web ");
                subtitleTv.append("\n");
                subtitleTv.setTextColor(getResources().getColor(R.color.textcolor));
                infoImageView.setImageDrawable(getResources().getDrawable(R.drawable.web_learning));
                statusImage.setVisibility(View.VISIBLE);
                subtitleTv.append("Happy Learning");
                scanButton.setText("OK");
                circularProgressBar.setVisibility(View.GONE);
            }
        });
    }

    private void initParesLiveQueryHandling() {
        try {
            URI url = new URI("wss://livequery.example");
            parseLiveQueryClient = ParseLiveQueryClient.Factory.getClient(url);
            webCodeQuery = ParseQuery.getQuery("WebCode");
            webCodeQuery.whereEqualTo("uuid", scannedValue);
            // The claim is saved in onSubscribe, after the subscription is live, so later changes
            // to this row such as handShakeCode reach onEvents instead of arriving before anything
            // listens.
            subscriptionHandling = parseLiveQueryClient.subscribe(webCodeQuery);
            subscriptionHandling.handleEvents(new SubscriptionHandling.HandleEventsCallback<ParseObject>() {
                @Override
                public void onEvents(ParseQuery<ParseObject> query, SubscriptionHandling.Event event, ParseObject object) {

                    // The null check matters because getInt returns 0 for a missing field, which
                    // would otherwise read as a failed handshake; values other than 0 and 1 are
                    // ignored.
                    if (object.get("handShakeCode") != null) {
                        if (object.getInt("handShakeCode") == 0) {
                            connectionFailed();
                        } else if (object.getInt("handShakeCode") == 1) {
                            connectionSuccess();
                        }
                    }
                }
            });
            // A subscription error still saves the claim, the same as a successful subscribe.
            subscriptionHandling.handleError(new SubscriptionHandling.HandleErrorCallback<ParseObject>() {
                @Override
                public void onError(ParseQuery<ParseObject> query, LiveQueryException exception) {
                    Log.d("LIVE QUERY ", "onError  ");
                    updateWebCodeObject();
                }
            });

            subscriptionHandling.handleSubscribe(new SubscriptionHandling.HandleSubscribeCallback<ParseObject>() {
                @Override
                public void onSubscribe(ParseQuery<ParseObject> query) {
                    Log.d("LIVE QUERY ", "onSubscribe  ");
                    updateWebCodeObject();
                }
            });

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // Only registers an unsubscribe log callback before finishing; the actual unsubscribe and
        // disconnect happen in onDestroy.
        try {
            subscriptionHandling.handleUnsubscribe(new SubscriptionHandling.HandleUnsubscribeCallback<ParseObject>() {
                @Override
                public void onUnsubscribe(ParseQuery<ParseObject> query) {
                    Log.d("LIVE QUERY ", "onError  ");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        finish();
    }

    @Override
    protected void onDestroy() {

        try {
            subscriptionHandling.handleUnsubscribe(new SubscriptionHandling.HandleUnsubscribeCallback<ParseObject>() {
                @Override
                public void onUnsubscribe(ParseQuery<ParseObject> query) {
                    Log.d("LIVE QUERY ", "onError  ");
                }
            });
            // Drops the uuid query and closes the socket; if no subscription was made these calls
            // throw and are caught, and super.onDestroy still runs.
            parseLiveQueryClient.unsubscribe(webCodeQuery);
            parseLiveQueryClient.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Takes the same teardown path as the back key.
     */
    public void leftButtonClicked(View v){
        onBackPressed();
    }
}
