/*
 * Deletes every stored play record through PlayRecordDao, then records task version 1 on the
 * owning step; if deleteAll throws, the version is not saved.
 */
package migrate.ssvideo;

import android.content.Context;
import android.support.annotation.NonNull;

import app.datamigration.MigrationStep;
import app.datamigration.MigrationTask;
import app.mobile.video.dao.PlayRecordDao;

/**
 * 清空阅读记录
 */
public class SsvideoCacheMigration extends MigrationTask {

    public static final int VERSION = 1;

    public SsvideoCacheMigration(@NonNull Context context) {
        super(context, VERSION);
    }

    @Override
    public void run(@NonNull MigrationStep migrationStep) {
        PlayRecordDao.getInstance(getAppContext()).deleteAll();

        migrationStep.saveVersion(getAppContext(), VERSION);
    }
}
