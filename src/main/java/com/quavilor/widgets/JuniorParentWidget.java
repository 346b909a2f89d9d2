/*
 * Drives a widget with two tap targets, a launcher and a QR icon, whose broadcasts return to this
 * provider tagged with an "ACTION" extra of 1 or 2. updateAppWidget wires them, and onUpdate runs
 * it for each widget ID. onReceive routes taps by stored profile, user type and attendance
 * setting, sharing one lazily created preferences object.
 */
package com.quavilor.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.quavilor.R;
import com.quavilor.activity.JuniorClassListActivity;
import com.quavilor.activity.JuniorInitialActivity;
import com.quavilor.activity.attendace.JuniorQRCodeScannerActivity;
import com.quavilor.activity.attendace.JuniorSelfQRActivity;
import com.quavilor.preferences.JuniorPreferences;

/**
 * Implementation of App Widget functionality.
 */
public class JuniorParentWidget extends AppWidgetProvider {


    /**
     * Shared by both methods and loaded from "MyPrefs" on first use.
     */
    private static JuniorPreferences juniorPreferences;

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.junior_parent_widget);
        if(juniorPreferences == null){
            SharedPreferences prefs = context.getSharedPreferences("MyPrefs",Context.MODE_PRIVATE );
            juniorPreferences = new JuniorPreferences(prefs);
        }
        /*Launcher Button Intent*/
        Intent intentLanucher = new Intent(context, JuniorParentWidget.class );
        Intent intentQRCode = new Intent(context, JuniorParentWidget.class );

        intentLanucher.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        /*QR Code Action*/
        intentQRCode.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        intentLanucher.putExtra("ACTION", 1);

        /*QR Code Intent*/
        intentQRCode.putExtra("ACTION", 2);

        // Request codes 1 and 2 keep the two pending intents apart, since their intents differ
        // only in extras.
        PendingIntent pendingIntentlauncher= PendingIntent.getBroadcast(context, 1, intentLanucher, PendingIntent.FLAG_UPDATE_CURRENT);

        /*QR Code Action*/
        PendingIntent pendingIntentQRCode = PendingIntent.getBroadcast(context, 2, intentQRCode, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.app_launcher, pendingIntentlauncher);

        /*QR Code Action*/
        views.setOnClickPendingIntent(R.id.qr_code_scanner, pendingIntentQRCode);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if(juniorPreferences == null){
            SharedPreferences prefs = context.getSharedPreferences("MyPrefs",Context.MODE_PRIVATE );
            juniorPreferences = new JuniorPreferences(prefs);
        }
        // No guard on the extra here, so a system update broadcast yields the default 100: with a
        // profile it enters the first branch but matches neither inner test, and without one it
        // matches no branch, so nothing is launched.
        int action = intent.getIntExtra("ACTION",100) ;
        // Action 1 is kept out of this branch, so the launcher always falls through to the initial
        // screen below, even when a profile exists.
        if(juniorPreferences!=null && juniorPreferences.getProfileName()!=null && action!=1){// when the action is 1, the app is launched
            // Teacher QR taps open the scanner when the attendance setting is 4 or 2, otherwise
            // the class list with pagetype 1.
            if (juniorPreferences.getApplicationUserType() == 2 && action == 2) {//if the user is teacher
                //  qr code scanner
                if (juniorPreferences.getfeatureAttendance() == 4 || juniorPreferences.getfeatureAttendance() == 2) {
                    Intent intent1 = new Intent(context, JuniorQRCodeScannerActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                } else {
                    Intent intent2 = new Intent(context, JuniorClassListActivity.class);
                    intent2.putExtra("pagetype", 1);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                }
            }else if (juniorPreferences.getApplicationUserType() == 1 && action == 2) {//for parents
                // Parents get the self-QR screen only for setting 4; any other value shows a toast
                // instead.
                if (juniorPreferences.getfeatureAttendance() == 4) {
                    // self qr activity
                    Intent intent2 = new Intent(context, JuniorSelfQRActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                } else {
                    Toast.makeText(context, "This feature is disabled by school", Toast.LENGTH_SHORT).show();
                }
            }
        }else if (action == 1 || action == 2) {
            Intent intent1=new Intent(context, JuniorInitialActivity.class);
            intent1.putExtra("IsFirstTime",true);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        }


    }

}
