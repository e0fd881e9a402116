package app.datamigration;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.datamigration.DataMigrationService;

/**
 * The migration dialog of DataMigrationActivity. It binds DataMigrationService, starts the
 * migration and shows its progress in percent; at 100 percent, or when nothing is left to migrate,
 * the activity is closed.
 */
public class DataMigrationFragment extends AppCompatDialogFragment {

    public ProgressBar progressBar;
    public TextView progressText;
    public DataMigrationService.DataMigrationBinder binder;
    public boolean bound;

    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (DataMigrationService.DataMigrationBinder) service;
            binder.getProgress().observe(DataMigrationFragment.this, progressObserver);
            binder.startMigration();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };

    public Observer<Integer> progressObserver = new Observer<Integer>() {
        @Override
        public void onChanged(@Nullable Integer progress) {
            if (progress == null) {
                return;
            }
            showProgress(progress);
            if (progress >= 100) {
                finishMigration();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data_migration, container, false);
        progressBar = view.findViewById(R.id.pb_migration);
        progressText = view.findViewById(R.id.tv_migration_progress);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context context = getContext();
        // The service posts no progress when there is no task, so an empty migration ends here.
        if (!DataMigrationManager.needsMigration(context)) {
            finishMigration();
            return;
        }
        showProgress(0);
        bound = context.bindService(new Intent(context, DataMigrationService.class), connection, Context.BIND_AUTO_CREATE);
    }

    private void showProgress(int progress) {
        progressBar.setProgress(progress);
        progressText.setText(getString(R.string.data_migration_progress, progress));
    }

    private void finishMigration() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public void onDestroy() {
        if (bound) {
            getContext().unbindService(connection);
            bound = false;
        }
        super.onDestroy();
    }
}
