package app.datamigration;

import android.content.Context;

import migrate.book.BookDataMigration;
import migrate.chat.ChatDataMigration;
import migrate.ssvideo.SsvideoDataMigration;

import java.util.ArrayList;
import java.util.List;

/**
 * The data migrations of the app: books, chat caches and video read records. runMigrations
 * collects the steps whose data is not yet at their version, with their tasks, into migrations.
 */
public class DataMigrationManager {

    public static List<MigrationStep> migrations = new ArrayList<>();

    public static List<MigrationStep> allSteps() {
        List<MigrationStep> steps = new ArrayList<>();
        steps.add(new BookDataMigration());
        steps.add(new ChatDataMigration());
        steps.add(new SsvideoDataMigration());
        return steps;
    }

    /**
     * True when some step still has data to migrate.
     */
    public static boolean needsMigration(Context context) {
        for (MigrationStep step : allSteps()) {
            if (!step.isFinished(context)) {
                return true;
            }
        }
        return false;
    }

    public static synchronized void runMigrations(Context context) {
        List<MigrationStep> pending = new ArrayList<>();
        for (MigrationStep step : allSteps()) {
            if (!step.isFinished(context)) {
                step.execute(context);
                pending.add(step);
            }
        }
        migrations.clear();
        migrations.addAll(pending);
    }
}
