/*
 * Shows a paged grid of classroom operations and reports the user's choices to a listener.
 * onCreateView reads the type, course authority and course from the arguments, finds the pager,
 * indicator and personal-library label, and wires the close and library clicks. onActivityCreated
 * runs after it, builds the operation list for the stored type and splits it into pages of up to
 * eight grid cells. A grid click sends the chosen item's type to the OperationListener, and both
 * the background and the close label send onCloseClick. The listener must be set through
 * setListener, since every callback is skipped while it is null.
 */
package app.classtask;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.viewpagerindicator.CirclePageIndicator;

import app.base.BaseFragment;
import app.swipeback.view.ViewUtils;
import app.chat.message.OperationItem;
import chat.conversation.ui.OperationItemAdapter;
import app.util2.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The instrumentation calls in onCreate, onStart, onResume, onPause and setUserVisibleHint wrap
 * each of these callbacks around its super call.
 */
@NBSInstrumented
public class MissionOperationFragment extends BaseFragment {
    public ViewPager pager;
    public CirclePageIndicator indicator;
    /**
     * Prebuilt page views, one per group of up to eight operations; the pager adapter hands out
     * these same views rather than inflating new ones.
     */
    public List<View> pages;
    public TextView personalLibraryView;

    /**
     * Stays null until setListener is called, and every click handler checks it before calling.
     */
    public OperationListener listener;
    /**
     * Read from the "type" argument; 1 selects the short operation set and hides the personal
     * library label, and any other value selects the full set.
     */
    public int type;
    public List<OperationItem> operations;
    public CourseAuthority courseAuthority;
    public Course course;
    public NBSTraceUnit traceUnit;

    public interface OperationListener {
        void onOperationSelected(int type);

        void onCloseClick();

        void onPersonalLibraryClick();
    }

