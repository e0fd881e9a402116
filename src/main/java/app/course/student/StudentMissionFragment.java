/*
 * Shows a student's course missions as group header rows, each followed by its mission rows, for
 * one class or chapter, and sends a tap on a mission to the screen its activity type calls for.
 * The course and class arrive through a sticky CourseEvent, which must reach onDataRecieve before
 * onCreateView reads it. onCreateView then builds the header labels, adapter and footer and starts
 * loadMissions, whose result flows through handleMissionList into rebuildMissionList. Read state
 * is shared through missionItems and the TaskRedCount database: rebuildMissionList derives it,
 * markRead saves it, and countUnread feeds the host activity's badge. A long click removes a group
 * from missionItems, and the footer's expand tip appends it back at the end.
 */
package app.course.student;

import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.CourseMissionFooter;
import com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.fanya.aphone.ui.course.CourseExamWorkLabel;
import com.elnoren.fanya.aphone.ui.course.CourseMissionAdapter;
import com.elnoren.fanya.aphone.ui.course.CourseTopicLabel;
import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.aphone.ui.course.StudentCurriculumCourseActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseMissionItem;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.fanya.common.model.StudentMission;
import com.elnoren.fanya.common.model.StudentMissionData;
import com.elnoren.fanya.common.model.StudentMissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.chat.ui.LargeCourseMessageActivity;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.course.persistence.db.TaskRedCount;
import com.elnoren.mobile.course.persistence.db.TaskRedCountDatabase;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.simple.ExtendPlayerActivity;
import com.gartetor.loader.Result;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.BaseFragment;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.attachment.videoupload.ConversationManager;
import app.cache.store.Logger2;
import app.live.push.CastHelper;
import app.live.push.LiveLauncher;
import app.live.push.LiveManager;
import app.assistant.event.CourseEvent;
import app.course.live.CourseDataRepository;
import app.course.live.CourseTaskRepository;
import app.course.track.CourseJsonParams;
import app.course.track.CourseMenuTracker;
import app.group.listing.GroupUtils;
import app.group.listing.TopicNavigator;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.cloud.audio.DalneTiaFileHelper;
import app.cloud.audio.SubjectAudioManager;
import app.launch.ResourceOpener;
import app.datalist.ListRequestCodes;
import app.api.ApiUrls;
import app.web.WebLauncher;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// mission fragment for a class/chapter: load lists, handle open actions, jump to editor/live/video
@NBSInstrumented
public class StudentMissionFragment extends BaseFragment {

    /**
     * Groups from the last successful load. rebuildMissionList flattens them and
     * appendMissionGroups reads them again to restore a folded group. They are replaced only when
     * the server returns a non-null list.
     */
    public List<StudentMissionData> studentDataList = new ArrayList<>();
    /**
     * The adapter holds this same list instance, so it is always cleared and refilled in place,
     * never reassigned. Rows of type 24720 carry a group and rows of type 24721 carry a mission.
     */
    public List<CourseMissionItem> missionItems = new ArrayList<>();
    public SwipeRecyclerView recyclerView;
    public CourseMissionAdapter adapter;
    public CourseMissionFooter footer;
    public CourseTopicLabel topicLabel;
    public CourseExamWorkLabel examLabel;
    public TextView emptyView;
    public View loadingView;
    /**
     * Filled by the sticky subscriber. Registration in onCreateView delivers an already posted
     * sticky CourseEvent, so this is set before course and clazz are read from it.
     */
    public CourseEvent pendingData;
    /**
     * A null authority shows the discussion label and allows the bbs status check, but hides the
     * exam/work label.
     */
    public CourseAuthority authority;
    public Course course;
    public Clazz clazz;
    /**
     * The cloud file last passed to playCloudVideo. selectCloudFile builds its playlist from it,
     * so it must be set before playCloudAudio runs.
     */
    public YunPan yunPan;
    public String joinTime;
    public String chapterId;
    /**
     * The "ext" string from the last successful mission load's raw JSON. It is sent to web pages,
     * resources and the note editor, and encodeExt URL-encodes it for query strings.
     */
    public String analysisExt;
    public boolean showDivider = true;
    /**
     * Becomes true after the first load that reaches the server successfully, even if the server
     * status is not 1; isLoaded exposes it.
     */
    public boolean loaded = false;
    /**
     * The group header last long-clicked. setGroupFolded and appendMissionGroups read it, and a
     * successful user refresh clears it.
     */
    public CourseMissionItem selectedItem;
    public NBSTraceUnit traceUnit;

