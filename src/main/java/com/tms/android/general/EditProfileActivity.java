/*
 * Fills three fields from the current user. On Save, if the e-mail passes EmailEdit's check, it
 * puts the edited values to the server as one users element. The values are copied into the
 * current user row only after the server answers with a success status; the screen then closes.
 * Otherwise it stays open and shows a toast.
 */
package com.tms.android.general;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tms.android.R;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.views.EmailEdit;

/**
 * The signed-in user's name, e-mail and phone, saved to the server.
 */
public class EditProfileActivity extends LmeActivity {
    EditText name, phone;
    EmailEdit email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // A user must be signed in; this row is shared with the save task, which updates it in
        // place.
        final RowUsers user = RowUsers.getCurrentUser();
        name = (EditText) findViewById(R.id.profileName);
        email = (EmailEdit) findViewById(R.id.profileEmail);
        phone = (EditText) findViewById(R.id.profilePhone);
        name.setText(user.getString("name"));
        email.setText(user.getString("email_address"));
        phone.setText(user.getString("phone"));

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid e-mail sends no request and shows no message here.
                if (email.isEmailValid()) new SaveProfileTask().execute(user);
            }
        });
    }

    class SaveProfileTask extends AsyncTask<RowUsers, Void, Boolean> {
        /**
         * The field values are read when the task is constructed on the main thread, so the
         * background step never touches the views.
         */
        String[] values = { name.getText().toString(), email.getText().toString(), phone.getText().toString() };

        @Override
        protected Boolean doInBackground(RowUsers... users) {
            // Each value is escaped, so quotes or angle brackets in it can't break the attribute.
            String xml = "<users name=\"" + XmlHelper.protectSpecialCharacters(values[0]) + "\" email_address=\""
                    + XmlHelper.protectSpecialCharacters(values[1]) + "\" phone=\"" + XmlHelper.protectSpecialCharacters(values[2]) + "\" />";
            try {
                if (!TmsHttpRequest.put(getApplicationContext(), "/users/" + users[0].getString("id"), xml).ok()) return false;
            } catch (Exception ex) {
                return false;
            }
            users[0].put("name", values[0]);
            users[0].put("email_address", values[1]);
            users[0].put("phone", values[2]);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            Toast.makeText(EditProfileActivity.this, saved ? "Profile saved." : "Unable to save the profile.", Toast.LENGTH_SHORT).show();
            if (saved) finish();
        }
    }
}
