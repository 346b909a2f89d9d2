/*
 * Checks in the background whether the store lists a newer build of the app and, on the UI thread,
 * shows one of three update dialogs. doInBackground compares the installed versionCode with the
 * first matching AppProperties row and records in fields whether the update is mandatory, its
 * deadline and its target user type. onPostExecute reads those fields, turns the deadline into
 * whole days left and picks the forced, countdown or optional dialog. Each dialog's update button
 * opens the store listing, while the postpone buttons write a future date through
 * JuniorBaseActivity.juniorPreferences. The task must be built with the two-argument constructor,
 * since onPostExecute dereferences the weak reference and the dialogs use the context.
 */
package com.quavilor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;

import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.activity.JuniorHomepageActivity;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.util.ParseUtil;
import com.parse.Parse;
import com.parse.ParseObject;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Takes no input; the Boolean result is true only when a row was found whose versionCode is higher
 * than the installed one and no exception occurred.
 */
public class UpdateCheck extends AsyncTask<Void, ParseObject, Boolean> {
    public final static String ROOT_PLAY_STORE_DEVICE = "market://details?id=";
    private final static String APP_PROPERTIES = "AppProperties";
    private final static String MANDATORYLASTDATE = "mandatoryUpdateLastDate";
    private final static String UPDATEREQUIRED = "mandatoryUpdateRequired";
    private final static String APP_PLATFORM = "platform";
    private final static String APP_ANDROID = "ANDROID";
    private final static String APP_IDENTIFIER = "appIdentifier";
    private final static String VERSION_CODE = "appVersionCode";
    /**
     * Days until the next check after the user postpones a mandatory update with more than five
     * days left (3), postpones one with five or fewer days left (1), or postpones an optional
     * update (5).
     */
    private static int mandatoryUpdateCheckDays = 3;
    private static int mandatoryUpdateNearExpiryCheckDays = 1;
    private static int normalUpdateCheckDays = 5;
    private Context context;
    private boolean isUpdateRequired = false;
    /**
     * Held weakly so the task does not keep the homepage alive; once the activity is collected,
     * get() returns null and onPostExecute shows nothing.
     */
    private WeakReference<JuniorHomepageActivity> weakReference = null;
    /**
     * Only set when the row marks the update mandatory, and onPostExecute reads it only in that
     * case.
     */
    private Date lastDateToUpdate;
    /**
     * Whole days left until lastDateToUpdate, computed in onPostExecute, formatted into the
     * countdown message and used to choose the postpone interval.
     */
    private long days;
    /**
     * Stays 0 unless the row has a userType value; 1 and 2 restrict the mandatory dialogs to a
     * matching getApplicationUserType(), and any other value shows them to everyone.
     */
    private int updateUserType = 0;

    public UpdateCheck(Context context) {

    }

    public UpdateCheck(JuniorHomepageActivity homepageActivity, Context context) {
        weakReference = new WeakReference<JuniorHomepageActivity>(homepageActivity);
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        // Without an active connection the query is skipped and the result stays false.
        if (checkNetworkConnection()) {
            try {

                // Version of the installed build, compared against the server's appVersionCode.
                PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
                int installedversionCode = pInfo.versionCode;

                List<ParseObject> objects = null;
                // Fetches AppProperties rows using the platform and appIdentifier key/value pairs
                // passed here; only the first returned row is used.
                objects = ParseUtil.getParseObjects(APP_PROPERTIES, APP_PLATFORM, APP_ANDROID, APP_IDENTIFIER, Parse.getApplicationContext().getPackageName());
                if (objects != null && objects.size() > 0) {
                    ParseObject obj = objects.get(0);
                    int versionCode = obj.getInt(VERSION_CODE);
                    // An equal or lower server version leaves every field untouched and the result
                    // false, so no dialog appears.
                    if (versionCode > installedversionCode) {
                        isUpdateRequired = obj.getBoolean(UPDATEREQUIRED);
                        if (isUpdateRequired)
                            lastDateToUpdate = obj.getDate(MANDATORYLASTDATE);
                        if (obj.get("userType") != null) {
                            updateUserType = obj.getInt("userType");
                        }
                        result = true;
                    }
                }
            } catch (Exception e) {

            }
        }


        // An exception anywhere in the lookup is caught before result is set to true, so any
        // failure gives false and no dialog.
        return result;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Nothing is shown once the activity behind the weak reference is gone.
        if (weakReference.get() != null) {
            // JuniorBaseActivity.isKillApp being set also suppresses every dialog.
            if (aBoolean && !JuniorBaseActivity.isKillApp) {
                if (isUpdateRequired) {

                    Date date = new Date();
                    // Integer division truncates toward zero. A deadline 36 hours away gives 1 day
                    // and one 12 hours away gives 0. A past deadline gives zero or a negative
                    // count. Both of the last two lead to the forced dialog.
                    days = (lastDateToUpdate.getTime() - date.getTime()) / (1000 * 60 * 60 * 24);

                    // For types 1 and 2, a user whose application user type does not match sees
                    // nothing at all, not even the optional dialog.
                    if (updateUserType == 2) {
                        if (JuniorBaseActivity.getApplicationUserType() == 2) {
                            if (days <= 0) {
                                showForceUpdateDialog();
                            } else {
                                showUpdateDialogWithRemainingDays();
                            }
                        }
                    } else if (updateUserType == 1) {
                        if (JuniorBaseActivity.getApplicationUserType() == 1) {
                            if (days <= 0) {
                                showForceUpdateDialog();
                            } else {
                                showUpdateDialogWithRemainingDays();
                            }
                        }
                    } else {
                        if (days <= 0) {
                            showForceUpdateDialog();
                        } else {
                            showUpdateDialogWithRemainingDays();
                        }
                    }
                } else {
                    // Reached when the newer version is not mandatory; user type and deadline are
                    // ignored here.
                    showUpdateNotMandatoryDialog();
                }
            }
        }
    }

