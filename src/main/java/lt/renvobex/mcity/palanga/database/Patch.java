package lt.renvobex.mcity.palanga.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * This abstract class represents single upgrade patch for database to migrate from
 * previous version to next version.
 */
public abstract class Patch {

    /**
     * Stored version reached after apply; it must be unique and higher than the version it
     * upgrades from.
     */
    public int version;

    public Patch(int version) {
        this.version = version;
    }

    abstract public void apply(SQLiteDatabase database) throws Exception;
}
