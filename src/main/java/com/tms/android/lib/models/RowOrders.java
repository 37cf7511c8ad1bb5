package com.tms.android.lib.models;

/**
 * An order carried by a movement.
 */
public class RowOrders extends TableRow {
}
