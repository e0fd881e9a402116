package core.common.upload.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elnoren.upload.entity.UploadFileInfo;

import app.lib.upload.UploadManager;
import app.reader.download.DownloadListener;
import core.app.upload.db.UploadRecordDao;

/**
 * Screen-side handle on the upload service: binds to it and forwards calls to its binder. An
 * upload asked for before the binding is made is started once it is.
 */
public class UploadService {

    public Context context;
    public com.elnoren.upload.service.UploadService.UploadBinder binder;
    public UploadFileInfo pendingItem;
    public DownloadListener pendingListener;

    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (com.elnoren.upload.service.UploadService.UploadBinder) service;
            if (pendingItem != null) {
                upload(pendingItem, pendingListener);
                pendingItem = null;
                pendingListener = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };

    public void bind(Context context) {
        this.context = context;
        Intent intent = new Intent(context, com.elnoren.upload.service.UploadService.class);
        context.startService(intent);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void unbind() {
        if (context != null) {
            context.unbindService(connection);
            context = null;
        }
        binder = null;
    }

    /**
     * Records the upload as pending, then hands it to the service.
     */
    public void startUpload(UploadRecordDao dao, UploadFileInfo item, DownloadListener listener) {
        item.setUploadTime(System.currentTimeMillis());
        dao.addUpload(item);
        upload(item, listener);
    }

    public void upload(UploadFileInfo item, DownloadListener listener) {
        if (binder == null) {
            pendingItem = item;
            pendingListener = listener;
            return;
        }
        if (listener != null) {
            binder.upload(item, listener);
        } else {
            binder.upload(item);
        }
    }

    public void cancelUpload(String taskId) {
        // The upload state is static in UploadManager, so this works before the binding is made.
        UploadManager.cancelUpload(taskId);
    }
}
