/*
 * Tests the rate confirmation form opened for a movement. The form loads defaults from the server
 * into the contact fields, checks the email and contact name before sending, and keeps its input
 * across recreation. It opens a generated PDF when print is chosen and sends the confirmation to
 * the server when email is chosen. form() returns the controller so a test can recreate the
 * activity, and send() presses the send menu item and returns the resulting toast.
 */
package com.tms.android.dsp.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tms.android.AppTest;
import com.tms.android.R;
import com.tms.android.lib.io.TmsHttpRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

public class RateConfirmationSendActivityTest extends AppTest {
    /**
     * Signs in, opens the form for movement 1001 and waits until the contact name is filled, which
     * shows the defaults have loaded.
     */
    private ActivityController<RateConfirmationSendActivity> form() throws Exception {
        signIn("driver1");
        ActivityController<RateConfirmationSendActivity> controller = Robolectric.buildActivity(RateConfirmationSendActivity.class,
                new Intent(app(), RateConfirmationSendActivity.class).putExtra("movementId", "1001")).setup();
        final RateConfirmationSendActivity form = controller.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return form.contactName.getText().length() > 0;
            }
        });
        return controller;
    }

    private static String send(RateConfirmationSendActivity form) throws Exception {
        // The reset makes sure the returned toast comes from this press.
        ShadowToast.reset();
        shadowOf(form).clickMenuItem(R.id.menu_report_send);
        return waitFor(new Callable<String>() {
            public String call() {
                return ShadowToast.getTextOfLatestToast();
            }
        });
    }

    @Test
    public void theFormFillsFromTheDefaultsAndChecksTheContact() throws Exception {
        ActivityController<RateConfirmationSendActivity> controller = form();
        RateConfirmationSendActivity form = controller.get();
        assertEquals("Pat Dispatch", form.contactName.getText().toString());
        assertEquals("pat@example.com", form.contactEmail.getText().toString());
        assertEquals("555-0199", form.contactFax.getText().toString());
        assertEquals("Thanks for the load", form.memo.getText().toString());
        // contactId is not shown on screen. It comes with the defaults and goes into the sent XML.
        assertEquals("C77", form.contactId);

        form.checkEmail.setChecked(true);
        form.contactEmail.setText("");
        assertEquals("An email address is required if choosing to email the rate confirmation.", send(form));
        // An address without an at sign is refused by a field error rather than a toast, so the
        // menu item is clicked directly and the error is read.
        form.contactEmail.setText("pat at example");
        shadowOf(form).clickMenuItem(R.id.menu_report_send);
        assertEquals("Please enter a valid email address.", form.contactEmail.getError().toString());
        form.contactEmail.setText("pat@example.com");
        form.contactName.setText("");
        assertEquals("You must supply a contact name to send a confirmation.", send(form));

        // Turning the phone keeps what the user typed and the contact of the defaults.
        form.contactName.setText("Sam Shipper");
        // recreate rebuilds the activity, and both the typed name and the contact id must survive
        // it.
        form = controller.recreate().get();
        assertEquals("Sam Shipper", form.contactName.getText().toString());
        assertEquals("C77", form.contactId);
    }

    @Test
    public void printOpensTheConfirmationAsPdf() throws Exception {
        RateConfirmationSendActivity form = form().get();
        // Print is on with no change made, so sending writes a PDF and opens it with a viewer
        // intent.
        shadowOf(form).clickMenuItem(R.id.menu_report_send);
        Intent pdf = nextStarted(form);

        assertEquals("application/pdf", pdf.getType());
        // The intent's data is a file path. The file's bytes start with the PDF signature and
        // include the contact name as plain text.
        String text = new String(Files.readAllBytes(new File(pdf.getData().getPath()).toPath()));
        assertTrue(text.startsWith("%PDF"));
        assertTrue(text.contains("contactName: Pat Dispatch"));

        // When no viewer can be resolved, the form says so in a toast.
        shadowOf(app()).checkActivities(true);
        assertEquals("Unable to find an app to display the report. Please install a pdf reader to your device.", send(form));
    }

    @Test
    public void sendingPutsTheConfirmationAndCloses() throws Exception {
        RateConfirmationSendActivity form = form().get();
        form.checkPrint.setChecked(false);
        form.checkEmail.setChecked(true);

        // With the wrong password the send fails with a toast and the form stays open.
        TmsHttpRequest.setCredentials("driver1", "expired");
        assertEquals("Rate confirmation could not be sent.", send(form));
        assertFalse(form.isFinishing());

        TmsHttpRequest.setCredentials("driver1", "secret");
        shadowOf(form).clickMenuItem(R.id.menu_report_send);
        final RateConfirmationSendActivity sent = form;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sent.isFinishing();
            }
        });
        // The kept XML holds the movement, the contact and the print and email flags as
        // attributes.
        String xml = server.kept("confirmations").get(0);
        assertTrue(xml, xml.contains("movementId=\"1001\" contactId=\"C77\" contactName=\"Pat Dispatch\" contactEmail=\"pat@example.com\""));
        assertTrue(xml, xml.contains("print=\"false\" sendEmail=\"true\""));
    }
}
