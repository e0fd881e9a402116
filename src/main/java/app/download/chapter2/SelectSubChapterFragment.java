/*
 * Lets the user pick resources from a subject's chapter list, with the selection held both in a
 * shared ResourceCache and, when a selector id is supplied, in a DataSelector. onCreateView wires
 * the views, reads the arguments into fields, builds the adapter, then attaches the item listeners
 * and observes the chapter load for specialId. Taps on items go through the adapter's listener,
 * which enforces maxCount, updates the local selectedItems list and mirrors the tapped item's
 * Resource into the cache and selector. updateButtons recomputes the select-all label from
 * selectedItems and the done-button count from the cache or selector. Pressing done returns
 * RESULT_OK to the host activity with only the resource-search flag in the intent.
 */
package app.download.chapter2;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.library.data.DataSelector;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadspecial.SelectSubChapterAdapter;
import com.elnoren.mobile.downloadspecial.bean.SubjectChapterItem;
import com.elnoren.mobile.resource.Resource;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.net.Resource2;
import app.download.DividerDecoration;
import app.download.chapter.SubjectChapterRepository;
import app.launch.ResourceCache;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

@NBSInstrumented
public class SelectSubChapterFragment extends BaseFragment implements View.OnClickListener {

    public static final String FROM_KEY = "from";
    public static final String FROM_RESOURCE_SEARCH_KEY = "from_resource_search";
    /**
     * Copied from the arguments in onAttach and sent back unchanged in the result intent by
     * finishWithResult.
     */
    public boolean fromResourceSearch;

    public static final int MODE_CHAPTER_ONLY = 0;
    public static final int MODE_FLAT = 1;

    /**
     * Either MODE_CHAPTER_ONLY or MODE_FLAT, read from the "mode" argument; it changes select-all,
     * flat-mode item taps and whether layer-1 items are counted.
     */
    public int mode;
    public String specialId;
    public String itemId;
    public String selectorId;
    /**
     * Read with getInt, so a missing "maxCount" gives 0; countSelection() >= 0 then holds for
     * every tap and onItemSelected rejects each one.
     */
    public int maxCount;

    public Activity activity;
    public Button doneButton;
    public TextView selectAllView;
    public RecyclerView listView;
    public View waitView;
    public SelectSubChapterAdapter adapter;

