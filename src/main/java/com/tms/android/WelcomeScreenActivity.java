/*
 * Checks that the server, user id and password are filled in, saves the server, sets the
 * credentials and signs in on a background task. The task fetches the user, makes that user
 * current, records its permissions and the server's version in ContextWrapper, and enters this
 * device on the server. The driver menu opens only when every step succeeds; otherwise a toast
 * shows which step failed.
 */
package com.tms.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.drivers.DriverMenuActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.PermissionMeta;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.TableRowParser;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * The start: signs the user in on the server named by the "server" setting.
 */
public class WelcomeScreenActivity extends LmeActivity {
    EditText server, userId, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        server = (EditText) findViewById(R.id.server);
        userId = (EditText) findViewById(R.id.userId);
        password = (EditText) findViewById(R.id.password);
        // The server field starts with the address that TmsHttpRequest.getBaseUrl gives, so a
        // returning user need only type the id and password.
        server.setText(TmsHttpRequest.getBaseUrl(this));

        findViewById(R.id.btn_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEmptyString trims, so a field holding only spaces counts as empty and nothing
                // is sent.
                if (Util.isEmptyString(server.getText().toString()) || Util.isEmptyString(userId.getText().toString())
                        || Util.isEmptyString(password.getText().toString())) {
                    Toast.makeText(WelcomeScreenActivity.this, "Please enter the server, your user id and your password.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // commit writes the trimmed server synchronously, before the task starts; the user
                // id is trimmed too, but the password is kept as typed, so spaces in it still
                // count.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putString("server", server.getText().toString().trim()).commit();
                TmsHttpRequest.setCredentials(userId.getText().toString().trim(), password.getText().toString());
                new SignInTask().execute();
            }
        });
    }

    /**
     * Gives null once signed in, else the message for the user.
     */
    private class SignInTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            try {
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/users/login", null);
                // The 401 is checked before the body is parsed, so wrong credentials get their own
                // message rather than the general failure below.
                if (request.code() == HttpURLConnection.HTTP_UNAUTHORIZED) return "The user id or password is wrong.";

                List<RowUsers> users = new TableRowParser<RowUsers>(RowUsers.class, 1).parseDataSet(request.body());
                if (!request.ok() || users.isEmpty()) return "Unable to sign in. " + request.message();

                RowUsers user = users.get(0);
                // The current user must be set before storeDeviceEntry, which reads that user's id
                // to build the device entry.
                RowUsers.setCurrentUser(user);
                ContextWrapper.META = new PermissionMeta(user.getChildRows("permissions"));
                ContextWrapper.SERVICE_VERSION = user.getInt("service_version");
                ContextWrapper.SERVICE_REVISION = user.getInt("service_revision");

                // Null, the success value, comes only when the server accepted the device entry.
                return Util.storeDeviceEntry(getApplicationContext()) ? null : "Unable to enter this device on the server.";
            } catch (Exception ex) {
                Log.e(Util.getTag(), "Unable to sign in. " + ex.getMessage());
                return "Unable to reach the server.";
            }
        }

        @Override
        protected void onPostExecute(String message) {
            if (message == null) {
                startActivity(new Intent(getApplicationContext(), DriverMenuActivity.class));
            } else {
                Toast.makeText(WelcomeScreenActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
