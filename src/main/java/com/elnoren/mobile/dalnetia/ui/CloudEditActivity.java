/*
 * Lets the user create a cloud-drive folder or rename a file or folder, and, for personal-cloud
 * folders, change whether the folder is shared and who its members are. The toolbar's save action
 * calls submitEdit, which sends unit-cloud edits to saveFolder and personal-cloud edits to
 * saveName; saveName picks one of create, shared create, rename, share toggle or member update.
 * Every request is built through ApiClient with a TokenInterceptor and a base URL from
 * MirrorResolver, both taken from mirrorConfig, and its Resource2 result is observed on this
 * activity. Success handlers can chain further calls (rename, then share change, then member
 * update) and end in a finish method that posts a FileSelection on EventBus and returns the item
 * through setResult. The steps share mode, shareType against originalShareType, the shown persons
 * list, the pending changedPersons edits, and the paging state pageNo and totalCount.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.CloudCreateFolderResponse;
import com.elnoren.mobile.dalnetia.bean.CloudCreateShareResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.SharePerson;
import com.elnoren.mobile.dalnetia.bean.SharePersonListResponse;
import com.elnoren.mobile.dalnetia.view.CloudCreateFolderHeader;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.ResponseParser;
import app.base.lifecycle.ActivityLauncher;
import app.base.lifecycle.BaseActivity;
import app.util2.ToastUtils2;
import app.contacts.person.AllContactNewFragment2;
import app.contacts.selection.ContactSelectionHolder;
import app.base2.util.StringUtils2;
import app.cloud.audio.DalneTiaFileHelper;
import app.cloud.audio.FileSelection;
import app.dalnetia.adapter.ContactPersonAdapter;
import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.api.TokenInterceptor;
import app.datalist.ListRequestCodes;
import app.dalnetia.mirror.MirrorResolver;
import app.imaging.GsonProvider;
import app.util2.DensityUtils;
import app.util2.StringUtils3;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen serves both modes; the mode extra read in onCreate decides the title, the prefilled
 * name, whether the share controls appear and which request a save sends.
 */
@NBSInstrumented
public class CloudEditActivity extends BaseActivity {

    public NBSTraceUnit _nbs_trace;
    /**
     * Read from the "mode" extra with MODE_CREATE as the default; the code only tests for
     * MODE_CREATE, so any other value takes the rename branches.
     */
    public static final int MODE_CREATE = 0;
    public static final int MODE_RENAME = 1;

    /**
     * The two values of shareType and originalShareType; they are only compared with each other,
     * and a new screen starts as private.
     */
    public static final int SHARE_TYPE_PRIVATE = 0x97d5;
    public static final int SHARE_TYPE_PUBLIC = 0x97d6;

    public CToolbar toolbar;
    public View waitView;

    /**
     * Set once in onCreate, before initViews, because the view setup branches on it.
     */
    public int mode;
    /**
     * Holds an ordinal of CloudFragment.CLOUD_TYPE; isPersonalCloudType counts every ordinal
     * except TYPE_UNIT_CLOUD as personal, so a missing extra falls back to the personal flow.
     */
    public int cloudType = CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal();

    /**
     * Passed to launchForResult in openContactPicker and matched in onActivityResult, so picked
     * contacts are merged only for this request.
     */
    public static final int REQUEST_CODE_CONTACTS = 0x97d7;
    /**
     * Page length sent to listShareUsers; processSharePersons stops paging as soon as a page holds
     * fewer entries than this.
     */
    public static final int PAGE_SIZE = 20;

    public CloudCreateFolderHeader createFolderHeader;
    /**
     * The same list object is handed to ContactPersonAdapter in initViews, so code here edits it
     * in place and then calls notifyDataSetChanged; the swipe menu creator and click listener both
     * look rows up in it by index.
     */
    public List<ContactPersonInfo> persons = new ArrayList<>();
    /**
     * Pending member edits sent as puidRoleArray by updateShareMembers; mergeChangedPerson keeps
     * at most one entry per puid, and each entry's cata says whether it is an update, an add or a
     * delete.
     */
    public List<ContactPersonInfo> changedPersons=new ArrayList<>();
    public ContactPersonAdapter adapter;
    public SwipeRecyclerView recyclerView;
    /**
     * The share choice currently shown in the header, changed by the radio callbacks; nothing is
     * sent until save.
     */
    public int shareType = SHARE_TYPE_PRIVATE;
    /**
     * The share state the item had when the screen opened, set with shareType in initViews for
     * rename mode; saveName and processFolderResponse call applyShareChange only when the two
     * differ.
     */
    public int originalShareType = SHARE_TYPE_PRIVATE;

    /**
     * The item being renamed, read from the "editItem" extra; rename mode uses it in
     * updateEditHint without a null check, so the caller must supply it there.
     */
    public DalneTiaFile1 editItem;
    /**
     * The parent folder of the item; when it is null the request sends "0" as the parent id, and
     * the share controls are offered only at that level.
     */
    public DalneTiaFile1 folder;
    /**
     * Passed as the last argument of the unit-cloud create and rename requests in saveFolder.
     */
    public String sourceId;
    public InputMethodManager inputMethodManager;

    /**
     * Next page to request from listShareUsers; it starts at 1 and advances only after a full
     * page, so a short page leaves it unchanged.
     */
    public int pageNo = 1;
    /**
     * Member count used for the limit check in updateShareMembers; each loaded page overwrites it
     * with the server total, and local adds and deletes adjust it between loads.
     */
    public int totalCount = 0;
    public LoadMoreFooter loadMoreFooter;

