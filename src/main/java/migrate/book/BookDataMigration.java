/*
 * Registers the book-data migration step, version 3, under its name with three tasks: copying
 * books from the old external-storage app folder, copying books from app external files, and
 * repairing epub metadata.
 */
package migrate.book;

import android.content.Context;
import android.support.annotation.NonNull;

import app.datamigration.MigrationStep;

public class BookDataMigration extends MigrationStep {

    public static final int VERSION = 3;

    public static final String MIGRATION_NAME = "book_data_migrate";

    public BookDataMigration() {
        super(MIGRATION_NAME, VERSION);
    }

    @Override
    public void execute(@NonNull Context context) {
        addTasks(
                new BookFileMigration(context), // 外部存储旧应用目录中的书籍文件迁移到书籍目录
                new ExternalFilesMigration(context), // App External Files中的书籍文件迁移到书籍目录
                new EpubMetadataMigration(context) // epub元数据修复，补充封面，作者等信息
        );
    }
}
