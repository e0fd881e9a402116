/*
 * Shows a pageable grid of tool buttons and reports the type of a tapped tool to an
 * EditorOperationListener. Tool ids come from the "list_tools" argument or setToolIds,
 * AttachMenuProvider turns them into items, and buildPages splits those into grids of eight inside
 * a ViewPager with a circle indicator. onCreateView has to run before any page build, because
 * buildPages uses viewPager and indicator directly. postRelayout rebuilds the pages after a short
 * delay, with spacing fitted to a given size.
 */
package note.editor;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elnoren.libhtmleditor.R;
import com.viewpagerindicator.CirclePageIndicator;

import app.base.BaseFragment;
import app.chat.message.OperationItem;
import chat.conversation.ui.ChatInputListener;
import chat.conversation.ui.OperationItemAdapter;
import app.swipeback.AppContext;
import app.common.util.tools.DensityUtil;
import app.swipeback.view.ViewUtils;
import app.util2.CommonUtils2;
import app.reader.ChapterPagerAdapter;
import app.live.AttachMenuProvider;

import java.util.ArrayList;
import java.util.List;

public class EditorOperationFragment extends BaseFragment {

    public ViewPager viewPager;
    public CirclePageIndicator indicator;

    public int[] toolIds;

    public Handler handler = new Handler();
    public List<OperationItem> tools;

    public EditorOperationListener itemListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            toolIds = args.getIntArray("list_tools");
        }
        tools = loadTools();
        refreshPages();
    }

    public List<OperationItem> loadTools() {
        tools = AttachMenuProvider.getInstance().buildAttachItems(toolIds);
        return tools;
    }

    private void refreshPages() {
        buildPages(0);
    }

    /**
     * offsetWidth 0 keeps the layout's own spacing; a positive value recomputes row spacing and
     * padding so that two rows fill it.
     */
    private void buildPages(int offsetWidth) {
        // A delayed postRelayout can fire after the activity is gone, so the build is skipped
        // then.
        if (CommonUtils2.isActivityDestroyed(getActivity())) {
            return;
        }

        List<View> pages = new ArrayList<>();
        // 8 tools per grid page
        int totalPage = (tools.size() - 1) / 8 + 1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        int itemVSpace = 0;
        int itemHSpace = 0;
        // Example at density 2: itemSize 154 px and itemHSpace 14 px, so offsetWidth 600 gives
        // (600 - 2 * (154 + 28)) / 6 = 39; integer division drops the remainder, and a result of 0
        // or less leaves spacing untouched.
        if (offsetWidth > 0) {
            int itemSize = DensityUtil.dp2px(getContext(), 77.0f);
            itemHSpace = DensityUtil.dp2px(getContext(), 7.0f);
            // remaining height after two rows, split into six gaps
            itemVSpace = (offsetWidth - 2 * (itemSize + itemHSpace * 2)) / 6;
        }
        // Seventeen tools give (17 - 1) / 8 + 1 = 3 pages, the last holding subList(16, 17); an
        // empty list still yields one empty page, because -1 / 8 is 0 in Java.
        for (int i = 0; i < totalPage; i++) {
            View view = inflater.inflate(R.layout.fra_operation_sub, null);
            GridView gridView = (GridView) ViewUtils.findView(view, R.id.gv_operation);

            if (itemVSpace > 0) {
                // Continuing the example: vertical spacing 28 + 39 = 67, top padding 2 * 39 + 14 =
                // 92 and bottom padding 3 * 39 + 14 = 131.
                gridView.setVerticalSpacing(itemHSpace * 2 + itemVSpace);
                gridView.setPadding(gridView.getLeft(), itemVSpace * 2 + itemHSpace, gridView.getRight(), itemVSpace * 3 + itemHSpace);
            }

            OperationItemAdapter adapter = new OperationItemAdapter(getActivity(), 1, tools.subList(i * 8, Math.min(tools.size(), (i + 1) * 8)));
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position is relative to this page's own adapter, so the lookup needs no page
                    // offset.
                    OperationItem item = adapter.getItem(position);
                    if (itemListener != null) {
                        itemListener.onToolItemClick(item.getType());
                    }
                }
            });
            pages.add(view);
        }

        // Read before the adapter is replaced so that a rebuild keeps the user on the same page.
        int index = getCurrentPage();
        ChapterPagerAdapter adapter = new ChapterPagerAdapter(pages);
        // Keeps up to ten pages on each side alive instead of re-inflating grids while swiping.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        setCurrentItem(index);

        if (totalPage == 1) {
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    public int getCurrentPage() {
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        }
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_editor_operation, null);
        viewPager = ViewUtils.findView(view, R.id.viewPager);
        indicator = ViewUtils.findView(view, R.id.vIndicator);

        return view;
    }

    public void setCurrentItem(int item) {
        if (indicator != null)
            indicator.setCurrentItem(item);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Waits 100 ms on the fragment's handler, then rebuilds with 20 dp taken off the given size,
     * which buildPages divides among two grid rows.
     */
    public void postRelayout(final int offsetWidth) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int props = offsetWidth - DensityUtil.dp2px(AppContext.getAppContext(), 20.0f);
                buildPages(props);
            }
        }, 100);
    }

    /**
     * Pages are rebuilt at once only while the fragment is added.
     */
    public void setToolIds(int[] toolIds) {
        this.toolIds = toolIds;
        tools = loadTools();
        if (isAdded()) {
            refreshPages();
        }
    }

    public void setItemListener(EditorOperationListener itemListener) {
        this.itemListener = itemListener;
    }
}
