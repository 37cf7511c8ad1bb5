/*
 * Binds the ten TextView fields of a preassignment row's ViewHolder to their views by id, and
 * clears them again. inject looks up each view under the given source, fails with a message naming
 * the field if the view is missing, and casts it to the field's type. reset sets every field back
 * to null. The ViewHolder constructor reaches inject through ButterKnife.inject.
 */
package com.tms.android.drivers;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

public class DriverPreassignmentListActivity$PreassignmentAdapter$ViewHolder$$ViewInjector<T extends DriverPreassignmentListActivity.PreassignmentAdapter.ViewHolder> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // One reused local holds each view between the required lookup and its cast.
        View view;
        // The quoted text is the description that appears in the error if the id is missing from
        // the row layout.
        view = finder.findRequiredView(source, R.id.sequence, "field 'tvSequence'");
        target.tvSequence = finder.castView(view, R.id.sequence, "field 'tvSequence'");
        view = finder.findRequiredView(source, R.id.moveId, "field 'tvMoveId'");
        target.tvMoveId = finder.castView(view, R.id.moveId, "field 'tvMoveId'");
        view = finder.findRequiredView(source, R.id.scheduledArrival, "field 'tvSchedArrival'");
        target.tvSchedArrival = finder.castView(view, R.id.scheduledArrival, "field 'tvSchedArrival'");
        view = finder.findRequiredView(source, R.id.scheduledDelivery, "field 'tvScheduledDelivery'");
        target.tvScheduledDelivery = finder.castView(view, R.id.scheduledDelivery, "field 'tvScheduledDelivery'");
        view = finder.findRequiredView(source, R.id.tractorId, "field 'tvTractorId'");
        target.tvTractorId = finder.castView(view, R.id.tractorId, "field 'tvTractorId'");
        view = finder.findRequiredView(source, R.id.trailerId, "field 'tvTrailerId'");
        target.tvTrailerId = finder.castView(view, R.id.trailerId, "field 'tvTrailerId'");
        view = finder.findRequiredView(source, R.id.loadedDistance, "field 'tvLoadedDistance'");
        target.tvLoadedDistance = finder.castView(view, R.id.loadedDistance, "field 'tvLoadedDistance'");
        view = finder.findRequiredView(source, R.id.emptyDistance, "field 'tvEmptyDistance'");
        target.tvEmptyDistance = finder.castView(view, R.id.emptyDistance, "field 'tvEmptyDistance'");
        view = finder.findRequiredView(source, R.id.origin, "field 'tvOrigin'");
        target.tvOrigin = finder.castView(view, R.id.origin, "field 'tvOrigin'");
        view = finder.findRequiredView(source, R.id.destination, "field 'tvDestination'");
        target.tvDestination = finder.castView(view, R.id.destination, "field 'tvDestination'");
    }

    /**
     * Drops the references to all ten views, so the holder no longer keeps them.
     */
    @Override
    public void reset(T target) {
        target.tvSequence = null;
        target.tvMoveId = null;
        target.tvSchedArrival = null;
        target.tvScheduledDelivery = null;
        target.tvTractorId = null;
        target.tvTrailerId = null;
        target.tvLoadedDistance = null;
        target.tvEmptyDistance = null;
        target.tvOrigin = null;
        target.tvDestination = null;
    }
}
