/*
 * Brings a database file up to a target schema version by running versioned patches in ascending
 * order. migrate reads the stored version through DatabaseOpener and sorts the patch array in
 * place. It then applies each patch whose version lies above the stored one and at or below the
 * target, recording the version after every success. All of this runs under AppData.syncLock, the
 * lock the opener and adapters also take. An optional listener hears of each applied version.
 */
package lt.renvobex.mcity.palanga.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import lt.renvobex.mcity.palanga.util.Logger;

/**
 * Class which applies migrations patches to the database
 * if they are not yet applied
 */
public class DatabaseMigrator {

    Context context;
    String databaseName;
    /**
     * migrate sorts this array in place, so the caller's array is reordered.
     */
    Patch[] patches;
    MigrationListener listener;

    public DatabaseMigrator(Context context, String databaseName, Patch[] patches) {
        this.context = context;
        this.databaseName = databaseName;
        this.patches = patches;
    }

    public void setListener(MigrationListener listener) {
        this.listener = listener;
    }


    public void migrate(int targetVersion) {
        synchronized (lt.renvobex.mcity.palanga.config.AppData.syncLock) {
            DatabaseOpener dbInit = new DatabaseOpener(context, databaseName);
            // Returns -1 when the metadata table has no row. A file created by the opener starts
            // at 5.
            int currentVersion = dbInit.getVersion(context);
            SQLiteDatabase db = dbInit.getDatabase(context);

            if (currentVersion < targetVersion) {

                int patchesAplied = 0;

                Logger.warning("DatabaseMigrator", "Starting migration from version" + currentVersion + " to version " + targetVersion);

                sortPatches(patches); //sorts patches by version so that patches would be applied correctly
                for (int i = 0; i < patches.length; i++) {
                    Patch patch = patches[i];
                    // Example: stored 2, target 5, patches 2 to 5 gives 3, 4 and 5 applied in
                    // turn. Patch 2 is skipped because that version is already in place.
                    if ((patch.version<=targetVersion) && (currentVersion < patch.version)) {
                        try {
                            patch.apply(db);
                        } catch (Exception e) {
                            e.printStackTrace();
                            org.acra.ACRA.getErrorReporter().handleException(e);
                            // A failed patch stops the run, and the stored version stays at the
                            // last patch that succeeded. The next migrate call resumes from there.
                            break;
                        }
                        patchesAplied++;
                        Logger.warning("DatabaseMigrator", "DatabaseUpdated to version " + patch.version);
                        if (listener!=null) listener.onPatchApplied(patch.version);
                        // Recording the version after each patch, rather than once at the end,
                        // keeps the stored value accurate when a later patch fails.
                        dbInit.setVersion(context, patch.version);
                    }
                }

                if (patchesAplied>0) {
                    Logger.debug("DatabaseMigrator", "Migration complete!");
                    Logger.debug("DatabaseMigrator", patchesAplied + " patches were applied to database");
                } else Logger.verbose("DatabaseMigrator", "No patches found to update database from version "+currentVersion+" to "+targetVersion);

                db.close();

            } else {
                db.close();
                Logger.warning("DatabaseMigrator", "Database is up-to-date");
            }
        }
    }

    /**
     * Selection sort by version, ascending: each pass finds the smallest version from i onward and
     * swaps it into place. Equal versions are never swapped.
     */
    private void sortPatches(Patch[] p) {
        for (int i = 0; i < p.length; i++) {

            int min = i;
            int minVer = p[i].version;

            for (int j = i; j < p.length; j++) {

                if (p[j].version < minVer) {
                    min = j;
                    minVer = p[j].version;
                }
            }

            if (minVer != p[i].version) {
                Patch tmp = p[i];

                p[i] = p[min];
                p[min] = tmp;
            }
        }
    }

    //listener for callbacks
    public interface MigrationListener {
        void onPatchApplied(int version);
    }
}
