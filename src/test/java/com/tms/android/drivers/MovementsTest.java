/*
 * Checks how movements are found and opened. It covers the current movement from the driver menu
 * and the preassignment list with its row fields and item clicks. It also covers the message for a
 * user with no preassignments, the cached list shown when the server is down, and the driver
 * warning opened by events posted on the event bus. Lists load asynchronously, so loadedList waits
 * for rendered rows before any check.
 */
package com.tms.android.drivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tms.android.AppTest;
import com.tms.android.R;
import com.tms.android.lib.activities.DriverWarningActivity;
import com.tms.android.lib.models.RowMovement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class MovementsTest extends AppTest {
    /**
     * Gives waitFor a callable that reads the latest toast text each time it is polled.
     */
    private static Callable<String> toast() {
        return new Callable<String>() {
            public String call() {
                return ShadowToast.getTextOfLatestToast();
            }
        };
    }

    /**
     * Waits until the list has laid out at least one row view and returns it. getChildCount counts
     * laid-out rows, not adapter items.
     */
    private static ListView loadedList(DriverPreassignmentListActivity activity) throws Exception {
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void currentMovementOpensItsDetailsOrSaysThereIsNone() throws Exception {
        DriverMenuActivity menu = start(signIn("driver1"));

        menu.findViewById(R.id.btnCurrentMovement).performClick();
        Intent details = nextStarted(menu);
        assertEquals(MoveDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details intent carries the whole movement, stops included, as a serializable extra
        // named data.
        assertEquals("1001", ((RowMovement) details.getSerializableExtra("data")).getString("id"));
        assertEquals(3, ((RowMovement) details.getSerializableExtra("data")).getStops().size());

        // driver2 has no current movement, so the menu shows a toast instead of starting the
        // details screen.
        menu = start(signIn("driver2"));
        menu.findViewById(R.id.btnCurrentMovement).performClick();
        assertEquals("Could not get current movement details.", waitFor(toast()));
    }

    @Test
    public void preassignmentsAreListedAndOpened() throws Exception {
        signIn("driver1");
        DriverPreassignmentListActivity activity = Robolectric.setupActivity(DriverPreassignmentListActivity.class);
        ListView list = loadedList(activity);

        View row = list.getChildAt(0);
        assertEquals("1", text(row, R.id.sequence));
        assertEquals("1002", text(row, R.id.moveId));
        assertEquals("12/20/2026 08:00", text(row, R.id.scheduledArrival));
        assertEquals("12/20/2026 17:00", text(row, R.id.scheduledDelivery));
        assertEquals("TR-12", text(row, R.id.tractorId));
        assertEquals("TL-40", text(row, R.id.trailerId));
        assertEquals("180.0", text(row, R.id.loadedDistance));
        // The first row's empty distance shows Error. The second row is built straight from the
        // adapter rather than taken from the list's children, and it shows a number.
        assertEquals("Error", text(row, R.id.emptyDistance));
        assertEquals("12.5", text(list.getAdapter().getView(1, null, list), R.id.emptyDistance));
        assertEquals("Chicago, IL 60601", text(row, R.id.origin));
        assertEquals("Indianapolis, IN 46204", text(row, R.id.destination));

        list.performItemClick(row, 0, 0);
        Intent details = nextStarted(activity);
        assertEquals("1002", ((RowMovement) details.getSerializableExtra("data")).getString("id"));
        // Opening a move from this list sets calledFromPreassignments on the details intent.
        assertTrue(details.getBooleanExtra("calledFromPreassignments", false));

        // The third row names a move the server cannot find, so a toast replaces navigation.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("Unable to get move details. No movement 1003", waitFor(toast()));
    }

    @Test
    public void aCarrierWithoutPreassignmentsIsToldThereAreNone() throws Exception {
        signIn("carrier1");
        Robolectric.setupActivity(DriverPreassignmentListActivity.class);

        assertEquals("There are no records to display.", waitFor(toast()));
    }

    @Test
    public void theLastListComesBackWhenTheServerIsOut() throws Exception {
        signIn("driver1");
        loadedList(Robolectric.setupActivity(DriverPreassignmentListActivity.class));
        // The first load fills the stored copy. After the server stops, a second screen still
        // lists three rows and warns that they are the last data received.
        server.stop();

        ListView list = loadedList(Robolectric.setupActivity(DriverPreassignmentListActivity.class));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("The server could not be reached. Showing the last data received.", waitFor(toast()));
    }

    @Test
    public void drivingTakesADriverToTheWarning() throws Exception {
        signIn("carrier1");
        ActivityController<DriverPreassignmentListActivity> controller = Robolectric.buildActivity(DriverPreassignmentListActivity.class).setup();
        DriverPreassignmentListActivity activity = controller.get();
        // For carrier1, posting 0 starts nothing. For driver1 below, posting 1 leaves the list
        // open, while posting 0 opens the warning and finishes the list.
        activity.getBusInstance().post(0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.pause();

        signIn("driver1");
        controller = Robolectric.buildActivity(DriverPreassignmentListActivity.class).setup();
        activity = controller.get();
        activity.getBusInstance().post(1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        activity.getBusInstance().post(0);
        assertEquals(DriverWarningActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        controller.pause();
    }
}
