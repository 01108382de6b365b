// Stand-in for LitePal 1.x (org.litepal, not served): the base class of the stored models. save() inserts or
// updates the object's row (and its one-to-many children), delete() removes it and its children, where(...)
// starts a query.
package org.litepal.crud;

import android.database.sqlite.SQLiteDatabase;

public class DataSupport {

    /** The row id, 0 while the object is not stored. */
    long baseObjId;

    public synchronized boolean save() {
        SQLiteDatabase db = Store.db();
        db.beginTransaction();
        try {
            Store.save(db, this, null, 0);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /** Returns the number of rows deleted, children included. */
    public synchronized int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        SQLiteDatabase db = Store.db();
        db.beginTransaction();
        try {
            int count = Store.delete(db, this);
            db.setTransactionSuccessful();
            baseObjId = 0;
            return count;
        } finally {
            db.endTransaction();
        }
    }

    /** conditions[0] is the where clause with ? placeholders, the rest are its values; none means all rows. */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }
}
