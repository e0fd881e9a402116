/*
 * Registers the chat migration step, version 1, under its name with one task that clears cached
 * chat audio files.
 */
package migrate.chat;

import android.content.Context;
import android.support.annotation.NonNull;

import app.datamigration.MigrationStep;

public class ChatDataMigration extends MigrationStep {

    public static final int VERSION = 1;

    public static final String MIGRATION_NAME = "chat_data_migrate";

    public ChatDataMigration() {
        super(MIGRATION_NAME, VERSION);
    }

    @Override
    public void execute(@NonNull Context context) {
        addTasks(new ChatCacheCleaner(context));
    }
}
