/*
 * Shows a paged grid of attachment actions, with up to eight per page, in a ViewPager that has a
 * circle indicator. onCreateView finds the pager and indicator, and onActivityCreated, which runs
 * after it, builds the item list and the pages, so both views exist before initPages uses them. A
 * tap on a grid cell passes the item's title string resource to the ChatInputListener set by
 * setOperationListener. The remaining lifecycle overrides wrap the base calls with NBS tracing
 * hooks.
 */
package note.detail;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.viewpagerindicator.CirclePageIndicator;

import app.util2.AppConfig;
import app.base.BaseFragment;
import app.swipeback.view.ViewUtils;
import app.chat.message.OperationItem;
import chat.conversation.ui.ChatInputListener;
import chat.conversation.ui.OperationItemAdapter;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class NoteOperationFragment extends BaseFragment {
    public ViewPager viewPager;
    public CirclePageIndicator indicator;

    public ChatInputListener operationListener;
    public List<OperationItem> operationItems;
    /**
     * Built once by initPages and read by OperationPagerAdapter. The pager adds and removes these
     * same views and does not inflate new ones.
     */
    public List<View> pageViews;
    public NBSTraceUnit _nbs_trace;

    public NoteOperationFragment() {
    }

    /**
     * An adapter over the prebuilt pageViews. The page view itself is the key object, so
     * isViewFromObject is a reference check.
     */
    public class OperationPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the stored view but keeps it in pageViews, so instantiateItem can add it
            // again later.
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = pageViews.get(position);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    /**
     * The order here is the order on screen. There are 13 items when notes are enabled and 12 when
     * they are not, and both counts fill two pages.
     */
    public List<OperationItem> createOperationItems() {
        List<OperationItem> operationItems = new ArrayList<OperationItem>();
        operationItems.add(new OperationItem(com.elnoren.mobile.R.string.attach_picture, R.drawable.image_icon));
        operationItems.add(new OperationItem(com.elnoren.mobile.R.string.attach_take_pic, R.drawable.photograph_icon));
        operationItems.add(new OperationItem(com.elnoren.mobile.R.string.attach_voice, R.drawable.item_voice));
        operationItems.add(new OperationItem(com.elnoren.mobile.R.string.attach_video, R.drawable.item_chat_video));
        operationItems.add(new OperationItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
        operationItems.add(new OperationItem(com.elnoren.mobile.R.string.attach_local_file, R.drawable.item_att_file));
        // The note entry is added only when AppConfig.notesEnabled is set, which moves every later
        // item along by one cell.
        if (AppConfig.notesEnabled) {
            operationItems.add(new OperationItem(com.elnoren.mobile.R.string.attach_note, R.drawable.item_chat_note));
        }
        operationItems.add(new OperationItem(com.elnoren.mobile.R.string.attach_group, R.drawable.item_chat_group));
        operationItems.add(new OperationItem(com.elnoren.mobile.R.string.attach_qa, R.drawable.item_chat_qa));
        operationItems.add(new OperationItem(com.elnoren.mobile.R.string.attach_live, R.drawable.item_chat_live));
        operationItems.add(new OperationItem(com.elnoren.mobile.R.string.attach_location, R.drawable.item_chat_location));
        operationItems.add(new OperationItem(com.elnoren.mobile.R.string.attach_linker, R.drawable.item_chat_linkers));
        operationItems.add(new OperationItem(com.elnoren.mobile.R.string.attach_grade, R.drawable.item_chat_grade));
        return operationItems;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rebuilt each time the activity is created, replacing any earlier list and pages.
        operationItems = createOperationItems();
        initPages();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(NoteOperationFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteOperationFragment", container);
        View rootView = inflater.inflate(R.layout.fra_operation, null);
        viewPager = ViewUtils.findView(rootView, R.id.viewPager);
        indicator = ViewUtils.findView(rootView, R.id.vIndicator);
        NBSFragmentSession.fragmentOnCreateViewEnd(NoteOperationFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteOperationFragment");
        return rootView;
    }

    //每页最多8个item
    private void initPages() {
        pageViews = new ArrayList<>();
        // Ceiling division by 8: 13 items give 12/8+1 = 2 pages, 8 give 7/8+1 = 1, and 9 give
        // 8/8+1 = 2.
        int pageCount = (operationItems.size() - 1) / 8 + 1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The loop counter is advanced inside the subList call, not in the for header.
        for (int i = 0; i < pageCount; ) {
            View pageView = inflater.inflate(R.layout.fra_operation_sub, null);

            GridView gridView = ViewUtils.findView(pageView, R.id.gv_operation);
            // Java evaluates subList's arguments left to right, so the start index uses i*8 before
            // ++i moves i on. For 13 items, page 0 gets items 0 to 7 and page 1 gets 8 to 12. Each
            // sublist is a view of operationItems, so that list must not change size afterwards.
            final OperationItemAdapter adapter = new OperationItemAdapter(getActivity(),
                    1,
                    operationItems.subList(i * 8, Math.min(operationItems.size(), (++i) * 8))
            );
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSActionInstrumentation.onItemClickEnter(view, position, this);
                    // The position is local to this page's grid, so the item is read from this
                    // page's captured adapter and not from operationItems.
                    OperationItem operationItem = adapter.getItem(position);
                    // If no listener is set, the tap is dropped.
                    if (operationListener != null) {
                        operationListener.onFileSelected(operationItem.getTitleRes());
                    }
                    NBSActionInstrumentation.onItemClickExit();
                }
            });
            pageViews.add(pageView);
        }
        OperationPagerAdapter pagerAdapter = new OperationPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        // A single page needs no indicator, and INVISIBLE keeps its space in the layout.
        if (pageCount == 1) {
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing until onCreateView has set the indicator.
     */
    public void setCurrentItem(int page) {
        if (indicator != null) {
            indicator.setCurrentItem(page);
        }
    }

    public void setOperationListener(ChatInputListener operationListener) {
        this.operationListener = operationListener;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the matching end call follows it, so the base
        // work falls inside the traced span, as in the other lifecycle overrides.
        NBSTraceEngine.startTracingInFragment(NoteOperationFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(NoteOperationFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(NoteOperationFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(NoteOperationFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteOperationFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(NoteOperationFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteOperationFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(NoteOperationFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteOperationFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(NoteOperationFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteOperationFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, NoteOperationFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
