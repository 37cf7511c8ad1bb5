/*
 * Fills eight view fields of a RateConfirmationSendActivity from a view source, and clears them
 * again. inject finds each view by id and casts it to the field's type, and reset sets the same
 * eight fields to null. A field added to the form must be added to both methods.
 */
package com.tms.android.dsp.report;

import android.view.View;

import butterknife.ButterKnife;

import com.tms.android.R;

/**
 * Binds the form's fields by resource id, written by hand in the way of the generated injectors.
 */
public class RateConfirmationSendActivity$$ViewInjector<T extends RateConfirmationSendActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the source, and the quoted field name
    // appears in that error, so a layout without any one of these ids stops the injection.
    view = finder.findRequiredView(source, R.id.checkFax, "field 'checkFax'");
    target.checkFax = finder.castView(view, R.id.checkFax, "field 'checkFax'");
    view = finder.findRequiredView(source, R.id.checkPrint, "field 'checkPrint'");
    target.checkPrint = finder.castView(view, R.id.checkPrint, "field 'checkPrint'");
    view = finder.findRequiredView(source, R.id.checkEmail, "field 'checkEmail'");
    target.checkEmail = finder.castView(view, R.id.checkEmail, "field 'checkEmail'");
    view = finder.findRequiredView(source, R.id.contactEmail, "field 'contactEmail'");
    target.contactEmail = finder.castView(view, R.id.contactEmail, "field 'contactEmail'");
    view = finder.findRequiredView(source, R.id.contactFax, "field 'contactFax'");
    target.contactFax = finder.castView(view, R.id.contactFax, "field 'contactFax'");
    view = finder.findRequiredView(source, R.id.contactName, "field 'contactName'");
    target.contactName = finder.castView(view, R.id.contactName, "field 'contactName'");
    view = finder.findRequiredView(source, R.id.memo, "field 'memo'");
    target.memo = finder.castView(view, R.id.memo, "field 'memo'");
    view = finder.findRequiredView(source, R.id.templateNumber, "field 'templateNumber'");
    target.templateNumber = finder.castView(view, R.id.templateNumber, "field 'templateNumber'");
  }

  /**
   * Nulling the fields means the target no longer refers to views of a released layout.
   */
  @Override public void reset(T target) {
    target.checkFax = null;
    target.checkPrint = null;
    target.checkEmail = null;
    target.contactEmail = null;
    target.contactFax = null;
    target.contactName = null;
    target.memo = null;
    target.templateNumber = null;
  }
}
