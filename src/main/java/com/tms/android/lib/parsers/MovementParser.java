package com.tms.android.lib.parsers;

import com.tms.android.lib.models.RowMovement;

/**
 * Reads movements with their stops and orders.
 */
public class MovementParser extends TableRowParser<RowMovement> {
    /**
     * @param maxRows how many movements are read at the most, 0 for all
     */
    public MovementParser(int maxRows) {
        super(RowMovement.class, maxRows);
    }
}
