/*
 * Lets the user pick one image from a numbered series of cloud cover images and hands a cropped
 * copy back to the caller. The series comes from one of two places. The launching intent can
 * supply a base URL plus a CloudCoverBean. Otherwise loadCoverByObjectId asks a status endpoint
 * for the base URL and then loadCoverInfo fetches the bean. Both paths append to the shared items
 * list that the adapter shows, and both preselect the first entry. The toolbar's right action
 * sends selectedItem through confirmCover, which downloads remote images with Glide before
 * cropping; onActivityResult returns the crop path under "cutImagePath" and finishes.
 */
package com.elnoren.mobile.group.branch;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.gartetor.to.TData;
import com.elnoren.mobile.group.bean.CloudCoverBean;
import com.elnoren.mobile.group.bean.ImageCloudItem;
import com.elnoren.mobile.resource.ui.CreateSubjectActivity;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.theartofdev.edmodo.cropper.CropImage;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.imaging.GsonProvider;
import app.util2.CommonUtils2;
import app.util2.ToastUtils2;
import app.net.http.HttpHelper;
import app.main.base.statusbar.StatusBarUtil;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base.lifecycle.BaseActivity;
import app.dalnetia.api.TokenManager;
import app.group.listing.ImageCloudAdapter;
import group.topic.detail.CropImageHelper;
import app.book.util.ClickUtils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择云端封面
 */

