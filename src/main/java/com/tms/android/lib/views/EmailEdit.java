package com.tms.android.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Patterns;
import android.widget.EditText;

/**
 * A field for an e-mail address that can check what it holds.
 */
public class EmailEdit extends EditText {
    public EmailEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * False, with the error shown on the field, when the text isn't an e-mail address.
     */
    public boolean isEmailValid() {
        if (Patterns.EMAIL_ADDRESS.matcher(getText().toString().trim()).matches()) return true;
        setError("Please enter a valid email address.");
        return false;
    }
}