    private void goToMarket() {
        try {

            // With a null context nothing is launched.
            if (context != null) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(ROOT_PLAY_STORE_DEVICE + context.getPackageName())));
            }

        } catch (Exception e) {
            // If no activity can handle the market: URI, the fallback opens the store's web page
            // for a fixed package id.
            e.printStackTrace();
            final String appPackageName = "com.aldetia";
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            context.startActivity(intent);
        }
    }

    private boolean checkNetworkConnection() {

        boolean isConnected = false;

        if (context != null) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // A null NetworkInfo means no active network and counts as offline.
            isConnected = (networkInfo != null && networkInfo.isConnected());
        }
        return isConnected;
    }

    private void showForceUpdateDialog() {
        // Flags the homepage activity as being under a mandatory update before the dialog is
        // built.
        weakReference.get().mandatoryUpdate = true;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.triangle_dialog);
        TextViewGotham dialog_title = (TextViewGotham) dialog.findViewById(R.id.dialog_title);
        dialog_title.setText(context.getResources().getString(R.string.newUpdateAvailable));

        TextViewGotham dialog_Message = (TextViewGotham) dialog.findViewById(R.id.dialog_message);
        dialog_Message.setText(context.getResources().getString(R.string.download_withexpire));

        TextViewGotham positive_button = (TextViewGotham) dialog.findViewById(R.id.dialog_ok);
        positive_button.setText(context.getResources().getString(R.string.dialogPositiveButton));

        TextViewGotham negative_button = (TextViewGotham) dialog.findViewById(R.id.dialog_cancel);
        negative_button.setText(context.getResources().getString(R.string.dialogExitButton));

        positive_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMarket();
                dialog.cancel();
            }
        });

        negative_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit ends the whole process immediately instead of finishing the activity.
                System.exit(0);
            }
        });
        // Back presses and outside touches cannot dismiss this dialog, so the user can only update
        // or exit.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showUpdateDialogWithRemainingDays() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.triangle_dialog);
        TextViewGotham dialog_title = (TextViewGotham) dialog.findViewById(R.id.dialog_title);
        dialog_title.setText(context.getResources().getString(R.string.newUpdateAvailable));

        TextViewGotham dialog_Message = (TextViewGotham) dialog.findViewById(R.id.dialog_message);
        // The remaining day count is formatted into the message string.
        dialog_Message.setText(context.getResources().getString(R.string.download_withdate, days));

        TextViewGotham positive_button = (TextViewGotham) dialog.findViewById(R.id.dialog_ok);
        positive_button.setText(context.getResources().getString(R.string.dialogPositiveButton));

        TextViewGotham negative_button = (TextViewGotham) dialog.findViewById(R.id.dialog_cancel);
        negative_button.setText(context.getResources().getString(R.string.dialogNeutralButton));

        positive_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMarket();
                dialog.cancel();
            }
        });

        negative_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                // Example: with 8 days left the next prompt is postponed by 3 days, and with 4
                // days left by only 1, so reminders tighten as the deadline nears.
                if (days > 5) {
                    now.add(Calendar.DAY_OF_YEAR, mandatoryUpdateCheckDays);
                } else {
                    now.add(Calendar.DAY_OF_YEAR, mandatoryUpdateNearExpiryCheckDays);
                }
                // Stores the current time plus the chosen interval, not the current time itself.
                JuniorBaseActivity.juniorPreferences.setLastUpdateCheckDate(now.getTime());
                dialog.cancel();
            }
        });
        // Unlike the forced dialog, this one can be dismissed with back, which closes it without
        // storing a postponed date.
        dialog.setCancelable(true);
        dialog.show();
    }

    private void showUpdateNotMandatoryDialog() {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.triangle_dialog);
        TextViewGotham dialog_title = (TextViewGotham) dialog.findViewById(R.id.dialog_title);
        dialog_title.setText(context.getResources().getString(R.string.newUpdateAvailable));

        TextViewGotham dialog_Message = (TextViewGotham) dialog.findViewById(R.id.dialog_message);
        dialog_Message.setText(context.getResources().getString(R.string.downloadFor));

        TextViewGotham positive_button = (TextViewGotham) dialog.findViewById(R.id.dialog_ok);
        positive_button.setText(context.getResources().getString(R.string.dialogPositiveButton));

        TextViewGotham negative_button = (TextViewGotham) dialog.findViewById(R.id.dialog_cancel);
        negative_button.setText(context.getResources().getString(R.string.dialogNeutralButton));

        positive_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMarket();
                dialog.cancel();
            }
        });

        negative_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                // Postponing an optional update always waits normalUpdateCheckDays, which is 5
                // days, regardless of any deadline.
                now.add(Calendar.DAY_OF_YEAR, normalUpdateCheckDays);
                JuniorBaseActivity.juniorPreferences.setLastUpdateCheckDate(now.getTime());
                dialog.cancel();
            }
        });
        dialog.setCancelable(true);
        dialog.show();


    }


}
