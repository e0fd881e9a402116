package app.cloud;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.gartetor.loader.Result;

import app.cloud.upload.UploadManager;

/**
 * Saves a local file into a chosen cloud folder. A shared folder (one with share info) goes
 * through the share uploader; any other folder is a plain upload into that folder. Only failures
 * are reported back.
 */
public class CloudUploader {

    public static volatile CloudUploader instance;

    public Context appContext;

    public CloudUploader(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static CloudUploader get(Context context) {
        if (instance == null) {
            synchronized (CloudUploader.class) {
                if (instance == null) {
                    instance = new CloudUploader(context);
                }
            }
        }
        return instance;
    }

    public interface OnFailureListener {
        void onFailure(int code, String message);
    }

    /**
     * file is the picked cloud document (may be null), folder the target folder.
     */
    public void upload(Activity activity, Uri uri, DalneTiaFile1 file, DalneTiaFile1 folder, final OnFailureListener listener) {
        if (uri == null || folder == null) {
            return;
        }
        if (folder.getShareInfo() != null) {
            cloud.belrafen.upload.CloudUploader.getInstance().uploadFromUri((LifecycleOwner) activity, uri, folder,
                    new Observer<Result>() {
                        @Override
                        public void onChanged(@Nullable Result result) {
                            notifyFailure(result, listener);
                        }
                    });
            return;
        }
        UploadManager.getInstance().upload((LifecycleOwner) activity, null, uri, folder.getResid(), new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object value) {
                if (value instanceof Result) {
                    notifyFailure((Result) value, listener);
                }
            }
        });
    }

    private void notifyFailure(Result result, OnFailureListener listener) {
        if (result != null && result.getStatus() != 1 && listener != null) {
            listener.onFailure(result.getStatus(), result.getMessage());
        }
    }
}
