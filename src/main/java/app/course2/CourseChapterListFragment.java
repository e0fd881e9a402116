/*
 * Shows a course's chapter tree in a swipeable list and lets permitted teachers edit it: add units
 * and sub-chapters, rename, delete, sort, import, change the cover and open chapter pages.
 * onCreateView reads the arguments and subscribes to the CourseChapterListViewModel LiveData.
 * onResume then calls loadChapters, the view model delivers a Course to courseObserver, and
 * applyCourse plus refreshChapterList rebuild the list. User actions open other screens or web
 * pages; when they return, onActivityResult, messageReceiver or the view-model observers call
 * reloadChapters. The fields course, authority, needsReload, isFirstLoad and pendingScrollPosition
 * carry state between these steps, and canEditChapters gates every editing path.
 */
package app.course2;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.mobile.resource.AddChapterFooter;
import com.elnoren.fanya.aphone.ui.course.AddCourseUnitActivity;
import com.elnoren.fanya.aphone.ui.course.CourseChapterSettingActivity;
import com.elnoren.fanya.aphone.ui.course.JobCountHeader;
import com.elnoren.fanya.aphone.ui.course.KnowLedgeSearchActivity;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseKnowledgeEditorActivity;
import com.elnoren.fanya.common.model.Card;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.library.async2.CallData;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.course.viewmodel.CourseChapterListViewModel;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.bean.ChapterDetails;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.gartetor.loader.Result;
import com.gartetor.widget.ListFooter;
import com.google.gson.Gson;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.util2.AppConfig;
import app.imaging.GsonProvider;
import app.image3.UriPathResolver;
import cloud.belrafen.upload.ProgressListener;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.voicerecord.AudioRecordManager;
import app.core.study.screencast.cast.ScreenCastManager;
import app.base.BaseFragment;
import app.course.ChapterNavigator;
import app.course.CourseLoader;
import app.config.ApiHosts;
import app.mooc.course.net.api.ApiUrls;
import app.datalist.ListRequestCodes;
import app.options.ActionSheet;
import app.assistant.CourseUrls;
import app.assistant.event.CourseEvent;
import app.course.unit.adapter.ChapterAdapter;
import course.resource.store.CourseResourceDao;
import editor.html.HtmlEditorFragment;
import app.web.WebLauncher;
import note.detail.NoteListFragment;
import app.classtask.CourseChapterHolder;
import app.course.track.CourseMenuTracker;
import cloud.belrafen.upload.FileRequestBody;
import async.Async;
import async.Work;
import app.base.lifecycle.ActivityLauncher;
import app.base.lifecycle.MessageBus;
import app.base.lifecycle.MessageReceiver;
import app.core.menu.OptionMenu;
import app.core.base.util.DisplayUtils;
import app.image3.ImageUrlUtils;
import app.base2.util.StringUtils2;
import app.swipeback.PopupManager;
import app.router.ServiceRouter;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("all")
public class CourseChapterListFragment extends BaseFragment {

    /**
     * Request codes for the screens this fragment starts. onActivityResult dispatches on them, and
     * each of its branches checks the result code itself before acting.
     */
    public final static int REQUEST_SELECT_CHAPTERS = 0x8080;  // 选择章节资源
    public final static int REQUEST_CHAPTER_DETAIL = 0x8082;   // 打开章节详情
    public final static int REQUEST_ADD_CHAPTER = 0x8083;      // 打开章节添加
    public final static int REQUEST_SEARCH_KNOWLEDGE = 0x8084; // 搜索章节目录
    public final static int REQUEST_COURSE_SETTING = 0x8085;   // 课程设置
    public final static int REQUEST_SELECT_NOTE = 0x8086;      // 选择笔记
    public final static int REQUEST_EDIT_CARD = 0x8801;            // 编辑章节卡片
    public final static int REQUEST_SORT_CHAPTERS = 0x8802;        // 编辑章节排序
    public final static int REQUEST_CAMERA = 0x8980;               // 拍摄图片
    public final static int REQUEST_ALBUM = 0x8981;                // 打开相册
    /**
     * Static, so it is shared by all instances. onResume reads it to pick the matching class out
     * of course.clazzList; the chosen class is then posted with the sort editor event.
     */
    public static String lastClazzId;
    public CToolbar toolbar;
    public View loadingView;
    public View reloadView;
    public ImageView coverView;
    public SearchBar searchBar;
    public JobCountHeader jobCountHeader;
    public SwipeRecyclerView recyclerView;
    public ChapterAdapter chapterAdapter;
    public AddChapterFooter addChapterFooter;
    public ListFooter listFooter;
    public TextView promptView;
    public View rootView;
    /**
     * True until the first loadChapters call. Only that first, non-forced load may use the view
     * model's cache. onResume also skips matching lastClazzId on the very first resume.
     */
    public boolean isFirstLoad = true;
    /**
     * When true, onResume fetches the course again through the view model; otherwise it only
     * redraws from the course already held. Screens that may change chapters (detail, card editor,
     * settings, rename) set it to true before or after they launch.
     */
    public boolean needsReload = true;
    /**
     * Optional argument. Import requests send it as "unitid" only when it is not empty.
     */
    public String unitId;

    /**
     * Person id looked up in CourseResourceDao from the current account and course. Imports send
     * it as "cpi" when it is not empty, and the add-unit and editor screens receive it.
     */
    public String personId;
    public Course course;
    public CourseAuthority authority;
    public Clazz clazz;
    /**
     * The adapter is built on this exact list object, so refreshChapterList clears and refills it
     * in place rather than replacing it.
     */
    public ArrayList<Knowledge> chapters = new ArrayList<>();

    public ScreenCastController screenCastController;

    public CourseChapterListViewModel viewModel;

    /**
     * Adapter position to scroll to after the next course load; -1 means none. It is set before
     * launching add or edit screens, consumed and reset by applyCourse, and also reset when adding
     * a unit is canceled.
     */
    public int pendingScrollPosition = -1;

    /**
     * Created when the fragment is constructed; used only to delay the reload after sorting.
     */
    public Handler handler = new Handler();

