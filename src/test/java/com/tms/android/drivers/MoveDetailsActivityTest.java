/*
 * Tests the movement details screen end to end. Each test sets a fake GPS state, signs in, opens
 * the current or a preassigned movement, then checks the stop page texts, the intents its buttons
 * send, the all-stops tab, the route screen and signature capture. Several fields fill
 * asynchronously, so reads go through waitFor, and text() also skips placeholder values. The
 * static helpers locate and currentMovement are reused by the position update tests in the same
 * package.
 */
package com.tms.android.drivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tms.android.AppTest;
import com.tms.android.R;
import com.tms.android.dsp.SignatureCaptureActivity;
import com.tms.android.imaging.CreateImageActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.parsers.ImageParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MoveDetailsActivityTest extends AppTest {
    /**
     * Turns the GPS provider on or off in the shadow location manager and, only when it is on,
     * delivers a fix at the given point stamped with the current time. With enabled false no fix
     * is given, so the screen has nothing to measure from.
     */
    static void locate(boolean enabled, double latitude, double longitude) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        if (enabled) shadowOf(manager).simulateLocation(location);
    }

    /**
     * Opens the current movement of the user from the menu.
     */
    static MoveDetailsActivity currentMovement(String user) throws Exception {
        // Sign-in leads to the driver menu, and its current-movement button starts the details
        // screen, which is then built from the recorded intent.
        DriverMenuActivity menu = start(signIn(user));
        menu.findViewById(R.id.btnCurrentMovement).performClick();
        return start(nextStarted(menu));
    }

    /**
     * Returns null while the text still contains CALCULATING and the finished text otherwise. The
     * view is final so the anonymous callable can read it.
     */
    static String text(View root, int id) throws Exception {
        final TextView view = (TextView) root.findViewById(id);
        return waitFor(new Callable<String>() {
            public String call() {
                String text = view.getText().toString();
                return text.contains("CALCULATING") ? null : text;
            }
        });
    }

    @Test
    public void nextStopShowsTheStopAndItsActions() throws Exception {
        // The fix is set before the screen opens, so the distance-to-stop line below comes from
        // this position.
        locate(true, 41.8781, -87.6298);
        MoveDetailsActivity activity = currentMovement("driver1");
        // All stop fields below are looked up in the stop fragment's view.
        View page = activity.stopFragment.getView();

        assertEquals("MF-1001", activity.getTitle().toString());
        assertEquals("Hoosier Grocers", text(page, R.id.tvStopName));
        assertEquals("Indianapolis, IN 46204", text(page, R.id.tvStopCSZ));
        assertEquals("Status: Available", text(page, R.id.tvStopStatus));
        assertEquals("Scheduled arrival: 12/18/2026 13:00", text(page, R.id.tvStopSchedArrivalEarly));
        assertEquals("Driver load: Driver unload", text(page, R.id.tvStopDriverLoad));
        assertEquals("Weight: 12000.5lb  Cases: 340  Pallets: 12", text(page, R.id.tvStopWeightPiecesPallets));
        assertEquals("Move distance: 362", text(page, R.id.tvMoveDistance));
        assertEquals("Trailer temp: -10 to 0", text(page, R.id.tvTrailerTemps));
        assertEquals("Bill of Lading: BL-77801", text(page, R.id.tvCurStopBol));
        assertEquals("Keep frozen goods first", text(page, R.id.tvUnloadingInstructions));
        assertEquals("Call 30 minutes ahead\n\nUse dock 4", text(page, R.id.tvStopNotesAll));
        assertEquals("Distance to stop: 165.0", text(page, R.id.tvDistanceToStop));

        // Tapping the phone text dials through a tel: URI, and tapping the address opens a geo:
        // query with the stop's coordinates.
        page.findViewById(R.id.tvStopPhone).performClick();
        assertEquals("tel:317-555-0120", shadowOf(activity).getNextStartedActivity().getDataString());
        page.findViewById(R.id.tvStopAddress).performClick();
        assertEquals("geo:0,0?q=39.7684,-86.1581", shadowOf(activity).getNextStartedActivity().getDataString());
        // The image capture intent carries type O and the order id, so the image is filed against
        // the order.
        page.findViewById(R.id.btnCaptureImage).performClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("O", image.getStringExtra("type"));
        assertEquals("501", image.getStringExtra("id"));
    }

    @Test
    public void aPreassignedMoveFetchesItsNotesAndHidesTheActions() throws Exception {
        // GPS is off here, so the distance line must show the unavailable marker.
        locate(false, 0, 0);
        signIn("driver1");
        DriverPreassignmentListActivity list = Robolectric.setupActivity(DriverPreassignmentListActivity.class);
        final ListView rows = (ListView) list.findViewById(R.id.listView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getChildCount() > 0;
            }
        });
        // Opens the first preassignment and keeps its intent, which is reused below to build a
        // second copy of the screen.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent details = nextStarted(list);
        MoveDetailsActivity activity = start(details);
        View page = activity.stopFragment.getView();

        assertEquals("Lakeside Foods", text(page, R.id.tvStopName));
        // The notes are polled without the CALCULATING filter, because they arrive through a
        // separate fetch.
        assertEquals("Lumper on site", waitFor(new Callable<String>() {
            public String call() {
                return ((TextView) page.findViewById(R.id.tvStopNotesAll)).getText().toString();
            }
        }));
        assertEquals("Distance to stop: *** UNAVAILABLE ***", text(page, R.id.tvDistanceToStop));
        // A move opened from the preassignment list hides the position update, image capture and
        // signature buttons.
        assertEquals(View.GONE, page.findViewById(R.id.btnPositionUpdate).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.btnCaptureImage).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.btnCaptureSignature).getVisibility());

        // Leaving the screen while the server is out, before the distance and the notes arrive.
        List<Runnable> tasks = new ArrayList<>();
        // Background tasks are collected instead of run. The screen can then be destroyed and the
        // server stopped before any task runs, and running them afterward must not throw.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        Robolectric.buildActivity(MoveDetailsActivity.class, details).setup().pause().stop().destroy();
        server.stop();
        for (Runnable task : tasks) task.run();
        // Idling the main looper delivers whatever results the late tasks posted back to the
        // destroyed screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void allStopsListsTheStopsAndCountsThemInTheTitle() throws Exception {
        MoveDetailsActivity activity = currentMovement("driver1");
        // The second page title gains a count in parentheses only once the stops have loaded.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getPagerAdapter().getPageTitle(1).toString().contains("(");
            }
        });

        assertEquals("ALL STOPS (3)", activity.getPagerAdapter().getPageTitle(1).toString());
        ListView stops = (ListView) activity.stopsListFragment.getView().findViewById(R.id.listView);
        assertEquals(3, stops.getAdapter().getCount());
        // Each item gives the sequence number, the name, the city, state and zip, and the status
        // in parentheses. Index 1 is the second stop.
        assertEquals("2. Hoosier Grocers, Indianapolis, IN 46204  (Available)", stops.getAdapter().getItem(1));
    }

    @Test
    public void requestRouteListsTheLegsOfTheMovement() throws Exception {
        MoveDetailsActivity activity = currentMovement("driver1");
        // The route request intent carries the move id as a string extra named moveId.
        activity.stopFragment.getView().findViewById(R.id.btnRequestRoute).performClick();
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals("1001", route.getStringExtra("moveId"));

        final ListView legs = (ListView) start(route).findViewById(R.id.listView);
        // The route list has no adapter until the legs arrive from the server.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return legs.getAdapter() != null;
            }
        });
        assertEquals(2, legs.getAdapter().getCount());
        assertEquals("1. Lakeside Foods, Chicago, IL to Hoosier Grocers, Indianapolis, IN: 165 mi", legs.getAdapter().getItem(0));
    }

    @Test
    public void aSignatureIsSavedAsAnImageOfTheOrder() throws Exception {
        MoveDetailsActivity activity = currentMovement("driver1");
        // Signature capture is keyed by the order id, not the movement id.
        activity.stopFragment.getView().findViewById(R.id.btnCaptureSignature).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals("501", capture.getStringExtra("orderId"));

        final SignatureCaptureActivity signature = start(capture);
        // Saving an empty pad is refused with a toast.
        signature.findViewById(R.id.btnSave).performClick();
        assertEquals("Please sign before saving.", ShadowToast.getTextOfLatestToast());

        // The drawing surface is the first child of the pad container. A down, move and up
        // sequence draws one stroke on it.
        View pad = ((android.view.ViewGroup) signature.findViewById(R.id.signaturePad)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 120, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 90, MotionEvent.ACTION_UP, 200, 30, 0));
        signature.findViewById(R.id.btnSave).performClick();

        // A good save finishes the screen with RESULT_OK, so the test polls until it is finishing.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return signature.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(signature).getResultCode());
        // Reads the order's images back from the server. The new signature is expected as the
        // second entry, with document type SIG.
        String images = TmsHttpRequest.get(app(), "/images/O/501", null).body();
        assertEquals("SIG", new ImageParser().parseDataSet(images).get(1).getString("document_type"));
    }
}
