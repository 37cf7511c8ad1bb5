/*
 * Checks the driver menu reached after sign-in: which buttons each user's permissions show, where
 * each button leads, and how sign-out, contact, about and the link buttons behave. Each test signs
 * in through the base class and starts the intent that sign-in produced, so the menu sees the user
 * and permissions the server returned. Most checks read the next activity or service recorded by
 * the menu's shadow and do not run the target screens. The about screen is the exception and is
 * started.
 */
package com.tms.android.drivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tms.android.AboutUsActivity;
import com.tms.android.AppTest;
import com.tms.android.R;
import com.tms.android.WelcomeScreenActivity;
import com.tms.android.drs.PayrollListActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.services.AttemptResendService;
import com.tms.android.mc.DriverMessageListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class DriverMenuActivityTest extends AppTest {
    /**
     * Signs in as the given user and starts the screen the sign-in led to, which is the driver
     * menu for these users.
     */
    private DriverMenuActivity menu(String user) throws Exception {
        return start(signIn(user));
    }

    /**
     * True only for VISIBLE, so INVISIBLE and GONE both count as hidden; it fails with an
     * exception if the id is not in the layout.
     */
    private static boolean shown(DriverMenuActivity menu, int id) {
        return menu.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void buttonsFollowThePermissions() throws Exception {
        // carrier1's permissions hide three of the menu buttons but keep current movement and edit
        // profile.
        DriverMenuActivity menu = menu("carrier1");

        assertFalse(shown(menu, R.id.btnPreassignedMovements));
        assertFalse(shown(menu, R.id.btnSettlementSummary));
        assertFalse(shown(menu, R.id.btnMotorAccidents));
        assertTrue(shown(menu, R.id.btnCurrentMovement) && shown(menu, R.id.btnEditProfile));
        assertTrue(shown(menu, R.id.imageLogo));
        assertFalse(shown(menu, R.id.textLogo));
        // Opening the menu starts the resend service, and it must be the first service recorded.
        assertEquals(AttemptResendService.class.getName(), shadowOf(menu).getNextStartedService().getComponent().getClassName());
        menu.findViewById(R.id.btnMobileCommunications).performClick();
        assertEquals(DriverMessageListActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // With META cleared, a freshly built menu shows all three buttons that were hidden above.
        ContextWrapper.META = null;
        menu = Robolectric.setupActivity(DriverMenuActivity.class);
        assertTrue(shown(menu, R.id.btnSettlementSummary) && shown(menu, R.id.btnPreassignedMovements) && shown(menu, R.id.btnMotorAccidents));
        menu.findViewById(R.id.btnSettlementSummary).performClick();
        assertEquals(PayrollListActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signOutClearsTheDeviceEntryAndOpensTheWelcomeScreen() throws Exception {
        DriverMenuActivity menu = menu("driver1");
        // Stores a push registration id so the test can check that sign-out removes it.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("registration_id", "push-1").commit();

        // The sign-out action is wired to the view with id btn_sign_in.
        menu.findViewById(R.id.btn_sign_in).performClick();

        assertEquals(WelcomeScreenActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
        assertTrue(server.devices.isEmpty());
        assertFalse(Util.isSignedIn(app()));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).contains("registration_id"));
    }

    @Test
    public void contactUsOffersTheMailAppsOrSaysThereIsNone() throws Exception {
        DriverMenuActivity menu = menu("driver1");

        menu.findViewById(R.id.btn_contact_us).performClick();
        // The started intent wraps the mail intent under EXTRA_INTENT, so the test unwraps it to
        // check the mailto address and the subject.
        Intent mail = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(menu.getString(R.string.contact_us_email_to), mail.getData().getSchemeSpecificPart());
        assertEquals(menu.getString(R.string.contact_us_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // With checkActivities on, intents resolve only to installed activities, so the mail
        // intent finds no handler and the menu shows a toast instead.
        shadowOf(app()).checkActivities(true);
        menu.findViewById(R.id.btn_contact_us).performClick();
        assertEquals("No email client installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheNameAndVersion() throws Exception {
        DriverMenuActivity menu = menu("driver1");
        menu.findViewById(R.id.btn_about).performClick();

        AboutUsActivity about = start(shadowOf(menu).getNextStartedActivity());
        // The about text is read as the first child of the content root rather than by a view id.
        TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("TMS Driver\nVersion 8.0 (152)", text.getText().toString());
    }

    @Test
    public void linkButtonsOpenTheirLinks() throws Exception {
        final DriverMenuActivity menu = menu("driver1");
        final LinearLayout links = (LinearLayout) menu.findViewById(R.id.linkButtons);

        // Link buttons are added after an asynchronous load, and two children means both links
        // have arrived.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return links.getChildCount() == 2;
            }
        });
        // The second child is the fuel-price link, and clicking it sends an ACTION_VIEW for its
        // address.
        Button fuel = (Button) links.getChildAt(1);
        assertEquals("Fuel prices", fuel.getText().toString());
        fuel.performClick();
        Intent open = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://fuel.example.com/", open.getDataString());
    }
}