    /**
     * onCreateView reads authority, joinClazzTime and showDivider from these arguments. Course and
     * class are not among them; they come from the sticky event.
     */
    public static StudentMissionFragment newInstance(Bundle bundle) {
        StudentMissionFragment fragment = new StudentMissionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    /**
     * Request code for the note screen, which is started for a result.
     */
    public static final int REQUEST_NOTE = 34448;

    /**
     * Reads aid from the mission's extra JSON and opens the note screen with course, class, ext,
     * role and a from-code. A missing aid becomes an empty string through optString. Malformed
     * JSON is only logged and nothing opens.
     */
    private void openNoteEditor(final String extraInfo) {
        try {
            JSONObject jsonObject = new JSONObject(extraInfo);
            String aid = jsonObject.optString("aid");

            Intent intent = new Intent(getContext(), ShowNoteActivity.class);
            intent.putExtra("courseId", course.id);
            if (clazz != null) {
                intent.putExtra("classId", clazz.id);
            }
            if(StringUtils2.isNotEmpty(analysisExt)) {
                intent.putExtra("analysisExt", analysisExt);
            }
            intent.putExtra("editorName", course.name);
            // Concatenating with an empty string keeps the extra a String.
            intent.putExtra("teachPlanId", ""+aid);
            intent.putExtra("role", course.role);
            intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode57);
            startActivityForResult(intent, REQUEST_NOTE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(StudentMissionFragment.class.getName(),
                "com.elnoren.fanya.aphone.ui.course.StudentMissionFragment", container);
        View rootView = inflater.inflate(R.layout.fragment_student_mission, container, false);
        // Registration comes before reading pendingData because the sticky event is delivered
        // during register. The guard avoids registering twice when the view is recreated, which
        // EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (getArguments() != null) {
            authority = getArguments().getParcelable("authority");
            joinTime = getArguments().getString("joinClazzTime");
            showDivider = getArguments().getBoolean("showDivider", true);
        }
        // Values from the event replace any course or clazz already on the fields.
        if (pendingData != null) {
            course = pendingData.getCourse();
            clazz = pendingData.getClazz();
        }
        // Without both a course and a class the host activity is finished and the bare layout is
        // returned, so initView never runs and the view fields stay null.
        if (course == null || clazz == null) {
            ToastUtils2.showToast(getContext(), "参数错误");
            getActivity().finish();
            NBSFragmentSession.fragmentOnCreateViewEnd(StudentMissionFragment.class.getName(),
                    "com.elnoren.fanya.aphone.ui.course.StudentMissionFragment");
            return rootView;
        }
        initView(rootView);
        // Courses whose app value is 1 skip the first load. Their list stays empty until something
        // calls loadMissions.
        if (course != null
                && course.app != 1) {
            loadMissions(false);
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(StudentMissionFragment.class.getName(),
                "com.elnoren.fanya.aphone.ui.course.StudentMissionFragment");
        return rootView;
    }


    /**
     * Builds the list with up to two header labels, a footer that starts hidden, and the adapter
     * bound to missionItems. Authority and showDivider must already be read from the arguments.
     */
    private void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.rv_mission);
        loadingView = rootView.findViewById(com.gartetor.R.id.loading);
        loadingView.setVisibility(View.GONE);
        footer = new CourseMissionFooter(getContext());
        topicLabel = new CourseTopicLabel(getContext());
        topicLabel.setLogo(R.drawable.ic_course_topic);
        examLabel = new CourseExamWorkLabel(getContext());
        examLabel.setLogo(R.drawable.ic_course_work_exam);
        examLabel.setShowDivider(showDivider);
        examLabel.setTvLabel(getResources().getString(R.string.course_exam_test));
        examLabel.setStudentCourseAuthority(authority);
        examLabel.setOnClickListener(new CourseExamWorkLabel.OnLabelClickListener() {
            @Override
            public void onClick() {
                CourseMenuTracker.openStudentHomeworkExam();
                openCourseEntry();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With no authority the discussion label is shown; with one, getPhoneDiscuss must be 1.
        if (authority == null
                || authority.getPhoneDiscuss() == 1) {
            recyclerView.addHeaderView(topicLabel);
        }
        // The exam/work label needs an authority whose phone exam or phone work flag is 1. For
        // example, exam 0 and work 1 shows it, while a null authority hides it.
        if (authority != null
                && (authority.getPhoneExam() == 1
                || authority.getPhoneWork() == 1)) {
            recyclerView.addHeaderView(examLabel);
        }
        topicLabel.setOnClickListener(new CourseTopicLabel.OnLabelClickListener() {
            @Override
            public void onClick() {
                CourseMenuTracker.openStudentTopicDiscussion();
                openCourseGroup();
            }
        });
        // The footer stays attached for the fragment's life; only its tips change, through
        // updateFooter and setGroupFolded.
        recyclerView.addFooterView(footer);
        footer.hide();
        // Re-checks the end tip each time the scroll state changes, because the visible range may
        // have moved.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateFooter();
            }
        });
        // The adapter is given missionItems itself, so later in-place changes plus
        // notifyDataSetChanged are enough to refresh it.
        adapter = new CourseMissionAdapter(getContext(), missionItems);
        adapter.setShowDivider(showDivider);
        recyclerView.setAdapter(adapter);
        adapter.setItemListener(itemListener);
        emptyView = rootView.findViewById(R.id.tv_empty);
    }

    public CourseMissionAdapter.ItemListener itemListener = new CourseMissionAdapter.ItemListener() {
        @Override
        public void onItemClick(CourseMissionItem item) {
            // Only mission rows open anything; tapping a group header does nothing, and a long
            // click on a group header starts a fold.
            if (item.getType() == 24721) {
                onMissionClick(item.getMission());
            }
        }

        @Override
        public void onItemLongClick(CourseMissionItem item) {
            // Only group headers carry a group, so only they start a fold.
            if (item.getType() == 24720) {
                // Stored before folding because setGroupFolded and a later appendMissionGroups
                // both read it.
                selectedItem = item;
                foldGroup(item);
            }
        }
    };

