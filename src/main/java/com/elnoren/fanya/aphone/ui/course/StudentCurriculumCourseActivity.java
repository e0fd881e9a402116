/*
 * Shows one course class to a student, together with a single lesson entry (a Curriculum passed in
 * the launching intent) at the top. onCreate builds a minimal Clazz and Course from that entry.
 * For mirror courses it waits for verifyStatus before asking whether the student belongs to the
 * class. The membership result sets studentInClazzState, previewMode and personId, then continues
 * through reloadData, loadClazz, loadAuthority and applyClazz into setupStatusTabs, which fills
 * the tab pager; failures fall back to setupFullTabs. The lesson header and CurriculumDialog let
 * the student open notes, live and attendance pages and set an offline or online teaching
 * location. Those sub-screens report back through onActivityResult or onReceiveMessage, and edits
 * that the server accepts reload the lesson through the view model's LiveData, which
 * observeCurriculum pushes back into the header.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.common.utils.DateUtils;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.ClazzParams;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.CourseParams;
import com.elnoren.mobile.study.home.mainpage.view.ScalePagerTitleView;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseSetting;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.library.data.DataModel;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.course.bean.Curriculum;
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.course.bean.ZhiBoStatus;
import com.elnoren.mobile.course.curriculum.bean.ElnoRenClass;
import com.elnoren.mobile.course.curriculum.bean.TecentMeeting;
import com.elnoren.mobile.course.ui.view.CourseCurriculumHeader;
import com.elnoren.mobile.course.viewmodel.StudentCourseViewModel;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.mobile.widget.ScrollableViewPager;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.simple.ExtendPlayerActivity;
import com.elnoren.webkit.WebLink;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import app.util2.TextUtil;
import app.storage2.ToastUtil;
import app.base.lifecycle.ActivityLauncher;
import app.base.lifecycle.BaseActivity;
import app.base.lifecycle.MessageBus;
import app.net.Resource2;
import errors.ErrorMessages;
import app.json.GsonFactory;
import app.util2.ToastUtils2;
import app.common.util.StringUtils;
import app.util.TaskRunner;
import app.util.ThrowingRunnable;
import app.config.ApiHosts;
import app.mooc.course.net.api.ApiUrls;
import app.core.course.base.ClazzBundleFactory;
import app.course.CourseLoader;
import app.core.course.base.StudyStatisticsUploader;
import app.course.student.CourseResourceFragment;
import app.course.student.StudentClassFragment;
import app.course.student.StudentCourseFragment;
import app.course.student.StudentCourseMoreFragment;
import app.course.student.StudentMissionFragment;
import app.api.MirrorConfig2;
import app.verify.VerifyListener;
import app.web.WebLauncher;
import app.study.mobile.constant.Constants;
import app.assistant.CourseUrls;
import app.assistant.FloatAssistantManager;
import curriculum.ui.CurriculumDialog;
import curriculum.ui.CurriculumOptionsWindow;
import app.assistant.event.CourseEvent;
import app.course.live.CourseRepository;
import app.course.live.CourseSessionRecorder;
import app.curriculum.CurriculumLinks;
import app.group.listing.GroupUtils;
import app.meeting.MeetingOpener;
import app.note.launch.NoteLauncher;
import course.resource.store.ResourceLogDao;
import app.resource.sync.RecentResourceSync;
import app.lib.weblink.route.WebLinkRouter;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 说明：课程教学内容
 */
@NBSInstrumented
public class StudentCurriculumCourseActivity extends BaseActivity {

    /**
     * Request codes for startActivityForResult; each value is distinct so onActivityResult can
     * route a returning screen by code alone.
     */
    public static final int REQUEST_EDIT_CURRICULUM = 0x7103;
    public static final int REQUEST_NOTE_SELECT = 0x7104;
    public static final int REQUEST_DINGDING = 0x7105;
    public static final int REQUEST_OTHER_NOTE = 0x7106;
    public static final int REQUEST_ELNOREN_CLASS = 0x7107;
    public static final int REQUEST_MEETING = 0x7108;

    /**
     * Three states of the collapsing app bar, derived from the vertical offset in offsetListener
     * and read when a tab is selected.
     */
    public static final int OFFSET_EXPANDED = 0;
    public static final int OFFSET_COLLAPSED = 1;
    public static final int OFFSET_INTERMEDIATE = 2;

    /**
     * These three codes are routed in onActivityResult together with the 0x7103 to 0x7108 group
     * above; REQUEST_AGREEMENT has no branch there, so its result is ignored.
     */
    public static final int REQUEST_KNOWLEDGE_SEARCH = 0x7100;
    public static final int REQUEST_AGREEMENT = 0x7101;
    public static final int REQUEST_FACE_CHECK = 0x7102;

    /**
     * View references assigned in initViews; the listeners below dereference them, so initViews
     * must run before any data arrives.
     */
    public CToolbar toolbar;
    public TextView reviewText;
    public SmartRefreshLayout refreshLayout;
    public AppBarLayout appBarLayout;
    public MagicIndicator tabIndicator;
    public ScrollableViewPager viewPager;
    /**
     * Holds the tab fragments and their titles; most tab logic finds a tab by its title through
     * indexOfTitle rather than by a fixed position.
     */
    public CurriculumPagerAdapter pagerAdapter;
    public View waitView;
    public View reloadView;
    public TextView openCourseTime;
    public StiffSearchBar searchBar;
    public TextView deleteTipView;
    public View loadingView;

    /**
     * course starts as the same object as clazz.course; applyClazz later swaps in the server's
     * course but copies isMirror and fid across from the old one.
     */
    public Clazz clazz;
    public Course course;
    public StudentCourseViewModel viewModel;
    public CourseAuthority authority;
    /**
     * Both come from the membership query and are forwarded to the tab fragments and to web URLs;
     * they stay null until that query succeeds.
     */
    public String joinClazzTime;
    public String personId;
    /**
     * Taken from the intent extras and passed unchanged into the mission and chapter fragments.
     */
    public int from;
    public String knowledgeId;

    /**
     * Membership state from the server: 0 until a result arrives. A result of 3 stops loading and
     * shows the reload button, 0 or 2 put the screen in preview mode, and only states other than 0
     * and 2 let pull-to-refresh do anything.
     */
    public int studentInClazzState = 0;
    /**
     * Position of the selected pager page. It can be -1 when setupTabs looks up a chapter tab that
     * was not added, because indexOfTitle returns -1 for a missing title.
     */
    public int currentTabIndex = 0;

    /**
     * Lesson entry from the intent, replaced by each value the view model publishes (see
     * refreshCurriculum); header callbacks and location updates read it.
     */
    public Curriculum curriculum;
    public ElnoRenClass elnoRenClass;
    /**
     * Note or class id sent as the online location in updateLocation; cleared when a new online
     * option is picked and filled by the class fetch or by a returned note.
     */
    public String onlineLocationNoteCid;
    /**
     * Set once the server accepts a lesson change; onBackPressed then returns it to the caller so
     * that screen can refresh.
     */
    public boolean curriculumChanged;
    /**
     * Created lazily by showCurriculumDialog; showElnoRenClass, fetchElnoRenClass, saveLocation
     * and several onActivityResult branches call it directly and so rely on it already existing.
     */
    public CurriculumDialog curriculumDialog;
    public CourseCurriculumHeader curriculumHeader;
    public CurriculumOptionsWindow optionsWindow;
    /**
     * True when the membership state is 0 or 2; it suppresses visit reporting and limits the pager
     * to the chapter tab.
     */
    public boolean previewMode;
    /**
     * Set by applyClazz: true after a class with a course was applied, false when no class came
     * back.
     */
    public boolean clazzLoaded = false;

    /**
     * Starts expanded; offsetListener updates it and onPageSelected uses it to decide whether the
     * search bar may show.
     */
    public int appBarOffsetState = OFFSET_EXPANDED;
    public NBSTraceUnit _nbs_trace;

