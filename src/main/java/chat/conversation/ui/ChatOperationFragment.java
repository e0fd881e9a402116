/*
 * Shows a paged grid of chat attachment and action entries and forwards each tap to a
 * ChatInputListener as an operation id. onCreateView only binds the pager and its circle
 * indicator. onActivityCreated then builds the ordered entry list from the type of the hosting
 * activity and from static flags on CourseChatActivity, takes the activity as listener when it
 * implements ChatInputListener, and calls initPages to split the list into grids of eight. The
 * page views are inflated once into pageViews, and the inner OperationPagerAdapter hands those
 * same views to the ViewPager. The NBS session and trace calls in the lifecycle overrides wrap
 * each super call, and each begin call is paired with its end call around the same step.
 */
package chat.conversation.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.study.account.AccountManager;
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
import app.util2.AppConfig;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ChatOperationFragment extends BaseFragment {
    /**
     * Bound in onCreateView and given its adapter in initPages; it is null until the fragment's
     * view exists.
     */
    public ViewPager viewPager;
    /**
     * Follows viewPager once initPages calls setViewPager; it is null before onCreateView, which
     * is why setCurrentItem checks it.
     */
    public CirclePageIndicator pageIndicator;
    /**
     * One inflated grid page per block of up to eight operations, in page order;
     * OperationPagerAdapter reuses these View objects instead of inflating pages on demand.
     */
    public List<View> pageViews;
    /**
     * The list index of an entry decides its page and grid cell, so index 8 is the first cell of
     * the second page.
     */
    public List<OperationItem> operations;
    /**
     * May stay null, and then a tap only passes through the instrumentation calls.
     */
    public ChatInputListener listener;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Android calls onCreateView before onActivityCreated, so viewPager and pageIndicator are
        // already bound when initPages runs below.
        super.onActivityCreated(savedInstanceState);

        // The list is built once here; later changes to the static CourseChatActivity flags or to
        // AppConfig.notesEnabled do not rebuild the pages.
        operations = buildOperations();
        // If the activity does not implement ChatInputListener and setListener is never called,
        // taps reach no one.
        if (getActivity() instanceof ChatInputListener) {
            listener = (ChatInputListener) getActivity();
        }

        initPages();
    }


    /**
     * Only inflates the layout and caches the pager and indicator; the grid pages are filled later
     * in initPages.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(ChatOperationFragment.class.getName(),"com.elnoren.mobile.chat.ui.ChatOperationFragment", container);
        View view = inflater.inflate(R.layout.fra_operation, null);
        viewPager = (ViewPager) ViewUtils.findView(view, R.id.viewPager);
        pageIndicator = (CirclePageIndicator) ViewUtils.findView(view, R.id.vIndicator);
        NBSFragmentSession.fragmentOnCreateViewEnd(ChatOperationFragment.class.getName(),"com.elnoren.mobile.chat.ui.ChatOperationFragment");
        return view;
    }

    /**
     * Each page is a GridView with its own OperationItemAdapter over a subList of operations;
     * after the loop, the pager and indicator are wired to the finished pageViews.
     */
    private void initPages() {
        pageViews = new ArrayList<View>();
        // This is ceiling division by eight. With 13 entries, (13-1)/8+1 = 2 pages, and with 8
        // entries, 7/8+1 = 1 page. An empty list gives -1/8+1 = 1, because Java integer division
        // truncates toward zero, so one empty page is built.
        int pageCount = (operations.size() - 1) / 8 + 1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // 每页最多 8 项，i 在取子列表时递增
        for (int i = 0; i < pageCount; ) {
            View page = inflater.inflate(R.layout.fra_operation_sub, null);
            GridView gvOperation = (GridView) ViewUtils.findView(page, R.id.gv_operation);
            // The first subList bound is evaluated before ++i, so page i covers indices i*8 up to
            // (i+1)*8, capped at the list size; for 13 entries, page 0 gets 0 to 8 and page 1 gets
            // 8 to 13. Each subList is a view backed by operations, so operations must not be
            // structurally changed after this.
            final OperationItemAdapter adapter = new OperationItemAdapter(getActivity(),
                    1,
                    operations.subList(i * 8, Math.min(operations.size(), ++i * 8)));
            gvOperation.setAdapter(adapter);
            gvOperation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSActionInstrumentation.onItemClickEnter(view, position, this);
                    // position counts within this page's subList, so the final per-page adapter
                    // captured here maps the tap to the right entry; position 2 on the second page
                    // is overall index 10.
                    OperationItem operationItem = adapter.getItem(position);
                    // The field is read at tap time, so a listener set after the pages were built
                    // still receives taps.
                    if (null != listener)
                        listener.onFileSelected(operationItem.getOperationId());
                    NBSActionInstrumentation.onItemClickExit();
                }
            });
            pageViews.add(page);
        }

        // The adapter keeps no data of its own and reads pageViews, so it is created only after
        // the loop has filled that list.
        PagerAdapter adapter = new OperationPagerAdapter();
        viewPager.setAdapter(adapter);
        // The indicator is bound only after the pager has its adapter, so it sees the final page
        // count.
        pageIndicator.setViewPager(viewPager);

        // With a single page the dots are hidden with INVISIBLE rather than GONE, so the indicator
        // still takes its layout space and the grid does not shift.
        if (pageCount == 1)
            pageIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Picks one fixed, ordered list by host: CourseChatActivity through its static isClassChat,
     * isOnlineLesson and chatCourseInfo, ChattingActivity through isGroupMode, and a short default
     * list for any other host. In every branch the note entry is added only while
     * AppConfig.notesEnabled is set, which moves each later entry one cell along. Example: the
     * course class chat teacher list has 12 fixed entries plus the note entry, 13 in all, which
     * initPages lays out as pages of 8 and 5.
     */
    public List<OperationItem> buildOperations() {
        List<OperationItem> operations = new ArrayList<OperationItem>();

        // The flags are tested in order, so isClassChat wins when it and isOnlineLesson are both
        // set; both are static and shared by every instance.
        if (getActivity() instanceof CourseChatActivity) {
            if (CourseChatActivity.isClassChat) {// 课程群聊
                // A null chatCourseInfo falls through to the student list, so teacher entries
                // appear only when course info is present and reports a teacher.
                if (CourseChatActivity.chatCourseInfo != null
                && CourseChatActivity.chatCourseInfo.isTeacher()) {// 老师权限
                    // Entries mix ids from com.elnoren.mobile.R with the unqualified R, which in
                    // this file is the imported com.gartetor.R.
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.course_task_active, com.elnoren.mobile.R.drawable.ic_class_chat_publish_activtiy2));// 发布活动
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.course_homework, com.elnoren.mobile.R.drawable.ic_class_chat_homework2));// 发布作业
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.btn_text_check_in, com.elnoren.mobile.R.drawable.ic_class_chat_clock_in2));//班级邦点
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.album_title, R.drawable.image_icon));
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_take_pic, R.drawable.photograph_icon));
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_voice_input, R.drawable.icon_voice_input));
                    operations.add(new OperationItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
					operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_local_file, R.drawable.item_att_file));
                    if (AppConfig.notesEnabled) {
                        operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_note, R.drawable.item_chat_note));
                    }
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.btn_text_write, R.drawable.icon_course_write_btn));
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_group, R.drawable.item_chat_group));
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_live, R.drawable.item_chat_live));
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_location, R.drawable.item_chat_location));
                } else {// 学生权限
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.album_title, R.drawable.image_icon));
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_take_pic, R.drawable.photograph_icon));
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_voice_input,R.drawable.icon_voice_input));
					operations.add(new OperationItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
					operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_local_file, R.drawable.item_att_file));
                    if (AppConfig.notesEnabled) {
                        operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_note, R.drawable.item_chat_note));
                    }
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_group, R.drawable.item_chat_group));
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_live, R.drawable.item_chat_live));
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_location, R.drawable.item_chat_location));
                }
            } else if (CourseChatActivity.isOnlineLesson) {// 班级上课群聊 老师拥有的共有的权限（例如发布文件，邦点。。。。）
                if (CourseChatActivity.chatCourseInfo != null
                        && CourseChatActivity.chatCourseInfo.isTeacher()) {// 老师权限
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.album_title, R.drawable.image_icon));
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_take_pic, R.drawable.photograph_icon));
                    // In the online lesson lists the note entry comes third, before the cloud and
                    // local file entries, unlike in the other lists.
                    if (AppConfig.notesEnabled) {
                        operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_note, R.drawable.item_chat_note));
                    }
					operations.add(new OperationItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
					operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_local_file, R.drawable.item_att_file));
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_group, R.drawable.item_chat_group));
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_location, R.drawable.item_chat_location));
                    // Among the course chat branches, only this online lesson teacher list carries
                    // sign-in, vote, person selection, discussion, test and question entries.
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_sign_in, R.drawable.item_chat_sign_in));
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_vote, R.drawable.item_chat_vote));
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_sel_person, R.drawable.item_chat_sel_person));
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_discuss_mission, R.drawable.item_chat_topic));
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_test_mission, R.drawable.item_chat_test_mission));
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_vote_question, R.drawable.item_chat_qa));
                } else {// 学生权限
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.album_title, R.drawable.image_icon));
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_take_pic, R.drawable.photograph_icon));
                    if (AppConfig.notesEnabled) {
                        operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_note, R.drawable.item_chat_note));
                    }
					operations.add(new OperationItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
					operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_local_file, R.drawable.item_att_file));
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_group, R.drawable.item_chat_group));
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_location, R.drawable.item_chat_location));
                }
            } else {// 班级群聊
                // Both role branches of this group chat case add the same entries in the same
                // order, so the teacher check does not change the resulting list.
                if (CourseChatActivity.chatCourseInfo != null
                        && CourseChatActivity.chatCourseInfo.isTeacher()) {// 老师权限 -> 没有成绩 没有打赏
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.album_title, R.drawable.image_icon));
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_take_pic, R.drawable.photograph_icon));
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.btn_text_check_in, com.elnoren.mobile.R.drawable.ic_class_chat_clock_in2));//班级邦点
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_voice_input, R.drawable.icon_voice_input));
                    operations.add(new OperationItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
					operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_local_file, R.drawable.item_att_file));
                    if (AppConfig.notesEnabled) {
                        operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_note, R.drawable.item_chat_note));
                    }
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_group, R.drawable.item_chat_group));
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_live, R.drawable.item_chat_live));
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_location, R.drawable.item_chat_location));
                } else {// 学生权限
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.album_title, R.drawable.image_icon));
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_take_pic, R.drawable.photograph_icon));
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.btn_text_check_in, com.elnoren.mobile.R.drawable.ic_class_chat_clock_in2));//班级邦点
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_voice_input, R.drawable.icon_voice_input));
                    operations.add(new OperationItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
					operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_local_file, R.drawable.item_att_file));
                    if (AppConfig.notesEnabled) {
                        operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_note, R.drawable.item_chat_note));
                    }
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_group, R.drawable.item_chat_group));
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_live, R.drawable.item_chat_live));
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_location, R.drawable.item_chat_location));
                }
            }
        } else if (getActivity() instanceof ChattingActivity) {
            // isGroupMode is read from the hosting activity at build time; group chat gets 13
            // entries, or 14 with notes, so it always spans two pages.
            if (((ChattingActivity) getActivity()).isGroupMode()) {// 群聊
                operations.add(new OperationItem(com.elnoren.mobile.R.string.album_title, R.drawable.image_icon));
                operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_take_pic, R.drawable.photograph_icon));
                operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_voice_input, R.drawable.icon_voice_input));
                operations.add(new OperationItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
				operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_local_file, R.drawable.item_att_file));
                if (AppConfig.notesEnabled) {
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_note, R.drawable.item_chat_note));
                }
                operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_group, R.drawable.item_chat_group));
                operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_qa, R.drawable.item_chat_qa));
                operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_live, R.drawable.item_chat_live));
                operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_location, R.drawable.item_chat_location));
                operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_sign_in, R.drawable.item_chat_sign_in));
                operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_preemptive_answer, R.drawable.item_chat_preemptive_answer));
                operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_grade, R.drawable.item_chat_grade));
                operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_sel_person, R.drawable.item_chat_sel_person));
            } else {// 单聊
                // Single chat has 8 entries when neither optional entry is added and 10 when both
                // are, so it fills one grid page or spills onto a second.
                operations.add(new OperationItem(com.elnoren.mobile.R.string.album_title, R.drawable.image_icon));
                operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_take_pic, R.drawable.photograph_icon));
                operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_voice_input, R.drawable.icon_voice_input));
                operations.add(new OperationItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
				operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_local_file, R.drawable.item_att_file));
                if (AppConfig.notesEnabled) {
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_note, R.drawable.item_chat_note));
                }
                // 当前账号 fid 不为 "0" 时才显示语音通话
                if (!TextUtils.equals("0", AccountManager.getInstance().getCurrentAccount().getFid())) {
                    // TextUtils.equals handles null, so a null fid also counts as different from
                    // "0" and the voice call entry is still added.
                    operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_voice_call, R.drawable.item_chat_voice));
                }
                operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_group, R.drawable.item_chat_group));
                operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_live, R.drawable.item_chat_live));
                operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_location, R.drawable.item_chat_location));
            }
        } else {
            // Any other host gets 6 entries, or 7 with notes, which always fit on one page, so
            // initPages hides the indicator.
            operations.add(new OperationItem(com.elnoren.mobile.R.string.album_title, R.drawable.image_icon));
            operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_take_pic, R.drawable.photograph_icon));
			operations.add(new OperationItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
			operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_local_file, R.drawable.item_att_file));
            if (AppConfig.notesEnabled) {
                operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_note, R.drawable.item_chat_note));
            }
            operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_group, R.drawable.item_chat_group));
            operations.add(new OperationItem(com.elnoren.mobile.R.string.attach_location, R.drawable.item_chat_location));
        }


        return operations;
    }

    /**
     * Delegates to the indicator, which initPages binds to viewPager; before onCreateView has run
     * the call does nothing.
     */
    public void setCurrentItem(int idx) {
        if (null != pageIndicator)
            pageIndicator.setCurrentItem(idx);
    }

    /**
     * The click handlers read the field at tap time, so this takes effect whenever it is called; a
     * call made before onActivityCreated is overwritten when the activity implements
     * ChatInputListener.
     */
    public void setListener(ChatInputListener listener) {
        this.listener = listener;
    }

    /**
     * Serves the prebuilt pageViews. instantiateItem attaches the stored page and returns the view
     * itself as the key, destroyItem detaches that same view, and isViewFromObject compares by
     * identity because key and view are one object.
     */
    public class OperationPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            // Read live from pageViews; if that list were replaced, the pager would learn the new
            // count only through notifyDataSetChanged.
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and the create step is closed right after it.
        NBSTraceEngine.startTracingInFragment(ChatOperationFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(ChatOperationFragment.class.getName());
    }


    @Override
    public void onPause() {
        // Unlike the other overrides, only one report is made here, and it comes before
        // super.onPause.
        NBSFragmentSession.getInstance().fragmentSessionPause(ChatOperationFragment.class.getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(ChatOperationFragment.class.getName(),"com.elnoren.mobile.chat.ui.ChatOperationFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(ChatOperationFragment.class.getName(),"com.elnoren.mobile.chat.ui.ChatOperationFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(ChatOperationFragment.class.getName(),"com.elnoren.mobile.chat.ui.ChatOperationFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(ChatOperationFragment.class.getName(),"com.elnoren.mobile.chat.ui.ChatOperationFragment");
    }

    /**
     * The visibility change is reported before the base class handles it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,ChatOperationFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