    /**
     * Only "course" is put in the arguments, so onCreateView finds unitId and authority null
     * unless the caller adds them; a null authority makes the view model fetch it.
     */
    public static CourseChapterListFragment newInstance(Course course) {
        CourseChapterListFragment fragment = new CourseChapterListFragment();
        Bundle data = new Bundle();
        data.putParcelable("course", course);
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * Forces a network load: with forceNetwork true, loadChapters never allows the cache.
     */
    public void reloadChapters() {
        loadChapters(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver is attached only when the host activity is a MessageBus. It is detached
        // again in onDestroyView, so messages only reach a fragment whose view exists.
        if (getActivity() instanceof MessageBus) {
            ((MessageBus) getActivity()).addMessageReceiver(messageReceiver);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK for this code only triggers a fresh load; the result data is not read.
        if (requestCode == 26744) {
            if (resultCode == Activity.RESULT_OK) {
                reloadChapters();
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Only capture mode 1 with at least one image Uri leads to an upload, and only the
                // first Uri is used.
                JCameraResult result = (JCameraResult) data.getParcelableExtra("data");
                if (result != null && result.getOptMode() == 1) {
                    List<Uri> selectedList = result.getImageUris();
                    if (selectedList == null || selectedList.isEmpty()) {
                        return;
                    }
                    uploadCoverImage(selectedList.get(0));
                }
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The album is opened with a maximum of one item, so the first selected Uri is the
                // whole selection; an empty selection does nothing.
                List<Uri> selectedList = AlbumSelector.parseResult(data).getSelectedList();
                if (selectedList.isEmpty()) {
                    return;
                }
                uploadCoverImage(selectedList.get(0));
            }
        } else if (requestCode == REQUEST_SORT_CHAPTERS) {
            if (resultCode == Activity.RESULT_OK) {
                // The reload waits 500 ms. The handler runs it on the main thread, where the view
                // updates need to happen.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadChapters();
                    }
                }, 500L);
            }
        } else if (requestCode == REQUEST_SELECT_CHAPTERS) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The "value" extra is a JSON object whose "selectInfo" string holds a
                // ChapterDetails JSON. The import is sent only when its chapter list is non-empty.
                // Any parse error is logged and the result is dropped. messageReceiver applies the
                // same logic to bus messages.
                String json = data.getStringExtra("value");
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    Gson gson = GsonProvider.get();
                    ChapterDetails chapterDetails = gson.fromJson(jsonObject.optString("selectInfo"), ChapterDetails.class);
                    if (chapterDetails != null && chapterDetails.getChapterList() != null && !chapterDetails.getChapterList().isEmpty()) {
                        importChapterDetails(chapterDetails);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == REQUEST_CHAPTER_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                reloadChapters();
            }
        } else if (requestCode == REQUEST_ADD_CHAPTER) {
            if (resultCode == Activity.RESULT_OK) {
                reloadChapters();
            } else {
                // Canceling drops the scroll target that openAddUnit stored, so a later, unrelated
                // reload does not jump the list.
                pendingScrollPosition = -1;
            }
        } else if (requestCode == REQUEST_SEARCH_KNOWLEDGE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // openChapter ignores null and layer-1 results, so a unit picked in search opens
                // nothing.
                Knowledge knowledge = (Knowledge) data.getSerializableExtra("knowledge");
                openChapter(knowledge);
            }
        } else if (requestCode == REQUEST_SELECT_NOTE) {
            if ((resultCode == Activity.RESULT_OK) && data != null) {
                // The selected notes arrive through a DataHolder id, not inside the intent.
                // Elements that are Note or NoteInfo are collected, and no request is sent when
                // none remain.
                String dataHolderId = data.getStringExtra("_note_data_holder_id");
                ArrayList note = new ArrayList<>();
                if (!StringUtils3.isEmpty(dataHolderId)) {
                    DataHolder dataHolder = DataHolder.obtain(dataHolderId, SelectNoteData.class);
                    if (dataHolder != null) {
                        SelectNoteData noteData = (SelectNoteData) dataHolder.getData();
                        if (noteData != null) {
                            note.addAll(noteData);
                        }
                    }
                }
                List<Note> nodeList = new ArrayList<>();
                if (!note.isEmpty()) {
                    for (Object o : note) {
                        if (o instanceof Note || o instanceof NoteInfo) {
                            nodeList.add((Note) o);
                        }
                    }
                }
                if (!nodeList.isEmpty()) {
                    importNotes(nodeList);
                }
            }
        } else if (requestCode == REQUEST_COURSE_SETTING) {
            // This screen's result is read on RESULT_CANCELED. A "show" extra of true picks
            // "Number" bullets; false or a missing extra picks "Dot". Only the adapter is redrawn
            // and no reload happens.
            if (resultCode == Activity.RESULT_CANCELED && data != null) {
                boolean showGroup = data.getBooleanExtra("show", false);
                if (showGroup) {
                    course.bulletformat = "Number";
                } else {
                    course.bulletformat = "Dot";
                }
                chapterAdapter.setBulletFormat(course.bulletformat);
                chapterAdapter.notifyDataSetChanged();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.course_chapter_list_fragment, null);

        // The view model is scoped to this fragment, so it outlives configuration changes as long
        // as the fragment does.
        viewModel = ViewModelProviders.of(this).get(CourseChapterListViewModel.class);

        // A null course returns no view before initView runs. The rest of the class assumes course
        // is non-null once setup has finished.
        course = getArguments().getParcelable("course");
        unitId = getArguments().getString("unitId");
        authority = getArguments().getParcelable("authority");
        if (course == null) {
            return null;
        }
        // Until authorityObserver stores a value, canEditChapters is false and
        // hasCourseSetPermission is true.
        if (authority == null) {
            viewModel.loadAuthority(this, course);
        }
        observeViewModel();

        // Marks this course as open (status 1) for screen casting; onDestroy sets it back to 0.
        ClassCastScreenManager.getInstance().updateCourseStatus(course.id, 1);

        personId = CourseResourceDao.getInstance(getActivity()).getTeacherPersonIdByKey(AccountManager.getInstance().getCurrentAccount().getUid(), course.id);
        initView(rootView);
        return rootView;
    }

    /**
     * All observers use the fragment as the lifecycle owner, so callbacks stop when it is
     * destroyed. They must be registered before any load call whose results they handle.
     */
    private void observeViewModel() {
        viewModel.getAuthorityLive().observe(this, authorityObserver);
        viewModel.getImportLive().observe(this, importResultObserver);
        viewModel.getChapterLive().observe(this, actionResultObserver);
        viewModel.getCourseLive().observe(this, courseObserver);
        viewModel.getSubmitLive().observe(this, coverUploadObserver);
        viewModel.getKnowledgeLive().observe(this, knowledgeObserver);
    }

    /**
     * Receives the result of requestKnowledgeCards and hides the loading overlay it showed.
     * Example: cards with descriptions "" and "x" give hasContent true and open the chapter
     * detail. No cards, or only blank descriptions, open the card editor instead. A null result
     * only hides the overlay.
     */
    public Observer<Knowledge> knowledgeObserver = new Observer<Knowledge>() {
        @Override
        public void onChanged(@Nullable Knowledge knowledge) {
            loadingView.setVisibility(View.GONE);
            if (knowledge != null) {
                // 没有任何卡片描述时进入卡片编辑，否则打开章节详情
                boolean hasContent = false;
                if (knowledge != null && knowledge.cardList != null && !knowledge.cardList.isEmpty()) {
                    for (Card card : knowledge.cardList) {
                        if (StringUtils3.isEmpty(card.description)) {
                            continue;
                        }
                        hasContent = true;
                        break;
                    }
                }
                if (!hasContent) {
                    openCardEditor(knowledge);
                } else {
                    openChapterDetail(knowledge);
                }
            }
        }
    };

    /**
     * A null course means the load failed, so the reload view is shown instead of the list.
     */
    public Observer<Course> courseObserver = new Observer<Course>() {
        @Override
        public void onChanged(@Nullable Course value) {
            if (value != null) {
                applyCourse(value);
            } else {
                showReload();
            }
        }
    };

    /**
     * Undoes the toolbar lock and loading overlay that uploadCoverImage set. A non-blank string in
     * the result data becomes the new cover URL and is loaded into the header image.
     */
    public Observer<Result> coverUploadObserver = new Observer<Result>() {
        @Override
        public void onChanged(@Nullable Result result) {
            toolbar.getRightAction().setEnabled(true);
            loadingView.setVisibility(View.GONE);
            if (result != null) {
                if (StringUtils2.hasText((String) result.getData())) {
                    course.imageurl = (String) result.getData();
                    CommonUtils2.loadImage(getActivity(), course.imageurl,
                            coverView);
                }
            }
        }
    };

    /**
     * Status 1 means the action succeeded and the list is fetched again. Any other status shows
     * the server message as a toast.
     */
    public Observer<Result> actionResultObserver = new Observer<Result>() {
        @Override
        public void onChanged(@Nullable Result result) {
            if (result != null) {
                if (result.getStatus() == 1) {
                    reloadChapters();
                } else {
                    ToastUtils2.showShort(getActivity(), result.getMessage());
                }
            }
        }
    };

    /**
     * Every submitImport call (cloud resources, notes, course chapters) ends here. The toolbar
     * action and overlay locked during selectCloudResource are released. Status 1 is success and
     * triggers a reload.
     */
    public Observer<Result> importResultObserver = new Observer<Result>() {
        @Override
        public void onChanged(@Nullable Result result) {
            toolbar.getRightAction().setEnabled(true);
            loadingView.setVisibility(View.GONE);
            if (result != null) {
                if (result.getStatus() == 1) {
                    ToastUtils2.showShort(getActivity(), "导入成功");
                    reloadChapters();
                } else {
                    ToastUtils2.showShort(getActivity(), "导入失败");
                }
            }
        }
    };

    /**
     * Only stores the value. The adapter's editable flag, set once in initView, is not updated
     * here. Menus and refreshChapterList read the new authority the next time they run.
     */
    public Observer<CourseAuthority> authorityObserver = new Observer<CourseAuthority>() {
        @Override
        public void onChanged(@Nullable CourseAuthority courseAuth) {
            authority = courseAuth;
        }
    };

    /**
     * Connects the cast controller to the screen-cast managers. Push or pull with deliver 2 sets
     * mode 1 or 2 respectively, and any other value sets mode 0. Previous, next and stop reset the
     * mode to 0 and send commands 0, 1 and -1 for this course; stop always uses server type 2.
     * Exceptions during setup are logged and ignored.
     */
    private void initScreenCast() {
        try {
            final ClassCastScreenManager classScreenManager = ClassCastScreenManager.getInstance();
            screenCastController.setOnOptionListener(new ScreenCastController.OnOptionListener() {
                @Override
                public void onPushSelected(int deliver) {
                    if (deliver == 2) {
                        ScreenCastManager.getInstance().setMode(1);
                    } else {
                        ScreenCastManager.getInstance().setMode(0);
                    }
                }

                @Override
                public void onPullSelected(int deliver) {
                    if (deliver == 2) {
                        ScreenCastManager.getInstance().setMode(2);
                    } else {
                        ScreenCastManager.getInstance().setMode(0);
                    }
                }

                @Override
                public void onCastPrevious(int serverType) {
                    ScreenCastManager.getInstance().setMode(0);
                    classScreenManager.sendCommand(course.id, 0, serverType);
                }

                @Override
                public void onCastNext(int serverType) {
                    ScreenCastManager.getInstance().setMode(0);
                    classScreenManager.sendCommand(course.id, 1, serverType);
                }

                @Override
                public void onCastStop() {
                    ScreenCastManager.getInstance().setMode(0);
                    classScreenManager.sendCommand(course.id, -1, 2);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView(View rootView) {
        toolbar = (CToolbar) rootView.findViewById(com.gartetor.R.id.top_bar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.setVisibility(View.VISIBLE);
        // The right action is the menu button; uploads and cloud imports disable it while their
        // requests are pending.
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);

        recyclerView = (SwipeRecyclerView) rootView.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setOnItemLongClickListener(itemLongClickListener);
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(swipeMenuItemClickListener);

        // Headers are added in this order: search bar, cover header, job count. Footers are the
        // add-chapter footer, then the list footer. openAddUnit adds getHeaderCount() to turn a
        // chapters index into an adapter position.
        View coverHeader = LayoutInflater.from(getActivity()).inflate(R.layout.header_corse_cover, null);
        coverView = (ImageView) coverHeader.findViewById(R.id.iv_cover);
        coverView.setOnClickListener(viewClickListener);
        coverView.setVisibility(View.GONE);

        searchBar = new SearchBar(getActivity());
        searchBar.setOnClickListener(viewClickListener);
        recyclerView.addHeaderView(searchBar);
        recyclerView.addHeaderView(coverHeader);

        addChapterFooter = new AddChapterFooter(getActivity());
        addChapterFooter.hide();
        addChapterFooter.setOnClickListener(viewClickListener);
        jobCountHeader = new JobCountHeader(getActivity());
        jobCountHeader.hide();
        recyclerView.addHeaderView(jobCountHeader);
        recyclerView.addFooterView(addChapterFooter);
        listFooter = new ListFooter(getActivity());
        recyclerView.addFooterView(listFooter);
        recyclerView.setOnItemClickListener(itemClickListener);

        // The editable flag is computed once here from the authority known at this moment. A null
        // authority makes it false.
        chapterAdapter = new ChapterAdapter(getActivity(), chapters);
        chapterAdapter.setEditable(canEditChapters());
        chapterAdapter.setChapterActionListener(chapterActionListener);
        recyclerView.setAdapter(chapterAdapter);

        // The thumbnail URL asks for the screen width and 202dp height; the placeholder shows
        // until it loads or if it fails.
        String coverUrl = ImageUrlUtils.buildThumbnailUrl(course.imageurl, DisplayUtils.getScreenWidth(getActivity()),
                DisplayUtils.dp2px(getActivity(), 202.0F), 1);
        CommonUtils2.loadImageWithPlaceholder(getActivity(), coverUrl, coverView, R.drawable.ic_course_cover);
        toolbar.getTitleView().setText(course.name);

        loadingView = rootView.findViewById(com.gartetor.R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        reloadView = rootView.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(viewClickListener);

        promptView = (TextView) rootView.findViewById(R.id.tv_prompt_message);
        // The prompt joins three strings and colors only the middle one. Example: with parts of 3,
        // 4 and 2 characters, characters 3 to 6 get the span. Tapping anywhere on the prompt adds
        // a unit with no anchor.
        String tag1 = getString(R.string.course_create_unit_tag1);
        String tag2 = getString(R.string.course_create_unit_tag2);
        String tag3 = getString(R.string.course_create_unit_tag3);
        SpannableStringBuilder builder = new SpannableStringBuilder(tag1 + tag2 + tag3);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), tag1.length(),
                tag1.length() + tag2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        promptView.setText(builder);
        promptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddUnit(null);
            }
        });
        promptView.setVisibility(View.GONE);
        // Footer loading stays off until refreshChapterList finds chapters for an editor.
        listFooter.setLoadEnable(false);

        screenCastController = (ScreenCastController) rootView.findViewById(com.gartetor.R.id.screen_control);
        initScreenCast();
    }

    /**
     * Insert taps from adapter rows open the same add menu as the swipe button. Drag starts are
     * ignored.
     */
    public ChapterAdapter.ChapterActionListener chapterActionListener = new ChapterAdapter.ChapterActionListener() {
        @Override
        public void onAddClick(Knowledge knowledge) {
            showAddMenu(knowledge);
        }

        @Override
        public void onStartDrag(RecyclerView.ViewHolder holder) {

        }
    };

    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Taps that come too fast after the previous one are ignored, so a chapter screen
            // cannot be opened twice.
            if (CommonUtils.isFastClick()) return;
            Knowledge knowledge = chapterAdapter.getItem(position);
            openChapter(knowledge);
        }
    };

    public View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == searchBar) {
                openSearchKnowledge();
            } else if (v == addChapterFooter) {
                if (course != null && course.chapterList != null && !course.chapterList.isEmpty()) {
                    Knowledge lastKnowledge = course.chapterList.get(course.chapterList.size() - 1);
                    openSubChapterEditor(lastKnowledge);
                }
            } else if (v == coverView) {
                showCoverPicker();
            } else if (v == reloadView) {
                showReload();
            }
        }
    };

    /**
     * Handles a swipe-menu tap by button index. View type 0 has four slots: settings, insert,
     * rename, delete. Other types have three: settings, insert sub-chapter, delete. When
     * swipeMenuCreator left out the setting button, the tapped index is shifted up by one to match.
     */
    public OnItemMenuClickListener swipeMenuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            Knowledge knowledge = chapterAdapter.getItem(position);
            menuBridge.closeMenu(); // 关闭菜单
            if (canEditChapters()) {
                int itemViewType = chapterAdapter.getItemViewType(position);
                // Example: without the setting permission, type 0 shows insert, rename and delete.
                // Tapping insert gives bridge position 0, which becomes 1 and opens the add menu.
                int menuPosition = menuBridge.getPosition() + (hasCourseSetPermission() ? 0 : 1);
                if (itemViewType == 0) {
                    if (menuPosition == 0) {
                        showChapterSettings(knowledge);
                    } else if (menuPosition == 1) {
                        showAddMenu(knowledge);
                    } else if (menuPosition == 2) {
                        openUnitSettings(knowledge);
                    } else if (menuPosition == 3) {
                        confirmDeleteChapter(knowledge);
                    }
                } else {
                    if (menuPosition == 0) {
                        showChapterSettings(knowledge);
                    } else if (menuPosition == 1) {
                        openSubChapterEditor(knowledge);
                    } else if (menuPosition == 2) {
                        confirmDeleteChapter(knowledge);
                    }
                }
            } else if (course.isMirror != 1) {
                if (menuBridge.getPosition() == 0) {
                    showChapterSettings(knowledge);
                }
            }
        }
    };

    /**
     * The buttons added here must keep the same order that swipeMenuItemClickListener maps by
     * index. When hasCourseSetPermission is false the setting button is missing, so every later
     * index shifts down by one, and the click handler adds one back before mapping.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {
            if (canEditChapters()) {
                int itemViewType = chapterAdapter.getItemViewType(position);
                if (itemViewType == 0) {
                    if (hasCourseSetPermission()) {
                        swipeRightMenu.addMenuItem(
                                createMenuButton(getString(R.string.course_teacher_student_setting),
                                        ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue)));
                    }
                    swipeRightMenu.addMenuItem(
                            createMenuButton(getString(R.string.comment_insert),
                                    ContextCompat.getColor(getContext(), R.color.public_swipe_menu_orange)));
                    swipeRightMenu.addMenuItem(
                            createMenuButton(getString(R.string.course_teacher_student_rename),
                                    ContextCompat.getColor(getContext(), R.color.public_swipe_menu_gray)));
                    swipeRightMenu.addMenuItem(
                            createMenuButton(getString(R.string.course_teacher_student_delete),
                                    ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red)));

                } else {
                    if (hasCourseSetPermission()) {
                        swipeRightMenu.addMenuItem(
                                createMenuButton(getString(R.string.course_teacher_student_setting),
                                        ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue)));
                    }
                    swipeRightMenu.addMenuItem(
                            createMenuButton(getString(R.string.comment_insert),
                                    ContextCompat.getColor(getContext(), R.color.public_swipe_menu_orange)));
                    swipeRightMenu.addMenuItem(
                            createMenuButton(getString(R.string.course_teacher_student_delete),
                                    ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red)));
                }
            } else {
                if (course.isMirror != 1) {
                    if (hasCourseSetPermission()) {
                        swipeRightMenu.addMenuItem(
                                createMenuButton(getString(R.string.course_teacher_student_setting),
                                        ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue)));
                    }
                }
            }
        }
    };

    /**
     * One Paint shared by all menu buttons and used only to measure label width. Its text size is
     * set again on every call.
     */
    public Paint textPaint = new Paint();

    /**
     * Button width is the label width at 16sp plus 24dp of padding. Example: a label measuring
     * 64px at density 2 gives 64 + 48 = 112px. The height fills the row.
     */
    private SwipeMenuItem createMenuButton(String label, int color) {
        textPaint.setTextSize(DensityUtils.sp2px(getContext(), 16.0F));
        int textWidth = (int) textPaint.measureText(label);
        int swipeWidth = textWidth + DensityUtils.dp2px(getContext(), 24.0F);
        return new SwipeMenuItem(getContext())
                .setBackgroundColor(color)
                .setText(label)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(swipeWidth)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, int position) {
            // Long press opens the sort editor only for editors. A layer-1 row starts it in unit
            // sort mode.
            if (canEditChapters()) {
                Knowledge knowledge = chapterAdapter.getItem(position);
                openSortEditor(knowledge);
            }
        }
    };

    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar actionToolbar, View v) {
            if (v == toolbar.getLeftAction()) {
                // Left action goes back through the host activity. Right action opens the editor
                // menu, which returns early for non-editors.
                getActivity().onBackPressed();
            } else if (v == toolbar.getRightAction()) {
                showChapterMenu();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // After the first resume, this picks the class whose id equals lastClazzId. If none
        // matches, clazz keeps its previous value. temp.id must be non-null, because equals is
        // called on it.
        if (!isFirstLoad && course.clazzList != null) {
            for (Clazz temp : course.clazzList) {
                if (temp.id.equals(lastClazzId)) {
                    clazz = temp;
                }
            }
        }
        // needsReload starts true, so the first resume always loads. Later resumes only redraw
        // unless a launched screen set the flag.
        if (needsReload) {
            loadChapters(false);
        } else {
            refreshChapterList();
        }
    }

    /**
     * Example: the first onResume passes false, so useCache is true. reloadChapters passes true,
     * so useCache is false. Every later call finds isFirstLoad false and also skips the cache.
     * Both flags are cleared at once, before the result arrives.
     */
    private void loadChapters(boolean forceNetwork) {
        boolean useCache = isFirstLoad && !forceNetwork;
        isFirstLoad = false;
        viewModel.loadCourse(course.id, personId, this, useCache);
        needsReload = false;
    }

    /**
     * The click listener is set again on every call, so the view always reloads when tapped after
     * this.
     */
    private void showReload() {
        reloadView.setVisibility(View.VISIBLE);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadChapters();
            }
        });
    }

    /**
     * Returns early for non-editors. Mirror courses show only sort and settings. The choice is
     * matched back by label text, so the labels must differ from each other.
     */
    private void showChapterMenu() {
        if (!canEditChapters()) {
            return;
        }
        final String addUnit = getString(R.string.course_chapter_add_unit_title);
        final String importChapter = getString(R.string.course_chapter_inport);
        final String exportChapter = getString(R.string.course_chapter_export);
        final String sortChapter = getString(R.string.course_chapter_sort);
        final String settingChapter = getString(R.string.course_chapter_setting);
        List<String> menuItems = new ArrayList<>();

        if (course.isMirror != 1) {
            menuItems.add(importChapter);
            menuItems.add(exportChapter);
        }

        menuItems.add(sortChapter);
        menuItems.add(settingChapter);

        // Taps that come too fast after the previous one are ignored before the label is matched.
        toolbar.showMenu(toolbar.getRightAction(), menuItems, new OptionMenu.OptionSelectListener() {
            @Override
            public void onSelected(String text) {

                if (CommonUtils.isFastClick()) return;
                if (StringUtils3.isEqual(text, addUnit)) {
                    openAddUnit(null);
                } else if (StringUtils3.isEqual(text, importChapter)) {
                    showImportMenu();
                    CourseMenuTracker.openImportChapter();
                } else if (StringUtils3.isEqual(text, exportChapter)) {
                    CourseMenuTracker.openExportChapter();
                    shareCourse();
                } else if (StringUtils3.isEqual(text, sortChapter)) {
                    CourseMenuTracker.openSortChapters();
                    openSortEditor(null);
                } else if (StringUtils3.isEqual(text, settingChapter)) {
                    CourseMenuTracker.openChapterSettings();
                    openCourseSetting();
                }
            }
        });
    }

    private void openWebChapters() {
        try {
            WebViewerParams params = new WebViewerParams();
            // The course name is URL-encoded as UTF-8 before it goes into the search URL; any
            // exception is logged and no page opens.
            params.setUrl(app.api.ApiUrls.searchMoocNameTypeThreeUrl(course.id, URLEncoder.encode(course.name, "utf-8")));
            params.setUseClientTool(0);
            params.setToolbarType(0);
            Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareCourse() {
        // The export page is opened with an empty title; the export itself happens on that page.
        String exportUrl = ApiUrls.exportZtFactorsUrl(course.id);
        ChapterNavigator.getInstance().openWebPage((Context) getActivity(), "", 2, exportUrl);
    }

    //导入
    private void showImportMenu() {
        // The sheet listener has no knowledge, so only the import labels in ChapterMenuListener
        // make sense for it.
        ActionSheet actionSheet = new ActionSheet();
        List<BottomItem> items = buildBottomItems();
        actionSheet.initBottomItems(getContext(), items, "", true);
        actionSheet.setListener(new ChapterMenuListener());
        actionSheet.show(getActivity().getWindow().getDecorView());
    }

    //把一些数据放进去BottomItem
    private List<BottomItem> buildBottomItems() {
        // Titles here are the same strings ChapterMenuListener compares against. The notes entry
        // appears only when AppConfig.notesEnabled is true.
        List<BottomItem> bottomItems = new ArrayList<>();
        BottomItem importSubject = new BottomItem();
        importSubject.setTitle(getResources().getString(com.gartetor.R.string.import_subject_chapter));
        bottomItems.add(importSubject);

        BottomItem importCourse = new BottomItem();
        importCourse.setTitle(getResources().getString(com.gartetor.R.string.import_course_chapter));
        bottomItems.add(importCourse);

        BottomItem importResource = new BottomItem();
        importResource.setTitle(getResources().getString(R.string.course_teach_res_lib));
        bottomItems.add(importResource);
        if (AppConfig.notesEnabled) {
            BottomItem importNotes = new BottomItem();
            importNotes.setTitle(getResources().getString(R.string.import_notes));
            bottomItems.add(importNotes);
        }
        return bottomItems;
    }

    /**
     * 上传封面相关
     */
    private void showCoverPicker() {
        // Non-editors get no picker. The popup covers the whole screen and is registered with
        // PopupManager. Tapping the background container, cancel, or either action dismisses it
        // before anything else happens.
        if (!canEditChapters()) {
            return;
        }
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pw_course_choose_image, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.popup_window);

        contentView.findViewById(R.id.viewContainer).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        PopupManager.getInstance().register(popupWindow);
        TextView btnTakePhoto = (TextView) contentView
                .findViewById(R.id.btnTakePhoto);
        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                openCameraCapture();
            }
        });
        TextView btnSelectImage = (TextView) contentView
                .findViewById(R.id.btnSelectImage);
        btnSelectImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                openAlbumSelector();
            }
        });
        LinearLayout llPreview = (LinearLayout) contentView.findViewById(R.id.llPreview);
        // The preview row gets a click handler only when a cover URL exists, because previewCover
        // passes course.imageurl straight to the viewer.
        if (StringUtils3.isBlank(course.imageurl)) {
            llPreview.setVisibility(View.GONE);
        } else {
            llPreview.setVisibility(View.VISIBLE);
            TextView viewImage = (TextView) llPreview.findViewById(R.id.btnPreview);
            viewImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    previewCover();
                }
            });
        }

        llPreview.setVisibility(View.GONE);
        TextView btnCancel = (TextView) contentView
                .findViewById(com.elnoren.ocr.R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    private void openCameraCapture() {
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        // While a voice call is active, or the recorder state is 1, the camera gets a single
        // message telling the user to try later; otherwise no message is set.
        builder.withStatus(257);

        AudioRecordManager audioRecordManager = AudioRecordManager.getInstance();
        if (VoiceCallManager.isActive()) {
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        } else if (audioRecordManager != null && audioRecordManager.getState() == 1) {
            builder.withSingleOptMessage("正在录音，请稍后再试");
        }
        JCameraActivity.startFromFragment(this, builder.build(), REQUEST_CAMERA);
    }

    private void openAlbumSelector() {
        // Media type 2, at most one item, camera tile shown, and no preselection. The result
        // returns under REQUEST_ALBUM.
        AlbumSelector.create()
                .setMediaType(2)
                .setMaxCount(1)
                .setShowCamera(true)
                .setSelectedList(new ArrayList())
                .launchFromFragment(this, REQUEST_ALBUM);
    }

    private void previewCover() {
        List<String> coverList = new ArrayList<>();
        coverList.add(course.imageurl);
        // A one-item list opened at index 0, so only the current cover is shown.
        ChapterNavigator.getInstance().previewImages(getActivity(), coverList, 0);
    }

    private void uploadCoverImage(Uri filePath) {
        // The Uri is resolved to a file path off the main thread; the upload is built when the
        // path arrives. A null path makes new File throw, the catch logs it, and no upload starts.
        resolveUriPath(getContext(), filePath).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String path) {
                try {
                    MultipartBody.Builder builder = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM);
                    // Both courseId and knowledgeId carry the course id; the file part uses the
                    // file's own name.
                    builder.addFormDataPart("courseId", course.id);
                    builder.addFormDataPart("knowledgeId", course.id);

                    File file = new File(path);
                    // Upload progress is accepted but not shown.
                    ProgressListener listener = new ProgressListener() {
                        @Override
                        public void onProgress(long bytesWritten, long contentLength, boolean last) {
                        }
                    };
                    FileRequestBody body = new FileRequestBody(file, listener);
                    builder.addFormDataPart("file", file.getName(), body);
                    // The toolbar action and loading overlay stay locked until coverUploadObserver
                    // receives the result.
                    viewModel.submitBody(builder.build(), CourseChapterListFragment.this);
                    toolbar.getRightAction().setEnabled(false);
                    loadingView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Empty list for an editor: footer loading off and the add-unit prompt visible.
     */
    private void showEmptyPrompt() {
        listFooter.setLoadEnable(false);
        promptView.setVisibility(View.VISIBLE);
    }

    /**
     * Chapters present for an editor: footer loading on, the swipe hint shown as the end text,
     * prompt hidden.
     */
    private void showLoadedState() {
        listFooter.setLoadEnable(true);
        listFooter.showEnd(getString(R.string.chapter_slide_left_delete));
        promptView.setVisibility(View.GONE);
    }

    /**
     * Editing needs both a non-mirror course and an editchapter authority of 1. A null authority
     * counts as no permission.
     */
    private boolean canEditChapters() {
        return course.isMirror != 1 && isEditChapterAllowed();
    }

    private boolean isEditChapterAllowed() {
        return authority != null && authority.getEditchapter() == 1;
    }

    /**
     * Opposite default from isEditChapterAllowed: a null authority allows the setting button.
     */
    private boolean hasCourseSetPermission() {
        return authority == null || authority.getCourseset() == 1;
    }

    private void openCourseSetting() {
        Intent intent = new Intent(getContext(), CourseChapterSettingActivity.class);
        // The course passes through CourseLoader.convertCourse; the returned bullet choice is
        // handled in onActivityResult under REQUEST_COURSE_SETTING.
        intent.putExtra("course", (Parcelable) CourseLoader.convertCourse(course));
        startActivityForResult(intent, REQUEST_COURSE_SETTING);
    }

    private void selectCloudResource() {
        List<String> supportExp = new ArrayList<>();
        supportExp.add("noSuffix");
        List<String> subscribeSupportExp = new ArrayList<>();
        subscribeSupportExp.add("100000001");
        subscribeSupportExp.add("100000017");

        CloudSelectRules rules = new CloudSelectRules();
        // Up to 100 picks, folders and resources allowed. Only picked objects that are Resource
        // are kept and sent as a JSON array in "data".
        rules.setMaxCount(100);
        rules.setTitleClickAble(1);
        rules.setFolderEnable(1);
        rules.setChooseResource(1);
        rules.setSupportExp(supportExp);
        rules.setSubscribeSupportExp(subscribeSupportExp);

        ServiceRouter.getInstance()
                .getService(IDalneTiaService.class)
                .openSelector(CourseChapterListFragment.this, rules)
                .observe(CourseChapterListFragment.this, new Observer<List<Object>>() {
                    @Override
                    public void onChanged(@Nullable List<Object> data) {
                        if (data != null) {
                            List<Resource> selectList = new ArrayList<Resource>();
                            for (Object selectClouds : data) {
                                if (selectClouds instanceof Resource) {
                                    selectList.add((Resource) selectClouds);
                                }
                            }
                            // Nothing is sent and no lock is set when no Resource remains.
                            // Otherwise the toolbar action and overlay stay locked until
                            // importResultObserver.
                            if (!selectList.isEmpty()) {
                                toolbar.getRightAction().setEnabled(false);
                                loadingView.setVisibility(View.VISIBLE);

                                String url = ApiUrls.importZtChapterUrl();
                                HashMap params = new HashMap<>();
                                params.put("id", course.id);
                                if (!StringUtils3.isEmpty(unitId)) {
                                    params.put("unitid", unitId);
                                }
                                if (!StringUtils3.isEmpty(personId)) {
                                    params.put("cpi", personId);
                                }
                                Gson gson = GsonProvider.get();
                                params.put("data", gson.toJson(selectList));
                                viewModel.submitImport(params, url, CourseChapterListFragment.this);
                            }
                        }
                    }
                });
    }

    private void openSearchKnowledge() {
        // The course travels to the search screen as a sticky event posted before the activity
        // starts; searchType 29 and from 0 are passed as extras.
        EventBus.getDefault().postSticky(new CourseEvent(course));
        Intent intent = new Intent(getContext(), KnowLedgeSearchActivity.class);
        intent.putExtra("from", 0);
        intent.putExtra("searchType", 29);
        startActivityForResult(intent, REQUEST_SEARCH_KNOWLEDGE);
    }

    /**
     * Example: chapters [U1(layer 1), c1(layer 2), U2(layer 1)] with three headers, anchor U1. i=0
     * matches U1; i=1 is skipped; i=2 is layer ≤1, so the target is 2 + 3 = 5. With no anchor, or
     * none found, the target is chapters.size() with no header offset.
     */
    private void openAddUnit(Knowledge knowledge) {
        // 定位到所选单元之后的下一个单元，找不到时滚动到末尾
        boolean found = false;
        if (knowledge != null) {
            for (int i = 0; i < chapters.size(); i++) {
                Knowledge item = chapters.get(i);
                if (found && item.layer <= 1) {
                    pendingScrollPosition = i + recyclerView.getHeaderCount();
                    break;
                }
                if (!found && StringUtils3.isEqual(item.id, knowledge.id)) {
                    found = true;
                }
            }
        }
        if (!found) {
            pendingScrollPosition = chapters.size();
        }
        Intent intent = new Intent(getActivity(), AddCourseUnitActivity.class);
        intent.putExtra("courseId", course.id);
        // A null anchor sends an empty chapterId, so the new unit has no position relative to an
        // existing one.
        if (knowledge == null) {
            intent.putExtra("chapterId", "");
        } else {
            intent.putExtra("chapterId", knowledge.id);
        }
        intent.putExtra("personId", personId);
        startActivityForResult(intent, REQUEST_ADD_CHAPTER);
        CourseMenuTracker.openCreateChapterUnit();
    }

    /**
     * Both labels are routed by ChapterMenuListener with this knowledge as the anchor for the new
     * unit or sub-chapter.
     */
    private void showAddMenu(Knowledge knowledge) {
        List<String> menuItems = new ArrayList<>();
        String addunit = getString(R.string.course_chapter_add_unit);
        String addsubUnit = getString(R.string.course_chapter_add_sub_unit);

        menuItems.add(addunit);
        menuItems.add(addsubUnit);

        ActionSheet actionSheet = new ActionSheet();
        actionSheet.initTextItems(getContext(), menuItems, "", true);
        actionSheet.setListener(new ChapterMenuListener(knowledge));
        actionSheet.show(getActivity().getWindow().getDecorView());
    }

    /**
     * needsReload is set so the next resume refetches even if the detail screen returns no result.
     */
    private void openChapterDetail(Knowledge knowledge) {
        Intent intent = new Intent(getContext(), ChapterDetailActivity.class);
        intent.putExtra("knowledgeId", knowledge.id);
        intent.putExtra("courseId", course.id);
        intent.putExtra("fid", course.fid);
        intent.putExtra("comefrom", "teacher");
        intent.putExtra("fid", course.fid);
        intent.putExtra("isMirror", course.isMirror);
        startActivityForResult(intent, REQUEST_CHAPTER_DETAIL);
        needsReload = true;
    }

    private void openChapter(Knowledge knowledge) {
        // Units (layer 1) never open. Users without chapter edit permission go straight to the
        // detail page. Editors first fetch the cards, and knowledgeObserver chooses between editor
        // and detail.
        if (knowledge == null || knowledge.layer == 1) {
            return;
        }
        if (!isEditChapterAllowed()) {
            openChapterDetail(knowledge);
        } else {
            requestKnowledgeCards(knowledge);
        }
    }

    private void requestKnowledgeCards(Knowledge knowledge) {
        // The overlay stays visible until knowledgeObserver handles the loaded knowledge.
        loadingView.setVisibility(View.VISIBLE);
        viewModel.loadKnowledge(course.id, knowledge.id, this);
    }

    /**
     * Opens the HTML editor on the chapter's first card. The params JSON carries course, knowledge
     * and card ids, URL-encoded into the editor URL next to an encoded "{}" conf and a timestamp.
     * The raw JSON is also put in the bundle. Any failure is logged and nothing opens.
     */
    private void openCardEditor(Knowledge knowledge) {
        needsReload = true;
        try {
            int cardId = getFirstCardId(knowledge);
            JSONObject agentJson = new JSONObject();
            agentJson.put("courseid", course.id);
            agentJson.put("knowledgeid", knowledge.id);
            agentJson.put("cardid", cardId);
            String agent = agentJson.toString();
            String conf = URLEncoder.encode("{}", "UTF-8");
            String params = URLEncoder.encode(agent, "UTF-8");
            String url = String.format(ApiHosts.webHost + "ananas/editor-inner.html?conf=%s&params=%s&t=%s"
                    , conf, params, "" + System.currentTimeMillis());
            WebViewerParams webViewerParams = new WebViewerParams();
            webViewerParams.setUrl(url);
            webViewerParams.setTitle(getString(R.string.course_chapter_edit_title));
            webViewerParams.setUseClientTool(1);

            Bundle bundle = new Bundle();
            bundle.putParcelable("webViewerParams", webViewerParams);
            bundle.putString("params", agent);
            bundle.putString("conf", conf);
            bundle.putString("personId", personId);
            bundle.putString("fid", course.fid);
            bundle.putInt("isMirror",course.isMirror);
            ActivityLauncher.launchForResult(this, HtmlEditorFragment.class, bundle, REQUEST_EDIT_CARD, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null knowledge, or one with no cards, yields 0; otherwise the first card's id is parsed
     * with StringUtils3.parseInt.
     */
    private int getFirstCardId(Knowledge knowledge) {
        if (knowledge != null && knowledge.cardList != null && !knowledge.cardList.isEmpty()) {
            Card card = knowledge.cardList.get(0);
            return StringUtils3.parseInt(card.id);
        } else {
            return 0;
        }
    }

    /**
     * Same editor as openCardEditor, but the params describe a new node: the parent's id and
     * layer, with card and knowledge ids 0. The scroll target comes from findInsertPosition.
     * pKnowledge must be non-null, because its fields are read directly.
     */
    private void openSubChapterEditor(Knowledge pKnowledge) {
        pendingScrollPosition = findInsertPosition(pKnowledge);
        needsReload = true;
        try {
            JSONObject agentJson = new JSONObject();
            agentJson.put("courseid", course.id);
            agentJson.put("layer", pKnowledge.layer);
            agentJson.put("pid", pKnowledge.id);
            agentJson.put("cardid", 0);
            agentJson.put("knowledgeid", 0);
            String agent = agentJson.toString();
            String conf = URLEncoder.encode("{}", "UTF-8");
            String params = URLEncoder.encode(agent, "UTF-8");
            String url = String.format(ApiHosts.webHost + "ananas/editor-inner.html?conf=%s&params=%s&t=%s"
                    , conf, params, "" + System.currentTimeMillis());
            WebViewerParams webViewerParams = new WebViewerParams();
            webViewerParams.setUrl(url);
            webViewerParams.setTitle(getString(R.string.course_chapter_edit_title));
            webViewerParams.setUseClientTool(1);

            Bundle bundle = new Bundle();
            bundle.putParcelable("webViewerParams", webViewerParams);
            bundle.putString("params", agent);
            bundle.putString("conf", conf);
            bundle.putString("personId", personId);
            bundle.putString("fid", course.fid);
            bundle.putInt("isMirror",course.isMirror);
            ActivityLauncher.launchForResult(this, HtmlEditorFragment.class, bundle, REQUEST_EDIT_CARD, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an index into chapters, with no header offset. Example: [U1, a, b, U2] with U1 gives
     * 3, the next layer-1 item. With a (layer 2, index 1) it gives 2. A unit that is the last item
     * keeps its own index. A layer >1 item not in the list gives -1 + 1 = 0, and null gives -1.
     */
    private int findInsertPosition(Knowledge knowledge) {
        int position = -1;
        if (knowledge != null) {
            position = chapters.indexOf(knowledge);
            if (knowledge.layer > 1) {
                // 在当前Knowledge后面插入
                position += 1;
            } else if (position != -1) {
                // 在当前Knowledge所在section的末尾插入
                for (int i = position + 1; i < chapters.size(); i++) {
                    Knowledge next = chapters.get(i);
                    if (next.layer == 1) {
                        position = i;
                        break;
                    } else if (i == chapters.size() - 1) { // 如果没有下一个section
                        position = chapters.size() - 1;
                        break;
                    }
                }
            }
        }
        return position;
    }

    private void openSortEditor(Knowledge knowledge) {
        // Course and the selected class reach the sort screen as a sticky event. The activity is
        // started from the host activity, not from this fragment.
        EventBus.getDefault().postSticky(new CourseEvent(course, clazz));
        Intent intent = new Intent(getActivity(), TeacherCourseKnowledgeEditorActivity.class);
        if (knowledge != null && knowledge.layer == 1) {
            intent.putExtra("sortMode", 1);
        } else {
            intent.putExtra("sortMode", 0);
        }

        getActivity().startActivityForResult(intent, REQUEST_SORT_CHAPTERS);
    }

    private void deleteChapter(Knowledge knowledge) {
        // The removal result arrives through the view model's LiveData; this method does not
        // reload by itself.
        viewModel.removeKnowledge(course.id, knowledge.id, this);
    }

    /**
     * Redraws from course.chapterList, which must be non-null because addAll reads it. The job
     * count header shows only for a non-zero count.
     */
    private void refreshChapterList() {
        chapters.clear();
        chapters.addAll(course.chapterList);
        chapterAdapter.notifyDataSetChanged();
        if (course.jobcount == 0) {
            jobCountHeader.hide();
        } else {
            jobCountHeader.show();
            jobCountHeader.setJobCount(course.jobcount);
        }
        // Editors see the menu action. An empty list shows the add-unit prompt and hides the add
        // footer; a non-empty list shows the end hint and the footer.
        if (canEditChapters()) {
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            if (chapters.isEmpty()) {
                showEmptyPrompt();
            } else {
                showLoadedState();
            }
            if (chapters.isEmpty()) {
                addChapterFooter.hide();
            } else {
                addChapterFooter.show();
            }
        } else {
            // Non-editors lose the menu action, footer loading and the add footer. With no
            // chapters, the search bar is hidden and the prompt is shown.
            toolbar.getRightAction().setVisibility(View.GONE);
            listFooter.setLoadEnable(false);
            addChapterFooter.hide();
            if (chapters.isEmpty()) {
                searchBar.hideContainer();
                // authority may be null here, because canEditChapters also returns false when
                // authority has not loaded yet, and that case is treated as no edit permission.
                if (authority == null || authority.getEditCoursedata() != 1) {
                    promptView.setVisibility(View.VISIBLE);
                    promptView.setText("没有编辑权限");
                } else {
                    promptView.setVisibility(View.VISIBLE);
                }
            } else {
                promptView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Sets the cast status back to 0, reversing the 1 set in onCreateView.
        ClassCastScreenManager.getInstance().updateCourseStatus(course.id, 0);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Detaches the receiver attached in onActivityCreated, so bus messages stop once the view
        // is gone.
        if (getActivity() instanceof MessageBus && messageReceiver != null) {
            ((MessageBus) getActivity()).removeMessageReceiver(messageReceiver);
        }
        super.onDestroyView();
    }

    /**
     * Serves both sheets: the import sheet with no knowledge and the add sheet with an anchor
     * knowledge. It routes by comparing the tapped label with each resource string.
     */
    public class ChapterMenuListener implements ActionSheet.ActionSheetListener {

        public Knowledge knowledge;

        public ChapterMenuListener(Knowledge knowledge) {
            this.knowledge = knowledge;
        }

        public ChapterMenuListener() {
        }

        @Override
        public void onItemSelected(String text) {
            pendingScrollPosition = chapters.size() - 4;
            if (StringUtils3.isEqual(text, getString(com.gartetor.R.string.import_subject_chapter))) {
                selectCloudResource();
            } else if (StringUtils3.isEqual(text, getString(com.gartetor.R.string.import_course_chapter))) {
                // The callback is stored in the shared CourseChapterHolder before the picker
                // opens, and the picker's selection is delivered through it. A null course becomes
                // an empty ztid.
                CourseChapterHolder.getInstance().setCallback(new CourseChapterHolder.SelectionCallback() {
                    @Override
                    public void onSelected(Course course, ArrayList<Knowledge> pinMoukouList) {
                        importCourseChapters(course == null ? "" : course.id, pinMoukouList);
                    }
                });
                ChapterNavigator.getInstance().openCourseChapterPicker(getActivity());
            } else if (StringUtils3.isEqual(text, getString(R.string.import_course_resource_lib))) {
                WebLauncher.open(getContext(), getString(R.string.import_course_resource_lib),
                        CourseUrls.courseTransferUrl(0));
            } else if (StringUtils3.isEqual(text, getString(R.string.import_notes))) {
                selectNotes();
            } else if (StringUtils3.isEqual(text, getResources().getString(R.string.course_teach_res_lib))) {
                openWebChapters();
            } else if (StringUtils3.isEqual(text, getString(R.string.course_chapter_add_unit))) {
                // Both add actions use the anchor captured in the constructor. The no-argument
                // constructor leaves it null, which gives openAddUnit its scroll-to-end case.
                openAddUnit(knowledge);
            } else if (StringUtils3.isEqual(text, getString(R.string.course_chapter_add_sub_unit))) {
                openSubChapterEditor(knowledge);
            }

        }

        @Override
        public void onCancel() {

        }

    }

    public MessageReceiver messageReceiver = new MessageReceiver() {
        @Override
        public void onMessage(Activity activity, int messageCode, Bundle bundle) {
            // Handles the same "selectInfo" payload as the REQUEST_SELECT_CHAPTERS result, but
            // delivered through the activity's message bus.
            if (messageCode == 14720 && bundle != null) {
                String json = bundle.getString("value");
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    Gson gson = GsonProvider.get();
                    ChapterDetails chapterDetails = gson.fromJson(jsonObject.optString("selectInfo"), ChapterDetails.class);
                    if (chapterDetails != null && chapterDetails.getChapterList() != null && !chapterDetails.getChapterList().isEmpty()) {
                        importChapterDetails(chapterDetails);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Units reopen the add-unit screen anchored after themselves; other items open the sub-chapter
     * editor under themselves.
     */
    public void editChapter(Knowledge knowledge) {
        if (knowledge.layer == 1) {
            openAddUnit(knowledge);
        } else {
            openSubChapterEditor(knowledge);
        }
    }

    private void selectNotes() {
        // The note list opens in choice mode; the selection returns under REQUEST_SELECT_NOTE
        // through a DataHolder id.
        Intent intent = new Intent(getContext(), NoteListFragment.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("choiceModel", true);
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.sourceCourseChapter);
        ActivityLauncher.openForResult(this, NoteListFragment.class, bundle, REQUEST_SELECT_NOTE);
    }

    /**
     * Each note becomes an object with name, link and cid; a blank title is replaced by the
     * untitled string. The whole array goes in "data" together with courseId. JSON errors are
     * logged and nothing is sent.
     */
    private void importNotes(List<Note> notes) {
        try {
            JSONArray resultArray = new JSONArray();
            for (Note note : notes) {
                JSONObject result = new JSONObject();
                result.put("name", StringUtils3.isBlank(note.getTitle()) ? getContext().getString(R.string.un_set_title)
                        : note.getTitle());
                result.put("link", "https://notes-host.example/share/note/" + note.getCid() + "/note_detail?from=special");
                result.put("cid", note.getCid());
                resultArray.put(result);
            }
            HashMap params = new HashMap<>();
            params.put("courseId", course.id);
            params.put("data", resultArray.toString());
            params.put("data", resultArray.toString());
            viewModel.submitImport(params, ApiUrls.addNoteResourceUrl(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Units use the unit delete message. Other items use the plain message, or the has-children
     * message when childList is non-empty; childList must be non-null. Deletion runs only on the
     * positive button.
     */
    public void confirmDeleteChapter(Knowledge knowledge) {
        String message;
        if (knowledge.layer == 1) {
            message = getString(R.string.course_delete_chapter);
        } else {
            message = getString(R.string.course_delete_chapter_sure);
            if (knowledge.childList.size() > 0) {
                message = getString(R.string.course_delete_chapter_has_child);
            }
        }

        CustomerDialog customerDialog = new CustomerDialog(getActivity());
        customerDialog.setMessage(message);
        customerDialog.setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteChapter(knowledge);
            }
        });
        customerDialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        customerDialog.show();
    }

    /**
     * needsReload is set before the page opens, so returning refetches. Units use type 1 and the
     * unit title, and everything else uses type 0.
     */
    public void showChapterSettings(Knowledge knowledge) {
        String title;
        int type;
        needsReload = true;
        if (knowledge.layer == 1) {
            title = "单元设置";
            type = 1;
        } else {
            title = "章节设置";
            type = 0;
        }
        String url = ApiUrls.nodePublishSettingChapterUrl(course.id, knowledge.id, type);
        ChapterNavigator.getInstance().openWebPage((Context) getActivity(), title, 2, url);
    }

    /**
     * Units open the rename page with the unit and course names URL-encoded, and nulls become
     * empty strings. Other items open the card editor instead.
     */
    public void openUnitSettings(Knowledge knowledge) {
        needsReload = true;
        if (knowledge.layer == 1) {
            String unitName = knowledge.name;
            if (unitName == null) {
                unitName = "";
            }
            String courseName = course.name;
            if (courseName == null) {
                courseName = "";
            }
            try {
                unitName = URLEncoder.encode(unitName, "UTF-8");
                courseName = URLEncoder.encode(courseName, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String renameUrl = ApiUrls.chapterRenameUrl(course.id, knowledge.id, unitName, courseName);
            ChapterNavigator.getInstance().openWebPage((Context) getActivity(), "", 2, renameUrl);
        } else {
            openCardEditor(knowledge);
        }
    }

    /**
     * Payload: "data" holds ztid plus the chosen knowledge ids, with courseid, and unitid and cpi
     * added only when not empty. importChapterDetails builds the same shape from a ChapterDetails.
     */
    private void importCourseChapters(String ztid, List<Knowledge> chapterList) {
        try {
            JSONObject result = new JSONObject();
            result.put("ztid", ztid);
            JSONArray ids = new JSONArray();
            for (Knowledge k : chapterList) {
                ids.put(k.id);
            }
            result.put("knowledgeids", ids);
            HashMap params = new HashMap<>();
            params.put("courseid", course.id);
            params.put("data", result.toString());
            if (!StringUtils3.isEmpty(unitId)) {
                params.put("unitid", unitId);
            }
            if (!StringUtils3.isEmpty(personId)) {
                params.put("cpi", personId);
            }
            viewModel.submitImport(params, ApiUrls.addZtChapterUrl(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyCourse(Course newCourse) {
        reloadView.setVisibility(View.GONE);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        // The fresh course replaces the old object, but isMirror and clazzList are carried over
        // from the old one, so later permission checks and class matching keep working.
        int isMirror = course.isMirror;
        ArrayList<Clazz> classList = course.clazzList;
        course = newCourse;
        course.clazzList = classList;
        course.isMirror = isMirror;
        chapterAdapter.setBulletFormat(newCourse.bulletformat);
        refreshChapterList();
        // A stored target is applied once and then cleared. Example: openAddUnit stored 5, so
        // after the new course draws the list scrolls to position 5 and pendingScrollPosition
        // returns to -1.
        if (pendingScrollPosition >= 0) {
            recyclerView.scrollToPosition(pendingScrollPosition);
            pendingScrollPosition = -1;
        }
    }

    /**
     * A null Uri posts null at once. Otherwise the path is resolved on a new thread and posted
     * when it finishes; a null CallData also yields null. MediatorLiveData only listens to its
     * source while it has an active observer, so the caller must observe the result.
     */
    private LiveData<String> resolveUriPath(Context context, Uri uri) {
        MediatorLiveData<String> result = new MediatorLiveData<>();
        if (uri == null) {
            result.postValue(null);
            return result;
        }
        final Context appContext = context.getApplicationContext();
        result.addSource(Async.newThreadTask(new Work<String>() {
            @Override
            public String doInBackground() throws Throwable {
                return UriPathResolver.getPath(appContext, uri);
            }
        }).execute(), new Observer<CallData<String>>() {
            @Override
            public void onChanged(@Nullable CallData<String> callData) {
                result.postValue(callData != null ? callData.getData() : null);
            }
        });
        return result;
    }

    /**
     * Sends the chapter ids from a ChapterDetails selection with the same payload and URL as
     * importCourseChapters. The outcome arrives in importResultObserver.
     */
    private void importChapterDetails(ChapterDetails chapterDetails) {
        try {
            JSONObject result = new JSONObject();
            result.put("ztid", chapterDetails.getId());
            JSONArray ids = new JSONArray();
            for (ChapterDetails.ChapterList chapter : chapterDetails.getChapterList()) {
                ids.put(chapter.getId());
            }
            result.put("knowledgeids", ids);
            HashMap params = new HashMap<>();
            params.put("courseid", course.id);
            params.put("data", result.toString());
            if (!StringUtils3.isEmpty(unitId)) {
                params.put("unitid", unitId);
            }
            if (!StringUtils3.isEmpty(personId)) {
                params.put("cpi", personId);
            }
            viewModel.submitImport(params, ApiUrls.addZtChapterUrl(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
