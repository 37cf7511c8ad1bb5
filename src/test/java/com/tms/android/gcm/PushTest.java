/*
 * Tests what happens when a push arrives, for each message type and for each kind of signed-in
 * user. deliver sends the push as a broadcast and idles the main looper so the receiver runs. It
 * then checks that GcmIntentService was started with a wake lock held, runs the service's
 * onHandleIntent on the test thread, checks that the wake lock was released, and returns every
 * notification posted so far. The tests then check how many notifications appeared and which
 * screen each one opens.
 */
package com.tms.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tms.android.AppTest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.mc.DriverMessageListActivity;
import com.tms.android.rapidalert.RapidAlertListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

public class PushTest extends AppTest {
    /**
     * A null type or message leaves that extra out entirely; with no message_type,
     * GoogleCloudMessaging.getMessageType reports MESSAGE_TYPE_MESSAGE, so push(null, ...) is read
     * as an ordinary message.
     */
    private static Intent push(String type, String message) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        if (type != null) intent.putExtra("message_type", type);
        if (message != null) intent.putExtra("message", message);
        return intent;
    }

    /**
     * Delivers the push the way the device does and gives the notifications that are up after it.
     */
    private static List<Notification> deliver(Intent push) {
        app().sendBroadcast(push);
        // Robolectric queues broadcast delivery on the main looper, so without this idle the
        // receiver would not have run and no service would have been started yet.
        shadowOf(Looper.getMainLooper()).idle();
        Intent handed = shadowOf(app()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), handed.getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Calling onHandleIntent directly makes the handling finish before the next line, so the
        // released wake lock and the posted notifications can be checked at once.
        Robolectric.buildService(GcmIntentService.class, handed).create().get().onHandleIntent(handed);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The list holds every notification posted since the test began, not only those from this
        // push, so an empty result also proves that earlier deliveries in the same test posted
        // nothing.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Checks the title extra and that the notification's content PendingIntent was built from an
     * intent aimed at the given activity class.
     */
    private static void assertOpens(Notification notification, String title, Class<?> screen) {
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(screen.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aMobileCommMessageOpensTheMessages() throws Exception {
        signIn("driver1");
        assertSame(app(), ContextWrapper.CONTEXT);

        List<Notification> shown = deliver(push(null, "New mobile comm message from dispatch"));
        assertEquals(1, shown.size());
        assertOpens(shown.get(0), "MC Message", DriverMessageListActivity.class);
    }

    @Test
    public void otherPushesAlertOnlyUsersWhoAreNotDrivers() throws Exception {
        signIn("driver1");
        assertTrue(deliver(push(GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR, "Road closed")).isEmpty());
        // An intent whose extras bundle is empty goes straight to the service, bypassing the
        // receiver, and is still expected to post nothing.
        Intent empty = new Intent().putExtras(new Bundle());
        Robolectric.buildService(GcmIntentService.class, empty).create().get().onHandleIntent(empty);
        assertTrue(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

        // Switching to a user who is not a driver: a deleted-messages push still shows nothing,
        // but an ordinary message becomes a Rapid Alert.
        signIn("carrier1");
        assertTrue(deliver(push(GoogleCloudMessaging.MESSAGE_TYPE_DELETED, "Road closed")).isEmpty());
        List<Notification> shown = deliver(push(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE, "Road closed"));
        assertEquals(1, shown.size());
        assertOpens(shown.get(0), "Rapid Alert", RapidAlertListActivity.class);
    }
}
