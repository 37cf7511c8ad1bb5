/*
 * Fetches one data set from the subclass's path in the background, turns each row into a line with
 * the subclass's getRowText, and lists the lines. The progress bar hides when the task ends. An
 * empty or non-XML reply leaves the list without an adapter and shows the no-records toast
 * instead.
 */
package com.tms.android.lib.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.TableRowParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that lists the rows of one data set from the server, one line each.
 */
public abstract class RowListActivity extends LmeActivity {
    ListView listView;
    ProgressBar pb;
    Handler handler;
    EmptyListHandler emptyListHandler = new EmptyListHandler();

    /**
     * The server path of the data set.
     */
    protected abstract String getPath();

    /**
     * Called on the background thread, once per row, so it must not touch views.
     */
    protected abstract String getRowText(TableRow row);

    /**
     * The path of the signed-in user's rows of the given kind.
     */
    protected static String userPath(String kind) {
        // Needs a signed-in user; for id 42 and kind "payroll" it gives "/users/42/payroll".
        return "/users/" + RowUsers.getCurrentUser().getString("id") + "/" + kind;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list_with_progress);

        pb = (ProgressBar) findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.listView);
        // Created on the main thread before the task starts, then handed to getWithCaching.
        handler = new Handler();

        new GetRowsTask().execute();
    }

    class GetRowsTask extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected List<String> doInBackground(Void... voids) {
            List<String> texts = new ArrayList<String>();
            String body = TmsHttpRequest.getWithCaching(getApplicationContext(), handler, getPath(), null);

            if (!Util.isEmptyString(body) && body.startsWith("<?xml")) {
                for (TableRow row : new TableRowParser<TableRow>(TableRow.class).parseDataSet(body)) {
                    texts.add(getRowText(row));
                }
            }
            return texts;
        }

        @Override
        protected void onPostExecute(List<String> texts) {
            pb.setVisibility(View.GONE);

            if (texts.isEmpty()) {
                // The handler posts the toast to the main looper and ignores the message's
                // contents.
                emptyListHandler.sendEmptyMessage(0);
            } else {
                listView.setAdapter(new ArrayAdapter<String>(RowListActivity.this, R.layout.generic_listrow, R.id.listText, texts));
            }
        }
    }
}
