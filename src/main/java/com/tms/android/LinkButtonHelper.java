/*
 * Fetches the server's link list in the background and parses it into rows. Back on the main
 * thread, it adds one button per row to the activity's linkButtons layout. Each button is labelled
 * with the row's "name" and opens its "url" with a view intent. An empty or non-XML reply adds no
 * buttons.
 */
package com.tms.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.TableRowParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a button for each link the server lists below a screen's fixed buttons; a tap opens the link.
 */
public class LinkButtonHelper {
    private final Activity activity;

    public LinkButtonHelper(Activity activity) {
        this.activity = activity;
    }

    public void loadLinkButtons() {
        // A Handler binds to the looper of the thread that creates it, so loadLinkButtons must be
        // called on a thread that has one, such as the main thread.
        final Handler handler = new Handler();
        new AsyncTask<Void, Void, List<TableRow>>() {
            @Override
            protected List<TableRow> doInBackground(Void... voids) {
                String body = TmsHttpRequest.getWithCaching(activity.getApplicationContext(), handler, "/links", null);
                if (Util.isEmptyString(body) || !body.startsWith("<?xml")) return new ArrayList<TableRow>();
                return new TableRowParser<TableRow>(TableRow.class).parseDataSet(body);
            }

            @Override
            protected void onPostExecute(List<TableRow> links) {
                // The activity's current layout must hold a LinearLayout with id linkButtons; the
                // new buttons are appended after whatever it already holds.
                LinearLayout layout = (LinearLayout) activity.findViewById(R.id.linkButtons);
                for (final TableRow link : links) {
                    Button button = new Button(activity);
                    button.setText(link.getString("name"));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getString("url"))));
                        }
                    });
                    layout.addView(button);
                }
            }
        }.execute();
    }
}
