/*
 * Builds a discussion topic from a title, up to maxImages pictures and two settings (timeLong,
 * noAllowReply), then either saves it (MODE_SAVE) or publishes it to a class (MODE_START). Picked
 * or captured images live in images, and displayImages mirrors them with an add tile at the end
 * for the grid. checkAndSubmit decides whether uploadImages must run first, then routes to
 * submitTopic (save) or saveTopicWithPic (publish). A successful response goes through
 * onSaveResult or handleTopicResult, which notify EventBus, the web page keyed by webId and any
 * waiting caller, then finish. When started with an editClassTask, loadCourse refreshes the course
 * and observeTopicLoad fills the form from the server.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.course.bean.DiscussImage;
import com.elnoren.mobile.course.bean.DiscussionDetail;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.TaskGroup;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.elnoren.mobile.dalnetia.bean.PreviewConfig;
import com.gartetor.loader.Result;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.course.CourseLoader;
import app.base.lifecycle.BaseActivity;
import app.base.lifecycle.MessageBus;
import app.json.GsonFactory;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import cloud.belrafen.upload.CloudUploadHelper;
import app.options.ActionSheet;
import app.course.live.MobileLearnRepository;
import app.api.ApiUrls;
import app.classtask.TaskGroupPicker;
import group.topic.detail.TopicBodyFragment;
import app.imaging.GsonProvider;
import app.util2.ToastUtils2;
import app.util2.StringUtils3;
import app.web.page.SessionKeyProvider;
import app.list.KeyboardUtils;
import app.chat.model.IntHolder;
import app.attachment.videoupload.AttachmentSender;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班课话题讨论
 */
