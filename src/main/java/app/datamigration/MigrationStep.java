package app.datamigration;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A named migration of one kind of data up to a version. execute adds its tasks; each task saves
 * the version it reached, kept under the step's name, so a finished task does not run again.
 */
public abstract class MigrationStep {

    public static final String PREFS_NAME = "data_migration";

    public String name;
    public int version;
    public List<MigrationTask> tasks = new ArrayList<>();

    public MigrationStep(String name, int version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public abstract void execute(@NonNull Context context);

    public void addTasks(MigrationTask... migrationTasks) {
        tasks.addAll(Arrays.asList(migrationTasks));
    }

    public List<MigrationTask> getTasks() {
        return tasks;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The version this step's data has been migrated to, 0 before any task has run.
     */
    public int getSavedVersion(Context context) {
        return preferences(context).getInt(name, 0);
    }

    public void saveVersion(Context context, int savedVersion) {
        preferences(context).edit().putInt(name, savedVersion).apply();
    }

    public boolean isVersionReached(Context context, int targetVersion) {
        return getSavedVersion(context) >= targetVersion;
    }

    /**
     * True when the whole step is done: its data is at the step's version.
     */
    public boolean isFinished(Context context) {
        return isVersionReached(context, version);
    }
}
