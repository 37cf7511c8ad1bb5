package com.tms.android.lib.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A movement with its "stops" and "orders" child rows, stops in their sequence.
 */
public class RowMovement extends TableRow {
    @Override
    public TableRow newChildRow(String name) {
        if ("stops".equals(name)) return new RowStop();
        if ("orders".equals(name)) return new RowOrders();
        return super.newChildRow(name);
    }

    public List<RowStop> getStops() {
        List<RowStop> stops = new ArrayList<RowStop>();
        for (TableRow row : getChildRows("stops")) stops.add((RowStop) row);
        return stops;
    }

    public List<RowOrders> getOrders() {
        List<RowOrders> orders = new ArrayList<RowOrders>();
        for (TableRow row : getChildRows("orders")) orders.add((RowOrders) row);
        return orders;
    }

    /**
     * The first stop that is not cleared yet, or null when every stop is cleared.
     */
    public RowStop getNextUnclearedStop() {
        for (RowStop stop : getStops()) {
            if (!"D".equals(stop.getString("status"))) return stop;
        }
        return null;
    }

    public RowStop getDestinationStop() {
        List<RowStop> stops = getStops();
        return stops.isEmpty() ? null : stops.get(stops.size() - 1);
    }

    public String getFirstOrderId() {
        List<RowOrders> orders = getOrders();
        return orders.isEmpty() ? "" : orders.get(0).getString("id");
    }
}
