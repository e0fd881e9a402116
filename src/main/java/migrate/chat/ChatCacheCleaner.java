/*
 * Deletes cached chat audio files below a fixed folder beside the app's external cache directory,
 * then records task version 1.
 */
package migrate.chat;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import app.base.lifecycle.AppLifecycleManager;
import app.datamigration.MigrationStep;
import app.datamigration.MigrationTask;

import java.io.File;

/**
 * chat录音缓存清理
 */
public class ChatCacheCleaner extends MigrationTask {

    public static final int VERSION = 1;

    public ChatCacheCleaner(@NonNull Context context) {
        super(context, VERSION);
    }

    @Override
    public void run(@NonNull MigrationStep migrationStep) {
        try {
            Application application = AppLifecycleManager.getInstance().getApplication();
            // getParent turns the external cache path, e.g. .../pkg/cache, into .../pkg, where the
            // target folder is resolved.
            String cacheDir = application.getExternalCacheDir().getParent();
            deleteAudioFiles(new File(cacheDir, "cx-dev#cxstudy"));

            // saveVersion sits inside the try, so if anything above throws the version is not
            // saved.
            migrationStep.saveVersion(getAppContext(), VERSION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks depth first, deleting regular files whose names start with audio; directories stay,
     * and delete results are ignored.
     */
    private void deleteAudioFiles(File file) {
        if (!file.exists()) {
            return;
        }

        File[] files = file.listFiles();
        if (files == null) {
            return;
        }

        for (File file2 : files) {
            if (file2.isFile() && file2.getName().startsWith("audio")) {
                file2.delete();
            } else if (file2.isDirectory()) {
                deleteAudioFiles(file2);
            }
        }
    }
}