    /**
     * Called by the list when it scrolls to its end and once directly from initViews when an owned
     * shared folder opens; it shows the footer's loading state and then fetches the page at
     * pageNo.
     */
    public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.onLoading();
            loadSharePersons();
        }
    };

    /**
     * The left action hides the keyboard before going back so it doesn't stay on screen over the
     * previous page; the right action starts the save, and the analytics event is logged once
     * submitEdit returns, whatever the mode or outcome.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == CloudEditActivity.this.toolbar.getLeftAction()) {
                hideKeyboard();
                onBackPressed();
            } else if (v == CloudEditActivity.this.toolbar.getRightAction()) {
                submitEdit();
                MobclickAgent.onEvent(CloudEditActivity.this, "createFolder");
            }
        }
    };
    /**
     * Comes from the "mirrorConfig" extra, or is built from the current account's fid when absent;
     * every request reads its three values for both the token interceptor and the base URL.
     */
    public MirrorConfig mirrorConfig;
    /**
     * RecyclerView Item的Menu点击监听。
     */
    public OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            // Drops rapid repeat taps so one swipe action can't toggle or delete twice.
            if (CommonUtils.isFastClick()) return;

            ContactPersonInfo person = persons.get(adapterPosition);
            int menuPosition = menuBridge.getPosition();

            // Position 0 is the manager toggle and position 1 is delete, the same order
            // swipeMenuCreator adds them in.
            if (menuPosition == 0) {
                //切换管理者身份
                person.setManager(person.getManager() == 1 ? 0 : 1);
                // Keeps the kind of change with the person: an existing member (type 10) becomes
                // an update, while a person just picked (type 11) stays an add even after its role
                // is toggled.
                if (person.getType() == 10) {
                    person.setCata(10);
                } else if (person.getType() == 11) {
                    person.setCata(11);
                }
                mergeChangedPerson(person);
            } else if (menuPosition == 1) {
                // Only existing members are queued as deletes (cata 12); for any other type this
                // branch just removes the row from persons.
                if (person.getType() == 10) {
                    person.setCata(12);
                    mergeChangedPerson(person);
                }
                persons.remove(person);
                // Keeps the local count in step with the list so the limit check in
                // updateShareMembers sees the removal before the next page load resets it.
                totalCount = totalCount - 1;
            }
            menuBridge.closeMenu();//关闭菜单
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Removes any entry with the same puid, then appends the person, so the latest action per
     * person wins and sits at the end. For example, toggling member A's role (cata 10) and then
     * deleting A (cata 12) leaves a single delete entry. Objects.equals means two null puids count
     * as the same person.
     */
    private void mergeChangedPerson(ContactPersonInfo person){
        for (Iterator<ContactPersonInfo> iterator = changedPersons.iterator(); iterator.hasNext();) {
            ContactPersonInfo p = iterator.next();
            if (Objects.equals(person.getPuid(), p.getPuid())) {
                iterator.remove();
                break;
            }
        }
        changedPersons.add(person);
    }

    /**
     * RecyclerView的Item的Menu创建器，就像ListView Item的长按创建ContextMenu一样。
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {

            ContactPersonInfo person = persons.get(viewType);
            if (Objects.equals(person.getPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
                return;
            }
            // The first item's label depends on the current role: cancel_manager when getManager()
            // is 1, set_manager for any other value.
            if (person.getManager() == 1) {
                rightMenu.addMenuItem(createPopupItem(getString(R.string.cancel_manager),
                        getResources().getColor(R.color.blue_3f9cfa)));
            } else {
                rightMenu.addMenuItem(createPopupItem(getString(R.string.set_manager),
                        getResources().getColor(R.color.blue_3f9cfa)));
            }

            rightMenu.addMenuItem(createPopupItem(getString(R.string.common_delete),
                    getResources().getColor(R.color.common_delete)));
        }
    };

    /**
     * One Paint reused only to measure labels in createPopupItem; it never draws.
     */
    public Paint paint = new Paint();

    /**
     * Width is the label's measured text at 16sp plus 24dp of padding, and setTextSize(16) matches
     * the size that was measured. For example, a label that measures 64px on a density-2 screen
     * gives 64 + 48 = 112px.
     */
    private SwipeMenuItem createPopupItem(String label, int color) {
        paint.setTextSize(DensityUtils.sp2px(this, 16f));
        int width = (int) paint.measureText(label) + DensityUtils.dp2px(this, 24);
        return new SwipeMenuItem(this).setBackgroundColor(color)
                .setText(label)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * The radio callbacks set shareType and the header's checked state together so the two stay in
     * step; adding members works only while the shared option is selected.
     */
    public CloudCreateFolderHeader.OnOptionListener headerListener = new CloudCreateFolderHeader.OnOptionListener() {
        @Override
        public void onShareStateClick() {
            createFolderHeader.setPublicChecked(R.id.rb_share);
            shareType = SHARE_TYPE_PUBLIC;
        }

        @Override
        public void onPrivateStateClick() {
            createFolderHeader.setPublicChecked(R.id.rb_private);
            shareType = SHARE_TYPE_PRIVATE;
        }

        @Override
        public void onAddClick() {
            if (shareType == SHARE_TYPE_PUBLIC) {
                openContactPicker();
            }
        }

        @Override
        public void onDeleteClick() {
            // Clears the name field, which leads to onEditTextChanged and so to the save button
            // refresh.
            createFolderHeader.setEditContent("");
        }

        @Override
        public void onEditTextChanged() {
            updateSaveButton();
        }
    };

    /**
     * Rejects an empty name before any request is built, then sends unit-cloud edits to saveFolder
     * and everything else to saveName.
     */
    private void submitEdit() {
        String fileName = createFolderHeader.getEditContent();

        if (StringUtils2.isEmpty(fileName)) {
            ToastUtils2.showWarning(this, "");
            return;
        }
        //根据cloudtype参数标识，独立云盘和单位云盘采取的逻辑不一样
        if (isPersonalCloudType()) {//独立云盘方式的逻辑
            saveName(fileName);
        } else {//单位云盘方式的逻辑
            saveFolder(fileName);
        }


    }

    /**
     * Personal-cloud save. Create mode sends a plain create for private and a shared create
     * otherwise. Rename mode finishes at once if nothing changed; otherwise it starts the first
     * matching step, in the order name change, share change, member change, and later steps run
     * from processFolderResponse after a rename succeeds.
     */
    private void saveName(String newName) {

        // Hides the keyboard before any request, so the spinner and any result screen aren't
        // covered.
        hideKeyboard();

        try {

            if (mode==MODE_CREATE){
                if (shareType==SHARE_TYPE_PRIVATE) {
                    createFolder(newName);
                }
                else{
                    createSharedFolder(newName);
                    return;
                }
            }
            else{
                String fileName = editItem.getName();
                // Same name, same share state and no pending member edits means there is nothing
                // to send, so the screen closes without setResult and the caller gets Android's
                // default canceled result.
                if (editItem != null && !editItem.isIsfile() && Objects.equals(fileName, newName)
                        && originalShareType == shareType && changedPersons.isEmpty()) {
                    finish();
                    return;
                }
                // A folder rename goes first; the share and member steps then follow from
                // processFolderResponse, not from here.
                if (editItem != null && !editItem.isIsfile() && !Objects.equals(fileName, newName)) {
                    renameItem(newName);
                } else if (editItem != null && !editItem.isIsfile() && originalShareType != shareType) {
                    applyShareChange();
                } else if (editItem != null && !editItem.isIsfile() && !changedPersons.isEmpty()){
                    updateShareMembers();
                } else {
                    // Reached only for files, since every folder case ended above; files are
                    // renamed even when the name is unchanged.
                    if (editItem.isIsfile()) {
                        if (DalneTiaFileHelper.isCollectOrSpeedClass(editItem)) {//收藏的文件
                        } else {
                            // The field shows the name without its extension, so the original
                            // extension is added back. For example, "report.pdf" is shown as
                            // "report", and typing "summary" sends "summary.pdf"; a name with no
                            // dot is sent as typed, and collected files keep their full name in
                            // both places.
                            int index = fileName.lastIndexOf(".");
                            if (index != -1) {
                                String tail = fileName.substring(index, fileName.length());
                                newName = newName + tail;
                            }
                        }
                        renameItem(newName);
                    }
                }
            }

        } catch (Exception e) {
            // Any exception from building a request is printed and swallowed; the screen stays
            // open and the spinner isn't shown.
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CONTACTS && resultCode == RESULT_OK) {
            List<ContactPersonInfo> personInfoList = new ArrayList<>();
            if (personInfoList.isEmpty()) {
                List<ContactPersonInfo> selectedList = ContactSelectionHolder.getSelectedPersons(true);
                // The label lets a match in the inner loop skip straight to the next picked
                // contact, after dropping it from selectedList.
                picked:
                for (Iterator<ContactPersonInfo> iterator = selectedList.iterator(); iterator.hasNext();) {
                    ContactPersonInfo personInfo = iterator.next();
                    //已在列表中的联系人不再重复添加
                    for (ContactPersonInfo contactPersonInfo : this.persons) {
                        if (Objects.equals(personInfo.getPuid(), contactPersonInfo.getPuid())) {
                            // Removing duplicates from selectedList is what makes the addAll below
                            // append only people who are new.
                            iterator.remove();
                            continue picked;
                        }
                    }
                    personInfo.setType(11);
                    personInfo.setCata(11);
                    mergeChangedPerson(personInfo);
                }
                personInfoList.clear();
                personInfoList.addAll(selectedList);

                persons.addAll(personInfoList);
                totalCount = totalCount + personInfoList.size();

                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRestart() {
        // The tracing hooks in this and the next lifecycle overrides surround the super call, so
        // the measured time includes it.
        NBSAppInstrumentation.activityRestartBeginIns(CloudEditActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CloudEditActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CloudEditActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CloudEditActivity.class.getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CloudEditActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_create_folder);
        Intent intent = getIntent();
        if (intent != null) {
            mode = intent.getIntExtra("mode", MODE_CREATE);
            editItem = intent.getParcelableExtra("editItem");
            folder = intent.getParcelableExtra("folder");
            sourceId=intent.getStringExtra("");
            mirrorConfig = intent.getParcelableExtra("mirrorConfig");
            if (mirrorConfig == null) {
                // The fallback uses the current account's fid, so requests still get a token and a
                // base URL when no config was passed.
                mirrorConfig = new MirrorConfig(
                        AccountManager.getInstance().getCurrentAccount().getFid(), 0, "");
            }
            //根据cloudtype参数标识，判断独立云盘跟单位云盘采取的不同的逻辑
            cloudType = intent.getIntExtra("", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());

        }
        initViews();
        inputMethodManager=(InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * The name editor is the header row of the recycler and the load-more footer is its footer, so
     * both scroll with the member rows; the adapter gets the persons list itself, not a copy.
     */
    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.top);
        toolbar.setOnActionClickListener(toolbarListener);
        waitView = findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);
        createFolderHeader = new CloudCreateFolderHeader(this);
        createFolderHeader.setOnOptionListener(headerListener);
        recyclerView = (SwipeRecyclerView) findViewById(R.id.rv_person);
        initLoadMore();
        recyclerView.addHeaderView(createFolderHeader);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(menuClickListener);
        adapter = new ContactPersonAdapter(this, persons,1);
        recyclerView.setAdapter(adapter);

        // In create mode the share choice is offered only for a new folder at the top level of the
        // personal cloud, starting as private; inside a folder or in the unit cloud it is hidden.
        if (mode == MODE_CREATE) {
            toolbar.getTitleView().setText(getResources().getString(R.string.create_folder));
            if (folder == null) {
                if (isPersonalCloudType()) {
                    createFolderHeader.setPublicVisibility(View.VISIBLE);
                    createFolderHeader.setPublicChecked(R.id.rb_private);
                } else {
                    createFolderHeader.setPublicVisibility(View.GONE);
                }
            } else {
                createFolderHeader.setPublicVisibility(View.GONE);
            }
        } else {
            if (isPersonalCloudType()) {
                // An owned shared folder at the top level loads its first page of members right
                // away and starts as shared; setting both share fields to public means that
                // choosing private counts as a change.
                if (folder == null && DalneTiaFileHelper.isSharedRwFolderOwnedByMe(editItem) && !editItem.isIsfile()) {
                    if (loadMoreListener != null)
                        loadMoreListener.onLoadMore();
                    createFolderHeader.setPublicVisibility(View.VISIBLE);
                    createFolderHeader.setPublicChecked(R.id.rb_share);
                    originalShareType = shareType = SHARE_TYPE_PUBLIC;
                } else if (folder == null && editItem != null
                        && StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), editItem.getPuid())
                        && !editItem.isIsfile()) {
                    createFolderHeader.setPublicVisibility(View.VISIBLE);
                    createFolderHeader.setPublicChecked(R.id.rb_private);
                    originalShareType = shareType = SHARE_TYPE_PRIVATE;
                } else {
                    // Files, items inside a folder and folders owned by others get no share
                    // controls, so their shareType stays private and equals originalShareType.
                    createFolderHeader.setPublicVisibility(View.GONE);
                }
            } else {
                createFolderHeader.setPublicVisibility(View.GONE);
            }
            toolbar.getTitleView().setText(getResources().getString(R.string.topic_rename_folder));
        }
        // The prefill must come first, because updateSaveButton reads the name field's content.
        updateEditHint();
        updateSaveButton();
    }

    private boolean isPersonalCloudType() {
        // Every value except the unit-cloud ordinal counts as personal.
        return (cloudType != CloudFragment.CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal());
    }

    /**
     * Auto-load makes the list call loadMoreListener at its end; the footer stays hidden until a
     * page result calls onLoadFinish on it.
     */
    private void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(this);
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.onWaitToLoadMore(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hideFootView();
    }

    /**
     * Create mode only sets a hint. Rename mode prefills the current name, with a file's extension
     * cut at its last dot unless it is a collected file, so "a.b.txt" is shown as "a.b".
     */
    private void updateEditHint() {
        if (mode == MODE_CREATE) {
            createFolderHeader.setEditHint(getResources().getString(R.string.rename_cloud_folder));
        } else {
            if (editItem.isIsfile()) {
                String fileName;
                if (DalneTiaFileHelper.isCollectOrSpeedClass(editItem)) {//收藏的文件
                    fileName = editItem.getName();
                } else {
                    fileName = editItem.getName();
                    int index = fileName.lastIndexOf(".");
                    if (index != -1) {
                        fileName = fileName.substring(0, index);
                    }
                }
                createFolderHeader.setEditContent(fileName);
                createFolderHeader.setEditHint(getResources().getString(R.string.rename_cloud_file));
            } else {
                String name = editItem.getName();
                createFolderHeader.setEditContent(name);
                createFolderHeader.setEditHint(getResources().getString(R.string.rename_cloud_folder));
            }
        }
    }

    /**
     * Runs on every text change from the header; the save action stays visible in both branches.
     */
    private void updateSaveButton() {
        toolbar.getRightAction().setText(R.string.save);
        if (createFolderHeader.getEditContent().length() > 0) {
            toolbar.getRightAction().setTextColor(Color.parseColor(""));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        } else {
            toolbar.getRightAction().setTextColor(Color.parseColor(""));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unit-cloud save. Create mode sends the parent's resid, or "0" at the top level, together
     * with sourceId. Rename mode adds the original extension back for files that aren't collected
     * and sends the item's resid.
     */
    private void saveFolder(String folderName) {
        hideKeyboard();
        waitView.setVisibility(View.VISIBLE);

        if (mode == MODE_CREATE) {

            ApiClient.get().addInterceptors(
                    new TokenInterceptor(
                            mirrorConfig.getFid(),
                            mirrorConfig.getIsMirror(),
                            mirrorConfig.getMirrorConfig()))
                    .setParser(new ResponseParser<CloudCreateFolderResponse>() {
                        @Override
                        public CloudCreateFolderResponse parse(ResponseBody responseBody) throws IOException {
                            Gson gson = GsonProvider.get();
                            String response = responseBody.string();
                            return gson.fromJson(response, CloudCreateFolderResponse.class);
                        }
                    })
                    .baseUrl(MirrorResolver.resolveYunPanUrl(
                            mirrorConfig.getFid(),
                            mirrorConfig.getIsMirror(),
                            mirrorConfig.getMirrorConfig()))
                    .create(DalneTiaApi.class)
                    .createSarepanFolder(AccountManager.getInstance().getCurrentAccount().getPuid(),
                            folderName,
                            folder != null ? folder.getResid() : "0",
                            sourceId)//文件夹名称、源文件夹ID、源文件ID
                    .observe(this, new Observer<Resource2<CloudCreateFolderResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudCreateFolderResponse> listResource2) {
                            // The same three-way handling recurs in every observer in this class:
                            // loading shows the spinner, success hides it and passes on the data,
                            // and an error only hides it, leaving the screen open for another try.
                            if (listResource2.isLoading()) {
                                waitView.setVisibility(View.VISIBLE);
                            } else if (listResource2.isSuccess()) {
                                waitView.setVisibility(View.GONE);
                                finishCreateFolder(listResource2.data);
                            } else if (listResource2.isError()) {
                                waitView.setVisibility(View.GONE);
                            }
                        }
                    });

        } else {
            // Mirrors the extension handling in saveName so both cloud types rename a file the
            // same way.
            String fileName = editItem.getName();
            if (editItem.isIsfile()) {
                if (DalneTiaFileHelper.isCollectOrSpeedClass(editItem)) {//收藏的文件
                } else {
                    int index = fileName.lastIndexOf(".");
                    if (index != -1) {
                        String tail = fileName.substring(index, fileName.length());
                        folderName = folderName + tail;
                    }
                }
            }

            // The observer needs a variable that never changes after assignment because it
            // captures it, and folderName is reassigned above.
            String finalFileName = folderName;
            ApiClient.get().addInterceptors(
                    new TokenInterceptor(
                            mirrorConfig.getFid(),
                            mirrorConfig.getIsMirror(),
                            mirrorConfig.getMirrorConfig()))
                    .setParser(new ResponseParser<CloudCreateFolderResponse>() {
                        @Override
                        public CloudCreateFolderResponse parse(ResponseBody responseBody) throws IOException {
                            Gson gson = GsonProvider.get();
                            String response = responseBody.string();
                            return gson.fromJson(response, CloudCreateFolderResponse.class);
                        }
                    })
                    .baseUrl(MirrorResolver.resolveYunPanUrl(
                            mirrorConfig.getFid(),
                            mirrorConfig.getIsMirror(),
                            mirrorConfig.getMirrorConfig()))
                    .create(DalneTiaApi.class)
                    .renameSarepanResource(AccountManager.getInstance().getCurrentAccount().getPuid(),
                            folderName,
                            editItem != null ? editItem.getResid() : "0",
                            sourceId)
                    .observe(this, new Observer<Resource2<CloudCreateFolderResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudCreateFolderResponse> listResource2) {
                            if (listResource2.isLoading()) {
                                waitView.setVisibility(View.VISIBLE);
                            } else if (listResource2.isSuccess()) {
                                waitView.setVisibility(View.GONE);
                                finishRename(listResource2.data, finalFileName);
                            } else if (listResource2.isError()) {
                                waitView.setVisibility(View.GONE);
                            }
                        }
                    });


        }
    }

    /**
     * Any shared read-write context, either the parent or the item itself, needs the share-aware
     * rename, which also sends a shareid.
     */
    private void renameItem(String name) throws Exception {
        if (DalneTiaFileHelper.isSharedRwFolder(folder) || DalneTiaFileHelper.isSharedRwFolder(editItem)) {
            renameShared(name);
        } else {
            renameFolder(name);
        }
    }

    /**
     * Plain rename by the item's resid; on success processFolderResponse may go on to a share
     * change or a member update.
     */
    private void renameFolder(String newName) throws Exception {
        ApiClient.get().addInterceptors(
                new TokenInterceptor(
                        mirrorConfig.getFid(),
                        mirrorConfig.getIsMirror(),
                        mirrorConfig.getMirrorConfig()))
                .setParser(new ResponseParser<CloudCreateFolderResponse>() {
                    @Override
                    public CloudCreateFolderResponse parse(ResponseBody responseBody) throws IOException {
                        Gson gson = GsonProvider.get();
                        String response = responseBody.string();
                        return gson.fromJson(response, CloudCreateFolderResponse.class);
                    }
                })
                .baseUrl(MirrorResolver.resolveYunPanUrl(
                        mirrorConfig.getFid(),
                        mirrorConfig.getIsMirror(),
                        mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .renameResource(AccountManager.getInstance().getCurrentAccount().getPuid(),
                        newName,
                        editItem.getResid())
                .observe(this, new Observer<Resource2<CloudCreateFolderResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudCreateFolderResponse> listResource2) {
                        if (listResource2.isLoading()) {
                            waitView.setVisibility(View.VISIBLE);
                        } else if (listResource2.isSuccess()) {
                            waitView.setVisibility(View.GONE);
                            processFolderResponse(listResource2.data);
                        } else if (listResource2.isError()) {
                            waitView.setVisibility(View.GONE);
                        }
                    }
                });

    }

    /**
     * A file is renamed with its own resid and the parent folder's rw shareid, so this path needs
     * a non-null folder. A folder at the top level uses the resid and shareid from its own rw
     * share info; a folder inside a shared folder uses its own resid with the parent's shareid.
     */
    private void renameShared(String newName) throws Exception {

        if (editItem.isIsfile()) {
            ApiClient.get().addInterceptors(
                    new TokenInterceptor(
                            mirrorConfig.getFid(),
                            mirrorConfig.getIsMirror(),
                            mirrorConfig.getMirrorConfig()))
                    .setParser(new ResponseParser<CloudCreateFolderResponse>() {
                        @Override
                        public CloudCreateFolderResponse parse(ResponseBody responseBody) throws IOException {
                            Gson gson = GsonProvider.get();
                            String response = responseBody.string();
                            return gson.fromJson(response, CloudCreateFolderResponse.class);
                        }
                    })
                    .baseUrl(MirrorResolver.resolveYunPanUrl(
                            mirrorConfig.getFid(),
                            mirrorConfig.getIsMirror(),
                            mirrorConfig.getMirrorConfig()))
                    .create(DalneTiaApi.class)
                    .renameShareResource(AccountManager.getInstance().getCurrentAccount().getPuid(),
                            newName,
                            editItem.getResid(),
                            folder.getShareInfo().getRw().getShareid())
                    .observe(this, new Observer<Resource2<CloudCreateFolderResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudCreateFolderResponse> listResource2) {
                            if (listResource2.isLoading()) {
                                waitView.setVisibility(View.VISIBLE);
                            } else if (listResource2.isSuccess()) {
                                waitView.setVisibility(View.GONE);
                                processFolderResponse(listResource2.data);
                            } else if (listResource2.isError()) {
                                waitView.setVisibility(View.GONE);
                            }
                        }
                    });
        } else {
            String resid = folder == null ? editItem.getShareInfo().getRw().getResid() : editItem.getResid();
            String shareid = folder == null ? editItem.getShareInfo().getRw().getShareid() : folder.getShareInfo().getRw().getShareid();
            ApiClient.get().addInterceptors(
                    new TokenInterceptor(
                            mirrorConfig.getFid(),
                            mirrorConfig.getIsMirror(),
                            mirrorConfig.getMirrorConfig()))
                    .setParser(new ResponseParser<CloudCreateFolderResponse>() {
                        @Override
                        public CloudCreateFolderResponse parse(ResponseBody responseBody) throws IOException {
                            Gson gson = GsonProvider.get();
                            String response = responseBody.string();
                            return gson.fromJson(response, CloudCreateFolderResponse.class);
                        }
                    })
                    .baseUrl(MirrorResolver.resolveYunPanUrl(
                            mirrorConfig.getFid(),
                            mirrorConfig.getIsMirror(),
                            mirrorConfig.getMirrorConfig()))
                    .create(DalneTiaApi.class)
                    .renameShareResource(AccountManager.getInstance().getCurrentAccount().getPuid(),
                            newName,
                            resid,
                            shareid)
                    .observe(this, new Observer<Resource2<CloudCreateFolderResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudCreateFolderResponse> listResource2) {
                            if (listResource2.isLoading()) {
                                waitView.setVisibility(View.VISIBLE);
                            } else if (listResource2.isSuccess()) {
                                waitView.setVisibility(View.GONE);
                                processFolderResponse(listResource2.data);
                            } else if (listResource2.isError()) {
                                waitView.setVisibility(View.GONE);
                            }
                        }
                    });

        }

    }

    /**
     * Copies the page number into a local before the request is sent; the loading callback instead
     * reads the field, so the full-screen spinner appears only for page 1 and later pages rely on
     * the footer. The shareid stays blank when editItem has no rw share info.
     */
    private void loadSharePersons() {
        int pageNo = this.pageNo;
        String shareid = "";
        if (editItem != null && editItem.getShareInfo() != null && editItem.getShareInfo().getRw() != null) {
            shareid = editItem.getShareInfo().getRw().getShareid();
        }
        ApiClient.get().addInterceptors(
                new TokenInterceptor(
                        mirrorConfig.getFid(),
                        mirrorConfig.getIsMirror(),
                        mirrorConfig.getMirrorConfig()))
                .setParser(new ResponseParser<SharePersonListResponse>() {
                    @Override
                    public SharePersonListResponse parse(ResponseBody responseBody) throws IOException {
                        String response = responseBody.string();
                        Gson gson = GsonProvider.get();
                        return gson.fromJson(response, SharePersonListResponse.class);
                    }
                })
                .baseUrl(MirrorResolver.resolveYunPanUrl(
                        mirrorConfig.getFid(),
                        mirrorConfig.getIsMirror(),
                        mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .listShareUsers(AccountManager.getInstance().getCurrentAccount().getPuid(),
                        shareid,
                        pageNo,
                        PAGE_SIZE,
                        1)
                .observe(this, new Observer<Resource2<SharePersonListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<SharePersonListResponse> listResource2) {
                        if (listResource2.isLoading()) {
                            if (CloudEditActivity.this.pageNo == 1) {
                                waitView.setVisibility(View.VISIBLE);
                            } else {
                                waitView.setVisibility(View.GONE);
                            }
                        } else if (listResource2.isSuccess()) {
                            waitView.setVisibility(View.GONE);
                            if (listResource2.data != null) {
                                processSharePersons(listResource2.data);
                            }
                        } else if (listResource2.isError()) {
                            waitView.setVisibility(View.GONE);
                        }
                    }
                });

    }

    /**
     * Each page result overwrites totalCount with the server total. Page 1 replaces the list,
     * later pages append to it, and a page shorter than PAGE_SIZE ends paging. For example, with
     * 45 members the pages hold 20, 20 and 5, so pageNo goes 1, 2, 3 and stops; with exactly 40, a
     * third request returns 0 entries and then stops. A false result only shows the server's
     * message.
     */
    private void processSharePersons(SharePersonListResponse response) {
        if (response.getResult()) {
            List<SharePerson> list = response.getData();
            totalCount = response.getTotalCount();
            if (pageNo == 1) {
                persons.clear();
            }

            List<ContactPersonInfo> personList = convertToContacts(list);
            if (list.size() < PAGE_SIZE) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            } else {
                pageNo++;
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            }
            persons.addAll(personList);
            adapter.notifyDataSetChanged();
        } else {
            ToastUtils2.showMessage(this, response.getMsg());
        }
    }

    /**
     * Every member loaded from the server is marked type 10, which is what makes later edits to it
     * updates or deletes; the member's role becomes its manager value.
     */
    private List<ContactPersonInfo> convertToContacts(List<SharePerson> sharePersonList) {
        List<ContactPersonInfo> contactPersonInfoList = new ArrayList<>();
        for (SharePerson sharePerson : sharePersonList) {
            ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
            contactPersonInfo.setName(sharePerson.getUserInfo().getRealname());
            contactPersonInfo.setPic(sharePerson.getUserInfo().getPhoto());
            contactPersonInfo.setPuid(sharePerson.getUserInfo().getPuid());
            contactPersonInfo.setType(10);
            contactPersonInfo.setManager(sharePerson.getRole());
            contactPersonInfoList.add(contactPersonInfo);
        }
        return contactPersonInfoList;
    }

    /**
     * Runs after a personal-cloud rename succeeds and takes the name returned by the server. A
     * changed share state on a folder the user owns comes next; otherwise pending member edits are
     * sent; otherwise the screen finishes. So one save can run rename, share change and member
     * update in turn. A false result shows the server's message.
     */
    private void processFolderResponse(CloudCreateFolderResponse response) {
        if (response.getResult()) {
            DalneTiaFile1 renameFolder = response.getData();
            editItem.setName(renameFolder.getName());
            if ((DalneTiaFileHelper.isSharedRwFolderOwnedByMe(editItem) && originalShareType != shareType)
                    || editItem != null && StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), editItem.getPuid())
                    && originalShareType != shareType) {
                applyShareChange();
            } else if (editItem != null && !editItem.isIsfile() && !changedPersons.isEmpty()) {
                updateShareMembers();
            } else {
                finishWithResult();
            }
        } else {
            ToastUtils2.showMessage(this, response.getMsg());
        }
    }

    /**
     * Chooses the share request from the selection shown now; it is called only when that
     * selection differs from the original.
     */
    private void applyShareChange() {
        if (shareType == SHARE_TYPE_PUBLIC) {
            createShare(editItem);
        } else {
            deleteShare(editItem);
        }
    }

    /**
     * Shares the item as a read-write folder with the constant values shown. processShareCreated
     * runs only when the server reports success; any other outcome just hides the spinner and
     * leaves the screen open.
     */
    private void createShare(DalneTiaFile1 dalneTiaFile) {
        ApiClient.get().addInterceptors(
                new TokenInterceptor(
                        mirrorConfig.getFid(),
                        mirrorConfig.getIsMirror(),
                        mirrorConfig.getMirrorConfig()))
                .setParser(new ResponseParser<CloudCreateShareResponse>() {
                    @Override
                    public CloudCreateShareResponse parse(ResponseBody responseBody) throws IOException {
                        String response = responseBody.string();
                        Gson gson = GsonProvider.get();
                        return gson.fromJson(response, CloudCreateShareResponse.class);
                    }
                })
                .baseUrl(MirrorResolver.resolveYunPanUrl(
                        mirrorConfig.getFid(),
                        mirrorConfig.getIsMirror(),
                        mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .createShareLive(AccountManager.getInstance().getCurrentAccount().getPuid(),
                        dalneTiaFile.getResid(), "SHARE_FOLDER_RW", "VT_FOREVER")
                .observe(this, new Observer<Resource2<CloudCreateShareResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudCreateShareResponse> listResource2) {
                        if (listResource2.isLoading()) {
                            waitView.setVisibility(View.VISIBLE);
                        } else if (listResource2.isSuccess()) {
                            waitView.setVisibility(View.GONE);
                            if (listResource2.data != null && listResource2.data.getResult()) {
                                processShareCreated(dalneTiaFile, listResource2.data);
                            }
                        } else if (listResource2.isError()) {
                            waitView.setVisibility(View.GONE);
                        }
                    }
                });

    }

    /**
     * The parameter shadows the editItem field. The shareid comes from the item's top-level share
     * info, not its rw entry, and finishShareRemoved runs only on a reported success.
     */
    private void deleteShare(DalneTiaFile1 editItem) {
        ApiClient.get().addInterceptors(
                new TokenInterceptor(
                        mirrorConfig.getFid(),
                        mirrorConfig.getIsMirror(),
                        mirrorConfig.getMirrorConfig()))
                .setParser(new ResponseParser<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse parse(ResponseBody responseBody) throws IOException {
                        String response = responseBody.string();
                        Gson gson = GsonProvider.get();
                        return gson.fromJson(response, CloudBaseResponse.class);
                    }
                })
                .baseUrl(MirrorResolver.resolveYunPanUrl(
                        mirrorConfig.getFid(),
                        mirrorConfig.getIsMirror(),
                        mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .cancelShare(AccountManager.getInstance().getCurrentAccount().getPuid(), editItem.getShareInfo().getShareid())
                .observe(this, new Observer<Resource2<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudBaseResponse> listResource2) {
                        if (listResource2.isLoading()) {
                            waitView.setVisibility(View.VISIBLE);
                        } else if (listResource2.isSuccess()) {
                            waitView.setVisibility(View.GONE);
                            if (listResource2.data != null && listResource2.data.getResult()) {
                                finishShareRemoved(editItem);
                            }
                        } else if (listResource2.isError()) {
                            waitView.setVisibility(View.GONE);
                        }
                    }
                });

    }

    /**
     * The limit is checked against the local totalCount before anything is sent, so adds made in
     * this session count toward it. Only the diff in changedPersons goes out as puidRoleArray,
     * along with the item's current name, resid and shareid. A false result shows a toast and
     * keeps the screen open.
     */
    private void updateShareMembers() {
        if (totalCount > 1000){//超出共享目录人数限制
            ToastUtils2.show(this,"");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        params.put("resid", editItem.getResid());
        params.put("shareid", editItem.getShareInfo().getShareid());
        params.put("name", editItem.getName());
        params.put("puidRoleArray", buildChangedPersonsJson());

        ApiClient.get().addInterceptors(
                new TokenInterceptor(
                        mirrorConfig.getFid(),
                        mirrorConfig.getIsMirror(),
                        mirrorConfig.getMirrorConfig()))
                .baseUrl(MirrorResolver.resolveYunPanUrl(
                        mirrorConfig.getFid(),
                        mirrorConfig.getIsMirror(),
                        mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .editShareFolderInfo(params)
                .observe(this, new Observer<Resource2<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudBaseResponse> listResource2) {
                        if (listResource2.isLoading()) {
                            waitView.setVisibility(View.VISIBLE);
                        } else if (listResource2.isSuccess()) {
                            waitView.setVisibility(View.GONE);
                            if (listResource2.data != null) {
                                if (listResource2.data.getResult()){
                                    finishWithResult();
                                }else {
                                    ToastUtils2.show(CloudEditActivity.this,"");
                                }
                            }
                        } else if (listResource2.isError()) {
                            waitView.setVisibility(View.GONE);
                        }
                    }
                });

    }

    /**
     * Lists every shown person with userId and roleVal for createSharedFolder, which sends the
     * full member list when the shared folder is created.
     */
    private String buildMembersJson( ) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (ContactPersonInfo person : persons) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userId", person.getPuid());
                jsonObject.put("roleVal", person.getManager());
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray.length() > 0 ? jsonArray.toString() : "";
    }
    /**
     * Turns each pending edit into an object whose type comes from cata: 10 is update, 11 is add
     * and 12 is delete; a person with any other cata gets an entry with no type. For example,
     * member A promoted (cata 10, manager 1) and contact B picked (cata 11, manager 0) become an
     * update for A with roleVal 1 and an add for B with roleVal 0.
     */
    private String buildChangedPersonsJson( ){
        JSONArray jsonArray = new JSONArray();
        try {
            for (ContactPersonInfo person : changedPersons) {
                JSONObject jsonObject = new JSONObject();
                if (person.getCata() == 10) {
                    jsonObject.put("type", "update");
                } else if (person.getCata() == 11) {
                    jsonObject.put("type", "add");
                } else if (person.getCata() == 12) {
                    jsonObject.put("type", "delete");
                }
                jsonObject.put("userId", person.getPuid());
                jsonObject.put("roleVal", person.getManager());
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    /**
     * Ends the unit-cloud rename; the name saved on editItem is the one that was sent, since the
     * response body is read only for its result flag.
     */
    private void finishRename(CloudCreateFolderResponse response, String newName) {
        if (response.getResult()) {
            editItem.setIsempty(true);
            editItem.setName(newName);
            FileSelection selection = new FileSelection();
            selection.setFile(editItem);
            EventBus.getDefault().post(selection);

            Intent intent = new Intent();
            intent.putExtra("editItem", editItem);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtils2.showMessage(this, response.getMsg());
        }
    }

    /**
     * Clearing the share info lets the caller show the item as unshared; the event carries the
     * editItem field, which here is the same object deleteShare was given.
     */
    private void finishShareRemoved(DalneTiaFile1 dalneTiaFile) {
        dalneTiaFile.setIsempty(true);
        dalneTiaFile.setShareInfo(null);
        FileSelection selection = new FileSelection();
        selection.setFile(editItem);
        EventBus.getDefault().post(selection);

        Intent intent = new Intent();
        intent.putExtra("editItem", dalneTiaFile);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Shared ending for the personal-cloud chains: it notifies EventBus listeners and returns the
     * updated editItem through the "editItem" extra.
     */
    private void finishWithResult() {
        FileSelection selection = new FileSelection();
        editItem.setIsempty(true);
        selection.setFile(editItem);
        EventBus.getDefault().post(selection);

        Intent intent = new Intent();
        intent.putExtra("editItem", editItem);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * When a folder has pending member edits, the new share info must be stored on editItem first,
     * because updateShareMembers reads the shareid from it; otherwise the screen finishes. A
     * missing payload or a false result shows a toast.
     */
    private void processShareCreated(DalneTiaFile1 dalneTiaFile, CloudCreateShareResponse response) {
        if (response.getResult()) {
            if (response.getData() != null) {
                if (editItem.isIsfile() || changedPersons.isEmpty()) {
                    finishWithResult();
                } else {
                    editItem.setShareInfo(response.getData());
                    updateShareMembers();
                }
            } else {
                ToastUtils2.show(this,"");
            }
        } else {
            ToastUtils2.show(this,"");
        }
    }

    /**
     * The result returns the folder created by the server, not editItem, while the EventBus event
     * carries editItem as it stands.
     */
    private void finishCreateFolder(CloudCreateFolderResponse response) {
        if (response.getResult()) {
            FileSelection selection = new FileSelection();
            selection.setFile(editItem);
            EventBus.getDefault().post(selection);

            Intent intent = new Intent();
            DalneTiaFile1 resultFile = response.getData();
            resultFile.setIsempty(true);
            intent.putExtra("editItem", resultFile);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtils2.showMessage(this, response.getMsg());
        }
    }

    /**
     * Inside a shared read-write folder the new folder is created through the share-aware call
     * with the parent's rw shareid, so that path needs a non-null folder; elsewhere a plain create
     * sends the parent's resid, or "0" at the top level.
     */
    private void createFolder(String newName) throws UnsupportedEncodingException {
        if (DalneTiaFileHelper.isSharedRwFolder(folder)){
            ApiClient.get().addInterceptors(
                    new TokenInterceptor(
                            mirrorConfig.getFid(),
                            mirrorConfig.getIsMirror(),
                            mirrorConfig.getMirrorConfig()))
                    .setParser(new ResponseParser<CloudCreateFolderResponse>() {
                        @Override
                        public CloudCreateFolderResponse parse(ResponseBody responseBody) throws IOException {
                            Gson gson = GsonProvider.get();
                            String response = responseBody.string();
                            return gson.fromJson(response, CloudCreateFolderResponse.class);
                        }
                    })
                    .baseUrl(MirrorResolver.resolveYunPanUrl(
                            mirrorConfig.getFid(),
                            mirrorConfig.getIsMirror(),
                            mirrorConfig.getMirrorConfig()))
                    .create(DalneTiaApi.class)
                    .createShareFld(AccountManager.getInstance().getCurrentAccount().getPuid(),
                            newName,
                            folder != null ? folder.getResid() : "0",
                            folder.getShareInfo().getRw().getShareid())
                    .observe(this, new Observer<Resource2<CloudCreateFolderResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudCreateFolderResponse> listResource2) {
                            if (listResource2.isLoading()) {
                                waitView.setVisibility(View.VISIBLE);
                            } else if (listResource2.isSuccess()) {
                                waitView.setVisibility(View.GONE);
                                finishCreateFolder(listResource2.data);
                            } else if (listResource2.isError()) {
                                waitView.setVisibility(View.GONE);
                            }
                        }
                    });
        }
        else{
            ApiClient.get().addInterceptors(
                    new TokenInterceptor(
                            mirrorConfig.getFid(),
                            mirrorConfig.getIsMirror(),
                            mirrorConfig.getMirrorConfig()))
                    .setParser(new ResponseParser<CloudCreateFolderResponse>() {
                        @Override
                        public CloudCreateFolderResponse parse(ResponseBody responseBody) throws IOException {
                            Gson gson = GsonProvider.get();
                            String response = responseBody.string();
                            return gson.fromJson(response, CloudCreateFolderResponse.class);
                        }
                    })
                    .baseUrl(MirrorResolver.resolveYunPanUrl(
                            mirrorConfig.getFid(),
                            mirrorConfig.getIsMirror(),
                            mirrorConfig.getMirrorConfig()))
                    .create(DalneTiaApi.class)
                    .createFolder(AccountManager.getInstance().getCurrentAccount().getPuid(),
                            newName,
                            folder != null ? folder.getResid() : "0")
                    .observe(this, new Observer<Resource2<CloudCreateFolderResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudCreateFolderResponse> listResource2) {
                            if (listResource2.isLoading()) {
                                waitView.setVisibility(View.VISIBLE);
                            } else if (listResource2.isSuccess()) {
                                waitView.setVisibility(View.GONE);
                                finishCreateFolder(listResource2.data);
                            } else if (listResource2.isError()) {
                                waitView.setVisibility(View.GONE);
                            }
                        }
                    });
        }

    }

    /**
     * Creates a folder that is already shared as read-write forever and passes the shown member
     * list, so new members need no separate updateShareMembers call.
     */
    private void createSharedFolder(String newName) throws UnsupportedEncodingException {
        ApiClient.get().addInterceptors(
                new TokenInterceptor(
                        mirrorConfig.getFid(),
                        mirrorConfig.getIsMirror(),
                        mirrorConfig.getMirrorConfig()))
                .setParser(new ResponseParser<CloudCreateFolderResponse>() {
                    @Override
                    public CloudCreateFolderResponse parse(ResponseBody responseBody) throws IOException {
                        Gson gson = GsonProvider.get();
                        String response = responseBody.string();
                        return gson.fromJson(response, CloudCreateFolderResponse.class);
                    }
                })
                .baseUrl(MirrorResolver.resolveYunPanUrl(
                        mirrorConfig.getFid(),
                        mirrorConfig.getIsMirror(),
                        mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .createShareFolder(AccountManager.getInstance().getCurrentAccount().getPuid(),
                        newName,
                        folder != null ? folder.getResid() : "0","SHARE_FOLDER_RW","VT_FOREVER",buildMembersJson())
                .observe(this, new Observer<Resource2<CloudCreateFolderResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudCreateFolderResponse> listResource2) {
                        if (listResource2.isLoading()) {
                            waitView.setVisibility(View.VISIBLE);
                        } else if (listResource2.isSuccess()) {
                            waitView.setVisibility(View.GONE);
                            finishCreateFolder(listResource2.data);
                        } else if (listResource2.isError()) {
                            waitView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void hideKeyboard() {
        // Uses the header's window token because the name field lives in that header; this needs
        // the input method manager set at the end of onCreate.
        inputMethodManager.hideSoftInputFromWindow(createFolderHeader.getWindowToken(), 0);
    }

    /**
     * Starts from this screen's own extras and adds the picker flags, so the picker opens in
     * multi-select, person-only mode with a search header and the department list. Its result
     * comes back in onActivityResult under REQUEST_CODE_CONTACTS.
     */
    private void openContactPicker(){
        Bundle extras=getIntent().getExtras();
        extras.putInt(ListRequestCodes.extraFrom3, ListRequestCodes.requestCode20);
        extras.putString("from", "addGroupMember");
        extras.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode7);
        extras.putInt("newTeamDept", 2);
        extras.putInt("fromNote", 6);
        extras.putBoolean("showDeptList", true);
        extras.putString("pageTitle", "");
        extras.putBoolean("showSearchHeader", true);
        extras.putBoolean("choiceModel", true);
        extras.putBoolean("onlyChoicePerson", true);
        int requestCode= REQUEST_CODE_CONTACTS;
        ActivityLauncher.launchForResult(this, AllContactNewFragment2.class, extras,requestCode,false);
    }

}
