package app.datamigration;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * One piece of work of a MigrationStep. It runs while the step's saved version is below the
 * task's version, and saves that version through the step once it is done.
 */
public abstract class MigrationTask {

    public Context appContext;
    public int version;

    public MigrationTask(@NonNull Context context, int version) {
        this.appContext = context.getApplicationContext();
        this.version = version;
    }

    public Context getAppContext() {
        return appContext;
    }

    public int getVersion() {
        return version;
    }

    public abstract void run(@NonNull MigrationStep migrationStep);
}
