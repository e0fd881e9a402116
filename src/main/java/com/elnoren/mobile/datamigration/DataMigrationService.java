/*
 * Runs all registered data migrations on a background thread and reports progress as a percentage.
 * Clients bind to get DataMigrationBinder, observe getProgress and call startMigration. The
 * progress LiveData and the lock are static, so every instance posts to the same observers and
 * only one migration runs at a time in the process. A run first calls
 * DataMigrationManager.runMigrations, then walks each step's tasks, skipping those whose version
 * is already reached. It posts progress after each task and after a failed step.
 */
package com.elnoren.mobile.datamigration;

import android.app.Service;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import app.base2.task.BackgroundTask;
import app.base2.task.TaskExecutor;
import app.datamigration.DataMigrationManager;
import app.datamigration.MigrationStep;
import app.datamigration.MigrationTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class DataMigrationService extends Service {
    
    /**
     * Posted from the worker thread with postValue, so main-thread observers may see only the
     * latest of several quick posts.
     */
    public static MediatorLiveData<Integer> progressLiveData = new MediatorLiveData<>();
    /**
     * One permit: a second migration blocks in acquire until the first one releases it.
     */
    public static final Semaphore migrationLock = new Semaphore(1);
    
    public class DataMigrationBinder extends Binder {
        public LiveData<Integer> getProgress() {
            return getProgressLiveData();
        }

        public void startMigration() {
            DataMigrationService.startMigration(DataMigrationService.this);
        }
    }

    public static void startMigration(DataMigrationService dataMigrationService) {
        dataMigrationService.runMigration();
    }
    
    public DataMigrationBinder binder = new DataMigrationBinder();

    public DataMigrationService() {
    }

    public static Semaphore getMigrationLock() {
        return migrationLock;
    }

    private void runMigration() {
        TaskExecutor.getInstance().submit(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                // Records whether the permit was taken, so an interrupted acquire does not release
                // a permit it never held.
                boolean acquired = false;
                try {
                    // A second call to runMigration, even from another instance, waits here until
                    // the running migration has finished.
                    getMigrationLock().acquire();
                    acquired = true;

                    DataMigrationManager.runMigrations(getApplicationContext());
                    // Copies the static list so that both loops below walk the same steps.
                    List<MigrationStep> steps = new ArrayList<>();
                    steps.addAll(DataMigrationManager.migrations);
                    // The total counts every task, including those skipped later; for example,
                    // steps with 3 and 2 tasks give 5.
                    int totalTaskCount = 0;
                    for (MigrationStep step : steps) {
                        totalTaskCount += step.getTasks().size();
                    }
                    int finishedTaskCount = 0;
                    for (MigrationStep step : steps) {
                        List<MigrationTask> tasks = step.getTasks();
                        int i = 0;
                        try {
                            for (; i < tasks.size(); i++) {
                                // Counted before running, so skipped tasks still advance progress;
                                // the third of five tasks posts 60.
                                finishedTaskCount++;
                                MigrationTask task = tasks.get(i);
                                if (!step.isVersionReached(getApplicationContext(), task.version)) {
                                    task.run(step);
                                }
                                getProgressLiveData().postValue(getProgressPercent(DataMigrationService.this, finishedTaskCount, totalTaskCount));
                            }
                        }
                        catch (Throwable e) {
                            // Catching Throwable lets the next step run even after an Error in
                            // this one. Failing at index i has already counted i + 1 tasks, so the
                            // count is topped up to the full step: with 3 done before a 4-task
                            // step that fails at i = 1, the count is 5, then 5 - 1 - 1 + 4 = 7 = 3
                            // + 4.
                            e.printStackTrace();
                            // skip the remaining tasks of this step
                            finishedTaskCount = finishedTaskCount - i - 1 + tasks.size();
                            getProgressLiveData().postValue(getProgressPercent(DataMigrationService.this, finishedTaskCount, totalTaskCount));
                        }
                    }
                }
                catch (InterruptedException e) {
                    // Interrupted while waiting: no migration runs, and because acquired is still
                    // false nothing is released.
                    e.printStackTrace();
                }
                finally {
                    if (acquired) {
                        getMigrationLock().release();
                    }
                }
                return null;
            }
        }).execute();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The same binder object is returned for every bind.
        return binder;
    }

    public static MediatorLiveData getProgressLiveData() {
        return progressLiveData;
    }

    /**
     * Rounds up: 1 of 3 gives 33.3 and reports 34, and all tasks done reports 100.
     */
    private int calculatePercent(int finishedTaskCount, int totalTaskCount) {
        float ratio = finishedTaskCount / (float) totalTaskCount;
        return (int) Math.ceil(ratio * 100);
    }

    public static int getProgressPercent(DataMigrationService dataMigrationService, int finishedTaskCount, int totalTaskCount) {
        return dataMigrationService.calculatePercent(finishedTaskCount, totalTaskCount);
    }
}
