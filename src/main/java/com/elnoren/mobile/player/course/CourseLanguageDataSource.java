/*
 * Supplies subtitle languages to a LanguageListView and applies the chosen one to a
 * CourseVideoPlayer. loadLanguages fetches the course's languages once through VideoRepository,
 * keeps only entries whose status is "success", shows or hides the translate label, and posts the
 * result on languageLiveData, which loadData hands to the list. Selecting an item either restores
 * the player's default subtitle or fetches the item's cloud object from DalneTiaService, caching
 * the outcome on the item as a SubtitleState so later selections reuse it. When the lifecycle
 * owner is destroyed, the owner and player references are dropped.
 */
package com.elnoren.mobile.player.course;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.videoplayer.model.LanguageData;
import com.elnoren.videoplayer.model.LanguageItem;
import com.elnoren.videoplayer.view.LanguageListView;

import app.base.lifecycle.AppLifecycleManager;
import errors.ErrorMessages;
import app.util2.ToastUtils2;
import app.base2.util.StringUtils2;
import app.dalnetia.service.DalneTiaService;
import app.player.video.data.VideoRepository;

import java.util.ArrayList;
import java.util.List;

public class CourseLanguageDataSource extends LanguageListView.DataSource2 {

    public LifecycleOwner lifecycleOwner;
    public CourseVideoPlayer videoPlayer;
    public MediatorLiveData<LanguageData> languageLiveData;
    public String courseId;
    public LanguageData languageData;
    /**
     * Load progress: 0 means nothing requested, 1 means a request is running, 2 means a result
     * (success or error) arrived; any non-zero value stops loadLanguages from fetching again.
     */
    public int loadState;