@NBSInstrumented
public class SelectCloudCoverActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Its right action starts hidden and becomes visible only once at least one cover is listed;
     * tapping it confirms the current selection.
     */
    public CToolbar toolbar;
    /**
     * Large preview of the selected cover, filled by displayImage.
     */
    public ImageView coverView;
    /**
     * Stays hidden until the cover list holds at least one item.
     */
    public TextView descView;

    //封面列表
    public SwipeRecyclerView recyclerView;
    /**
     * Built over the items list itself, so items appended later appear after notifyDataSetChanged.
     */
    public ImageCloudAdapter adapter;
    /**
     * Appended to by initCoverList and loadCoverInfo and never cleared here; entry i is built from
     * index i + 1.
     */
    public List<ImageCloudItem> items = new ArrayList<>();

    /**
     * Null until a list loads, and confirmCover does nothing while it is null; downloadCover
     * replaces its imageUrl with the downloaded file's local path.
     */
    public ImageCloudItem selectedItem;//选中项

    /**
     * Base URL from the "thumbnails" extra, defaulting to an empty string when the extra is
     * absent.
     */
    public String thumbnailsUrl;
    /**
     * Taken from the intent; when it is null, initCoverList shows a toast and closes the screen.
     */
    public CloudCoverBean cloudCoverBean;

    /**
     * Shown while a download or a cloud lookup runs.
     */
    public View loadingView;

    public NBSTraceUnit traceUnit;

    /**
     * The three %s slots are filled in order with objectId, puid and token by loadCoverByObjectId.
     */
    public static String statusUrlFormat = "https://files.example/apis/file/getFileStatus?objectId=%s&puid=%s&_token=%s";

    /**
     * Reads the extras before initCoverList, which builds the list from them. initViews must run
     * before initCoverList because that method touches coverView, descView and the toolbar.
     * Without extras, cloudCoverBean stays null, so the screen closes with a toast.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SelectCloudCoverActivity.class.getName());
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(getWindow(), Color.BLACK, false);
        setContentView(R.layout.activity_layout_select_cloudcover);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            thumbnailsUrl = bundle.getString("thumbnails", "");
            cloudCoverBean = bundle.getParcelable("cloudCoverBean");
        }
        initViews();
        initCoverList();

        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Binds the views and configures the toolbar's right action as a visible "next" button, then
     * hides it until covers exist; the cover strip scrolls horizontally.
     */
    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.top_bar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getTitleView().setText(getString(R.string.topic_learning_cloud_cover));
        toolbar.getRightAction().setText(getResources().getString(R.string.login_regist_next));
        toolbar.getRightAction().setEnabled(true);
        toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
        toolbar.getRightAction().setVisibility(View.GONE);

        descView = (TextView) findViewById(R.id.tv_textdesc);
        descView.setVisibility(View.GONE);
        loadingView = findViewById(R.id.il_load);
        loadingView.setVisibility(View.GONE);
        coverView = (ImageView) findViewById(R.id.iv_imageItem);
        coverView.setOnClickListener(this);
        recyclerView = (SwipeRecyclerView) findViewById(R.id.rv_images);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The left action backs out of the screen; the right action confirms the selected cover.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {

        /**
         * @param ctoolbar
         * @param v        点击的是按钮view
         */
        @Override
        public void onActionClick(CToolbar ctoolbar, View v) {
            if (v == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (v == toolbar.getRightAction()) {
                // Drops taps that ClickUtils.isFastClick(500) flags, so a quick double tap cannot
                // start two downloads or two crops.
                if (ClickUtils.isFastClick(500)) {
                    return;
                }
                confirmCover();
            }
        }
    };

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.iv_imageItem:

                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 确定封面
     */

    private void confirmCover() {
        // Nothing is selected until a cover list has loaded, so early taps are ignored.
        if (selectedItem == null) {
            return;
        }
        String url = selectedItem.getImageUrl();

        if (!TextUtils.isEmpty(url)) {
            // Remote URLs are downloaded first. Any other value is treated as a local path: once
            // downloadCover has rewritten selectedItem to a file path, a second confirm crops that
            // file directly.
            if (url.startsWith("http") || url.startsWith("https")) {
                downloadCover(url);
            } else {
                // The crop result comes back through onActivityResult under request code 203.
                CropImageHelper.startCropWithRequestCode(SelectCloudCoverActivity.this, Uri.fromFile(new File(url)).toString(),
                        CreateSubjectActivity.aspectX,
                        CreateSubjectActivity.aspectY,
                        1, 203);
            }
        }
    }

    /**
     * Wires the adapter to the shared list, then builds one item per entry of cloudCoverBean's
     * data. Only the size of data is used, not its values.
     */
    private void initCoverList() {
        adapter = new ImageCloudAdapter(this, items);
        adapter.setItemClickListener(new ImageCloudAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, ImageCloudItem item) {
                // Stores the position on the item and in the adapter, makes the item the
                // selection, previews its full image and redraws the list so the highlight moves.
                item.setPosition(position);
                // 更新状态，当前图片选中，其他图片取消选中
                adapter.setSelectedPosition(position);
                item.isSelected();
                selectedItem = item;
                displayImage(item, coverView);
                adapter.notifyDataSetChanged();
            }

            @Override
            public int getCurrentPosition() {
                return items.size();
            }
        });
        recyclerView.setAdapter(adapter);
        if (cloudCoverBean != null) {
            List<Integer> data = cloudCoverBean.getData();
            String fileNameFormat = cloudCoverBean.getFileNameFormat();
            // Example: with thumbnailsUrl "T" and fileNameFormat "img_$index.jpg", the loop at i =
            // 0 gives imageUrl "T-orig/img_1.jpg" and thumbnails "T/img_1.jpg".
            String preFix = String.format("-orig/%s", fileNameFormat);
            String preFix2 = String.format("/%s", fileNameFormat);

            if (data != null && !data.isEmpty()) {
                for (int i = 0; i < data.size(); i++) {
                    ImageCloudItem item = new ImageCloudItem();
                    item.setImageUrl(thumbnailsUrl + preFix.replace("$index", i + 1 + ""));
                    item.setThumbnails(thumbnailsUrl + preFix2.replace("$index", i + 1 + ""));
                    items.add(item);
                }
                // Preselecting the first item gives confirmCover a target at once; the description
                // and toolbar action appear only when at least one cover exists.
                if (items != null && !items.isEmpty()) {
                    selectedItem = items.get(0);
                    displayImage(items.get(0), coverView);
                    adapter.notifyDataSetChanged();
                    descView.setVisibility(View.VISIBLE);
                    toolbar.getRightAction().setVisibility(View.VISIBLE);
                }
            }
        } else {
            ToastUtils2.showToast(SelectCloudCoverActivity.this, "暂无封面,请稍后再试");
            finish();
        }
    }

    /**
     * 更新显示封面
     *
     * @param item
     */
    private void displayImage(final ImageCloudItem item, ImageView coverView) {
        String imageUrl = item.getImageUrl();
        String url;
        if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
            url = imageUrl;
        } else {
            url = item.getImageUrl().startsWith("file://") ? item.getImageUrl() : "file://" + item.getImageUrl();
        }
        // Shows bg_img_default as the placeholder image.
        CommonUtils2.loadImage(SelectCloudCoverActivity.this, url, coverView, R.drawable.bg_img_default);
        coverView.setVisibility(View.VISIBLE);
    }

    /**
     * 下载图片
     */
    private void downloadCover(String imgUrl) {
        // Does nothing when CommonUtils2 reports the activity as invalid.
        if (CommonUtils2.isActivityInvalid(this)) return;
        loadingView.setVisibility(View.VISIBLE);
        RequestManager glide = Glide.with(this);
        // asFile makes Glide hand back the downloaded file itself rather than a decoded image.
        RequestBuilder<File> requestBuilder = glide.asFile();
        RequestOptions options = new RequestOptions();
        // Sets the manager's default options to skip transformations and animations.
        options.dontTransform().dontAnimate();
        glide.applyDefaultRequestOptions(options);
        requestBuilder.load(imgUrl);
        // The listener handles both outcomes. Returning false from either callback lets Glide go
        // on to notify the target as usual.
        requestBuilder.listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                // The selection is left as it was, so tapping the right action again retries the
                // download.
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showToast(SelectCloudCoverActivity.this, "下载失败,请点击重试");
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                loadingView.setVisibility(View.GONE);
                // Cropping starts only when the result is an existing regular file.
                if (resource != null && resource.isFile() && resource.exists()) {
                    // From now on selectedItem points at the local copy, so a later confirmCover
                    // goes straight to cropping.
                    selectedItem.setImageUrl(resource.getAbsolutePath());
                    CropImageHelper.startCropWithRequestCode(SelectCloudCoverActivity.this, Uri.fromFile(resource).toString(),
                            CreateSubjectActivity.aspectX,
                            CreateSubjectActivity.aspectY,
                            1, 203);
                }
                return false;
            }
        });
        // A target of its own, unlike submit(), has the listener called on the main thread.
        requestBuilder.into(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, Transition<? super File> transition) {
            }
        });
    }

    /**
     * Acts only on RESULT_OK with request code 203 and non-null data; any other result leaves this
     * screen open. The returned path is the decoded part of the crop URI after its scheme, and an
     * empty path also keeps the screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 203 && data != null) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                Uri resultUri = result.getUri();
                String cutImagePath = resultUri.getSchemeSpecificPart();
                if (!TextUtils.isEmpty(cutImagePath)) {
                    Intent intent = new Intent();
                    intent.putExtra("cutImagePath", cutImagePath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    /**
     * 从云端加载封面
     *
     * @param objectId
     */
    public void loadCoverByObjectId(final String objectId) {
        // An empty objectId sends no request and leaves the spinner hidden.
        if (TextUtils.isEmpty(objectId)) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().execute(new BackgroundTask<TData<CloudObject>>() {
            @Override
            public TData<CloudObject> doInBackground() {
                TData<CloudObject> data;
                try {
                    // The token and puid are read on the background task. Any exception here,
                    // including a failure to read the account, returns null, and a null result
                    // falls into the else branch of onComplete.
                    String token = TokenManager.getInstance().getToken();
                    String puid = AccountManager.getInstance().getCurrentAccount().getPuid();

                    String json = HttpHelper.getText(String.format(statusUrlFormat,
                            objectId + "", puid, token));
                    Gson gson = GsonProvider.getGson();
                    Type type = new TypeToken<TData<CloudObject>>() {
                    }.getType();
                    // Whenever gson is non-null, the NBSGsonInstrumentation branch does the
                    // parsing.
                    data = (TData<CloudObject>) (!(gson instanceof Gson) ? gson.fromJson(json, type)
                            : NBSGsonInstrumentation.fromJson(gson, json, type));
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    return null;
                }
                return data;
            }
        }).setCallback(new TaskCallback<TData<CloudObject>>() {
            @Override
            public void onComplete(TData<CloudObject> data) {
                // Only a result of 1 counts as success; any other result shows the server's
                // errorMsg when one is given and otherwise a generic toast.
                if (data != null && data.getResult() == 1) {
                    CloudObject cloudObject = data.getData();
                    if (cloudObject != null) {
                        String thumbnails = cloudObject.getThumbnails();
                        if (!TextUtils.isEmpty(thumbnails)) {
                            // Drops the final character, so a value of length n becomes its first
                            // n - 1 characters, before it serves as the base URL.
                            thumbnails = thumbnails.substring(0, thumbnails.length() - 1);
                            // The spinner stays visible here; loadCoverInfo's callback hides it.
                            loadCoverInfo(thumbnails);
                        } else {
                            loadingView.setVisibility(View.GONE);
                            ToastUtils2.showToast(SelectCloudCoverActivity.this, "暂无封面,请稍后再试");
                        }

                    } else {
                        ToastUtils2.showToast(SelectCloudCoverActivity.this, "暂无封面,请稍后再试");
                        loadingView.setVisibility(View.GONE);
                    }
                } else {
                    String message = null;
                    if (data != null) {
                        message = data.getErrorMsg();
                    }
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils2.showToast(SelectCloudCoverActivity.this, message);
                    } else {
                        ToastUtils2.showToast(SelectCloudCoverActivity.this, "暂无封面,请稍后再试");
                    }
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showToast(SelectCloudCoverActivity.this, "暂无封面,请稍后再试");
            }
        });
    }

    /**
     * Fetches url + "-orig/info.json" as a CloudCoverBean, then lists covers under url by the same
     * naming rule as initCoverList. New items are appended after any already in the list.
     */
    public void loadCoverInfo(final String url) {

        TaskExecutor.getInstance().execute(new BackgroundTask<CloudCoverBean>() {
            @Override
            public CloudCoverBean doInBackground() {
                CloudCoverBean data;
                try {
                    String json = HttpHelper.getText(url + "-orig/info.json");
                    Gson gson = GsonProvider.getGson();
                    Type type = new TypeToken<CloudCoverBean>() {
                    }.getType();
                    data = (CloudCoverBean) (!(gson instanceof Gson) ? gson.fromJson(json, type)
                            : NBSGsonInstrumentation.fromJson(gson, json, type));
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                return data;
            }
        }).setCallback(new TaskCallback<CloudCoverBean>() {
            @Override
            public void onComplete(CloudCoverBean data) {
                // Hidden whatever the outcome.
                loadingView.setVisibility(View.GONE);
                if (data != null) {
                    List<Integer> cloudCover = data.getData();
                    String fileNameFormat = data.getFileNameFormat();
                    // The same example applies with url as the base: "U" and "img_$index.jpg" give
                    // "U-orig/img_1.jpg" and "U/img_1.jpg" for the first item.
                    String preFix = String.format("-orig/%s", fileNameFormat);
                    String preFix2 = String.format("/%s", fileNameFormat);

                    if (cloudCover != null && !cloudCover.isEmpty()) {
                        for (int i = 0; i < cloudCover.size(); i++) {
                            ImageCloudItem item = new ImageCloudItem();
                            item.setImageUrl(url + preFix.replace("$index", i + 1 + ""));
                            item.setThumbnails(url + preFix2.replace("$index", i + 1 + ""));
                            items.add(item);
                        }
                        if (items != null && !items.isEmpty()) {
                            selectedItem = items.get(0);
                            displayImage(items.get(0), coverView);
                            adapter.notifyDataSetChanged();
                            descView.setVisibility(View.VISIBLE);
                            toolbar.getRightAction().setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A null bean closes the screen, unlike the failures in loadCoverByObjectId,
                    // which leave it open.
                    ToastUtils2.showToast(SelectCloudCoverActivity.this, "暂无封面,请稍后再试");
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showToast(SelectCloudCoverActivity.this, "暂无封面,请稍后再试");
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The lifecycle overrides here and below wrap each super call with NBSAppInstrumentation or
     * NBSApplicationStateMonitor calls keyed by this class's name.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SelectCloudCoverActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SelectCloudCoverActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SelectCloudCoverActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SelectCloudCoverActivity.class.getName());
        super.onStop();
    }
}
