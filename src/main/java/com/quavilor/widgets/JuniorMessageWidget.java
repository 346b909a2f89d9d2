/*
 * Drives a home-screen widget whose five message buttons and QR icon each send a broadcast back to
 * this provider, tagged with a "messageType" extra. updateAppWidget builds and binds those click
 * intents, and onUpdate runs it for each widget ID. onReceive reads the extra and, from the stored
 * user type and attendance setting, opens the compose screen, a scanner, a class list or a self-QR
 * screen, or shows a toast. Both paths share one lazily created preferences object.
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
import com.quavilor.activity.JuniorComposeMessageActivity;
import com.quavilor.activity.JuniorInitialActivity;
import com.quavilor.activity.attendace.JuniorQRCodeScannerActivity;
import com.quavilor.activity.attendace.JuniorSelfQRActivity;
import com.quavilor.enums.MESSAGE_TYPE;
import com.quavilor.preferences.JuniorPreferences;

public class JuniorMessageWidget extends AppWidgetProvider {


    /**
     * Created from "MyPrefs" by whichever of updateAppWidget or onReceive runs first, then reused
     * for the life of the process.
     */
    private static JuniorPreferences juniorPreferences;

    /**
     * Rebuilds one widget's layout and wires its six buttons; the preferences are loaded here but
     * not read, so every user gets the same layout.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.junior_message_widget);
        if(juniorPreferences == null){
            SharedPreferences prefs = context.getSharedPreferences("MyPrefs",Context.MODE_PRIVATE );
            juniorPreferences = new JuniorPreferences(prefs);
        }
        /*Text Button Intent*/
        Intent intentAlert = new Intent(context, JuniorMessageWidget.class );
        Intent intentReminder = new Intent(context, JuniorMessageWidget.class );
        Intent intentMessage = new Intent(context, JuniorMessageWidget.class );
        Intent intentAssignment = new Intent(context, JuniorMessageWidget.class );
        Intent intentNotice = new Intent(context, JuniorMessageWidget.class );
        /*ImageButton Intent*/
        Intent intentQRCode = new Intent(context, JuniorMessageWidget.class );

        // Each click intent reuses the update action and targets this class, so a tap arrives in
        // onReceive instead of starting an activity directly.
        intentAlert.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intentReminder.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intentMessage.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intentAssignment.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intentNotice.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        /*QR Code Action*/
        intentQRCode.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        intentAlert.putExtra("messageType", MESSAGE_TYPE.ALERT.getValue());
        intentReminder.putExtra("messageType", MESSAGE_TYPE.REMINDER.getValue());
        intentMessage.putExtra("messageType", MESSAGE_TYPE.MESSAGE.getValue());
        intentAssignment.putExtra("messageType", MESSAGE_TYPE.ASSIGNMENT.getValue());
        intentNotice.putExtra("messageType", MESSAGE_TYPE.NOTICE.getValue());

        /*QR Code Intent*/
        intentQRCode.putExtra("messageType", 1001);

        // Extras are ignored when the system matches pending intents, so without the distinct
        // request codes 1 to 6 the six would collapse into one; FLAG_UPDATE_CURRENT swaps in the
        // latest extras on a match.
        PendingIntent pendingIntentAlert= PendingIntent.getBroadcast(context, 1, intentAlert, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentReminder= PendingIntent.getBroadcast(context, 2, intentReminder, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentMessage= PendingIntent.getBroadcast(context, 3, intentMessage, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentAssignment= PendingIntent.getBroadcast(context, 4, intentAssignment, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentNotice= PendingIntent.getBroadcast(context, 5, intentNotice, PendingIntent.FLAG_UPDATE_CURRENT);

        /*QR Code Action*/
        PendingIntent pendingIntentQRCode = PendingIntent.getBroadcast(context, 6, intentQRCode, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.alert_button, pendingIntentAlert);
        views.setOnClickPendingIntent(R.id.reminder_button, pendingIntentReminder);
        views.setOnClickPendingIntent(R.id.text_button, pendingIntentMessage);
        views.setOnClickPendingIntent(R.id.assignment_button, pendingIntentAssignment);
        views.setOnClickPendingIntent(R.id.notice_button, pendingIntentNotice);

        /*QR Code Action*/
        views.setOnClickPendingIntent(R.id.qrscan_icon, pendingIntentQRCode);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Each requested ID gets its own RemoteViews; an empty array does nothing.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The click intents carry no widget ID array, so for them the base dispatch does not call
        // onUpdate again.
        super.onReceive(context, intent);
        // Broadcasts without the extra, such as the system's own update requests, stop here, so
        // only button taps start activities.
        if (!intent.hasExtra("messageType")) {
            return;
        }

        if(juniorPreferences == null){
            SharedPreferences prefs = context.getSharedPreferences("MyPrefs",Context.MODE_PRIVATE );
            juniorPreferences = new JuniorPreferences(prefs);
        }
        int messageType = intent.getIntExtra("messageType",100) ;
        // Without a stored profile name, every tagged tap falls to the last branch.
        if(juniorPreferences!=null && juniorPreferences.getProfileName()!=null){
            // Only user types 2 and 1 are handled; any other type ignores the tap.
            if (juniorPreferences.getApplicationUserType() == 2) {//if the user is teacher
                // For the QR icon, attendance setting 4 or 2 opens the scanner and any other value
                // opens the class list with pagetype 1.
                if (messageType == 1001) {
                    //  qr code scanner
                    if (juniorPreferences.getfeatureAttendance() == 4 || juniorPreferences.getfeatureAttendance() == 2) {
                        Intent intent1 = new Intent(context, JuniorQRCodeScannerActivity.class);
                        // A receiver context has no activity task, so the new-task flag is needed
                        // to start an activity from here.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    } else {
                        Intent intent2 = new Intent(context, JuniorClassListActivity.class);
                        intent2.putExtra("pagetype", 1);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent2);
                    }
                } else if (messageType == MESSAGE_TYPE.ALERT.getValue() || messageType == MESSAGE_TYPE.REMINDER.getValue() || messageType == MESSAGE_TYPE.ASSIGNMENT.getValue()
                        || messageType == MESSAGE_TYPE.MESSAGE.getValue()|| messageType == MESSAGE_TYPE.NOTICE.getValue()) {
                    //compose message
                    Intent intent1 = new Intent(context, JuniorComposeMessageActivity.class);
                    // The tapped type passes through unchanged, e.g. reminder_button sends
                    // MESSAGE_TYPE.REMINDER's value to the compose screen.
                    intent1.putExtra("messageType", messageType);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                }
            } else if (juniorPreferences.getApplicationUserType() == 1) {//for parents
                // For user type 1 only the QR icon does anything, and the self-QR screen opens
                // only when the attendance setting is exactly 4.
                if (messageType == 1001) {
                    if (juniorPreferences.getfeatureAttendance() == 4) {
                        // self qr activity
                        Intent intent2 = new Intent(context, JuniorSelfQRActivity.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent2);
                    } else {
                        Toast.makeText(context, "This feature is disabled by school", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }else {
            // Opened with IsFirstTime set whenever no profile name is stored, whatever button was
            // tapped.
            Intent intent1=new Intent(context, JuniorInitialActivity.class);
            intent1.putExtra("IsFirstTime",true);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        }


    }

}