@NBSInstrumented
public class ClassTopicDiscussionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Distinct request codes, so onActivityResult can tell which child screen is answering.
     */
    public final static int REQUEST_CAMERA = 0x0000AA01;
    public final static int REQUEST_PICK = 0x0000AA02;
    public final static int REQUEST_GALLERY = 0x0000AA03;
    public final static int REQUEST_CLAZZ = 0x0000AA04;
    public final static int REQUEST_SETTING = 0x0000AA05;
    /**
     * Passed into checkAndSubmit and its callees to pick the save path or the publish path; the
     * mode field also keeps the last button tapped so the class picker result knows whether to
     * publish.
     */
    public final static int MODE_SAVE = 0;  //保存草稿箱
    public final static int MODE_START = 1; // 直接发布
    /**
     * checkAndSubmit compares the trimmed title length with this value, and the same number is
     * formatted into its toast.
     */
    public final static int MAX_THEME_LENGTH = 200;
    /**
     * When from equals this value, the requests carry isTeachingCalendar=1, Save submits without
     * the task group picker, and a successful save without a classTask returns the attachment to
     * the caller.
     */
    public final static int FROM_TEACHING_CALENDAR = 0x00003333;

    public CToolbar toolbar;
    public View optionBar;
    public EditText themeInput;
    public ImageView cameraView;
    public TopicGridView imageGrid;
    public TextView saveView, startView;
    public View waitView;
    /**
     * Cap on attached images; tryAddImage refuses once images holds this many, and the camera and
     * album get the remaining slots (for example 9 - 3 = 6 when three are attached).
     */
    public int maxImages = 9;
    /**
     * images holds only real pictures; displayImages holds the same objects in the same order plus
     * addPlaceholder last, so a real picture's grid position is also its index in images.
     */
    public ArrayList<DiscussImage> images = new ArrayList<>();
    public List<DiscussImage> displayImages = new ArrayList<>();  //实际显示的图片
    /**
     * Grid tile with the ADD select type; it is created in initViews and must exist before any
     * image list is rebuilt.
     */
    public DiscussImage addPlaceholder;
    /**
     * Last button pressed; read by the REQUEST_CLAZZ result branch to decide whether to publish
     * right after a class is chosen.
     */
    public int mode;
    public Course course;
    public Clazz clazz;
    /**
     * Classes returned by the class picker; submitTopic joins their ids with commas, and on
     * publish the first one becomes clazz.
     */
    public ArrayList<Clazz> selectedClazzes = new ArrayList<>();
    public TaskGroup taskGroup;
    public TaskGroupPicker groupPicker;
    /**
     * 60 * 1000 * 60 * 24 = 86,400,000 ms; replaced by the settings screen result or by the loaded
     * topic detail.
     */
    public long timeLong = 60 * 1000 * 60 * 24; //话题讨论持续时间 一天
    /**
     * Sent as-is under noAllowReply in every request; set by the settings screen or by the loaded
     * detail.
     */
    public int noAllowReply = 0; //是否允许回复
    //由教学日历创建话题 区别于从js桥接进入
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    /**
     * Read from the "from" extra, defaulting to 0, and compared with MODE_ONE, MODE_TWO and
     * FROM_TEACHING_CALENDAR.
     */
    public int from = 0;
    /**
     * JSON object text; each of its keys is copied as a string into every request map after the
     * fixed keys, so a key already present is overwritten.
     */
    public String extraInfo = "";
    /**
     * Kept in a field so the sheet object lives while shown; a new one is built on every call to
     * showImageSourceDialog.
     */
    public ActionSheet actionSheet;

    /**
     * Non-null when editing an existing task; it hides the settings action and option bar until
     * the detail loads, sends saves through postTopic, and adds activePriId to the publish
     * request.
     */
    public ClassTask classTask;


    /**
     * The right action opens the settings screen with the current duration and reply flag; its
     * answer comes back under REQUEST_SETTING. The left action closes without saving.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar bar, View v) {
            if (v == toolbar.getRightAction()) {
                Bundle bundle = new Bundle();
                bundle.putLong("time", timeLong);
                bundle.putInt("noAllowReply", noAllowReply);
                TopicDiscussionSettingActivity.startForResult(ClassTopicDiscussionActivity.this, bundle, REQUEST_SETTING);
            } else if (v == toolbar.getLeftAction()) {
                finish();
            }
        }
    };
    /**
     * Key for SessionKeyProvider; when set, the success handlers push the class info and
     * attachment JSON to that web fragment.
     */
    public String webId;     //web的id

    /**
     * Binds views and wires listeners; it reads classTask, so onCreate must set that field first.
     */
    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.topBar);
        optionBar = findViewById(R.id.option_bar);
        themeInput = (EditText) findViewById(R.id.etTheme);
        themeInput.requestFocus();
        cameraView = (ImageView) findViewById(R.id.ivCamera);
        imageGrid = (TopicGridView) findViewById(R.id.imgGrid);
        saveView = (TextView) findViewById(R.id.tvSave);
        startView = (TextView) findViewById(R.id.tvStart);
        waitView = findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);
        toolbar.getRightAction().setText(R.string.setting);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getRightAction().setTextColor(Color.parseColor("#0099ff"));
        // A new topic shows settings and options at once; an edited one waits for showDetail to
        // reveal them after the server data arrives.
        if (classTask == null) {
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            optionBar.setVisibility(View.VISIBLE);
        } else {
            toolbar.getRightAction().setVisibility(View.GONE);
            optionBar.setVisibility(View.GONE);
        }
        toolbar.getTitleView().setText(R.string.attach_topic);
        // The adapter is built over displayImages; every later change to that list is followed by
        // imageGrid.notifyDataChanged().
        final TopicDiscussionImageAdapter adapter = new TopicDiscussionImageAdapter(this, displayImages);
        imageGrid.setAdpter(adapter);
        imageGrid.setOnItemClickListener(new TopicGridView.ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // A null image for the position means nothing to act on, so the tap is ignored.
                DiscussImage image = adapter.getImage(position);
                if (image == null) {
                    return;
                }

                // The add tile opens the source picker; any other tile opens the preview gallery
                // at that index, which matches its index in images because the add tile is last.
                if (image.getSelectType() == TopicDiscussionImageAdapter.SELECT_TYPE.SELECT_TYPE_ADD.ordinal()) {
                    tryAddImage();
                } else {
                    openGallery(position);
                }
            }
        });

        adapter.setListener(new TopicDiscussionImageAdapter.OnImageDeleteListener() {
            @Override
            public void onDeleteClick(final int position) {
                // Deletion goes through a confirmation dialog; removeImage runs only from its OK
                // button.
                confirmDeleteImage(position);
            }
        });
        cameraView.setOnClickListener(this);
        saveView.setOnClickListener(this);
        saveView.setVisibility(View.VISIBLE);
        startView.setOnClickListener(this);

        // The add tile is marked by the ordinal of SELECT_TYPE_ADD, the same value onItemClick
        // tests.
        addPlaceholder = new DiscussImage();
        addPlaceholder.setSelectType(TopicDiscussionImageAdapter.SELECT_TYPE.SELECT_TYPE_ADD.ordinal());
    }

    /**
     * Hides the keyboard so the sheet is not covered, then either shows a toast with the limit
     * (for example 9 when nine images are attached) or offers camera and album.
     */
    public void tryAddImage() {
        KeyboardUtils.hideSoftInput(getWindow().getDecorView());

        if (images.size() >= maxImages) {
            ToastUtils2.showMessage(this, String.format(getString(R.string.discussion_pic_max), maxImages));
        } else {
            showImageSourceDialog();
        }
    }

    /**
     * Removes the same index from both lists, which works because real images keep identical
     * positions in each; when the last picture goes, the grid is hidden and the camera icon shown
     * again.
     */
    private void removeImage(int position) {
        images.remove(position);
        displayImages.remove(position);
        imageGrid.notifyDataChanged();
        //重新布局
        int count = images.size();
        if (count == 0) {
            imageGrid.setVisibility(View.GONE);
            cameraView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasClassTask() {
        return classTask != null;
    }

    /**
     * Hands every current picture to the preview gallery with the tapped index; the edited list
     * returns under REQUEST_GALLERY and replaces both lists.
     */
    private void openGallery(int pos) {
        Intent intent = new Intent();
        intent.setClass(ClassTopicDiscussionActivity.this, AlbumGalleryActivity.class);
        intent.putExtra("selectedBmp", buildAlbumItems());
        intent.putExtra("position", pos);
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * Converts each image for preview: one with a local Uri becomes a local path item, any other
     * one becomes a server item by URL. Every item gets edit, replace and option flags set to 1,
     * and null entries are skipped.
     */
    private ArrayList<AlbumItem> buildAlbumItems() {
        final ArrayList<AlbumItem> albumItems = new ArrayList<>();
        if (images != null && !images.isEmpty()) {
            for (DiscussImage image : images) {
                if (image == null) {
                    continue;
                }
                AlbumItem item = new AlbumItem();
                if (image.getUri() != null) {
                    item.setFromServer(false);
                    item.setMediaPath(image.getUri().getPath());
                } else {
                    item.setFromServer(true);
                    item.setMediaUrl(image.getImageUrl());
                }
                PreviewConfig previewConfig = item.getConfig();
                if (previewConfig == null) {
                    previewConfig = new PreviewConfig();
                }
                previewConfig.setEdit(1);
                previewConfig.setReplace(1);
                previewConfig.setShowOpt(1);
                item.setConfig(previewConfig);
                albumItems.add(item);
            }
        }
        return albumItems;
    }

    /**
     * Limits the camera to the free slots, so with 7 of 9 attached it may return at most 2.
     */
    private void openCamera() {
        JCameraConfig.JCameraConfigBuilder jCameraConfigBuilder = new JCameraConfig.JCameraConfigBuilder();
        jCameraConfigBuilder.withMaxImage(maxImages - images.size());
        jCameraConfigBuilder.withVideoNeedCompress(true);
        jCameraConfigBuilder.withStatus(257);
        // During an active voice call the camera gets a single-option message to show instead of
        // normal capture.
        if (VoiceCallManager.isActive()) {
            jCameraConfigBuilder.withSingleOptMessage("正在语音通话，请稍后再试");
        }
        JCameraConfig jCameraConfig = jCameraConfigBuilder.build();
        JCameraActivity.start(ClassTopicDiscussionActivity.this, jCameraConfig, REQUEST_CAMERA);
    }

    /**
     * Two-button dialog: Cancel only dismisses, and Delete removes the image at the position
     * captured when the dialog was built.
     */
    private void confirmDeleteImage(final int position) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setTitleText(getResources().getString(R.string.course_discuss_img_delete));
        dialog.setCancelButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.setOkButton(getResources().getString(R.string.delete),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeImage(position);
                    }

                });
        dialog.show();
    }

    /**
     * Order sets the sheet order; showImageSourceDialog matches the chosen text against these same
     * resources, so labels and checks must stay in step.
     */
    private List<String> getPickerOptions() {
        List<String> options = new ArrayList<>();
        options.add(getResources().getString(R.string.choose_camera));
        options.add(getResources().getString(R.string.choose_pick));
        return options;
    }

    /**
     * The choice is recognised by its text rather than its index; cancelling does nothing.
     */
    private void showImageSourceDialog() {
        actionSheet = new ActionSheet();
        actionSheet.init(this, getPickerOptions());
        actionSheet.setListener(new ActionSheet.ActionSheetListener() {

            @Override
            public void onItemClick(String text) {

                if (StringUtils3.isEqual(text,
                        getResources().getString(R.string.choose_camera))) {
                    openCamera();
                } else if (StringUtils3.isEqual(text,
                        getResources().getString(R.string.choose_pick))) {
                    pickImages(ClassTopicDiscussionActivity.this, REQUEST_PICK);
                }
            }

            @Override
            public void onCancel() {
            }
        });
        actionSheet.show(toolbar);
    }


    /**
     * Dispatches by request code; each branch checks its own result code and data, because the
     * branches differ in what they accept.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK camera result whose getOptMode() is 1 is used; each returned Uri is
        // appended in order.
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK && data != null) {
                JCameraResult jCameraResult = data.getParcelableExtra("data");
                if (jCameraResult == null || jCameraResult.getOptMode() != 1) {
                    return;
                }
                // This local list shadows the images field; inside the loop, addImage still
                // appends to the field.
                List<Uri> images = jCameraResult.getImageUris();
                if (images == null || images.isEmpty()) {
                    return;
                }
                for (Uri i : images) {
                    addImage(i);
                }
            }
        } else if (requestCode == REQUEST_PICK) { //相册选择
            // The album result is parsed only on RESULT_OK; an empty selection leaves the pictures
            // unchanged.
            if (resultCode == RESULT_OK) {
                final List<Uri> selectedList = AlbumSelector.parseResult(data).getSelectedList();
                if (selectedList.isEmpty()) {
                    return;
                }
                for (Uri item : selectedList) {
                    addImage(item);
                }
            }
        } else if (requestCode == REQUEST_CLAZZ) {
            // Any result with data replaces the chosen classes, even without a RESULT_OK check; a
            // result without data keeps the previous choice.
            if (data == null) {
                return;
            }
            selectedClazzes.clear();
            Bundle result = data.getExtras();
            ArrayList<Clazz> classes = result.getParcelableArrayList("selectedClazz");
            if (classes != null) {
                selectedClazzes.addAll(classes);
            }

            // After tapping Publish with no class, the first chosen class becomes clazz, the
            // previous screen is told of the class change, and publishing continues at once.
            if (mode == MODE_START && !selectedClazzes.isEmpty()) {
                clazz = selectedClazzes.get(0);
                if (previousActivity() != null && previousActivity() instanceof MessageBus) {
                    Bundle data2 = new Bundle();
                    data2.putString("value", buildClassChangeJson(clazz.id));
                    ((MessageBus) previousActivity()).sendMessage(14720, data2);
                }
                checkAndSubmit(mode);
            }
            // Keeps the group picker's class count in step, using 0 when no list came back.
            if (groupPicker != null) {
                groupPicker.setSelectedCount(classes != null ? classes.size() : 0);
            }
        } else if (requestCode == REQUEST_GALLERY) {
            // The gallery result rebuilds the whole list: a local path becomes a file Uri, and a
            // server URL reuses the matching old DiscussImage so its objectid, size and dimensions
            // survive for uploadImages.
            if (resultCode != RESULT_OK) {
                return;
            }
            if (data == null) {
                return;
            }
            List<AlbumItem> selected = (List<AlbumItem>) data.getSerializableExtra("selectedBmp");
            List<DiscussImage> imageList = new ArrayList<>();
            for (AlbumItem item : selected) {
                DiscussImage image = new DiscussImage();
                String path = item.getMediaPath();
                if (StringUtils2.isNotEmpty(path)) {
                    image.setUri(Uri.fromFile(new File(path)));
                } else if (StringUtils2.isNotEmpty(item.getMediaUrl())) {
                    image.setImageUrl(item.getMediaUrl());
                    for (DiscussImage old : images) {
                        if (old != null && StringUtils3.isEqual(item.getMediaUrl(), old.getImageUrl())) {
                            image = old;
                            break;
                        }
                    }
                }
                imageList.add(image);
            }

            // Replaces both lists; items removed in the gallery disappear here.
            setImages(imageList);
        } else if (requestCode == REQUEST_SETTING) {
            // Missing extras fall back to 0 for both the duration and the reply flag.
            if (resultCode != RESULT_OK || data == null) {
                return;
            }
            timeLong = data.getLongExtra("time", 0);
            noAllowReply = data.getIntExtra("noAllowReply", 0);
        }
    }

    /**
     * Loads the edited topic by the task's aid; the spinner follows the loading state and a
     * success fills the form through showDetail.
     */
    private void observeTopicLoad() {
        String url = ApiUrls.activeInfoUrl(classTask.getAid());
        MobileLearnRepository.getInstance().fetchStatusRaw(url).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource2) {
                if (resource2.isLoading()) {
                    waitView.setVisibility(View.VISIBLE);
                } else if (resource2.isSuccess()) {
                    waitView.setVisibility(View.GONE);
                    showDetail(resource2.data);
                } else if (resource2.isError()) {
                    waitView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Casts the payload to DiscussionDetail, puts the title in with the cursor at its end, and
     * replaces the pictures with the server ones plus the add tile. It then restores the settings
     * and reveals the controls hidden in initViews.
     */
    private void showDetail(Result result) {
        if (result != null && result.getData() != null) {
            DiscussionDetail detail = (DiscussionDetail) result.getData();
            themeInput.setText(detail.getName() == null ? "" : detail.getName());
            themeInput.setSelection(themeInput.getText().length());
            if (detail.getImagesInfos() != null) {
                displayImages.clear();
                images.clear();
                for (DiscussImage image : detail.getImagesInfos()) {
                    images.add(image);
                    displayImages.add(image);
                }
                displayImages.add(addPlaceholder);
            }
            if (images.size() > 0) {
                cameraView.setVisibility(View.GONE);
                imageGrid.setVisibility(View.VISIBLE);
                imageGrid.notifyDataChanged();
            }
            noAllowReply = detail.getNoAllowReply();
            // The duration is kept unchanged unless the detail carries a non-null timeLong.
            if (detail.getDetail() != null && detail.getDetail().getTimeLong() != null) {
                timeLong = detail.getDetail().getTimeLong();
            }
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            optionBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Publish request. Callers reach it only after clazz is set: onClick requires a usable class
     * id, or the class picker result assigns clazz first, so toClassId can read clazz.id.
     */
    private void saveTopicWithPic(String picIds) {
        String title = themeInput.getText().toString().trim();

        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String url = ApiUrls.saveDiscussBeginUrl();
        Bundle params = new Bundle();
        params.putString("apiUrl", url);
        HashMap<String, Object> map = new HashMap<>();
        try {
            map.put("title", title);
            //图片列表
            map.put("picobjectid", picIds);
            map.put("courseId", course.id);
            if (clazz != null) {
                map.put("classId", clazz.id);
            }
            if (from == FROM_TEACHING_CALENDAR) {
                map.put("isTeachingCalendar", 1);
            }
            //班级 ID
            map.put("toClassId", clazz.id);
            //用户ID
            map.put("puid", puid);
            map.put("timelong", timeLong);
            //是否允许回复
            map.put("noAllowReply", noAllowReply);
            if (classTask != null) {
                map.put("activePriId", classTask.getAid() + "");
            }
            // Extra keys are merged last and win over fixed ones; for example
            // {"timelong":"3600000"} replaces the long value with that string.
            if (!StringUtils3.isBlank(extraInfo)) {
                JSONObject jsonObject = new JSONObject(extraInfo);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, jsonObject.optString(key));
                }
            }
            // Publish is disabled while the request runs and re-enabled on a network error; a
            // server-side failure re-enables it in handleTopicResult.
            MobileLearnRepository.getInstance().postMobileFormRaw(url, map).observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> resource) {
                    if (resource.isLoading()) {
                        startView.setEnabled(false);
                        waitView.setVisibility(View.VISIBLE);
                    } else if (resource.isSuccess()) {
                        waitView.setVisibility(View.GONE);
                        handleTopicResult(resource.data);
                    } else if (resource.isError()) {
                        startView.setEnabled(true);
                        waitView.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Produces {"message":[attachmentMessage]}, or {"message":[]} when the response has no
     * attachmentMessage; blank raw data gives "{}".
     */
    private String buildAttachmentJson(Result result) {
        JSONObject objParent = new JSONObject();
        try {
            JSONArray childArray = new JSONArray();
            String rawData = result.getRawData();
            if (StringUtils3.isBlank(rawData)) {
                return objParent.toString();
            }
            JSONObject rawObj = new JSONObject(rawData);
            JSONObject attachmentMessage = rawObj.optJSONObject("attachmentMessage");
            if (attachmentMessage != null) {
                childArray.put(attachmentMessage);
            }
            objParent.put("message", childArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objParent.toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Defers fully to the base class; back presses get the default handling.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * singleChoose is true from Publish and false from the group picker's switch; clazzList
     * excludes the current class and selectedClazz pre-ticks earlier choices.
     */
    private void openClazzPicker(boolean singleChoose) {
        Bundle bundle = new Bundle();
        ArrayList<Clazz> clazzList = getAvailableClazzes();
        bundle.putString("courseId", course.id);
        bundle.putBoolean("singleChoose", singleChoose);
        bundle.putParcelableArrayList("clazzList", clazzList);
        bundle.putParcelableArrayList("selectedClazz", selectedClazzes);
        TaskGroupPicker.startClazzPicker(this, bundle, REQUEST_CLAZZ);
    }

    /**
     * The picker is built once and reused; picking a group stores it in taskGroup and saves, so
     * the request carries planId.
     */
    private void showTaskGroupPicker() {
        if (groupPicker == null) {
            groupPicker = new TaskGroupPicker(this);
            groupPicker.setCourse(course);
            groupPicker.setListener(new TaskGroupPicker.TaskGroupListener() {
                @Override
                public void onGroupSelected(TaskGroup group) {

                    taskGroup = group;
                    checkAndSubmit(MODE_SAVE);
                }

                @Override
                public void onSwitchClazz() {
                    openClazzPicker(false);
                }

                @Override
                public void onClose() {

                }
            });
            ArrayList<Clazz> clazzList = course.clazzList;
            if (clazzList != null && clazzList.size() > 1) {
                groupPicker.setSwitchVisibility(View.GONE);
            } else {
                groupPicker.setSwitchVisibility(View.GONE);
            }
            // The picker is handed this activity so it can start the class picker that answers
            // under REQUEST_CLAZZ.
            groupPicker.setActivity(this);
        }
        groupPicker.show(findViewById(R.id.parentView));
    }

    /**
     * Produces {"clazz":{"classId":...,"name":...},"typeflag":"CX_CLIENT_CLAZZ"} for the web page;
     * it reads clazz, so clazz must be set.
     */
    private String buildClazzInfoJson() {
        JSONObject objParent = new JSONObject();
        JSONObject objChild = new JSONObject();
        try {
            objChild.put("classId", clazz.id);
            objChild.put("name", clazz.name);
            objParent.put("clazz", objChild);
            objParent.put("typeflag", "CX_CLIENT_CLAZZ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objParent.toString();
    }

    /**
     * Copies the course's classes and drops the current one by id; an empty list comes back when
     * the course has no class list.
     */
    private ArrayList<Clazz> getAvailableClazzes() {
        ArrayList<Clazz> available = new ArrayList<>();
        if (course.clazzList == null) {
            return available;
        }
        available.addAll(course.clazzList);
        //过滤
        if (clazz == null) {
            return available;
        }
        for (Clazz c : available) {
            if (StringUtils3.isEqual(c.id, clazz.id)) {
                // The break right after removing is needed, because continuing a for-each over a
                // list just changed would throw ConcurrentModificationException.
                available.remove(c);
                break;
            }
        }
        return available;
    }

    /**
     * Used only when editing. A fresh course replaces the passed one, and clazz is rebound to the
     * instance with the same id from the new list.
     */
    private void loadCourse() {
        CourseLoader.load(this, course.id, ClassTopicDiscussionActivity.this, new Observer<Course>() {

            @Override
            public void onChanged(@Nullable Course data) {
                if (data != null) {
                    course = data;
                    if (course.clazzList != null && !course.clazzList.isEmpty() && clazz != null) {
                        for (Clazz c : course.clazzList) {
                            if (StringUtils3.isEqual(clazz.id, c.id)) {
                                clazz = c;
                            }
                        }
                    }
                }
                // The topic load runs even when the course comes back null, so the form still
                // fills from the server.
                observeTopicLoad();
            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The camera icon goes straight to the source sheet without the limit check in
        // tryAddImage, since it shows only while no pictures are attached.
        if (v == cameraView) {
            KeyboardUtils.hideSoftInput(getWindow().getDecorView());
            showImageSourceDialog();
        } else if (v == saveView) {
            // Save skips the task group picker when from is MODE_ONE, when editing, or when opened
            // from the teaching calendar; otherwise a group is chosen first.
            mode = MODE_SAVE;
            KeyboardUtils.hideSoftInput(getWindow().getDecorView());
            if (from == MODE_ONE) {
                checkAndSubmit(MODE_SAVE);
            } else if (classTask != null || from == FROM_TEACHING_CALENDAR) {
                checkAndSubmit(MODE_SAVE);
            } else {
                showTaskGroupPicker();
            }
        } else if (v == startView) {
            mode = MODE_START;
            KeyboardUtils.hideSoftInput(getWindow().getDecorView());
            // Publishing needs a real class: a non-blank id other than "0". Otherwise the
            // single-choice class picker opens, and its result resumes publishing.
            if (clazz != null && !StringUtils3.isBlank(clazz.id) && !StringUtils3.isEqual("0", clazz.id)) {
                checkAndSubmit(MODE_START);
            } else {
                openClazzPicker(true);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    //检查内容
    private void checkAndSubmit(int mode) {
        // Checks the title, then sends any pictures through uploadImages; with none, it submits
        // with an empty picture list.
        String title = themeInput.getText().toString().trim();
        if (!StringUtils3.isBlank(title) && title.length() == MAX_THEME_LENGTH) {
            ToastUtils2.show(this, String.format(getString(R.string.theme_name_count_tip), MAX_THEME_LENGTH));
            return;
        }
        if (images != null && !images.isEmpty()) {
            //如果有图片的话
            uploadImages(mode);
            return;
        }
        // An empty picIds string tells the server there are no pictures on either path.
        if (mode == MODE_SAVE) {
            submitTopic("");
        } else {
            saveTopicWithPic("");

        }
    }

    /**
     * Splits pictures into local Uris to upload and server images already uploaded, which are
     * written as JSON objects with objectid, width, height, size and resid.
     */
    private void uploadImages(final int mode) {
        List<Uri> imageList = new ArrayList<>();
        final JSONArray imageJson = new JSONArray();
        try {
            for (DiscussImage image : images) {
                if (image != null && image.getUri() != null) {
                    imageList.add(image.getUri());
                } else {
                    JSONObject json = new JSONObject();
                    json.put("objectid", image.getObjectid());
                    json.put("width", image.getWidth());
                    json.put("height", image.getHeight());
                    json.put("size", image.getSize());
                    json.put("resid", image.getResid());
                    imageJson.put(json);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When nothing local needs uploading, the server entries are submitted at once; for
        // example two kept server images give a two-element JSON array.
        if (imageList.isEmpty() && imageJson.length() > 0) {
            String picIds = imageJson.toString();
            if (mode == MODE_SAVE) {
                submitTopic(picIds);
            } else {
                saveTopicWithPic(picIds);
            }
            return;
        }
        // Upload results are appended after the server entries, so for two kept images and one new
        // one the array holds three entries with the new upload last.
        waitView.setVisibility(View.VISIBLE);

        CloudUploadHelper.getInstance().uploadUris(this, imageList, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object data) {
                waitView.setVisibility(View.GONE);
                // Only a List result continues to submission; any other value just hides the
                // spinner and nothing is sent.
                if (data instanceof List) {
                    List<JSONObject> resultList = (List<JSONObject>) data;
                    for (JSONObject jsonObject : resultList) {
                        imageJson.put(jsonObject);
                    }
                    if (mode == MODE_SAVE) {
                        submitTopic(imageJson.toString());

                    } else {
                        saveTopicWithPic(imageJson.toString());
                    }
                }
            }
        });
    }

    /**
     * With no classTask, the chosen class ids are joined: ids a and b give "a,b," and then "a,b"
     * after the trailing comma is cut. The joined string is sent as asynId.
     */
    private void submitTopic(String picIds) {
        String title = themeInput.getText().toString().trim();
        if (classTask == null) {
            String clazzIds = "";
            for (Clazz clazz : selectedClazzes) {
                clazzIds += clazz.id + ",";
            }
            if (!StringUtils3.isEmpty(clazzIds)) {
                clazzIds = clazzIds.substring(0, clazzIds.length() - 1);
            }
            saveTopicWithPicForTitle(title, picIds, clazzIds);
        } else {
            postTopic(title, picIds);
        }
    }


    /**
     * Save request for an existing task; it always reads classTask, so it is reached only through
     * submitTopic's non-null branch.
     */
    private void postTopic(String title, String picIds) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String url = ApiUrls.saveDiscussUrl();
        HashMap<String, Object> map = new HashMap<>();
        try {
            map.put("title", title);
            //图片列表
            map.put("picobjectid", picIds);
            map.put("courseId", course.id);
            if (clazz != null) {
                map.put("classId", clazz.id);
            }
            //用户ID
            map.put("puid", puid);
            map.put("activePriId", classTask.getAid() + "");
            if (from == FROM_TEACHING_CALENDAR) {
                map.put("isTeachingCalendar", 1);
            }
            map.put("timelong", timeLong);
            //是否允许回复
            map.put("noAllowReply", noAllowReply);
            if (!StringUtils3.isBlank(extraInfo)) {
                JSONObject jsonObject = new JSONObject(extraInfo);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, jsonObject.optString(key));
                }
            }
            // The spinner follows the request, and a completed response goes to onSaveResult,
            // which also handles a failure status.
            MobileLearnRepository.getInstance().postMobileStatus(url, map).observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> resource) {
                    if (resource.isLoading()) {
                        waitView.setVisibility(View.VISIBLE);
                    } else if (resource.isSuccess()) {
                        waitView.setVisibility(View.GONE);
                        onSaveResult(resource.data);
                    } else if (resource.isError()) {
                        waitView.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The activeId argument carries the comma-joined class ids from submitTopic and is sent as
     * asynId only when non-blank.
     */
    private void saveTopicWithPicForTitle(String title, String picIds, String activeId) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String url = ApiUrls.saveDiscussUrl();
        HashMap<String, Object> map = new HashMap<>();
        try {
            map.put("title", title);
            //图片列表
            map.put("picobjectid", picIds);
            map.put("courseId", course.id);
            if (clazz != null) {
                map.put("classId", clazz.id);
            }
            if (from == FROM_TEACHING_CALENDAR) {
                map.put("isTeachingCalendar", 1);
            }
            //用户ID
            map.put("puid", puid);

            if (!StringUtils3.isBlank(activeId)) {
                map.put("asynId", activeId);
            }

            // planId is added only after a group was picked in showTaskGroupPicker.
            if (taskGroup != null) {
                map.put("planId", taskGroup.getId() + "");
            }

            map.put("timelong", timeLong);
            //是否允许回复
            map.put("noAllowReply", noAllowReply);
            if (!StringUtils3.isBlank(extraInfo)) {
                JSONObject jsonObject = new JSONObject(extraInfo);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, jsonObject.optString(key));
                }
            }

            // Save is disabled while the request runs and re-enabled on a network error; a
            // server-side failure re-enables it in onSaveResult.
            MobileLearnRepository.getInstance().postMobileForm(url, map).observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> resource) {
                    if (resource.isLoading()) {
                        waitView.setVisibility(View.VISIBLE);
                        saveView.setEnabled(false);
                    } else if (resource.isSuccess()) {
                        waitView.setVisibility(View.GONE);
                        onSaveResult(resource.data);
                    } else if (resource.isError()) {
                        waitView.setVisibility(View.GONE);
                        saveView.setEnabled(true);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onSaveResult(Result result) {
        // Status 1 means success; any other status keeps the screen open with the server message.
        if (result.getStatus() == 1) {
            // A calendar-created topic that is new returns its attachment to the caller before the
            // shared notifications.
            if (from == FROM_TEACHING_CALENDAR && !hasClassTask()) {
                //使用了附件
                returnAttachment(result);
            }

            if (!StringUtils3.isBlank(webId)) {
                //如果是从web进来创建的话题 通知前端html
                WebAppViewerFragment webAppViewerFragment = SessionKeyProvider.getInstance()
                        .getFragment(webId);
                if (webAppViewerFragment != null) {
                    // The web page first gets the class info; attachment JSON follows only for a
                    // new topic.
                    webAppViewerFragment.callClient("CLIENT_WEB_EXTRAINFO", buildClazzInfoJson());
                    if (!hasClassTask()) {
                        webAppViewerFragment.callClient("CLIENT_WEB_EXTRAINFO", buildAttachmentJson(result));
                    }
                }
            }

            // IntHolder(0) marks a saved topic on the event bus, unlike the 1 posted after
            // publishing.
            EventBus.getDefault().post(new IntHolder(0));
            setResult(RESULT_OK);
            finish();
        } else {
            String msg = result.getMessage();
            if (StringUtils3.isEmpty(msg)) {
                // The fallback text is used when the server sends an empty message.
                msg = "保存失败";
            }
            saveView.setEnabled(true);
            ToastUtils2.showMessage(this, msg);
        }
    }

    /**
     * Same success path as onSaveResult but for a published topic. forwardChatAttachments may
     * finish early and return the attachments to a chat screen. topic is passed to
     * handleExtraInfo only when present, and a topicId that is blank or not a number ends in
     * the caught exception, skipping the jump to the topic.
     */
    private void handleTopicResult(Result result) {
        if (result.getStatus() == 1) {
            // Same attachment return as onSaveResult when a new topic was created from the
            // teaching calendar.
            if (from == FROM_TEACHING_CALENDAR && !hasClassTask()) {
                //使用了附件
                returnAttachment(result);
            }
            if (!StringUtils3.isBlank(webId)) {
                //如果是从web进来创建的话题 通知前端html
                WebAppViewerFragment webAppViewerFragment = SessionKeyProvider.getInstance()
                        .getFragment(webId);
                if (webAppViewerFragment != null) {
                    webAppViewerFragment.callClient("CLIENT_WEB_EXTRAINFO", buildClazzInfoJson());
                    if (!hasClassTask()) {
                        webAppViewerFragment.callClient("CLIENT_WEB_EXTRAINFO", buildAttachmentJson(result));
                    }
                }
            }

            // IntHolder(1) marks a published topic; listeners tell it apart from the save event by
            // this value.
            EventBus.getDefault().post(new IntHolder(1));
            ClassTask topic = (ClassTask) result.getData();
            if (topic != null) {
                ClassCastScreenManager.getInstance().handleExtraInfo(topic.getExtraInfo());
            }
            try {
                forwardChatAttachments(result);
                // Opening the topic is skipped when from is MODE_TWO; when both topicId and
                // groupId are blank, the toast and return also skip setResult and finish, so the
                // screen stays open.
                if (from != MODE_TWO && topic != null && !StringUtils3.isEmpty(topic.getExtraInfo())) {
                    JSONObject object = new JSONObject(topic.getExtraInfo());
                    String topicId = object.optString("topicId");
                    String groupId = object.optString("groupId");
                    if (StringUtils3.isBlank(topicId) && StringUtils3.isBlank(groupId)) {
                        ToastUtils2.show(this, "小组id不能为空");
                        return;
                    }
                    TopicBodyFragment.launchActiveTopic(this, groupId, "", "", Long.parseLong(topicId), topic.getAid());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            setResult(RESULT_OK);
            finish();
        } else {
            String msg = result.getMessage();
            if (StringUtils3.isEmpty(msg)) {
                // Generic fallback when the publish response has no message; Publish is re-enabled
                // so the user can retry.
                msg = "失败了";
            }
            startView.setEnabled(true);
            ToastUtils2.showMessage(this, msg);
        }
    }

    /**
     * Goes through each entry of activesArray, reading optional courseChatInfo and the message
     * array as attachments. Depending on openChatView, it either returns them to a chat screen or
     * sends them into the given chat.
     */
    private void forwardChatAttachments(Result result) {
        try {
            String rawData = result.getRawData();
            if (StringUtils3.isBlank(rawData)) {
                return;
            }
            JSONObject rawObj = new JSONObject(rawData);
            JSONArray array = rawObj.optJSONArray("activesArray");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    JSONObject courseChatJsonObject = obj.optJSONObject("courseChatInfo");
                    ChatCourseInfo chatCourseInfo = null;
                    if (courseChatJsonObject != null) {
                        Gson temp = GsonProvider.getGson();
                        chatCourseInfo = temp.fromJson(courseChatJsonObject.toString(), ChatCourseInfo.class);
                    }
                    Type type = new TypeToken<ArrayList<Attachment>>() {
                    }.getType();
                    Gson temp = GsonProvider.getGson();
                    // An entry without a message array throws here; the outer catch stops
                    // processing any later entries.
                    ArrayList<Attachment> attachmentList = temp.fromJson(obj.optJSONArray("message")
                            .toString(), type);

                    // openChatView defaults to true; the hand-back happens only when this activity
                    // was started for result by ChattingActivity or a subclass of it.
                    boolean openChatView = obj.optBoolean("openChatView", true);
                    if (openChatView) {
                        // getCallingActivity is null when the screen was not started for a result,
                        // and then nothing is returned.
                        ComponentName componentName = getCallingActivity();
                        if (componentName != null
                                && ChattingActivity.class.isAssignableFrom(Class.forName(componentName.getClassName()))) {
                            // 从聊天页进入时把附件带回聊天页
                            Intent retIntent = new Intent();
                            retIntent.putParcelableArrayListExtra("attachmentList", attachmentList);
                            setResult(Activity.RESULT_OK, retIntent);
                            finish();
                            return;
                        }
                    } else if (chatCourseInfo != null && !StringUtils3.isBlank(chatCourseInfo.getChatid())) {
                        new AttachmentSender(this).sendAttachments(chatCourseInfo.getChatid(),
                                true,
                                attachmentList);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a list with at most one Attachment, taken from attachmentMessage, and posts it to the
     * previous screen through MessageBus. It also sets it as the result under attachmentList and
     * finishes; without that key the list stays empty but is still returned.
     */
    private void returnAttachment(Result result) {
        try {
            String rawData = result.getRawData();
            if (StringUtils3.isBlank(rawData)) {
                return;
            }
            ArrayList<Attachment> mAttachments = new ArrayList<>();
            JSONObject rawObj = new JSONObject(rawData);
            JSONObject objMsg = rawObj.optJSONObject("attachmentMessage");
            if (objMsg != null) {
                mAttachments.add(GsonFactory.fromJson(objMsg.toString(), Attachment.class));
            }
            if (previousActivity() != null && previousActivity() instanceof MessageBus) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("list", mAttachments);
                ((MessageBus) previousActivity()).sendMessage(65369, bundle);
            }
            Intent retIntent = new Intent();
            retIntent.putExtra("attachmentList", mAttachments);
            setResult(Activity.RESULT_OK, retIntent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and every exit path, including the early finish,
        // ends it with activityCreateEndIns.
        NBSTraceEngine.startTracing(ClassTopicDiscussionActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_topic_discussion);
        Bundle bundle = getIntent().getExtras();
        // All state comes from the extras; without them the screen finishes at once, before any
        // view is bound.
        if (bundle != null) {
            course = bundle.getParcelable("course");
            clazz = bundle.getParcelable("curClazz");
            classTask = bundle.getParcelable("editClassTask");
            from = bundle.getInt("from", 0);
            extraInfo = bundle.getString("extraInfo");
            webId = bundle.getString("webId");
        } else {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        // initViews runs after the extras are read because its visibility choices depend on
        // classTask; loadCourse runs only when editing.
        initViews();
        if (classTask != null) {
            loadCourse();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared lists so the adapter holds no picture entries after destruction.
        images.clear();
        displayImages.clear();
        selectedClazzes.clear();
    }

    /**
     * Replaces all pictures with local Uris; the add tile is appended only when the list is
     * non-empty, so an empty input hides the grid and shows the camera icon.
     */
    private void setImageUris(List<Uri> uris) {
        images.clear();
        displayImages.clear();
        if (uris != null && !uris.isEmpty()) {
            List<DiscussImage> discussImages = toDiscussImages(uris);
            images.addAll(discussImages);
            displayImages.addAll(images);
            displayImages.add(addPlaceholder);
        }
        imageGrid.notifyDataChanged();
        if (!displayImages.isEmpty()) {
            cameraView.setVisibility(View.GONE);
            imageGrid.setVisibility(View.VISIBLE);
        } else {
            imageGrid.setVisibility(View.GONE);
            cameraView.setVisibility(View.VISIBLE);
        }

        if (displayImages.isEmpty() == false) {
            cameraView.setVisibility(View.GONE);
        } else {
            cameraView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null list is ignored. Any other list, even an empty one, gets the add tile, so the grid
     * stays visible with only that tile.
     */
    private void setImages(List<DiscussImage> discussImages) {
        if (discussImages == null) {
            return;
        }
        images.clear();
        displayImages.clear();
        images.addAll(discussImages);
        displayImages.addAll(images);
        displayImages.add(addPlaceholder);
        imageGrid.notifyDataChanged();
        if (!displayImages.isEmpty()) {
            cameraView.setVisibility(View.GONE);
            imageGrid.setVisibility(View.VISIBLE);
        } else {
            imageGrid.setVisibility(View.GONE);
            cameraView.setVisibility(View.VISIBLE);
        }

        if (displayImages.isEmpty() == false) {
            cameraView.setVisibility(View.GONE);
        } else {
            cameraView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds displayImages from images after appending, so the add tile always stays last; a
     * null Uri changes nothing.
     */
    private void addImage(Uri uri) {
        if (uri == null) {
            return;
        }
        images.add(toDiscussImage(uri));
        displayImages.clear();
        displayImages.addAll(images);
        displayImages.add(addPlaceholder);
        imageGrid.notifyDataChanged();
        if (!displayImages.isEmpty()) {
            cameraView.setVisibility(View.GONE);
            imageGrid.setVisibility(View.VISIBLE);
        } else {
            imageGrid.setVisibility(View.GONE);
            cameraView.setVisibility(View.VISIBLE);
        }

        if (displayImages.isEmpty() == false) {
            cameraView.setVisibility(View.GONE);
        } else {
            cameraView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wraps each Uri as a local DiscussImage, keeping the input order.
     */
    private List<DiscussImage> toDiscussImages(List<Uri> uris) {
        List<DiscussImage> discussImages = new ArrayList<>();
        for (Uri uri : uris) {
            DiscussImage discussImage = new DiscussImage();
            discussImage.setUri(uri);
            discussImages.add(discussImage);
        }
        return discussImages;
    }

    /**
     * Wraps each URL as a server DiscussImage, keeping the input order.
     */
    private List<DiscussImage> toDiscussImageUrls(List<String> imageUrls) {
        List<DiscussImage> discussImages = new ArrayList<>();
        for (String imageUrl : imageUrls) {
            DiscussImage discussImage = new DiscussImage();
            discussImage.setImageUrl(imageUrl);
            discussImages.add(discussImage);
        }
        return discussImages;
    }

    /**
     * Builds a local-only image; server fields such as objectid stay unset until upload.
     */
    private DiscussImage toDiscussImage(Uri uri) {
        DiscussImage discussImage = new DiscussImage();
        discussImage.setUri(uri);
        return discussImage;
    }

    /**
     * Opens the album for multi-select limited to the free slots, for example 4 when five are
     * attached, with nothing pre-selected; the result arrives under the given request code.
     */
    public void pickImages(Activity activity, int requestCode) {
        AlbumSelector.builder().setMode(2).setMaxCount(maxImages - images.size()).setMultiSelect(true)
                .setSelectedList(new ArrayList<>())
                .start(this, requestCode);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override only brackets the super call with instrumentation calls.
        NBSAppInstrumentation.activityRestartBeginIns(ClassTopicDiscussionActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ClassTopicDiscussionActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ClassTopicDiscussionActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ClassTopicDiscussionActivity.class.getName());
        super.onStop();
    }

    /**
     * Produces {"typeflag":"CXWEB_DATA_CLASS_CHANGE","info":{"classId":...}} for the previous
     * screen, or null if building the JSON throws.
     */
    public String buildClassChangeJson(String classId) {
        try {
            JSONObject ret = new JSONObject();
            ret.put("typeflag", "CXWEB_DATA_CLASS_CHANGE");
            JSONObject info = new JSONObject();
            info.put("classId", classId);
            ret.put("info", info);
            return ret.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
