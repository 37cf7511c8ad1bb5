/*
 * Tests the sign-in path of the welcome screen against the test server kept by the AppTest base
 * class. A good sign-in must lead to the driver menu and load the current user, the permission
 * metadata and the service version, and it must register the device. An empty field or a wrong
 * password must show a toast, start nothing and leave the app signed out.
 */
package com.tms.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tms.android.drivers.DriverMenuActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.models.RowUsers;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class WelcomeScreenActivityTest extends AppTest {
    @Test
    public void goodSignInOpensTheDriverMenu() throws Exception {
        // signIn comes from the base class and returns the intent the welcome screen started, so
        // its target class can be checked.
        Intent next = signIn("driver1");

        assertEquals(DriverMenuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("DRV1", RowUsers.getCurrentUser().getTypeMasterCode());
        // Checks one screen name that the permission metadata loaded at sign-in must allow.
        assertTrue(ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.drs.EntryDrsPayrollHist"));
        assertEquals(6, ContextWrapper.SERVICE_VERSION);
        assertEquals(2, ContextWrapper.SERVICE_REVISION);
        assertTrue(Util.isSignedIn(app()));
        // The server's device map is keyed by the device id, so this shows the sign-in registered
        // this device.
        assertTrue(server.devices.containsKey(Util.getDeviceId(app())));
    }

    @Test
    public void emptyFieldIsRefused() throws Exception {
        WelcomeScreenActivity welcome = clickSignIn("driver1", "");

        assertEquals("Please enter the server, your user id and your password.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        // The empty field is refused without reaching the server, so no device entry is made.
        assertTrue(server.devices.isEmpty());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        WelcomeScreenActivity welcome = clickSignIn("driver1", "wrong");

        // Unlike the empty-field case, this toast is read through waitFor, because it may appear
        // only after the server answers.
        assertEquals("The user id or password is wrong.", waitFor(new Callable<String>() {
            public String call() {
                return ShadowToast.getTextOfLatestToast();
            }
        }));
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertFalse(Util.isSignedIn(app()));
    }
}
