/*
 * Binds the next-stop screen's view fields to the views of its inflated layout, and later clears
 * them. inject looks up each view by its resource id inside source, casts it to the field's type
 * and stores it on the target fragment, covering 21 TextView fields and 4 Button fields. reset
 * sets the same 25 fields back to null. The fragment calls ButterKnife.inject after inflating its
 * layout and ButterKnife.reset in onDestroyView, and ButterKnife dispatches both calls to this
 * class.
 */
package com.tms.android.drivers;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tms.android.R;

// Generated code from Butter Knife. Do not modify!
public class MoveDetailsActivity$NextStopFragment$$ViewInjector<T extends MoveDetailsActivity.NextStopFragment> implements ButterKnife.Injector<T> {
  /**
   * Each lookup is searched for inside source, which for the fragment is the root view it just
   * inflated, so every id must exist in that layout. The fields must be assigned before the
   * fragment's setupDisplay, which reads them straight away.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; it only carries a found view from findRequiredView to
    // castView.
    View view;
    // Butter Knife treats the view as required: if the id is not in the layout, the call fails
    // instead of returning null. The quoted text names the field so that failure says which
    // binding broke.
    view = finder.findRequiredView(source, R.id.tvStopName, "field 'tvStopName'");
    // castView converts the found view to the field's declared type, which is TextView for all of
    // the fields from here to tvMoveDistance. The id and description are passed again so a type
    // mismatch is reported against the same field.
    target.tvStopName = finder.castView(view, R.id.tvStopName, "field 'tvStopName'");
    view = finder.findRequiredView(source, R.id.tvStopAddress, "field 'tvStopAddress'");
    target.tvStopAddress = finder.castView(view, R.id.tvStopAddress, "field 'tvStopAddress'");
    view = finder.findRequiredView(source, R.id.tvStopCSZ, "field 'tvStopCSZ'");
    target.tvStopCSZ = finder.castView(view, R.id.tvStopCSZ, "field 'tvStopCSZ'");
    view = finder.findRequiredView(source, R.id.tvStopPhone, "field 'tvStopPhone'");
    target.tvStopPhone = finder.castView(view, R.id.tvStopPhone, "field 'tvStopPhone'");
    view = finder.findRequiredView(source, R.id.tvStopStatus, "field 'tvStopStatus'");
    target.tvStopStatus = finder.castView(view, R.id.tvStopStatus, "field 'tvStopStatus'");
    view = finder.findRequiredView(source, R.id.tvStopSchedArrivalEarly, "field 'tvStopSchedArrivalEarly'");
    target.tvStopSchedArrivalEarly = finder.castView(view, R.id.tvStopSchedArrivalEarly, "field 'tvStopSchedArrivalEarly'");
    view = finder.findRequiredView(source, R.id.tvStopSchedArrivalLate, "field 'tvStopSchedArrivalLate'");
    target.tvStopSchedArrivalLate = finder.castView(view, R.id.tvStopSchedArrivalLate, "field 'tvStopSchedArrivalLate'");
    view = finder.findRequiredView(source, R.id.tvStopActArrival, "field 'tvStopActArrival'");
    target.tvStopActArrival = finder.castView(view, R.id.tvStopActArrival, "field 'tvStopActArrival'");
    view = finder.findRequiredView(source, R.id.tvStopActDepart, "field 'tvStopActDepart'");
    target.tvStopActDepart = finder.castView(view, R.id.tvStopActDepart, "field 'tvStopActDepart'");
    view = finder.findRequiredView(source, R.id.tvStopDriverLoad, "field 'tvStopDriverLoad'");
    target.tvStopDriverLoad = finder.castView(view, R.id.tvStopDriverLoad, "field 'tvStopDriverLoad'");
    view = finder.findRequiredView(source, R.id.tvStopWeightPiecesPallets, "field 'tvStopWeightPiecesPallets'");
    target.tvStopWeightPiecesPallets = finder.castView(view, R.id.tvStopWeightPiecesPallets, "field 'tvStopWeightPiecesPallets'");
    view = finder.findRequiredView(source, R.id.tvDirections, "field 'tvDirections'");
    target.tvDirections = finder.castView(view, R.id.tvDirections, "field 'tvDirections'");
    view = finder.findRequiredView(source, R.id.tvLoadingInstructions, "field 'tvLoadingInstructions'");
    target.tvLoadingInstructions = finder.castView(view, R.id.tvLoadingInstructions, "field 'tvLoadingInstructions'");
    view = finder.findRequiredView(source, R.id.tvUnloadingInstructions, "field 'tvUnloadingInstructions'");
    target.tvUnloadingInstructions = finder.castView(view, R.id.tvUnloadingInstructions, "field 'tvUnloadingInstructions'");
    view = finder.findRequiredView(source, R.id.tvCommodity, "field 'tvCommodity'");
    target.tvCommodity = finder.castView(view, R.id.tvCommodity, "field 'tvCommodity'");
    view = finder.findRequiredView(source, R.id.tvCurStopBol, "field 'tvCurStopBol'");
    target.tvCurStopBol = finder.castView(view, R.id.tvCurStopBol, "field 'tvCurStopBol'");
    view = finder.findRequiredView(source, R.id.tvCurStopConsRefNo, "field 'tvCurStopConsRefNo'");
    target.tvCurStopConsRefNo = finder.castView(view, R.id.tvCurStopConsRefNo, "field 'tvCurStopConsRefNo'");
    view = finder.findRequiredView(source, R.id.tvStopNotesAll, "field 'tvStopNotesAll'");
    target.tvStopNotesAll = finder.castView(view, R.id.tvStopNotesAll, "field 'tvStopNotesAll'");
    view = finder.findRequiredView(source, R.id.tvTrailerTemps, "field 'tvTrailerTemps'");
    target.tvTrailerTemps = finder.castView(view, R.id.tvTrailerTemps, "field 'tvTrailerTemps'");
    view = finder.findRequiredView(source, R.id.tvDistanceToStop, "field 'tvDistanceToStop'");
    target.tvDistanceToStop = finder.castView(view, R.id.tvDistanceToStop, "field 'tvDistanceToStop'");
    view = finder.findRequiredView(source, R.id.tvMoveDistance, "field 'tvMoveDistance'");
    target.tvMoveDistance = finder.castView(view, R.id.tvMoveDistance, "field 'tvMoveDistance'");
    // The last four bindings are the action buttons, cast to Button, whose listeners setupDisplay
    // attaches or which it hides.
    view = finder.findRequiredView(source, R.id.btnPositionUpdate, "field 'btnPositionUpdate'");
    target.btnPositionUpdate = finder.castView(view, R.id.btnPositionUpdate, "field 'btnPositionUpdate'");
    view = finder.findRequiredView(source, R.id.btnRequestRoute, "field 'btnRequestRoute'");
    target.btnRequestRoute = finder.castView(view, R.id.btnRequestRoute, "field 'btnRequestRoute'");
    view = finder.findRequiredView(source, R.id.btnCaptureImage, "field 'btnCaptureImage'");
    target.btnCaptureImage = finder.castView(view, R.id.btnCaptureImage, "field 'btnCaptureImage'");
    view = finder.findRequiredView(source, R.id.btnCaptureSignature, "field 'btnCaptureSignature'");
    target.btnCaptureSignature = finder.castView(view, R.id.btnCaptureSignature, "field 'btnCaptureSignature'");
  }

  /**
   * Called from onDestroyView, so after the view is gone every field below is null. The fragment's
   * background tasks check tvDistanceToStop and tvStopNotesAll for null before writing results.
   */
  @Override public void reset(T target) {
    // The fields are cleared in the same order in which inject assigns them. Any field added to
    // inject has to be nulled here as well.
    target.tvStopName = null;
    target.tvStopAddress = null;
    target.tvStopCSZ = null;
    target.tvStopPhone = null;
    target.tvStopStatus = null;
    target.tvStopSchedArrivalEarly = null;
    target.tvStopSchedArrivalLate = null;
    target.tvStopActArrival = null;
    target.tvStopActDepart = null;
    target.tvStopDriverLoad = null;
    target.tvStopWeightPiecesPallets = null;
    target.tvDirections = null;
    target.tvLoadingInstructions = null;
    target.tvUnloadingInstructions = null;
    target.tvCommodity = null;
    target.tvCurStopBol = null;
    target.tvCurStopConsRefNo = null;
    target.tvStopNotesAll = null;
    target.tvTrailerTemps = null;
    target.tvDistanceToStop = null;
    target.tvMoveDistance = null;
    target.btnPositionUpdate = null;
    target.btnRequestRoute = null;
    target.btnCaptureImage = null;
    target.btnCaptureSignature = null;
  }
}
