/*
 * Handles push intents passed on through GcmBroadcastReceiver's wakeful start. The message type
 * reported by GoogleCloudMessaging picks a prefix for the extras text, and sendNotification uses
 * that text to choose a title, body and target screen. A notification is posted only when a target
 * was chosen. After the extras are handled the receiver's wake lock is released.
 */
package com.tms.android.gcm;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.mc.DriverMessageListActivity;
import com.tms.android.rapidalert.RapidAlertListActivity;

public class GcmIntentService extends IntentService
{
    /**
     * One fixed ID, so each new notification replaces the one currently shown.
     */
    public static final int NOTIFICATION_ID = 1;

    public GcmIntentService() { super("GcmIntentService"); }

    @Override protected void onHandleIntent(Intent intent)
    {
        Log.d(Util.getTag(getApplicationContext()), "Received push notification.");
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty())
        {  // has effect of unparcelling Bundle
            switch (messageType)
            {
                case GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR:
                    sendNotification("Send error: " + extras.toString());
                    break;

                case GoogleCloudMessaging.MESSAGE_TYPE_DELETED:
                    sendNotification("Deleted messages on server: " + extras.toString());
                    break;

                case GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE:
                    // Post notification of received message.
                    // Simulate a long running task.
                    for (int i = 0; i < 5; i++)
                    {
                        Log.i(Util.getTag(getApplicationContext()), "Working... " + (i + 1) + "/5 @ " + SystemClock.elapsedRealtime());
                        try { Thread.sleep(5000); }
                        catch (InterruptedException e) { }
                    }

                    Log.i(Util.getTag(getApplicationContext()), "Completed work @ " + SystemClock.elapsedRealtime());
                    // The Received: prefix is what sendNotification tests to offer the rapid alert
                    // screen.
                    sendNotification("Received: " + extras.toString());
                    Log.i(Util.getTag(getApplicationContext()), "Received: " + extras.toString());
                    break;

                default: break;
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Routes on the text alone, and the mobile comm check comes first. Received: Bundle[{text=New
     * mobile comm message}] opens the driver message list. Received: Bundle[{text=Load late}]
     * opens rapid alerts for users whose type is not D. Send error and deleted notices match the
     * first check only if their extras contain that phrase.
     */
    private void sendNotification(String msg)
    {
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(ContextWrapper.CONTEXT);

        PendingIntent contentIntent = null;
        String messageText = null;
        String messageTitle = null;
        // msg holds the extras text, so routing depends on that text; send-error and deleted
        // notices are no rapid alert.
        if (msg.contains("New mobile comm message"))
        {
            messageTitle = "MC Message";
            messageText = "New mobile comm message received.";
            contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, DriverMessageListActivity.class), 0);
        }
        else if (msg.startsWith("Received: ") && !"D".equals(RowUsers.getCurrentUser().getWebUserType()))
        {
            messageText = "New rapid alert notification received.";
            messageTitle = "Rapid Alert";
            contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, RapidAlertListActivity.class), 0);
        }

        // When neither branch matched, all three stay null and nothing is posted.
        if (messageTitle != null && messageText != null && contentIntent != null)
        {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Falls back to the default ringtone when no default notification sound is set.
            if (alarmSound == null) { alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE); }

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this).setSmallIcon(R.drawable.notification_icon)
                            .setContentTitle(messageTitle).setStyle(new NotificationCompat.BigTextStyle().bigText(messageText))
                            .setContentText(messageText).setVibrate(new long[] { 500, 500, 500 }).setSound(alarmSound).setAutoCancel(true);

            mBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }
}
