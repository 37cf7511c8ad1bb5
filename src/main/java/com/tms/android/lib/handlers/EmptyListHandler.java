package com.tms.android.lib.handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.tms.android.lib.ContextWrapper;

/**
 * Tells the user, on the main thread, that a list has no records.
 */
public class EmptyListHandler extends Handler {
    public EmptyListHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        Toast.makeText(ContextWrapper.CONTEXT, "There are no records to display.", Toast.LENGTH_SHORT).show();
    }
}
