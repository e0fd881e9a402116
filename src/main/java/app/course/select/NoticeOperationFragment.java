/*
 * Shows a paged grid of attachment and action choices and reports which one the user taps.
 * onCreateView inflates the pager and its circle indicator. onActivityCreated then reads the
 * "UI_FLAG" and "mFrom" arguments and lets buildOperationItems pick one of three item lists.
 * initPages cuts that list into pages of eight grid cells, which OperationPagerAdapter serves. A
 * tap passes the item's title string resource id to the ChatInputListener set through setListener.
 * initPages uses the views found in onCreateView, so that call order is required.
 */
package app.course.select;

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

import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.viewpagerindicator.CirclePageIndicator;

import app.util2.AppConfig;
import app.base.BaseFragment;
import app.chat.message.OperationItem;
import chat.conversation.ui.ChatInputListener;
import chat.conversation.ui.OperationItemAdapter;
import app.datalist.ListRequestCodes;
import app.swipeback.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class NoticeOperationFragment extends BaseFragment {
    /**
     * Compared only with 1. Any other value selects the default list, including the 0 that getInt
     * returns when "mFrom" is absent.
     */
    public int source;//mFrom参数，值为1时使用另一组选项
    public ViewPager viewPager;
    /**
     * Holds one inflated page per group of eight items. initPages builds it once, and
     * OperationPagerAdapter hands the pages out unchanged.
     */
    public List<View> pageViews;
    /**
     * The full ordered item list; page i shows the range from index i*8 up to (i+1)*8 or the end,
     * whichever comes first.
     */
    public List<OperationItem> items;
    public CirclePageIndicator indicator;
    public ChatInputListener listener;
    public List<OperationItem> extraItems;

    // 为REQUEST_CODE_EXPLORE时只显示图片和拍照选项
    // 默认值为0
    public int uiFlag = 0;

    /**
     * Inflating with a null parent means the layout root gets no layout params from the container
     * here; the returned view is attached later by the fragment machinery. The instrumentation
     * begin and end calls bracket the inflation and the view lookups.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(NoticeOperationFragment.class.getName(),
                "com.elnoren.mobile.notify.ui.NoticeOperationFragment", container);
        View rootView = inflater.inflate(R.layout.fra_operation, null);
        viewPager = rootView.findViewById(R.id.viewPager);
        indicator = rootView.findViewById(R.id.vIndicator);
        NBSFragmentSession.fragmentOnCreateViewEnd(NoticeOperationFragment.class.getName(),
                "com.elnoren.mobile.notify.ui.NoticeOperationFragment");
        return rootView;
    }

    /**
     * The index is a page position, not an item position. The null guard makes this a no-op until
     * onCreateView has assigned the indicator.
     */
    public void setCurrentItem(int index) {
        if (indicator != null) {
            indicator.setCurrentItem(index);
        }
    }

    public void setListener(ChatInputListener listener) {
        this.listener = listener;
    }

    /**
     * getArguments() must be non-null here, and missing keys read as 0. uiFlag and source are set
     * before buildOperationItems runs, since it branches on both.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        uiFlag = bundle.getInt("UI_FLAG");
        source = bundle.getInt("mFrom");
        items = buildOperationItems();
        initPages();
    }

    /**
     * 初始化页面
     */
    private void initPages() {
        pageViews = new ArrayList<>();
        // Rounds the page count up when dividing the item count by eight. For example, 14 items
        // give 13/8+1 = 2 pages and 8 items give 7/8+1 = 1. An empty list would still give
        // (-1)/8+1 = 1, because Java integer division truncates toward zero.
        int pageCount = (items.size() - 1) / 8 + 1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        for (int i = 0; i < pageCount; i++) {
            View pageView = inflater.inflate(R.layout.fra_operation_sub, null);
            GridView gridView = (GridView) ViewUtils.findView(pageView, R.id.gv_operation);
            // Each page gets its own adapter over a subList view of items, not a copy. With 14
            // items, page 1 holds indices 8 to 13, and Math.min keeps the last page from running
            // past the end.
            final OperationItemAdapter adapter =
                    new OperationItemAdapter(
                            getActivity(),
                            1,
                            items.subList(i * 8, Math.min(items.size(), (i + 1) * 8))
                    );
            gridView.setAdapter(adapter);
            // 拦截ViewPager的拖拽事件
            viewPager.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    return true;
                }
            });
            // adapter is the final per-page local, so position is counted within this page's
            // eight-item slice, not within the whole items list.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSActionInstrumentation.onItemClickEnter(view, position, this);
                    OperationItem operationItem = adapter.getItem(position);
                    // With no listener set, the tap is dropped. The listener receives only the
                    // title resource id, which is what identifies the chosen action.
                    if (listener != null) {
                        listener.onFileSelected(operationItem.getTitleResId());
                    }
                    NBSActionInstrumentation.onItemClickExit();
                }
            });
            pageViews.add(pageView);
        }

        // The adapter reads pageViews, so it is created only after the loop has filled that list.
        OperationPagerAdapter pagerAdapter = new OperationPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The indicator draws one circle per pager page, so it is bound only after the pager has
        // its adapter.
        indicator.setViewPager(viewPager);
        // A single page needs no indicator. INVISIBLE, unlike GONE, keeps the indicator's space in
        // the layout.
        if (pageCount == 1) {
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns one fixed list in display order. The explore check comes first and wins over source.
     * The explore branch yields 2 items, source 1 yields 13 or 14, and the default yields 15 or
     * 16; the extra item is the note entry, added when AppConfig.SHOW_NOTE is true. With 16 items,
     * the first eight fill page 0 and the rest fill page 1 exactly.
     */
    public List<OperationItem> buildOperationItems() {
        List<OperationItem> items = new ArrayList<>();
        if (uiFlag == ListRequestCodes.REQUEST_CODE_EXPLORE) {

            items.add(new OperationItem(com.elnoren.mobile.R.string.attach_picture, R.drawable.image_icon));
            items.add(new OperationItem(com.elnoren.mobile.R.string.attach_take_pic, R.drawable.photograph_icon));
        } else if (source == 1) {
            items.add(new OperationItem(com.elnoren.mobile.R.string.attach_picture, R.drawable.image_icon));
            items.add(new OperationItem(com.elnoren.mobile.R.string.attach_take_pic, R.drawable.photograph_icon));
            items.add(new OperationItem(com.elnoren.mobile.R.string.attach_voice_input, R.drawable.icon_voice_input));
            items.add(new OperationItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
            items.add(new OperationItem(com.elnoren.mobile.R.string.attach_local_file, R.drawable.item_att_file));

            if (AppConfig.SHOW_NOTE) {
                items.add(new OperationItem(com.elnoren.mobile.R.string.attach_note, R.drawable.item_chat_note));
            }

            items.add(new OperationItem(com.elnoren.mobile.R.string.attach_group, R.drawable.item_chat_group));
            items.add(new OperationItem(com.elnoren.mobile.R.string.attach_qa, R.drawable.item_chat_qa));
            items.add(new OperationItem(com.elnoren.mobile.R.string.attach_live, R.drawable.item_chat_live));
            items.add(new OperationItem(com.elnoren.mobile.R.string.attach_location, R.drawable.item_chat_location));
            items.add(new OperationItem(com.elnoren.mobile.R.string.attach_linker, R.drawable.item_chat_linkers));
            items.add(new OperationItem(com.elnoren.mobile.R.string.attach_sign_in, R.drawable.item_chat_sign_in));
            items.add(new OperationItem(com.elnoren.mobile.R.string.attach_preemptive_answer, R.drawable.item_chat_preemptive_answer));
            items.add(new OperationItem(com.elnoren.mobile.R.string.attach_grade, R.drawable.item_chat_grade));
        } else {
            // The default list, also used when both arguments are missing and so read as 0.
            items.add(new OperationItem(com.elnoren.mobile.R.string.attach_picture, R.drawable.image_icon));
            items.add(new OperationItem(com.elnoren.mobile.R.string.attach_take_pic, R.drawable.photograph_icon));

            items.add(new OperationItem(com.elnoren.mobile.R.string.attach_voice_input, R.drawable.icon_voice_input));
            items.add(new OperationItem(com.elnoren.mobile.R.string.attach_video, R.drawable.item_chat_video));
            items.add(new OperationItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
            items.add(new OperationItem(com.elnoren.mobile.R.string.attach_local_file, R.drawable.item_att_file));

            items.add(new OperationItem(com.elnoren.mobile.R.string.attach_qa, R.drawable.item_chat_qa));
            if (AppConfig.SHOW_NOTE) {
                items.add(new OperationItem(com.elnoren.mobile.R.string.attach_note, R.drawable.item_chat_note));
            }

            items.add(new OperationItem(com.elnoren.mobile.R.string.attach_group, R.drawable.item_chat_group));
            items.add(new OperationItem(com.elnoren.mobile.R.string.attach_live, R.drawable.item_chat_live));

            items.add(new OperationItem(com.elnoren.mobile.R.string.attach_sign_in, R.drawable.item_chat_sign_in));
            items.add(new OperationItem(com.elnoren.mobile.R.string.attach_preemptive_answer, R.drawable.item_chat_preemptive_answer));
            items.add(new OperationItem(com.elnoren.mobile.R.string.attach_grade, R.drawable.item_chat_grade));
            items.add(new OperationItem(com.elnoren.mobile.R.string.attach_linker, R.drawable.item_chat_linkers));
            items.add(new OperationItem(com.elnoren.mobile.R.string.attach_location, R.drawable.item_chat_location));
            items.add(new OperationItem(com.elnoren.mobile.R.string.attach_microcourse, R.drawable.item_chat_weike));
        }
        return items;
    }

    /**
     * Serves the pre-inflated pageViews instead of creating views, so a page keeps its state when
     * swiped away and back.
     */
    public class OperationPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the stored view from the container only. The view stays in pageViews, so
            // instantiateItem can add it again later.
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }
    }

    /**
     * fragment生命周期
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the recorded span includes the base class's
        // work; the end mark follows it.
        NBSTraceEngine.startTracingInFragment(NoticeOperationFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(NoticeOperationFragment.class.getName());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, NoticeOperationFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        //第二个参数传入pause生命周期调用的Fragment对象this
        NBSFragmentSession.getInstance().fragmentSessionPause(NoticeOperationFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // The begin and end calls surround super.onResume, so the recorded span covers it.
        NBSFragmentSession.fragmentSessionResumeBegin(NoticeOperationFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeOperationFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(NoticeOperationFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeOperationFragment");
    }

    @Override
    public void onStart() {
        //第一个参数传入Start生命周期调用的Fragment类名，并确保在第一个参数中传入的类名和onResume生命中传入的name一致
        //第二个参数应传入你想注入的调用onStart生命周期的Fragment类对应的包名+类名
        //第三个参数传入Start生命周期调用的Fragment对象this
        NBSFragmentSession.getInstance().fragmentSessionStarted(NoticeOperationFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeOperationFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(NoticeOperationFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeOperationFragment");
    }
}
