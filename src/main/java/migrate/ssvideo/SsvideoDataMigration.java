/*
 * Registers the ssvideo migration step, version 1, under its name with one task that deletes all
 * stored play records.
 */
package migrate.ssvideo;

import android.content.Context;
import android.support.annotation.NonNull;

import app.datamigration.MigrationStep;

public class SsvideoDataMigration extends MigrationStep {

    public static final int VERSION = 1;

    public static final String MIGRATION_NAME = "ssvideo_data_migrate";

    public SsvideoDataMigration() {
        super(MIGRATION_NAME, VERSION);
    }

    @Override
    public void execute(@NonNull Context context) {
        addTasks(new SsvideoCacheMigration(context));
    }
}
