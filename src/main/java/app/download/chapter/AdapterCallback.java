package app.download.chapter;

import android.view.View;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;

/**
 * Actions on one row of the download center list.
 */
public interface AdapterCallback {

    void onItemClick(View view, DownloadTask task);

    void onDeleteClick(View view, DownloadTask task);

    void onEditClick(View view, DownloadTask task);

    /** The state button: pause, continue or retry. */
    void onStateClick(View view, DownloadTask task);
}
