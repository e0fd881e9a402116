/*
 * Shows one course class from a student's side: it takes the class from the launching intent,
 * checks the student's membership, loads the class and its permissions, and builds tabs for tasks,
 * chapters, extended reading and more. Loading is a chain of lifecycle observers:
 * observeMirrorCourse (mirror courses only), loadStudentInClazz, observeClazz, loadAuthority, then
 * applyClazz. Three of these steps rerun themselves through a VerifyListener after verification.
 * Fields such as clazz, course, personId, readOnly and courseAuthority are filled along that chain
 * and read by the tab builders. Per-tab behaviour is looked up by tab title through
 * TabPagerAdapter.indexOfTab, because permissions change which tabs exist.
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.DateUtils;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.ClazzParams;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.CourseParams;
import com.elnoren.mobile.study.home.mainpage.view.ScalePagerTitleView;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseSetting;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.attachment.bean.AttCourseInfo;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.course.bean.StudentInClazzResult;
import com.elnoren.mobile.course.viewmodel.StudentCourseViewModel;
import com.elnoren.mobile.fanya.CourseAuthority;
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
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import app.media.image.ImageLoader2;
import app.common.util.StringUtils;
import app.util2.ToastUtils;
import app.base.lifecycle.ActivityLauncher;
import app.base.lifecycle.BaseActivity;
import app.base.lifecycle.MessageBus;
import app.net.Resource2;
import app.core.base.util.DisplayUtils;
import app.image3.ImageUrlUtils;
import app.util2.StringUtils3;
import app.util.TaskRunner;
import app.util.ThrowingRunnable;
import app.mobile.base.log.AppLogger;
import app.core.course.base.ClazzBundleFactory;
import app.course.CourseLoader;
import app.core.course.base.StudyStatisticsUploader;
import app.course.student.CourseResourceFragment;
import app.course.student.StudentClassFragment;
import app.course.student.StudentCourseFragment;
import app.course.student.StudentCourseMoreFragment;
import app.course.student.StudentMissionFragment;
import app.mooc.course.net.api.ApiUrls;
import app.chat.model.ExitCourseChatEvent;
import app.assistant.CourseUrls;
import app.assistant.FloatAssistantManager;
import app.assistant.event.CourseEvent;
import app.course.live.CourseRepository;
import app.course.live.CourseSessionRecorder;
import app.group.listing.GroupUtils;
import app.resource.sync.RecentResourceSync;
import course.resource.store.ResourceLogDao;
import app.course.track.CourseMenuTracker;
import app.verify.VerifyListener;
import app.lib.weblink.route.WebLinkRouter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@NBSInstrumented
public class StudentCourseActivity extends BaseActivity {
    /**
     * Request codes for startActivityForResult; onActivityResult matches REQUEST_KNOWLEDGE_SEARCH
     * and REQUEST_FACE_CHECK to route the returned data.
     */
    public static final int REQUEST_KNOWLEDGE_SEARCH = 0x7100;
    public static final int REQUEST_STUDENT_INFO = 0x7101;
    public static final int REQUEST_FACE_CHECK = 0x7102;

    public static final int NAV_MODE_NONE = 0;
    public static final int NAV_MODE_MISSION = 1;
    public static final int NAV_MODE_KNOWLEDGE = 2;

    public NBSTraceUnit _nbs_trace;

    public StiffSearchBar searchBar;

    /**
     * Membership status copied from the in-class query. Statuses 0 and 2 make the page read-only
     * and make pull-to-refresh return early. Statuses 3 and 4 stop loading and show the reload
     * button. Status 2 on an active, unfiled class also shows the not-in-class review tip.
     */
    public int whetherStudentInClazz = 0;//是否在班级内
    /**
     * Person id from the in-class query. It reaches the chapter fragment through clazz.cpi, the
     * detail params, the statistics upload and the face-check URL. It stays null until the query
     * succeeds with a status other than 3 or 4.
     */
    public String personId;

    public String joinClazzTime;//加入课程时间

    public Course course;//课程

    public CToolbar toolbar;

    public Clazz clazz;//班级信息

    public StudentInClazzResult studentInClazzResult;//是否在班结果
    public CourseAuthority courseAuthority;//权限

    public TextView reviewTipView;

    public SmartRefreshLayout refreshLayout;
    public View loadingView;

    public View reloadButton;

    public AppBarLayout appBarLayout;
    public ImageView logoView;
    public View courseImageView;
    public ImageView playButton;//课程视频播放按钮

    public MagicIndicator tabIndicator;
    public ScrollableViewPager viewPager;
    public TabPagerAdapter pagerAdapter;
    public StudentCourseViewModel viewModel;

    public TextView openTimeView;//开课时间显示

    /**
     * True when the membership status is 0 or 2. A read-only page gets only the chapter tab when
     * the class is not filed, and it skips visit reporting and session recording. Without an
     * authority it also lands on the chapter tab.
     */
    public boolean readOnly;//是否是学习不能使用其它功能

    //跳转来源
    public int fromType;
    public String knowledgeId;

    public TextView questionView;
    public TextView deleteTipView;

    public View transparentLoadingView;

    /**
     * Index of the selected pager page. pageChangeListener and setupTabs keep it current, and it
     * is compared with indexOfTab results to decide which tab-specific behaviour applies.
     */
    public int currentTabIndex = 0;

    /**
     * Set true only after applyClazz has built tabs from a class that has a course; the null-class
     * fallback sets it false.
     */
    public boolean clazzLoaded = false;

    /**
     * Header state: 0 is fully expanded, 1 is fully collapsed and 2 is in between. offsetListener
     * writes it, and onPageSelected reads it to decide whether the search bar shows.
     */
    public int appBarState = 0;

    /**
     * Opens the face-check page only when the class's course has at least one setting and the
     * first setting's coursefacecheck is 1. Any missing link in that chain returns silently, and
     * later settings are never consulted. The page's outcome comes back through onActivityResult
     * as REQUEST_FACE_CHECK.
     */
    private void openFaceCheck() {
        if (clazz == null || clazz.course == null || clazz.course.coursesetting == null
                || clazz.course.coursesetting.getData() == null || clazz.course.coursesetting.getData().isEmpty()) {
            return;
        }
        CourseSetting.Setting setting = clazz.course.coursesetting.getData().get(0);
        if (setting == null || setting.getCoursefacecheck() != 1) {
            return;
        }
        String url = ApiUrls.startFaceUrl(course.id, clazz.id, personId);
        openWebViewer(url, REQUEST_FACE_CHECK);
    }

    /**
     * Opens the agreement page only for a student who is in the class (status 1) and still has
     * popupagreement set to 1. In that confirmed case loadStudentInClazz does not reload the class
     * itself. In the code shown here, the class then loads only through the agreement message in
     * onReceiveMessage or through the reload button.
     */
    private void openStudentInfo() {
        if (!isStudentConfirmed()) {
            return;
        }
        String courseId = course == null ? "" : course.id;
        String classId = clazz == null ? "" : clazz.id;
        // An empty person id from the result is sent as "0", so the URL always carries a value.
        // This local variable shadows the personId field.
        String personId = StringUtils.isEmpty(studentInClazzResult.getPersonid()) ? "0" : studentInClazzResult.getPersonid();
        String url = CourseUrls.toAgreementUrl(courseId, classId, personId);
        openWebViewer(url, REQUEST_STUDENT_INFO);
    }

    /**
     * Shared launcher for full-screen web pages opened for a result. overridePendingTransition(0,
     * 0) suppresses the window animation.
     */
    private void openWebViewer(String url, int requestCode) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(0, 0);
    }

    /**
     * Picks the search screen from the selected tab. The resource tab gets the resource search
     * with course arguments. Every other tab gets the chapter search, whose pick returns through
     * REQUEST_KNOWLEDGE_SEARCH. Nothing happens until a class with a course is present.
     */
    private void openKnowledgeSearch() {
        if (clazz == null || clazz.course == null) {
            return;
        }
        if (currentTabIndex == pagerAdapter.indexOfTab(getString(com.elnoren.mobile.R.string.student_course_resource))) {
            Intent intent = new Intent(StudentCourseActivity.this, ResourceDataSearchActivity.class);
            CourseArgs args = new CourseArgs();
            args.setCourseId(clazz.course.id);
            args.setPersonId(personId);
            args.setClazzId(clazz.id);
            args.setClazzState(clazz.state);
            // Mirror courses (isMirror 1) are flagged as business, and the searcher is always
            // marked as not a teacher.
            args.setBusiness(course.isMirror == 1);
            args.setTeacher(false);
            intent.putExtra("courseArgs", args);
            startActivity(intent);
        } else {
            // A sticky post stays available to subscribers that register later, so a screen
            // started after this call can still read the course.
            EventBus.getDefault().postSticky(new CourseEvent(course));
            Intent intent = new Intent(StudentCourseActivity.this, KnowLedgeSearchActivity.class);
            intent.putExtra("from", 0);
            intent.putExtra("searchType", 29);
            this.startActivityForResult(intent, REQUEST_KNOWLEDGE_SEARCH);
        }
    }

    /**
     * Builds the chapter tab. As a side effect it first writes the current course and personId
     * back into clazz (course and cpi), so anything reading clazz afterwards sees those values.
     * The bundle carries only the launch source, the target chapter id and the membership status.
     */
    private StudentCourseFragment buildKnowledgeFragment() {
        Bundle bundle;
        clazz.course = course;
        clazz.cpi = personId;
        bundle = new Bundle();
        bundle.putInt("from", fromType);
        bundle.putString("knowledgeId", knowledgeId);
        bundle.putInt("whetherStudentInClazz", whetherStudentInClazz);
        return StudentCourseFragment.newInstance(bundle);
    }

    /**
     * Builds the "more" tab from parcelable copies of course and clazz made by CourseLoader, plus
     * courseAuthority, which may be null. The class copy gets personId here.
     */
    private StudentCourseMoreFragment buildDetailFragment() {
        StudentCourseMoreFragment detailFragment = StudentCourseMoreFragment.newInstance();
        Bundle args = new Bundle();
        CourseParams courseParams = CourseLoader.toCourseParams(course);
        ClazzParams clazzParams = CourseLoader.toClazzParams(clazz);
        clazzParams.setPersonId(personId);
        args.putParcelable("courseParams", courseParams);
        args.putParcelable("authority", courseAuthority);
        args.putParcelable("clazzParams", clazzParams);
        detailFragment.setArguments(args);
        return detailFragment;
    }

    /**
     * Builds the extended-reading tab as an embedded web page. Its URL is made from the course id,
     * the class id and the person id stored on the class's course.
     */
    private WebAppViewerFragment buildExpandReadFragment() {
        String url = ApiUrls.expandReadUrl(course.id, clazz.id, clazz.course.personid);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setToolbarType(0);
        params.setUseClientTool(0);
        return WebAppViewerFragment.newInstance(params);
    }

    /**
     * Selects the starting tab after tabs are appended, then attaches the title strip. With an
     * authority, the phone default navigation mode picks a tab by title: 1 is tasks with refresh
     * on, 2 is chapters, 3 is more, and anything else is the first tab. For example, mode 1 when
     * the authority hid the task tab gives indexOfTab -1, which is clamped below to 0.
     */
    private void setupTabs() {
        if (courseAuthority != null) {
            int mode = courseAuthority.getPhoneDefaultNavigationMode();
            switch (mode) {
                case 1:
                    currentTabIndex = pagerAdapter.indexOfTab(getResources().getString(com.elnoren.mobile.R.string.student_course_mission));
                    refreshLayout.setEnableRefresh(true);
                    break;
                case 2:
                    currentTabIndex = pagerAdapter.indexOfTab(getResources().getString(com.elnoren.mobile.R.string.student_course_knowledge));
                    refreshLayout.setEnableRefresh(false);
                    break;
                case 3:
                    currentTabIndex = pagerAdapter.indexOfTab(getResources().getString(com.elnoren.mobile.R.string.student_course_detail));
                    refreshLayout.setEnableRefresh(false);
                    break;
                default:
                    refreshLayout.setEnableRefresh(false);
                    currentTabIndex = 0;
                    break;
            }
            // indexOfTab returns -1 for a missing title, and clamping keeps setCurrentItem and
            // later getItem calls in range.
            if (currentTabIndex < 0) {
                currentTabIndex = 0;
            }
            viewPager.setCurrentItem(currentTabIndex);
            updateSearchBarVisibility();
        } else {
            // Without an authority, a read-only page prefers the chapter tab when more than one
            // tab exists. Otherwise the first tab is used and the search bar is hidden.
            if (readOnly) {
                if (viewPager.getAdapter().getCount() > 1) {
                    currentTabIndex = pagerAdapter.indexOfTab(getResources().getString(com.elnoren.mobile.R.string.student_course_knowledge));
                } else {
                    currentTabIndex = 0;
                }
                viewPager.setCurrentItem(currentTabIndex);
                refreshLayout.setEnableRefresh(false);
                updateSearchBarVisibility();
            } else {
                currentTabIndex = 0;
                viewPager.setCurrentItem(currentTabIndex);
                searchBar.setVisibility(View.GONE);
            }
        }

        // Reported after the index is settled, so the upload names the tab the user actually lands
        // on.
        reportPageView();

        // The navigator is rebuilt on every call, so its title views match the tabs just appended.
        // setIndicatorOnTop draws the line indicator above the titles.
        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setAdapter(navigatorAdapter);
        navigator.setAdjustMode(true);
        navigator.setIndicatorOnTop(true);

        tabIndicator.setNavigator(navigator);
        // The strip is bound after setCurrentItem, so onPageSelected is called by hand to move the
        // indicator to the chosen tab.
        ViewPagerHelper.bind(tabIndicator, viewPager);
        tabIndicator.onPageSelected(currentTabIndex);
    }

    /**
     * Finds and configures every view. It must run after setContentView and before any loading
     * callback, because those callbacks use refreshLayout, loadingView, pagerAdapter and the other
     * fields set here. Most optional views start hidden, and the load chain shows them later.
     */
    private void initViews() {
        toolbar = (CToolbar) findViewById(com.elnoren.mobile.R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getRightAction().setText(com.elnoren.mobile.R.string.service_online);
        toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
        toolbar.getTitleView().setText(course.name);
        reviewTipView = (TextView) findViewById(com.elnoren.mobile.R.id.tv_review);
        reviewTipView.setVisibility(View.GONE);
        refreshLayout = findViewById(com.elnoren.mobile.R.id.refresh_layout);
        refreshLayout.setEnableRefresh(true);
        appBarLayout = findViewById(com.elnoren.mobile.R.id.appbar);

        logoView = (ImageView) findViewById(com.gartetor.R.id.iv_logo);
        courseImageView = findViewById(com.elnoren.mobile.R.id.course_image);
        courseImageView.setVisibility(View.GONE);
        transparentLoadingView = findViewById(com.gartetor.R.id.loading_transparent);
        transparentLoadingView.setVisibility(View.GONE);
        playButton = (ImageView) findViewById(com.elnoren.mobile.R.id.iv_video_play);
        playButton.setVisibility(View.GONE);
        playButton.setOnClickListener(clickListener);
        tabIndicator = (MagicIndicator) findViewById(com.elnoren.mobile.R.id.tabs);

        viewPager = (ScrollableViewPager) findViewById(com.elnoren.mobile.R.id.vp_course);
        // Swiping between pages is disabled, so pages change only through the title strip or code.
        viewPager.setScrollable(false);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Keeps up to five pages on each side alive. The most tabs built here is four (tasks,
        // chapters, extended reading, more), so every tab fragment survives tab switches.
        viewPager.setOffscreenPageLimit(5);
        loadingView = findViewById(com.elnoren.mobile.R.id.pbWait);
        reloadButton = findViewById(com.elnoren.mobile.R.id.reload);
        refreshLayout.setOnRefreshListener(refreshListener);
        openTimeView = (TextView) findViewById(com.elnoren.mobile.R.id.open_course_time);
        searchBar = (StiffSearchBar) findViewById(com.elnoren.ocr.R.id.search_bar);
        searchBar.setMargins(10, 10);
        searchBar.setVisibility(View.GONE);
        searchBar.setOnClickListener(clickListener);
        questionView = (TextView) findViewById(com.elnoren.mobile.R.id.iv_qa);
        questionView.setVisibility(View.GONE);
        questionView.setOnClickListener(clickListener);
        deleteTipView = (TextView) findViewById(com.elnoren.mobile.R.id.tv_delete_tip);
        deleteTipView.setVisibility(View.GONE);
    }

    /**
     * Loads the class for the current membership status, and after verification the VerifyListener
     * reruns the whole call. A null result falls back to the class already held in the field. A
     * returned class goes to loadAuthority first.
     */
    private void observeClazz() {
        viewModel.loadClazzByMode(whetherStudentInClazz, clazz, this, new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                observeClazz();
            }
        }).observe(this, new Observer<Clazz>() {
            @Override
            public void onChanged(@Nullable Clazz clazz) {
                if (clazz == null) {
                    applyClazz(StudentCourseActivity.this.clazz);
                } else {
                    loadAuthority(clazz);
                }
            }
        });
    }

    /**
     * Needs the course's video object id; with it, the method fetches media info and plays it once
     * a non-loading emission arrives. Loading emissions are skipped, and a failure or missing data
     * shows a toast.
     */
    private void playCourseVideo() {
        if (StringUtils.isEmpty(course.objectid)) {
            ToastUtils.show(this, "暂时无法播放，请稍后再试….");
            return;
        }
        ToastUtils.showLong(this, "正在努力加载中，请稍候...");
        CourseRepository repository = CourseRepository.getInstance();
        repository.fetchMediaInfo(course.objectid).observe(this, new Observer<Resource2<CloudMediaResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudMediaResponse> listResource) {
                if (listResource.isLoading()) return;
                if (listResource.isSuccess() &&
                        listResource.data != null) {
                    CloudMediaResponse response = listResource.data;
                    playCloudVideo(response);
                } else {
                    ToastUtils.show(StudentCourseActivity.this, "暂时无法播放，请稍后再试!");
                }
            }
        });
    }

    /**
     * Makes sure course.clazzList holds at least one entry before the topic screen opens. When the
     * list is empty, a copy of the current class with its name, id, bbsid and chatid is added. A
     * list that already has entries is passed unchanged.
     */
    private void openBbs() {
        if (course.clazzList == null) {
            course.clazzList = new ArrayList<>();
        }
        if (course.clazzList.isEmpty()) {
            Clazz clazz = new Clazz();
            clazz.name = this.clazz.name;
            clazz.id = this.clazz.id;
            clazz.bbsid = this.clazz.bbsid;
            clazz.chatid = this.clazz.chatid;
            course.clazzList.add(clazz);
        }
        startActivity(GroupUtils.buildCourseTopicIntentNoDiscuss(
                this, null, this.clazz.bbsid, null, course, 0,
                0, course.clazzList));
    }

    /**
     * The course id fills the placeholder of the chat URL template from ApiUrls.courseChatUrl.
     */
    private void openCourseWebLink() {
        WebLinkRouter.getInstance().getRouter()
                .open(this, new WebLink()
                        .setToolbarType(2)
                        .setUrl(String.format(ApiUrls.courseChatUrl(), course.id)));
    }

    /**
     * Passes the class, packed with the course by ClazzBundleFactory under the key "class", to the
     * class detail screen through ActivityLauncher.
     */
    private void openClazzDetail() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", ClazzBundleFactory.create(clazz, course));
        new Intent(this, StudentClassFragment.class).putExtras(bundle);
        ActivityLauncher.launch(this, StudentClassFragment.class, bundle);
    }

    private void initData() {

    }

    /**
     * Uploads a page view only while the title strip is visible. The upload sends the user's puid,
     * the selected tab's title, and the course, class and person ids.
     */
    private void reportPageView() {
        if (tabIndicator.getVisibility() == View.VISIBLE) {
            TaskRunner.execute(new ThrowingRunnable() {
                @Override
                public void run() throws Throwable {
                    StudyStatisticsUploader.getInstance().upload(AccountManager.getInstance().getCurrentAccount().getPuid(),
                            viewPager.getAdapter().getPageTitle(currentTabIndex).toString(),
                            course.id, clazz.id, personId);
                }
            });
        }
    }

    private void handleResult(Result result) {

    }

    /**
     * Shown when the load chain stops; a click on it runs reloadClazz through clickListener.
     */
    private void showReloadButton() {
        reloadButton.setVisibility(View.VISIBLE);
        reloadButton.setOnClickListener(clickListener);
    }

    /**
     * Refreshes the header from the loaded class. The cover is resized to the screen width and
     * 202dp; a null image URL is passed on, leaving the default drawable to the loader. Mirror
     * courses and courses without settings hide the cover. Otherwise the first setting's
     * hiddencoursecover decides: 1 hides the cover and detaches offsetListener, and any other
     * value shows the cover and attaches it.
     */
    private void updateCourseHeader() {
        ImageLoader2.load(this,
                clazz.course.imageurl != null ? ImageUrlUtils.resize(course.imageurl,
                        DisplayUtils.screenWidth(this), DisplayUtils.dp(this, 202f), 1) : null,
                logoView, com.elnoren.mobile.R.drawable.ic_default_image_bg);

        if (clazz.course.coursesetting != null && course.isMirror != 1) {
            if (clazz.course.coursesetting.getData() != null
                    && !clazz.course.coursesetting.getData().isEmpty()) {
                CourseSetting.Setting setting = clazz.course.coursesetting.getData().get(0);
                if (setting != null) {
                    if (setting.getHiddencoursecover() == 1) {
                        courseImageView.setVisibility(View.GONE);
                        appBarLayout.removeOnOffsetChangedListener(offsetListener);
                    } else {
                        courseImageView.setVisibility(View.VISIBLE);
                        appBarLayout.addOnOffsetChangedListener(offsetListener);
                    }
                }
            }
        } else {
            courseImageView.setVisibility(View.GONE);
        }

        // The play button appears only when the class's course has a non-blank video object id.
        if (StringUtils.isBlank(clazz.course.objectid)) {
            playButton.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.VISIBLE);
        }

        if (courseAuthority != null && courseAuthority.getIsthirdaq() == 1) {
            questionView.setVisibility(View.GONE);
        } else {
            questionView.setVisibility(View.GONE);
        }
    }

    /**
     * Fallback layout with all three tabs (tasks, chapters, more), used when the in-class query
     * fails or applyClazz gets a null class. It appends to whatever tabs the adapter already
     * holds.
     */
    private void setupFullTabs() {
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        //课程任务
        Bundle bundle = new Bundle();
        bundle.putInt("from", fromType);
        bundle.putString("classId", clazz.id);
        bundle.putParcelable("authority", courseAuthority);
        bundle.putString("joinClazzTime", joinClazzTime);
        StudentMissionFragment missionFragment = StudentMissionFragment.newInstance(bundle);
        pagerAdapter.appendTab(missionFragment, getResources().getString(com.elnoren.mobile.R.string.student_course_mission));

        //课程章节
        StudentCourseFragment studentCourseFragment = buildKnowledgeFragment();
        pagerAdapter.appendTab(studentCourseFragment, getResources().getString(com.elnoren.mobile.R.string.student_course_knowledge));

        //更多
        StudentCourseMoreFragment detailFragment = buildDetailFragment();
        pagerAdapter.appendTab(detailFragment, getResources().getString(com.elnoren.mobile.R.string.student_course_detail));
        tabIndicator.setVisibility(View.VISIBLE);

        EventBus.getDefault().postSticky(new CourseEvent(course, clazz));
        pagerAdapter.notifyDataSetChanged();
        setupTabs();
        // State 1 sets the review text and isfiled 1 sets the end text. When both are 1 the later
        // setText wins, so state 1 with isfiled 1 shows the end-of-class text.
        if (clazz.state != 1 && clazz.isfiled != 1) {
            reviewTipView.setVisibility(View.GONE);
        } else {
            if (clazz.state == 1) {
                reviewTipView.setText(getResources().getString(com.elnoren.mobile.R.string.review_class_chapter));
            }
            if (clazz.isfiled == 1) {
                reviewTipView.setText(getResources().getString(com.elnoren.mobile.R.string.end_class_chapter));
            }
            reviewTipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds tabs for a loaded class after applyClazz has cleared the adapter. A filed class
     * (isfiled 1) always gets chapters and more, plus extended reading when expandreadstate is 1.
     * A read-only class gets chapters alone, with the strip and right action hidden. Otherwise
     * each tab appears only when its authority flag is 1, so a null authority yields no tabs.
     */
    private void setupTabsByAuthority() {
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        if (clazz.isfiled == 1) {
            //课程章节
            StudentCourseFragment studentCourseFragment = buildKnowledgeFragment();
            pagerAdapter.appendTab(studentCourseFragment, getResources().getString(com.elnoren.mobile.R.string.student_course_knowledge));

            //更多
            StudentCourseMoreFragment detailFragment = buildDetailFragment();
            pagerAdapter.appendTab(detailFragment, getResources().getString(com.elnoren.mobile.R.string.student_course_detail));

            if (courseAuthority != null && courseAuthority.getExpandreadstate() == 1) {
                WebAppViewerFragment expandReadFragment = buildExpandReadFragment();
                pagerAdapter.appendTab(expandReadFragment, getResources().getString(com.elnoren.mobile.R.string.student_course_expand_read));
            }

            tabIndicator.setVisibility(View.VISIBLE);
        } else {
            if (readOnly) {
                //课程章节
                StudentCourseFragment studentCourseFragment = buildKnowledgeFragment();
                pagerAdapter.appendTab(studentCourseFragment, getResources().getString(com.elnoren.mobile.R.string.student_course_knowledge));
                tabIndicator.setVisibility(View.GONE);
                toolbar.getRightAction().setVisibility(View.GONE);
            } else {
                //课程任务
                if (courseAuthority != null && courseAuthority.getPhoneTask() == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", fromType);
                    bundle.putString("classId", clazz.id);
                    bundle.putParcelable("authority", courseAuthority);
                    bundle.putString("joinClazzTime", joinClazzTime);
                    StudentMissionFragment missionFragment = StudentMissionFragment.newInstance(bundle);
                    pagerAdapter.appendTab(missionFragment, getResources().getString(com.elnoren.mobile.R.string.student_course_mission));
                }

                //课程章节
                if (courseAuthority != null && courseAuthority.getPhoneChapter() == 1) {
                    StudentCourseFragment studentCourseFragment = buildKnowledgeFragment();
                    pagerAdapter.appendTab(studentCourseFragment, getResources().getString(com.elnoren.mobile.R.string.student_course_knowledge));
                }


                if (courseAuthority != null && courseAuthority.getExpandreadstate() == 1) {
                    WebAppViewerFragment expandReadFragment = buildExpandReadFragment();
                    pagerAdapter.appendTab(expandReadFragment, getResources().getString(com.elnoren.mobile.R.string.student_course_expand_read));
                }

                if (courseAuthority != null && courseAuthority.getPhoneMore() == 1) {
                    //更多
                    StudentCourseMoreFragment detailFragment = buildDetailFragment();
                    pagerAdapter.appendTab(detailFragment, getResources().getString(com.elnoren.mobile.R.string.student_course_detail));
                }
                // The strip shows only when there is a choice. For example, an authority with only
                // phoneChapter set gives one tab and a hidden strip, which also stops
                // reportPageView from uploading.
                if (pagerAdapter.getCount() > 1) {
                    tabIndicator.setVisibility(View.VISIBLE);
                } else {
                    tabIndicator.setVisibility(View.GONE);
                }
            }
        }
        // Posted sticky once the tabs exist, so subscribers that register later still get the
        // course and class.
        EventBus.getDefault().postSticky(new CourseEvent(course, clazz));
        pagerAdapter.notifyDataSetChanged();
        setupTabs();
        // For an active, unfiled class, status 2 shows the not-in-class review tip and any other
        // status hides it. The filed or review case then follows the same rule as setupFullTabs.
        if (clazz.state != 1 && clazz.isfiled != 1) {
            if (whetherStudentInClazz == 2) {
                reviewTipView.setText(getResources().getString(com.elnoren.mobile.R.string.review_no_class_chapter));
                reviewTipView.setVisibility(View.VISIBLE);
            } else {
                reviewTipView.setVisibility(View.GONE);
            }

        } else {
            if (clazz.state == 1) {
                reviewTipView.setText(getResources().getString(com.elnoren.mobile.R.string.review_class_chapter));
            }
            if (clazz.isfiled == 1) {
                reviewTipView.setText(getResources().getString(com.elnoren.mobile.R.string.end_class_chapter));
            }
            reviewTipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirror courses must pass verifyStatus, given the course's isMirror flag and fid, before the
     * in-class query runs. Any data other than Boolean.TRUE, including null, stops the chain with
     * the reload button. The loading view stays up while emissions report loading.
     */
    private void observeMirrorCourse() {
        viewModel.verifyStatus(course.isMirror, course.fid).observe(this,
                new Observer<Resource2<Boolean>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Boolean> listResource) {
                        if (listResource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                            return;
                        }
                        if (Boolean.TRUE == listResource.data) {
                            loadStudentInClazz();
                        } else {
                            loadingView.setVisibility(View.GONE);
                            showReloadButton();
                        }
                    }
                });
    }

    /**
     * Asks whether the student is in the class and drives the next step. Statuses 3 and 4 end with
     * the reload button and a toast. Other statuses record personId and readOnly, then call
     * reloadClazz unless the student is confirmed and must answer the agreement first. A failed
     * query or null data falls back to setupFullTabs, using the clazz and course from the intent.
     */
    private void loadStudentInClazz() {
        viewModel.queryStudentInClazz(course.id, clazz.id, this,
                new VerifyListener() {
                    @Override
                    public void onVerifyFinished() {
                        loadStudentInClazz();
                    }
                })
                .observe(this, new Observer<Resource2<StudentInClazzResult>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<StudentInClazzResult> resultResource) {
                        if (resultResource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                            return;
                        }
                        if (resultResource.isSuccess() && resultResource.data != null) {
                            studentInClazzResult = resultResource.data;
                            openStudentInfo();
                            whetherStudentInClazz = studentInClazzResult.getWhetherStudentInClazz();
                            joinClazzTime = studentInClazzResult.getCreatetime();

                            if (whetherStudentInClazz != 3 && whetherStudentInClazz != 4) {
                                personId = studentInClazzResult.getPersonid();
                                // An empty class id or "0" is replaced with the id the server
                                // returned, and the link is resolved again for the updated class.
                                if (StringUtils.isEmpty(clazz.id) || StringUtils.isEqual("0", clazz.id)) {
                                    clazz.id = studentInClazzResult.getClazzid();
                                    viewModel.resolveLink(clazz);
                                }
                                readOnly = studentInClazzResult.getWhetherStudentInClazz() == 2
                                        || studentInClazzResult.getWhetherStudentInClazz() == 0;
                                if (!isStudentConfirmed()) {
                                    reloadClazz();
                                }
                                return;
                            }

                            loadingView.setVisibility(View.GONE);
                            showReloadButton();
                            ToastUtils.show(getApplication(), "连接服务器失败，请稍后重试!");
                            return;
                        }

                        loadingView.setVisibility(View.GONE);

                        setupFullTabs();
                    }
                });
    }

    /**
     * Reads studentInClazzResult, so it may only be called after loadStudentInClazz has stored a
     * result. It is true only for status 1 with popupagreement 1.
     */
    private boolean isStudentConfirmed() {
        return studentInClazzResult.getWhetherStudentInClazz() == 1 && studentInClazzResult.getPopupagreement() == 1;
    }

    /**
     * Opens the Q&A web page; the course id fills the thirdAqUrl template.
     */
    private void openQuestionPage() {
        String url = String.format(ApiUrls.thirdAqUrl(), clazz.course.id);
        WebViewerParams params = new WebViewerParams();
        params.setTitle("答疑");
        params.setUseClientTool(2);
        params.setUrl(url);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Wraps one URL as the player's only clarity option, typed and labelled HD whatever its
     * source.
     */
    private VideoItem buildVideoItem(String url) {
        VideoItem videoItem = new VideoItem();
        VideoAddress address = new VideoAddress();
        List<ClarityItem> carityList = new ArrayList<>();
        ClarityItem clarityItem = new ClarityItem();
        clarityItem.setType("HD");
        clarityItem.setUrl(url);
        clarityItem.setClarityString(getString(com.elnoren.mobile.R.string.clarity_HD));
        carityList.add(clarityItem);
        address.setCarityList(carityList);
        videoItem.setAddress(address);
        videoItem.setName("");
        return videoItem;
    }

    /**
     * Plays only when the response result is 1. The HD URL is preferred and an empty one falls
     * back to SD; for example, an empty hd with sd set plays the SD address. Missing data, or both
     * URLs empty, shows the error toast instead.
     */
    private void playCloudVideo(CloudMediaResponse response) {
        if (response.getResult() == 1) {
            CloudVideoObject data = response.getData();
            Intent intent = new Intent(this, ExtendPlayerActivity.class);
            String url;
            if (data != null) {
                url = data.getHd();
                //没有高清地址时用标清
                if (StringUtils.isEmpty(url)) {
                    url = data.getSd();
                }
            } else {
                url = "";
            }
            if (StringUtils.isEmpty(url)) {
                ToastUtils.show(this, "获取视频播放地址出错！");
                return;
            }
            VideoItem videoItem = buildVideoItem(url);
            Bundle bundle = new Bundle();
            bundle.putParcelable("videoItem", videoItem);
            bundle.putBoolean("videoCompleteExist", true);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            ToastUtils.show(this, "获取视频播放地址出错！");
        }
    }

    /**
     * Entry point for loading or reloading the class and rebuilding its tabs. It is called from
     * the reload button, the agreement message, chapter verification and loadStudentInClazz. The
     * loading view shown here is hidden again by applyClazz or a failed step.
     */
    public void reloadClazz() {
        loadingView.setVisibility(View.VISIBLE);
        observeClazz();
    }

    /**
     * Supplies titles and the indicator to the title strip. Count and titles come straight from
     * the pager adapter, so the strip must be rebuilt or notified after tab changes; setupTabs
     * creates a fresh navigator each time.
     */
    public CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return viewPager.getAdapter().getCount();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            BadgePagerTitleView titleView = new BadgePagerTitleView(context);
            ScalePagerTitleView simplePagerTitleView = new ScalePagerTitleView(context);
            simplePagerTitleView.setText(viewPager.getAdapter().getPageTitle(index));
            simplePagerTitleView.setTextSize(17);
            simplePagerTitleView.setNormalColor(Color.parseColor("#999999"));
            simplePagerTitleView.setSelectedColor(Color.parseColor("#333333"));
            // A click selects the page and uploads a page view. Swiping is disabled, so these
            // clicks are the user's way to switch tabs.
            simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(index);
                    reportPageView();
                }
            });
            titleView.setInnerPagerTitleView(simplePagerTitleView);
            // Only the task tab carries a badge. A badgeCount of 0 removes it, 1 to 99 shows the
            // number on the round shape, and anything above 99 shows "99+" on the other shape; for
            // example, 150 shows "99+".
            if ((pagerAdapter.getItem(index)) != null && (pagerAdapter.getItem(index)) instanceof StudentMissionFragment) {
                if (titleView.getBadgeView() != null) {
                    TextView badgeView = (TextView) titleView.getBadgeView();
                    // badgeCount holds whatever updateBadgeCount stored.
                    if (badgeCount == 0) {
                        titleView.setBadgeView(null);
                    } else {
                        if (badgeCount <= 99) {
                            badgeView.setText(badgeCount + "");
                            badgeView.setBackgroundResource(com.elnoren.mobile.R.drawable.shape_mission_circle);
                            titleView.setBadgeView(badgeView);
                        } else {
                            badgeView.setText("99+");
                            badgeView.setBackgroundResource(com.elnoren.mobile.R.drawable.shape_mission_badge_circle);
                            titleView.setBadgeView(badgeView);
                        }
                    }
                } else {
                    // When no badge view exists yet, a fresh one is inflated from the badge
                    // layout, and the same count rules apply.
                    TextView customView = (TextView) LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.mission_count_badge_layout, null);
                    if (badgeCount == 0) {
                        titleView.setBadgeView(null);
                    } else {
                        if (badgeCount <= 99) {
                            customView.setText(badgeCount + "");
                            customView.setBackgroundResource(com.elnoren.mobile.R.drawable.shape_mission_circle);
                            titleView.setBadgeView(customView);
                        } else {
                            customView.setText("99" + "+");
                            customView.setBackgroundResource(com.elnoren.mobile.R.drawable.shape_mission_badge_circle);
                            titleView.setBadgeView(customView);
                        }
                    }
                }
            }
            // The badge is anchored to the right of the title content horizontally and 20px above
            // its top edge. setAutoCancelBadge(false) keeps the badge when the tab is selected.
            titleView.setXBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_RIGHT, -UIUtil.dip2px(context, -4)));
            titleView.setYBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_TOP, -20));
            titleView.setAutoCancelBadge(false);
            return titleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // The line indicator uses 3dp rounded corners and a 2dp height, in the same blue as
            // the toolbar action.
            LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
            linePagerIndicator.setColors(Color.parseColor("#0099ff"));
            linePagerIndicator.setMode(1);
            linePagerIndicator.setRoundRadius(UIUtil.dip2px(context, 3));
            linePagerIndicator.setLineHeight(UIUtil.dip2px(context, 2));
            return linePagerIndicator;
        }
    };

    public int badgeCount = 0;

    /**
     * Stores the task count and has the navigator rebuild its title views, which is where the
     * badge text is derived.
     */
    public void updateBadgeCount(int count) {
        this.badgeCount = count;
        navigatorAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches course permissions before the class is applied. A class with no course id skips the
     * fetch and is applied directly, keeping the previous authority. Whatever arrives, null
     * included, replaces courseAuthority, and after verification the fetch reruns through the
     * VerifyListener.
     */
    private void loadAuthority(Clazz clazz) {
        String courseId = clazz.course == null ? "" : clazz.course.id;
        if (StringUtils3.isBlank(courseId)) {
            applyClazz(clazz);
            return;
        }
        StudentCourseViewModel viewModel = this.viewModel;
        viewModel.loadCourseAuthority(courseId, clazz.id, this, new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                loadAuthority(clazz);
            }
        }).observe(this, new Observer<CourseAuthority>() {
            @Override
            public void onChanged(@Nullable CourseAuthority courseAuthority) {
                StudentCourseActivity.this.courseAuthority = courseAuthority;
                applyClazz(clazz);
            }
        });
    }

    /**
     * Last step of the load chain. A null class falls back to setupFullTabs. A class without a
     * course is treated as deleted: the tip shows, and its local resource log and recent-resource
     * entry are removed. Otherwise the header is updated and the tabs are rebuilt from scratch.
     */
    private void applyClazz(Clazz clazz) {
        if (clazz == null) {
            loadingView.setVisibility(View.GONE);
            setupFullTabs();
            clazzLoaded = false;
        } else {
            this.clazz = clazz;
            loadingView.setVisibility(View.GONE);
            reloadButton.setVisibility(View.GONE);
            if (this.clazz.course == null) {
                deleteTipView.setVisibility(View.VISIBLE);
                ResourceLogDao.getInstance(this).deleteResource(
                        AccountManager.getInstance().getCurrentAccount().getUid(),
                        "100000002",
                        this.clazz.id);
                RecentResourceSync.getInstance().remove("100000002", this.clazz.id);
            } else {
                openFaceCheck();
                deleteTipView.setVisibility(View.GONE);
                // The class's course object replaces the previous one, so isMirror and fid are
                // carried over first. openKnowledgeSearch and updateCourseHeader read both fields
                // later.
                int isMirror = course.isMirror;
                String fid = course.fid;
                course = clazz.course;
                course.isMirror = isMirror;
                course.fid = fid;
                // Read-only visitors neither report a visit nor get a session recorded.
                if (!readOnly) {
                    viewModel.reportVisit(clazz);
                    CourseSessionRecorder.getInstance(this).recordCourse(clazz, course);
                }
                updateCourseHeader();
                updateOpenTime();
                // Clearing first keeps repeated reloads from stacking duplicate tabs.
                // getItemPosition returning POSITION_NONE lets the pager drop the old fragments.
                pagerAdapter.clearTabs();
                setupTabsByAuthority();
                clazzLoaded = true;
            }
        }
    }

    /**
     * Sorts the app bar offset into appBarState, then sets refresh and the search bar for the
     * current tab. For example, offset -300 with a total scroll range of 300 gives state 1, offset
     * -120 gives 2, and 0 gives 0. It is attached only while updateCourseHeader shows the cover.
     */
    public AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
            if (i == 0) {
                if (appBarState != 0) {
                    appBarState = 0;
                }
            } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                if (appBarState != 1) {
                    appBarState = 1;
                }
            } else {
                if (appBarState != 2) {
                    appBarState = 2;
                }
            }
            if (currentTabIndex == pagerAdapter.indexOfTab(getString(com.elnoren.mobile.R.string.student_course_knowledge))) {
                refreshLayout.setEnableRefresh(false);
                if (appBarState == 1) {
                    searchBar.setVisibility(View.GONE);
                } else {
                    if (searchBar.getVisibility() != View.VISIBLE) {
                        searchBar.setVisibility(View.GONE);
                    }
                }
            } else if (currentTabIndex == pagerAdapter.indexOfTab(getString(com.elnoren.mobile.R.string.student_course_mission))) {
                // The task and resource tabs allow pull-to-refresh only while the header is fully
                // expanded (offset 0).
                refreshLayout.setEnableRefresh(i == 0);
                searchBar.setVisibility(View.GONE);
            } else if (currentTabIndex == pagerAdapter.indexOfTab(getString(com.elnoren.mobile.R.string.student_course_resource))) {
                if (appBarState == 1) {
                    searchBar.setVisibility(View.GONE);
                } else {
                    searchBar.setVisibility(View.VISIBLE);
                }
                refreshLayout.setEnableRefresh(i == 0);
            } else {
                refreshLayout.setEnableRefresh(false);
                searchBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Shows the waiting-to-open line with the formatted begindate only for a studyable course
     * whose class has not started, and hides it otherwise. It reads clazz.course, so it needs a
     * loaded class with a course.
     */
    private void updateOpenTime() {
        if (clazz.course.canStudy) {
            if (clazz.isstart) {
                openTimeView.setVisibility(View.GONE);
            } else {
                openTimeView.setVisibility(View.VISIBLE);
                openTimeView.setText("等待开课  开课时间：" + DateUtils.getDateTimeStr(clazz.begindate));
            }
        } else {
            openTimeView.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the refresh animation; the task and resource branches of refreshListener hand off
     * without ending it themselves.
     */
    public void finishRefresh() {
        refreshLayout.finishRefresh();
    }

    /**
     * Routes pull-to-refresh to the selected tab. Statuses 0 and 2, and an index of -1, return at
     * once. A task tab reloads its missions with true, a resource tab refreshes, and any other
     * fragment ends the animation immediately.
     */
    public OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            if (whetherStudentInClazz == 0 || whetherStudentInClazz == 2) {
                return;
            }
            if (currentTabIndex == -1) {
                return;
            }
            Fragment fragment = pagerAdapter.getItem(currentTabIndex);
            if (fragment != null) {
                if (fragment instanceof StudentMissionFragment) {
                    ((StudentMissionFragment) fragment).loadMissions(true);
                } else if (fragment instanceof CourseResourceFragment) {
                    ((CourseResourceFragment) fragment).onRefresh();
                } else {
                    StudentCourseActivity.this.refreshLayout.finishRefresh();
                }
            }
        }
    };

    /**
     * Only ever shows the search bar, and only when the chapter tab is selected; it never hides
     * it.
     */
    public void updateSearchBarVisibility() {
        if (currentTabIndex == pagerAdapter.indexOfTab(getString(com.elnoren.mobile.R.string.student_course_knowledge))) {
            if (searchBar.getVisibility() != View.VISIBLE) {
                searchBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Keeps currentTabIndex current and sets each tab's refresh and search-bar state. Tabs are
     * matched by title because positions shift with permissions. A missing tab gives -1, which
     * never equals a real position.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentTabIndex = position;
            if (position == pagerAdapter.indexOfTab(getString(com.elnoren.mobile.R.string.student_course_knowledge))) {
                CourseMenuTracker.openStudentChapters();
                updateOpenTime();
                if (appBarState == 1) {
                    searchBar.setVisibility(View.GONE);
                } else {
                    searchBar.setVisibility(View.GONE);
                }
                refreshLayout.setEnableRefresh(false);
            } else if (position == pagerAdapter.indexOfTab(getString(com.elnoren.mobile.R.string.student_course_mission))) {
                CourseMenuTracker.openStudentTasks();
                refreshLayout.setEnableRefresh(true);
                searchBar.setVisibility(View.GONE);
                // The task tab loads on first selection: if its fragment has not loaded, missions
                // are requested with false, whereas pull-to-refresh passes true.
                if (pagerAdapter.getItem(position) instanceof StudentMissionFragment) {
                    StudentMissionFragment fragment = (StudentMissionFragment) pagerAdapter.getItem(position);
                    if (!fragment.isLoaded()) {
                        fragment.loadMissions(false);
                    }
                }
            } else if (position == pagerAdapter.indexOfTab(getString(com.elnoren.mobile.R.string.student_course_resource))) {
                if (appBarState == 1) {
                    searchBar.setVisibility(View.GONE);
                } else {
                    searchBar.setVisibility(View.VISIBLE);
                }
                refreshLayout.setEnableRefresh(false);
            } else if (position == pagerAdapter.indexOfTab(getString(com.elnoren.mobile.R.string.student_course_detail))) {
                CourseMenuTracker.openStudentMore();
                searchBar.setVisibility(View.GONE);
                refreshLayout.setEnableRefresh(false);
            } else {
                searchBar.setVisibility(View.GONE);
                refreshLayout.setEnableRefresh(false);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Routes clicks by view id to the video, reload, search and Q&A actions.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if (vId == com.elnoren.mobile.R.id.iv_video_play) {
                playCourseVideo();
            } else if (vId == com.elnoren.mobile.R.id.reload) {
                reloadClazz();
            } else if (vId == com.elnoren.ocr.R.id.search_bar) {
                openKnowledgeSearch();
            } else if (vId == com.elnoren.mobile.R.id.iv_qa) {
                openQuestionPage();
            }
        }
    };

    /**
     * The chapter-search pick is forwarded only when the selected page is an added
     * StudentCourseFragment. A position beyond the current tab count is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_KNOWLEDGE_SEARCH) {
            if (resultCode == RESULT_OK && data != null) {
                Knowledge knowledge = (Knowledge) data.getSerializableExtra("knowledge");
                int position = currentTabIndex;
                PagerAdapter adapter = viewPager.getAdapter();
                if (adapter.getCount() > position) {
                    FragmentStatePagerAdapter fragmentAdapter = (FragmentStatePagerAdapter) adapter;
                    Fragment fragment = fragmentAdapter.getItem(position);
                    if (fragment != null && fragment instanceof StudentCourseFragment && fragment.isAdded()) {
                        StudentCourseFragment cf = (StudentCourseFragment) fragment;
                        cf.onKnowledgeSelected(knowledge);
                    }
                }
            }
        } else if (requestCode == REQUEST_FACE_CHECK) {
            // The face-check result carries a level. A positive level is passed back with one
            // subtracted and this screen finishes; for example, level 2 returns level 1 to the
            // screen that started this one. A missing level (-1) or 0 leaves the screen open.
            if (data != null) {
                int level = data.getIntExtra("level", -1);
                if (level != -1 && level > 0) {
                    data.putExtra("level", level - 1);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }
    }

    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            // The left action goes back and the right action opens the course chat page.
            if (view == StudentCourseActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            } else if (view == StudentCourseActivity.this.toolbar.getRightAction()) {
                openCourseWebLink();
            }
        }
    };

    /**
     * Requires a class with a course in the "clazz" extra; otherwise it shows a toast and finishes
     * before registering for events. The load chain starts only after the views exist: mirror
     * courses verify first, and other courses query membership directly. The tracing calls bracket
     * the method and also run on the early-return path.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(StudentCourseActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(com.elnoren.mobile.R.layout.activity_student_course);
        MobclickAgent.onEvent(this, "openStudentCourse");

        // Optional extras: knowledgeId goes to the chapter fragment, and "from" defaults to 0 and
        // goes to the chapter and task fragments.
        knowledgeId = getIntent().getStringExtra("knowledgeId");
        fromType = getIntent().getIntExtra("from", 0);

        clazz = getIntent().getParcelableExtra("clazz");
        if (clazz == null || clazz.course == null) {
            ToastUtils.show(this, "未获取到参数");
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        course = clazz.course;

        viewModel = ViewModelProviders.of(this).get(StudentCourseViewModel.class);
        viewModel.resolveLink(clazz);

        initViews();
        initData();

        if (course.isMirror == 1) {
            observeMirrorCourse();
        } else {
            loadStudentInClazz();
        }

        EventBus.getDefault().register(this);

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // The early return in onCreate skips registration, so this check avoids unregistering a
        // subscriber that was never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Finishes this screen when a leave-course event names the same course id and class id. Events
     * without info, or a page without a class course, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0)
    public void onLeftCourse(ExitCourseChatEvent event) {
        if (event == null || event.getInfo() == null) {
            return;
        }
        AppLogger.getLogger().getWriter().log("onLeftCourse...");
        if (clazz == null || clazz.course == null) {
            return;
        }
        AttCourseInfo info = event.getInfo();
        boolean equalCourse = StringUtils.isEqual(info.courseid, clazz.course.id);
        boolean equalClass = StringUtils.isEqual(info.classid, clazz.id);
        AppLogger.getLogger().getWriter().log("onLeftCourse courseInfo= " + event + ";" + clazz.id + ";" + clazz.course.id);
        if (equalCourse && equalClass) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Handles a JSON string stored under "value". A popup-agreement message finishes the page when
     * agreed is 0 and reloads the class when it is 1; other values do nothing. Any other message
     * goes to the previous activity when it implements MessageBus. Parse errors, including a
     * missing value, are printed and swallowed, and true is always returned.
     */
    @Override
    public boolean onReceiveMessage(int mode, Bundle args) {
        if (args != null) {
            String json = args.getString("value");
            try {
                JSONObject object = new JSONObject(json);
                if (Objects.equals("CXWEB_DATA_POPUP_AGREEMENT", object.optString("typeflag"))) {
                    int agreement = object.optInt("agreed", 0);
                    if (agreement == 0) {
                        finish();
                    } else if (agreement == 1) {
                        reloadClazz();
                    }
                } else {
                    Activity previous = previousActivity();
                    if (previous instanceof MessageBus) {
                        ((MessageBus) previous).sendMessage(14720, args);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(StudentCourseActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Holds tabs as two parallel lists, fragments and titles, which appendTab, insertTab and
     * clearTabs keep the same length. Adding a tab does not notify the pager, so callers call
     * notifyDataSetChanged afterwards.
     */
    public static class TabPagerAdapter extends FragmentStatePagerAdapter {

        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        private void appendTab(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        /**
         * An index past the end is clamped; for example, index 5 on two tabs inserts at 2.
         */
        private void insertTab(int index, Fragment fragment, String title) {
            if (index > fragments.size()) {
                index = fragments.size();
            }
            fragments.add(index, fragment);
            titles.add(index, title);
        }

        public void clearTabs() {
            fragments.clear();
            titles.clear();
            notifyDataSetChanged();
        }

        /**
         * Returns the position of the first tab with exactly this title, or -1.
         */
        private int indexOfTab(String title) {
            return titles.indexOf(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Returns null only when there are no tabs; otherwise a position out of range throws from
         * List.get.
         */
        @Override
        public Fragment getItem(int position) {
            if (fragments.isEmpty()) {
                return null;
            } else {
                return fragments.get(position);
            }
        }

        /**
         * POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
         * the cleared and rebuilt tabs replace the old fragments.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the floating assistant when the accelerometer reports more than 17 m/s² on any single
     * axis and the window is not already showing. Axes are not combined, so x 18, y 2, z 9.8
     * triggers it, while 12 on all three axes does not. Gravity at rest, about 9.8, stays below
     * the threshold.
     */
    public class ShakeListener implements SensorEventListener {

        public ShakeListener() {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            int sensorType = event.sensor.getType();
            // values[0]:X轴，values[1]：Y轴，values[2]：Z轴
            float[] values = event.values;

            if (sensorType == Sensor.TYPE_ACCELEROMETER) {

                float x = values[0];
                float y = values[1];
                float z = values[2];
                if ((Math.abs(x) > 17 || Math.abs(y) > 17 || Math
                        .abs(z) > 17)) {
                    if (!FloatAssistantManager.getInstance().isFloatWindowShowing()) {
                        FloatAssistantManager.getInstance().showFloatWindow(StudentCourseActivity.this);
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(StudentCourseActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(StudentCourseActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(StudentCourseActivity.class.getName());
        super.onStop();
    }

    /**
     * The chapter list is back at its top, so the header opens again.
     */
    public void onListScrolledToTop() {
        // appBarLayout is set in initViews, which onCreate skips when it finishes early.
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true, true);
        }
    }

    /**
     * A chapter passed its verification code; the class is loaded again so the chapter opens.
     */
    public void onChapterVerified() {
        reloadClazz();
    }
}
