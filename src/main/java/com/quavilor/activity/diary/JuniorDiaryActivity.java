/*
 * Shows the diaries stored locally for the current school and lets the user open one or refresh
 * from the server. On create, a background task loads the school's diaries in order from the local
 * database and fills the list; tapping one passes that Diary to the recipients screen and closes
 * this one. The refresh button runs a second task that removes local diary data, reloads it from
 * the server for the school, and closes the screen on success. A DiaryHistory local broadcast also
 * closes it, and both tasks share one progress dialog.
 */
package com.quavilor.activity.diary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.j256.ormlite.table.TableUtils;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.DiaryListAdapter;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.model.Diary;
import com.quavilor.model.DiaryItems;
import com.quavilor.model.DiaryItemsAdditional;
import com.quavilor.util.DBUtil;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.sql.SQLException;
import java.util.List;

public class JuniorDiaryActivity extends JuniorBaseActivity {
    ListView diaryListView;
    TextViewGotham refresh, cancel;
    List<Diary> diaryList;
    DiaryListAdapter diaryListAdapter;
    MyCustomProgressDialog progressDialog;

    /**
     * Finishes on any DiaryHistory local broadcast; it is registered in onCreate and unregistered
     * in onDestroy so it goes away with the activity.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dairy);
        diaryListView = (ListView) findViewById(R.id.dairy_list);
        refresh = (TextViewGotham) findViewById(R.id.post);
        cancel = (TextViewGotham) findViewById(R.id.btn_back);

        progressDialog = new MyCustomProgressDialog(JuniorDiaryActivity.this, "Please wait...");
        try {
            // Makes the dialog window background transparent; a failure here is only printed.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The load starts before the click listener is set. The listener reads diaryListAdapter,
        // which is created only after a non-empty list has loaded, and that is also the only time
        // the list has rows to click.
        new getDairyItemsList().execute();

        diaryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                Diary diary = diaryListAdapter.getItem(position);
                nextActivity(diary);
            }
        });

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("DiaryHistory"));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack(v);
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRefrash(v);
            }
        });
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    public void nextActivity(Diary diary) {
        Intent diaryRecipientsActivity = new Intent(this, JuniorDiaryRecipientsActivity.class);
        diaryRecipientsActivity.putExtra("DIARY", diary);
        startActivity(diaryRecipientsActivity);
        // Finishing here means back from the recipients screen does not land on this list.
        finish();
    }

    public void goBack(View v) {
        finish();
    }

    /**
     * Any exception from show or dismiss is only logged, so the task callbacks that call this do
     * not crash.
     */
    public void showProgressDialog(boolean show) {
        try {
            if (show) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        } catch (Exception exception) {
            Log.e("Progress Dialog :", "" + exception);
        }
    }

    public void onClickRefrash(View v) {
        new getDiaryFromParse().execute();
    }


    private class getDairyItemsList extends AsyncTask<Void, Diary, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Stores the result in the diaryList field; on any exception the task returns
                // false and the field keeps its previous value.
                diaryList = DBUtil.getDiaryForGivenSchoolIdInOrder(juniorPreferences.getSchoolID());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            showProgressDialog(false);
            // The dialog is always dismissed; the adapter is built only on success with at least
            // one diary, so an empty or failed load leaves the list blank.
            if (result && diaryList != null && diaryList.size() > 0) {
                diaryListAdapter = new DiaryListAdapter(getApplicationContext(), getLayoutInflater(), diaryList);
                diaryListView.setAdapter(diaryListAdapter);
            }
        }
    }

    private class getDiaryFromParse extends AsyncTask<Void, ParseObject, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                try {
                    // Director apps remove only this school's diaries, their items and the
                    // school's additional items; other apps clear all three tables completely
                    // before reloading.
                    if (isDirectorApplication()) {
                        // This local list shadows the field, so the list on screen is not
                        // affected.
                        List<Diary> diaryList = DBUtil.getDiaryForGivenSchoolId(juniorPreferences.getSchoolID());
                        if (diaryList != null && diaryList.size() > 0) {
                            for (Diary dairy : diaryList) {
                                // Items are looked up by the diary's object id and deleted before
                                // the diary itself.
                                List<DiaryItems> diaryItems = DBUtil.getDiaryItemsForGivenDiaryObject(dairy.getDiaryObjectId());
                                if (diaryItems != null && diaryItems.size() > 0) {
                                    for (DiaryItems diaryItem : diaryItems) {
                                        DBUtil.deleteDiaryItem(diaryItem);
                                    }
                                }
                                DBUtil.deleteDiary(dairy);
                            }
                        }
                        List<DiaryItemsAdditional> diaryItemsAdditionalList = DBUtil.getDiaryItemsAdditionalForSchool(juniorPreferences.getSchoolID());
                        if (diaryItemsAdditionalList != null && diaryItemsAdditionalList.size() > 0) {
                            for (DiaryItemsAdditional diaryItemsAdditional : diaryItemsAdditionalList) {
                                DBUtil.deleteDiaryItemsAdditional(diaryItemsAdditional);
                            }
                        }
                    } else {
                        TableUtils.clearTable(DBUtil.databaseHelper.getConnectionSource(), Diary.class);
                        TableUtils.clearTable(DBUtil.databaseHelper.getConnectionSource(), DiaryItems.class);
                        TableUtils.clearTable(DBUtil.databaseHelper.getConnectionSource(), DiaryItemsAdditional.class);
                    }
                    // The reload runs only after the removal succeeded. A ParseException or
                    // SQLException in either stage returns false, and the outer catch turns any
                    // other exception into false as well.
                    DBUtil.getDiaryFromParseAndAddInSQL(juniorPreferences.getSchoolID());
                } catch (ParseException | SQLException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On success the screen closes instead of showing the list again; on failure a toast
            // is shown and the screen stays open.
            if (result) {
                showProgressDialog(false);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Diary details loading failure, please try again ", Toast.LENGTH_SHORT).show();
                showProgressDialog(false);
            }
        }
    }
}