    public CourseLanguageDataSource(LifecycleOwner lifecycleOwner, CourseVideoPlayer videoPlayer,
                                    String courseId) {
        this.languageLiveData = new MediatorLiveData<>();

        this.lifecycleOwner = lifecycleOwner;
        this.videoPlayer = videoPlayer;
        this.courseId = courseId;

        // The observer unregisters itself on ON_DESTROY before calling release, so the destroyed
        // owner and its player are no longer held here.
        this.lifecycleOwner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    owner.getLifecycle().removeObserver(this);
                    release();
                }
            }
        });
    }

    private void updateTranslateVisibility(LanguageData data) {
        // The label is visible only for result code 1 with a non-empty list; null data or any
        // other result hides it.
        boolean hasTranslate = (data != null)
                && (data.getResult() == 1)
                && (data.getData() != null)
                && !data.getData().isEmpty();
        // videoPlayer is null after release, so late results must not touch it.
        if(videoPlayer!=null && videoPlayer.getTvTranslate()!=null)
        videoPlayer.getTvTranslate().setVisibility(hasTranslate ? View.VISIBLE : View.GONE);
    }

    private void showDefaultSubtitles() {
        if(videoPlayer!=null) {
            videoPlayer.getTvTranslate().setText(R.string.translate);
            // With no default subtitle URL the subtitle is cleared; otherwise the default URL is
            // loaded again.
            if(StringUtils2.isEmpty(videoPlayer.getDefaultSubTitlesUrl())){
                videoPlayer.clearSubtitle();
            }else {
                videoPlayer.setSubtitleUrl(videoPlayer.getDefaultSubTitlesUrl());
            }
        }
    }

    /**
     * 手动触发加载 LanguageData 数据
     */
    public void loadLanguages() {
        // Only the first call with a non-empty courseId fetches; every later call, and any call
        // without a courseId, just reposts the cached languageData, which is null if nothing
        // loaded yet.
        if (StringUtils2.isNotEmpty(courseId) && loadState == 0) {
            languageData = null;
            item = null;
            loadState = 1;
            new VideoRepository().getSubtitleLanguages(courseId).observe(lifecycleOwner, result -> {
                // Loading emissions are ignored so loadState only becomes 2 once a final result
                // arrives.
                if (result.isLoading()) {
                    return;
                }

                loadState = 2;
                if (result.isSuccess()) {
                    // The filtered data is cached before posting so later loadLanguages calls
                    // repost the same object.
                    languageData = filterSuccessItems(result.data);
                    updateTranslateVisibility(languageData);
                    languageLiveData.postValue(languageData);
                } else if (result.isError()) {
                    ToastUtils2.toast(AppLifecycleManager.getInstance().getApplication(),
                            ErrorMessages.toUserMessage(result.message),true);

                    // languageData was cleared before the request, so observers receive null after
                    // an error; loadState stays 2, so no retry happens.
                    languageLiveData.postValue(languageData);
                }
            });
        } else {
            languageLiveData.postValue(languageData);
        }
    }

    public void release() {
        this.lifecycleOwner = null;
        this.videoPlayer = null;
    }

    @Override
    public LiveData<LanguageData> loadData() {
        return languageLiveData;
    }

    /**
     * Filters the given object in place through setData and returns that same object; data that is
     * null, has a result other than 1 or has no list comes back unchanged. Example: statuses
     * success, failed, success leave two items.
     */
    private LanguageData filterSuccessItems(LanguageData data) {
        if (data != null && data.getResult() == 1 && data.getData() != null) {
            List<LanguageItem> items = data.getData();
            List<LanguageItem> filtered = new ArrayList<>();
            for (LanguageItem item : items) {
                if ("success".equals(item.getStatus())) {
                    filtered.add(item);
                }
            }
            data.setData(filtered);
        }
        return data;
    }

    @Override
    public void onItemSelected(LanguageListView container, LanguageItem item) {
        // The selection is stored before any async work so the cloud callback can tell whether it
        // is still the current item.
        this.item = item;

        if (item == null) {
            return;
        }

        if (item.getItemType_().type == 1) {
            /*
             * 显示默认字幕 / 不显示字幕
             */
            showDefaultSubtitles();
            return;
        }
        videoPlayer.getTvTranslate().setText(item.getLangName());
        // An item is marked pending (state 0) before the request, so reselecting it while the
        // request runs skips a second download and plays nothing.
        if (needsCloudDownload(item)) {
            item.setExtObj(new SubtitleState(0, null));
            DalneTiaService.getInstance().getCloudObject("", item.getSrtObjectId())
                    .observe(lifecycleOwner,r->{
                        if (r.isSuccess()) {
                            CloudObject cloudObject = r.data;
                            item.setExtObj(new SubtitleState(1, cloudObject));

                            // The subtitle is applied only if the user has not picked another item
                            // while the download ran.
                            if (this.item == item) {
                                playCloudSubtitle(cloudObject);
                            }
                        } else if (r.isError()) {
                            // State 2 lets needsCloudDownload return true on the next selection,
                            // so a failed download is retried.
                            item.setExtObj(new SubtitleState(2, null));
                            ToastUtils2.toast(AppLifecycleManager.getInstance().getApplication(),
                                    ErrorMessages.toUserMessage(r.message),true);
                        }
                    });
        } else {
            // A finished state carries its cloudObject; a pending one carries null, which
            // playCloudSubtitle ignores.
            if (item.getExtObj() instanceof SubtitleState) {
                playCloudSubtitle(((SubtitleState) item.getExtObj()).cloudObject);
            }
        }
    }

    /**
     * Loads nothing unless the player still exists and the cloud object has a non-empty download
     * URL.
     */
    private void playCloudSubtitle(CloudObject cloudObject) {
        if (videoPlayer != null
                && cloudObject != null && StringUtils2.isNotEmpty(cloudObject.getDownload())) {
            videoPlayer.loadSubtitle(cloudObject.getDownload(), cloudObject.getFilename());
        }
    }

    /**
     * True when the item has no cached state or its last download failed; pending or finished
     * states, and ext objects of any other type, return false.
     */
    private boolean needsCloudDownload(LanguageItem item) {
        if (item.getExtObj() == null) {
            return true;
        }
        if (item.getExtObj() instanceof SubtitleState) {
            return ((SubtitleState) item.getExtObj()).state == 2;
        }
        return false;
    }

    /**
     * Per-item subtitle download state: 0 pending, 1 loaded with cloudObject set, 2 failed.
     */
    public static class SubtitleState {
        public int state;
        public CloudObject cloudObject;

        public SubtitleState(int state, CloudObject cloudObject) {
            this.state = state;
            this.cloudObject = cloudObject;
        }
    }

}
