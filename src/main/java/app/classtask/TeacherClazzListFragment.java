/*
 * Shows a teacher's view of one course: a scrolling list of its classes, a header of feature
 * shortcuts, swipe menus on each row and a screen-cast toggle. onCreateView builds a skeleton
 * Course from the "params" argument, wires the widgets in initView, then loadCourseData starts two
 * requests through TeacherCourseModel. The authority reply rebuilds the header tabs and swipe-menu
 * entries. The detail reply replaces `course`, and handleCourseLoaded/applyCourse refill the
 * shared `clazzes` list that ClazzAdapter renders. EventBus events, activity results and finished
 * deletes all lead back to loadCourseInfo, which reloads the course and its classes. When a
 * chatCourseInfo argument is present and no loaded class carries its chat id, a dialog offers to
 * link the chat to a class.
 */
package app.classtask;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.CourseParams;
import com.elnoren.fanya.aphone.ui.course.ClazzSearchActivity;
import com.elnoren.fanya.aphone.ui.course.CourseArgs;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseDataActivity;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseKnowledgeActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseSetting;
import com.elnoren.library.data.DataModel;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.course.ui.ClazzSortActivity;
import com.elnoren.mobile.course.ui.CourseManageActivity;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.model.HeaderItem;
import com.elnoren.mobile.fanya.ui.ClassPPTActivity;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.fanya.ui.CreateClassActivity;
import com.elnoren.mobile.fanya.ui.CurriculumTipsFooter;
import com.elnoren.mobile.fanya.view.TeacherClazzListHeader;
import com.elnoren.mobile.fanya.viewmodel.TeacherCourseModel;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.simple.ExtendPlayerActivity;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.AppUrls;
import app.assistant.CourseUrls;
import app.assistant.FloatAssistantManager;
import app.base.BaseFragment;
import app.base.lifecycle.ActivityLauncher;
import app.course.repo.CourseRepository2;
import app.course.select.NoticeListFragment;
import app.course.track.CourseMenuTracker;
import app.course.live.CourseSessionRecorder;
import app.curriculum.ui.CurriculumActivity;
import app.net.Resource2;
import app.course.ChapterNavigator;
import app.course.CourseLoader;
import app.mooc.course.net.api.ApiUrls;
import app.qrcode.QrCodeDialog;
import app.group.listing.GroupUtils;
import app.launch.MyCourseManager;
import app.popup.model.KeyValue;
import app.popup.model.Placeholder;
import app.resource.sync.RecentResourceSync;
import app.screencast.CastStateListener;
import app.screencast.ScreenCastCallback;
import app.image3.ImageUrlUtils;
import app.base2.util.StringUtils2;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.verify.VerifyListener;
import app.web.WebLauncher;
import course.resource.store.ResourceLogDao;
import curriculum.model.LabeledCount;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Nearly every handler reads the mutable `course` field. That field starts as a skeleton built
 * from the arguments and is replaced outright by loaded data or by activity results, so code
 * should read it at use time rather than keep a reference.
 */
