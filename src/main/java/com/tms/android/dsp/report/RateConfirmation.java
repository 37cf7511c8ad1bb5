/*
 * A row of the server's rate confirmation data; each getter returns one column's string by name:
 * the contact's name, e-mail, fax and id, and the memo.
 */
package com.tms.android.dsp.report;

import com.tms.android.lib.models.TableRow;

/**
 * The contact defaults of a movement's rate confirmation.
 */
public class RateConfirmation extends TableRow {
    public String getContactName() { return getString("contact_name"); }
    public String getContactEmail() { return getString("contact_email"); }
    public String getContactFax() { return getString("contact_fax"); }
    public String getMemo() { return getString("memo"); }
    public String getContactId() { return getString("contact_id"); }
}
