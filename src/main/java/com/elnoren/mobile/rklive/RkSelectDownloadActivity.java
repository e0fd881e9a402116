package com.elnoren.mobile.rklive;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.liulishuo.okdownload.StatusUtil;

import app.base.lifecycle.BaseActivity;
import app.course.ChapterDbHelper;
import app.course.RkSelectDownloadAdapter;
import app.net.ApiClient;
import app.net.Resource2;
import app.util2.Logger2;
import app.util2.Md5Utils;
import app.util2.ToastUtils2;
import d.g.w.e1.liveapi.LiveApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 经典课程选择下载: lists the chapters of the course (extras "courseId" and "share"); the checked
 * chapters are sent one by one to RkDownloadService with their download address.
 */
public class RkSelectDownloadActivity extends BaseActivity {
    // path inferred: the course download api of LiveApi on the live course host
    public static final String BASE_URL = "https://live-course.example/";
    public static final String VERSION = "v2";

    public CToolbar toolbar;
    public RecyclerView chapterListView;
    public TextView emptyView;
    public Button downloadButton;
    public RkSelectDownloadAdapter adapter;
    public final List<RkChapterEntity> chapters = new ArrayList<>();
    public RkCourseInfoEntity courseInfo;
    public int courseId;
    public String share;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rk_select_download);
        courseId = getIntent().getIntExtra("courseId", 0);
        share = getIntent().getStringExtra("share");
        toolbar = findViewById(R.id.title_bar);
        toolbar.setTitle(R.string.cc_select_download);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View v) {
                if (v == RkSelectDownloadActivity.this.toolbar.getLeftAction()) {
                    finish();
                }
            }
        });
        emptyView = findViewById(R.id.empty_view);
        chapterListView = findViewById(R.id.chapter_list);
        chapterListView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RkSelectDownloadAdapter(chapters);
        adapter.setListener(new RkSelectDownloadAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged() {
                updateDownloadButton();
            }
        });
        chapterListView.setAdapter(adapter);
        downloadButton = findViewById(R.id.btn_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadSelected();
            }
        });
        updateDownloadButton();
        loadChapters();
    }

    private String puid() {
        return AccountManager.getInstance().getCurrentAccount().getPuid();
    }

    private String fid() {
        return AccountManager.getInstance().getCurrentAccount().getFid();
    }

    private void loadChapters() {
        String time = new SimpleDateFormat("yyyyMMddHH").format(new Date());
        String signSrc = "&courseId=" + courseId
                + "&fid=" + fid()
                + "&puid=" + puid()
                + "&time=" + time
                + "&version=" + VERSION + "[YOUR_SIGN_SECRET]";
        ApiClient.withBaseUrl(BASE_URL)
                .create(LiveApi.class)
                .getChapterList(String.valueOf(courseId), fid(), puid(), time, VERSION, Md5Utils.md5Hex(signSrc))
                .observe(this, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> resource) {
                        if (resource == null || resource.isLoading()) {
                            return;
                        }
                        if (resource.isSuccessful()) {
                            showChapters(resource.data);
                        } else {
                            showEmpty();
                        }
                    }
                });
    }

    /**
     * The answer's "data" holds the course ("courseName", "classify", "expiryTime") and its
     * chapters in "list" ("id", "chapterName", "chapterIndex", "teacher"); field names inferred.
     */
    private void showChapters(String response) {
        chapters.clear();
        try {
            JSONObject data = new JSONObject(response).optJSONObject("data");
            if (data != null) {
                String timeStamp = String.valueOf(System.currentTimeMillis());
                courseInfo = new RkCourseInfoEntity();
                courseInfo.setId(courseId);
                courseInfo.setPuid(puid());
                courseInfo.setCourseName(data.optString("courseName"));
                courseInfo.setClassify(data.optString("classify"));
                courseInfo.setShare(share);
                courseInfo.setExpiryTime(data.optString("expiryTime"));
                courseInfo.setTimeStamp(timeStamp);
                HashMap<Integer, RkChapterEntity> saved = savedChapters();
                JSONArray list = data.optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    RkChapterEntity chapter = new RkChapterEntity();
                    chapter.setId(item.optInt("id"));
                    chapter.setCourseId(courseId);
                    chapter.setChapterName(item.optString("chapterName"));
                    chapter.setChapterIndex(item.optInt("chapterIndex", i + 1));
                    chapter.setTeacher(item.optString("teacher"));
                    chapter.setClassify(courseInfo.getClassify());
                    chapter.setCourseName(courseInfo.getCourseName());
                    chapter.setShare(share);
                    chapter.setExpiryTime(courseInfo.getExpiryTime());
                    chapter.setPuid(puid());
                    chapter.setTimeStamp(timeStamp);
                    // -1 matches no download state, so a chapter never stored shows its checkbox.
                    chapter.setDownloadStatus(-1);
                    RkChapterEntity local = saved.get(chapter.getId());
                    if (local != null) {
                        chapter.setDownloadStatus(local.getDownloadStatus());
                        chapter.setUnzipStatus(local.getUnzipStatus());
                        chapter.setFilePath(local.getFilePath());
                        chapter.setSubRoomId(local.getSubRoomId());
                    }
                    chapters.add(chapter);
                }
            }
        } catch (Exception e) {
            Logger2.error("rk", Log.getStackTraceString(e));
        }
        adapter.notifyDataSetChanged();
        if (chapters.isEmpty()) {
            showEmpty();
        } else {
            emptyView.setVisibility(View.GONE);
            chapterListView.setVisibility(View.VISIBLE);
        }
        updateDownloadButton();
    }

    /**
     * The chapters of this course already stored for the account, by chapter id.
     */
    private HashMap<Integer, RkChapterEntity> savedChapters() {
        HashMap<Integer, RkChapterEntity> map = new HashMap<>();
        for (RkChapterEntity chapter : ChapterDbHelper.getInstance(this).queryChapters("puid=? and course_id=?", null,
                String.valueOf(puid()), String.valueOf(courseId))) {
            map.put(chapter.getId(), chapter);
        }
        return map;
    }

    private void showEmpty() {
        emptyView.setText(R.string.cc_chapter_load_failed);
        emptyView.setVisibility(View.VISIBLE);
        chapterListView.setVisibility(View.GONE);
    }

    private List<RkChapterEntity> selectedChapters() {
        List<RkChapterEntity> selected = new ArrayList<>();
        for (RkChapterEntity chapter : chapters) {
            if (chapter.isSelected()) {
                selected.add(chapter);
            }
        }
        return selected;
    }

    private void updateDownloadButton() {
        int count = selectedChapters().size();
        downloadButton.setText(getString(R.string.cc_download_selected, count));
        downloadButton.setEnabled(count > 0);
    }

    private void downloadSelected() {
        for (RkChapterEntity chapter : selectedChapters()) {
            chapter.setSelected(false);
            requestResource(chapter);
        }
        updateDownloadButton();
    }

    /**
     * Asks for the chapter's download address ("downloadUrl") and unzip password ("subRoomId")
     * under "data" (field names inferred), then hands the chapter to the download service.
     */
    private void requestResource(final RkChapterEntity chapter) {
        String time = new SimpleDateFormat("yyyyMMddHH").format(new Date());
        String signSrc = "&chapterId=" + chapter.getId()
                + "&courseId=" + courseId
                + "&fid=" + fid()
                + "&puid=" + puid()
                + "&time=" + time
                + "&version=" + VERSION + "[YOUR_SIGN_SECRET]";
        ApiClient.withBaseUrl(BASE_URL)
                .create(LiveApi.class)
                .getResourceInfo(puid(), String.valueOf(courseId), String.valueOf(chapter.getId()), fid(), time,
                        VERSION, Md5Utils.md5Hex(signSrc))
                .observe(this, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> resource) {
                        if (resource == null || resource.isLoading()) {
                            return;
                        }
                        String url = null;
                        if (resource.isSuccessful()) {
                            try {
                                JSONObject data = new JSONObject(resource.data).optJSONObject("data");
                                if (data != null) {
                                    url = data.optString("downloadUrl", null);
                                    chapter.setSubRoomId(data.optString("subRoomId"));
                                }
                            } catch (Exception e) {
                                Logger2.error("rk", Log.getStackTraceString(e));
                            }
                        }
                        if (url == null || url.isEmpty()) {
                            ToastUtils2.showToast(RkSelectDownloadActivity.this, R.string.cc_no_download_url);
                            return;
                        }
                        chapter.setDownloadUrl(url);
                        startDownloadService(chapter);
                    }
                });
    }

    private void startDownloadService(RkChapterEntity chapter) {
        Intent intent = new Intent(this, RkDownloadService.class);
        intent.putExtra(RkDownloadService.TIME_STAMP_KEY, chapter.getTimeStamp());
        intent.putExtra(RkDownloadService.COURSE_INFO_KEY, courseInfo);
        ArrayList<RkChapterEntity> chapterList = new ArrayList<>(1);
        chapterList.add(chapter);
        intent.putParcelableArrayListExtra(RkDownloadService.CHAPTER_INFO_KEY, chapterList);
        HashMap<String, String> downloadInfo = new HashMap<>(1);
        downloadInfo.put(chapter.getTag(), chapter.getDownloadUrl());
        intent.putExtra(RkDownloadService.DOWNLOAD_INFO_KEY, downloadInfo);
        intent.putExtra(RkDownloadService.SHARE_INFO_KEY, share);
        HashMap<String, String> passwords = new HashMap<>(1);
        passwords.put(chapter.getTag(), chapter.getSubRoomId());
        intent.putExtra(RkDownloadService.PASSWORD_INFO_KEY, passwords);
        startService(intent);
        // Shown as pending until the service reports progress.
        chapter.setDownloadStatus(StatusUtil.Status.PENDING.ordinal());
        adapter.notifyDataSetChanged();
    }
}
