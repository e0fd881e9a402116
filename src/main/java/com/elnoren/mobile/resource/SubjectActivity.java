/*
 * Shows one subject's chapter tree for editing and sends each edit either to another screen or to
 * SubjectViewModel. onCreate reads the title and id extras and builds the list with a search bar,
 * a cover header and two footers. onResume then calls loadSubject, whose result reaches
 * handleSubjectResponse; that sets the shared subject field and rebuilds the flat chapters list
 * through refreshChapters, buildChapterTree and appendChildChapters. Imports of cloud resources or
 * notes post multipart bodies through the view model and reload the subject when the server
 * answers status 1. Deletions edit subject's own knowledge list and rebuild from it, so subject
 * must be loaded before a chapter action runs.
 */
package com.elnoren.mobile.resource;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.gallery.CropConfig;
import com.elnoren.library.async2.CallData;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.resource.bean.SubjectList;
import com.elnoren.mobile.resource.bean.SubjectResponse;
import com.elnoren.mobile.resource.bean.SubjectResponse2;
import com.elnoren.mobile.resource.ui.CreateSubjectActivity;
import com.elnoren.mobile.resource.viewmodel.SubjectViewModel;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.widget.ListFooter;
import com.gartetor.widget.SwipeListView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.util2.AppConfig;
import app.imaging.GsonProvider;
import app.imaging.ImageUtils;
import app.common.helper.ListDialog;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.popup.PopupListMenu;
import async.Async;
import async.Work;
import app.net.Resource2;
import errors.ErrorMessages;
import app.image3.ImageUrlUtils;
import app.base.lifecycle.BaseActivity;
import app.file.util.StorageDirs;
import app.mobile.main.UrlBuilder;
import app.popup2.CacheManager;
import app.datalist.ListRequestCodes;
import app.options.ActionSheet;
import app.mobile.main.note.ui.NoteListActivity;
import app.launch.ResourceCache;
import app.launch.ResourceManager;
import app.mobile.main.resource.UploadListener;
import app.mobile.main.resource.UploadResultObserver;
import course.resource.store.ResourceDao;
import cloud.belrafen.upload.FileRequestBody;
import app.list.IntentRouter;
import app.web.WebLauncher;
import app.bridge.note.SelectNoteExecutor;
import app.config.ApiHosts;
import app.mooc.course.net.api.ApiUrls;
import app.course.ChapterNavigator;
import app.router.ServiceRouter;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lifecycle overrides at the end of the class wrap their super calls in NBS tracing hooks, and
 * they pair with this annotation.
 */
@NBSInstrumented
public class SubjectActivity extends BaseActivity {

    /**
     * Camera and album results both finish in uploadImage, which compresses the picked image and
     * posts it as the new cover.
     */
    public static final int REQUEST_CAMERA_CUT = 35200;
    public static final int REQUEST_ALBUM_CROP = 35201;

    /**
     * onActivityResult has an empty branch for this code, so the added unit shows up through the
     * quiet reload in onResume rather than through the result data.
     */
    public static final int REQUEST_ADD_CHAPTER = 3670;
    public static final int REQUEST_CHAPTER_SAVE = 3671;
    /**
     * Both editor openers pass this code to ChapterNavigator.openEditor; onActivityResult has no
     * branch for it, so the list refreshes from onResume.
     */
    public static final int REQUEST_CHAPTER_EDITOR = 37009;
    /**
     * When the sort screen returns RESULT_OK, onActivityResult runs a full reload with the loading
     * view visible.
     */
    public static final int REQUEST_SORT_SUBJECT = 37010;
    public View contentView;
    public CToolbar toolbar;
    public SwipeListView chapterList;
    /**
     * Stays null until the first successful load; onResume uses the null to pick a loud or a quiet
     * reload, and openChapterUnitEditor, previewCover and handleChapterDeleted read it.
     */
    public Subject subject;
    /**
     * Holds the display order: each unit is followed by its descendants depth-first.
     * refreshChapters clears and refills this same instance and then notifies the adapter, which
     * initViews built with it.
     */
    public List<Chapter> chapters = new ArrayList<>();
    public ChapterAdapter chapterAdapter;
    public TextView promptText;
    public View loadingView;
    public AddChapterFooter addChapterFooter;
    public ListFooter listFooter;
    public SearchBar searchBar;
    public ImageView coverImage;
    public File tempFile;
    public File cacheFile;
    public String title;
    public String subjectId;

    public View reloadView;

    public SubjectViewModel viewModel;

