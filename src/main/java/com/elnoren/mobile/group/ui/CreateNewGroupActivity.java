/*
 * Collects a new group's name, introduction and cover picture, then either passes them to a
 * settings screen or creates the group directly. Intent extras read in onCreate choose the mode.
 * With oneKeyCircle set, the toolbar's right action and the keyboard's next action go through
 * submitCreate, which uploads the cover and then saves the group via the view model. Otherwise
 * they open CreateNewGroupSettingActivity, and this screen finishes when that returns OK. The
 * cover comes from a default fetched on start or from the camera or album screens, and always ends
 * up in coverPath. The creating flag and the right action's clickability are switched together by
 * the text watchers, upload callbacks and view model observers, so a second submit is ignored
 * while one is running.
 */
package com.elnoren.mobile.group.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.gartetor.to.TData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.viewmodel.CreateGroupViewModel;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ui.BuildNewDeptActivity;
import com.elnoren.study.contacts.ui.BuildPersonActivity;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.gartetor.loader.Data1;
import com.gartetor.loader.Result;
import com.gartetor.widget.Switch;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.cache.store.Logger2;
import app.swipeback.PopupManager;
import app.contacts.dao.ContactsDepartmentDao;
import app.course.track.GroupLogger;
import app.api.ApiUrls;
import app.image3.ImageUploadUtil;
import group.topic.detail.CropImageHelper;
import app.group.listing.GroupUtils;
import common.imageloader.ImageLoader2;
import app.common.file.PathUtils;
import app.util2.CommonUtils2;
import app.base2.util.StringUtils2;
import app.util2.StringUtils3;
import app.base.lifecycle.BaseActivity;
import errors.ErrorMessages;
import app.image3.ImageUrlUtils;
import app.util2.ToastUtils2;
import app.anim.AnimationEndListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Hosts the activity_creat_new_group layout plus a bottom popup for choosing the cover source. It
 * is its own click and editor-action listener, so the avatar row, popup buttons, clear buttons and
 * the name field's IME action all route back into this class.
 */
