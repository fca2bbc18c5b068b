// Stand-in for the LitePal ORM (org.litepal.LitePal): the members the app calls, kept in Android's
// SQLite, one table per model class (see org.litepal.crud.ModelStore).
package org.litepal;

import android.content.ContentValues;
import android.content.Context;

import org.litepal.crud.ModelStore;

import java.util.List;

/**
 * Finds and updates rows of LitePalSupport models.
 */
public class LitePal {

    /** Must run before any other call; repeated calls keep the first database. */
    public static void initialize(Context context) {
        ModelStore.open(context);
    }

    /** The first row of the model's table (lowest id), or null. */
    public static <T> T findFirst(Class<T> modelClass) {
        List<T> rows = ModelStore.query(modelClass, null, null, "id ASC", "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The row with the id, or null. */
    public static <T> T find(Class<T> modelClass, long id) {
        List<T> rows = ModelStore.query(modelClass, "id = ?", new String[]{String.valueOf(id)}, null, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Writes the values into the row with the id; returns the number of rows changed. */
    public static int update(Class<?> modelClass, ContentValues values, long id) {
        return ModelStore.database(modelClass).update(ModelStore.tableName(modelClass), values, "id = ?",
                new String[]{String.valueOf(id)});
    }
}