    /**
     * The left toolbar action runs the normal back handling; the right action, given a menu icon
     * in initViews, opens the popup menu.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (view == toolbar.getRightAction()) {
                showMoreMenu();
            }
        }
    };
    /**
     * The cover image and reload view are matched by resource id. The footer and search bar are
     * created in code and get no id here, so they are matched by identity.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.iv_cover) {
                showImagePicker();
            } else if (viewId == R.id.reload) {
                // Forces a full reload with the loading view shown; loadSubject hides the reload
                // view again first.
                loadSubject(true, 0);
            } else if (v.equals(addChapterFooter)) {
                openAddChapterEditor(null);
            } else if (v.equals(searchBar)) {
                openChapterSearch();
            }
        }
    };

    /**
     * Header and footer rows carry no chapter, so the null check lets taps on them fall through.
     * Layer-1 units do not open the content editor on tap; they are renamed through the row's
     * modify action.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Chapter chapter = (Chapter) parent.getItemAtPosition(position);
            if (chapter != null && chapter.getLayer() != 1) {
                openChapterContentEditor(chapter);
            }
        }
    };
    /**
     * The sort screen gets sort mode 1 when a unit was pressed and 0 otherwise. Returning true
     * consumes the long press, so no item click follows it.
     */
    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Chapter chapter = (Chapter) parent.getItemAtPosition(position);
            if (chapter != null) {
                int layer = chapter.getLayer();
                openSortActivity(layer);
            }
            return true;
        }
    };

    /**
     * The current flattened list is handed over through the CacheManager key "subjectChapters",
     * and only subjectId goes into the intent extras.
     */
    private void openChapterSearch() {
        CacheManager.getInstance().put("subjectChapters", chapters);
        Bundle bundle = new Bundle();
        bundle.putString("subjectId", subjectId);
        Intent intent = new Intent(this, SubjectChapterSearchActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Row actions raised by ChapterAdapter. Most of them collapse the swiped row with
     * closeOpenedItems before leaving, so the row is not left open when the user returns.
     */
    public ChapterAdapter.ChapterActionListener chapterActionListener = new ChapterAdapter.ChapterActionListener() {
        @Override
        public void onAdd(final Chapter chapter) {
            // The dialog offers two labels. The first opens the unit editor anchored on this
            // chapter; the second opens the add-chapter editor with this chapter as parent, so its
            // id becomes pid and its layer is sent along.
            ListDialog addDialog = new ListDialog();
            List<String> items = new ArrayList<>();
            items.add("加同级单元");
            items.add("加子级章节");
            addDialog.show(SubjectActivity.this, contentView, items, "取消", new ListDialog.OnItemChosenListener() {
                @Override
                public void onItemChosen(String label) {
                    if (StringUtils3.isEqual(label, "加同级单元")) {
                        openChapterUnitEditor(chapter);
                    } else if (StringUtils3.isEqual(label, "加子级章节")) {
                        openAddChapterEditor(chapter);
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }

        @Override
        public void onModify(Chapter chapter) {
            chapterList.closeOpenedItems();
            // Units are renamed on a web page. Null names become empty strings first because
            // URLEncoder.encode rejects null. Encoding turns "Unit 1" into "Unit+1"; if encoding
            // throws, the raw strings go into the URL.
            if (chapter.getLayer() == 1) {
                String title = chapter.getName();
                String subTitle = SubjectActivity.this.title;
                if (title == null) title = "";
                if (subTitle == null) subTitle = "";
                try {
                    title = URLEncoder.encode(title, "UTF-8");
                    subTitle = URLEncoder.encode(subTitle, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String url = ApiUrls.chapterRenameUrl(subjectId, chapter.getId() + "", title, subTitle);
                ChapterNavigator.getInstance().openPage(SubjectActivity.this, "修改单元名称", 2, url);
            } else {
                openChapterContentEditor(chapter);
            }
        }

        @Override
        public void onSetting(Chapter chapter) {
            chapterList.closeOpenedItems();
            int layer = chapter.getLayer();
            String title = "";
            int open = 0;
            if (layer == 1) {
                title = "单元设置";
                open = 1;
            } else {
                title = "章节设置";
                open = 0;
            }
            String url = ApiUrls.nodePublishSettingChapterUrl(subjectId, chapter.getId() + "", open);
            ChapterNavigator.getInstance().openPage(SubjectActivity.this, title, 2, url);
        }

        @Override
        public void onInsert(Chapter chapter) {
            chapterList.closeOpenedItems();
            openAddChapterEditor(chapter);
        }

        @Override
        public void onDelete(final Chapter chapter) {
            int layer = chapter.getLayer();
            String content = null;
            if (layer == 1) {
                content = getString(R.string.course_delete_chapter);
            } else {
                content = getString(R.string.course_delete_chapter_sure);
            }
            CustomerDialog alertDialog = new CustomerDialog(SubjectActivity.this);
            alertDialog.setTitle("提示");
            alertDialog.setMessage(content);
            alertDialog.setPositiveButton(getString(R.string.common_delete),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            deleteChapter(chapter);
                            chapterList.closeOpenedItems();
                        }
                    });
            alertDialog.setNegativeButton(getString(R.string.comment_cancle),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            chapterList.closeOpenedItems();
                        }
                    });
            alertDialog.show();
        }

        @Override
        public boolean isLastTopChapter(Chapter chapter) {
            for (int i = chapters.size() - 1; i >= 0; i--) {
                Chapter tmpChapter = chapters.get(i);
                int layer = tmpChapter.getLayer();
                if (layer == 1) {
                    return tmpChapter.getId() == chapter.getId();
                }
            }
            return false;
        }
    };

    /**
     * Shared by the import sheet and the cover picker sheet. The choice is matched by its label
     * text against the string resources, so the labels built in showImportMenu and
     * buildPickerItems must use exactly these resources.
     */
    public ActionSheet.ActionSheetListener menuListener = new ActionSheet.ActionSheetListener() {
        @Override
        public void onItemSelected(String choice) {
            if (StringUtils3.isEqual(choice, getString(R.string.import_subject_chapter))) {
                openDalneTiaPicker();
            } else if (StringUtils3.isEqual(choice, getString(R.string.import_notes))) {
                openNoteChoice();
            } else if (StringUtils3.isEqual(choice, getResources().getString(R.string.take_photo))) {
                openCameraCut();
            } else if (StringUtils3.isEqual(choice, getResources().getString(R.string.choose_local_image))) {
                pickCoverImage();
            } else if (StringUtils3.isEqual(choice, getResources().getString(R.string.view_original_image))) {
                previewCover();
            }
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Clears itself from the ResourceCache singleton before uploading, so a single registration
     * yields at most one upload. Empty results do nothing.
     */
    public ResourceCache.ResultCallback2 resourceCallback = new ResourceCache.ResultCallback2() {
        @Override
        public void onResult(List<Resource> resources) {
            ResourceCache.getInstance().setCallback((ResourceCache.ResultCallback2) null);
            if (!resources.isEmpty()) {
                uploadResources(resources);
            }
        }
    };

    /**
     * Opens the note list in choice mode; the selection comes back under
     * SelectNoteExecutor.REQUEST_CODE_SELECT and is handled in onActivityResult.
     */
    private void openNoteChoice() {
        Intent intent = new Intent(this, NoteListActivity.class);
        intent.putExtra("choiceModel", true);
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode32);
        IntentRouter.startActivityForResult(this, intent, SelectNoteExecutor.REQUEST_CODE_SELECT);
    }

    /**
     * A static entry point that lets code holding the activity pass a raw JSON upload response to
     * the private applyJsonResult.
     */
    public static void applyUploadResult(SubjectActivity activity, String result) {
        activity.applyJsonResult(result);
    }

    /**
     * The loading view is hidden first, whatever the input. optString returns an empty string for
     * missing keys, so each of the two fields is optional. {"imageUrl":"x"} only swaps the cover,
     * and only if a subject is loaded. A parse failure is printed, and any step already applied
     * stays applied.
     */
    private void applyJsonResult(String noteStr) {
        loadingView.setVisibility(View.GONE);
        if (!StringUtils3.isEmpty(noteStr)) {
            try {
                JSONObject jsonObject = new JSONObject(noteStr);
                String imageUrl = jsonObject.optString("imageUrl");
                if (!StringUtils3.isEmpty(imageUrl)) {
                    if (subject != null) {
                        subject.setImageurl(imageUrl);
                        loadCoverImage();
                    }
                }

                String ztData = jsonObject.optString("ztdata");
                if (!StringUtils3.isEmpty(ztData)) {
                    Gson gson = GsonProvider.getGson();
                    Resource noteResource = gson.fromJson(ztData, Resource.class);
                    if (noteResource != null) {
                        // Looks up the locally stored resource by the current account's uid and
                        // the parsed cataid and key. Only content is copied onto it, and
                        // ResourceManager listeners are notified after the update.
                        Resource currNote = ResourceDao.getInstance(this).findResource(
                                AccountManager.getInstance().getCurrentAccount().getUid(), noteResource.getCataid(),
                                noteResource.getKey());
                        if (currNote != null) {
                            currNote.setContent(noteResource.getContent());
                            ResourceDao.getInstance(this).updateResource(currNote);
                            ResourceManager.getInstance().notifyResourceChanged();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The note import entry appears only when AppConfig.notesEnabled is set; both entries are
     * handled in menuListener.
     */
    private void showImportMenu() {
        ActionSheet actionSheet = new ActionSheet();
        List<String> items = new ArrayList();
        items.add(getResources().getString(R.string.import_subject_chapter));
        if (AppConfig.notesEnabled) {
            items.add(getResources().getString(R.string.import_notes));
        }
        actionSheet.setItems(this, items);
        actionSheet.setListener(menuListener);
        actionSheet.show(getWindow().getDecorView());
    }

    /**
     * Selection is capped at 100 items, and the two lists of extension rules are passed to the
     * picker unchanged.
     */
    private void openDalneTiaPicker() {
        List<String> exp = new ArrayList();
        exp.add("noSuffix");
        List<String> subscribeExp = new ArrayList();
        subscribeExp.add("100000001");
        subscribeExp.add("100000017");

        CloudSelectRules selectRules = new CloudSelectRules();
        selectRules.setMaxCount(100);
        selectRules.setTitleClickAble(1);
        selectRules.setFolderEnable(1);
        selectRules.setChooseResource(1);
        selectRules.setSupportExp(exp);
        selectRules.setSubscribeSupportExp(subscribeExp);
        ServiceRouter.getInstance().getService(IDalneTiaService.class).
                pickResources(this, selectRules).observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> objs) {
                if (objs != null) {
                    List<Resource> resources = new ArrayList<>();
                    for (Object obj : objs) {
                        if (obj instanceof Resource) {
                            resources.add((Resource) obj);
                        }
                    }
                    if (!resources.isEmpty()) {
                        uploadResources(resources);
                    }
                }
            }
        });
    }

    /**
     * Passes the list's first visible position along with the subject id. Sort mode 1 is used for
     * units and 0 otherwise; the toolbar menu's sort entry always uses 0.
     */
    private void openSortActivity(int layer) {
        Intent intent = new Intent(this, EditSubjectActivity.class);
        intent.putExtra("title", "排序");
        intent.putExtra("id", subjectId);
        int position = chapterList.getFirstVisiblePosition();
        intent.putExtra("position", position);
        if (layer == 1) {
            intent.putExtra("sortMode", 1);
        } else {
            intent.putExtra("sortMode", 0);
        }
        startActivityForResult(intent, REQUEST_SORT_SUBJECT);
    }

    /**
     * The three titles come from buildPickerItems, and the choice returns through menuListener by
     * label match.
     */
    private void showImagePicker() {
        ActionSheet actionSheet = new ActionSheet();
        actionSheet.showItems(this, buildPickerItems(), "", true);
        actionSheet.setListener(menuListener);
        actionSheet.show(getWindow().getDecorView());
    }

    /**
     * The three entries are detail, sort and import. Branches compare against the same captured
     * strings used to build the list.
     */
    private void showMoreMenu() {
        final String detailItem = getString(R.string.comment_detil);
        final String sortItem = getString(R.string.sort_chapter);
        String addCatalogLog = getString(R.string.course_chapter_inport);

        List<String> items = new ArrayList<>();
        items.add(detailItem);
        items.add(sortItem);
        items.add(addCatalogLog);

        final PopupListMenu popupListMenu = new PopupListMenu();
        popupListMenu.setItems(this, items);
        popupListMenu.show(toolbar.getRightAction(), Gravity.TOP | Gravity.RIGHT);
        popupListMenu.setOnItemClickListener(new PopupListMenu.OnPopupItemClickListener() {
            @Override
            public void onClickItem(String item) {
                // A fast repeat tap returns before dismiss, so the popup stays open and the tap is
                // ignored.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                popupListMenu.dismiss();
                if (StringUtils3.isEqual(item, "新建单元")) {
                    openAddChapterEditor(null);
                } else if (StringUtils3.isEqual(item, detailItem)) {
                    WebLauncher.open(SubjectActivity.this, title, UrlBuilder.specialInfoUrl(subjectId));
                } else if (StringUtils3.isEqual(item, "新增框架")) {
                    WebLauncher.open(SubjectActivity.this, "新建一期", UrlBuilder.editCatalogLogUrl(subjectId));
                } else if (StringUtils3.isEqual(item, sortItem)) {
                    openSortActivity(0);
                } else if (StringUtils3.isEqual(item, addCatalogLog)) {
                    showImportMenu();
                }
            }
        });
    }

    /**
     * Limits the pick to one image and crops it at the same aspect ratio as CreateSubjectActivity,
     * without letting the user change the size. The result arrives under REQUEST_ALBUM_CROP.
     */
    private void pickCoverImage() {
        AlbumSelector.builder()
                .setMode(0)
                .setMaxCount(1)
                .setCropConfig(CropConfig.create(true)
                        .setSupportSettingSize(false)
                        .setAspectRatioX(CreateSubjectActivity.aspectX)
                        .setAspectRatioY(CreateSubjectActivity.aspectY))
                .launchFromActivity(this, REQUEST_ALBUM_CROP);
    }

    /**
     * Requests an image scaled to the full screen width by the 202dp header height. At density 3
     * that is about 1080 by 606 pixels on a 1080px screen. The cover drawable shows while loading
     * or on failure, and nothing happens before a subject is loaded.
     */
    private void loadCoverImage() {
        if (subject == null) {
            return;
        }
        int width = DensityUtils.getScreenWidth(this);
        int height = DensityUtils.dpToPx(this, 202.0f);
        String url = ImageUrlUtils.buildScaledUrl(subject.getImageurl(), width, height);
        CommonUtils2.loadImage(this, url, coverImage, R.drawable.ic_course_cover);
    }

    /**
     * The three tag strings are joined, and only the middle one gets the color span and the click
     * span. If tag1 has 4 characters and tag2 has 2, both spans cover [4,6). A tap opens the unit
     * editor with no anchor.
     */
    private void setupCreateHint() {
        String tag1 = getString(R.string.course_create_unit_tag1);
        String tag2 = getString(R.string.course_create_unit_tag2);
        String tag3 = getString(R.string.course_create_unit_tag3);
        SpannableStringBuilder builder = new SpannableStringBuilder(tag1 + tag2 + tag3);
        int uploadColor = 0xFF0099FF;
        int cp = uploadColor;
        builder.setSpan(new ForegroundColorSpan(cp), tag1.length(), tag1.length() + tag2.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openChapterUnitEditor(null);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Replaces the default link styling so the clickable part keeps the blue color
                // without an underline.
                ds.setColor(0xFF0099FF);
                ds.setUnderlineText(false);
            }

        }, tag1.length(), tag1.length() + tag2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        promptText.setText(builder);
        // Without LinkMovementMethod the TextView would not route touches to the ClickableSpan.
        promptText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Used when the list has rows: it enables the list footer, sets the footer message and hides
     * the empty-list hint.
     */
    private void showLoadMore() {
        listFooter.setLoadEnable(true);
        listFooter.setMessage(getString(R.string.comment_slide_left_delete));
        promptText.setVisibility(View.GONE);
    }

    /**
     * The title must already be read from the intent, because the toolbar title is set from it
     * here.
     */
    private void initViews() {
        contentView = findViewById(R.id.content_view);
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(toolbarListener);
        chapterList = (SwipeListView) findViewById(R.id.lv_chapter);
        chapterList.setRefreshEnabled(false);
        chapterList.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
        chapterList.setOnItemClickListener(itemClickListener);
        chapterList.setOnItemLongClickListener(itemLongClickListener);
        searchBar = new SearchBar(getApplicationContext());
        searchBar.setSearchText(R.string.elnoren_finding);
        searchBar.setOnClickListener(clickListener);
        // The search bar is added before the cover header, so it sits above the cover at the top
        // of the list.
        chapterList.addHeaderView(searchBar);
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_subject_cover, null);
        coverImage = (ImageView) headerView.findViewById(R.id.iv_cover);
        coverImage.setOnClickListener(clickListener);
        chapterList.addHeaderView(headerView);
        addChapterFooter = new AddChapterFooter(this);
        addChapterFooter.setEmpty();
        addChapterFooter.setOnClickListener(clickListener);
        chapterList.addFooterView(addChapterFooter);
        listFooter = new ListFooter(this);
        listFooter.setLoadEnable(false);
        chapterList.addFooterView(listFooter);
        // The adapter shares the chapters instance, so later in-place changes to that list plus
        // notifyDataSetChanged are enough to redraw.
        chapterAdapter = new ChapterAdapter(this, chapters);
        chapterAdapter.setListener(chapterActionListener);
        chapterList.setAdapter(chapterAdapter);
        promptText = (TextView) findViewById(R.id.tv_prompt_message);
        // The hint is built once here and kept hidden until refreshChapters finds an empty list.
        setupCreateHint();
        promptText.setVisibility(View.GONE);
        loadingView = findViewById(R.id.loading_transparent);
        reloadView = findViewById(R.id.reload);
        reloadView.setOnClickListener(clickListener);
        // subject is still null at this point, so this call returns at once; the cover is really
        // loaded after handleSubjectResponse.
        loadCoverImage();
    }

    /**
     * Creates the external image cache directory if needed and then launches the camera with the
     * same crop aspect as CreateSubjectActivity. The other builder values are passed as given.
     */
    private void openCameraCut() {
        File dir = StorageDirs.externalCacheSubdirectory(this, "image").getDirectory();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        JCameraConfig.CutImageConfig cutImageConfig = new JCameraConfig.CutImageConfig();
        cutImageConfig.aspectX = CreateSubjectActivity.aspectX;
        cutImageConfig.aspectY = CreateSubjectActivity.aspectY;
        builder.withCutImageConfig(cutImageConfig);
        builder.withCaptureType(1);
        builder.withStatus(257);

        JCameraConfig jCameraConfig = builder.build();
        JCameraActivity.start(this, jCameraConfig, REQUEST_CAMERA_CUT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ADD_CHAPTER) {

        } else if (requestCode == REQUEST_CAMERA_CUT) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }
                JCameraResult jCameraResult = data.getParcelableExtra("data");
                if (jCameraResult != null) {
                    int mode = jCameraResult.getOptMode();
                    // Only results whose opt mode is 1 are uploaded, and only the first image URI;
                    // a missing or empty URI list stops here.
                    if (mode == 1) {
                        List<Uri> uris = jCameraResult.getImageUris();
                        if (uris == null || uris.isEmpty()) {
                            return;
                        }
                        Uri cropFileUri = uris.get(0);
                        uploadImage(cropFileUri);
                    }
                }
            }
        } else if (requestCode == REQUEST_SORT_SUBJECT) {
            if (resultCode == RESULT_OK) {
                loadSubject(true, 0);
            }
        } else if (requestCode == SelectNoteExecutor.REQUEST_CODE_SELECT) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Note> notes = new ArrayList<>();
                // Selected notes come back through a DataHolder looked up by the id extra rather
                // than in the intent itself. An empty id, a missing holder or empty data leaves
                // nothing to upload.
                String holderId = data.getStringExtra("_note_data_holder_id");
                ArrayList<Object> objects = new ArrayList<>();
                if (!TextUtils.isEmpty(holderId)) {
                    DataHolder dataHolder = DataHolder.get(holderId, SelectNoteData.class);
                    if (dataHolder != null) {
                        SelectNoteData data1 = (SelectNoteData) dataHolder.getData();
                        if (data1 != null) {
                            objects.addAll(data1);
                        }
                    }
                }
                // Entries that are neither Note nor NoteInfo are skipped, and the upload runs only
                // when at least one note was collected.
                if (!objects.isEmpty())
                    for (Object deliver : objects)
                        if (deliver instanceof Note || deliver instanceof NoteInfo) {
                            Note note = (Note) deliver;
                            notes.add(note);
                        }
                if (!notes.isEmpty()) {
                    uploadNotes(notes);
                }
            }
        } else if (requestCode == REQUEST_ALBUM_CROP) {
            if (resultCode == RESULT_OK && data != null) {
                // Only the first selected item is uploaded as the cover.
                AlbumResult result = AlbumSelector.parseResult(data);
                if (!result.getSelectedList().isEmpty()) {
                    uploadImage(result.getSelectedList().get(0));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        WebViewerUtil.getInstance().updateAllFragments();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SubjectActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject);
        title = getIntent().getStringExtra("title");
        subjectId = getIntent().getStringExtra("id");
        viewModel = ViewModelProviders.of(this).get(SubjectViewModel.class);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * The three titles must match the resources that menuListener compares against: take photo,
     * choose local image and view original.
     */
    private List<BottomItem> buildPickerItems() {
        List<BottomItem> items = new ArrayList<>();
        BottomItem item = new BottomItem();
        item.setTitle(getResources().getString(R.string.take_photo));
        items.add(item);
        item = new BottomItem();
        item.setTitle(getResources().getString(R.string.choose_local_image));
        items.add(item);
        item = new BottomItem();
        item.setTitle(getResources().getString(R.string.view_original_image));
        items.add(item);
        return items;
    }

    /**
     * Opens the image preview at index 0 with the single cover URL, and does nothing before a
     * subject is loaded.
     */
    private void previewCover() {
        if (subject != null) {
            List<String> imageUrls = new ArrayList<>();
            imageUrls.add(subject.getImageurl());
            ChapterNavigator.getInstance().previewImages(this, imageUrls, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ResourceCache.getInstance().setCallback((ResourceCache.ResultCallback2) null);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SubjectActivity.class.getName());
        super.onResume();
        if (subject == null) {
            loadSubject(true, 0);
        } else {
            loadSubject(false, 2000);
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Returns the id of the first card attached to the chapter, or 0 when there is no card data or
     * it is empty.
     */
    private int getCardId(Chapter chapter) {
        CardData cardData = chapter.getCard();
        if (cardData != null && cardData.getData() != null && !cardData.getData().isEmpty()) {
            return cardData.getData().get(0).getId();
        }
        return 0;
    }

    /**
     * Posts a form with the subject id and the resources as Gson JSON. The right toolbar action is
     * disabled and the loading view shown until handleImportResult2 undoes both. Success and error
     * both go through handleImportResult2, error with null.
     */
    private void uploadResources(List<Resource> resources) {
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            builder.addFormDataPart("id", subjectId);
            Gson gson = GsonProvider.getGson();
            String data = gson.toJson(resources);
            builder.addFormDataPart("data", data);
            toolbar.getRightAction().setEnabled(false);
            loadingView.setVisibility(View.VISIBLE);
            viewModel.importChapters(builder.build()).observe(this, new Observer<Resource2<SubjectResponse2>>() {
                @Override
                public void onChanged(@Nullable Resource2<SubjectResponse2> resource2) {
                    if (resource2.isSuccess()) {
                        SubjectResponse2 response2 = resource2.data;
                        handleImportResult2(response2);
                    } else if (resource2.isError()) {
                        handleImportResult2((SubjectResponse2) null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compression runs first on a background thread through resolveImagePath. A null path, from a
     * null URI or a failed compression, stops before any upload.
     */
    private void uploadImage(Uri imageUri) {
        Observer<String> observer = new Observer<String>() {
            @Override
            public void onChanged(@Nullable String imagePath) {
                if (imagePath == null) {
                    return;
                }
                try {
                    MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    // courseId and knowledgeId both carry subjectId. Upload progress goes to
                    // UploadListener, and the server reply goes to UploadResultObserver.
                    builder.addFormDataPart("courseId", subjectId);
                    builder.addFormDataPart("knowledgeId", subjectId);
                    File file = new File(imagePath);
                    FileRequestBody requestBody = new FileRequestBody(
                            file, new UploadListener(SubjectActivity.this));
                    builder.addFormDataPart("file", file.getName(), requestBody);
                    viewModel.getUploadUrl(builder.build()).observe(SubjectActivity.this,
                            new UploadResultObserver(SubjectActivity.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        resolveImagePath(this, imageUri).observe(this, observer);
    }

    /**
     * A null URI posts null immediately. Otherwise ImageUtils.compressUri runs on a new thread,
     * and its path is forwarded, or null if the CallData is missing. postValue is used so delivery
     * always reaches observers on the main thread.
     */
    private LiveData<String> resolveImagePath(Context context, Uri uri) {
        final MediatorLiveData<String> liveData = new MediatorLiveData<>();
        if (uri == null) {
            liveData.postValue(null);
            return liveData;
        }
        final Context appContext = context.getApplicationContext();
        Work<String> work = new Work<String>() {
            @Override
            public String doInBackground() throws Throwable {
                return ImageUtils.compressUri(appContext, uri);
            }
        };
        LiveData<CallData<String>> compressData = Async.newThreadTask(work).execute();
        liveData.addSource(compressData, new Observer<CallData<String>>() {
            @Override
            public void onChanged(@Nullable CallData<String> stringCallData) {
                String path = stringCallData != null ? stringCallData.getData() : null;
                liveData.postValue(path);
            }
        });
        return liveData;
    }

    /**
     * Re-enables the right toolbar action first. A status found in the raw JSON overrides the
     * Result's status, and a missing one reads as 0 and so as failure. {"status":1} toasts success
     * and reloads the subject.
     */
    private void handleImportResponse(Result result) {
        toolbar.getRightAction().setEnabled(true);
        String rs = result.getRawData();
        if (!StringUtils3.isEmpty(rs)) {
            try {
                JSONObject jsonObject = new JSONObject(rs);
                int status = jsonObject.optInt("status", 0);
                result.setStatus(status);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (result.getStatus() == 1) {
            ToastUtils2.show(this, "导入成功");
            loadSubject(true, 2000);
        } else {
            ToastUtils2.show(this, "导入失败");
        }
    }

    /**
     * buildChapterTree removes items from tmpChapters as it places them, so callers pass a
     * throwaway list. Clearing orderedChapters afterwards does not touch chapters, because the
     * elements were copied in with addAll.
     */
    private void refreshChapters(List<Chapter> tmpChapters) {
        List<Chapter> orderedChapters = buildChapterTree(tmpChapters);
        chapters.clear();
        chapters.addAll(orderedChapters);
        chapterAdapter.notifyDataSetChanged();
        orderedChapters.clear();
        // An empty result switches the footer to its empty state and shows the clickable hint;
        // otherwise the footer gets its message and the hint is hidden.
        if (chapters.isEmpty()) {
            addChapterFooter.setEmpty();
            showEmptyPrompt();
        } else {
            addChapterFooter.setNotEmpty();
            showLoadMore();
        }
    }

    /**
     * Each note becomes a JSON object with its title, a share link built from its cid, and the cid
     * itself. The array is posted with courseId, and the reply goes to handleImportResult, with
     * null on error.
     */
    private void uploadNotes(List<Note> notes) {
        try {
            JSONArray noteArray = new JSONArray();
            for (Note note : notes) {
                JSONObject noteObject = new JSONObject();
                noteObject.put("name", note.getTitle());
                String url = String.format("https://notes.example/share/note/%s/note_detail?from=special", note.getCid());
                noteObject.put("link", url);
                noteObject.put("cid", note.getCid());
                noteArray.put(noteObject);
            }
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            builder.addFormDataPart("courseId", subjectId);
            builder.addFormDataPart("data", noteArray.toString());
            loadingView.setVisibility(View.VISIBLE);
            toolbar.getRightAction().setEnabled(false);
            viewModel.fetchSubjectResponse(builder.build())
                    .observe(this, new Observer<Resource2<SubjectResponse2>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<SubjectResponse2> resource2) {
                            if (resource2.isSuccess()) {
                                SubjectResponse2 response2 = resource2.data;
                                handleImportResult(response2);
                            } else if (resource2.isError()) {
                                handleImportResult((SubjectResponse2) null);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null response, which is how the error path calls in, is replaced by a fresh one carrying a
     * failure message. Status 1 toasts success and reloads the subject; any other status toasts
     * failure. Loading and the toolbar action are restored in both cases.
     */
    private void handleImportResult2(SubjectResponse2 response2) {
        loadingView.setVisibility(View.GONE);
        toolbar.getRightAction().setEnabled(true);
        String errorMsg = "";
        if (response2 == null) {
            response2 = new SubjectResponse2();
            response2.setMsg("导入失败");
        }
        if (response2.getStatus() == 1) {
            String toastMsg = "";
            if (StringUtils3.isBlank(errorMsg)) {
                toastMsg = "导入成功";
            } else {
                toastMsg = errorMsg;
            }
            ToastUtils2.show(this, toastMsg);
            loadSubject(true, 2000);
        } else {
            String toastMsg = "";
            if (StringUtils3.isBlank(errorMsg)) {
                toastMsg = "导入失败";
            } else {
                toastMsg = errorMsg;
            }
            ToastUtils2.show(this, toastMsg);
        }
    }

    /**
     * An in-place bubble sort, ascending by indexorder. A swap is done as remove then insert one
     * slot earlier. Only a strictly smaller next value moves, so equal values keep their order.
     * [3,1,2] becomes [1,3,2] and then [1,2,3] in the first pass.
     */
    private void sortChaptersByIndex(List<Chapter> chapters) {
        for (int i = chapters.size() - 1; i > 0; i--) {
            for (int j = 0; j < i; j++) {
                int jIndex = chapters.get(j).getIndexorder();
                int next = j + 1;
                int nextIndex = chapters.get(next).getIndexorder();
                if (nextIndex < jIndex) {
                    Chapter chapter = chapters.remove(next);
                    chapters.add(j, chapter);
                }
            }
        }
    }

    /**
     * Builds a JSON object with the fixed tools list, plus "nojob": true only when the flag is
     * set. Both callers pass true. If building throws, the empty string is returned.
     */
    private String buildEditorConf(boolean insertNoJlob) {
        String editorConf = "";
        try {
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            array.put("image");
            array.put("camera");
            array.put("audio");
            array.put("cloud");
            array.put("file");
            array.put("note");
            array.put("qa");
            array.put("cx_copy_link");
            array.put("bbs");
            array.put("chapter");
            array.put("work");
            if (insertNoJlob) {
                object.put("nojob", insertNoJlob);
            }
            object.put("tools", array);
            editorConf = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return editorConf;
    }

    private void deleteChapter(final Chapter chapter) {
        // Errors are turned into a result-0 response so the user sees one toast path.
        viewModel.deleteChapter(subjectId, chapter.getId() + "").observe(this, new Observer<Resource2<SubjectResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<SubjectResponse> response) {
                // A successful reply goes to handleChapterDeleted as the server sent it.
                if (response.isSuccess()) {
                    SubjectResponse subjectResponse = response.data;
                    handleChapterDeleted(subjectResponse, chapter);
                } else if (response.isError()) {
                    SubjectResponse subjectResponse = new SubjectResponse();
                    subjectResponse.setResult(0);
                    subjectResponse.setErrorMsg(ErrorMessages.toUserMessage(response.error));
                    handleChapterDeleted(subjectResponse, chapter);
                }
            }
        });
    }

    /**
     * params carries courseid, the chapter id as knowledgeid, and cardid from getCardId. conf and
     * params are URL-encoded into the editor URL with the current time as t, which makes every URL
     * distinct. The raw params and conf are also passed to openEditor. Any JSON or encoding
     * failure is printed, and no editor opens.
     */
    private void openChapterContentEditor(Chapter chapter) {
        try {
            int cardId = getCardId(chapter);
            String editorConf = buildEditorConf(true);
            JSONObject object = new JSONObject();
            object.put("courseid", subjectId);
            object.put("knowledgeid", chapter.getId());
            object.put("cardid", cardId);
            String params = NBSJSONObjectInstrumentation.toString(object);
            String encodedConf = URLEncoder.encode(editorConf, "UTF-8");
            String encodedParams = URLEncoder.encode(params, "UTF-8");
            String url = String.format(ApiHosts.ananasHost + "ananas/editor-inner.html?conf=%s&params=%s&t=%s", encodedConf, encodedParams, System.currentTimeMillis() + "");
            ChapterNavigator.getInstance().openEditor(this, url, getString(R.string.course_chapter_edit_title), REQUEST_CHAPTER_EDITOR, params, editorConf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads subject.getId(), so subject must already be loaded. With no anchor, chapterId is an
     * empty string; otherwise it is the chapter id as text.
     */
    private void openChapterUnitEditor(Chapter chapter) {
        Intent intent = new Intent(this, AddSubjectUnitActivity.class);
        intent.putExtra("courseId", subject.getId());
        if (chapter == null) {
            intent.putExtra("chapterId", "");
        } else {
            intent.putExtra("chapterId", chapter.getId() + "");
        }
        startActivityForResult(intent, REQUEST_ADD_CHAPTER);
    }

    /**
     * With no anchor, the last unit in display order becomes the parent. If there is no unit at
     * all, layer and pid are left out. If the last unit has id 9, params carry layer 1 and pid 9.
     * cardid and knowledgeid are fixed at 0, and the URL is built as in openChapterContentEditor.
     */
    private void openAddChapterEditor(Chapter towerChapter) {
        try {
            Chapter chapter = null;
            int cardId = 0;
            int pid = 0;
            int layer = 0;
            if (towerChapter == null) {//添加最后一个一级单元
                chapter = findLastTopChapter();
            } else {
                chapter = towerChapter;
            }
            String editorConf = buildEditorConf(true);
            String params = "";
            JSONObject object = new JSONObject();
            object.put("courseid", subjectId);
            if (chapter != null) {
                layer = chapter.getLayer();
                pid = chapter.getId();
                object.put("layer", layer);
                object.put("pid", pid);
            }
            object.put("cardid", cardId);
            object.put("knowledgeid", 0);
            params = object.toString();
            String encodedConf = URLEncoder.encode(editorConf, "UTF-8");
            String encodedParams = URLEncoder.encode(params, "UTF-8");
            String url = String.format(ApiHosts.ananasHost + "ananas/editor-inner.html?conf=%s&params=%s&t=%s", encodedConf, encodedParams, System.currentTimeMillis() + "");
            ChapterNavigator.getInstance().openEditor(this, url, getString(R.string.course_chapter_add_chapter_title), REQUEST_CHAPTER_EDITOR, params, editorConf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First moves every layer-1 item out of the input, then sorts those units by indexorder, then
     * appends each unit followed by its subtree. Input C6 (layer 2, parent 5), U5 (index 2), U3
     * (index 1) becomes U3, U5, C6. Items whose parent chain does not reach a unit stay in the
     * input and are not shown.
     */
    private List<Chapter> buildChapterTree(List<Chapter> tmpChapters) {
        List<Chapter> orderedChapters = new ArrayList<>();
        List<Chapter> topChapters = new ArrayList<>();
        Iterator<Chapter> iterator = tmpChapters.iterator();
        while (iterator.hasNext()) {
            Chapter chapter = iterator.next();
            int layer = chapter.getLayer();
            if (layer == 1) {
                topChapters.add(chapter);
                iterator.remove();
            }
        }
        sortChaptersByIndex(topChapters);

        for (Chapter chapter : topChapters) {
            orderedChapters.add(chapter);
            appendChildChapters(chapter, tmpChapters, orderedChapters);
        }
        return orderedChapters;
    }

    /**
     * Hides the loading view first. On result 1, only the first subject is used. An empty subject
     * list returns early and keeps the rows already shown. Any other result toasts and shows the
     * reload view only when showErrorMessage is true.
     */
    private void handleSubjectResponse(SubjectResponse response, boolean showErrorMessage) {
        loadingView.setVisibility(View.GONE);
        if (response.getResult() == 1) {
            if (response.getData() != null) {
                List<Subject> tmpSubjects = ((SubjectList) response.getData()).getData();
                if (tmpSubjects == null || tmpSubjects.isEmpty()) {
                    return;
                }
                List<Chapter> tmpChapters = new ArrayList<>();
                subject = tmpSubjects.get(0);
                // A subject without knowledge data rebuilds to an empty list, which shows the
                // empty prompt.
                if (subject.getKnowledge() != null && subject.getKnowledge().getData() != null) {
                    tmpChapters.addAll(subject.getKnowledge().getData());
                }
                refreshChapters(tmpChapters);
                loadCoverImage();
            }
        } else {
            if (showErrorMessage) {
                ToastUtils2.show(this, response.getErrorMsg());
                reloadView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null response does nothing. On result 1, the first entry with the same id is removed from
     * subject's knowledge list, which is the source for rebuilds. A copy is rebuilt because
     * buildChapterTree empties its input. Children of a removed unit stay in that list, but
     * buildChapterTree no longer reaches them.
     */
    private void handleChapterDeleted(SubjectResponse response, Chapter chapter) {
        if (response == null) {
            return;
        }
        if (response.getResult() == 1) {
            Iterator<Chapter> iterator = subject.getKnowledge().getData().iterator();
            while (iterator.hasNext()) {
                Chapter deleteChapter = iterator.next();
                if (chapter.getId() == deleteChapter.getId()) {
                    iterator.remove();
                    break;
                }
            }

            List<Chapter> tmpChapters = new ArrayList<>();
            tmpChapters.addAll(subject.getKnowledge().getData());
            refreshChapters(tmpChapters);
        } else {
            ToastUtils2.show(this, response.getErrorMsg());
        }
    }

    /**
     * Hides the reload view and observes the view model's subject list. While loading, the loading
     * view appears only when showLoading is true. On error, showLoading is passed as
     * showErrorMessage, so quiet reloads fail silently.
     */
    private void loadSubject(boolean showLoading, long delayMillis) {
        reloadView.setVisibility(View.GONE);
        viewModel.getSubjectList(subjectId).observe(this, new Observer<Resource2<SubjectList>>() {
            @Override
            public void onChanged(@Nullable Resource2<SubjectList> resource2) {
                if (resource2.isLoading()) {
                    if (showLoading) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                } else if (resource2.isSuccess()) {
                    SubjectList subjectList = resource2.data;
                    SubjectResponse subjectResponse = new SubjectResponse<>();
                    if (subjectList != null) {
                        subjectResponse.setData(subjectList);
                        subjectResponse.setResult(1);
                    }
                    // showErrorMessage is false here, so a null payload never toasts or shows the
                    // reload view.
                    handleSubjectResponse(subjectResponse, false);
                } else if (resource2.isError()) {
                    SubjectResponse subjectResponse = new SubjectResponse<>();
                    subjectResponse.setResult(0);
                    subjectResponse.setErrorMsg(ErrorMessages.toUserMessage(resource2.error));
                    handleSubjectResponse(subjectResponse, showLoading);
                }
            }
        });
    }

    /**
     * A null response, from the error path, is replaced by a fresh SubjectResponse2 before the
     * status check. Status 1 toasts success and reloads with the loading view; anything else
     * toasts failure.
     */
    private void handleImportResult(SubjectResponse2 response2) {
        loadingView.setVisibility(View.GONE);
        toolbar.getRightAction().setEnabled(true);
        if (response2 == null) {
            response2 = new SubjectResponse2();
        }
        if (response2.getStatus() == 1) {
            ToastUtils2.show(this, "导入成功");
            loadSubject(true, 2000);
        } else {
            ToastUtils2.show(this, "导入失败");
        }
    }

    /**
     * A child must sit exactly one layer deeper and name this chapter as its parent node. Matches
     * are removed from the shared pool, so each item is placed at most once, and the pool shrinks
     * with every match until the recursion ends. Children are sorted by indexorder, and each is
     * followed directly by its own subtree.
     */
    private void appendChildChapters(Chapter chapter, List<Chapter> tmpChapters, List<Chapter> chapters) {
        List<Chapter> childChapters = new ArrayList<>();
        Iterator<Chapter> iterator = tmpChapters.iterator();
        while (iterator.hasNext()) {
            Chapter child = iterator.next();
            if (child.getLayer() == (chapter.getLayer() + 1) && child.getParentnodeid() == chapter.getId()) {
                childChapters.add(child);
                iterator.remove();
            }
        }
        if (childChapters.isEmpty()) {
            return;
        }
        sortChaptersByIndex(childChapters);
        for (Chapter child : childChapters) {
            chapters.add(child);
            appendChildChapters(child, tmpChapters, chapters);
        }
    }

    /**
     * Returns the last layer-1 entry in display order, or null when the list has no unit.
     */
    private Chapter findLastTopChapter() {
        Chapter ret = null;
        for (int i = chapters.size() - 1; i >= 0; i--) {
            Chapter chapter = chapters.get(i);
            int layer = chapter.getLayer();
            if (layer == 1) {
                ret = chapter;
                break;
            }
        }
        return ret;
    }

    /**
     * Disables the list footer and shows the clickable create-unit hint set up by setupCreateHint.
     */
    private void showEmptyPrompt() {
        listFooter.setLoadEnable(false);
        promptText.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SubjectActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SubjectActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SubjectActivity.class.getName());
        super.onStop();
    }
}