    /**
     * Being sticky, an event posted before this fragment exists is still delivered at
     * registration. It only stores the event; course and clazz are copied from it only in
     * onCreateView.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDataRecieve(CourseEvent data) {
        if (data == null) {
            return;
        }
        pendingData = data;
    }

    @Override
    public void onDestroy() {
        // Clears every sticky event on the default bus, not just CourseEvent, before
        // unregistering.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(StudentMissionFragment.class.getName(),
                "com.elnoren.fanya.aphone.ui.course.StudentMissionFragment");
        super.onResume();
        // Both status checks run on every resume, so the red dots reflect changes made on screens
        // opened from here. loadBbsStatus also needs a bbs id and checks it itself.
        if(isDiscussEnabled()) {
            loadBbsStatus();
        }
        loadExamStatus();
        NBSFragmentSession.fragmentSessionResumeEnd(StudentMissionFragment.class.getName(),
                "com.elnoren.fanya.aphone.ui.course.StudentMissionFragment");
    }

    /**
     * Asks the repository for the class's exam status and shows the exam label's red dot when the
     * payload is exactly 1. It needs clazz and its course, and returns early without them.
     */
    private void loadExamStatus() {
        if (clazz == null
                || clazz.course == null) {
            return;
        }
        CourseDataRepository repository = CourseDataRepository.getInstance(getContext());
        repository.fetchExamStatus(this, clazz.course.id, clazz.id, clazz.cpi)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> result) {
                        // Returns on both loading and failure, so this observer never shows the
                        // spinner and never reports an error.
                        if (result.isLoading() || !result.isSuccess()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        // 请求成功
                        if (result.isSuccess()) {
                            // A status other than 1, or missing data, leaves the dot as it is.
                            if (!(result.data != null && result.data.getStatus() == 1)) {
                                return;
                            }
                            // The payload is unboxed as an int. Any count other than 1, such as 0
                            // or 2, hides the dot.
                            int count = (int) result.data.getData();
                            if (count == 1) {
                                examLabel.showRedDot();
                            } else {
                                examLabel.hideRedDot();
                            }
                        }
                    }
                });
    }

    /**
     * A null authority counts as enabled; otherwise getDiscuss must equal 1.
     */
    private boolean isDiscussEnabled() {
        return authority == null || authority.getDiscuss() == 1;
    }

    /**
     * With no chapterId the class id is sent in the chapter position. needToast marks a user
     * refresh: it ends the host's refresh animation, shows a failure, and on success drops any
     * selected folded group, since the rebuilt list no longer contains the folded state.
     */
    public void loadMissions(final boolean needToast) {
        if (clazz == null) {
            return;
        }
        String id;
        // For example, a null or "" chapterId sends clazz.id in its place.
        if (StringUtils3.isEmpty(chapterId)) {
            id = clazz.id;
        } else {
            id = chapterId;
        }
        CourseDataRepository repository = CourseDataRepository.getInstance(getContext());
        // clazz.course must be non-null here. The observer is bound to this fragment's lifecycle,
        // so callbacks stop once it is destroyed.
        repository.fetchMissions(clazz.course.id, id, joinTime).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> result) {
                // A loading state shows the spinner. Every other state hides it before branching.
                if (result.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // 请求成功
                if (result.isSuccess()) {
                    // Set on transport success; handleMissionList still checks the server status
                    // separately.
                    loaded = true;
                    if (needToast) {
                        if(getContext() instanceof StudentCourseActivity) {
                            ((StudentCourseActivity)getContext()).finishRefresh();
                        } else if(getContext() instanceof StudentCurriculumCourseActivity) {
                            ((StudentCurriculumCourseActivity)getContext()).finishRefresh();
                        }
                        selectedItem = null;
                    }
                    handleMissionList(result.data, needToast);
                } else if (needToast) {
                    if(getContext() instanceof StudentCourseActivity) {
                        ((StudentCourseActivity)getContext()).finishRefresh();
                    } else if(getContext() instanceof StudentCurriculumCourseActivity) {
                        ((StudentCurriculumCourseActivity)getContext()).finishRefresh();
                    }
                    // Errors are surfaced only for user refreshes. A failed silent load leaves the
                    // current rows and shows nothing.
                    result.handleError();
                }
            }
        });
    }

    /**
     * Adds ext=<encoded analysisExt> to the url. With neither '?' nor "#INNER" it is appended as a
     * query, so "/view" becomes "/view?ext=E". Otherwise it is inserted between the part before
     * the first '?' or first '#' and the rest. An empty analysisExt still adds "ext=" with no
     * value.
     */
    private String appendExt(String url) {
        String ext = encodeExt();
        StringBuilder urlBuilder = new StringBuilder();
        if (url.contains("?")) {

            int index= url.indexOf("?");
            String host= url.substring(0, index);
            String content= url.substring(index + 1);

            urlBuilder.append(host).append("&ext="+ext).append("&"+content);
        } else if (url.contains("#INNER")) {
            int index= url.indexOf("#");
            String host= url.substring(0, index);
            String content= url.substring(index);
            urlBuilder.append(host).append("&ext="+ext).append(content);
        } else {
            urlBuilder.append(url).append("?ext="+ext);
        }
        return urlBuilder.toString();
    }

    /**
     * Status 1 refreshes analysisExt from the raw JSON and replaces the stored groups before
     * rebuilding. Any other status only toasts the server message and keeps the previous rows.
     */
    private void handleMissionList(Result result, boolean needToast) {
        if (result.getStatus() == 1) {
            /// get ext
            String rawData = result.getRawData();
            // A missing raw body or a parse failure leaves the previous analysisExt in place.
            if(StringUtils2.isNotEmpty(rawData)) {
                try {
                    JSONObject jsonObject = new JSONObject(result.getRawData());
                    analysisExt = jsonObject.optString("ext");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A null clazz.course skips the rebuild entirely, leaving the old rows and footer
            // untouched.
            if (clazz.course != null) {
                List<StudentMissionData> list = (List<StudentMissionData>) result.getData();
                // A null data list keeps the previous groups but still rebuilds. That recomputes
                // read state and shows any folded group expanded again.
                if (list != null) {
                    studentDataList.clear();
                    studentDataList.addAll(list);
                }
                rebuildMissionList(needToast);
                updateFooter();
            }
        } else {
            ToastUtils2.showToast(getContext(), result.getMessage(), true);
        }
    }

    /**
     * Flattens each group into a header row followed by its mission rows, working out each
     * mission's read flag and counting unread ones for the host badge. A group whose child list is
     * null or empty adds no rows, not even a header. The result replaces missionItems completely,
     * so every header is unfolded.
     */
    private void rebuildMissionList(boolean needToast) {
        List<CourseMissionItem> list = new ArrayList<>();
        int unreadCount = 0;
        for (int i = 0; i < studentDataList.size(); i++) {
            StudentMissionData data = studentDataList.get(i);
            StudentMissionGroup studentMissionGroup = data.getGroup();
            List<StudentMission> childList = data.getChildList();
            if (childList != null && childList.size() > 0) {
                CourseMissionItem item1 = new CourseMissionItem();
                item1.setType(24720);
                item1.setGroup(studentMissionGroup);
                item1.setFold(false);
                list.add(item1);
            }
            if (childList == null) {
                continue;
            }
            for (StudentMission mission : childList) {
                // One synchronous database lookup per mission, keyed by the current account's puid
                // and the mission id.
                TaskRedCount redCount = TaskRedCountDatabase.getInstance(getContext()).getTaskRedCountDao()
                        .getTaskRedCount(AccountManager.getInstance().getCurrentAccount().getPuid(), mission.getId());
                // Only missions with status 1 that started no earlier than a week ago can be
                // unread. For example, one that started eight days ago is always marked read (1).
                if (mission.getStartTime() >= getWeekAgoMillis() && mission.getStatus() == 1 ) {
                    // 1 - 已读， 0 - 未读
                    try {
                        // No stored record means unread (0).
                        if (redCount == null) {
                            mission.setIsLook(0);
                        } else if(Long.parseLong(mission.getId()) > 0) {
                            if (Objects.equals(redCount.getAid(), mission.getId())) {
                                mission.setIsLook(redCount.getRead());
                            } else {
                                mission.setIsLook(0);
                            }
                        } else {
                            mission.setIsLook(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mission.setIsLook(1);
                    }
                } else {
                    mission.setIsLook(1);
                }
                CourseMissionItem item = new CourseMissionItem();
                item.setType(24721);
                // Counted after the flag is settled, so this total matches what countUnread would
                // return for the new rows.
                if (mission.getIsLook() == 0) {
                    unreadCount++;
                }
                item.setMission(mission);
                list.add(item);
            }
        }
        // Refilled in place because the adapter holds this exact list.
        missionItems.clear();
        missionItems.addAll(list);
        if (missionItems.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            footer.hide();
        } else {
            emptyView.setVisibility(View.GONE);
            footer.hideEndTip();
        }
        // Only the two known host activities get the unread count; any other host receives no
        // badge update.
        if(getContext() instanceof StudentCourseActivity) {
            ((StudentCourseActivity)getContext()).updateBadgeCount(unreadCount);
        } else if(getContext() instanceof StudentCurriculumCourseActivity) {
            ((StudentCurriculumCourseActivity)getContext()).updateBadgeCount(unreadCount);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the current moment minus seven calendar days, keeping the time of day. Calendar
     * normalises a day-of-year below 1 into the previous year; for example, day 3 becomes day 361
     * of a 365-day year, or 362 of a leap year.
     */
    public long getWeekAgoMillis() {
        Calendar calendar = Calendar.getInstance();
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.set(Calendar.DAY_OF_YEAR, dayOfYear - 7);
        return calendar.getTimeInMillis();
    }

    // shows the end tip only when the missions do not fit into the visible range
    private void updateFooter() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        // Header and footer views are subtracted, so itemCount covers only group and mission rows.
        // The visible positions still include headers.
        int itemCount = recyclerView.getOriginAdapter().getItemCount()
                - recyclerView.getHeaderCount() - recyclerView.getFooterCount();
        int visibleCount = lastVisiblePosition - firstVisiblePosition;
        // Example: 20 rows with positions 0 to 7 visible gives visibleCount 7, and 20 > 7 shows
        // the tip. With two headers, 5 rows and the footer all on screen, positions 0 to 7 give
        // visibleCount 7 and itemCount 5, so the tip hides. A value of -1 means nothing is laid
        // out.
        if (visibleCount > 1 && itemCount > visibleCount && lastVisiblePosition != -1) {
            footer.showEndTip();
        } else {
            footer.hideEndTip();
        }
    }

    /**
     * Plays the single file held in yunPan, which playCloudVideo sets just before calling here.
     */
    private void playCloudAudio() {
        selectCloudFile();
    }

    /**
     * Needs a class with a bbs id. A successful reply goes to updateTopicLabel; failures only hide
     * the spinner.
     */
    private void loadBbsStatus() {
        if (clazz == null
                || StringUtils3.isEmpty(clazz.bbsid)) {
            return;
        }
        CourseDataRepository repository = CourseDataRepository.getInstance(getContext());
        repository.fetchBbsStatus("", clazz.id, clazz.bbsid).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> result) {
                // 加载中
                if (result.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // 请求成功
                if (result.isSuccess()) {
                    updateTopicLabel(result.data);
                }
            }
        });
    }

    /**
     * A status other than 1, or null data, leaves the topic label unchanged.
     */
    private void updateTopicLabel(Result result) {
        if (result.getStatus() == 1) {
            CourseTopicLabel.GroupRecentData data = (CourseTopicLabel.GroupRecentData) result.getData();
            if (data != null) {
                topicLabel.setRecentData(data);
            }
        }
    }

    /**
     * Opens a one-image viewer at index 0 on the object's http address. A non-1 status, missing
     * data or a blank address all show the same error toast.
     */
    private void openImageViewer(Result result) {
        if (result.getStatus() == 1) {
            CloudObject data = (CloudObject) result.getData();
            if (data != null
                    && !StringUtils3.isEmpty(data.getHttp())) {
                ArrayList<String> urls = new ArrayList<>();
                urls.add(data.getHttp());
                TopicImageViewerActivity.startWithUrls(getContext(), urls, 0);
            } else {
                ToastUtils2.showToast(getContext(), "获取图片地址出错！");
            }
        } else {
            ToastUtils2.showToast(getContext(), "获取图片地址出错！");
        }
    }

    /**
     * Marks the header folded, then removes from missionItems every mission row whose groupId
     * matches and every header with that group id, including the long-clicked header itself. The
     * whole group disappears, and the footer's expand tip set by setGroupFolded becomes the way
     * back. Every row not of type 24721 is treated as a header and must carry a group.
     */
    private void foldGroup(CourseMissionItem item) {
        item.setFold(true);
        StudentMissionGroup group = item.getGroup();
        Iterator<CourseMissionItem> iterator = missionItems.iterator();
        while (iterator.hasNext()) {
            CourseMissionItem next = iterator.next();
            if (next.getType() == 24721) {
                if (next.getMission().getGroupId() == group.getId()) {
                    iterator.remove();
                }
            } else {
                StudentMissionGroup group1 = next.getGroup();
                if (group.getId() == group1.getId()) {
                    iterator.remove();
                }
            }
        }
        setGroupFolded(true);
    }

    private void openCourseGroup() {
        if (course.clazzList == null) {
            course.clazzList = new ArrayList<>();
        }
        // When the course lists no classes, a copy of this class with name, id, chat id and bbs id
        // is added. The course object keeps that entry afterwards.
        if (course.clazzList.isEmpty()) {
            Clazz c = new Clazz();
            c.name = clazz.name;
            c.id = clazz.id;
            c.chatid = clazz.chatid;
            c.bbsid = clazz.bbsid;
            course.clazzList.add(c);
        }
        // Opens the course topic list for this class's bbs id, with the class list built above.
        Intent intent = GroupUtils.buildCourseTopicIntentNoDiscuss(getContext(), null, clazz.bbsid, null, course, 0, 0, course.clazzList);
        if (this.clazz != null && course != null) {
            ConversationManager manager = ConversationManager.getInstance(getContext());
            ChatCourseInfo info = manager.buildCourseInfo(clazz, false);
            // The chat info and from-code are attached only when ConversationManager can build
            // info for the class.
            if (info != null) {
                intent.putExtra(ListRequestCodes.extraFrom2, ListRequestCodes.requestCode54);
                intent.putExtra("clazzData", info);
            }
        }
        startActivity(intent);
    }

    /**
     * Mirror courses (isMirror 1) open the student work skip URL built from class and course ids.
     * Other courses open the work task list URL, which also takes the class cpi.
     */
    private void openCourseEntry() {
        if (course.isMirror == 1) {
            String url = ApiUrls.getStuWorkSkipUrl(clazz.id, course.id);
            WebLauncher.openUrl(getActivity(), "", url);
        } else {
            String url = ApiUrls.workTaskListUrl(clazz.id, course.id, clazz.cpi);
            WebLauncher.openUrl(getActivity(), "", url);
        }
    }

    /**
     * First settles read state, then dispatches on activeType. 17 checks live status, 44 opens a
     * resource, 5 a discussion topic, 27 a chat group or page, 34 and 45 a notice, 46 a course
     * chat, 48 a chapter, 58 the note editor, and any other type a web page. A mission without an
     * id is marked read only in memory, with an immediate badge recount.
     */
    private void onMissionClick(StudentMission mission) {
        if (StringUtils3.isEmpty(mission.getId())){
            mission.setIsLook(1);
            adapter.notifyDataSetChanged();
            if(getContext() instanceof StudentCourseActivity) {
                ((StudentCourseActivity)getContext()).updateBadgeCount(countUnread());
            } else if(getContext() instanceof StudentCurriculumCourseActivity) {
                ((StudentCurriculumCourseActivity)getContext()).updateBadgeCount(countUnread());
            }
        }else{
            // Missions with an id are saved as read first. Their row and badge change only when
            // the save reports success, which may be after the screen below has opened.
            if(mission.getIsLook() == 0){
                markRead(mission);
            }
        }
        if (mission.getActiveType() == 17) {
            playLive(mission);
        } else if(mission.getActiveType() == 44){
            openResource(mission);
        } else if (mission.getActiveType() == 5) {
            try {
                CourseMenuTracker.openStudentTaskDiscussion();
                String extraInfo = mission.getExtraInfo();
                if (!StringUtils3.isEmpty(extraInfo)) {
                    JSONObject jsonObject = new JSONObject(extraInfo);
                    String groupId = jsonObject.optString("groupId");
                    String topicId = jsonObject.optString("topicId");
                    // A missing or non-numeric topicId makes Long.valueOf throw. The catch below
                    // swallows it, so nothing opens.
                    openTopic("", groupId, Long.valueOf(topicId));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mission.getActiveType() == 27) {
            try {
                String extraInfo = mission.getExtraInfo();
                // A null or malformed extraInfo throws here and is caught below, so nothing opens.
                JSONObject jsonObject = new JSONObject(extraInfo);
                String chatId = jsonObject.optString("chatId");
                // Status 1 checks the chat group before choosing between the class chat and the
                // page. Any other status goes straight to the mission's page.
                if (mission.getStatus() == 1) {
                    openChatGroup(chatId, mission);
                } else {
                    openWebPage("", mission.getUrl());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mission.getActiveType() == 34
       || mission.getActiveType() == 45) {
            String extraInfo = mission.getExtraInfo();
            // Notices need non-empty extra info; openNotice then handles the two types
            // differently.
            if (!StringUtils3.isEmpty(extraInfo)) {
                openNotice(extraInfo, mission.getActiveType());
            }
        } else if (mission.getActiveType() == 46) {
            String extraInfo = mission.getExtraInfo();
            if (!StringUtils3.isEmpty(extraInfo)) {
                openCourseChat(mission, extraInfo);
            }
        } else if (mission.getActiveType() == 48) {
            // Chapter missions pass their extra info unchecked; openChapterDetail returns when it
            // lacks chapter data.
            openChapterDetail(mission, mission.getExtraInfo());
        } else if (mission.getActiveType() == 58) {
            openNoteEditor(mission.getExtraInfo());
        } else {
            // Type 30 appends from=1 with '&'. For example, "u?x=1" becomes "u?x=1&from=1".
            if (mission.getActiveType() == 30) {
                openWebPage("", mission.getUrl() + "&from=1");
            } else {
                openWebPage("", mission.getUrl());
            }
        }
    }

    /**
     * Parses resourceData from the mission's extra JSON into a Resource; a blank extra or blank
     * resourceData opens nothing. A resource whose cataid equals the value below goes to
     * openResourceData for cloud-file handling. Every other resource opens through ResourceOpener,
     * carrying an analysis map when analysisExt is set.
     */
    private void openResource(StudentMission mission) {
        try {
            String extraInfo = mission.getExtraInfo();
            if (StringUtils3.isBlank(extraInfo)) {
                return;
            }
            JSONObject object = new JSONObject(extraInfo);
            String resourceString = object.optString("resourceData");
            if (StringUtils3.isBlank(resourceString)) {
                return;
            }
            Gson gson = GsonProvider.getGson();
            Resource resource = !(gson instanceof Gson) ? gson.fromJson(resourceString, Resource.class)
                    : NBSGsonInstrumentation.fromJson(gson, resourceString, Resource.class);
            if (StringUtils3.equals(resource.getCataid(), "100000019")) {
                openResourceData(resource);
            }
            else {
                // _from_ is read from analysisExt and URL-encoded. If parsing fails it stays empty
                // and is still sent. An exception later in the block leaves the map with whatever
                // entries were already put.
                if(StringUtils2.isNotEmpty(analysisExt))  {
                    HashMap<String, String> map = new HashMap<>();
                    try {
                        String from = "";
                        try {
                            JSONObject extJsonObj = new JSONObject(analysisExt);
                            from = extJsonObj.optString("_from_");
                        } catch (Exception e) {
                        }
                        map.put("_from_", URLEncoder.encode(from, "UTF-8"));
                        map.put("uid", AccountManager.getInstance().getCurrentAccount().getPuid());
                        map.put("busi", "1");
                        map.put("ext", encodeExt());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    resource.setAnalysisMap(map);
                }
                ResourceOpener resourceOpener = new ResourceOpener();
                resourceOpener.openResourceWithLogin(getContext(), this, resource);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Post fields for web pages. The map holds the raw, unencoded ext only when analysisExt is
     * non-empty; otherwise it is empty.
     */
    private HashMap<String, String> buildExtMap() {
        HashMap<String, String> map = new HashMap<>();
        if(StringUtils2.isNotEmpty(analysisExt)) {
            map.put("ext", analysisExt);
        }
        return map;
    }

    /**
     * URL-encodes analysisExt as UTF-8. An empty or null value, or a failed encode, returns an
     * empty string, which callers still append as "ext=".
     */
    private String encodeExt() {
        try {
            if(StringUtils2.isNotEmpty(analysisExt)) {
                return URLEncoder.encode(analysisExt, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * chapterData is itself a JSON string, so it is parsed a second time. Only the first
     * chapterList entry is used as the knowledge id, and the course id comes from chapterData
     * rather than from the current course. An empty or missing chapterList opens nothing, and
     * parse errors are only logged.
     */
    private void openChapterDetail(StudentMission mission, String extraInfo) {
        try {
            JSONObject object = new JSONObject(extraInfo);
            String chapterData = object.optString("chapterData");
            if (StringUtils3.isBlank(chapterData)) {
                return;
            }
            JSONObject chapterObj = new JSONObject(chapterData);
            JSONArray jsonArray = chapterObj.optJSONArray("chapterList");
            String courseId = chapterObj.optString("id");
            if (jsonArray == null || jsonArray.length() <= 0) {
                return;
            }
            JSONObject knowledgeObj = jsonArray.getJSONObject(0);
            if (knowledgeObj == null) {
                return;
            }
            String knowledgeId = knowledgeObj.optString("id");
            Intent intent = new Intent(getActivity(), ChapterDetailActivity.class);
            intent.putExtra("knowledgeId", knowledgeId);
            intent.putExtra("clazzId", clazz.id);
            intent.putExtra("courseId", courseId);
            intent.putExtra("comefrom", "student");
            intent.putExtra("isMirror", course.isMirror);
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Status 2 only shows an informational dialog. Any other status parses courseChatInfo into a
     * ChatCourseInfo and opens the course chat only when it has a non-blank chat id, which is also
     * passed as the group name. Errors are logged and nothing opens.
     */
    private void openCourseChat(StudentMission mission, String extraInfo) {
        try {
            int status = mission.getStatus();
            if (status == 2) {
                CustomerDialog dialog = new CustomerDialog(getContext());
                dialog.setMessage(getResources().getString(R.string.class_task_student_feed_back_tips));
                dialog.setOkButton("知道了", null);
                dialog.show();
            } else {
                JSONObject jsonObject = new JSONObject(extraInfo);
                ChatCourseInfo info = null;
                JSONObject jsonChatInfo = jsonObject.optJSONObject("courseChatInfo");
                if (jsonChatInfo != null) {
                    Gson gson = GsonProvider.getGson();
                    String chatInfoJson = !(jsonChatInfo instanceof JSONObject) ? jsonChatInfo.toString()
                            : NBSJSONObjectInstrumentation.toString(jsonChatInfo);
                    info = !(gson instanceof Gson) ? gson.fromJson(chatInfoJson, ChatCourseInfo.class)
                            : NBSGsonInstrumentation.fromJson(gson, chatInfoJson, ChatCourseInfo.class);
                }
                if (info != null && !StringUtils3.isBlank(info.getChatid())) {
                    Intent intent = new Intent(getActivity(), CourseChatActivity.class);
                    intent.putExtra("chatCourseInfo", info);
                    intent.putExtra("imGroupName", info.getChatid());
                    intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode50);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles only YunPan contents; other contents do nothing. Video and audio fetch playable
     * addresses, images fetch an object address, and PPT, PDF, spreadsheet and Word files open in
     * the web viewer. Any other file falls back to ResourceOpener with an ext built from
     * analysisExt's _from_ and source flag 1.
     */
    private void openResourceData(Resource resource) {
        if (resource != null) {
            Object contents = resource.getContents();
            if (contents instanceof YunPan) {
                YunPan pan = (YunPan) contents;
                if (DalneTiaFileHelper.isVideoPan(pan)
                        || DalneTiaFileHelper.isAudioPan(pan)) {
                    requestCloudMedia(pan);
                } else if (DalneTiaFileHelper.isImageFile(pan)) {
                    openCloudImage(pan);
                }  else if (DalneTiaFileHelper.isPptFile(pan)) {
                    openWebViewer(pan);
                } else if (DalneTiaFileHelper.isPdfFile(pan)) {
                    openWebViewer(pan);
                } else if (DalneTiaFileHelper.isSpreadsheetFile(pan)) {
                    openWebViewer(pan);
                } else if (DalneTiaFileHelper.isWordFile(pan)) {
                    openWebViewer(pan);
                } else {
                    // A null or malformed analysisExt throws inside the try. The map stays empty,
                    // but the resource still opens.
                    HashMap<String, String> map = new HashMap<>();
                    try {
                        JSONObject extJsonObj = new JSONObject(analysisExt);
                        map.put("ext", CourseJsonParams.buildSourceJson(extJsonObj.optString("_from_")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    resource.setAnalysisMap(map);
                    resource.setSourceFrom(1);
                    ResourceOpener resourceOpener = new ResourceOpener();
                    resourceOpener.openResourceWithLogin(getContext(), this, resource);
                }
            }
        }
    }

    /**
     * Looks up playable addresses by resource id and object id. Loading is silent, success goes to
     * playCloudVideo, and failures go to handleError.
     */
    private void requestCloudMedia(final YunPan pan) {
        CourseTaskRepository repository = CourseTaskRepository.getInstance();
        repository.fetchCloudMedia(pan.getResid(), pan.getObjectId())
                .observe(this, new Observer<Resource2<CloudMediaResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudMediaResponse> result) {
                        if (result.isLoading()) {
                            return;
                        }
                        if (result.isSuccess()) {
                            playCloudVideo(result.data, pan);
                        } else {
                            result.handleError();
                        }
                    }
                });
    }

    /**
     * Fetches the cloud object for the file's object id. Success goes to openImageViewer and
     * failures to handleError.
     */
    private void openCloudImage(YunPan pan) {
        CourseTaskRepository repository = CourseTaskRepository.getInstance();
        repository.fetchByPuid(pan.getObjectId())
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> result) {
                        if (result.isLoading()) {
                            return;
                        }
                        if (result.isSuccess()) {
                            openImageViewer(result.data);
                        } else {
                            result.handleError();
                        }
                    }
                });
    }

    /**
     * Stores pan in yunPan first, because the audio branch reads it through selectCloudFile. With
     * result 1 and data present, it either casts when the cast state is 1 or plays locally: video
     * in the player with every available clarity, audio through the audio manager. Any other
     * result toasts the server message, or a default text when that is blank.
     */
    private void playCloudVideo(CloudMediaResponse response, YunPan pan) {
        yunPan = pan;
        if (response.getResult() == 1) {
            CloudVideoObject data = response.getData();
            if (data != null) {
                String hd = data.getHd();
                // For example, a blank hd with sd "s.mp4" makes "s.mp4" the address used for
                // casting.
                if (StringUtils3.isBlank(hd)) {
                    hd = data.getSd();
                }
                ClassCastScreenManager screenManager = ClassCastScreenManager.getInstance();
                if (screenManager.getCastState() == 1) {
                    if (DalneTiaFileHelper.isVideoPan(pan)) {
                        screenManager.castVideo(getContext(), hd, data.getHd(), data.getSd(), data.getMd(), "");
                    } else {
                        screenManager.castAudio(getContext(), hd, "");
                    }
                } else {
                    if (DalneTiaFileHelper.isVideoPan(pan)) {
                        Intent intent = new Intent(getContext(), ExtendPlayerActivity.class);
                        VideoItem videoItem = buildVideoItem(data);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("videoItem", videoItem);
                        bundle.putBoolean("videoCompleteExist", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        playCloudAudio();
                    }
                }
            }
        } else {
            if (StringUtils3.isBlank(response.getMsg())) {
                ToastUtils2.showToast(getContext(), "暂时无法播放，请稍后再试!");
            } else {
                ToastUtils2.showToast(getContext(), response.getMsg());
            }
        }
    }

    /**
     * Builds a one-entry playlist from yunPan and starts it at index 0.
     */
    private void selectCloudFile() {
        SubjectAudioManager manager = SubjectAudioManager.getInstance();
        List<DalneTiaFile1> list = new ArrayList<>();
        DalneTiaFile1 item = DalneTiaFileHelper.toDalneTiaFile(yunPan);
        list.add(item);
        manager.playFromFragment(this, list, 0);
    }

    /**
     * Opens the common web viewer with client-tool flag 1. It posts ext as a field only when
     * analysisExt is set.
     */
    public void openWebPage(String title, String url) {
        WebViewerParams params = buildWebParams(title, url);
        Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
        params.setPostFields(buildExtMap());
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Type 34 carries the whole notice in extraInfo and takes its id from the parsed NoticeInfo.
     * Type 45 carries only a noticeId field, and a missing or zero id opens nothing. Both pass
     * course.isMirror. Any other type builds the intent but never starts it.
     */
    public void openNotice(String extraInfo, int activeType) {
        try {
            CourseMenuTracker.openStudentTaskNotifications();
            Intent intent = new Intent(getContext(), NoticeBodyActivity.class);
            if (activeType == 34) {
                JSONObject jsonNotice = new JSONObject(extraInfo);
                Gson gson = GsonProvider.getGson();
                String noticeJson = NBSJSONObjectInstrumentation.toString(jsonNotice);
                NoticeInfo info = !(gson instanceof Gson) ? gson.fromJson(noticeJson, NoticeInfo.class)
                        : NBSGsonInstrumentation.fromJson(gson, noticeJson, NoticeInfo.class);
                Bundle bundle = new Bundle();
                bundle.putInt("isMirror", course.isMirror);
                bundle.putInt("noticeId", info.getId());
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (activeType == 45) {
                JSONObject jsonNotice = new JSONObject(extraInfo);
                int noticeId = jsonNotice.optInt("noticeId");
                if (noticeId == 0) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("isMirror", course.isMirror);
                bundle.putInt("noticeId", noticeId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shared by openWebPage: title and url as given, with client-tool flag 1.
     */
    public WebViewerParams buildWebParams(String title, String url) {
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUseClientTool(1);
        params.setUrl(url);
        return params;
    }

    /**
     * Document files open in the app viewer on the screen-file URL for the object id, with ext
     * appended. They use client-tool flag 2 instead of the 1 used by buildWebParams.
     */
    private void openWebViewer(YunPan pan) {
        WebViewerParams params = new WebViewerParams();
        String url = appendExt(ApiUrls.screenFileUrl(pan.getObjectId()));
        params.setUrl(url);
        params.setUseClientTool(2);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Adds a clarity for each of HD, SD and MD that has a non-empty address, in that order, so the
     * player lists only qualities it can load. The name is left empty.
     */
    private VideoItem buildVideoItem(CloudVideoObject data) {
        VideoItem videoItem = new VideoItem();
        VideoAddress videoAddress = new VideoAddress();
        List<ClarityItem> list = new ArrayList<>();
        if (!StringUtils3.isEmpty(data.getHd())) {
            ClarityItem clarityItem = new ClarityItem();
            clarityItem.setType("HD");
            clarityItem.setUrl(data.getHd());
            clarityItem.setClarityString(getString(R.string.clarity_HD));
            list.add(clarityItem);
        }
        if (!StringUtils3.isEmpty(data.getSd())) {
            ClarityItem clarityItem = new ClarityItem();
            clarityItem.setType("SD");
            clarityItem.setUrl(data.getSd());
            clarityItem.setClarityString(getString(R.string.clarity_SD));
            list.add(clarityItem);
        }
        if (!StringUtils3.isEmpty(data.getMd())) {
            ClarityItem clarityItem = new ClarityItem();
            clarityItem.setType("MD");
            clarityItem.setUrl(data.getMd());
            clarityItem.setClarityString(getString(R.string.clarity_MD));
            list.add(clarityItem);
        }
        videoAddress.setCarityList(list);
        videoItem.setAddress(videoAddress);
        videoItem.setName("");
        return videoItem;
    }

    /**
     * Only ids are filled in, with the rest of Topic and Group left at their defaults. The one
     * caller passes an empty bbs id.
     */
    private void openTopic(String bbsId, String groupId, long topicId) {
        Topic topic = new Topic();
        topic.setId(topicId);
        Group group = new Group();
        group.setId(groupId);
        group.setBbsid(bbsId);
        TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic, 2);
        // The topic is opened through the navigator.
        TopicNavigator.getInstance().openTopic(getActivity(), topicArgsBean);
    }

    /**
     * The mission description is serialised to JSON and read back as LiveParams, so its field
     * names must match LiveParams. Stream name and video id then query the live status, and the
     * mission is passed on to handleLiveStatus for the same conversion.
     */
    private void playLive(final StudentMission mission) {
        Gson gson = GsonProvider.getGson();
        String json = !(gson instanceof Gson) ? gson.toJson(mission.getDescription())
                : NBSGsonInstrumentation.toJson(gson, mission.getDescription());
        Gson gson1 = GsonProvider.getGson();
        LiveParams liveParams = !(gson1 instanceof Gson) ? gson1.fromJson(json, LiveParams.class)
                : NBSGsonInstrumentation.fromJson(gson1, json, LiveParams.class);
        CourseDataRepository repository = CourseDataRepository.getInstance(getContext());
        repository.fetchLiveStatus(liveParams.getStreamName(), liveParams.getVdoid())
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> result) {
                        if (result.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        // 请求成功
                        if (result.isSuccess()) {
                            handleLiveStatus(result.data, mission);
                        }
                    }
                });
    }

    /**
     * Queries the chat group by id. A successful reply goes to handleChatGroupStatus; failures
     * only hide the spinner.
     */
    private void openChatGroup(String chatId, final StudentMission mission) {
        CourseDataRepository repository = CourseDataRepository.getInstance(getContext());
        repository.fetchGroupInfo("", chatId).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> result) {
                if (result.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // 请求成功
                if (result.isSuccess()) {
                    Result result1 = result.data;
                    handleChatGroupStatus(result1, mission);
                }
            }
        });
    }

    /**
     * Payload 1 opens the class chat with the mission dialog flag on. Any other value falls back
     * to the mission's web page. A status other than 1 does nothing.
     */
    private void handleChatGroupStatus(Result result, StudentMission mission) {
        if (result.getStatus() == 1) {
            if ((Integer) result.getData() != 1) {
                openWebPage("", mission.getUrl());
            } else {
                openClassChat(clazz, true);
            }
        }
    }

    /**
     * Live status 4 branches on ifreview. A value of 1 shows a one-button dialog; otherwise it
     * shows the cast dialog while casting, or opens the room with status 4. For other statuses,
     * casting in mode 1 compares the mission's params with the current session's, and casting in
     * any other mode shows the cast dialog. Without casting, the room opens with the reported
     * status.
     */
    private void handleLiveStatus(Result result, StudentMission mission) {
        if (result.getStatus() == 1) {
            LiveStatus data = (LiveStatus) result.getData();
            Gson gson = GsonProvider.getGson();
            String json = !(gson instanceof Gson) ? gson.toJson(mission.getDescription())
                    : NBSGsonInstrumentation.toJson(gson, mission.getDescription());
            if (data.getLivestatus() == 4) {
                if (data.getIfreview() == 1) {
                    CustomerDialog dialog = new CustomerDialog(getContext());
                    dialog.setMessage("此直播不支持回看")
                            .setOkButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    dialog.show();
                } else {
                    if (CastHelper.isCasting()) {
                        CastHelper.showCastDialog(getContext());
                    } else {
                        openLiveRoom(json, 4, mission.getNameTwo());
                    }
                }
            } else {
                if (CastHelper.isCasting()) {
                    if (CastHelper.getCastMode() == 1) {
                        if (json == null) {
                            return;
                        }
                        Gson gson1 = GsonProvider.getGson();
                        LiveParams params = !(gson1 instanceof Gson) ? gson1.fromJson(json, LiveParams.class)
                                : NBSGsonInstrumentation.fromJson(gson1, json, LiveParams.class);
                        LiveParams currentParams = LiveManager.getInstance().getCurrentSession().getLiveParams();
                        // Relies on LiveParams.equals: equal params show a one-button dialog, and
                        // different ones switch the current session to this mission.
                        if (params.equals(currentParams)) {
                            // 提示正在观看
                            CustomerDialog dialog = new CustomerDialog(getContext());
                            dialog.setMessage("此直播正在观看")
                                    .setOkButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                            dialog.show();
                        } else {
                            try {
                                LiveManager.getInstance().getCurrentSession().startLive(params, mission.getNameTwo());
                            } catch (LiveException e) {
                                // A LiveException is only logged, so the user sees nothing when
                                // the switch fails.
                                Logger2.getLogger().e("live_tag", Log.getStackTraceString(e));
                            }
                        }
                    } else {
                        CastHelper.showCastDialog(getContext());
                    }
                } else {
                    openLiveRoom(json, data.getLivestatus(), mission.getNameTwo());
                }
            }
        }
    }

    /**
     * Turns json into LiveParams through a JSONObject. isYunShi 1 uses the course live launcher
     * with the params' title. Otherwise status 4 opens the default live screen and any other
     * status the JSON-based one, both with nameTwo. Malformed json is logged and nothing opens.
     */
    private void openLiveRoom(String json, int livestatus, String nameTwo) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Gson gson = GsonProvider.getGson();
            String paramsJson = NBSJSONObjectInstrumentation.toString(jsonObject);
            LiveParams liveParams = !(gson instanceof Gson) ? gson.fromJson(paramsJson, LiveParams.class)
                    : NBSGsonInstrumentation.fromJson(gson, paramsJson, LiveParams.class);
            if (liveParams == null) {
                return;
            }
            if (liveParams.getIsYunShi() == 1) {
                app.course.LiveLauncher.launchLive(getActivity(), liveParams, liveParams.getLiveTitle());
            } else {
                if (livestatus == 4) {
                    LiveLauncher.openLiveDefault(getContext(), json, nameTwo);
                } else {
                    LiveLauncher.openLiveFromJson(getContext(), json, nameTwo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates one mission's flag, refreshes all rows and recounts unread across missionItems for
     * the host badge.
     */
    private void setLookStatus(int i, StudentMission mission) {
        mission.setIsLook(i);
        adapter.notifyDataSetChanged();
        if(getContext() instanceof StudentCourseActivity) {
            ((StudentCourseActivity)getContext()).updateBadgeCount(countUnread());
        } else if(getContext() instanceof StudentCurriculumCourseActivity) {
            ((StudentCurriculumCourseActivity)getContext()).updateBadgeCount(countUnread());
        }
    }

    /**
     * Counts only mission rows currently in missionItems with isLook 0. Missions of a folded group
     * are left out until they are appended back.
     */
    private int countUnread() {
        int unread = 0;
        for (CourseMissionItem item : missionItems) {
            if (item.getType() == 24721) {
                int isLook = item.getMission().getIsLook();
                if (isLook == 0) {
                    unread++;
                }
            }
        }
        return unread;
    }

    /**
     * Uses the large-course message screen when the passed class has no chat id, and the course
     * chat otherwise. The chat info itself is built from this fragment's clazz field.
     */
    public void openClassChat(Clazz clazz, boolean showMissionDialog) {
        Intent intent;
        if (StringUtils3.isEmpty(clazz.chatid)) {
            intent = new Intent(getContext(), LargeCourseMessageActivity.class);
        } else {
            intent = new Intent(getContext(), CourseChatActivity.class);
        }
        ConversationManager manager = ConversationManager.getInstance(getContext());
        ChatCourseInfo info = manager.buildCourseInfo(this.clazz, true);
        intent.putExtra("chatCourseInfo", info);
        intent.putExtra("imGroupName", info.getChatid());
        intent.putExtra("openMission", showMissionDialog);
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode12);
        startActivity(intent);
    }

    /**
     * Saves a read record keyed by mission id, class, course and the current account's puid,
     * keeping the start time so later rebuilds can look it up. The class id is "" when there is no
     * class. The row and badge change only when the save reports true.
     */
    private void markRead(StudentMission mission) {
        TaskRedCount redCount = new TaskRedCount();
        redCount.setAid(mission.getId());
        redCount.setClassId(clazz == null ? "" : clazz.id);
        redCount.setCourseId(course.id);
        redCount.setPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
        redCount.setRead(1);
        redCount.setStartTime(mission.getStartTime());
        CourseDataRepository repository = CourseDataRepository.getInstance(getContext());
        repository.saveTaskRead(redCount).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean result) {
                if (result != null && result) {
                    setLookStatus(1, mission);
                }
            }
        });
    }

    /**
     * Both the group header and the list must already reflect the fold before this runs;
     * selectedItem is set only by a long click; with no long-clicked item only the list and the
     * footer are updated.
     */
    private void setGroupFolded(boolean folded) {
        if (selectedItem != null) {
            selectedItem.setFold(folded);
        }
        adapter.notifyDataSetChanged();
        if(folded) {
            footer.showExpandTip();
            // Each fold sets a new footer listener, replacing the previous one. A tap re-inserts
            // the group of selectedItem.
            footer.setFooterClickListener(new CourseMissionFooter.OnFooterClickListener() {
                @Override
                public void onClick() {
                    appendMissionGroups();
                }
            });
        } else {
            footer.hideExpandTip();
        }
    }

    /**
     * Rebuilds rows only for the group of selectedItem from studentDataList, a header plus all its
     * missions, and appends them at the end of missionItems rather than at their old position.
     * Read flags are not recomputed, so each mission keeps the value set earlier.
     */
    private void appendMissionGroups() {
        List<CourseMissionItem> list = new ArrayList<>();
        for (int i = 0; i < studentDataList.size(); i++) {
            StudentMissionData data = studentDataList.get(i);
            StudentMissionGroup studentMissionGroup = data.getGroup();
            // With no selected item nothing is rebuilt, and setGroupFolded below only hides the
            // expand tip.
            if (selectedItem == null) {
                continue;
            }
            if(selectedItem.getGroup().getId() != studentMissionGroup.getId()) {
                continue;
            }
            List<StudentMission> childList = data.getChildList();
            // A group with no missions adds nothing; the call below then only hides the expand
            // tip.
            if (!childList.isEmpty()) {
                CourseMissionItem item1 = new CourseMissionItem();
                item1.setType(24720);
                item1.setGroup(studentMissionGroup);
                item1.setFold(false);
                list.add(item1);
                for (StudentMission mission : childList) {
                    CourseMissionItem item = new CourseMissionItem();
                    item.setType(24721);
                    item.setMission(mission);
                    list.add(item);
                }
            }
        }
        missionItems.addAll(list);
        setGroupFolded(false);
    }

    /**
     * These lifecycle overrides wrap the super calls with session tracing hooks and add no
     * behaviour of their own.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(StudentMissionFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(StudentMissionFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(StudentMissionFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(StudentMissionFragment.class.getName(),
                "com.elnoren.fanya.aphone.ui.course.StudentMissionFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(StudentMissionFragment.class.getName(),
                "com.elnoren.fanya.aphone.ui.course.StudentMissionFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, StudentMissionFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
