package app.download.chapter2;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadcenter.ui.DownloadCenterFragment;

import app.base.BaseFragment;
import app.download.chapter.AdapterCallback;
import app.download.chapter.ChapterDownloader;
import app.download.storage.DownloadManager;
import app.mobile.feature.download.ChapterAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded chapters of one special package, opened from the download center with the
 * special's key as "parentId". A finished chapter opens offline; the others can be paused,
 * continued or deleted.
 */
public class DownloadChapterFragment extends BaseFragment implements View.OnClickListener {

    public Activity activity;
    public String parentId;
    public ArrayList<DownloadTask> tasks = new ArrayList<>();
    public ChapterAdapter adapter;
    public DownloadManager downloadManager;

    public TextView titleView;
    public Button leftButton;
    public ListView listView;
    public View emptyView;

    public static DownloadChapterFragment newInstance(Bundle args) {
        DownloadChapterFragment fragment = new DownloadChapterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        downloadManager = DownloadManager.getInstance(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_downloadcenter, container, false);
        titleView = rootView.findViewById(R.id.tvTitle);
        leftButton = rootView.findViewById(R.id.btnLeft);
        listView = rootView.findViewById(R.id.listview);
        emptyView = rootView.findViewById(R.id.showEmpty);
        rootView.findViewById(R.id.tvSize).setVisibility(View.GONE);
        leftButton.setOnClickListener(this);

        Bundle args = getArguments();
        parentId = args != null ? args.getString("parentId") : null;
        titleView.setText(R.string.downloadres_chapterDownload_title);

        adapter = new ChapterAdapter(activity, tasks);
        adapter.setCallback(new AdapterCallback() {
            @Override
            public void onItemClick(View view, DownloadTask task) {
                ChapterDownloader.getInstance().openDownloadedChapter(activity, task, downloadManager);
            }

            @Override
            public void onDeleteClick(View view, final DownloadTask task) {
                new CustomerDialog(activity)
                        .setMessage(activity.getString(R.string.downloadres_chapterDownload_isDeleteItem))
                        .setOkButton(activity.getString(R.string.downloadres_chapterDownload_delete), (dialog, which) -> deleteTask(task))
                        .setCancelButton(activity.getString(R.string.downloadres_no), null)
                        .show();
            }

            @Override
            public void onEditClick(View view, DownloadTask task) {
            }

            @Override
            public void onStateClick(View view, DownloadTask task) {
                if (task.getDownloadState() == DownloadState.DOWNLOADING
                        || task.getDownloadState() == DownloadState.INITIALIZE) {
                    downloadManager.pauseTask(task);
                } else if (task.getDownloadState() != DownloadState.FINISHED) {
                    downloadManager.startTask(task);
                }
                adapter.notifyDataSetChanged();
            }
        });
        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTasks();
    }

    /**
     * Chapters whose whole size is downloaded are shown (and stored) as finished.
     */
    public void refreshTasks() {
        tasks.clear();
        if (parentId != null) {
            List<DownloadTask> list = downloadManager.getTasksByEnclosure(parentId);
            for (DownloadTask task : list) {
                if (task.getDownloadState() != DownloadState.FINISHED && task.getTotalSize() > 0
                        && task.getFinishedSize() == task.getTotalSize()) {
                    task.setDownloadState(DownloadState.FINISHED);
                    downloadManager.updateTask(task);
                }
                tasks.add(task);
            }
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void deleteTask(DownloadTask task) {
        downloadManager.deleteTask(task);
        tasks.remove(task);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
        DownloadCenterFragment.sendRefreshBroadcast(activity);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLeft) {
            activity.finish();
        }
    }
}
