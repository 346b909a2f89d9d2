package com.quavilor.listeners;

import com.quavilor.model.PickDrop;

/**
 * Callbacks to modify or delete a pick-up/drop person; onDelete returns true when the row can be removed.
 */
public interface JuniorPickDropListener {

    void onModify(PickDrop pickDrop);

    boolean onDelete(PickDrop pickDrop);
}
