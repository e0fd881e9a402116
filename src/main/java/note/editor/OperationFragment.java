/*
 * Lays out the editor's tool operations as pages of eight-item grids in a ViewPager with a circle
 * indicator. A tap on a tool reports that item's index through ChatInputListener.onFileSelected.
 * onCreateView finds the pager and indicator. onActivityCreated then reads "list_tools", builds
 * the OperationItem list and turns it into pages, so it relies on those views. The fragment is
 * registered with EventBus from onCreate to onDestroy. A ContextTextListHolder event from the same
 * activity rebuilds the items and pages from a new name list. All page views are built up front,
 * and OperationPagerAdapter only attaches and detaches them.
 */
package note.editor;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elnoren.libhtmleditor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.viewpagerindicator.CirclePageIndicator;

import app.util2.AppConfig;
import app.base.BaseFragment;
import app.util2.Logger2;
import app.chat.message.OperationItem;
import app.swipeback.view.ViewUtils;
import chat.conversation.ui.ChatInputListener;
import chat.conversation.ui.OperationItemAdapter;
import editor.holder.ContextTextListHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class OperationFragment extends BaseFragment {

    private ViewPager pager;
    private OperationPagerAdapter pagerAdapter;
    private CirclePageIndicator pageIndicator;
    private ChatInputListener callback;
    private List<OperationItem> operationItems;
    private List<String> toolNames = new ArrayList<>();
    public NBSTraceUnit traceUnit;

    /**
     * Rebuilds every page view and installs a new adapter on each call, so a rebuild replaces all
     * existing pages.
     */
    private void populatePages() {
        List<View> pages = new ArrayList<>();
        // eight operations per grid page
        int maxPage = (operationItems.size() - 1) / 8 + 1;
        int index = 0;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        while (index < maxPage) {
            View pageView = inflater.inflate(R.layout.fra_operation_sub, null);
            GridView pageGrid = (GridView) ViewUtils.findView(pageView, R.id.gv_operation);
            // Math.min clips the last page's end at the list size; each grid shows a subList view
            // of operationItems.
            final OperationItemAdapter itemAdapter = new OperationItemAdapter(getActivity(), 1, operationItems.subList(index * 8, Math.min(operationItems.size(), (index + 1) * 8)));
            pageGrid.setAdapter(itemAdapter);
            pageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                    NBSActionInstrumentation.onItemClickEnter(v, position, this);
                    // The item's getIndex value is sent, not its position in the grid or page.
                    OperationItem item = itemAdapter.getItem(position);
                    if (callback != null) {
                        callback.onFileSelected(item.getIndex());
                    }
                    NBSActionInstrumentation.onItemClickExit();
                }
            });
            pages.add(pageView);
            index++;
        }
        OperationPagerAdapter adapter = new OperationPagerAdapter(pages);
        pager.setAdapter(adapter);
        pageIndicator.setViewPager(pager);
        // INVISIBLE hides the dots but keeps their space in the layout.
        if (maxPage == 1) {
            pageIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With no names, a fixed default set is returned. Otherwise each name is matched against the
     * localized label in list order. Unknown names are dropped, and a repeated name yields a
     * repeated item. The note item depends on AppConfig.notesEnabled in both branches. The
     * resource library item is reachable only through the name list.
     */
    public List<OperationItem> buildItems() {
        List<OperationItem> resList = new ArrayList<>();

        // A null or empty name list gives the default set: 12 items with notes enabled, 11
        // without. Either way that makes two grid pages.
        if (toolNames == null || toolNames.size() == 0) {
            resList.add(new OperationItem(R.string.attach_aubum,
                    R.drawable.image_icon));
            resList.add(new OperationItem(R.string.attach_take_pic,
                    R.drawable.photograph_icon));
            resList.add(new OperationItem(R.string.attach_voice,
                    R.drawable.item_voice));
            resList.add(new OperationItem(R.string.attach_yun_pan,
                    R.drawable.item_att_cloud_file));
            resList.add(new OperationItem(R.string.attach_file,
                    R.drawable.item_att_file));

            if (AppConfig.notesEnabled) {
                resList.add(new OperationItem(R.string.attach_note,
                        R.drawable.item_chat_note));
            }
            resList.add(new OperationItem(R.string.attach_qa, R.drawable.item_chat_qa));

            resList.add(new OperationItem(R.string.attach_linker,
                    R.drawable.item_chat_linkers));
            resList.add(new OperationItem(R.string.attach_topic,
                    R.drawable.item_chat_topic));

            resList.add(new OperationItem(R.string.attach_select_chapter,
                    R.drawable.item_chat_knowledge));
            resList.add(new OperationItem(R.string.attach_test,
                    R.drawable.item_cy_tools));
            resList.add(new OperationItem(R.string.attach_experience,
                    R.drawable.item_experience));

        } else {
            // Entries must be non-null, because equals is called on each one. A name saved in a
            // different locale's wording matches nothing.
            for (int i = 0; i < toolNames.size(); i++) {
                if (toolNames.get(i).equals(getResources().getString(R.string.attach_aubum))) {
                    resList.add(new OperationItem(R.string.attach_aubum,
                            R.drawable.image_icon));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_take_pic))) {
                    resList.add(new OperationItem(R.string.attach_take_pic,
                            R.drawable.photograph_icon));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_voice))) {
                    resList.add(new OperationItem(R.string.attach_voice,
                            R.drawable.item_voice));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_yun_pan))) {
                    resList.add(new OperationItem(R.string.attach_yun_pan,
                            R.drawable.item_att_cloud_file));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_file))) {
                    resList.add(new OperationItem(R.string.attach_file,
                            R.drawable.item_att_file));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_test))) {
                    resList.add(new OperationItem(R.string.attach_test,
                            R.drawable.item_cy_tools));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_select_chapter))) {
                    resList.add(new OperationItem(R.string.attach_select_chapter,
                            R.drawable.item_chat_knowledge));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_note))) {
                    // A matched note name is dropped when notes are disabled and adds no item.
                    if (AppConfig.notesEnabled) {
                        resList.add(new OperationItem(R.string.attach_note,
                                R.drawable.item_chat_note));
                    }
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_qa))) {
                    resList.add(new OperationItem(R.string.attach_qa,
                            R.drawable.item_chat_qa));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_topic))) {
                    resList.add(new OperationItem(R.string.attach_topic,
                            R.drawable.item_chat_topic));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_resoure_ku))) {
                    resList.add(new OperationItem(R.string.attach_resoure_ku,
                            R.drawable.item_att_reslib));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_linker))) {
                    resList.add(new OperationItem(R.string.attach_linker,
                            R.drawable.item_chat_linkers));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_experience))) {
                    resList.add(new OperationItem(R.string.attach_experience,
                            R.drawable.item_experience));
                }
            }
        }

        // Logs only the count of built items.
        Logger2.log("TTA", "***********reslist:************" + resList.size());
        return resList;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle data = getArguments();
        // Without arguments, toolNames keeps its empty initial list. A bundle without "list_tools"
        // gives null. buildItems treats both as the default set.
        if (data != null) {
            toolNames = data.getStringArrayList("list_tools");
        }
        operationItems = buildItems();
        populatePages();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(OperationFragment.class.getName());
        super.onCreate(savedInstanceState);
        // EventBus rejects a subscriber without @Subscribe methods; updateOperationRes provides
        // one. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        NBSFragmentSession.fragmentOnCreateEnd(OperationFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(OperationFragment.class.getName(), "com.elnoren.libhtmleditor.ui.OperationFragment", container);
        View rootView = inflater.inflate(R.layout.fra_operation, null);
        // Both views are kept for populatePages, which needs them before onActivityCreated builds
        // the pages.
        pager = (ViewPager) ViewUtils.findView(rootView, R.id.viewPager);
        pageIndicator = (CirclePageIndicator) ViewUtils.findView(rootView, R.id.vIndicator);
        NBSFragmentSession.fragmentOnCreateViewEnd(OperationFragment.class.getName(), "com.elnoren.libhtmleditor.ui.OperationFragment");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Moves pages through the indicator, which populatePages binds to the pager; before
     * onCreateView the indicator is null and the call is ignored.
     */
    public void setCurrentItem(int index) {
        if (pageIndicator != null) {
            pageIndicator.setCurrentItem(index);
        }
    }

    @Subscribe
    public void updateOperationRes(ContextTextListHolder holder) {
        if (getActivity() == holder.getContext()) {
            toolNames = holder.getTexts();
            operationItems = buildItems();
            populatePages();
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setCallback(ChatInputListener callback) {
        this.callback = callback;
    }

    /**
     * Keeps a fixed list of prebuilt pages. instantiateItem adds the view for a position and
     * returns that same view as its key, and isViewFromObject matches that key by identity.
     */
    class OperationPagerAdapter extends PagerAdapter {

        private List<View> pages;

        public OperationPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page is removed by position, which is the same view instantiateItem returned as
            // the key.
            container.removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView = pages.get(position);
            container.addView(pageView);
            return pageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onPause() {
        // The instrumentation session is paused before the base class handles the pause.
        NBSFragmentSession.getInstance().fragmentSessionPause(OperationFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(OperationFragment.class.getName(), "com.elnoren.libhtmleditor.ui.OperationFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(OperationFragment.class.getName(), "com.elnoren.libhtmleditor.ui.OperationFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(OperationFragment.class.getName(), "com.elnoren.libhtmleditor.ui.OperationFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(OperationFragment.class.getName(), "com.elnoren.libhtmleditor.ui.OperationFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility changes are reported to instrumentation before the default handling.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, OperationFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
