/*
 * Lists the schema patches for the user database, each adding one column to the zones table except
 * for version 4. getPatches builds a fresh array on every call, which matters because
 * DatabaseMigrator sorts the array it receives in place.
 */
package lt.renvobex.mcity.palanga.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * This class holds patch that corresponds to application database
 */
public class Patches {

    public static Patch[] getPatches() {
        return new Patch[]{
                new AddParentIdPatch(2),
                new AddSubnamePatch(3),
                new EmptyPatch(4),
                new AddOrderIdPatch(5)
        };
    }

    //patch that makes no changes to the database
    static class EmptyPatch extends Patch {

        public EmptyPatch(int version) {
            super(version);
        }

        /**
         * Version 4 changes no schema, yet the migrator still records 4 when it passes through
         * this patch.
         */
        @Override
        public void apply(SQLiteDatabase database) {

        }
    }

    static class AddParentIdPatch extends Patch {
        public AddParentIdPatch(int version) {
            super(version);
        }

        @Override
        public void apply(SQLiteDatabase db) {
            // ADD COLUMN fails if the column already exists. The migrator then stops and keeps the
            // previous version.
            db.execSQL("ALTER TABLE zones ADD COLUMN parent_id VARCHAR");
        }
    }

    static class AddSubnamePatch extends Patch {
        public AddSubnamePatch(int version) {
            super(version);
        }

        @Override
        public void apply(SQLiteDatabase db) {
            db.execSQL("ALTER TABLE zones ADD COLUMN subname VARCHAR");
        }
    }

    static class AddOrderIdPatch extends Patch {
        public AddOrderIdPatch(int version) {
            super(version);
        }

        @Override
        public void apply(SQLiteDatabase db) {
            db.execSQL("ALTER TABLE zones ADD COLUMN order_id INTEGER");
        }
    }
}