@NBSInstrumented
public class TeacherClazzListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Compared with course.role. Only this role gets the "sort" swipe entry and the long-press
     * shortcut to the sort page.
     */
    public static final int ROLE_OWNER = 1;
    /**
     * Request codes that onActivityResult uses to tell the launched pages apart.
     */
    public static final int REQUEST_CLAZZ_DETAIL = 33027;
    public static final int REQUEST_COURSE_MANAGE = 33028;
    /**
     * Also used by openEditClazz, so returning from either the sort page or the rename page leads
     * to the same loadCourseInfo reload.
     */
    public static final int REQUEST_CLAZZ_SORT = 33031;

    /**
     * Public instrumentation handle; the code here never reads it.
     */
    public NBSTraceUnit nbsTraceUnit;
    /**
     * Last keyword passed to searchClazz; it starts null. A call with the same keyword again is
     * ignored.
     */
    private String searchKeyword;
    /**
     * Built in onCreateView from the "params" argument with only id, name, isMirror and fid. Later
     * it is swapped for the server copy in loadCourseDetail or for the course an activity result
     * hands back.
     */
    private Course course;
    /**
     * Stays null until loadCourseAuthority's LiveData emits. Each permission getter is compared
     * with 1 to enable a feature.
     */
    private CourseAuthority courseAuthority;
    private TeacherCourseModel viewModel;
    private SwipeRecyclerView clazzRecyclerView;
    private ClazzAdapter clazzAdapter;
    private CToolbar toolbar;
    private View loadingView;
    private TextView deleteTipText;
    private StiffSearchBar searchBar;
    private View screenCastView;
    private TextView screenControlText;
    private TextView curriculumTipsText;
    private TextView noClazzMessageText;

    private FloatAssistantManager presenter;
    private TeacherClazzListHeader listHeader;
    private CurriculumTipsFooter tipsFooter;
    /**
     * The same list instance is handed to ClazzAdapter in initView and is only ever cleared and
     * refilled, never reassigned, so the adapter sees new contents after notifyDataSetChanged. Row
     * click positions index straight into it.
     */
    private List<Clazz> clazzes = new ArrayList<>();
    /**
     * Set true once applyCourse has filled the list. loadCourseInfo reads it to decide whether to
     * show the full-screen loading view.
     */
    private boolean courseLoaded = false;
    /**
     * Created on first use in showQrCodeDialog and then reused. editClassName checks whether it is
     * showing to update its class name.
     */
    private QrCodeDialog qrCodeDialog;
    /**
     * The "from" argument, defaulting to 0. A value of 1 hides the toolbar, search bar, cast
     * control, header and footer, and makes onActivityResult ignore class detail results.
     */
    private int fromType;


    /**
     * Starts at -1. Only 1 makes the control show the "close" state. It is updated by cast
     * callbacks and the cast-state listener, and status 2 never overwrites it.
     */
    private int screenCastStatus = -1;
    /**
     * Optional "chatCourseInfo" argument. When non-null, every loaded course is checked for a
     * class already linked to its chat id.
     */
    private ChatCourseInfo chatCourseInfo;

    /**
     * Notices are per class, so with a null or empty class list only a toast asking to create a
     * class is shown and nothing is opened.
     */
    private void openNoticeOrHint() {
        if (course.clazzList == null || course.clazzList.isEmpty()) {
            ToastUtils2.showToast(getActivity(), "请先新建班级");
            return;
        }
        openClazzNoticeList();
    }

    /**
     * Passes the whole course as a Parcelable plus a fixed openMode value; openCourseWare sends
     * the same extras.
     */
    private void openClassPpt() {
        Intent intent = new Intent(getContext(), ClassPPTActivity.class);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("openMode", 30576);
        startActivity(intent);
    }

    /**
     * The schedule screen receives only the course role, under the "kebiao_role" key.
     */
    private void openCourseSchedule() {
        Bundle bundle = new Bundle();
        bundle.putInt("kebiao_role", course.role);
        ActivityLauncher.launch(getContext(), CurriculumActivity.class, bundle);
    }

    /**
     * Copies the course fields into CourseArgs; the business flag is derived from isMirror being
     * 1. The current courseAuthority goes along as well.
     */
    private void openCourseData() {
        Intent intent = new Intent(getActivity(), TeacherCourseDataActivity.class);
        CourseArgs courseArgs = new CourseArgs();
        courseArgs.setCourseId(course.id);
        courseArgs.setMappingCourse(course.mappingcourseid);
        courseArgs.setCourseName(course.name);
        courseArgs.setPersonId(course.personid);
        courseArgs.setIsMirror(course.isMirror);
        courseArgs.setBusiness(course.isMirror == 1);
        courseArgs.setFid(course.fid);
        courseArgs.setCourseAuthority(courseAuthority);
        intent.putExtra("courseArgs", courseArgs);
        startActivity(intent);
    }

    /**
     * Asks the view model for the cloud media of course.objectid and plays it in the extended
     * player. Each call adds a fresh observer to the LiveData that is returned.
     */
    private void playCloudVideo() {
        viewModel.loadCloudMedia(course.objectid).observe(this, response -> {
            if (response != null) {
                CloudVideoObject cloudVideoObject = response.getData();
                Intent intent = new Intent(getContext(), ExtendPlayerActivity.class);
                // The HD address wins unless it is blank, else SD is used. With no media object
                // the URL is "". For example hd "" and sd "v.mp4" plays "v.mp4".
                String videoUrl = cloudVideoObject != null
                        ? StringUtils3.isBlank(cloudVideoObject.getHd()) ? cloudVideoObject.getSd() : cloudVideoObject.getHd()
                        : "";
                // A blank URL means neither quality was usable, so an error toast replaces
                // playback.
                if (!StringUtils3.isBlank(videoUrl)) {
                    VideoItem videoItem = buildVideoItem(videoUrl);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("videoItem", videoItem);
                    bundle.putBoolean("videoCompleteExist", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    ToastUtils2.showError(getContext(), "获取视频播放地址出错！");
                }
            }
        });
    }

    /**
     * Called from screen-cast callbacks that can fire after the fragment is detached;
     * getResources() throws on a detached fragment, hence the isAdded guard.
     */
    private void updateScreenCastButton() {
        if (!isAdded()) {
            return;
        }
        // Status 1 means a cast is running, so the control offers to close it. Every other value,
        // including the initial -1, shows the "open" label, icon and blue text.
        if (screenCastStatus == 1) {
            screenControlText.setText(getResources().getString(R.string.mission_control_close));
            screenControlText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_close, 0, 0);
            screenControlText.setTextColor(getResources().getColor(R.color.color_screen_close));
        } else {
            screenControlText.setText(getResources().getString(R.string.mission_control_open));
            screenControlText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_open, 0, 0);
            screenControlText.setTextColor(getResources().getColor(R.color.elnoren_blue));
        }
    }

    /**
     * Accelerometer listener that opens the floating assistant window on a strong shake.
     */
    public class ShakeDetector implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {//获取加速度传感器
                float valuesX = event.values[0];//获取三轴的加速度
                float valuesY = event.values[1];
                float valuesZ = event.values[2];
                // Accelerometer values are in m/s². A limit of 17 on any single axis is well above
                // gravity (about 9.8), so a device at rest does not trigger it. For example (3,
                // 18.2, 9) triggers through Y.
                if ((Math.abs(valuesX) > 17 || Math.abs(valuesY) > 17 || Math.abs(valuesZ) > 17)) {
                    // Prevents a second window from opening while one is already shown.
                    if (!presenter.isFloatWindowShowing()) {//没有在显示悬浮框时才显示
                        presenter.showFloatWindow(TeacherClazzListFragment.this.getContext());
                    }
                }
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * Forwards header events: tab taps go to handleHeaderClick, and the search, cloud video and
     * create actions go to their open methods.
     */
    private TeacherClazzListHeader.OnItemOperationListener headerListener = new TeacherClazzListHeader.OnItemOperationListener() {
        @Override
        public void onItemClick(HeaderItem item) {
            handleHeaderClick(item);
        }

        @Override
        public void onSearchClick() {
            openClazzSearch();
        }

        @Override
        public void onCloudVideoClick() {
            playCloudVideo();
        }

        @Override
        public void onCreateClick() {
            openCreateClazz();
        }
    };

    /**
     * Builds the fixed tips line below the list. It stays hidden until
     * updateCurriculumTipsVisibility decides between it and the list footer.
     */
    private void initCurriculumTips() {
        curriculumTipsText.setVisibility(View.GONE);
        String text1 = getResources().getString(R.string.curriculum_tips);
        String text2 = getResources().getString(R.string.curriculum_tips1);
        // Only the second string becomes a link. For example text1 of 10 chars and text2 of 4
        // gives a span over indexes 10 to 14 of the joined text.
        SpannableString spannableString = new SpannableString(text1 + text2);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget, this);
                openCourseSchedule();
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Link drawn in a fixed blue without underline, overriding the default link style.
                ds.setColor(0xFF0099FF);
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan, text1.length(), text1.length() + text2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // A ClickableSpan receives taps only when the TextView uses LinkMovementMethod. The
        // transparent highlight hides the colored box normally drawn on the tapped link.
        curriculumTipsText.setMovementMethod(LinkMovementMethod.getInstance());
        curriculumTipsText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        curriculumTipsText.setText(spannableString);
    }

    /**
     * Row-level callbacks from ClazzAdapter. Only the invite code does anything; the chat, discuss
     * and statistic callbacks have empty bodies.
     */
    private ClazzAdapter.ClazzActionListener clazzItemListener = new ClazzAdapter.ClazzActionListener() {

        @Override
        public void onInviteCodeClick(Clazz clazz) {
            showClazzQrCode(clazz);
        }

        @Override
        public boolean isInviteCodeVisible() {
            // The invite code shows only once a course exists and it is a charged or mirror
            // course; see isChargeOrMirror.
            if (course != null)
                return isChargeOrMirror();
            else return false;
        }

        @Override
        public void onChatClick(Clazz clazz) {
        }

        @Override
        public void onDiscussClick(Clazz clazz) {
        }

        @Override
        public void onStatisticClick(Clazz clazz) {
        }
    };

    /**
     * Swipe-menu entries, rebuilt by refreshAuthorityMenu. Here LabeledCount.count holds a color
     * resource id, not a number. An entry's index matches the index of the menu item it becomes,
     * which menuClickListener relies on.
     */
    private List<LabeledCount> menuItems = new ArrayList<>();

    /**
     * Adds one right-side item per menuItems entry, converting the stored color resource id to a
     * color. An empty menuItems gives rows no swipe menu.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            for (LabeledCount item : menuItems) {
                rightMenu.addMenuItem(buildPopup(item.label,
                        getResources().getColor(item.count)));
            }
        }
    };

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // The position is used directly as an index into clazzes.
            Clazz clazz = clazzes.get(position);
            CourseMenuTracker.openEnterClass();
            // Opened for a result so onActivityResult can react to changes or deletions made on
            // the class page.
            openClazzTask(clazz, REQUEST_CLAZZ_DETAIL);
        }
    };

    private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View itemView, int position) {
            // A long press goes to the sort page only for the owner role; every other role gets no
            // reaction.
            if (course != null) {
                if (course.role == ROLE_OWNER) {
                    openClazzSortPage();
                }
            }
        }
    };

    private OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int clickIndex) {
            // Ignores rapid repeat taps so one swipe action is not handled twice.
            if (CommonUtils.isFastClick()) {
                return;
            }
            // clickIndex is the row, and so the class. menuBridge.getPosition() is the item within
            // that row's menu, which maps back to menuItems.
            Clazz clazz = clazzes.get(clickIndex);
            int menuIndex = menuBridge.getPosition();
            menuBridge.closeMenu();
            // The action is chosen by comparing the label text with the same string resources
            // refreshAuthorityMenu used, so the two must keep the same resources.
            String operation = menuItems.get(menuIndex).label;
            if (StringUtils3.isEqual(getResources().getString(R.string.clazz_option_sort), operation)) {
                openClazzSortPage();
            } else if (StringUtils3.isEqual(getString(R.string.common_rename), operation)) {
                openEditClazz(clazz);
            } else if (StringUtils3.isEqual(getString(R.string.common_delete), operation)) {
                confirmDeleteClazz(clazz);
            }
        }
    };

    /**
     * Shared by the "no class" message (opens class creation) and the screen-cast control.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.tv_no_clazz_message) {
                openCreateClazz();
            } else if (id == R.id.ll_screen_cast) {
                // While casting, closing goes through a confirmation dialog. Starting has no
                // dialog but is throttled to one tap per 300 ms.
                if (screenCastStatus == 1) {
                    showCloseScreenCastDialog();
                } else {
                    if (CommonUtils.isFastClick(300L)) {
                        // The instrumentation exit call is made before the early return so every
                        // enter call keeps a matching exit.
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    startScreenCast(false);
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * The left action goes back. The right "course manage" action only becomes visible when the
     * authority's courseset is 1 (see refreshHeaderItems).
     */
    private CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == TeacherClazzListFragment.this.toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (v == TeacherClazzListFragment.this.toolbar.getRightAction()) {
                CourseMenuTracker.openManagement();
                openCourseManage();
            }
        }
    };

    /**
     * Reused by buildPopup to measure label widths, so menu items size to their text.
     */
    private Paint textPaint = new Paint();

    /**
     * Handles the reply to a chat-class link request. Status 1 means success: the course list is
     * refreshed, the returned class is stamped with the chat's id and class name, and a toast
     * shows the server message or a default text.
     */
    private class ChatAssociateObserver implements Observer<Result> {
        @Override
        public void onChanged(@Nullable Result result) {
            if (result != null && result.getStatus() == 1) {
                MyCourseManager.getInstance().refreshMyCourses(getContext(), TeacherClazzListFragment.this);
                // Assumes the successful Result carries a Clazz. That object's id is sent on in
                // the follow-up request below.
                Clazz clazz = (Clazz) result.getData();
                clazz.chatid = chatCourseInfo.getChatid();
                clazz.name = chatCourseInfo.getClazzName();
                ToastUtils2.showToast(getContext(),
                        StringUtils2.isEmpty(result.getMessage()) ?
                                getContext().getString(R.string.clazz_chat_associate_course_success)
                                : result.getMessage());
                Observer<Resource2<String>> observer = new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> resource2) {
                        if (resource2 != null && resource2.isSuccess()) {
                            loadCourseInfo();
                        }
                    }
                };
                // A follow-up request with course id, chat id and class id; only when it succeeds
                // is the course reloaded, so the list shows the new link.
                CourseRepository2.getInstance().fetchRawResponse(course.id, clazz.chatid, clazz.id)
                        .observe(TeacherClazzListFragment.this, observer);
            }
        }
    }

    /**
     * A single instance, so repeated observe calls register the same observer object.
     */
    private Observer<Result> chatAssociateObserver = new ChatAssociateObserver();

    private void observeChatAssociate() {
        // Registered once, at the end of onCreateView.
        viewModel.getResultLiveData().observe(this, chatAssociateObserver);
    }

    /**
     * Started without a request code, so no result from the creation page comes back through
     * onActivityResult.
     */
    private void openCreateClazz() {
        CourseMenuTracker.openCreateClass();
        Intent intent = new Intent(getActivity(), CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", course.id);
        bundle.putString("title", getString(R.string.create_class_title));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openClazzNoticeList() {
        Bundle bundle = new Bundle();
        // The notice list is opened with an empty keyword and the course's classes converted by
        // CourseLoader.
        bundle.putString("kw", "");
        bundle.putString("courseId", course.id);
        bundle.putString("courseName", course.name);
        bundle.putInt("isMirror", course.isMirror);
        bundle.putString("fid", course.fid);
        ArrayList<Clazz> clazzList = CourseLoader.toClazzList(course);
        bundle.putParcelableArrayList("clazzList", clazzList);
        ActivityLauncher.launch(getContext(), NoticeListFragment.class, bundle);
    }

    private void openClazzSearch() {
        // Search opens a separate activity with course params and a fixed searchType; the in-place
        // keyword search is searchClazz.
        Intent intent = new Intent(getContext(), ClazzSearchActivity.class);
        CourseParams params = CourseLoader.toCourseParams(course);
        intent.putExtra("params", params);
        intent.putExtra("searchType", 31);
        startActivity(intent);
    }

    /**
     * Joins the course's class ids with commas and no trailing comma. For example ids a, b and c
     * give "a,b,c"; one class gives just its id; a null or empty list gives "".
     */
    private String joinClazzIds() {
        List<Clazz> classList = course.clazzList;
        String clazzIds = "";
        if (classList != null && !classList.isEmpty()) {
            for (int i = 0; i < classList.size(); i++) {
                Clazz clazz = classList.get(i);
                if (i == classList.size() - 1) {
                    clazzIds += clazz.id;
                } else {
                    clazzIds += clazz.id + ",";
                }
            }
        }
        return clazzIds;
    }

    /**
     * Requests the course permissions. If a verification step is needed, the VerifyListener reruns
     * the whole load once verification ends, and each run adds another observer.
     */
    private void loadCourseAuthority() {
        LiveData<CourseAuthority> liveData = viewModel.loadCourseAuthority(course.id, this, new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                loadCourseAuthority();
            }
        });
        liveData.observe(this, new Observer<CourseAuthority>() {
            @Override
            public void onChanged(@Nullable CourseAuthority newAuthority) {
                // Each emission stores the permissions first, because both refresh methods below
                // read courseAuthority.
                courseAuthority = newAuthority;
                refreshHeaderItems();
                refreshAuthorityMenu();
            }
        });
    }

    /**
     * Looks up and configures every view, and creates the adapter over the shared clazzes list.
     * The toolbar's right action starts hidden until permissions allow course management.
     */
    private void initView(View rootView) {
        toolbar = rootView.findViewById(R.id.toolBar);
        toolbar.getTitleView().setText(course.name);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getRightAction().setText(getResources().getString(R.string.course_manage));
        toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
        toolbar.getRightAction().setVisibility(View.GONE);
        screenCastView = rootView.findViewById(R.id.ll_screen_cast);
        screenControlText = rootView.findViewById(R.id.tv_screen_control);
        screenCastView.setOnClickListener(clickListener);
        loadingView = rootView.findViewById(com.gartetor.R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        deleteTipText = rootView.findViewById(R.id.tv_delete_tip);
        deleteTipText.setVisibility(View.GONE);
        noClazzMessageText = rootView.findViewById(R.id.tv_no_clazz_message);
        noClazzMessageText.setVisibility(View.GONE);
        curriculumTipsText = rootView.findViewById(R.id.tv_curriculum_tips);
        clazzRecyclerView = rootView.findViewById(R.id.rv_clazz);
        clazzRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        searchBar = rootView.findViewById(R.id.serach_bar_clazz);
        searchBar.setHint(getContext().getString(R.string.search_clazz));
        searchBar.setOnClickListener(this);
        listHeader = new TeacherClazzListHeader(getContext());
        tipsFooter = new CurriculumTipsFooter(getContext());
        tipsFooter.setClickListener(new CurriculumTipsFooter.OnTipsClickListener() {
            @Override
            public void onTipsClick() {
                openCourseSchedule();
            }
        });
        // In normal mode the header and footer are attached but hidden, waiting for the header
        // tabs and class count. In mode 1 they are never added and the search, toolbar and cast
        // control are removed.
        if (fromType != 1) {
            searchBar.setVisibility(View.VISIBLE);
            clazzRecyclerView.addHeaderView(listHeader);
            clazzRecyclerView.addFooterView(tipsFooter);
            listHeader.hide();
            tipsFooter.hide();
            toolbar.setVisibility(View.VISIBLE);
            screenCastView.setVisibility(View.VISIBLE);
        } else {
            searchBar.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
            screenCastView.setVisibility(View.GONE);
        }

        clazzRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each scroll state change re-evaluates whether the list footer or the fixed tips
                // line should show.
                updateCurriculumTipsVisibility();
            }
        });
        listHeader.setOnItemOperationListener(headerListener);
        clazzAdapter = new ClazzAdapter(getContext(), clazzes);
        clazzRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        clazzRecyclerView.setOnItemClickListener(itemClickListener);
        clazzRecyclerView.setOnItemLongClickListener(itemLongClickListener);
        clazzRecyclerView.setOnItemMenuClickListener(menuClickListener);
        clazzAdapter.setListener(clazzItemListener);
        clazzRecyclerView.setAdapter(clazzAdapter);
    }

    /**
     * Reloads the course and its classes; this is the reload path shared by events, activity
     * results and deletes. The loading view shows only before the first successful load, so later
     * refreshes keep the list visible.
     */
    private void loadCourseInfo() {
        if (courseLoaded) {
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
        // If verification is required, the listener reruns this method after it finishes.
        LiveData<Result<Course>> liveData = viewModel.loadCourseWithCallback(course, this, new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                loadCourseInfo();
            }
        });
        liveData.observe(this, new Observer<Result<Course>>() {
            @Override
            public void onChanged(@Nullable Result<Course> courseResult) {
                loadingView.setVisibility(View.GONE);
                // Only status 1 is acted on. A null course in a successful reply clears
                // courseLoaded, so the next reload shows the loading view again. Other statuses
                // just hide the loading view.
                if (courseResult != null && courseResult.getStatus() == 1) {
                    Course courseLast = courseResult.getData();
                    if (courseLast == null) {
                        courseLoaded = false;
                    } else {
                        handleCourseLoaded(courseLast);
                    }
                }
            }
        });
    }

    /**
     * First full load of the course detail. It checks the raw JSON, handles revoked or deleted
     * courses, and otherwise replaces `course` and fills the list.
     */
    private void loadCourseDetail() {
        loadingView.setVisibility(View.VISIBLE);
        LiveData<Result<Course>> liveData = viewModel.loadCourse(course, this);
        liveData.observe(this, new Observer<Result<Course>>() {
            @Override
            public void onChanged(@Nullable Result<Course> result) {
                try {
                    loadingView.setVisibility(View.GONE);
                    if (result != null && result.getStatus() == 1) {
                        JSONObject resObj = new JSONObject(result.getRawData());
                        // A reply whose raw JSON has an "error" key is dropped without any
                        // message.
                        if (resObj.has("error")) {
                            return;
                        }
                        Course courseLast = result.getData();
                        if (courseLast != null) {
                            // isMirror and fid are kept from the argument-built course and copied
                            // onto the server copy before it replaces the field.
                            courseLast.isMirror = course.isMirror;
                            courseLast.fid = course.fid;
                            course = courseLast;
                            // Role 4 keeps the teacher on the page with a "no authority" message,
                            // hides management, and removes the course's entry from the recent
                            // resource log and its sync.
                            if (courseLast.role == 4) {
                                deleteTipText.setVisibility(View.VISIBLE);
                                deleteTipText.setText(getResources().getString(R.string.course_delete_no_authority));
                                toolbar.getRightAction().setVisibility(View.GONE);
                                ResourceLogDao.getInstance(getContext()).deleteResource(
                                        AccountManager.getInstance().getAccount().getUid(),
                                        "100000002",
                                        "tea_" + courseLast.id);
                                RecentResourceSync.getInstance().handleLegacyCall("100000002",
                                        "tea_" + courseLast.id);
                            } else {
                                refreshCourseHeader();
                                handleCourseLoaded(courseLast);
                            }
                        } else {
                            // No course in a successful reply: a "course deleted" message is
                            // shown, the recent-resource entry is removed the same way, and the
                            // host activity is finished.
                            deleteTipText.setVisibility(View.VISIBLE);
                            deleteTipText.setText(getResources().getString(R.string.course_already_delete));
                            ResourceLogDao.getInstance(getContext()).deleteResource(
                                    AccountManager.getInstance().getAccount().getUid(),
                                    "100000002",
                                    "tea_" + course.id);
                            RecentResourceSync.getInstance().handleLegacyCall("100000002",
                                    "tea_" + course.id);
                            getActivity().finish();
                        }
                    } else {
                        loadingView.setVisibility(View.GONE);
                        ToastUtils2.showError(getContext(), result == null ? "获取课程信息出错！" : result.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadCourseData() {
        // Both requests run at once and their replies can arrive in either order. That is why
        // refreshCourseHeader and refreshAuthorityMenu null-check courseAuthority and course.
        loadCourseAuthority();
        loadCourseDetail();
    }

    /**
     * Builds the header tabs from the permissions. Each flag equal to 1 adds its tab, and the
     * chapter tab is always present. The order is PPT, chapter, resources, notice, homework, exam,
     * discussion, statistics. For example allowedUsePpt 0, notice 1, homework 1 and the rest 0
     * give [chapter, notice, homework].
     */
    private void refreshHeaderItems() {
        List<HeaderItem> tabs = new ArrayList<>();
        HeaderItem coursePPT = new HeaderItem(getResources().getString(R.string.course_ppt), R.drawable.course_teacher_ppt);
        HeaderItem textbook = new HeaderItem(getResources().getString(R.string.course_chapter), R.drawable.course_chapter_teacher);
        HeaderItem resources = new HeaderItem(getResources().getString(R.string.course_teacher_resource), R.drawable.course_resources_teacher);
        HeaderItem announcement = new HeaderItem(getResources().getString(R.string.course_teacher_notice), R.drawable.course_teacher_notice);
        HeaderItem worksheet = new HeaderItem(getResources().getString(R.string.course_homework), R.drawable.course_homework_teacher);
        HeaderItem test = new HeaderItem(getResources().getString(R.string.course_exam), R.drawable.course_exam_teacher);
        HeaderItem bbs = new HeaderItem(getResources().getString(R.string.course_discuss), R.drawable.course_discuss_teacher);
        HeaderItem statistics = new HeaderItem(getResources().getString(R.string.course_teacher_statistic), R.drawable.course_statistic_teacher);

        if (courseAuthority.getAllowedUsePpt() == 1) {
            tabs.add(coursePPT);
        }
        tabs.add(textbook);
        if (courseAuthority.getInformation() == 1) {
            tabs.add(resources);
        }
        if (courseAuthority.getNotice() == 1) {
            tabs.add(announcement);
        }
        if (courseAuthority.getHomework() == 1) {
            tabs.add(worksheet);
        }
        if (courseAuthority.getExamine() == 1) {
            tabs.add(test);
        }
        if (courseAuthority.getDiscuss() == 1) {
            tabs.add(bbs);
        }
        if (courseAuthority.getStatistics() == 1) {
            tabs.add(statistics);
        }
        // Operations are hidden for a course with coursestate 1 or when courseset is 0.
        // refreshCourseHeader applies the same rule, so whichever reply comes last gives the same
        // result.
        if (course.coursestate == 1) {
            listHeader.hideOperations();
        } else if (courseAuthority != null && courseAuthority.getCourseset() == 0) {
            listHeader.hideOperations();
        } else {
            listHeader.showOperations();
        }

        // Course management in the toolbar follows courseset alone.
        if (courseAuthority.getCourseset() == 1) {
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        } else {
            toolbar.getRightAction().setVisibility(View.GONE);
        }

        if (clazzAdapter != null) {
            clazzAdapter.setAuthority(courseAuthority);
        }

        // Old tabs are cleared before setUp so repeated authority emissions do not add duplicates.
        // The tab titles are also the keys handleHeaderClick matches on.
        listHeader.clearItems();
        listHeader.setUp(tabs);
    }

    /**
     * Applies the current course to the toolbar title and the header cover.
     */
    private void refreshCourseHeader() {
        toolbar.getTitleView().setText(course.name);
        // For a non-mirror course, the first coursesetting entry decides whether the cover shows.
        // A mirror course, or one with null coursesetting, always hides it. Non-null settings with
        // an empty data list leave the cover as it was.
        if (course.coursesetting != null && course.isMirror != 1) {
            if (course.coursesetting.getData() != null && !course.coursesetting.getData().isEmpty()) {
                CourseSetting.Setting courseSettings = course.coursesetting.getData().get(0);
                if (courseSettings != null) {
                    if (courseSettings.getHiddencoursecover() == 1) {
                        listHeader.hideCover();
                    } else {
                        listHeader.showCover();
                    }
                }
            }
        } else {
            listHeader.hideCover();
        }
        if (course.coursestate == 1) {
            listHeader.hideOperations();
        } else {
            if (courseAuthority != null && courseAuthority.getCourseset() == 0) {
                listHeader.hideOperations();
            } else {
                listHeader.showOperations();
            }
        }
        // The cover thumbnail is requested at full screen width by 202 dp. The second argument of
        // setCoverImage is whether objectid is non-empty; objectid is the id that playCloudVideo
        // requests media for.
        String courseCoverUrl = ImageUrlUtils.buildThumbUrl(course.imageurl,
                DensityUtils.getScreenWidth(getActivity()), DensityUtils.dp2px(getActivity(), 202.0F), 1);
        listHeader.setCoverImage(courseCoverUrl, !StringUtils3.isEmpty(course.objectid));
    }

    /**
     * Rebuilds the swipe-menu entries. For example an owner with courseset 1 gets [sort, rename,
     * delete], and a non-owner with courseset 0 gets none. Rows are then rebound so their menus
     * match.
     */
    private void refreshAuthorityMenu() {
        menuItems.clear();
        if (course != null && course.role == ROLE_OWNER) {
            menuItems.add(LabeledCount.create(getResources().getString(R.string.clazz_option_sort),
                    com.gartetor.R.color.color_commen_move));
        }
        if (courseAuthority != null && courseAuthority.getCourseset() == 1) {
            menuItems.add(LabeledCount.create(getString(R.string.common_rename), R.color.color_commen_stick));
            menuItems.add(LabeledCount.create(getString(R.string.common_delete), com.gartetor.R.color.common_delete));
        }
        clazzAdapter.notifyDataSetChanged();
    }

    private boolean isChargeOrMirror() {
        // True when the course is charged or is a mirror; it decides whether class rows show the
        // invite code.
        return course.charge == 1 || course.isMirror == 1;
    }

    private void syncCourseClazzes() {
        // Sends the joined class ids of course.clazzList, so the list must be assigned first, as
        // applyCourse does.
        viewModel.updateCourseInfo(course.id, course.isMirror, course.fid, joinClazzIds());
    }

    // 列表较长时在底部显示课表提示，否则显示固定的提示文字
    private void updateCurriculumTipsVisibility() {
        // itemCount comes from the original adapter, so it counts classes only, not the header or
        // footer.
        LinearLayoutManager layoutManager = (LinearLayoutManager) clazzRecyclerView.getLayoutManager();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int itemCount = clazzRecyclerView.getOriginAdapter().getItemCount();
        // The footer is used when there are more than 4 classes and more than the visible span.
        // For example 10 classes with positions 0 to 5 visible: 10 > 4 and 10 > 5, so the footer
        // shows. With 3 classes the fixed line shows. A lastVisiblePosition of -1 is
        // RecyclerView.NO_POSITION, which the last condition admits.
        if (itemCount > 4 && itemCount > lastVisiblePosition - firstVisiblePosition
                && lastVisiblePosition >= -1) {
            tipsFooter.show();
            curriculumTipsText.setVisibility(View.GONE);
        } else {
            tipsFooter.hide();
            curriculumTipsText.setVisibility(View.VISIBLE);
        }
    }

    private void openDefaultPage() {
        String defaultPageMobile = CourseUrls.getChatWindowUrl();
        // Opens the chat window URL from CourseUrls with an empty title.
        WebLauncher.launch(this, "", defaultPageMobile);
    }

    private void openCourseKnowledge() {
        // Chapters open with the course, its permissions and the role.
        Intent intent = new Intent(getActivity(), TeacherCourseKnowledgeActivity.class);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("authority", courseAuthority);
        intent.putExtra("role", course.role);
        startActivity(intent);
    }

    private void openClazzSortPage() {
        // Opened for a result; any return goes through REQUEST_CLAZZ_SORT to loadCourseInfo.
        Intent intent = new Intent(getActivity(), ClazzSortActivity.class);
        intent.putExtra("courseid", course.id);
        startActivityForResult(intent, REQUEST_CLAZZ_SORT);
    }

    private void openPublishedPage() {
        ChapterNavigator navigator = ChapterNavigator.getInstance();
        // The exam page URL is a template with the course id put in by String.format.
        String targetUrl = String.format(ApiUrls.examTeacherUrl(), course.id);
        navigator.openPage(getContext(), "已发放", 1, targetUrl);
    }

    private void openCourseManage() {
        // A mirror course is managed on a web page. Any other course uses the native
        // CourseManageActivity for a result, and the course it returns is merged in
        // onActivityResult.
        if (course.isMirror == 1) {
            ChapterNavigator navigator = ChapterNavigator.getInstance();
            String targetUrl = String.format(ApiUrls.courseManageUrl(), course.id);
            navigator.openPage((Context) getActivity(), "", 2, targetUrl);
        } else {
            Intent intent = new Intent(getContext(), CourseManageActivity.class);
            intent.putExtra("authority", courseAuthority);
            intent.putExtra("course", (Parcelable) course);
            startActivityForResult(intent, REQUEST_COURSE_MANAGE);
        }
    }

    private void openStatistics() {
        ChapterNavigator navigator = ChapterNavigator.getInstance();
        String title = getResources().getString(R.string.course_statistics);
        // Statistics are opened for the first class, or with "" when the course has no classes.
        String clazzId = course.clazzList != null && !course.clazzList.isEmpty()
                ? course.clazzList.get(0).id : "";
        String targetUrl;
        // A mirror course uses its own URL template with course and class id. The normal template
        // also takes the course owner's personid.
        if (course.isMirror == 1) {
            targetUrl = String.format(ApiUrls.mirrorCourseStatisticUrl(), course.id, clazzId);
        } else {
            targetUrl = String.format(ApiUrls.mobileIndexUrl(), course.id, clazzId, course.personid);
        }
        navigator.openPageWithCourse(getContext(), title, 2, targetUrl, course);
    }

    private void openCourseWare() {
        // Same target and extras as openClassPpt; reached from a header title matching
        // teach_course_ware.
        Intent intent = new Intent(getContext(), ClassPPTActivity.class);
        intent.putExtra("openMode", 30576);
        intent.putExtra("course", (Parcelable) course);
        startActivity(intent);
    }

    private void openHomework() {
        ChapterNavigator navigator = ChapterNavigator.getInstance();
        // The homework list is a web page whose URL template takes the course id.
        String targetUrl = String.format(ApiUrls.workPublishListUrl(), course.id);
        navigator.openPage((Context) getActivity(), "", 2, targetUrl);
    }

    private void openCourseWebPage() {
        // Runs from a screen-cast callback, which may arrive after the fragment is detached.
        if(!isAdded()) {
            return;
        }

        WebViewerParams params = new WebViewerParams();
        // The web viewer gets the course's screen-cast page URL, with client tools and toolbar
        // type both set to 0.
        params.setUrl(AppUrls.screenCastPageUrl(course.id));
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Handles class renames posted on EventBus on the main thread. The open QR dialog is updated
     * only when it shows the old name and the new name is not blank. For example, a dialog showing
     * "A" with event A to B switches to B, while event C to D leaves it unchanged. The course
     * always reloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editClassName(ClassNameChangedEvent event) {
        if (qrCodeDialog != null && qrCodeDialog.isShowing()) {
            String srcClassName = event.getOldName();
            // 如果是当前修改了再刷新，如果不是当前的，不需要刷新
            String newClassName = event.getNewName();
            if (!StringUtils3.isBlank(newClassName)
                    && StringUtils3.isEqual(srcClassName, qrCodeDialog.getClazzName())) {
                qrCodeDialog.setClazzName(newClassName);
            }
        }

        loadCourseInfo();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Records an analytics event each time the activity is created around this fragment.
        MobclickAgent.onEvent(getContext(), "openTeacherCourse");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Course management result. RESULT_CANCELED with data merges the returned course, keeping
        // the current objectid and mappingcourseid but using the returned coursesetting. RESULT_OK
        // with data either finishes on deletion or replaces the course outright.
        if (requestCode == REQUEST_COURSE_MANAGE) {
            if (resultCode == Activity.RESULT_CANCELED && data != null) {
                Course courseManage = data.getParcelableExtra("course");
                if (data.getBooleanExtra("deleteCourse", false)) {
                    getActivity().finish();
                }
                courseManage.objectid = course.objectid;
                course.coursesetting = courseManage.coursesetting;
                courseManage.mappingcourseid = course.mappingcourseid;
                course = courseManage;
                refreshCourseHeader();
            } else if (resultCode == Activity.RESULT_OK && data != null) {
                //刷新封面信息
                if (data.getBooleanExtra("deleteCourse", false)) {
                    getActivity().finish();
                } else {
                    course = data.getParcelableExtra("course");
                    refreshCourseHeader();
                }
            }
        } else if (requestCode == REQUEST_CLAZZ_DETAIL) {
            // Class detail results are ignored in mode 1, where no header is shown to refresh.
            if (fromType == 1) {
                return;
            }
            // Here the returned course keeps the current coursesetting, objectid and
            // mappingcourseid, unlike the management branch, which takes the returned
            // coursesetting.
            if (resultCode == Activity.RESULT_CANCELED && data != null) {
                Course courseManager = data.getParcelableExtra("course");
                if (data.getBooleanExtra("deleteCourse", false)) {
                    getActivity().finish();
                }
                courseManager.coursesetting = course.coursesetting;
                courseManager.objectid = course.objectid;
                courseManager.mappingcourseid = course.mappingcourseid;
                course = courseManager;
                refreshCourseHeader();
            } else if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getBooleanExtra("deleteCourse", false)) {
                    getActivity().finish();
                }
            } else if (resultCode != ClassTaskActivity.DEFAULT_CODE) {
                getActivity().finish();
            }
        } else if (requestCode == REQUEST_CLAZZ_SORT) {
            // Sort and rename pages both use this code; the list order or names may have changed,
            // so the course reloads.
            loadCourseInfo();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered on attach and unregistered in onDestroy, so the @Subscribe handlers receive
        // events while the fragment lives.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        // The fragment's own click handler serves only the search bar, which opens the class
        // search activity.
        if (id == R.id.serach_bar_clazz) {
            openClazzSearch();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing calls wrap super.onCreate for the instrumentation library.
        NBSTraceEngine.startTracingInFragment(TeacherClazzListFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(TeacherClazzListFragment.class.getName());
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(TeacherClazzListFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.TeacherClazzListFragment", container);
        View rootView = inflater.inflate(R.layout.fragment_teacher_clazz_list, container, false);
        // The ViewModel is scoped to this fragment, so it lives across configuration changes of
        // the fragment.
        viewModel = ViewModelProviders.of(this).get(TeacherCourseModel.class);
        Bundle args = getArguments();
        if (args != null) {
            CourseParams args0 = args.getParcelable("params");
            chatCourseInfo = args.getParcelable("chatCourseInfo");
            // Without course params the host activity is finished and the bare view is returned
            // before initView, so no loading starts.
            if (args0 == null) {
                getActivity().finish();
                NBSFragmentSession.fragmentOnCreateViewEnd(TeacherClazzListFragment.class.getName(),
                        "com.elnoren.mobile.fanya.ui.TeacherClazzListFragment");
                return rootView;
            }
            // Skeleton course holding only id, name, mirror flag and fid; loadCourseDetail fills
            // in the rest.
            course = new Course();
            course.id = args0.getCourseId();
            course.name = args0.getCourseName();
            course.isMirror = args0.getMirror();
            course.fid = args0.getFid();
            fromType = args.getInt("from", 0);
        }
        // Order matters: initView assigns the views and adapter that initCurriculumTips and the
        // loaders' callbacks use.
        initView(rootView);
        initCurriculumTips();
        initCompleted();
        loadCourseData();
        observeChatAssociate();
        NBSFragmentSession.fragmentOnCreateViewEnd(TeacherClazzListFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.TeacherClazzListFragment");
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Undoes the EventBus registration from onAttach and the cast callback added in onResume.
        EventBus.getDefault().unregister(this);
        ClassCastScreenManager.getInstance().removeCallback(castStateListener);
        super.onDestroy();
    }

    /**
     * Reloads on a KeyValue event unless its key is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshCreateClazz(KeyValue keyValue) {
        if (keyValue.getKey() == null) {
            return;
        }
        loadCourseInfo();
    }

    /**
     * Wraps one URL as a single clarity entry typed "HD" with the HD label. An SD fallback URL
     * from playCloudVideo is labelled the same way.
     */
    private VideoItem buildVideoItem(String url) {
        VideoItem videoItem = new VideoItem();
        VideoAddress address = new VideoAddress();
        List<ClarityItem> carityItems = new ArrayList<>();
        ClarityItem clarityItem = new ClarityItem();
        clarityItem.setType("HD");
        clarityItem.setUrl(url);
        clarityItem.setClarityString(getString(R.string.clarity_HD));
        carityItems.add(clarityItem);
        address.setCarityList(carityItems);
        videoItem.setAddress(address);
        // The player gets an empty title.
        videoItem.setName("");
        return videoItem;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(TeacherClazzListFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(TeacherClazzListFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.TeacherClazzListFragment");
        super.onResume();
        // On resume the manager is called with isResume true and the current status, so a reached
        // "opened" status does not reopen the web page.
        startScreenCast(true);
        // Adds the cast-state listener; onDestroy removes it.
        ClassCastScreenManager.getInstance().addCallback(this, castStateListener);
        NBSFragmentSession.fragmentSessionResumeEnd(TeacherClazzListFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.TeacherClazzListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(TeacherClazzListFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.TeacherClazzListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(TeacherClazzListFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.TeacherClazzListFragment");
    }

    /**
     * Deletion happens only through the dialog's delete button; the cancel button has no listener.
     */
    private void confirmDeleteClazz(Clazz clazz) {
        CustomerDialog customerDialog = new CustomerDialog(getActivity());
        customerDialog.setMessage(getString(R.string.course_delete_message))
                .setOkButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteClazz(clazz);
                    }
                })
                .setCancelButton(R.string.comment_cancle, null);
        customerDialog.show();
    }

    /**
     * Calls the cast manager with the last known status.
     */
    private void startScreenCast(boolean isResume) {
        ClassCastScreenManager.getInstance().startCast(getContext(), "", isResume, screenCastStatus, new ScreenCastCallback() {
            @Override
            public void onStatusChanged(int status) {
                // Status 2 is never stored in screenCastStatus. It opens the course cast page only
                // when the user asked (isResume false), then the button is repainted from the
                // stored status.
                if (status == 2) {
                    if (!isResume) {
                        openCourseWebPage();
                    }
                } else {
                    screenCastStatus = status;
                }
                updateScreenCastButton();
            }

            @Override
            public void onConnecting() {
                // The control is disabled while connecting and enabled again on error.
                screenControlText.setEnabled(false);
                screenControlText.setClickable(false);
            }

            @Override
            public void onError(String msg) {
                screenControlText.setEnabled(true);
                screenControlText.setClickable(true);
            }
        });
    }

    /**
     * Confirms closing a running cast. The OK action reuses startScreenCast(false), handing the
     * manager the current status of 1.
     */
    private void showCloseScreenCastDialog() {
        CustomerDialog customerDialog = new CustomerDialog(getContext());
        customerDialog.setMessage(getResources().getString(R.string.close_ppt))
                .setOkButton(getResources().getString(R.string.screen_cast_status), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startScreenCast(false);
                    }
                })
                .setCancelButton(com.gartetor.R.string.dialog_cancel_button, null);
        customerDialog.show();
    }

    private CastStateListener castStateListener = new CastStateListener() {
        @Override
        public void onCastStateChanged(int castState) {
            // Cast state changes reported elsewhere are stored and shown on the button.
            screenCastStatus = castState;
            updateScreenCastButton();
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reports visibility changes to the instrumentation before passing them on.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, TeacherClazzListFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Loads the course by id so the forum can be opened for a course with no classes. Verification
     * reruns the call with the same type.
     */
    private void fetchClazzForum(int type) {
        LiveData<Resource2<Result>> liveData = viewModel.loadCourseById(course.id,
                new VerifyListener() {
                    @Override
                    public void onVerifyFinished() {
                        fetchClazzForum(type);
                    }
                }, this);
        liveData.observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                // Loading emissions are skipped. Success with status 1 opens the forum; a non-1
                // status shows the server message; a failed request shows the resource's own
                // error.
                if (!resource.isLoading()) {
                    if (resource.isSuccess()) {
                        if (resource.data.getStatus() == 1) {
                            openBbsPage(type);
                        } else {
                            ToastUtils2.showError(getActivity(), resource.data.getMessage());
                        }
                    } else {
                        resource.showError();
                    }
                }
            }
        });
    }

    private void openBbsPage(int type) {
        // Opens the course topic screen with the course bbsid, the given type and the current
        // class list.
        startActivity(GroupUtils.buildCourseTopicIntentNoDiscuss(getContext(), null,
                course.bbsid, null, course, 1, type, course.clazzList));
    }

    /**
     * Public entry for filtering classes by keyword. It ignores the call when there is no course,
     * the keyword is empty, or it equals the last one. For example "A" then "A" runs once, and ""
     * never clears a previous filter.
     */
    public void searchClazz(String keyword) {
        if (course == null) {
            return;
        }
        if (StringUtils3.isEmpty(keyword) || StringUtils3.isEqual(searchKeyword, keyword)) {
            return;
        }
        searchKeyword = keyword;
        clazzAdapter.setKeyword(searchKeyword);
        viewModel.loadClazzList(course, searchKeyword).observe(this, new Observer<List<Clazz>>() {
            @Override
            public void onChanged(@Nullable List<Clazz> list) {
                // Results replace the shared list in place so the adapter, which holds the same
                // list, sees them.
                clazzes.clear();
                clazzes.addAll(list);
                if (clazzes.isEmpty()) {
                    // An empty result reuses deleteTipText as a "no results" line, restyled to 17
                    // sp grey; that styling stays on the view afterwards.
                    deleteTipText.setText(getResources().getString(com.gartetor.R.string.common_no_search_result));
                    deleteTipText.setVisibility(View.VISIBLE);
                    deleteTipText.setTextSize(17);
                    deleteTipText.setTextColor(getResources().getColor(com.gartetor.R.color.gray_999999));
                } else {
                    deleteTipText.setVisibility(View.GONE);
                }
                clazzAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initCompleted() {

    }

    private void openEditClazz(Clazz clazz) {
        // Rename reuses the class creation page with the class id and current name filled in.
        Intent intent = new Intent(getActivity(), CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", course.id);
        bundle.putString("clazzid", clazz.id);
        bundle.putString("clazzname", clazz.name);
        bundle.putString("title", getString(R.string.teacher_class_name));
        intent.putExtras(bundle);
        // Shares the sort request code so the return triggers loadCourseInfo.
        startActivityForResult(intent, REQUEST_CLAZZ_SORT);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshCreateClazz(Placeholder placeholder) {
        loadCourseInfo();
    }

    /**
     * Deletes a class through the view model with the class id and 1. Verification reruns the same
     * delete.
     */
    private void deleteClazz(Clazz clazz) {
        LiveData<Resource2<CourseBaseResponse>> liveData
                = viewModel.loadCourseBase(course, clazz.id, 1, this, new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                deleteClazz(clazz);
            }
        });
        liveData.observe(this, new Observer<Resource2<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                if (!resource.isLoading()) {
                    if (resource.isSuccess()) {
                        if (resource.data != null) {
                            CourseBaseResponse courseBaseResponse = resource.data;
                            // A true status confirms deletion: toast, course list refresh, and a
                            // reload of this course. A false status shows the server message.
                            if (courseBaseResponse.isStatus()) {
                                ToastUtils2.showSuccess(getActivity(), getResources().getString(R.string.teacher_course_delete_clazz));
                                MyCourseManager.getInstance().refreshMyCourses(getContext(), TeacherClazzListFragment.this);
                                loadCourseInfo();
                            } else {
                                ToastUtils2.showError(getContext(), courseBaseResponse.getMsg());
                            }
                        }
                    } else {
                        // A failed request shows the resource's own error.
                        resource.showError();
                    }
                }
            }
        });
    }

    private void showClazzQrCode(Clazz clazz) {
        LiveData<Resource2<DataModel<CourseQrCode>>> liveData
                = viewModel.loadClazzQrCode(clazz, course.id);
        // Ignores loading emissions. A success with data opens the QR dialog, and a failure shows
        // the resource error.
        liveData.observe(this, resource -> {
            if (!resource.isLoading()) {
                if (resource.isSuccess()) {
                    if (resource.data != null) {
                        showQrCodeDialog(resource.data.getData(), clazz);
                    }
                } else {
                    resource.showError();
                }
            }
        });
    }

    /**
     * Applies the loaded course, then, if a chat is being linked, checks whether a class already
     * has the chat's id. No classes, or no match, opens the link dialog.
     */
    private void handleCourseLoaded(Course item) {
        applyCourse(item);
        if (chatCourseInfo == null) {
            return;
        }
        ArrayList<Clazz> clazzes = item.clazzList;
        boolean exists = false;
        if (clazzes != null && !clazzes.isEmpty()) {
            for (Clazz clazz : item.clazzList) {
                // Objects.equals makes two null chat ids count as a match.
                if (Objects.equals(chatCourseInfo.getChatid(), clazz.chatid)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                showAssociateChatDialog();
            } else {
                // A class already linked means no dialog; the course is applied again.
                applyCourse(item);
            }
        } else {
            showAssociateChatDialog();
        }
    }

    private void applyCourse(Course item) {
        // Nothing changes when the loaded course has a null class list; the list, flags and menus
        // keep their old values.
        if (item.clazzList != null) {
            CourseSessionRecorder.getInstance(getContext()).recordCourse(item);
            // The current course takes item's class list first, so the ids sent are those of
            // the loaded course.
            course.clazzList = item.clazzList;
            syncCourseClazzes();
            // The shared list is refilled in place, then the adapter's mode, the menus and the
            // tips are refreshed from it.
            clazzes.clear();
            clazzes.addAll(item.clazzList);
            clazzAdapter.setMode(course.isMirror);
            // Marks the first successful load so later reloads skip the full-screen loading view.
            courseLoaded = true;
            refreshAuthorityMenu();
            clazzAdapter.notifyDataSetChanged();
            updateCurriculumTipsVisibility();
            if (clazzes.isEmpty()) {
                // The empty-class prompt only appears when coursestate is 0. With any other state
                // and no classes, the message keeps its previous visibility.
                if (item.coursestate == 0) {
                    String text1 = getString(R.string.course_create_class_tag1);
                    String text2 = getString(R.string.course_create_class_tag2);
                    String text3 = getString(R.string.course_create_class_tag3);
                    SpannableStringBuilder builder = new SpannableStringBuilder(text1 + text2 + text3);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF0099ff"));
                    // Only the middle part is colored. For example parts of lengths 4, 3 and 2
                    // color indexes 4 to 7 of the joined text.
                    builder.setSpan(colorSpan, text1.length(), text1.length() + text2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    noClazzMessageText.setText(builder);
                    // Tapping the prompt goes through clickListener, which opens class creation.
                    noClazzMessageText.setOnClickListener(clickListener);
                    noClazzMessageText.setVisibility(View.VISIBLE);
                }
            } else {
                noClazzMessageText.setVisibility(View.GONE);
            }
        }
    }

    private SwipeMenuItem buildPopup(String text, int color) {
        // Width is the label measured at 16 sp plus 24 dp of padding. For example a 64 px label at
        // density 2 gives 64 + 48 = 112 px.
        textPaint.setTextSize(DensityUtils.sp2px(getContext(), 16.0F));
        int width = (int) textPaint.measureText(text) + DensityUtils.dp2px(getContext(), 24.0F);
        // A height of -1 is the value of ViewGroup.LayoutParams.MATCH_PARENT.
        return new SwipeMenuItem(getContext()).setBackgroundColor(color).setText(text).setTextColor(Color.WHITE).setTextSize(16).setWidth(width).setHeight(-1);
    }

    private void showQrCodeDialog(CourseQrCode data, Clazz clazz) {
        // A reply without QR data opens nothing.
        if (data == null) {
            return;
        }

        // The dialog is reused, so every field is overwritten on each show. Its class name is what
        // editClassName compares against.
        if (qrCodeDialog == null) {
            qrCodeDialog = new QrCodeDialog(getContext());
        }
        qrCodeDialog.setQrCode(data);
        qrCodeDialog.setClazzId(clazz.id);
        qrCodeDialog.setClazzName(clazz.name);
        qrCodeDialog.setCourseName(course.name);
        qrCodeDialog.setCourse(course);
        qrCodeDialog.setEditable(false);
        qrCodeDialog.show();
    }

    private void showAssociateChatDialog() {
        CustomerDialog customerDialog = new CustomerDialog(getActivity());
        // Message built from the chat's course name and a format string resource.
        customerDialog.setMessage(String.format(getResources().getString(R.string.chat_associate_clazz), chatCourseInfo.getCoursename()))
                .setOkButton(getResources().getString(R.string.associate), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The class name sent is the chat's course name, or "" when that is
                            // empty.
                            String clazzName = "";
                            if (!StringUtils3.isEmpty(chatCourseInfo.getCoursename())) {
                                clazzName = chatCourseInfo.getCoursename();
                            }
                            viewModel.observeCourseResult(TeacherClazzListFragment.this, course,
                                    chatCourseInfo.getChatid(), clazzName);
                        } catch (Exception e) {
                            // Exceptions from the request are printed and swallowed so a dialog
                            // click cannot crash the screen.
                            e.printStackTrace();
                        }

                    }
                }).setCancelButton(getResources().getString(R.string.cancel), null);
        customerDialog.show();
    }

    private void openClazzTask(Clazz clazz, int requestCode) {
        Intent intent = new Intent(getActivity(), ClassTaskActivity.class);
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("courseAuthority", courseAuthority);
        // A request code of -1 starts the page without expecting a result; any other code routes
        // its result to onActivityResult.
        if (requestCode == -1) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Dispatches a header tab by comparing its title with the string resources used in
     * refreshHeaderItems. A blank title or an unmatched title does nothing.
     */
    private void handleHeaderClick(HeaderItem item) {
        String title = item.getTitle();
        if (StringUtils3.isBlank(title)) {
            return;
        }

        if (StringUtils3.isEqual(getResources().getString(R.string.course_ppt), title)) {
            openClassPpt();
            CourseMenuTracker.openLessonPlans();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_chapter), title)) {
            CourseMenuTracker.openChapters();
            openCourseKnowledge();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_teacher_resource), title)) {
            CourseMenuTracker.openMaterials();
            openCourseData();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_teacher_notice), title)) {
            CourseMenuTracker.openNotifications();
            openNoticeOrHint();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_homework), title)) {
            CourseMenuTracker.openHomework();
            openHomework();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_exam), title)) {
            CourseMenuTracker.openExams();
            openPublishedPage();
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_discuss), title)) {
            CourseMenuTracker.openDiscussion();
            // Discussion passes the course bbsid, no content and type -1.
            openBbsForum(course.bbsid, null, -1);
        } else if (StringUtils3.isEqual(getResources().getString(R.string.course_teacher_statistic), title)) {
            CourseMenuTracker.openStatistics();
            openStatistics();
        } else if (Objects.equals(getResources().getString(R.string.teach_course_ware), title)) {
            openCourseWare();
        }
    }

    private void openBbsForum(String bbsid, String content, int bufId) {
        // An empty bbsid only shows a toast. With classes the topic screen opens at once; without
        // classes the course is fetched first through fetchClazzForum.
        if (!StringUtils3.isEmpty(bbsid)) {
            if (course.clazzList != null && !course.clazzList.isEmpty()) {
                startActivity(GroupUtils.buildCourseTopicIntentNoDiscuss(getContext(), null,
                        course.bbsid, null, course, 1, bufId, course.clazzList));
            } else {
                fetchClazzForum(bufId);
            }
        } else {
            ToastUtils2.showToast(getActivity(), "课程bbsid不能为空");
        }
    }

    /**
     * Sets only the "params" argument, so "from" reads as 0 and chatCourseInfo stays null for a
     * fragment built here.
     */
    public static TeacherClazzListFragment newInstance(CourseParams params) {
        TeacherClazzListFragment fragment = new TeacherClazzListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("params", params);
        fragment.setArguments(bundle);
        return fragment;
    }
}