    private void setupPages() {
        pages = new ArrayList<>();

        // Ceiling of size/8: 20 items give 19/8+1 = 3 pages and 6 items give 5/8+1 = 1. An empty
        // list gives -1/8+1 = 1, because integer division truncates toward zero, so one empty page
        // is built.
        int pageCount = (operations.size() - 1) / 8 + 1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // The loop counter has no step in the header; it is advanced inside the subList call
        // below.
        for (int i = 0; i < pageCount; ) {
            View pageView = inflater.inflate(R.layout.fra_operation_sub, null);
            GridView gridView = (GridView) ViewUtils.findView(pageView, R.id.gv_operation);
            // ++i both ends the current slice and moves to the next page: for i = 0 the slice is
            // [0, min(size, 8)) and i is 1 afterwards. With 20 items the slices are 0-8, 8-16 and
            // 16-20, and Math.min keeps the last one within the list.
            OperationItemAdapter adapter = new OperationItemAdapter(getActivity(), 1, operations.subList(i * 8, Math.min(operations.size(), ++i * 8)));
            gridView.setAdapter(adapter);

            // Returning true reports every drag event over the pager as handled; it is set on the
            // pager itself, so each pass of the loop replaces the same listener.
            pager.setOnDragListener(new View.OnDragListener() {

                @Override
                public boolean onDrag(View v, DragEvent event) {
                    return true;
                }
            });

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSActionInstrumentation.onItemClickEnter(view, position, this);
                    // position counts within this page's own adapter, so the item comes from that
                    // page's slice and not from the full list.
                    OperationItem item = adapter.getItem(position);
                    if (listener != null) {
                        listener.onOperationSelected(item.getType());
                    }
                    NBSActionInstrumentation.onItemClickExit();
                }
            });
            pages.add(pageView);
        }

        // The adapter is created only after every page exists, because getCount reads
        // pages.size().
        OperationPagerAdapter pagerAdapter = new OperationPagerAdapter();
        pager.setAdapter(pagerAdapter);
        // The indicator is bound only after the pager has its adapter, so it can read the page
        // count.
        indicator.setViewPager(pager);

        // INVISIBLE hides the dots for a single page but keeps their space in the layout.
        if (pageCount == 1) {
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    private boolean hasMappingCourse() {
        // True only when a course is present and its mappingcourseid is nonzero.
        return course != null && course.mappingcourseid != 0;
    }

    /**
     * Builds a fresh list in display order. Type 1 gives six entries; any other type gives 19, or
     * 20 when AppConfig.SHOW_NOTE is set. The order matters because the grid fills eight cells per
     * page in list order.
     */
    private List<OperationItem> buildOperations(int type) {

        List<OperationItem> operations = new ArrayList<>();
        if (type == 1) {
            //签到
            operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_sign_in, R.drawable.item_chat_sign_in));

            //问卷
            operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_vote_question, R.drawable.item_chat_qa));

            //抢答
            OperationItem intelegentRedPacketItem = new OperationItem(com.elnoren.mobile.R.string.attach_preemptive_answer, R.drawable.item_chat_preemptive_answer);
            operations.add(intelegentRedPacketItem);


            //直播
            OperationItem liveItem = new OperationItem(com.elnoren.mobile.R.string.attach_live, R.drawable.item_chat_live);
            operations.add(liveItem);
            //成绩
            OperationItem gradeItem = new OperationItem(com.elnoren.mobile.R.string.attach_grade, R.drawable.item_chat_grade);
            operations.add(gradeItem);

            //公告
            OperationItem NoticeItem = new OperationItem(com.elnoren.mobile.R.string.attach_notice, R.drawable.item_notice);
            operations.add(NoticeItem);
        } else {
            //签到
            operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_sign_in, R.drawable.item_chat_sign_in));

            //投票
            operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_vote, R.drawable.item_chat_vote));

            //选人
            operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_sel_person, R.drawable.item_chat_sel_person));

            //抢答
            OperationItem intelegentRedPacketItem = new OperationItem(com.elnoren.mobile.R.string.attach_preemptive_answer, R.drawable.item_chat_preemptive_answer);
            operations.add(intelegentRedPacketItem);


            //话题任务
            OperationItem topicItem = new OperationItem(com.elnoren.mobile.R.string.attach_discuss_mission, R.drawable.item_chat_topic);
            operations.add(topicItem);

            //测试任务
            OperationItem testItem = new OperationItem(com.elnoren.mobile.R.string.attach_test_mission, R.drawable.item_chat_test_mission);
            operations.add(testItem);

            //拍照
            OperationItem cameraItem = new OperationItem(com.elnoren.mobile.R.string.attach_take_pic, R.drawable.photograph_icon);
            operations.add(cameraItem);

            //问卷
            operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_vote_question, R.drawable.item_chat_qa));


            //成绩
            OperationItem gradeItem = new OperationItem(com.elnoren.mobile.R.string.attach_grade, R.drawable.item_chat_grade);
            operations.add(gradeItem);

            //任务活动
            OperationItem activeItem = new OperationItem(com.elnoren.mobile.R.string.attach_missions, R.drawable.item_mission_activies);
            operations.add(activeItem);

            //课堂任务计时
            operations.add(new OperationItem(R.string.att_class_task_timer, R.drawable.ic_att_task_timer));

            //直播
            OperationItem classShareItem = new OperationItem(com.elnoren.mobile.R.string.attach_live, R.drawable.item_chat_live);
            operations.add(classShareItem);

            //图片
            OperationItem pictureItem = new OperationItem(com.elnoren.mobile.R.string.attach_picture, R.drawable.image_icon);
            operations.add(pictureItem);

            //视频
            OperationItem videoItem = new OperationItem(com.elnoren.mobile.R.string.attach_video, R.drawable.item_chat_video);
            operations.add(videoItem);

            //云盘
            OperationItem cloudItem = new OperationItem(R.string.attach_yun_pan, R.drawable.item_att_cloud);
            operations.add(cloudItem);

            //电脑文件
            OperationItem fileItem = new OperationItem(com.elnoren.mobile.R.string.attach_local_pc_file, R.drawable.item_att_file);
            operations.add(fileItem);

            //个人
            OperationItem myItem = new OperationItem(com.elnoren.mobile.R.string.attach_my, R.drawable.item_chat_my);
            operations.add(myItem);
            //笔记
            if (AppConfig.SHOW_NOTE) {
                operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_note, R.drawable.item_chat_note));
            }
            //联系人
            operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_linker, R.drawable.item_chat_linkers));

            //学情反馈
            operations.add(new OperationItem(R.string.attach_student_feed_back, R.drawable.item_student_feed_back));
        }
        return operations;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so type has already been read from the arguments, and pager and
        // indicator exist when setupPages uses them.
        operations = buildOperations(type);
        setupPages();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MissionOperationFragment.class.getName(), "com.elnoren.mobile.fanya.ui.MissionOperationFragment", container);
        Bundle args = getArguments();
        // Without arguments type stays 0, which selects the full operation set and shows the
        // library label.
        if (args != null) {
            type = args.getInt("type");
            courseAuthority = args.getParcelable("courseAuthority");
            course = args.getParcelable("course");
        }
        View root = inflater.inflate(com.elnoren.mobile.R.layout.mission_operation, null);
        pager = (ViewPager) root.findViewById(R.id.viewPager);
        indicator = (CirclePageIndicator) root.findViewById(R.id.vIndicator);
        RelativeLayout rl_parent = root.findViewById(com.elnoren.mobile.R.id.fragment_content);
        personalLibraryView = root.findViewById(com.elnoren.mobile.R.id.tv_personal_mission_library);
        //类型为1时隐藏个人任务库
        if (type == 1) {
            personalLibraryView.setVisibility(View.GONE);
        } else {
            personalLibraryView.setVisibility(View.VISIBLE);
        }
        personalLibraryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onPersonalLibraryClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Clicking the content area closes the panel, the same as the close label below.
        rl_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onCloseClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        TextView textView = (TextView) root.findViewById(com.elnoren.mobile.R.id.tvCloseOpera);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onCloseClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        NBSFragmentSession.fragmentOnCreateViewEnd(MissionOperationFragment.class.getName(), "com.elnoren.mobile.fanya.ui.MissionOperationFragment");
        return root;
    }

    /**
     * Asks the indicator to select the given page; before onCreateView has run, indicator is null
     * and the call does nothing.
     */
    public void setCurrentItem(int index) {
        if (indicator != null) {
            indicator.setCurrentItem(index);
        }
    }

    /**
     * Serves the prebuilt views in pages, using each page view as its own key object.
     */
    public class OperationPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed when the page leaves range, so the same instance can be added
            // again later; adding a view that still has a parent would throw.
            container.removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = pages.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Page keys are the views themselves, so identity comparison is enough.
            return arg0 == arg1;
        }

    }

    public void setListener(OperationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the end marker follows it, so the measured span
        // covers the base class's onCreate.
        NBSTraceEngine.startTracingInFragment(MissionOperationFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(MissionOperationFragment.class.getName());
    }


    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MissionOperationFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Begin and end markers bracket super.onResume, as in onStart.
        NBSFragmentSession.fragmentSessionResumeBegin(MissionOperationFragment.class.getName(), "com.elnoren.mobile.fanya.ui.MissionOperationFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(MissionOperationFragment.class.getName(), "com.elnoren.mobile.fanya.ui.MissionOperationFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MissionOperationFragment.class.getName(), "com.elnoren.mobile.fanya.ui.MissionOperationFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MissionOperationFragment.class.getName(), "com.elnoren.mobile.fanya.ui.MissionOperationFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MissionOperationFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