    /**
     * Mirror courses need a verification step first: a true result continues to the membership
     * query, and any other finished result hides the spinner and offers a reload.
     */
    private void observeMirrorStatus() {
        viewModel
                .verifyStatus(course.isMirror, course.fid)
                .observe(this, new Observer<Resource2<Boolean>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Boolean> resource) {
                        if (resource.isLoading()) {
                            waitView.setVisibility(View.VISIBLE);
                        } else if (Boolean.TRUE == resource.data) {
                            loadStudentInClazz();
                        } else {
                            waitView.setVisibility(View.GONE);
                            showReloadButton();
                        }
                    }
                });
    }

    /**
     * Pull-to-refresh hands the gesture to the visible tab. It acts only for members (state not 0
     * and not 2), since preview states have nothing to refresh.
     */
    public OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshlayout) {
            if (studentInClazzState != 0 && studentInClazzState != 2) {
                // -1 occurs when setupTabs chose a chapter tab that does not exist; getItem(-1)
                // would throw, so the refresh is dropped.
                if (currentTabIndex == -1) {
                    return;
                }
                // getItem returns null while the adapter is still empty, before any tab set was
                // built.
                Fragment fragment = pagerAdapter.getItem(currentTabIndex);
                if (fragment == null) {
                    return;
                }
                // Mission and resource fragments run their own reload and end the refresh
                // themselves (finishRefresh is public for that).
                if (fragment instanceof StudentMissionFragment) {
                    ((StudentMissionFragment) fragment).loadMissions(true);
                } else if (fragment instanceof CourseResourceFragment) {
                    ((CourseResourceFragment) fragment).onRefresh();
                } else {
                    // Tabs with nothing to reload end the spinner at once so it does not stay
                    // visible.
                    refreshLayout.finishRefresh();
                }
            }
        }
    };

    /**
     * Classifies the app bar position from verticalOffset, which is 0 when fully open and grows
     * negative while collapsing. For example, with a total scroll range of 300, an offset of -300
     * gives COLLAPSED and -120 gives INTERMEDIATE.
     */
    public AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (verticalOffset == 0) {
                if (appBarOffsetState != OFFSET_EXPANDED) {
                    appBarOffsetState = OFFSET_EXPANDED;
                }
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                if (appBarOffsetState != OFFSET_COLLAPSED) {
                    appBarOffsetState = OFFSET_COLLAPSED;
                }
            } else {
                if (appBarOffsetState != OFFSET_INTERMEDIATE) {
                    appBarOffsetState = OFFSET_INTERMEDIATE;
                }
            }

            // Per-tab rules after each offset change, matched by tab title; a tab that is not
            // present has index -1 and never equals a valid currentTabIndex.
            if (currentTabIndex == pagerAdapter.indexOfTitle(getString(R.string.student_course_knowledge))) {
                refreshLayout.setEnableRefresh(false);
                if (appBarOffsetState == OFFSET_COLLAPSED) {
                    searchBar.setVisibility(View.GONE);
                } else if (searchBar.getVisibility() != View.VISIBLE) {
                    searchBar.setVisibility(View.GONE);
                }
            } else if (currentTabIndex == pagerAdapter.indexOfTitle(getString(R.string.student_course_mission))) {
                // On the mission tab, refresh is allowed only when the bar is fully open, so a
                // pull while partly collapsed scrolls the bar instead.
                refreshLayout.setEnableRefresh(verticalOffset == 0);
                searchBar.setVisibility(View.GONE);
            } else if (currentTabIndex == pagerAdapter.indexOfTitle(getString(R.string.student_course_resource))) {
                // The resource tab hides its search bar when fully collapsed and shows it again
                // otherwise; refresh follows the same fully-open rule as missions.
                if (appBarOffsetState == OFFSET_COLLAPSED) {
                    searchBar.setVisibility(View.GONE);
                } else if (searchBar.getVisibility() != View.VISIBLE) {
                    searchBar.setVisibility(View.VISIBLE);
                }
                refreshLayout.setEnableRefresh(verticalOffset == 0);
            } else {
                refreshLayout.setEnableRefresh(false);
                searchBar.setVisibility(View.GONE);
            }
        }
    };

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Runs on each page change: it records the new index first, because the later checks and
        // uploadStudyStatistics read currentTabIndex.
        @Override
        public void onPageSelected(int position) {
            // Tracing enter and exit calls bracket the handler; they must stay paired around every
            // path through it.
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            currentTabIndex = position;
            if (position == pagerAdapter.indexOfTitle(getString(R.string.student_course_knowledge))) {
                // Re-evaluates the "waiting to start" label whenever the chapter tab is shown.
                updateStartTime();
                if (appBarOffsetState == OFFSET_COLLAPSED) {
                    searchBar.setVisibility(View.GONE);
                } else {
                    searchBar.setVisibility(View.GONE);
                }
                refreshLayout.setEnableRefresh(false);
            } else if (position == pagerAdapter.indexOfTitle(getString(R.string.student_course_mission))) {
                refreshLayout.setEnableRefresh(true);
                searchBar.setVisibility(View.GONE);
                // Missions are fetched lazily the first time their tab is shown; isLoaded prevents
                // a second fetch on later visits, which use pull-to-refresh instead.
                if (pagerAdapter.getItem(position) instanceof StudentMissionFragment) {
                    StudentMissionFragment fragment = (StudentMissionFragment) pagerAdapter.getItem(position);
                    if (!fragment.isLoaded()) {
                        fragment.loadMissions(false);
                    }
                }
            } else if (position == pagerAdapter.indexOfTitle(getString(R.string.student_course_resource))) {
                // The resource tab shows its search bar unless the header is collapsed.
                if (appBarOffsetState == OFFSET_COLLAPSED) {
                    searchBar.setVisibility(View.GONE);
                } else {
                    searchBar.setVisibility(View.VISIBLE);
                }
                refreshLayout.setEnableRefresh(false);
            } else {
                searchBar.setVisibility(View.GONE);
                refreshLayout.setEnableRefresh(false);
            }
            NBSActionInstrumentation.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Distinguishes the two toolbar buttons by view identity: left goes back (so curriculumChanged
     * is reported), right opens the lesson editor.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            if (action == StudentCurriculumCourseActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            } else if (action == StudentCurriculumCourseActivity.this.toolbar.getRightAction()) {
                openCurriculumEdit();
            }
        }
    };

    /**
     * One click handler shared by several views, dispatched on view id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.iv_video_play) {
                requestCloudVideo();
            } else if (id == R.id.reload) {
                reloadData();
            } else if (id == com.elnoren.ocr.R.id.search_bar) {
                openResourceSearch();
            } else if (id == R.id.iv_qa) {
                openCourseWeb();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Startup order matters: read extras, build clazz and course, set up the view model, create
     * views, then start the network chain and register LiveData observers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(StudentCurriculumCourseActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_curriculum_course);
        MobclickAgent.onEvent(this, "openStudentCourse");

        // Both extras are only stored here and forwarded to the chapter and mission fragments.
        knowledgeId = getIntent().getStringExtra("knowledgeId");
        from = getIntent().getIntExtra("from", 0);
        curriculum = getIntent().getParcelableExtra("curriculum");
        // Builds a skeleton Clazz and Course from the lesson entry. The server data fetched later
        // fills in the rest; until then only ids, names, fid and isMirror are known.
        if (curriculum != null) {
            clazz = new Clazz();
            clazz.name = curriculum.getClassName();
            clazz.id = curriculum.getClassId();
            Course course = new Course();
            course.id = curriculum.getCourseId();
            course.name = curriculum.getCourseName();
            course.fid = curriculum.getFid();
            course.isMirror = curriculum.getIsMirror();
            clazz.course = course;
        }

        // Without a lesson entry clazz stays null, so the screen cannot load anything and closes
        // with a toast.
        if (clazz == null || clazz.course == null) {
            ToastUtil.showToast(this, "未获取到参数");
            finish();
            // The early return still closes the create trace, matching the normal exit at the end.
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        course = clazz.course;
        viewModel = ViewModelProviders.of(this).get(StudentCourseViewModel.class);
        // Resolves links for the skeleton class now; loadStudentInClazz calls it again if the
        // class id is filled in later.
        viewModel.resolveLink(clazz);

        // initViews reads course.name for the title, so course must be assigned before this call.
        initViews();
        initCourseUi();

        // isMirror == 1 inserts the verification step; every other value goes straight to the
        // membership query.
        if (course.isMirror == 1) {
            observeMirrorStatus();
        } else {
            loadStudentInClazz();
        }
        // Observers are registered after loading starts; LiveData delivers the latest value on
        // registration, so nothing published earlier is lost.
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initData() {
        observeCurriculum();
        observeZhiBoStatus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void handleResult(Result result) {
    }

    /**
     * Handles messages from web pages. The Bundle's "value" is a JSON string whose "typeflag"
     * selects the action and whose "info" is itself a JSON string. A missing value or malformed
     * JSON throws inside the try and is only logged; the method reports the message as handled on
     * every path.
     */
    @Override
    public boolean onReceiveMessage(int what, Bundle data) {
        if (data != null) {
            String value = data.getString("value");
            try {
                JSONObject jsonObject = new JSONObject(value);
                String info = jsonObject.optString("info");
                String typeFlag = jsonObject.optString("typeflag");
                if (Objects.equals("CXWEB_DATA_POPUP_AGREEMENT", typeFlag)) {
                    // An agreement reply with agreed missing or 0 means the student declined, so
                    // the course screen closes.
                    if (jsonObject.optInt("agreed", 0) == 0) {
                        finish();
                    }
                } else if (Objects.equals("CXWEB_DATA_ADDRESS", typeFlag)) {
                    // An address reply carries the chosen location inside info; saveLocation
                    // applies it locally and reloads the lesson.
                    saveLocation(new JSONObject(info).optString("address"));
                } else if (Objects.equals("CXWEB_DATA_MEET", typeFlag)) {
                    // A meeting reply carries uuid, title and qrcode under meetInfo; a missing
                    // meetInfo object throws and lands in the catch.
                    JSONObject meetInfo = new JSONObject(info).optJSONObject("meetInfo");
                    showElnoRenClass(meetInfo.optString("uuid"), meetInfo.optString("title"),
                            meetInfo.optString("qrcode"));
                } else {
                    // Any other type is passed on to the previous activity under code 14720, but
                    // only if it implements MessageBus.
                    Activity activity = previousActivity();
                    if (activity instanceof MessageBus) {
                        ((MessageBus) activity).sendMessage(14720, data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Asks whether the current user is a member of the class. If the request needs an extra
     * verification step, the VerifyListener runs the whole query again afterwards. Each call
     * observes a fresh LiveData.
     */
    private void loadStudentInClazz() {
        viewModel.queryStudentInClazz(course.id, clazz.id, this, new VerifyListener() {
                    @Override
                    public void onVerifyFinished() {
                        loadStudentInClazz();
                    }
                })
                .observe(this, new Observer<Resource2<StudentInClazzResult>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<StudentInClazzResult> listResource) {
                        if (listResource.isLoading()) {
                            waitView.setVisibility(View.VISIBLE);
                        } else if (listResource.isSuccess() && listResource.data != null) {
                            StudentInClazzResult result = listResource.data;
                            // The agreement page is opened before the state is stored; it uses
                            // course and clazz ids, which are already set.
                            showAgreementIfNeeded(result);
                            studentInClazzState = result.getWhetherStudentInClazz();
                            joinClazzTime = result.getCreatetime();
                            // State 3 ends the flow here with the reload button; every other state
                            // continues into loading the class.
                            if (studentInClazzState != 3) {
                                personId = result.getPersonid();
                                // A missing class id, empty or "0", is taken from the server
                                // result, and links are re-resolved for the corrected class.
                                if (TextUtil.isEmpty(clazz.id) || TextUtil.equals("0", clazz.id)) {
                                    clazz.id = result.getClazzid();
                                    viewModel.resolveLink(clazz);
                                }
                                // States 0 and 2 are preview: the class is shown but not treated
                                // as a member visit.
                                previewMode = (
                                        result.getWhetherStudentInClazz() == 2 ||
                                        result.getWhetherStudentInClazz() == 0);
                                reloadData();
                            } else {
                                waitView.setVisibility(View.GONE);
                                showReloadButton();
                                ToastUtil.showToast(getApplication(), "");
                            }
                        } else {
                            waitView.setVisibility(View.GONE);
                            setupFullTabs();
                        }
                    }
                });
    }

    /**
     * Final step of the load chain. A null target means no class could be loaded, so the default
     * tabs are shown instead of the authority-based ones.
     */
    private void applyClazz(Clazz target) {
        if (target == null) {
            waitView.setVisibility(View.GONE);
            setupFullTabs();
            clazzLoaded = false;
            return;
        }
        this.clazz = target;
        waitView.setVisibility(View.GONE);
        reloadView.setVisibility(View.GONE);
        // A class whose course is missing is treated as deleted: a tip is shown and this class's
        // recent-resource records for the current user are removed locally and in the sync layer.
        if (clazz.course == null) {
            deleteTipView.setVisibility(View.VISIBLE);
            ResourceLogDao
                    .getInstance(this)
                    .deleteResource(
                            AccountManager.getInstance().getCurrentAccount().getUid(),
                            "",
                            clazz.id);
            RecentResourceSync.getInstance().handleLegacyCall("", clazz.id);
        } else {
            // The face check opens as a separate screen; tab setup below continues without waiting
            // for it.
            checkFaceVerify();
            deleteTipView.setVisibility(View.GONE);
            // The server course replaces the skeleton, but isMirror and fid came from the lesson
            // entry and are copied onto it. For example, a skeleton with isMirror 1 keeps mirror
            // routing even if the server course reports 0.
            int isMirror = course.isMirror;
            String fid = course.fid;
            this.course = clazz.course;
            course.isMirror = isMirror;
            course.fid = fid;
            // Visits are reported and the session recorded only for real members, not in preview.
            if (!previewMode) {
                viewModel.reportVisit(clazz);
                CourseSessionRecorder.getInstance(this).record(clazz, course);
            }
            // The header, start-time label and tabs are built in this order; updateStartTime reads
            // clazz.course, which is non-null on this branch.
            bindCurriculumHeader();
            updateStartTime();
            setupStatusTabs();
            clazzLoaded = true;
        }
    }

    /**
     * Fetches the per-course authority flags that decide which tabs appear. A class without a
     * course id skips the request and applies directly, keeping whatever authority was already
     * set.
     */
    private void loadAuthority(Clazz target) {
        String courseId = target.course == null ? "" : target.course.id;
        if (StringUtils.isEmpty(courseId)) {
            applyClazz(target);
            return;
        }

        // As with the membership query, a required verification step re-runs this same method for
        // the same target afterwards.
        viewModel.loadCourseAuthority(courseId, target.id, this, new VerifyListener() {
                    @Override
                    public void onVerifyFinished() {
                        loadAuthority(target);
                    }
                })
                .observe(this, new Observer<CourseAuthority>() {
                    @Override
                    public void onChanged(@Nullable CourseAuthority courseAuthority) {
                        // The value may be null; setupStatusTabs then adds no authority-gated
                        // tabs.
                        authority = courseAuthority;
                        applyClazz(target);
                    }
                });
    }

    /**
     * Opens the course agreement page only for a member (state 1) whose result asks for the popup.
     * Missing ids become empty strings and a missing person id becomes "0". The student's answer
     * comes back as a CXWEB_DATA_POPUP_AGREEMENT message.
     */
    private void showAgreementIfNeeded(StudentInClazzResult result) {
        if (result.getWhetherStudentInClazz() == 1 && result.getPopupagreement() == 1) {
            String courseId = course == null ? "" : course.id;
            String clazzId = clazz == null ? "" : clazz.id;
            String puid = TextUtil.isEmpty(result.getPersonid()) ? "0" : result.getPersonid();
            startWebViewer(CourseUrls.toAgreementUrl(courseId, clazzId, puid), REQUEST_AGREEMENT);
        }
    }

    /**
     * Builds the tab set for three cases. An archived class (isfiled 1) gets chapter, more and
     * optional reading. Preview gets only the chapter tab, with tabs and the edit button hidden. A
     * member gets authority-gated mission, chapter, reading and more, in that order. In the member
     * case a null authority adds no tabs at all, so the strip is hidden.
     */
    private void setupStatusTabs() {
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        if (clazz.isfiled == 1) {
            //章节
            StudentCourseFragment knowledgeFragment = buildKnowledgeFragment();
            pagerAdapter.addFragment(knowledgeFragment,
                    getResources().getString(R.string.student_course_knowledge));

            //更多
            StudentCourseMoreFragment detailFragment = buildDetailFragment();
            pagerAdapter.addFragment(detailFragment,
                    getResources().getString(R.string.student_course_detail));

            //资料阅读
            if (authority != null && authority.getExpandreadstate() == 1) {
                WebAppViewerFragment readFragment = buildExpandReadFragment();
                pagerAdapter.addFragment(readFragment,
                        getResources().getString(R.string.student_course_expand_read));
            }
            tabIndicator.setVisibility(View.VISIBLE);
        } else if (previewMode) {
            StudentCourseFragment knowledgeFragment = buildKnowledgeFragment();
            pagerAdapter.addFragment(knowledgeFragment,
                    getResources().getString(R.string.student_course_knowledge));
            tabIndicator.setVisibility(View.GONE);
            toolbar.getRightAction().setVisibility(View.GONE);
        } else {
            if (authority != null && authority.getPhoneTask() == 1) {
                Bundle bundle = new Bundle();
                bundle.putInt("from", from);
                bundle.putString("classId", clazz.id);
                bundle.putParcelable("authority", authority);
                bundle.putString("joinClazzTime", joinClazzTime);
                StudentMissionFragment missionFragment = StudentMissionFragment.newInstance(bundle);
                pagerAdapter.addFragment(missionFragment,
                        getResources().getString(R.string.student_course_mission));
            }
            if (authority != null && authority.getPhoneChapter() == 1) {
                StudentCourseFragment knowledgeFragment = buildKnowledgeFragment();
                pagerAdapter.addFragment(knowledgeFragment,
                        getResources().getString(R.string.student_course_knowledge));
            }

            //资料阅读
            if (authority != null && authority.getExpandreadstate() == 1) {
                WebAppViewerFragment readFragment = buildExpandReadFragment();
                pagerAdapter.addFragment(readFragment,
                        getResources().getString(R.string.student_course_expand_read));
            }

            //更多
            if (authority != null && authority.getPhoneMore() == 1) {
                StudentCourseMoreFragment detailFragment = buildDetailFragment();
                pagerAdapter.addFragment(detailFragment,
                        getResources().getString(R.string.student_course_detail));
            }
            // Sticky, so fragments subscribing after this post still receive the latest course and
            // class.
            EventBus.getDefault().postSticky(new CourseEvent(course, clazz));

            // A single tab needs no strip; with zero or one tab the indicator is hidden.
            if (pagerAdapter.getCount() > 1) {
                tabIndicator.setVisibility(View.VISIBLE);
            } else {
                tabIndicator.setVisibility(View.GONE);
            }
        }
        // The adapter must report the new count before setupTabs reads it to pick the initial tab.
        pagerAdapter.notifyDataSetChanged();
        setupTabs();
        // Review banner text: when both state is 1 and isfiled is 1, the archived text wins
        // because it is set second. When neither applies, only membership state 2 shows its own
        // text.
        if (clazz.state == 1 || clazz.isfiled == 1) {
            //章节
            if (clazz.state == 1) {
                reviewText.setText(getResources().getString(R.string.review_class_chapter));
            }
            //课程结束
            if (clazz.isfiled == 1) {
                reviewText.setText(getResources().getString(R.string.end_class_chapter));
            }
            reviewText.setVisibility(View.VISIBLE);

        } else {
            if (studentInClazzState == 2) {
                reviewText.setText(getResources().getString(R.string.review_no_class_chapter));
                reviewText.setVisibility(View.VISIBLE);
            } else {
                reviewText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fallback tab set used when membership or class loading failed: mission, chapter and more are
     * added unconditionally, whatever the authority flags say.
     */
    private void setupFullTabs() {
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        bundle.putString("classId", clazz.id);
        bundle.putBoolean("showDivider", false);
        bundle.putParcelable("authority", authority);
        bundle.putString("joinClazzTime", joinClazzTime);
        StudentMissionFragment missionFragment = StudentMissionFragment.newInstance(bundle);
        pagerAdapter.addFragment(missionFragment, getResources().getString(R.string.student_course_mission));

        StudentCourseFragment knowledgeFragment = buildKnowledgeFragment();
        pagerAdapter.addFragment(knowledgeFragment, getResources().getString(R.string.student_course_knowledge));

        StudentCourseMoreFragment detailFragment = buildDetailFragment();
        pagerAdapter.addFragment(detailFragment, getResources().getString(R.string.student_course_detail));

        tabIndicator.setVisibility(View.VISIBLE);

        pagerAdapter.notifyDataSetChanged();
        setupTabs();

        // Same banner rules as in setupStatusTabs, except that there is no membership-state-2 case
        // here.
        if (clazz.state == 1 || clazz.isfiled == 1) {
            //章节
            if (clazz.state == 1) {
                reviewText.setText(getResources().getString(R.string.review_class_chapter));
            }
            //课程结束
            if (clazz.isfiled == 1) {
                reviewText.setText(getResources().getString(R.string.end_class_chapter));
            }
            reviewText.setVisibility(View.VISIBLE);

        } else {
            reviewText.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the first visible tab. Apps with course.app == 1 and preview screens start on the
     * chapter tab if there is more than one tab, otherwise on page 0; everything else starts on
     * page 0. It then rebuilds the indicator for the current tab set.
     */
    private void setupTabs() {
        if (course.app == 1 || previewMode) {
            if (viewPager.getAdapter().getCount() > 1) {
                // If no chapter tab was added this yields -1; the refresh listener guards against
                // that value.
                currentTabIndex = pagerAdapter.indexOfTitle(getString(R.string.student_course_knowledge));
            } else {
                currentTabIndex = 0;
            }
            viewPager.setCurrentItem(currentTabIndex);
            refreshLayout.setEnableRefresh(false);
            searchBar.setVisibility(View.VISIBLE);
            // Reports the starting tab; the call does nothing while the tab strip is hidden.
            uploadStudyStatistics();
        } else {
            currentTabIndex = 0;
            viewPager.setCurrentItem(currentTabIndex);
            searchBar.setVisibility(View.GONE);
            uploadStudyStatistics();
        }
        // A new navigator is built on each call so the indicator picks up the tab set just
        // created.
        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setAdapter(titleAdapter);
        navigator.setAdjustMode(true);
        navigator.setIndicatorOnTop(true);
        tabIndicator.setNavigator(navigator);
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(tabIndicator, viewPager);
        // Syncs the indicator to the chosen tab explicitly after binding.
        tabIndicator.onPageSelected(currentTabIndex);
    }

    /**
     * Supplies the tab titles and the underline for the indicator; its count and titles read the
     * pager adapter, so both stay aligned with the fragment list.
     */
    public CommonNavigatorAdapter titleAdapter = new CommonNavigatorAdapter() {

        @Override
        public int getCount() {
            return viewPager.getAdapter().getCount();
        }

        @Override
        public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView getTitleView(Context context, final int position) {
            BadgePagerTitleView badgeTitleView = new BadgePagerTitleView(context);

            ScalePagerTitleView titleView = new ScalePagerTitleView(context);
            titleView.setText(viewPager.getAdapter().getPageTitle(position));
            titleView.setTextSize(17);
            titleView.setNormalColor(Color.parseColor(""));
            titleView.setSelectedColor(Color.parseColor(""));
            // Title taps are the only way to change page because swiping is disabled in initViews;
            // each tap also reports the tab for statistics.
            titleView.setOnClickListener(new View.OnClickListener() { //点击切换
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    viewPager.setCurrentItem(position);
                    uploadStudyStatistics();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            badgeTitleView.setInnerPagerTitleView(titleView);

            // Only the mission tab carries a count badge, which has three forms: none for 0, the
            // number for 1 to 99 (for example 7 shows "7"), and "99+" above that, with a wider
            // background shape.
            final Fragment fragment = pagerAdapter.getItem(position);
            if (fragment != null && fragment instanceof StudentMissionFragment) {
                if (badgeTitleView.getBadgeView() != null) {
                    TextView textView = (TextView) badgeTitleView.getBadgeView();
                    missionCount = 100;
                    if (missionCount == 0) {
                        badgeTitleView.setBadgeView(null);
                    } else if (missionCount <= 99) {
                        textView.setText("" + (missionCount));
                        textView.setBackgroundResource(R.drawable.shape_mission_circle);
                        badgeTitleView.setBadgeView(textView);
                    } else {
                        textView.setText("99+");
                        textView.setBackgroundResource(R.drawable.shape_mission_badge_circle);
                        badgeTitleView.setBadgeView(textView);
                    }
                } else {
                    TextView badgeView = (TextView) LayoutInflater.from(context).inflate(R.layout.mission_count_badge_layout, null);
                    if (missionCount == 0) {
                        badgeTitleView.setBadgeView(null);
                    } else if (missionCount <= 99) {
                        badgeView.setText("" + (missionCount));
                        badgeView.setBackgroundResource(R.drawable.shape_mission_circle);
                        badgeTitleView.setBadgeView(badgeView);
                    } else {
                        badgeView.setText("99+");
                        badgeView.setBackgroundResource(R.drawable.shape_mission_badge_circle);
                        badgeTitleView.setBadgeView(badgeView);
                    }
                }
            }

            // Places the badge at the title's top-right corner of the text content, shifted by a
            // fixed amount in dp horizontally and -20 pixels vertically.
            badgeTitleView.setXBadgeRule(new net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule(BadgeAnchor.CONTENT_RIGHT, -UIUtil.dip2px(context, -4.0)));
            badgeTitleView.setYBadgeRule(new net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule(BadgeAnchor.CONTENT_TOP, -20));
            // The badge stays after the tab is selected instead of being cleared on click.
            badgeTitleView.setAutoCancelBadge(false);
            return badgeTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // Underline indicator with rounded 3dp corners and 2dp height.
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setColors(Color.parseColor(""));
            indicator.setMode(1);
            indicator.setRoundRadius(UIUtil.dip2px(context, 3.0));
            indicator.setLineHeight(UIUtil.dip2px(context, 2.0));
            return indicator;
        }
    };

    /**
     * Count shown in the mission tab badge; refreshMissionCount sets it and redraws the titles.
     */
    public int missionCount = 0;

    private void initCourseUi() {
    }

    /**
     * Looks up and configures every view. Initial visibility is chosen so nothing data-dependent
     * shows before loading: the edit button, review text, loading view, search bar and delete tip
     * all start hidden.
     */
    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.toolbar);

        TextView edit = toolbar.getRightAction();
        edit.setText(R.string.edit);
        edit.setTextColor(getResources().getColor(R.color.elnoren_blue));
        // The edit button is styled here but hidden a few lines below; setupStatusTabs and
        // setupFullTabs make it visible once tabs exist.
        edit.setVisibility(View.VISIBLE);

        toolbar.setOnActionClickListener(toolbarListener);
        curriculumHeader = (CourseCurriculumHeader) findViewById(R.id.course_curriculum_header);
        toolbar.getRightAction().setVisibility(View.GONE);

        String title = course.name;
        if (curriculum != null) {
            // The lesson's own title is preferred; an empty one falls back to the course name.
            title = StringUtils.isNotEmpty(curriculum.getTitle()) ? curriculum.getTitle() : course.name;
        }
        toolbar.getTitleView().setText(title);

        reviewText = (TextView) findViewById(R.id.tv_review);
        reviewText.setVisibility(View.GONE);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setEnableRefresh(true);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        loadingView = findViewById(com.gartetor.R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        tabIndicator = (MagicIndicator) findViewById(R.id.tabs);
        viewPager = (ScrollableViewPager) findViewById(R.id.vp_course);
        // Swiping between tabs is off, so pages change only through title taps or setCurrentItem.
        viewPager.setScrollable(false);
        pagerAdapter = new CurriculumPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Keeps up to five pages on each side alive; the largest tab set built here has four tabs,
        // so no tab fragment is torn down while switching.
        viewPager.setOffscreenPageLimit(5);
        waitView = findViewById(R.id.pbWait);
        reloadView = findViewById(R.id.reload);

        refreshLayout.setOnRefreshListener(refreshListener);

        openCourseTime = (TextView) findViewById(R.id.open_course_time);
        searchBar = (StiffSearchBar) findViewById(com.elnoren.ocr.R.id.search_bar);
        searchBar.setHorizontalMargins(10, 10);
        searchBar.setVisibility(View.GONE);
        searchBar.setOnClickListener(clickListener);
        deleteTipView = (TextView) findViewById(R.id.tv_delete_tip);
        deleteTipView.setVisibility(View.GONE);
    }

    /**
     * Binds the lesson header in student mode (false) and routes its buttons. The listener is set
     * once per class application; some callbacks are empty because they apply only to teachers.
     */
    private void bindCurriculumHeader() {
        curriculumHeader.bindCurriculum(curriculum, false);
        curriculumHeader.setOnOptionListener(new CourseCurriculumHeader.OnOptionListener() {
            @Override
            public void onLessonListView() {

            }

            @Override
            public void onClassView() {

            }

            @Override
            public void onNoteOpen() {
                // Uses the header's current lesson, which refreshCurriculum keeps up to date,
                // rather than the field.
                Curriculum curriculum = curriculumHeader.getCurriculum();
                if (curriculum != null) {
                    Intent intent = new Intent(StudentCurriculumCourseActivity.this, ShowNoteActivity.class);
                    intent.putExtra("noteId", curriculum.getCourseNoteCid());
                    startActivity(intent);
                }
            }

            @Override
            public void onPunchClick() {
                // Punch and attendance pages open only when their URL is non-empty, with toolbar
                // type 2.
                if (curriculum != null && StringUtils.isNotEmpty(curriculum.getPunchButton().getUrl())) {
                    WebLinkRouter.getInstance().getRouter().open(StudentCurriculumCourseActivity.this, new WebLink().setUrl(curriculum.getPunchButton().getUrl()).setToolbarType(2));
                }
            }

            @Override
            public void onAttendClick() {
                if (curriculum != null && StringUtils.isNotEmpty(curriculum.getAttendanceUrl())) {
                    WebLinkRouter.getInstance().getRouter().open(StudentCurriculumCourseActivity.this, new WebLink().setUrl(curriculum.getAttendanceUrl()).setToolbarType(2));
                }
            }

            @Override
            public void onTeachPlanUpload() {

            }

            @Override
            public void onStudentNoteCreate() {
                openNoteEditor(13);
            }

            @Override
            public void onTeacherNoteCreate() {

            }

            @Override
            public void onEditCurriculum() {
                openCurriculumEdit();
            }

            @Override
            public void onTeachPlanView() {
                // A teaching-plan slide URL takes priority; otherwise a plan id opens the plan
                // note screen.
                if (curriculum != null) {
                    if (StringUtils.isNotEmpty(curriculum.getTeachPlanPPT())) {
                        WebLinkRouter.getInstance().getRouter().open(StudentCurriculumCourseActivity.this, new WebLink().setUrl(curriculum.getTeachPlanPPT()));
                    } else if (StringUtils.isNotEmpty(curriculum.getTeachPlanId())) {
                        openTeachPlan();
                    }
                }
            }

            @Override
            public void onCourseView() {
                openTeacherCourse();
            }

            @Override
            public void onZhiBoClick() {
                // The live button opens its app URL only for codes 1 and 3; other codes do nothing
                // on tap.
                if (curriculum.getZhiBoButton().getCode() == 1 || curriculum.getZhiBoButton().getCode() == 3) {
                    WebLinkRouter.getInstance().getRouter().open(StudentCurriculumCourseActivity.this, new WebLink()
                            .setUrl(curriculum.getZhiBoButton().getAppurl())
                            .setToolbarType(2));
                }
            }

            @Override
            public void onLocationClick() {
                Curriculum curriculum = curriculumHeader.getCurriculum();
                showCurriculumDialog(curriculum);
            }

            @Override
            public void onOnlineLocationClick() {
                // Online location preference order: meeting code, then online URL, then the
                // lesson's note.
                if (curriculum != null) {
                    if (StringUtils.isNotEmpty(curriculum.getMeetCode())) {
                        MeetingOpener.openMeetingById(StudentCurriculumCourseActivity.this, curriculum.getMeetCode());
                    } else if (!StringUtils.isEmpty(curriculum.getOnlineLocationUrl())) {
                        WebLauncher.openWeb(StudentCurriculumCourseActivity.this, null, curriculum.getOnlineLocationUrl());
                    } else {
                        Intent intent = new Intent(StudentCurriculumCourseActivity.this, ShowNoteActivity.class);
                        intent.putExtra("", AccountManager.getInstance().getCurrentAccount().getPuid());
                        intent.putExtra("noteId", curriculum.getNoteCid());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Called for a CXWEB_DATA_MEET message: stores the class info from the web page and shows the
     * lesson dialog with it.
     */
    public void showElnoRenClass(String uuid, String title, String qrcode) {
        elnoRenClass = new ElnoRenClass();
        elnoRenClass.setUuid(uuid);
        elnoRenClass.setTitle(title);
        elnoRenClass.setQrcode(qrcode);
        curriculumDialog.setClassInfo(elnoRenClass);
        if (!curriculumDialog.isShowing()) {
            curriculumDialog.show();
        }
    }

    /**
     * Wraps a single playback URL as a video item with one clarity entry labelled HD, the form the
     * player screen expects.
     */
    private VideoItem buildVideoItem(String url) {
        VideoItem videoItem = new VideoItem();

        VideoAddress address = new VideoAddress();
        List<ClarityItem> carityItemList = new ArrayList<>();
        final ClarityItem carityItem = new ClarityItem();
        carityItem.setType("");
        carityItem.setUrl(url);
        carityItem.setClarityString(getString(R.string.clarity_HD));
        carityItemList.add(carityItem);
        address.setCarityList(carityItemList);
        videoItem.setAddress(address);
        videoItem.setName("");
        return videoItem;
    }

    /**
     * Loads full class details using the membership state as the mode. A null result applies the
     * skeleton class without fetching authority; a class goes through loadAuthority first.
     * Verification re-runs this method.
     */
    private void loadClazz() {
        viewModel.loadClazzByMode(studentInClazzState, clazz, this, new VerifyListener() {
                    @Override
                    public void onVerifyFinished() {
                        loadClazz();
                    }
                })
                .observe(this, new Observer<Clazz>() {
                    @Override
                    public void onChanged(@Nullable Clazz result) {
                        if (result == null) {
                            applyClazz(clazz);
                        } else {
                            loadAuthority(result);
                        }
                    }
                });
    }

    /**
     * Entry point for (re)loading class data: from the membership result, the reload button and
     * chapter verification. It shows the spinner, which applyClazz hides.
     */
    public void reloadData() {
        waitView.setVisibility(View.VISIBLE);
        loadClazz();
    }

    public void finishRefresh() {
        refreshLayout.finishRefresh();
    }

    /**
     * Routes network hosts before opening the teacher view: mirror courses use their unit fid,
     * others reset the host configuration. This is done before the activity is started.
     */
    public void openTeacherCourse() {
        if (this.course == null) return;
        Intent intent = new Intent(this, TeacherCourseActivity.class);
        if (this.course.isMirror == 1) {
            MirrorConfig2.applyMirrorForUnit(this.course.fid);
        } else {
            ApiHosts.configure(null, null, null, null, null, null);
        }
        intent.putExtra("course", (Parcelable) this.course);
        startActivity(intent);
    }

    /**
     * Search opens different screens by tab. On the resource tab it opens resource search with the
     * course arguments. Otherwise it posts the course as a sticky event and opens knowledge
     * search; the picked chapter returns under REQUEST_KNOWLEDGE_SEARCH.
     */
    private void openResourceSearch() {
        if (clazz == null || clazz.course == null) {
            return;
        }
        if (currentTabIndex == pagerAdapter.indexOfTitle(getString(R.string.student_course_resource))) {
            Intent intent = new Intent(this, ResourceDataSearchActivity.class);
            CourseArgs args = new CourseArgs();
            args.setCourseId(clazz.course.id);
            args.setPersonId(personId);
            args.setBusiness(course.isMirror == 1);
            args.setClazzId(clazz.id);
            args.setTeacher(false);
            intent.putExtra("courseArgs", args);
            startActivity(intent);
        } else {
            EventBus.getDefault().postSticky(new CourseEvent(course));
            Intent intent = new Intent(this, KnowLedgeSearchActivity.class);
            intent.putExtra("from", 0);
            intent.putExtra("searchType", 29);
            startActivityForResult(intent, REQUEST_KNOWLEDGE_SEARCH);
        }
    }

    /**
     * Re-shows the search bar, but only while the chapter tab is selected.
     */
    public void showSearchBarIfNeeded() {
        if (currentTabIndex == pagerAdapter.indexOfTitle(getString(R.string.student_course_knowledge))) {
            if (searchBar.getVisibility() != View.VISIBLE) {
                searchBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the lesson editor only when the lesson has an edit URL; its result is handled under
     * REQUEST_EDIT_CURRICULUM with the "level" rule.
     */
    private void openCurriculumEdit() {
        if (curriculum != null && StringUtils.isNotEmpty(curriculum.getEditUrl())) {
            WebViewerParams params = new WebViewerParams();
            params.setUseClientTool(2);
            params.setUrl(curriculum.getEditUrl());
            Intent intent = new Intent(StudentCurriculumCourseActivity.this, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, REQUEST_EDIT_CURRICULUM);
        }
    }

    /**
     * Opens the note editor pre-filled with the lesson's course note title, content and
     * attachments. The attachments are stored as a JSON array string and parsed with Gson; an
     * empty string gives an empty list. The saved note comes back under REQUEST_NOTE_SELECT and is
     * submitted by submitCurriculumNote.
     */
    public void openNoteEditor(final int type) {
        final Curriculum curriculum = curriculumHeader != null ? curriculumHeader.getCurriculum() : null;
        if (curriculum == null) {
            return;
        }
        ArrayList<Attachment> list = null;
        String attachment = curriculum.getAttachmentArr();
        if (!StringUtils.isEmpty(attachment)) {
            list = (ArrayList<Attachment>) GsonFactory.fromJson(attachment, new com.google.gson.reflect.TypeToken<ArrayList<Attachment>>() {
            }.getType());
        }

        NoteLauncher.fetchNoteWithDraft(
                this,
                null,
                type,
                list == null ? new ArrayList<Attachment>() : list,
                false,
                false,
                true,
                REQUEST_NOTE_SELECT,
                curriculum.getCourseNoteContent(),
                curriculum.getCourseNoteTitle(),
                null);
    }

    /**
     * Opens a blank note (type 14) whose extData is a JSON object with an insertMethod script
     * telling the editor which insertion to run, here the method_dingding variant. The saved note
     * becomes the online address.
     */
    private void openDingDingNote() {
        String extData = "{\n" +
                "    \"insertMethod\": \"zss_editor.insertMethod({\\\"methodType\\\":\\\"method_dingding\\\"})\"\n" +
                "}";

        NoteLauncher.fetchNoteWithDraft(
                this,
                null,
                14,
                null,
                false,
                false,
                true,
                REQUEST_DINGDING,
                "",
                "",
                extData);
    }

    /**
     * Same as openDingDingNote but selects the method_other insertion and returns under
     * REQUEST_OTHER_NOTE.
     */
    private void openOtherNote() {
        String extData = "{\n" +
                "    \"insertMethod\": \"zss_editor.insertMethod({\\\"methodType\\\":\\\"method_other\\\"})\"\n" +
                "}";

        NoteLauncher.fetchNoteWithDraft(
                this,
                null,
                14,
                null,
                false,
                false,
                true,
                REQUEST_OTHER_NOTE,
                "",
                "",
                extData);
    }

    /**
     * Requests a meeting titled from the course and class names, with the current user as host. A
     * successful reply with result 1 supplies the meeting code and join link for extData. An error
     * opens the editor with an empty-title meeting insertion. A success without data opens
     * nothing.
     */
    private void fetchTecentMeeting() {
        String title = "" + course.name + "" + clazz.name;
        String master = AccountManager.getInstance().getCurrentAccount().getPuid();
        viewModel
                .queryTecentMeeting(title, master)
                .observe(this, new Observer<Resource2<DataModel<TecentMeeting>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<DataModel<TecentMeeting>> resource) {
                        if (resource.isLoading()) {

                        } else if (resource.isSuccess()) {
                            if (resource.data != null) {
                                String extData = "";
                                if (resource.data.getResult() == 1 && resource.data.getData() != null) {
                                    TecentMeeting meeting = resource.data.getData();
                                    extData = "" + meeting.getMeeting_code() +
                                            ",\n    \"meetingLink\": " + meeting.getJoin_url() + "";
                                }
                                NoteLauncher.fetchNoteWithDraft(
                                        StudentCurriculumCourseActivity.this,
                                        null,
                                        14,
                                        null,
                                        false,
                                        false,
                                        true,
                                        REQUEST_MEETING,
                                        "",
                                        "",
                                        extData);
                            }
                        } else if (resource.isError()) {
                            String extData = "{\n" +
                                    "    \"insertMethod\": \"zss_editor.insertMethod({\\\"methodType\\\":\\\"method_meeting\\\", \\\"meetingTitle\\\":\\\"\\\", \\\"meetingLink\\\":\\\"\\\"})\"\n" +
                                    "}";

                            NoteLauncher.fetchNoteWithDraft(
                                    StudentCurriculumCourseActivity.this,
                                    null,
                                    14,
                                    null,
                                    false,
                                    false,
                                    true,
                                    REQUEST_MEETING,
                                    "",
                                    "",
                                    extData);
                        }
                    }
                });
    }

    /**
     * Requests an online class for this course and class. On result 1 the class info is stored and
     * its uuid becomes the online-location id, then the class page opens. Its return under
     * REQUEST_ELNOREN_CLASS shows the lesson dialog again.
     */
    private void fetchElnoRenClass() {
        String title = "" + course.name + "" + clazz.name;
        String master = AccountManager.getInstance().getCurrentAccount().getPuid();
        viewModel
                .queryElnoRenClass(course.id, clazz.id, title, master)
                .observe(this, new Observer<Resource2<DataModel<ElnoRenClass>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<DataModel<ElnoRenClass>> resource) {
                        if (resource.isLoading()) {

                        } else if (resource.isSuccess()) {
                            if (resource.data != null && resource.data.getResult() == 1) {
                                elnoRenClass = resource.data.getData();
                                curriculumDialog.setClassInfo(elnoRenClass);
                                if (elnoRenClass != null) {
                                    onlineLocationNoteCid = elnoRenClass.getUuid();
                                    WebViewerParams params = new WebViewerParams();
                                    params.setUrl(CurriculumLinks
                                            .buildCxCourseUrl(
                                                    elnoRenClass.getUuid(),
                                                    elnoRenClass.getQrcode()));
                                    params.setUseClientTool(2);
                                    Intent intent = new Intent(
                                            StudentCurriculumCourseActivity.this,
                                            WebAppViewerActivity.class);
                                    intent.putExtra("webViewerParams", params);
                                    startActivityForResult(intent, REQUEST_ELNOREN_CLASS);
                                }
                            }
                        } else {
                            resource.isError();
                        }
                    }
                });
    }

    /**
     * Attaches a saved note to the lesson on the server. The note title stays unclickable while
     * the request runs and is re-enabled on every finished outcome. A reply whose JSON has result
     * 1 marks the lesson changed and reloads it. Any other result, including unparsable JSON that
     * leaves result at 0, shows the server's errorMsg.
     */
    private void submitCurriculumNote(String noteCid) {
        final Curriculum curriculum = curriculumHeader != null ? curriculumHeader.getCurriculum() : null;
        if (curriculum == null) {
            return;
        }

        viewModel.queryCourseData(curriculum.getLessonId(), curriculum.getLessonConfigUuid(), noteCid)
                .observe(this, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> resource) {
                        if (resource.isLoading()) {
                            curriculumHeader.setNoteTitleClickable(false);
                        } else if (resource.isSuccess()) {
                            curriculumHeader.setNoteTitleClickable(true);
                            String errorMsg = null;
                            int result = 0;
                            try {
                                String jsonStr = resource.data;
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                result = jsonObject.optInt("result");
                                errorMsg = jsonObject.optString("errorMsg");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (result == 1) {
                                curriculumChanged = true;
                                viewModel.loadCurriculum(curriculum.getLessonConfigUuid(), curriculum.getLessonId());
                            } else {
                                showErrorToast(errorMsg);
                            }
                        } else if (resource.isError()) {
                            String errorMsg = ErrorMessages.toUserMessage(resource.error);
                            showErrorToast(errorMsg);
                        }
                    }

                    // Helper shared by both failure branches, so the title is re-enabled before
                    // the message is shown.
                    private void showErrorToast(String errorMsg) {
                        curriculumHeader.setNoteTitleClickable(true);
                        ToastUtils2.show(StudentCurriculumCourseActivity.this, errorMsg);
                    }
                });
    }

    /**
     * Accelerometer listener: a reading above 17 m/s² on any axis, well over gravity's roughly
     * 9.8, counts as a shake and opens the floating assistant unless it is already showing.
     */
    public class SensorListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            float x, y, z;
            int sensorType = event.sensor.getType();
            if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                x = event.values[0];
                y = event.values[1];
                z = event.values[2];
                if ((Math.abs(x) > 17 || Math.abs(y) > 17 || Math.abs(z) > 17)) {
                    if (FloatAssistantManager.getInstance().isFloatWindowShowing()) return;
                    FloatAssistantManager.getInstance().showFloatWindow(StudentCurriculumCourseActivity.this);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * The lifecycle overrides only add tracing calls around the superclass call, except onResume,
     * which also polls the live status.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(StudentCurriculumCourseActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(StudentCurriculumCourseActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(StudentCurriculumCourseActivity.class.getName());
        super.onResume();
        // Re-checks the live-class state each time the screen comes back, so the header's live
        // button reflects changes made elsewhere.
        checkZhiBoStatus();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(StudentCurriculumCourseActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Routes returning screens by request code. Codes not listed here, such as REQUEST_AGREEMENT,
     * need no handling because their outcome arrives through onReceiveMessage or not at all.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_KNOWLEDGE_SEARCH) {
            if (resultCode == RESULT_OK && data != null) {
                Knowledge knowledge = (Knowledge) data.getSerializableExtra("knowledge");
                // The chosen chapter goes to the fragment on the current tab, and only if that
                // fragment is a chapter fragment that is attached.
                int targetIndex = currentTabIndex;
                if (viewPager.getAdapter().getCount() <= targetIndex) {
                    return;
                }
                Fragment fragment = ((FragmentStatePagerAdapter) viewPager.getAdapter()).getItem(targetIndex);
                if (fragment != null && fragment instanceof StudentCourseFragment && fragment.isAdded()) {
                    StudentCourseFragment courseFragment = (StudentCourseFragment) fragment;
                    courseFragment.onKnowledgeSelected(knowledge);
                    return;
                }
            }
        } else if (requestCode == REQUEST_EDIT_CURRICULUM || requestCode == REQUEST_FACE_CHECK) {
            // A "level" extra above 0 unwinds screens. For example, level 2 makes this activity
            // finish with level 1 for its caller, which can repeat the step. Level 0 or a missing
            // extra keeps this screen open.
            if (data != null) {
                int level = data.getIntExtra("level", -1);
                if (level != -1) {
                    if (level > 0) {
                        data.putExtra("level", level - 1);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                }
            }
        } else if (requestCode == REQUEST_NOTE_SELECT) {
            // A note picked in the editor is attached to the lesson; a missing note or cid is
            // ignored.
            if (resultCode == RESULT_OK && data != null) {
                Note note = data.getParcelableExtra("note");
                if (note != null) {
                    String noteCid = note.getCid();
                    if (noteCid != null) {
                        submitCurriculumNote(noteCid);
                    }
                }
            }
        } else if (requestCode == REQUEST_ELNOREN_CLASS) {
            // Coming back from the online class page always re-shows the lesson dialog.
            if (!curriculumDialog.isShowing()) {
                curriculumDialog.show();
            }
        } else if (requestCode == REQUEST_DINGDING ||
                requestCode == REQUEST_OTHER_NOTE ||
                requestCode == REQUEST_MEETING) {
            // The returned note becomes the online location: its cid is stored for updateLocation
            // and its title shown in the dialog. The dialog is shown again whatever the result
            // code.
            if (resultCode == RESULT_OK && data != null) {
                Note note = data.getParcelableExtra("note");
                if (note != null) {
                    onlineLocationNoteCid = note.getCid();
                    curriculumDialog.setOnlineAddress(note.getTitle());
                }
            }
            if (!curriculumDialog.isShowing()) {
                curriculumDialog.show();
            }
        }
    }

    /**
     * When the lesson was changed, the change flag is returned as RESULT_OK so the caller can
     * refresh; otherwise back behaves as usual.
     */
    @Override
    public void onBackPressed() {
        if (curriculumChanged) {
            Intent data = new Intent();
            data.putExtra("curriculumChanged", curriculumChanged);
            setResult(RESULT_OK, data);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reading tab: a web fragment for a URL built from the course id, class id and the course's
     * person id, with no toolbar and client tool 0.
     */
    private WebAppViewerFragment buildExpandReadFragment() {
        String url = ApiUrls.expandReadUrl(course.id, clazz.id, clazz.course.personid);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setToolbarType(0);
        params.setUseClientTool(0);
        return WebAppViewerFragment.fromParams(params);
    }

    /**
     * "More" tab: course and class converted to parcelable params, with the person id from the
     * membership query added to the class params.
     */
    private StudentCourseMoreFragment buildDetailFragment() {
        StudentCourseMoreFragment fragment = StudentCourseMoreFragment.newInstance();
        Bundle args = new Bundle();
        CourseParams courseParams = CourseLoader.toCourseParams(course);
        ClazzParams clazzParams = CourseLoader.toClazzParams(clazz);
        clazzParams.setPersonId(personId);
        args.putParcelable("courseParams", courseParams);
        args.putBoolean("showDivider", false);
        args.putParcelable("authority", authority);
        args.putParcelable("clazzParams", clazzParams);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Has side effects besides building the fragment. It writes the current course and person id
     * into clazz and posts them as a sticky event, which the chapter fragment reads; the
     * membership state is also passed so the fragment knows about preview.
     */
    private StudentCourseFragment buildKnowledgeFragment() {
        clazz.course = course;
        clazz.cpi = personId;
        EventBus.getDefault().postSticky(new CourseEvent(course, clazz));
        Bundle args = new Bundle();
        args.putInt("from", from);
        args.putString("knowledgeId", knowledgeId);
        args.putBoolean("showDivider", false);
        args.putInt("whetherStudentInClazz", studentInClazzState);
        return StudentCourseFragment.newInstance(args);
    }

    /**
     * Opens the teaching plan note for the current course; the lesson field must be non-null,
     * which onTeachPlanView checks before calling.
     */
    private void openTeachPlan() {
        Intent intent = new Intent(this, ShowNoteActivity.class);
        intent.putExtra("courseId", course.id);
        if (clazz != null) {
            intent.putExtra("classId", clazz.id);
        }
        intent.putExtra("editorName", course.name);
        intent.putExtra("teachPlanId", curriculum.getTeachPlanId());
        intent.putExtra("role", course.role);
        intent.putExtra(Constants.EXTRA_FROM, Constants.FROM_TEACH_PLAN);
        startActivity(intent);
    }

    private void openClassMembers() {
        Bundle bundle = new Bundle();
        // Launches the member list through ActivityLauncher with a bundle built from the class and
        // course.
        bundle.putParcelable("class", ClazzBundleFactory.create(clazz, course));
        Intent intent = new Intent(this, StudentClassFragment.class).putExtras(bundle);
        ActivityLauncher.launch(this, StudentClassFragment.class, bundle);
    }

    /**
     * The group screen needs a class list, so a course without one gets a list holding a copy of
     * the current class's id, name and forum and chat ids.
     */
    private void openClassGroup() {
        if (course.clazzList == null) {
            course.clazzList = new ArrayList<>();
        }
        if (course.clazzList.isEmpty()) {
            Clazz clazzEntity = new Clazz();
            clazzEntity.name = clazz.name;
            clazzEntity.id = clazz.id;
            clazzEntity.bbsid = clazz.bbsid;
            clazzEntity.chatid = clazz.chatid;
            course.clazzList.add(clazzEntity);
        }
        Intent intent = GroupUtils.buildCourseTopicIntentNoDiscuss(this, null, clazz.bbsid, null, course, 0, 0, course.clazzList);
        startActivity(intent);
    }

    /**
     * Reports which tab is being viewed, skipped while the tab strip is hidden. The tab title and
     * ids are read when the task runs, so they reflect currentTabIndex at that moment; exceptions
     * thrown inside are left to TaskRunner.
     */
    private void uploadStudyStatistics() {
        if (tabIndicator.getVisibility() != View.VISIBLE) return;
        TaskRunner.run(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                String tabName = viewPager.getAdapter().getPageTitle(currentTabIndex).toString();
                String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
                StudyStatisticsUploader.getInstance().upload(puid, tabName, course.id, clazz.id, personId);
            }
        });
    }

    /**
     * Shows the reload view and routes its click to reloadData through the shared click handler.
     */
    private void showReloadButton() {
        reloadView.setVisibility(View.VISIBLE);
        reloadView.setOnClickListener(clickListener);
    }

    /**
     * Tab adapter backed by two parallel lists: index i of fragments and titles always describe
     * the same tab, and every add or insert keeps them aligned.
     */
    public static class CurriculumPagerAdapter extends FragmentStatePagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public CurriculumPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        private void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        private void insertFragment(int index, Fragment fragment, String title) {
            // An index past the end is clamped to append; a negative index is not clamped and
            // makes List.add throw.
            if (index > fragments.size()) {
                index = fragments.size();
            }
            fragments.add(index, fragment);
            titles.add(index, title);
        }

        /**
         * Returns the first tab with exactly this title, or -1 when there is none.
         */
        private int indexOfTitle(String title) {
            return titles.indexOf(title);
        }

        /**
         * POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged, so
         * a rebuilt list is shown instead of cached pages.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }


        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // An empty list yields null so callers can check before any tabs exist; a position out
            // of range on a non-empty list still throws.
            if (fragments.isEmpty()) {
                return null;
            }
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Empties both lists together and tells the pager, which then re-creates its pages from
         * the empty set.
         */
        public void clearAll() {
            fragments.clear();
            titles.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Opens a web page for a result code with client tool 2 and no transition animation.
     */
    private void startWebViewer(String url, int requestCode) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(2);
        Intent intent = new Intent(StudentCurriculumCourseActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(0, 0);
    }

    private BottomItem buildBottomItem(String title, int left) {
        BottomItem item = new BottomItem();
        item.setTitle(title);
        item.setLeft(left);
        return item;
    }

    /**
     * Online teaching choices in display order; showTeachModeOptions matches the chosen item
     * against these same string resources, so titles must stay in sync.
     */
    private List<BottomItem> buildCurriculumOptions() {
        List<BottomItem> options = new ArrayList<>();
        options.add(buildBottomItem(getResources().getString(R.string.curriculum_elnoren_class), R.drawable.icon_curriculum_elnoren_class));
        options.add(buildBottomItem(getResources().getString(R.string.curriculum_tecent_metting), R.drawable.icon_curriculum_tecent_metting));
        options.add(buildBottomItem(getResources().getString(R.string.curriculum_dingding), R.drawable.icon_curriculum_dingding));
        options.add(buildBottomItem(getResources().getString(R.string.curriculum_other), R.drawable.icon_curriculum_other));
        return options;
    }

    /**
     * Shows the "waiting to start" label with the begin date only when the course can be studied
     * and the class has not started; in every other case it is hidden. clazz.course must be
     * non-null.
     */
    private void updateStartTime() {
        if (clazz.course.canStudy) {
            if (!clazz.isstart) {
                openCourseTime.setVisibility(View.VISIBLE);
                openCourseTime.setText("等待开课  开课时间：" + DateUtils.getDateTimeStr(clazz.begindate));
            } else {
                openCourseTime.setVisibility(View.GONE);
            }
        } else {
            openCourseTime.setVisibility(View.GONE);
        }
    }

    /**
     * Pushes a lesson into the dialog, redraws it and opens it if closed.
     */
    private void updateCurriculumDialog(Curriculum curriculum) {
        curriculumDialog.setCurriculum(curriculum);
        curriculumDialog.refreshViews();
        if (!curriculumDialog.isShowing()) {
            curriculumDialog.show();
        }
    }

    /**
     * Each lesson published by the view model, such as after loadCurriculum, is applied to the
     * header.
     */
    private void observeCurriculum() {
        viewModel.getCurriculumLive().observe(this, new Observer<Curriculum>() {
            @Override
            public void onChanged(@Nullable Curriculum curriculum) {
                refreshCurriculum();
            }
        });
    }

    /**
     * Adopts the view model's latest lesson. If the new one has no edit URL the previous one is
     * copied over; for example, an intent lesson with an edit URL keeps the toolbar editor working
     * after a reload that omits it. The header keeps its current teacher or student mode.
     */
    private void refreshCurriculum() {
        Curriculum curriculum = viewModel.getCurriculumLive().getValue();
        if (curriculum != null) {
            if (StringUtils.isEmpty(curriculum.getEditUrl()) && this.curriculum != null) {
                curriculum.setEditUrl(this.curriculum.getEditUrl());
            }
            this.curriculum = curriculum;
            curriculumHeader.bindCurriculum(curriculum,
                    curriculumHeader.isTeacherMode());
        }
    }

    /**
     * Updates the live button only when the status code differs from the lesson's current one,
     * avoiding a rebind on every poll. The lesson field must be non-null when a status arrives.
     */
    private void observeZhiBoStatus() {
        viewModel.getStatusLive().observe(this, new Observer<ZhiBoStatus>() {
            @Override
            public void onChanged(@Nullable ZhiBoStatus zhiBoStatus) {
                if (curriculum.getZhiBoButton() != null) {
                    if (curriculum.getZhiBoButton().getCode() != zhiBoStatus.getCode()) {
                        curriculum.getZhiBoButton().setCode(zhiBoStatus.getCode());
                        curriculum.getZhiBoButton().setAppurl(zhiBoStatus.getAppurl());
                        curriculumHeader.bindCurriculum(curriculum, curriculumHeader.isTeacherMode());
                    }
                }
            }
        });
    }

    /**
     * The option window is built once and reused. Each selection first clears any previous online
     * class and note id, then starts the chosen flow, which returns through onActivityResult and
     * fills them in again.
     */
    private void showTeachModeOptions() {
        if (optionsWindow == null) {
            optionsWindow = new CurriculumOptionsWindow();
            optionsWindow.initPopup(this, buildCurriculumOptions(), "选择线上教学方式");
            optionsWindow.setListener(new CurriculumOptionsWindow.OptionSelectListener() {
                @Override
                public void onItemSelected(String item) {
                    elnoRenClass = null;
                    onlineLocationNoteCid = null;
                    if (TextUtil.equals(item, getResources().getString(R.string.curriculum_elnoren_class))) {
                        fetchElnoRenClass();
                    } else if (TextUtil.equals(item, getResources().getString(R.string.curriculum_tecent_metting))) {
                        fetchTecentMeeting();
                    } else if (TextUtil.equals(item, getResources().getString(R.string.curriculum_dingding))) {
                        openDingDingNote();
                    } else if (TextUtil.equals(item, getResources().getString(R.string.curriculum_other))) {
                        openOtherNote();
                    }
                }

                @Override
                public void onCancel() {
                    // On cancel the lesson dialog is shown again if it is still marked as showing.
                    if (curriculumDialog != null && curriculumDialog.isShowing()) {
                        curriculumDialog.show();
                    }
                }
            });
        }
        optionsWindow.showAtBottom(toolbar);
    }

    /**
     * Reuses one dialog and replaces its listener each time. The dialog opens in offline mode;
     * choosing online opens the option window, and confirming sends both locations to the server.
     */
    private void showCurriculumDialog(Curriculum curriculum) {
        if (curriculumDialog == null) {
            curriculumDialog = new CurriculumDialog(this);
        }
        curriculumDialog.setCurriculum(curriculum);
        curriculumDialog.setOnlineMode(false);
        curriculumDialog.setListener(new CurriculumDialog.CurriculumDialogListener() {
            @Override
            public void onOnlineChosen() {
                showTeachModeOptions();
            }

            @Override
            public void onPositionRequested() {
                WebLinkRouter.getInstance().getRouter().open(StudentCurriculumCourseActivity.this, new WebLink()
                        .setToolbarType(2)
                        .setUrl("https://kb.learning.example/res/app/curriculum/locationHistory.html"));
            }

            @Override
            public void onConfirm(String location, String online) {
                updateLocation(location, online);
            }
        });
        curriculumDialog.show();
    }

    /**
     * Sends the chosen locations for this lesson. Only non-empty values are included; the meeting
     * code comes from an online class's qrcode when one was created. The user id, lesson ids and
     * updateLocationType "0" are always sent. A reply with result 1 marks the lesson changed and
     * reloads it.
     */
    private void updateLocation(String location, String online) {
        if (curriculum == null) {
            return;
        }
        String meetCode = null;
        if (elnoRenClass != null) {
            meetCode = elnoRenClass.getQrcode();
        }
        HashMap<String, String> params = new HashMap<>();
        if (StringUtils.isNotEmpty(location)) {
            params.put("location", location);
        }
        if (StringUtils.isNotEmpty(online)) {
            params.put("onlineLocation", online);
        }
        if (StringUtils.isNotEmpty(onlineLocationNoteCid)) {
            params.put("onlineLocationNoteCid", onlineLocationNoteCid);
        }
        if (StringUtils.isNotEmpty(meetCode)) {
            params.put("meetCode", meetCode);
        }
        params.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        params.put("lessonConfigUuid", curriculum.getLessonConfigUuid());
        params.put("lessonId", curriculum.getLessonId());
        params.put("updateLocationType", "0");
        viewModel.queryDataModels(params)
                .observe(this, new Observer<Resource2<DataModel>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<DataModel> resource) {
                        if (resource.isLoading()) {

                        } else if (resource.isSuccess()) {
                            if (resource.data != null && resource.data.getResult() == 1) {
                                curriculumChanged = true;
                                viewModel.loadCurriculum(curriculum.getLessonConfigUuid(), curriculum.getLessonId());
                            }
                        } else {
                            resource.isError();
                        }
                    }
                });
    }

    /**
     * Plays the course's intro video. A course without an object id shows a toast instead;
     * otherwise the media info is fetched and played.
     */
    private void requestCloudVideo() {
        if (TextUtil.isEmpty(course.objectid)) {
            ToastUtil.showToast(this, "暂时无法播放，请稍后再试….");
            return;
        }
        ToastUtil.showLoadingToast(this, "正在努力加载中，请稍候...");
        CourseRepository.getInstance().fetchMediaInfo(course.objectid)
                .observe(this, new Observer<Resource2<CloudMediaResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudMediaResponse> resource) {
                        if (resource.isLoading()) {

                        } else if (resource.isSuccess() && resource.data != null) {
                            playCloudVideo(resource.data);
                        } else {
                            ToastUtil.showToast(StudentCurriculumCourseActivity.this, "暂时无法播放，请稍后再试!");
                        }
                    }
                });
    }

    /**
     * Prefers the HD address and falls back to SD; a reply without result 1 or without any address
     * shows an error toast instead of opening the player.
     */
    private void playCloudVideo(CloudMediaResponse response) {
        if (response.getResult() == 1) {
            CloudVideoObject object = response.getData();
            Intent intent = new Intent(StudentCurriculumCourseActivity.this, ExtendPlayerActivity.class);
            String url = "";
            if (object != null) {
                url = object.getHd();
                if (TextUtil.isEmpty(url)) {
                    url = object.getSd();
                }
            }
            if (TextUtil.isEmpty(url)) {
                ToastUtil.showToast(StudentCurriculumCourseActivity.this, "获取视频播放地址出错！");
                return;
            }
            VideoItem item = buildVideoItem(url);
            Bundle bundle = new Bundle();
            bundle.putParcelable("videoItem", item);
            // The flag asks the player to leave when the video completes.
            bundle.putBoolean("videoCompleteExist", true);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            ToastUtil.showToast(StudentCurriculumCourseActivity.this, "获取视频播放地址出错！");
        }
    }

    /**
     * The URL is a format template filled with the course id.
     */
    private void openCourseWeb() {
        String url = String.format(ApiUrls.thirdAqUrl(), clazz.course.id);
        WebViewerParams params = new WebViewerParams();
        params.setTitle("");
        params.setUseClientTool(2);
        params.setUrl(url);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Applies a location picked on a web page. The changed flag is set before the null check, so
     * the caller is told of a change even when no lesson is bound. The dialog is updated locally
     * at once, then the lesson is reloaded from the server.
     */
    private void saveLocation(String location) {
        curriculumChanged = true;
        Curriculum curriculum = curriculumHeader != null ? curriculumHeader.getCurriculum() : null;
        if (curriculum == null) {
            return;
        }
        curriculum.setLocation(location);
        updateCurriculumDialog(curriculum);
        viewModel.loadCurriculum(curriculum.getLessonConfigUuid(), curriculum.getLessonId());
    }

    /**
     * Polls the live status only when the lesson shows a live button and its code is not 3;
     * lessons with code 3 are not polled.
     */
    private void checkZhiBoStatus() {
        if (curriculum != null && curriculum.getShowZhiBoButton() == 1 &&
                curriculum.getZhiBoButton() != null &&
                curriculum.getZhiBoButton().getCode() != 3) {
            viewModel.loadZhiBoStatus(curriculum.getLessonConfigUuid(), curriculum.getLessonId());
        }
    }

    /**
     * Stores the count and rebuilds the title views, which redraws the mission badge.
     */
    public void refreshMissionCount(int missionCount) {
        this.missionCount = missionCount;
        titleAdapter.notifyDataSetChanged();
    }

    /**
     * Only the first course setting entry is checked; a face-check flag of 1 opens the face
     * verification page, whose result is handled with the "level" rule in onActivityResult.
     */
    private void checkFaceVerify() {
        CourseSetting setting = clazz.course.coursesetting;
        if (setting != null && setting.getData() != null && !setting.getData().isEmpty()) {
            CourseSetting.Setting item = setting.getData().get(0);
            if (item != null && item.getCoursefacecheck() == 1) {
                String url = ApiUrls.startFaceUrl(course.id, clazz.id, personId);
                startWebViewer(url, REQUEST_FACE_CHECK);
            }
        }
    }

    /**
     * The chapter list is back at its top, so the header opens again.
     */
    public void onListScrolledToTop() {
        if (appBarLayout != null) {
            // Animates the header open rather than jumping.
            appBarLayout.setExpanded(true, true);
        }
    }

    /**
     * A chapter passed its verification code; the class is loaded again so the chapter opens.
     */
    public void onChapterVerified() {
        reloadData();
    }

    /**
     * The name the task list uses for refreshMissionCount, as on StudentCourseActivity.
     */
    public void updateBadgeCount(int count) {
        refreshMissionCount(count);
    }
}
