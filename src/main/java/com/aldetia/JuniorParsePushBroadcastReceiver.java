/*
 * Turns incoming Parse push payloads into app actions. Story and Activity pushes go straight to
 * storyNotification, which builds a tappable notification. Every other push is parsed into the
 * receiver's fields, acknowledged with a DeliveredTo record, and then either refreshes the open
 * homepage or starts a background sync that can end in a system notification. The fields (context,
 * messageId, message, schoolId, showUser, messageType) are written in onPushReceive and read later
 * by the inner async tasks, so those tasks must be started only after parsing. The preferences
 * wrapper is static: it is built on the first push and shared by later receiver instances.
 */
package com.aldetia;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.quavilor.JuniorApplication;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.activity.JuniorHomepageActivity;
import com.quavilor.activity.JuniorInitialActivity;
import com.quavilor.activity.marketplaceAndPublications.JuniorMarketplaceNotificationLaunchActivity;
import com.quavilor.enums.MESSAGE_TYPE;
import com.quavilor.model.Message;
import com.quavilor.model.School;
import com.quavilor.preferences.JuniorPreferences;
import com.quavilor.util.DBUtil;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePushBroadcastReceiver;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JuniorParsePushBroadcastReceiver extends ParsePushBroadcastReceiver {

    /**
     * Both start as empty strings, so a payload without these keys leaves "" in the delivery
     * record and in the duplicate check, not null.
     */
    private String message = "",messageId="";
    /**
     * Stays null unless the payload carries "schoolId"; null selects the branch in onPushReceive
     * that skips the school lookup.
     */
    private String schoolId;
    /**
     * Gates the final system notification in MessageUpdate.onPostExecute together with the sync
     * result.
     */
    private boolean showUser;
    /**
     * Captured from onPushReceive so storyNotification and the async tasks can reach system
     * services after onPushReceive has returned.
     */
    private Context context;
    private String pushType = null;
    /**
     * Stays 0 when the payload has no "messageType"; it is compared with MESSAGE_TYPE values to
     * filter payment pushes and to pick transport sounds and channels.
     */
    private int messageType;
    /**
     * Static, so it is built once from the "MyPrefs" shared preferences and reused by every later
     * receiver instance.
     */
    private static JuniorPreferences juniorPreferences;
    private static final String MyPREFERENCES = "MyPrefs";
    private final String TAG="Parse Notification";


    /**
     * Parses one push, filters out pushes this user should not see, sends a delivery receipt, and
     * then chooses between a direct UI refresh and a background sync. A JSONException from the
     * payload skips the receipt but still falls through to the refresh or sync logic below.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onPushReceive(Context thisContext, Intent intent) {

        Log.i(TAG, "PUSH RECEIVED!!!");

        context = thisContext;

        // Lazy set-up; the preferences are needed before anything else, starting with the profile
        // check.
        if (juniorPreferences == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);
            juniorPreferences = new JuniorPreferences(sharedPreferences);
        }

        try {

            // Without a stored profile name the push is ignored completely: nothing is parsed,
            // acknowledged or shown.
            if(juniorPreferences.getProfileName()==null)
            {
                return;
            }

            // For user type 2, a push is dropped unless read permission 2 is granted.
            if(JuniorBaseActivity.getApplicationUserType()==2 &&  JuniorBaseActivity.checkForReadPermission(2)==false)
                return;
            // Parse delivers the payload as a JSON string in the "com.parse.Data" extra; malformed
            // JSON jumps to the outer catch.
            JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));

            // "pushType" is optional; when the key is missing, the exception is logged and the
            // field keeps its current value.
            try {
                pushType = json.getString("pushType");
            }catch(JSONException e){
                Log.d("PUSH NOTIFICATION", "JSONException :"+e.getMessage());
            }
                // Story and Activity pushes are handled entirely by storyNotification and return
                // early, so no receipt, refresh or sync happens for them.
                if(pushType != null && (pushType.equals("Story") || pushType.equals("Activity")) ){
                    storyNotification(json);
                    return;
                }
                try {
                    showUser = true;
                    // messageId is read before message, so a missing "messageId" also skips
                    // reading "message", which then keeps its previous value.
                    messageId = json.getString("messageId");
                    message = json.getString("message");
                }catch(JSONException e){
                    Log.d("PUSH NOTIFICATION", "JSONException :" + e.getMessage());
                }

            try {
                showUser = true;
                // org.json's get throws JSONException for a missing key instead of returning null,
                // so absence is handled by the catch and showUser stays true from the line above.
                if (json.get("showuser") != null) {
                    showUser = json.getBoolean("showuser");
                 }
            }catch(JSONException e){
                Log.d("PUSH NOTIFICATION", "JSONException :" + e.getMessage());
            }
            try {
                if (json.get("schoolId") != null) {
                    schoolId = json.getString("schoolId");
                 }
            }catch(JSONException e){
                Log.d("PUSH NOTIFICATION", "JSONException :" + e.getMessage());
            }
            try {
                if (json.get("messageType") != null) {
                    // getString turns a numeric JSON value into text, and parseInt then yields the
                    // int that is compared with the MESSAGE_TYPE values.
                    messageType = Integer.parseInt(json.getString("messageType"));
                 }
            }catch(JSONException e){
                Log.d("PUSH NOTIFICATION", "JSONException :" + e.getMessage());
            }
            // Stored before the payment filter, so the id is recorded even for pushes that are
            // dropped just below.
            juniorPreferences.setMessageIdNotification(messageId);
           // In center-head or director builds, PAYMENT and PAYMENT_MESSAGE pushes are dropped
           // when the user lacks both read and write permission 3. The return also skips the
           // receipt and any refresh.
           if((JuniorBaseActivity.isCenterHeadApplication() || JuniorBaseActivity.isDirectorApplication()) && (messageType==MESSAGE_TYPE.PAYMENT.getValue() || messageType==MESSAGE_TYPE.PAYMENT_MESSAGE.getValue()) && ( (JuniorBaseActivity.checkForReadPermission(3)==false) && (JuniorBaseActivity.checkForWritePermission(3)==false)) )
           {
               return ;
           }
            // update the delivery status
        new MessageReceiptStatusUpdateAsynchtask().execute();
        } catch (JSONException e) {
            // After this catch, execution continues to the refresh or sync logic even though the
            // payload could not be read.
            Log.d(TAG, "JSONException: " + e.getMessage());
            Log.d("PUSH NOTIFICATION", "JSONException :" + e.getMessage());
        }

        // The homepage instance is held on the application object; null means no homepage exists
        // to refresh directly.
        JuniorHomepageActivity juniorHomepageActivity = ((JuniorApplication) thisContext.getApplicationContext()).juniorHomepageActivity;

        try {
              // Must run before the DBUtil lookups below, which use the helper it sets up.
              DBUtil.updateDatabaseHelper(thisContext.getApplicationContext());

               // A known school allows branch-specific handling; without a schoolId only the
               // simple refresh-or-sync choice is made.
               if(schoolId!=null) {

                School school = DBUtil.getSchoolFromDB(schoolId);

                // A live homepage with foregroundCounter above 0 means the app is visible, so the
                // UI is refreshed in place instead of syncing in the background.
                if (juniorHomepageActivity!=null && JuniorBaseActivity.foregroundCounter > 0) {
                    Log.d("PUSH NOTIFICATION", "foreground");
                    // App in foreground: refresh the homepage messages list and UI
                    if (!(JuniorBaseActivity.isDirectorApplication() || JuniorBaseActivity.isFranchiserApplication()))
                        juniorHomepageActivity.updateMessage();
                    else {
                        // For director or franchiser builds, a push for a branch other than the
                        // currently selected one (compareTo not 0) is passed to the homepage with
                        // its school and the showUser flag.
                        if (school != null && school.getBranchId().compareTo(juniorPreferences.getSchoolID()) != 0) {

                            juniorHomepageActivity.updateMessage(school, showUser);
                        } else {

                            // For the selected branch, the last-update marker is reset before
                            // refreshing. It becomes the update time of the first stored message,
                            // or 30 days before now when none is stored. For example, an empty
                            // result rewinds the marker a full 30 days.
                            if (school != null) {

                                // Only the first row of the result is used for the marker.
                                List<Message> messages = DBUtil.getMessageforSchoolId(MESSAGE_TYPE.MESSAGE, 10, school.getBranchId());
                                if (messages.size() > 0) {
                                    Message message = messages.get(0);


                                    juniorPreferences.setLastMessageUpdateTime(message.getUpdateTime());
                                } else {
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(new Date());
                                    cal.add(Calendar.DATE, -30);
                                    juniorPreferences.setLastMessageUpdateTime(cal.getTime());
                                }


                            }

                            juniorHomepageActivity.updateMessage();
                        }

                    }
                } else {

                    Log.d("PUSH NOTIFICATION", "background");

                    //Not in foreground for the app
                    if((JuniorBaseActivity.isDirectorApplication() || JuniorBaseActivity.isFranchiserApplication())&& school!=null){

                        List<Message> messages = DBUtil.getMessageforSchoolId(MESSAGE_TYPE.MESSAGE,10,school.getBranchId());
                        if(messages.size()>0) {
                            Message message =messages.get(0);

                            juniorPreferences.setLastMessageUpdateTime(message.getUpdateTime());
                        }else{
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(new Date());
                            cal.add(Calendar.DATE, -30);
                            juniorPreferences.setLastMessageUpdateTime(cal.getTime());
                        }
                    }
                    // MessageUpdate reads schoolId from this receiver and posts the notification
                    // only if its sync reports success.
                    new MessageUpdate().execute();
                }
            }else{

                Log.d("PUSH NOTIFICATION", " school is null");
                // Without a school the choice is purely foreground refresh versus background sync.
                if (juniorHomepageActivity != null && JuniorBaseActivity.foregroundCounter>0) {
                    Log.d("PUSH NOTIFICATION","foregroundCounter");
                    juniorHomepageActivity.updateMessage();
                }else{
                    Log.d("PUSH NOTIFICATION", "backGround");
                    new MessageUpdate().execute();
                }
            }



        } catch (SQLException e) {
            // A database failure falls back to the same refresh-or-sync choice, with no
            // school-specific marker handling.
            e.printStackTrace();

            Log.d("PUSH NOTIFICATION", "SQLException");

            if (juniorHomepageActivity != null && JuniorBaseActivity.foregroundCounter>0) {
                juniorHomepageActivity.updateMessage();
                Log.d("PUSH NOTIFICATION","foregroundCounter");
            }else{
                Log.d("PUSH NOTIFICATION", "backGround");
                new MessageUpdate().execute();
            }

        }
    }

    /**
     * Builds the notification for Story and Activity pushes. The title defaults to "New Story" and
     * the alert to "Explore" when those keys are missing. The optional nested "object" supplies
     * the content table, object id and description. A tap opens JuniorInitialActivity unless a
     * real object id is present, in which case it deep-links to the marketplace launch activity.
     */
    public void storyNotification(JSONObject json) {
        String title = "New Story";
        String alert ;
        JSONObject jsonObject = null;
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            title = json.getString("title");
        } catch (JSONException e) {
            // The message is discarded, so a missing "title" leaves "New Story" in place.
            e.getMessage();
        }
        try{
            // Remains null when "object" is absent, which skips the deep-link section and keeps
            // the plain launch intent.
            jsonObject = json.getJSONObject("object");
        } catch (JSONException e) {
            e.getMessage();
        }


        PendingIntent contentIntent;
        Intent intent = new Intent(context, JuniorInitialActivity.class);


        alert = "";
        // A single space, so a push without a description shows the alert, a newline and a space
        // as its big text.
        String description = " ";
        try {
            alert = json.getString("alert");
        } catch (JSONException e) {
            e.printStackTrace();
            alert = "Explore";
        }


       if(jsonObject!=null) {
           String dataTableName;
           String objectId;
           try {
               dataTableName = jsonObject.getString("dataTableName");
           } catch (JSONException e) {
               e.printStackTrace();
               // "MediaLink" is the table name used when the payload omits one.
               dataTableName = "MediaLink";
           }
           try {
               objectId = jsonObject.getString("objectId");
           } catch (JSONException e) {
               e.printStackTrace();
               // "objID" is a marker value checked below: when it survives, the intent stays on
               // the initial activity.
               objectId = "objID";
           }

           try {
               description = jsonObject.getString("description");
           } catch (JSONException e) {
               e.printStackTrace();

           }
           if (!objectId.equals("objID")) {
               intent = new Intent(context, JuniorMarketplaceNotificationLaunchActivity.class);
               intent.putExtra("CONTENT_TABLE_NAME", dataTableName);
               intent.putExtra("FROM_NOTIFICATION", true);
               intent.putExtra("CONTENT_OBJECT_ID", objectId);
           }


       }
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching pending intent has its
        // extras replaced by these, so its tap opens the newest content.
        contentIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The bundled marketplace sound is used only when marketplaceVoice is not 1 and the user's
        // marketplace voice setting is on; otherwise the default notification sound plays.
        if (juniorPreferences.getMarketplaceVoice() != 1) {
            if (juniorPreferences.getMarketPlaceUserVoice()) {
                uri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/marketplace_notification_audio");
            }
        }
        String message = alert + "\n" + description;

        Notification notification;
        String CHANNEL_ID = "default";
        // From Android O, sound comes from the channel, and a channel's sound cannot be changed by
        // the app once created. That is why custom-sound and default-sound stories use two
        // separate channel ids.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes att = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();
            NotificationChannel mChannel;
            // Same condition as the sound choice above, so the channel id always matches the uri
            // given to setSound.
            if (juniorPreferences.getMarketplaceVoice() != 1 && juniorPreferences.getMarketPlaceUserVoice()) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                mChannel = new NotificationChannel("lilTriangle_story_sound", context.getString(R.string.app_name), importance);
                CHANNEL_ID = "lilTriangle_story_sound";
            } else {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                mChannel = new NotificationChannel("lilTriangle_story", context.getString(R.string.app_name), importance);
                CHANNEL_ID = "lilTriangle_story";
            }
            mChannel.setDescription("Channel description");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            mChannel.setVibrationPattern(new long[]{0, 100});
            mChannel.enableVibration(true);
            mChannel.setSound(uri, att);
            mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            // Re-creating an existing channel id does not replace its sound; only the first
            // creation fixes it.
            notificationManager.createNotificationChannel(mChannel);



        notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(alert)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setChannelId(CHANNEL_ID)
                .setSmallIcon(R.drawable.junior_little_triangle)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();

        } else {

            // Before O, channels do not exist, so the sound is set on the notification itself.
            notification = new NotificationCompat.Builder(context, "lilTriangle")
                    .setSmallIcon(R.drawable.junior_little_triangle)
                    .setContentTitle(title)
                    .setContentText(alert)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setSound(uri).
                            setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(message)).build();

        }




        // Fixed id 1, shared with the message notification in MessageUpdate, so each new post
        // replaces whichever of the two is currently shown.
        notificationManager.notify(1, notification);


    }

    // Downloads and decodes an image from the given URL
     public Bitmap loadBitmap(String www) {
        // Returns null when the URL is malformed, the connection fails, or the stream does not
        // decode as an image. Both streams are closed in finally whatever happens.
        URL url = null;
        Bitmap bitmap = null;
        URLConnection conn = null;
        InputStream is = null;
        BufferedInputStream bis = null;

        try {
            url = new URL(www);
            // The Firebase Performance wrapper instruments the connection so its request is
            // recorded; the returned connection is otherwise used as usual.
            conn = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            conn.connect();
            is = conn.getInputStream();
            // Buffers the network stream in 8192-byte chunks before BitmapFactory decodes it.
            bis = new BufferedInputStream(is, 8192);
            bitmap = BitmapFactory.decodeStream(bis);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
    /**
     * Records on the Parse server that this message reached this installation. It reads messageId
     * and messageType from the outer receiver, so it must start after those fields are parsed.
     */
    public class MessageReceiptStatusUpdateAsynchtask extends AsyncTask<Void, ParseObject, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {

                if (juniorPreferences != null) {
                    // The installation id tells apart multiple devices of the same user in the
                    // receipt.
                    String installationId = ParseInstallation.getCurrentInstallation().getInstallationId();
                    ParseObject deliveredToObject;
                    deliveredToObject = new ParseObject("DeliveredTo");
                    deliveredToObject.put("messageId", messageId);
                    deliveredToObject.put("deliveredToUserId", juniorPreferences.getUserID());
                    deliveredToObject.put("installationId", installationId);
                    deliveredToObject.put("messageType",messageType);
                    // save() blocks on the network, which is why it runs in doInBackground rather
                    // than on the receiver's thread.
                    deliveredToObject.save();
                }

                Log.d("PUSH NOTIFICATION", "after updating status");
            } catch (Exception e) {
                Log.d("PUSH NOTIFICATION","crash at updating status");
                // Any failure, including a network error, ends as false with only a log line.
                return false;
            }

            return true;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Async task to get the message from Parse and store that in SQLIte
     */
    private class MessageUpdate extends AsyncTask<Void, ParseObject, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                Log.d("PUSH NOTIFICATION", "MessageUpdate");
                // Pulls messages for schoolId, which may be null, into the local database; the
                // boolean result decides whether a notification follows.
                boolean value = DBUtil.getMessageFromParseAndAddInSQl(context, schoolId, false);
                Log.d("PUSH NOTIFICATION", ""+value);

                return value;

            } catch (Exception e) {
                // A failed sync returns false, which suppresses the notification in onPostExecute.
                return false;
            }

        }

        @Override
        @SuppressLint("NewApi")
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            Log.d("PUSH NOTIFICATION", "showUser "+showUser);
            // A notification needs both the payload's showUser flag and a successful sync.
            if (showUser && result) {
                //Show system notification :)
                JuniorBaseActivity.isValidNotification = true;
                NotificationManager notificationManager = (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);

                Intent intent = new Intent(context, JuniorInitialActivity.class);

                // The tap opens JuniorInitialActivity with no extras; FLAG_ONE_SHOT lets the
                // pending intent fire only once.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                        intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

                Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


                    // Sound choice for transport pushes: TRANSPORT_UPDATE with transport voice on
                    // plays bus_update. If start/stop voice is not 1, TRANSPORT picks by text
                    // prefix and TRANSPORT_FINISH plays bus_reached. For example, type TRANSPORT,
                    // text "Pickup started", voice on and start/stop setting 0 gives pickup_start.
                    if (JuniorParsePushBroadcastReceiver.this.messageType == MESSAGE_TYPE.TRANSPORT_UPDATE.getValue() && juniorPreferences.getTransportVoice()) {
                        uri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/bus_update");
                    } else if (juniorPreferences.getTransportStartAndStopVoice() != 1) {

                        if (JuniorParsePushBroadcastReceiver.this.messageType == MESSAGE_TYPE.TRANSPORT.getValue() && juniorPreferences.getTransportVoice()) {

                            if (JuniorParsePushBroadcastReceiver.this.message != null && JuniorParsePushBroadcastReceiver.this.message.startsWith("Pickup")) {
                                uri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/pickup_start");
                            } else if (JuniorParsePushBroadcastReceiver.this.message != null && JuniorParsePushBroadcastReceiver.this.message.startsWith("Drop")) {
                                uri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/left_school");
                            }
                        } else if (JuniorParsePushBroadcastReceiver.this.messageType == MESSAGE_TYPE.TRANSPORT_FINISH.getValue() && juniorPreferences.getTransportVoice()) {

                            uri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/bus_reached");

                        }

                    }



                // The unqualified message here is the outer receiver's field, so an empty payload
                // text is overwritten there with "Multimedia received".
                if (JuniorParsePushBroadcastReceiver.this.message == null || JuniorParsePushBroadcastReceiver.this.message.length() <= 0) {
                    message = "Multimedia received";
                }

                // Set before the invalid-id check below, so it is stored even when no notification
                // is posted.
                juniorPreferences.setMessageFromNotification(true);
                Notification notification;
                Log.d("PUSH NOTIFICATION", "before calling notification");
                String CHANNEL_ID = "liltriangle";
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AudioAttributes att = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .build();
                    NotificationChannel mChannel;
                    // Channel selection mirrors the sound choice above because a channel's sound
                    // is fixed at creation. A TRANSPORT text not starting with "Pickup" goes to
                    // the Drop channel.
                    if (JuniorParsePushBroadcastReceiver.this.messageType == MESSAGE_TYPE.TRANSPORT_UPDATE.getValue() && juniorPreferences.getTransportVoice()) {
                        int importance = NotificationManager.IMPORTANCE_HIGH;
                        mChannel = new NotificationChannel("lilTripsChannelUpdate", context.getString(R.string.app_name), importance);
                        CHANNEL_ID = "lilTripsChannelUpdate";
                    } else if (juniorPreferences.getTransportStartAndStopVoice() != 1 && juniorPreferences.getTransportVoice()) {

                        if (JuniorParsePushBroadcastReceiver.this.messageType == MESSAGE_TYPE.TRANSPORT.getValue()) {
                            if (JuniorParsePushBroadcastReceiver.this.message != null && JuniorParsePushBroadcastReceiver.this.message.startsWith("Pickup")) {
                                int importance = NotificationManager.IMPORTANCE_HIGH;
                                mChannel = new NotificationChannel("lilTripsChannelPickup", context.getString(R.string.app_name), importance);
                                CHANNEL_ID = "lilTripsChannelPickup";
                            } else {
                                int importance = NotificationManager.IMPORTANCE_HIGH;
                                mChannel = new NotificationChannel("lilTripsChannelDrop", context.getString(R.string.app_name), importance);
                                CHANNEL_ID = "lilTripsChannelDrop";
                            }


                        } else if (JuniorParsePushBroadcastReceiver.this.messageType == MESSAGE_TYPE.TRANSPORT_FINISH.getValue()) {
                            int importance = NotificationManager.IMPORTANCE_HIGH;
                            mChannel = new NotificationChannel("lilTripsChannelFinish", context.getString(R.string.app_name), importance);
                            CHANNEL_ID = "lilTripsChannelFinish";
                        } else {
                            int importance = NotificationManager.IMPORTANCE_HIGH;
                            // "liltriangle" equals the initial CHANNEL_ID, so this fallback
                            // channel and the builder's channel id agree.
                            mChannel = new NotificationChannel("liltriangle", context.getString(R.string.app_name), importance);
                        }

                    } else {
                        int importance = NotificationManager.IMPORTANCE_HIGH;
                        mChannel = new NotificationChannel("liltriangle", context.getString(R.string.app_name), importance);
                    }

                    mChannel.setDescription("Channel description");
                    mChannel.enableLights(true);
                    mChannel.setLightColor(Color.RED);
                    mChannel.setVibrationPattern(new long[]{0, 100});
                    mChannel.enableVibration(true);
                    mChannel.setSound(uri, att);
                    mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(mChannel);
                }

                // Skips posting when this push's messageId equals the id stored as invalid in
                // preferences.
                if(!(juniorPreferences.getInvalidMessageId().equals(messageId)))
                {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notification = new NotificationCompat.Builder(context,CHANNEL_ID)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(message)
                            .setChannelId(CHANNEL_ID)
                            .setSmallIcon(R.drawable.junior_little_triangle)
                            .setContentIntent(contentIntent)
                            .setAutoCancel(true)
                            .build();



                }
                else {
                    Log.d("PUSH NOTIFICATION", " calling notification");
                     // Below O, the platform builder is used and the chosen sound is set on the
                     // notification directly.
                     notification = new Notification.Builder(context)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(message)
                            .setSmallIcon(R.drawable.junior_little_triangle)
                            .setContentIntent(contentIntent)
                            .setAutoCancel(true)
                            .setSound(uri)
                            .build();



                }
                    Log.d("PUSH NOTIFICATION", "after calling notification");
                    // Id 1 is shared with storyNotification, so this replaces any story
                    // notification still shown.
                    notificationManager.notify(1, notification);

                }

            }
        }
    }
}
