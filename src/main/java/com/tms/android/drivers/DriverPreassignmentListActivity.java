/*
 * Lists the signed-in driver's preassigned movements and opens the full details of the one tapped.
 * onCreate starts GetPreassignmentsTask, which fetches and parses the list in the background and
 * then either fills a PreassignmentAdapter or signals the empty-list handler. A row tap runs
 * GetMoveDetailsTask with that row's move id, which starts MoveDetailsActivity with the parsed
 * movement. Both tasks share the progress bar and the handler. While visible, the activity listens
 * on the event bus and may replace itself with a driver warning screen.
 */
package com.tms.android.drivers;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.otto.Subscribe;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.DriverWarningActivity;
import com.tms.android.lib.activities.LmeDriverActivity;
import com.tms.android.lib.handlers.EmptyListHandler;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.Preassignment;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.parsers.MovementParser;
import com.tms.android.lib.parsers.PreassignmentParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DriverPreassignmentListActivity extends LmeDriverActivity {

    ListView listViewPreassignments;
    /**
     * Starts empty and is replaced as a whole by GetPreassignmentsTask. The adapter is given this
     * same list.
     */
    List<Preassignment> preassignments = new ArrayList<>();
    /**
     * Null until the first successful non-empty load. The item click listener reads from it.
     */
    PreassignmentAdapter adapter;
    /**
     * Handed to getWithCaching by both background requests.
     */
    Handler handler;
    ProgressBar pb;
    EmptyListHandler emptyListHandler = new EmptyListHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_list_with_progress);

        // The bar stays hidden until a task's onPreExecute shows it.
        pb = (ProgressBar)findViewById(R.id.progressBar);
        pb.setVisibility(View.GONE);

        handler = new Handler();

        listViewPreassignments = (ListView)findViewById(R.id.listView);
        listViewPreassignments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks reach here only once rows exist, which happens after the adapter is set.
                // The row's move id becomes the task's argument.
                new GetMoveDetailsTask().execute(((Preassignment)adapter.getItem(position)).getMoveId());
            }
        });

        new GetPreassignmentsTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered only while visible, like MoveDetailsActivity, so a paused list ignores bus events.
        getBusInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering can throw, for example when the register call in onResume never ran. The
        // error is logged and the pause carries on.
        try {
            getBusInstance().unregister(this);
        } catch (Exception ex) {
            Log.e(Util.getTag(getApplicationContext()), ex.getMessage());
        }
    }

    @Subscribe
    public void busEvent(Integer activityType) {
        // Only the value 0 counts, and only when shouldCheckActivty agrees. The list is then
        // replaced by DriverWarningActivity and finished.
        if (activityType == 0 && shouldCheckActivty()) {
            startActivity(new Intent(getApplicationContext(), DriverWarningActivity.class));
            finish();
        }
    }


    class GetPreassignmentsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Any non-empty XML body counts as success, even if it parses to no rows.
            // onPostExecute then treats the empty list like a failure.
            String body = TmsHttpRequest.getWithCaching(getApplicationContext(), handler, "/drivers/" + RowUsers.getCurrentUser().getTypeMasterCode() + "/preassignments", null);

            if (!Util.isEmptyString(body) && body.startsWith("<?xml")) {
                PreassignmentParser parser = new PreassignmentParser();

                preassignments = parser.parseDataSet(body);

                return true;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            pb.setVisibility(View.GONE);

            // A failed request and an empty result both end in the same empty-list message.
            if (isSuccess && preassignments.size() > 0) {
                adapter = new PreassignmentAdapter(DriverPreassignmentListActivity.this, preassignments);
                listViewPreassignments.setAdapter(adapter);
            } else {
                emptyListHandler.sendEmptyMessage(0);
            }
        }
    }

    static class PreassignmentAdapter extends BaseAdapter {
        Context context;
        List<Preassignment> preassignments;

        public PreassignmentAdapter(Context c, List<Preassignment> p) {
            context = c;
            preassignments = p;
        }

        @Override
        public int getCount() {
            return preassignments.size();
        }

        @Override
        public Object getItem(int position) {
            return preassignments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions. The click listener uses the item, not this id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Preassignment pre = preassignments.get(position);

            // Inflates a row and binds a holder only for a fresh row view. Recycled rows reuse the
            // holder stored in their tag, so the ButterKnife lookup runs once per row view.
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.driver_preas_listrow, parent, false);

                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            holder.tvSequence.setText(Integer.toString(pre.getSequence()));
            holder.tvMoveId.setText(pre.getMoveId());
            holder.tvSchedArrival.setText(pre.getScheduledArrival());
            holder.tvScheduledDelivery.setText(pre.getScheduledDelivery());
            holder.tvTractorId.setText(pre.getTractorId());
            holder.tvTrailerId.setText(pre.getTrailerId());
            setDecimalData(holder.tvLoadedDistance, pre.getLoadedDistance());
            setDecimalData(holder.tvEmptyDistance, pre.getEmptyDistance());
            holder.tvOrigin.setText(pre.getOriginCityStateZip());
            holder.tvDestination.setText(pre.getDestCityStateZip());

            return convertView;
        }

        // A value of -1 marks a distance that could not be calculated.
        private void setDecimalData(TextView t, BigDecimal v) {
            // A null value leaves the TextView's text as it was. compareTo ignores scale, so -1,
            // -1.0 and -1.00 all show Error.
            if (v != null) {
                try {
                    if (v.compareTo(new BigDecimal(-1)) == 0) {
                        t.setText("Error");
                    } else {
                        // The text gets ".0" appended unless its string form already has a decimal
                        // part. For example, 12 becomes "12.0" and 12.5 stays "12.5".
                        if (v.toString().contains(".")) {
                            t.setText(v.toString());
                        } else {
                            t.setText(v.toString() + ".0");
                        }
                    }
                } catch (Exception ex) {
                    // A formatting error is logged at info level and leaves the text unchanged.
                    Log.i(Util.getTag(context), ex.getMessage());
                }
            }
        }

        /**
         * Its fields are package-visible so that the injector in this package can assign them.
         */
        public static class ViewHolder {
            @InjectView(R.id.sequence) TextView tvSequence;
            @InjectView(R.id.moveId) TextView tvMoveId;
            @InjectView(R.id.scheduledArrival) TextView tvSchedArrival;
            @InjectView(R.id.scheduledDelivery) TextView tvScheduledDelivery;
            @InjectView(R.id.tractorId) TextView tvTractorId;
            @InjectView(R.id.trailerId) TextView tvTrailerId;
            @InjectView(R.id.loadedDistance) TextView tvLoadedDistance;
            @InjectView(R.id.emptyDistance) TextView tvEmptyDistance;
            @InjectView(R.id.origin) TextView tvOrigin;
            @InjectView(R.id.destination) TextView tvDestination;

            public ViewHolder(View v) {
                ButterKnife.inject(this, v);
            }
        }
    }


    /**
     * Runs with the move id as its only argument and opens MoveDetailsActivity flagged as coming
     * from preassignments.
     */
    class GetMoveDetailsTask extends AsyncTask<String, Void, RowMovement> {
        String response;

        @Override
        protected void onPreExecute() {
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected RowMovement doInBackground(String... strings) {
            String body = TmsHttpRequest.getWithCaching(getApplicationContext(), handler, "/movements/" + strings[0], null);

            if (!Util.isEmptyString(body) && body.startsWith("<?xml")) {
                MovementParser parser = new MovementParser(1);
                List<RowMovement> moves = parser.parseDataSet(body);

                if (!moves.isEmpty()) {
                    return moves.get(0);
                }
            }

            // Reached for a null body, a non-XML body or a body that parses to no movements. The
            // raw body is kept so that the failure toast can show it, such as a server error text.
            response = body;

            return null;
        }

        @Override
        protected void onPostExecute(RowMovement rowMovement) {
            pb.setVisibility(View.GONE);

            if (rowMovement != null) {
                Intent i = new Intent(getApplicationContext(), MoveDetailsActivity.class);
                i.putExtra("data", rowMovement);
                i.putExtra("calledFromPreassignments", true);
                startActivity(i);
            } else {
                Toast.makeText(DriverPreassignmentListActivity.this, "Unable to get move details. " + response, Toast.LENGTH_LONG).show();
            }
        }
    }
}
