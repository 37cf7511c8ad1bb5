/*
 * Tests the position update button of the movement details screen and the queue behind it. A
 * driver sends the current GPS fix, or is sent to location settings when GPS is off. A carrier is
 * asked for remarks, which go out XML-escaped in a call-in. When the server is unreachable the
 * update is queued, and AttemptResendService later delivers it once. The last test checks that the
 * button is hidden without permission.
 */
package com.tms.android.drivers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.tms.android.AppTest;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.models.PermissionMeta;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.services.AttemptResendService;
import com.tms.android.lib.services.PositionTrackerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tms.server.TmsServer;

public class PositionUpdateTest extends AppTest {
    private static Callable<String> toast() {
        return new Callable<String>() {
            public String call() {
                return ShadowToast.getTextOfLatestToast();
            }
        };
    }

    /**
     * Clears earlier toasts first, so waitFor sees only the toast from this press.
     */
    private static void pressPosition(MoveDetailsActivity activity) {
        ShadowToast.reset();
        activity.stopFragment.getView().findViewById(R.id.btnPositionUpdate).performClick();
    }

    /**
     * Runs one resend pass and waits until the server has kept the expected number of positions.
     * It then sleeps briefly and checks again, so a late extra send would fail the test.
     */
    private void resend(final int positions) throws Exception {
        Robolectric.buildService(AttemptResendService.class).create().startCommand(0, 1);
        final List<String> kept = server.kept("positions");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return kept.size() == positions;
            }
        });
        Thread.sleep(300);
        assertEquals(positions, kept.size());
    }

    @Test
    public void aDriverSendsTheFixOrIsOfferedTheSettings() throws Exception {
        MoveDetailsActivityTest.locate(true, 39.77, -86.16);
        MoveDetailsActivity activity = MoveDetailsActivityTest.currentMovement("driver1");
        // Drains the services the screen started on opening, so the check after the press sees
        // only the service the press started.
        while (shadowOf(activity).getNextStartedService() != null) { }

        pressPosition(activity);
        assertEquals("Position update sent successfully.", waitFor(toast()));
        // The sent XML carries the coordinates set by locate above.
        assertTrue(server.kept("positions").get(0).contains("latitude=\"39.77\" longitude=\"-86.16\""));
        // A successful send also starts the resend service.
        assertEquals(AttemptResendService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // With GPS off, the press opens a dialog whose positive button leads to the location
        // source settings.
        MoveDetailsActivityTest.locate(false, 0, 0);
        pressPosition(activity);
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted(activity).getAction());
    }

    @Test
    public void aCarrierSendsACallInWithRemarks() throws Exception {
        MoveDetailsActivityTest.locate(true, 39.96, -83.0);
        MoveDetailsActivity activity = MoveDetailsActivityTest.currentMovement("carrier1");

        pressPosition(activity);
        // The dialog's view is the remarks field. The text holds an ampersand and angle brackets
        // so that escaping can be checked.
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(alert).getView()).setText("Late & <slow>");
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("Position update sent successfully.", waitFor(toast()));
        String callIn = server.kept("callins").get(0);
        assertTrue(callIn.contains("movement_id=\"2001\" order_id=\"601\""));
        assertTrue(callIn.contains("remark=\"Late &amp; &lt;slow&gt;\""));
    }

    @Test
    public void failedSendsAreQueuedAndResent() throws Exception {
        MoveDetailsActivityTest.locate(true, 39.77, -86.16);
        MoveDetailsActivity activity = MoveDetailsActivityTest.currentMovement("driver1");
        PositionTrackerService tracker = new PositionTrackerService(activity);
        // With the server up this call-in returns false, false. After the server stops it returns
        // false, true, which the second call below checks.
        assertArrayEquals(new Boolean[] { false, false }, tracker.sendCarrierPositionUpdate("<callin movement_id=\"999\" />"));

        server.stop();
        pressPosition(activity);
        assertEquals("Could not send position update. The system will attempt to resend later.", waitFor(toast()));
        assertArrayEquals(new Boolean[] { false, true }, tracker.sendCarrierPositionUpdate("<callin movement_id=\"999\" />"));
        // The server is still down, so a resend pass delivers nothing.
        resend(0);

        // A new server on the same port receives the queued position on the first pass and no
        // call-in. The second pass leaves the count at one, which shows the queue was emptied.
        server = new TmsServer(port).start();
        resend(1);
        assertTrue(server.kept("callins").isEmpty());
        resend(1);
    }

    @Test
    public void thePositionButtonFollowsThePermissions() throws Exception {
        MoveDetailsActivity activity = MoveDetailsActivityTest.currentMovement("driver1");
        // Replacing META with an empty permission set and rebuilding the screen from the same
        // intent hides the position and image buttons.
        ContextWrapper.META = new PermissionMeta(new ArrayList<TableRow>());
        activity = Robolectric.buildActivity(MoveDetailsActivity.class, activity.getIntent()).setup().get();

        assertEquals(View.GONE, activity.stopFragment.getView().findViewById(R.id.btnPositionUpdate).getVisibility());
        assertEquals(View.GONE, activity.stopFragment.getView().findViewById(R.id.btnCaptureImage).getVisibility());
    }
}