@NBSInstrumented
public class CreateNewGroupActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    public static final int MAX_NAME_LENGTH = 16; //最大群名称字数
    public static final int MAX_INTRO_LENGTH = 200; //最大群简介字数



    public Animation slideInAnim;
    public Animation slideOutAnim;
    /**
     * Set while the popup's slide-out animation runs, so a second close request during the
     * animation neither restarts it nor reinstalls its listener.
     */
    public boolean menuAnimating = false;

    /**
     * Request codes for the screens started from here. onActivityResult switches on them, and any
     * result other than RESULT_OK is dropped before the switch.
     */
    public static final int SETTING_REQUEST = 65335; //设置界面回传请求
    public static final int CAMERA_REQUEST = 65329; //照相机请求
    public static final int ALBUM_REQUEST = 65330; //相册请求
    public static final int NEXT_REQUEST = 65332;
    /**
     * Like SETTING_REQUEST, an OK result under this code just finishes this screen.
     */
    public static final int FINISH_REQUEST = 65348;

    public static final int LOGO_SIZE = 180;
    /**
     * Passed as the crop config's maxPx when the camera is opened.
     */
    public static final int MAX_PICTURE_PX = 1024; //图片压缩时的最大寸
    public ImageLoader2 loader = ImageLoader2.getInstance();


    public CToolbar toolbar;
    public ActionView leftAction;
    public ActionView rightAction;
    public AppCompatTextView textView;
    public TextView titleView;
    public RoundedImageView coverImage;
    public EditText groupNameEdit;
    public LinearLayout avatarLayout; // 上传头像
    public ImageButton nameClear;
    public Switch marketSwitch;
    public Switch checkSwitch;

    public PopupWindow menuPopup; // 底部菜单
    public View menuBtns;
    public TextView loadingText;
    public View rootView;
    public View progressBar;

    public EditText introEdit;
    public ImageButton introClear;

    /**
     * Source of the LiveData used to load the default cover and to create, save and bind the
     * group; each observer is tied to this activity's lifecycle.
     */
    public CreateGroupViewModel viewModel;

    /**
     * True from the start of a create or save request until its observer sees a final state;
     * uploadCoverThenCreate and createGroupRequest return early while it is set.
     */
    public boolean creating = false;

    public File cacheFile;
    public File tempFile;

    /**
     * Generated once as a random UUID on the first save request and then kept, so a repeated save
     * from this screen sends the same bbsid.
     */
    public String bbsId;
    /**
     * Holds either the value returned by the default-cover request or a local file path from the
     * camera or album. uploadCoverThenCreate uploads it only when non-null, and onCreateResult
     * copies it as a local file.
     */
    public String coverPath;
    public String groupChatId;
    public String deptId;
    /**
     * Read from the intent. It switches the title and right-action text, skips loading the default
     * cover, and routes submits to submitCreate instead of the settings screen.
     */
    public boolean oneKeyCircle;

    public Handler handler = new Handler();
    public int shouldBindGroup = 0; // 是否需要在创建小组成功后关联班级，为1时关联
    /**
     * Defaults to "0" when the extra is missing or empty, and is forwarded both to the settings
     * screen and into the create URL.
     */
    public String folderId;
    public ContactsDepartmentDao deptCache;
    /**
     * Set to this activity in onCreate; used for toasts, the group manager, the keyboard service
     * and starting the info screen.
     */
    public Context hostContext;

    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts here and activityCreateEndIns closes it at the end; the other lifecycle
        // overrides below wrap their super calls the same way.
        NBSTraceEngine.startTracing(CreateNewGroupActivity.class.getName());
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(CreateGroupViewModel.class);
        deptCache = ContactsDepartmentDao.getInstance(this);
        hostContext = this;
        // The root view is kept because toggleMenu anchors the popup at its bottom.
        rootView = getLayoutInflater().inflate(R.layout.activity_creat_new_group, null);
        setContentView(rootView);
        GroupLogger.logGroupCreate(0);
        Intent intent = getIntent();
        if (intent != null) {
            oneKeyCircle = intent.getBooleanExtra("oneKeyCircle", false);
            groupChatId = intent.getStringExtra("groupChatId");
            deptId = intent.getStringExtra("deptId");
            shouldBindGroup = intent.getIntExtra("shouldBindGroup", 0);
            folderId = intent.getStringExtra("folderid");
            if (StringUtils3.isEmpty(folderId)) {
                folderId = "0";
            }
        }

        // Views and the popup must exist before the cover load and the clickability check below,
        // which touch coverImage, progressBar and rightAction.
        initViews();
        initMenu();
        // In one-key mode no default cover is fetched, so coverPath stays null until a picture is
        // picked, and the group can then be saved without files_url.
        if (!oneKeyCircle) {
            loadGroupCover();
        }
        // The name field normally starts empty here, so the right action starts unclickable; the
        // name watcher turns it on once text is typed.
        if (TextUtils.isEmpty(groupNameEdit.getText().toString())){
            setRightActionClickable(false);
        }else {
            setRightActionClickable(true);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CreateNewGroupActivity.class.getName());
        super.onResume();
        // While the cover menu is open the keyboard stays hidden. Otherwise focus returns to the
        // name field through a request posted 300 ms later.
        if (menuPopup != null && menuPopup.isShowing()) {
            hideKeyboard();
        } else {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    showKeyboard(groupNameEdit);
                }
            }, 300);
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }


    /**
     * Delegates unchanged to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    private void initToolbar() {
        toolbar = (CToolbar) findViewById(R.id.toolbar);

        toolbar.setOnActionClickListener(toolbarListener);

        titleView = toolbar.getTitleView();
        // Title and right-action text both depend on the mode. In one-key mode the right action
        // submits the group directly; otherwise it opens the settings step.
        if (oneKeyCircle) {
            titleView.setText("一键小组");
        } else {
            titleView.setText(R.string.create_group);
        }

        leftAction = toolbar.getLeftAction();
        rightAction = toolbar.getRightAction();
        rightAction.setVisibility(View.VISIBLE);
        if (oneKeyCircle) {
            rightAction.setText(getString(R.string.creategroup_store));
        } else {
            rightAction.setText(getString(R.string.login_regist_next));
        }
        // Starts grey. The name watcher turns it blue when the name has text, and back to grey
        // when both fields are empty.
        rightAction.setTextColor(getResources().getColor(R.color.color_cccccc));
    }

    private void initViews() {
        initToolbar();
        loadingText = (TextView) findViewById(R.id.tvLoading);
        coverImage = (RoundedImageView) findViewById(R.id.iv_group);
        groupNameEdit = (EditText) findViewById(R.id.group_name);
        // Each field gets its own watcher instance, and the mode decides which limit and which
        // clear button that watcher drives.
        groupNameEdit.addTextChangedListener(new InputLimitWatcher(InputLimitWatcher.MODE_NAME));
        groupNameEdit.setOnEditorActionListener(this);
        avatarLayout = (LinearLayout) findViewById(R.id.group_ivater);
        avatarLayout.setOnClickListener(this);
        avatarLayout.setVisibility(View.VISIBLE);
        progressBar = findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);

        // 动画初始化
        slideInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        // Loaded once and reused by toggleMenu for every open and close.
        slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);

        marketSwitch = (Switch) findViewById(R.id.cbMarketVisible);
        // Market visibility starts on and membership review starts off; submitCreate reads both
        // switches.
        marketSwitch.setChecked(true);
        checkSwitch = (Switch) findViewById(R.id.cbGroupCheck);
        checkSwitch.setChecked(false);
        nameClear = (ImageButton) findViewById(R.id.ibtn_clear);
        nameClear.setOnClickListener(this);

        introEdit = (EditText) findViewById(R.id.groupIntroduct);
        introEdit.addTextChangedListener(new InputLimitWatcher(InputLimitWatcher.MODE_INTRO));
        introClear = (ImageButton) findViewById(R.id.introductBtn_clear);
        introClear.setOnClickListener(this);

        // The same request is also posted from onResume, so on first launch the keyboard is
        // requested twice, each time 300 ms later.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                showKeyboard(groupNameEdit);
            }
        }, 300);
    }

    /**
     * Packs the name, trimmed introduction, folderId and coverPath into the settings screen's
     * params. coverPath may still hold the default value from loadGroupCover, or be null if that
     * load did not succeed.
     */
    private void openGroupSetting(String groupName) {
        CreateNewGroupSettingActivity.Params params = new CreateNewGroupSettingActivity.Params();
        params.groupName = groupName;
        params.groupIntroduction = introEdit.getText().toString().trim();
        params.folderId = folderId;
        params.groupAvterPath = coverPath;
        CreateNewGroupSettingActivity.start(this, params, SETTING_REQUEST);
    }

    private void openCamera() {
        // Without a storage directory the camera is not opened; only a toast is shown.
        if (CropImageHelper.getStorageDir() == null) {
            ToastUtils2.show(this, R.string.msg_no_sdcard);
            return;
        }
        JCameraConfig.JCameraConfigBuilder configBuilder = new JCameraConfig.JCameraConfigBuilder();
        JCameraConfig.CutImageConfig cutImageConfig = new JCameraConfig.CutImageConfig();
        // A 1:1 aspect ratio keeps the captured image square, with maxPx set to MAX_PICTURE_PX.
        cutImageConfig.aspectX = 1;
        cutImageConfig.aspectY = 1;
        cutImageConfig.maxPx = MAX_PICTURE_PX;
        configBuilder.withCutImageConfig(cutImageConfig);
        configBuilder.withCaptureType(1);
        configBuilder.withStatus(257);
        JCameraActivity.start(this, configBuilder.build(), CAMERA_REQUEST);
    }

    /**
     * Writes an info line tagged with this class's simple name.
     */
    private void logAction(String action) {
        Logger2.getInstance().getLogger().i(CreateNewGroupActivity.class.getSimpleName(), action);
    }

    private void setCoverFromPath(String path) {
        if (path.startsWith("content://")) {
            String[] proj = { MediaStore.Images.Media.DATA };
            Uri uri = Uri.parse(path);
            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int column_index = cursor
                            .getColumnIndexOrThrow(proj[0]);

                    cursor.moveToFirst();
                    path = cursor.getString(column_index);
                }
                cursor.close();
            }
        } else if (path.startsWith("file://")) {
            path = path.substring(7);
        }
        // A null DATA value or a blank result aborts with a toast and leaves the previous
        // coverPath in place.
        if(path == null || path.trim().equals("")){
            ToastUtils2.showText(this, "上传小组图标失败");
            return;
        }
        coverPath = path;
        CommonUtils2.loadImage(this, coverPath, coverImage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code, so a cancelled settings
        // screen leaves this one open.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CAMERA_REQUEST: {
                if (data == null) {
                    return;
                }
                JCameraResult jCameraResult = data.getParcelableExtra("data");
                // Only option mode 1 with at least one URI is used, and only the first URI becomes
                // the cover.
                if (jCameraResult != null && jCameraResult.getOptMode() == 1) {
                    List<Uri> uriList = jCameraResult.getImageUris();
                    if (uriList != null && !uriList.isEmpty()) {
                        setCoverFromPath(uriList.get(0).toString());
                    }
                }
                break;

            }
            case ALBUM_REQUEST:
                if (data != null) {
                    String path = data.getStringExtra("cutImagePath");
                    // The album screen returns the cropped file path in cutImagePath; a blank
                    // value is ignored.
                    if(StringUtils3.isBlank(path)) return;
                    setCoverFromPath(path);
                }
                break;
            // An OK return from the settings screen closes this screen as well.
            case SETTING_REQUEST:
                finish();
                break;
            case FINISH_REQUEST:
                finish();
                break;
            default:
                break;

        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        // The avatar row hides the keyboard and opens the cover menu. The camera and album buttons
        // start their screen and then close the menu. Cancel, or a tap on the menu's outer rlMain
        // layout, just closes it.
        if (id == R.id.group_ivater) {
            hideKeyboard();
            toggleMenu(true);

        } else if (id == R.id.choose_camera) {
            openCamera();
            toggleMenu(false);
        } else if (id == R.id.choose_pick) {
            openAlbum();
            toggleMenu(false);
        } else if (id == R.id.choose_canncel || id == R.id.rlMain) {
            toggleMenu(false);
        } else if (id == R.id.ibtn_clear) {
            groupNameEdit.setText("");
        } else if (id == R.id.introductBtn_clear) {
            introEdit.setText("");
        }

        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles both the IME next action and a hardware Enter key-up. True is returned for every
        // action, so the editor never gets its default handling.
        if (actionId == EditorInfo.IME_ACTION_NEXT ||
                (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            String groupName = groupNameEdit.getText().toString().trim();
            // Same name check as the right action. On the settings path the keyboard is not hidden
            // first; submitCreate hides it itself.
            if (StringUtils2.isEmpty(groupName)) {
                ToastUtils2.show(this, R.string.fobid_groupname_empty);
            } else if (oneKeyCircle) {
                submitCreate(groupName);
            } else {
                openGroupSetting(groupName);
            }
        }
        return true;
    }

    /**
     * Views are compared by identity with the actions taken from the toolbar in initToolbar. The
     * left action hides the keyboard and goes back. The right action rejects a blank trimmed name
     * with a toast, and otherwise submits (one-key mode) or opens the settings screen.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == leftAction) {
                hideKeyboard();
                onBackPressed();
            } else if (v == rightAction) {
                String groupName = groupNameEdit.getText().toString().trim();
                if (StringUtils2.isEmpty(groupName)) {
                    ToastUtils2.show(CreateNewGroupActivity.this, R.string.fobid_groupname_empty);
                    return;
                }
                hideKeyboard();
                if (oneKeyCircle) {
                    submitCreate(groupName);
                } else {
                    openGroupSetting(groupName);
                }

            }
        }
    };

    /**
     * A fast repeat click is dropped before any other check. In one-key mode the cover is uploaded
     * first; otherwise createGroupRequest runs with hideType 0 and status 1.
     */
    private void submitCreate(String groupName) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        boolean stateMarket = marketSwitch.isChecked();
        boolean stateNeedCheck = checkSwitch.isChecked();
        hideKeyboard();

        if (oneKeyCircle) {
            uploadCoverThenCreate(groupName);
        } else {
            createGroupRequest(groupName, 0, 1);
        }
    }

    /**
     * Sets creating, shows progress and disables the right action before anything asynchronous
     * starts, so repeated submits return at the first check. With no coverPath it saves at once
     * without a picture. Otherwise the cover is uploaded as one picture item, and the first
     * returned URL is passed to requestCreateGroup.
     */
    private void uploadCoverThenCreate(final String groupName) {
        if (creating) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        creating = true;
        setRightActionClickable(false);
        if (coverPath == null) {
            requestCreateGroup(groupName, null);
        } else {
            List<AlbumItem> items = new ArrayList<>();
            AlbumItem item = new AlbumItem();
            item.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
            item.setMediaPath(coverPath);
            items.add(item);
            ImageUploadUtil.uploadAlbumItems(this, items, new ImageUploadUtil.UploadListCallback() {
                @Override
                public void onSuccess(List<String> strings) {
                    // An empty URL list is treated like a failure: the busy state is reset so the
                    // user can submit again, and no save is made.
                    if (strings == null || strings.isEmpty()) {
                        progressBar.setVisibility(View.GONE);
                        creating = false;
                        setRightActionClickable(true);
                    } else {
                        requestCreateGroup(groupName, strings.get(0));
                    }
                }

                @Override
                public void onFailure(String s) {
                    progressBar.setVisibility(View.GONE);
                    creating = false;
                    setRightActionClickable(true);
                }
            });
        }
    }
    /**
     * Only toggles clickability; the grey or blue text colour is set separately by the name
     * watcher and initToolbar.
     */
    private void setRightActionClickable(boolean clickalbe) {
        if (rightAction != null) {
            rightAction.setClickable(clickalbe);
        }
    }
    /**
     * Opening shows the popup at the bottom of rootView, registers it with PopupManager and slides
     * the buttons in. Closing slides them out and dismisses the popup only when the animation
     * ends. A call that matches the current state (open while showing, close while hidden) does
     * nothing.
     */
    private void toggleMenu(boolean open) {
        if (open && !menuPopup.isShowing()) {
            menuPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            PopupManager.getInstance().add(menuPopup);
            menuBtns.startAnimation(slideInAnim);
        } else if (!open && menuPopup.isShowing()) {
            if (!menuAnimating) {
                // The listener is reinstalled on each close. The dismiss is posted to menuBtns, so
                // it runs after the animation-end callback has returned rather than inside it.
                slideOutAnim.setAnimationListener(new AnimationEndListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        menuAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        menuBtns.post(new Runnable() {

                            @Override
                            public void run() {
                                menuPopup.dismiss();
                            }
                        });
                        menuAnimating = false;
                    }

                });
                menuBtns.startAnimation(slideOutAnim);
            }
        }
    }

    /**
     * Asks the album screen for one image (imgMaxSize 1) with cropping on; the result arrives
     * under ALBUM_REQUEST.
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        intent.putExtra("imgMaxSize", 1);
        intent.putExtra("albumChooseModle", 0);
        intent.putExtra("crop", true);
        startActivityForResult(intent, ALBUM_REQUEST);
    }

    /**
     * Fetches the default cover for the current account's puid. When the result code is 1, the
     * message field is taken as the cover path and shown at size 120 through ImageUrlUtils; errors
     * are toasted. Loading states are skipped, and the progress bar is hidden after any final
     * state.
     */
    private void loadGroupCover() {
        logAction("getGroupCover");
        Map<String, Object> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        viewModel.createGroupWithParams(params).observe(this, loadResult -> {
            if (loadResult.isLoading()) {
                return;
            }
            if (loadResult.isSuccess()) {
                TData<Group> tData = loadResult.data;
                if (tData != null && tData.getResult() == 1) {
                    coverPath = tData.getMsg();
                    CommonUtils2.loadImage(this, ImageUrlUtils.getSizedUrl(coverPath, 120), coverImage);
                }
            } else if (loadResult.isError()) {
                ToastUtils2.show(this, ErrorMessages.getMessage(loadResult.error));
            }
            progressBar.setVisibility(View.GONE);

        });
    }
    /**
     * Handles the server response from createGroupRequest, and shows its message whenever the
     * response is non-null. Only status 1 counts as success. That case refreshes the group list,
     * sets RESULT_OK with createGropuSuccess, and fills the creator id and name, a member count of
     * 1 and join status 0 on the returned group before moving on.
     */
    private void onCreateResult(Result<Group> group) {
        if (group != null) {
            ToastUtils2.showMessage(this, group.getMessage(), true);
            if (group.getStatus() == 1) {
                GroupManager.getInstance(hostContext).loadGroups(this, GroupManager.LoadMode.REFRESH);
                Group groupInfo = group.getData();
                Intent intent = new Intent();
                intent.putExtra("createGropuSuccess", true);
                setResult(RESULT_OK, intent);
                groupInfo.setCreaterId(AccountManager.getInstance().getCurrentAccount().getUid());
                groupInfo.setMem_count(1);
                groupInfo.setStatus_join(0);
                groupInfo.setCreateRealName(AccountManager.getInstance().getCurrentAccount().getName());
                Bundle bundle = new Bundle();
                bundle.putParcelable("groupInfo", groupInfo);
                String coverPath = null;
                if (groupInfo.getLogo_img() != null) {
                    coverPath = PathUtils.getLocalPath(groupInfo.getLogo_img().getLitimg());
                }
                // When both the path PathUtils.getLocalPath gives for the returned small logo
                // image and the picked coverPath are present, the picked file is copied to that
                // path.
                if (!TextUtils.isEmpty(coverPath) && !TextUtils.isEmpty(this.coverPath)) {
                    File src = new File(this.coverPath);
                    File target = new File(coverPath);
                    copyFile(src, target);
                }

                // With shouldBindGroup 1, the info screen opens only after the department binding
                // succeeds; otherwise it opens right away.
                if (shouldBindGroup == 1) {
                    bindGroupToDept(groupInfo);
                } else {
                    progressBar.setVisibility(View.GONE);
                    openGroupInfo(groupInfo);
                }
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Copies d into f with one channel transfer of the source's whole size; FileOutputStream
     * creates or truncates f. Any exception is printed and not rethrown, so callers cannot tell
     * whether the copy succeeded.
     */
    public static void copyFile(File d, File f) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel inChannel = null;
        FileChannel ouChannel = null;
        try {
            fis = new FileInputStream(d);
            fos = new FileOutputStream(f);
            inChannel = fis.getChannel();
            ouChannel = fos.getChannel();
            inChannel.transferTo(0, inChannel.size(), ouChannel);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 每个流都单独关闭，前一个关闭失败不影响后面的
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            } finally {
                try {
                    if (inChannel != null) {
                        inChannel.close();
                    }
                } catch (IOException e) {
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                    } finally {
                        try {
                            if (ouChannel != null) {
                                ouChannel.close();
                            }
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Finishes first, then starts the info screen with a bundle under data holding the group,
     * deptId and newGroup_flag 1. The pending transition pairs cx_empty with a fade-out.
     */
    private void openGroupInfo(Group groupInfo) {
        finish();
        Intent intent = new Intent(hostContext, NewGroupInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", groupInfo);
        bundle.putString("deptId", deptId);
        bundle.putInt("newGroup_flag", 1);
        intent.putExtra("data", bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.cx_empty, android.R.anim.fade_out);

    }

    /**
     * Binds the new group to deptId through the view model and shows progress while loading. A
     * success result goes to onBindResult; an error is toasted and the screen stays open.
     */
    private void bindGroupToDept(Group groupInfo) {
        viewModel.loadDepartmentInfo(deptId, groupInfo.getId()).observe(this, loadResult -> {
            if (loadResult.isLoading()) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
                if (loadResult.isSuccess()) {
                    onBindResult(loadResult.data, groupInfo);
                } else if (loadResult.isError()) {
                    ToastUtils2.show(this, ErrorMessages.getMessage(loadResult.error));
                }
            }
        });
    }

    /**
     * Result 1 sets static refresh flags on the department and person screens, stores any returned
     * department info in the local cache, and then opens the group info. Any other result shows
     * the server's error message. A null body does nothing and leaves the screen open.
     */
    private void onBindResult(Data1<ContactsDepartmentInfo> data, Group groupInfo) {
        if (data != null) {
            if (data.getResult() == 1) {
                BuildNewDeptActivity.deptSaved = true;
                BuildPersonActivity.needRefresh = true;
                if (data.getData() != null) {
                    deptCache.update(data.getData());
                }
                openGroupInfo(groupInfo);
            } else {
                ToastUtils2.showMessage(this, data.getErrorMsg(), true);
            }
        }
    }

    /**
     * Hides the input method for the window of the currently focused view, so some view must hold
     * focus when this runs.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Focuses the given view and forces the soft keyboard up through the application context's
     * InputMethodManager.
     */
    public void showKeyboard(View edittext) {
        edittext.requestFocus();
        InputMethodManager imm = (InputMethodManager) hostContext.getApplicationContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edittext, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Builds the cover-source popup once: full width, content height, focusable, and closable by
     * an outside touch. The buttons, the menuBtns container and the outer rlMain layout all use
     * this activity as click listener. onClick has no branch for menuBtns, so a tap on the
     * buttons' area does nothing instead of closing the menu.
     */
    private void initMenu() {
        menuPopup = new PopupWindow(this);
        menuView = getLayoutInflater().inflate(R.layout.choosemenuview, null);
        menuBtns = menuView.findViewById(R.id.menuBtns);
        menuPopup.setWidth(LayoutParams.MATCH_PARENT);
        menuPopup.setHeight(LayoutParams.WRAP_CONTENT);
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setContentView(menuView);
        Button camera = (Button) menuView.findViewById(R.id.choose_camera);
        Button pick = (Button) menuView.findViewById(R.id.choose_pick);
        Button canncel = (Button) menuView.findViewById(R.id.choose_canncel);
        camera.setOnClickListener(this);
        pick.setOnClickListener(this);
        canncel.setOnClickListener(this);
        menuBtns.setOnClickListener(this);
        menuView.findViewById(R.id.rlMain).setOnClickListener(this);
    }

    /**
     * Saves a one-key group with puid, the kept bbsId, name, trimmed introduction, groupChatId
     * and, when an uploaded URL exists, files_url. A result code of 1 opens the new group by id,
     * bbsid and name, sets RESULT_OK and finishes. In every final state the busy flag, progress
     * bar and right action are reset.
     */
    private void requestCreateGroup(final String name, final String filePath) {
        Map<String, Object> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        if (bbsId == null){
            bbsId = UUID.randomUUID().toString();
        }
        params.put("bbsid", bbsId);
        params.put("name", name);
        params.put("introduce", introEdit.getText().toString().trim());
        if (filePath != null) {
            params.put("files_url", filePath);
        }
        params.put("groupChatId", groupChatId);
        viewModel.saveGroupWithParams(params).observe(this, loadResult -> {
            if (loadResult.isLoading()) {
                return;
            }
            if (loadResult.isSuccess()) {
                TData<Group> tData = loadResult.data;
                if (tData != null && tData.getResult() == 1) {
                    Group group = tData.getData();
                    GroupUtils.openGroup(this, group.getId(), group.getBbsid(), group.getName());
                    setResult(RESULT_OK);
                    finish();
                }
            } else if (loadResult.isError()) {
                ToastUtils2.show(this, ErrorMessages.getMessage(loadResult.error));
            }
            progressBar.setVisibility(View.GONE);
            creating = false;
            setRightActionClickable(true);
        });
    }

    /**
     * Builds the create URL from the creator uid, name, hideType, status, folderId and
     * introduction, and sends coverPath and deptId; the two other string arguments are always
     * empty here. The busy state is set when the loading state arrives rather than before the
     * call, and is cleared on the final state. Success goes to onCreateResult, which decides the
     * next screen.
     */
    private void createGroupRequest(String groupName, int hideType, int status) {
        if (creating) {
            return;
        }

        String creator = AccountManager.getInstance().getCurrentAccount().getUid();
        StringBuilder builder = new StringBuilder();
        StringBuilder nameBuilder = new StringBuilder();
        StringBuilder deptIds = new StringBuilder();
        if(deptId != null){
            deptIds.append(deptId);
        }
        String intro = introEdit.getText().toString().trim();
        String url = ApiUrls.addCircleUrl(creator, groupName, hideType, status, folderId, intro);
        viewModel.createGroup(url, builder.toString(), nameBuilder.toString(), deptIds.toString(), coverPath).observe(this, loadResult -> {
            if (loadResult.isLoading()) {
                loadingText.setText(R.string.creating_group);
                progressBar.setVisibility(View.VISIBLE);
                creating = true;
                setRightActionClickable(false);
            } else {
                if (loadResult.isSuccess()) {
                    onCreateResult(loadResult.data);
                } else if (loadResult.isError()) {
                    ToastUtils2.show(this, ErrorMessages.getMessage(loadResult.error));
                }
                setRightActionClickable(true);
                creating = false;
            }
        });
    }

    /**
     * Enforces length limits and keeps the clear buttons and the right action in step with the
     * text. Truncation calls setText, which reruns this watcher with exactly the limit, so it
     * stops after one pass. Pasting 20 characters into the name keeps the first 16, puts the
     * cursor at 16 and shows one toast.
     */
    public class InputLimitWatcher implements TextWatcher {

        public static final int MODE_NAME = 1;
        public static final int MODE_INTRO = 2;
        public int mode;
        public InputLimitWatcher(int mode) {
            this.mode = mode;
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();
            // Typing in one field shows that field's clear button and hides the other field's.
            if (length > 0) {
                if (mode == MODE_INTRO) {
                    introClear.setVisibility(View.VISIBLE);
                    if (nameClear.isShown()) {
                        nameClear.setVisibility(View.GONE);
                    }
                    if (length > MAX_INTRO_LENGTH) {
                        introEdit.setText(s.subSequence(0, MAX_INTRO_LENGTH));
                        introEdit.setSelection(MAX_INTRO_LENGTH);
                        ToastUtils2.showText(hostContext, String.format(CreateNewGroupActivity.this.getString(R.string.group_interduce_message), MAX_INTRO_LENGTH));
                    }
                } else {
                    // Any name text makes the right action blue and clickable; introduction text
                    // never enables it.
                    rightAction.setTextColor(getResources().getColor(R.color.normal_blue));
                    nameClear.setVisibility(View.VISIBLE);
                    setRightActionClickable(true);
                    if (introClear.isShown()) {
                        introClear.setVisibility(View.GONE);
                    }
                    if (length > MAX_NAME_LENGTH) {
                        groupNameEdit.setText(s.subSequence(0, MAX_NAME_LENGTH));
                        groupNameEdit.setSelection(MAX_NAME_LENGTH);
                        ToastUtils2.showText(hostContext, String.format(CreateNewGroupActivity.this.getString(R.string.group_interduce_message), MAX_NAME_LENGTH));
                    }
                }
            } else {

                // la marks that both fields are now empty, the only case that turns the right
                // action grey. Only emptying the name disables the action; emptying the
                // introduction does not.
                boolean la = false;
                if (mode == MODE_INTRO) {
                    introClear.setVisibility(View.GONE);
                    if (StringUtils3.isEmpty(groupNameEdit.getText().toString().trim())) {
                        la = true;
                    }
                } else {
                    setRightActionClickable(false);
                    nameClear.setVisibility(View.GONE);
                    if (StringUtils3.isEmpty(introEdit.getText().toString().trim())) {
                        la = true;
                    }
                }

                if (la) {
                    rightAction.setTextColor(getResources().getColor(R.color.color_cccccc));
                }
            }
        }

        /**
         * Only afterTextChanged does any work; the other two callbacks stay empty.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }


    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CreateNewGroupActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        // The state monitor is told about the start before super runs; onStop below reports the
        // stop the same way.
        NBSApplicationStateMonitor.getInstance().activityStarted(CreateNewGroupActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CreateNewGroupActivity.class.getName());
        super.onStop();
    }

    /**
     * Root view of the cover-source popup, inflated in initMenu, which onCreate runs before any
     * click can arrive.
     */
    public View menuView;

}
