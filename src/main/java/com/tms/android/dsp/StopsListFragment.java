/*
 * Builds one text line per stop of the host activity's movement, in the order getStops gives them,
 * and shows the lines in a list. The host must be a MoveDetailsActivity, which also supplies the
 * pager whose titles are refreshed afterwards.
 */
package com.tms.android.dsp;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tms.android.R;
import com.tms.android.drivers.MoveDetailsActivity;
import com.tms.android.lib.models.RowStop;

/**
 * Lists every stop of the movement that its MoveDetailsActivity shows, one row a stop.
 */
public class StopsListFragment extends Fragment {
    ArrayAdapter<String> stopAdapter;

    /**
     * Null until onCreateView has run.
     */
    public ArrayAdapter<String> getStopAdapter() {
        return stopAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.generic_list_with_progress, container, false);
        // The stops are already in memory, so the progress bar is hidden at once.
        rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);

        final MoveDetailsActivity activity = (MoveDetailsActivity) getActivity();
        stopAdapter = new ArrayAdapter<String>(activity, R.layout.generic_listrow, R.id.listText);
        for (RowStop stop : activity.getMove().getStops()) {
            // A line reads like "2. Name, city state zip  (status)", with a missing sequence or
            // location name left blank.
            stopAdapter.add(stop.getString("sequence", "") + ". " + stop.getString("location_name", "") + ", "
                    + stop.getCityStateZip() + "  (" + stop.getStatusDescr() + ")");
        }
        ((ListView) rootView.findViewById(R.id.listView)).setAdapter(stopAdapter);

        // Once the pager is done adding the pages, its titles are made again with the stop count.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                activity.getPagerAdapter().notifyDataSetChanged();
            }
        });
        return rootView;
    }
}