    public ArrayList<SubjectChapterItem> allItems = new ArrayList<>();
    /**
     * Local view of the selection, used only for the select-all label and selectAll; what the rows
     * show as checked comes from ResourceCache or the selector through isItemSelected.
     */
    public ArrayList<SubjectChapterItem> selectedItems = new ArrayList<>();
    /**
     * Number of layer-1 items seen in MODE_CHAPTER_ONLY; it is subtracted from allItems.size() to
     * get how many items select-all can pick.
     */
    public int topLayerCount = 0;
    /**
     * Stays null when no "selector_id" argument is given, and every selector path then falls back
     * to ResourceCache.
     */
    public DataSelector<Object> selector;
    public Button backButton;
    public TextView titleView;
    public DividerDecoration itemDecoration;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        Bundle args = getArguments();
        if (args != null) {
            fromResourceSearch = args.getBoolean(FROM_RESOURCE_SEARCH_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Instrumentation begin/end calls bracket view creation, so each return path, including
        // the null one, closes the bracket.
        NBSFragmentSession.fragmentOnCreateViewBegin(SelectSubChapterFragment.class.getName(), "com.elnoren.mobile.downloadspecial.ui.SelectSubChapterFragment", container);
        View contentView = inflater.inflate(R.layout.fragment_select_subchapter, container, false);
        ViewGroup contentViewParent = (ViewGroup) contentView.getParent();
        // Detaches the inflated view if it already has a parent, so the fragment manager can
        // attach it.
        if (contentViewParent != null) {
            contentViewParent.removeView(contentView);
        }
        // initView must run before initArguments, which writes to doneButton, titleView and
        // listView.
        initView(contentView);
        if (!initArguments()) {
            NBSFragmentSession.fragmentOnCreateViewEnd(SelectSubChapterFragment.class.getName(), "com.elnoren.mobile.downloadspecial.ui.SelectSubChapterFragment");
            // With no arguments the fragment shows no view, and neither listeners nor the chapter
            // observer are set up.
            return null;
        }
        // The adapter only exists once initArguments has returned true, so listeners are bound
        // after it.
        bindListeners();
        observeChapters();
        NBSFragmentSession.fragmentOnCreateViewEnd(SelectSubChapterFragment.class.getName(), "com.elnoren.mobile.downloadspecial.ui.SelectSubChapterFragment");
        return contentView;
    }

    public static SelectSubChapterFragment newInstance(Bundle bundle) {
        SelectSubChapterFragment fragment = new SelectSubChapterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initView(View view) {
        // 标题栏
        backButton = view.findViewById(R.id.btnLeft);
        titleView = view.findViewById(com.elnoren.ocr.R.id.tvTitle);
        listView = view.findViewById(R.id.listView);
        waitView = view.findViewById(com.gartetor.R.id.vsWait);
        selectAllView = view.findViewById(R.id.btnLeft2);

        selectAllView.setTextColor(getResources().getColor(R.color.normal_blue));
        selectAllView.setVisibility(View.GONE);

        doneButton = view.findViewById(R.id.btnRight);
        doneButton.setOnClickListener(this);
        // Runs before initArguments, so selector is still null here and the count comes from
        // ResourceCache alone; activity was set earlier in onAttach.
        updateButtons();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        adapter.setOnItemSelectListener(new SelectSubChapterAdapter.SubChapterSelectListener() {
            @Override
            public void onItemUnselected(SubjectChapterItem item) {
                if (item == null) {
                    return;
                }
                // In flat mode unselecting any one item clears every item from selectedItems,
                // mirroring onItemSelected, which adds them all.
                if (mode == MODE_FLAT) {
                    // 平铺模式下的逻辑
                    for (SubjectChapterItem i : allItems) {
                        selectedItems.remove(i);
                    }
                }
                selectedItems.remove(item);
                // Only the tapped item's Resource leaves the cache and selector; the other
                // flat-mode items stay there.
                ResourceCache.getInstance().removeSelected(convertToResource(item));
                removeFromSelector(convertToResource(item));
                updateButtons();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemSelected(SubjectChapterItem item) {
                if (item == null) {
                    return;
                }
                List<Resource> selected = ResourceCache.getInstance().getSelected();
                // The limit is checked before adding; the refresh in the rejected branch redraws
                // the row so it stays unchecked, because isItemSelected still finds no match.
                if (countSelection() >= maxCount) {
                    ToastUtils2.showToast(getContext(), "最多只能选择" + maxCount + "个文件哦");
                    adapter.notifyDataSetChanged();
                } else {
                    // In flat mode all items go into selectedItems, but only the tapped item's
                    // Resource reaches the cache and selector below.
                    selectedItems.add(item);
                    // 如果是平铺模式，选中所有节点
                    if (mode == MODE_FLAT) {
                        for (SubjectChapterItem i : allItems) {
                            if (!selectedItems.contains(i)) {
                                selectedItems.add(i);
                            }
                        }
                    }
                    ResourceCache.getInstance().addSelected(convertToResource(item));
                    addSingleResource(convertToResource(item));
                    updateButtons();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public boolean isItemSelected(SubjectChapterItem item) {
                // Defers to the fragment's own check, so row state follows the cache or selector
                // rather than selectedItems.
                return SelectSubChapterFragment.this.isItemSelected(item);
            }
        });
    }

    private void observeChapters() {
        SubjectChapterRepository.getInstance()
                .loadChapters(specialId)
                .observe(this, new Observer<Resource2<List<SubjectChapterItem>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<List<SubjectChapterItem>> resource) {
                        // Loading shows the wait view; success hides it and appends the data; an
                        // error only hides it and leaves the list as it was.
                        if (resource.isLoading()) {
                            waitView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            waitView.setVisibility(View.GONE);
                            addChapters(resource.data);
                        } else if (resource.isError()) {
                            waitView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private boolean initArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return false;
        }
        // Mode defaults to MODE_CHAPTER_ONLY when the argument is absent.
        mode = arguments.getInt("mode", MODE_CHAPTER_ONLY);
        specialId = arguments.getString("specialId");
        itemId = arguments.getString("item");
        selectorId = arguments.getString("selector_id");

        // 初始化选择器
        if (!TextUtils.isEmpty(selectorId)) {
            // DataSelector.obtain is keyed by selectorId, so screens that pass the same id share
            // one selection.
            selector = DataSelector.obtain(selectorId, Object.class);
        }
        maxCount = arguments.getInt("maxCount");
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setText(getString(R.string.comment_done));
        doneButton.setTextColor(getResources().getColor(com.gartetor.R.color.gray_color));
        String title = arguments.getString("title");
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.downloadres_chapterdownload_selectres_title);
        }
        titleView.setText(title);
        listView.setLayoutManager(new LinearLayoutManager(activity));
        itemDecoration = new DividerDecoration();
        itemDecoration.setColor(activity.getResources().getColor(com.gartetor.R.color.gray_color));
        itemDecoration.setDividerHeight(1);
        listView.addItemDecoration(itemDecoration);
        // The adapter holds allItems itself, so addChapters only has to append to that list and
        // notify.
        adapter = new SelectSubChapterAdapter(activity, allItems);
        listView.setAdapter(adapter);
        // The mode is passed on to the adapter, which handles display per mode.
        adapter.setMode(mode);
        updateButtons();
        return true;
    }

    private void addChapters(List<SubjectChapterItem> items) {
        if (items != null) {
            // Layer-1 items are counted only in chapter mode, so in flat mode topLayerCount stays
            // 0 and select-all covers every item.
            if (mode == MODE_CHAPTER_ONLY) {
                for (SubjectChapterItem item : items) {
                    if (item.getLayer() == 1) {
                        topLayerCount++;
                    }
                }
            }
            // Each success emission appends, and topLayerCount grows on each as well.
            allItems.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    private void updateButtons() {
        // 更新全选按钮
        if (selectedItems.size() == allItems.size() - topLayerCount && selectedItems.size() != 0) {
            selectAllView.setText(activity.getString(R.string.downloadres_cancle_selectAll));
        } else {
            selectAllView.setText(activity.getString(R.string.downloadres_selectAll));
        }

        // 更新完成按钮
        List<Resource> selected = ResourceCache.getInstance().getSelected();
        int selectedCount = 0;
        // With a selector the count is the selector's size; without one it is the cache's size.
        if (selector == null) {
            selectedCount += selected.size();
        } else {
            List<Object> chooses = selector.getSelected();
            selectedCount = chooses.size();
        }
        // Emptiness of the cache, not selectedCount, decides whether the button shows a count and
        // turns blue.
        if (!selected.isEmpty()) {
            doneButton.setText(getString(R.string.comment_done) + "(" + selectedCount + ")");
            doneButton.setTextColor(getResources().getColor(R.color.normal_blue));
        } else {
            doneButton.setText(getString(R.string.comment_done));
            doneButton.setTextColor(getResources().getColor(com.gartetor.R.color.gray_color));
        }
    }

    private void selectAll() {
        // Compares with the same selectable count as updateButtons, so the label and the toggle
        // agree.
        if (selectedItems.size() == allItems.size() - topLayerCount) {
            // 如果已经全选, 则取消全选
            selectedItems.clear();
        } else {
            selectedItems.clear();
            if (mode == MODE_CHAPTER_ONLY) {
                // 层级模式下只选择第二层的节点
                for (SubjectChapterItem item : allItems) {
                    // Only layer-2 items are picked here; items at any other layer are left out.
                    if (item.getLayer() == 2) {
                        selectedItems.add(item);
                    }
                }
            } else if (mode == MODE_FLAT) {
                // 平铺模式下选择所有节点
                selectedItems.addAll(allItems);
            }
        }

        updateButtons();
        adapter.notifyDataSetChanged();
    }

    private void removeFromSelector(Resource resource) {
        if (selector == null) {
            return;
        }
        // The comparator acts as an equality test: it gives 0 only when both objects are Resource
        // with equal keys (two null keys count as equal), and 1 otherwise.
        selector.remove(resource, new Comparator<Object>() {
            @Override
            public int compare(Object o, Object t1) {
                if (o instanceof Resource && t1 instanceof Resource) {
                    if (!Objects.equals(((Resource) o).getKey(), ((Resource) t1).getKey())) {
                        return 1;
                    }
                    return 0;
                }
                return 1;
            }
        });
    }

    private void addSingleResource(Resource resource) {
        // Wraps the single Resource in a list so it can go through the same selector path as a
        // batch.
        List<Resource> list = new ArrayList<>();
        list.add(resource);
        addToSelector(list);
    }

    private Resource convertToResource(SubjectChapterItem item) {
        // Returns the item's own Resource with no copy, so the cache and selector hold the same
        // instance as the list item.
        Resource resource = item.getResource();
        return resource;
    }

    private void addToSelector(List<Resource> list) {
        if (selector == null) {
            return;
        }
        for (Resource resource : list) {
            // Each Resource is added with the key-based comparator used by removeFromSelector, so
            // one can remove what the other added.
            selector.add(resource, new Comparator<Object>() {
                @Override
                public int compare(Object o, Object t1) {
                    if (o instanceof Resource && t1 instanceof Resource) {
                        if (!Objects.equals(((Resource) o).getKey(), ((Resource) t1).getKey())) {
                            return 1;
                        }
                        return 0;
                    }
                    return 1;
                }
            });
        }
    }


    private void finishWithResult() {
        Intent intent = new Intent();
        // The intent carries only the flag; the chosen resources stay in ResourceCache and the
        // selector for the caller to read.
        intent.putExtra(FROM_RESOURCE_SEARCH_KEY, fromResourceSearch);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        int id = view.getId();
        if (id == R.id.btnLeft) {
            // Back closes the activity without setting a result here.
            activity.finish();
        } else if (id == R.id.btnLeft2) {
            selectAll();
        } else if (id == R.id.btnRight) {
            finishWithResult();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Same counting rule as updateButtons, used by onItemSelected to enforce maxCount.
     */
    private int countSelection() {
        int selectedCount = 0;
        List<Resource> selected = ResourceCache.getInstance().getSelected();
        if (selector == null) {
            selectedCount += selected.size();
        } else {
            List<Object> chooses = selector.getSelected();
            selectedCount = chooses.size();
        }
        return selectedCount;
    }

    private boolean isItemSelected(SubjectChapterItem item) {
        if (selector == null) {
            // Without a selector, only cached resources of catalog "100000015" with the same key count as selected
            List<Resource> selected = ResourceCache.getInstance().getSelected();
            for (Resource resource : selected) {
                if (Objects.equals(resource.getCataid(), "100000015")) {
                    if (Objects.equals(item.getResource().getKey(), resource.getKey())) {
                        return true;
                    }
                }
            }
            return false;
        }
        // With a selector, a row is selected when any Resource in it has the item's key, compared
        // through StringUtils3.isEqual; entries that are not Resource are ignored.
        List<Object> chooses = selector.getSelected();
        for (Object choose : chooses) {
            if (choose instanceof Resource) {
                // 判断是否是选中的item
                if (StringUtils3.isEqual(((Resource) choose).getKey(), convertToResource(item).getKey())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * These values equal MODE_FLAT (1) and MODE_CHAPTER_ONLY (0).
     */
    public static final int MODE_ALL = 1;
    public static final int MODE_LAYERED = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is measured.
        NBSTraceEngine.startTracingInFragment(SelectSubChapterFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(SelectSubChapterFragment.class.getName());
    }

    @Override
    public void onResume() {
        // Begin and end calls wrap super.onResume so the resume is timed.
        NBSFragmentSession.fragmentSessionResumeBegin(SelectSubChapterFragment.class.getName(), "com.elnoren.mobile.downloadspecial.ui.SelectSubChapterFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(SelectSubChapterFragment.class.getName(), "com.elnoren.mobile.downloadspecial.ui.SelectSubChapterFragment");
    }

    @Override
    public void onPause() {
        // Pause is reported before super.onPause runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(SelectSubChapterFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        // Start is reported before super.onStart and closed after it.
        NBSFragmentSession.getInstance().fragmentSessionStarted(SelectSubChapterFragment.class.getName(), "com.elnoren.mobile.downloadspecial.ui.SelectSubChapterFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(SelectSubChapterFragment.class.getName(), "com.elnoren.mobile.downloadspecial.ui.SelectSubChapterFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility change is reported before the base class handles it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, SelectSubChapterFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
