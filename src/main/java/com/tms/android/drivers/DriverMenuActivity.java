/*
 * Builds the driver's main menu. onCreate picks a logo, wires each feature button to its screen
 * and hides the buttons that the loaded META permissions refuse. It then starts the resend
 * service, tags crash reports with the device id and loads the link buttons.
 * GetCurrentMovementTask fetches the current movement over HTTP while the dialog in pd is shown,
 * using the shared handler, and then opens the movement's details or shows a toast.
 * WaitForLogoutTask runs after logout has cleared the device entry and GCM registration, and
 * returns to the welcome screen once the sign-in state clears.
 */
package com.tms.android.drivers;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.tms.android.AboutUsActivity;
import com.tms.android.LinkButtonHelper;
import com.tms.android.R;
import com.tms.android.WelcomeScreenActivity;
import com.tms.android.drs.PayrollListActivity;
import com.tms.android.gcm.GcmUtil;
import com.tms.android.general.EditProfileActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.lib.services.AttemptResendService;
import com.tms.android.mc.DriverMessageListActivity;
import com.tms.android.safety.MotorAccidentsListActivity;

import java.util.List;

public class DriverMenuActivity extends LmeActivity {
    /**
     * Each button is looked up once in onCreate. A guarded button is hidden instead of wired when
     * its permission check refuses it.
     */
    Button btnCurrent, btnPreassignments, btnSettlementSummary,
            btnMobileComm, btnMotorAccidents, btnLogout, btnEditProfile,
            btnContactUs, btnAbout;
    /**
     * Created on the main thread in onCreate and handed to TmsHttpRequest.getWithCaching from the
     * background task.
     */
    Handler handler;
    /**
     * Set by GetCurrentMovementTask.onPreExecute and dismissed in its onPostExecute.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_driver_menu);

        handler = new Handler();

        // Exactly one of the two logos stays visible: GENERIC hides the image, and otherwise the
        // text is hidden.
        if (Util.GENERIC) {
            View image = findViewById(R.id.imageLogo);
            image.setVisibility(View.GONE);
        } else {
            View text = findViewById(R.id.textLogo);
            text.setVisibility(View.GONE);
        }

        btnCurrent = (Button)findViewById(R.id.btnCurrentMovement);

        // The same pattern repeats for the next five buttons. With no META loaded every button is
        // wired; otherwise the named screen or action must be allowed, and a refused button is
        // hidden rather than disabled.
        if (ContextWrapper.META == null || ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryDriver", "Action - View")) {
            btnCurrent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new GetCurrentMovementTask().execute();
                }
            });
        } else {
            btnCurrent.setVisibility(View.GONE);
        }

        btnPreassignments = (Button)findViewById(R.id.btnPreassignedMovements);

        if (ContextWrapper.META == null || ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryDriver", "dispatchStatusPanel:tButtonPreAssign")) {
            btnPreassignments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), DriverPreassignmentListActivity.class));
                }
            });
        } else {
            btnPreassignments.setVisibility(View.GONE);
        }

        btnSettlementSummary = (Button)findViewById(R.id.btnSettlementSummary);

        if (ContextWrapper.META == null || ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.drs.EntryDrsPayrollHist")) {
            btnSettlementSummary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), PayrollListActivity.class));
                }
            });
        } else

        {
            btnSettlementSummary.setVisibility(View.GONE);
        }

        btnMobileComm = (Button)findViewById(R.id.btnMobileCommunications);

        if (ContextWrapper.META == null || ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.mc.PanelMcMessageList")) {
            btnMobileComm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), DriverMessageListActivity.class));
                }
            });
        } else {
            btnMobileComm.setVisibility(View.GONE);
        }

        btnMotorAccidents = (Button)findViewById(R.id.btnMotorAccidents);

        if (ContextWrapper.META == null || ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryMotorAccident")) {
            btnMotorAccidents.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), MotorAccidentsListActivity.class));
                }
            });
        } else {
            btnMotorAccidents.setVisibility(View.GONE);
        }

        btnEditProfile = (Button)findViewById(R.id.btnEditProfile);

        if (ContextWrapper.META == null || ContextWrapper.META.isAllowed("com.tms.client.loadmaster.general.EntryLMEUser", "toolbar:updateAction")) {
            btnEditProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), EditProfileActivity.class));
                }
            });
        } else {
            btnEditProfile.setVisibility(View.GONE);
        }

        // Logout is offered whatever META allows. The stored device entry and the GCM registration
        // id are cleared first, and then WaitForLogoutTask waits for the signed-in state to drop.
        btnLogout = (Button)findViewById(R.id.btn_sign_in);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Util().clearDeviceEntry(getApplicationContext());
                new GcmUtil().clearRegistrationId(getApplicationContext());
                new WaitForLogoutTask().execute();
            }
        });

        btnContactUs = (Button)findViewById(R.id.btn_contact_us);
        btnContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mailto URI carries only the address, and the subject goes in as
                // EXTRA_SUBJECT. ACTION_SENDTO limits the chooser to apps that handle mailto.
                String emailTo = getResources().getString(R.string.contact_us_email_to);
                String subject = getResources().getString(R.string.contact_us_email_subject);
                // Create the intent.

                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailTo, null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

                // If starting the chooser throws ActivityNotFoundException, the user gets a short
                // toast instead.
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send email..."));
                } catch(ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "No email client installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnAbout = (Button)findViewById(R.id.btn_about);
        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), AboutUsActivity.class));
            }
        });

        // Started on every onCreate of this menu, whichever buttons are visible.
        startService(new Intent(getApplicationContext(), AttemptResendService.class));

        // A failure while reading the device id or tagging the crash report is only logged, so the
        // menu still finishes loading.
        try {
            Crashlytics.setString("deviceId", Util.getDeviceId(getApplicationContext()));
        } catch (Exception ex) {
            Log.e(Util.getTag(), ex.getMessage());
        }

        new LinkButtonHelper(this).loadLinkButtons();
    }


    // Polls until the sign-out has completed, then returns to the welcome screen.
    private class WaitForLogoutTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Checks the sign-in state every 250 ms until it reports signed out. An interrupted
            // sleep is ignored and the loop checks again, so the task ends only when the state
            // clears.
            while (Util.isSignedIn(getApplicationContext())) {
                try {
                    Thread.sleep(250);
                } catch (InterruptedException ex) { }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after the loop exits. Only the welcome screen is started;
            // this activity is not finished here.
            startActivity(new Intent(getApplicationContext(), WelcomeScreenActivity.class));
        }
    }


    /**
     * Fetches the driver's current movement and opens MoveDetailsActivity on it. The intent field
     * carries the result from doInBackground to onPostExecute.
     */
    private class GetCurrentMovementTask extends AsyncTask<Void, Void, Boolean> {
        Intent intent;

        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(DriverMenuActivity.this, "", "Getting current movement details", true);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Returns true only when a user is signed in, the body is non-empty and starts with an
            // XML declaration, and parsing yields at least one movement. Every other path ends at
            // false.
            if (RowUsers.getCurrentUser() != null) {
                // The path is built from the user's type master code, so a code D12 requests
                // /drivers/D12/current.
                String body = TmsHttpRequest.getWithCaching(getApplicationContext(), handler, "/drivers/" + RowUsers.getCurrentUser().getTypeMasterCode() + "/current", null);

                if (!Util.isEmptyString(body) && body.startsWith("<?xml")) {
                    MovementParser parser = new MovementParser(1);

                    List<RowMovement> moves = parser.parseDataSet(body);

                    if (!moves.isEmpty()) {
                        // Only the first parsed movement is shown, and adding stops is turned off
                        // for this view.
                        intent = new Intent(getApplicationContext(), MoveDetailsActivity.class);
                        intent.putExtra("data", moves.get(0));
                        intent.putExtra("addStopEnabled", false);

                        return true;
                    }
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            // Dismissed before the branch so that the dialog closes on both success and failure.
            pd.dismiss();

            if (b) {
                startActivity(intent);
            } else {
                Toast.makeText(DriverMenuActivity.this, "Could not get current movement details.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
