/*
 * Typed getters over one preassignment row read by PreassignmentParser, each reading a single
 * column.
 */
package com.tms.android.lib.models;

import java.math.BigDecimal;

/**
 * A movement assigned to the driver ahead of time.
 */
public class Preassignment extends TableRow {
    public String getMoveId() { return getString("move_id"); }
    public String getOrderId() { return getString("order_id"); }
    /**
     * A missing or empty sequence reads as 0.
     */
    public int getSequence() { return getInt("sequence"); }
    public String getScheduledArrival() { return getDateTimeAsString("sched_arrival"); }
    public String getScheduledDelivery() { return getDateTimeAsString("sched_delivery"); }
    public String getTractorId() { return getString("tractor_id"); }
    public String getTrailerId() { return getString("trailer_id"); }
    /**
     * Null, not zero, when the column is missing or empty.
     */
    public BigDecimal getLoadedDistance() { return getDecimal("loaded_distance"); }
    public BigDecimal getEmptyDistance() { return getDecimal("empty_distance"); }
    public String getOriginCityStateZip() { return getString("origin"); }
    public String getDestCityStateZip() { return getString("destination"); }
}
