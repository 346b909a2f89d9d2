/*
 * Shows a parent's notification preferences, stored as an int bit mask, and saves changes. On
 * resume, a type-1 user's mask is read from the local Parent record, unpacked into a BitSet and
 * handed to the list adapter. onDone packs that same BitSet back into an int. If the value changed
 * and the network is up, NotificationAsynctask writes it to the remote Parent object and, after
 * that save succeeds, to the local database. Type-2 users start from 0 with the done button
 * hidden.
 */
package com.quavilor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilor.R;
import com.quavilor.adapter.NotificationListAdapter;
import com.quavilor.customview.ButtonGotham;
import com.quavilor.model.Parent;
import com.quavilor.util.DBUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.util.BitSet;

public class JuniorNotificationActivity extends JuniorBaseActivity {

    ListView notificationsView;
    NotificationListAdapter adapter;
    BitSet bitArray;
    ButtonGotham doneButton;
    TextView clickHere;
    /**
     * Mask as last loaded. onDone compares against it to skip saving when nothing changed.
     */
    int notificationChoice;
    RelativeLayout footerView;
    TextView subHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_activity);
        notificationsView = (ListView) findViewById(R.id.notifyList);
        adapter = new NotificationListAdapter(getApplicationContext(), getLayoutInflater());
        doneButton = (ButtonGotham) findViewById(R.id.ok);
        subHeader = (TextView) findViewById(R.id.subHeader);
        // Type 2 gets an all-clear mask and no done button. Only type 1 loads a stored value in
        // onResume.
        if (getApplicationUserType() == 2) {
            notificationChoice = 0;
            doneButton.setVisibility(View.INVISIBLE);
            subHeader.setVisibility(View.GONE);
        }

        footerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.nofication_foot_view, null);
        if (!getPackageName().equals("com.liltriangle.adigurukul")) {
            notificationsView.addFooterView(footerView);
        }
        notificationsView.setAdapter(adapter);

        clickHere = (TextView) footerView.findViewById(R.id.notificationButton);
        if (clickHere != null) {
            clickHere.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW);
                    myIntent.setData(Uri.parse("http://app-vendor.example/register/#/faq"));
                    startActivity(myIntent);

                }
            });
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getApplicationUserType() == 1) {
            updateUI();
        }

        // The same BitSet instance is given to the adapter and later packed by onDone, so the
        // value saved is whatever that instance holds at that point.
        bitArray = convert(notificationChoice);
        adapter.setList(bitArray);

    }

    public void updateUI() {
        try {
            // Takes the first local Parent matching the stored user id. On any failure the
            // previous value is kept.
            notificationChoice = DBUtil.getAllParentsQueryForEq("ParentID", juniorPreferences.getUserID()).get(0).getNotificationChoice();
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Sets bit i for each 1 bit of the value, least significant first; for example, 5 (binary 101)
     * gives bits {0, 2}. The unsigned shift makes negative values finish after 32 steps instead of
     * looping forever.
     */
    public BitSet convert(int value) {
        BitSet bits = new BitSet(32);
        int index = 0;
        while (value != 0) {
            if (value % 2 != 0) {
                bits.set(index);
            }
            ++index;
            value = value >>> 1;
        }
        return bits;
    }

    /**
     * Inverse of convert(int): for example, bits {0, 2} give 1 + 4 = 5. A set bit 31 adds 1 << 31,
     * which is negative, so negative masks round-trip.
     */
    public int convert(BitSet bits) {
        int value = 0;
        int length = bits.length();
        for (int i = 0; i < length; i++) {
            value += bits.get(i) ? (1 << i) : 0;
        }
        return value;
    }

    /**
     * The finally block closes the screen in every case, including an unchanged mask, no network,
     * or an exception.
     */
    public void onDone(View v) {
        try {
            int choice = convert(bitArray);
            if (choice == notificationChoice) {
                return;
            }
            if (checkNetworkConnection()) {
                new NotificationAsynctask(choice).execute();
            } else {
                Toast.makeText(getApplicationContext(), "Not able to update Notification, please check your internet connection", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
        } finally {
            finish();
        }
    }

    private class NotificationAsynctask extends AsyncTask<Void, ParseObject, Boolean> {

        int choice;

        public NotificationAsynctask(int c) {
            choice = c;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                // Updates the local Parent object in memory first. The database copy is written
                // only in the save callback, after the remote save succeeds.
                final Parent parent = DBUtil.getAllParentsQueryForEq("ParentID", juniorPreferences.getUserID()).get(0);
                if (parent != null) {
                    parent.setNotificationChoice(choice);
                    if (parent.getParentId() != null) {
                        ParseObject parentobj = ParseUtil.getParseObject("Parent", parent.getParentId());
                        if (parentobj != null) {
                            parentobj.put("NotificationChoice", choice);
                            // The save runs asynchronously, so this task returns true once it is
                            // queued. Any failure is reported later by the callback's own toasts.
                            parentobj.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {
                                        try {
                                            DBUtil.updateParent(parent);
                                        } catch (Exception e1) {
                                            Toast.makeText(getApplicationContext(), "Not able to update Notification", Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Not able to update Notification, please check your internet connection", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        } else {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {

                return false;
            }

            return true;
        }

        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);
            // A false result covers a missing local or remote Parent and any exception while
            // loading them.
            if (!res) {
                Toast.makeText(getApplicationContext(), "Not able to update Notification, please check your internet connection", Toast.LENGTH_LONG).show();
            }
        }
    }
}
