// Stand-in for LitePal's model base class (org.litepal.crud.LitePalSupport), kept in Android's
// SQLite through the org.litepal.LitePal stand-in.
package org.litepal.crud;

import org.litepal.LitePal;

/**
 * Base of the stored models: save, update by id and the row id.
 */
public class LitePalSupport {

    private long baseObjId;

    /** The row id; 0 before the first save. */
    public long getId() {
        return baseObjId;
    }

    /**
     * Stores the model: updates its row when it has one, else inserts a new row and takes its id.
     * Returns whether it was stored.
     */
    public boolean save() {
        if (baseObjId > 0 && update(baseObjId) > 0) {
            return true;
        }
        long id = ModelStore.insert(this);
        if (id > 0) {
            baseObjId = id;
        }
        return id > 0;
    }

    /** Writes the model's fields into the row with the id; returns the number of rows changed. */
    public int update(long id) {
        return LitePal.update(getClass(), ModelStore.toValues(this), id);
    }

    /** Used by the stand-in when it reads a row. */
    void assignBaseObjId(long id) {
        baseObjId = id;
    }
}
