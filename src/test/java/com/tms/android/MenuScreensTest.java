/*
 * Checks the list screens and profile editing against the server. The first test signs in as a
 * driver and reads the first row of each list screen. A screen with no rows has no adapter and
 * shows a toast. Signing in as a carrier then fills the alert list. The second test sends a bad
 * e-mail address, then a good one, and checks what the server kept and the current user.
 */
package com.tms.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.view.View;

import com.tms.android.drs.PayrollListActivity;
import com.tms.android.general.EditProfileActivity;
import com.tms.android.lib.activities.RowListActivity;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.mc.DriverMessageListActivity;
import com.tms.android.rapidalert.RapidAlertListActivity;
import com.tms.android.safety.MotorAccidentsListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class MenuScreensTest extends AppTest {
    /**
     * Returns the first row's text once loading ends, or null when the screen set no adapter.
     */
    private static String firstRow(Class<? extends RowListActivity> screen) throws Exception {
        final RowListActivity activity = Robolectric.setupActivity(screen);
        final ProgressBar progress = (ProgressBar) activity.findViewById(R.id.progressBar);
        // waitFor runs the main looper, so work posted by the background load is carried out while
        // the test waits.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return progress.getVisibility() == View.GONE;
            }
        });
        ListView list = (ListView) activity.findViewById(R.id.listView);
        return list.getAdapter() == null ? null : list.getAdapter().getItem(0).toString();
    }

    @Test
    public void listScreensShowTheSignedInUsersRows() throws Exception {
        // The screens are opened after signing in, so they load this user's rows.
        signIn("driver1");

        assertEquals("2026-12-11   $1520.40", firstRow(PayrollListActivity.class));
        assertEquals("12/17/2026 07:15   Load 1001 is ready", firstRow(DriverMessageListActivity.class));
        assertEquals("2026-03-02   I-65, mile 112", firstRow(MotorAccidentsListActivity.class));
        // The driver has no alerts, so the list is empty and the next line checks the toast.
        assertNull(firstRow(RapidAlertListActivity.class));
        assertEquals("There are no records to display.", ShadowToast.getTextOfLatestToast());

        // Signing in again switches the user, and the same screen now has a row.
        signIn("carrier1");
        assertEquals("12/17/2026 11:00   Road closure on I-70", firstRow(RapidAlertListActivity.class));
    }

    @Test
    public void editProfileSavesTheChangesAndRefusesABadEmail() throws Exception {
        signIn("driver1");
        EditProfileActivity profile = Robolectric.setupActivity(EditProfileActivity.class);
        EditText email = (EditText) profile.findViewById(R.id.profileEmail);
        assertEquals("Dana Driver", ((EditText) profile.findViewById(R.id.profileName)).getText().toString());
        assertEquals("dana@example.com", email.getText().toString());

        email.setText("dana at example");
        profile.findViewById(R.id.btnSave).performClick();
        // The bad address stops the save and shows the e-mail check's message on the field.
        assertEquals("Please enter a valid email address.", email.getError().toString());

        email.setText("dana@example.org");
        ((EditText) profile.findViewById(R.id.profilePhone)).setText("555-0303");
        profile.findViewById(R.id.btnSave).performClick();
        // The save finishes asynchronously, so the test waits for its toast.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Profile saved.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Exactly one profile reached the server, so the refused save sent nothing.
        assertEquals(1, server.kept("profiles").size());
        assertTrue(server.kept("profiles").get(0).contains("email_address=\"dana@example.org\""));
        // The current user's row is updated in memory as well.
        assertEquals("555-0303", RowUsers.getCurrentUser().getString("phone"));
    }
}
