/*
 * Loads a conversation's messages page by page in the background and shows them in a four-column
 * grid under month headers. Subclasses supply each batch through fetchMessages and turn messages
 * into grid items through convertMessage. onActivityCreated resolves the conversation from the
 * "conversationId" argument, closes the activity if there is none, then starts the first load.
 * Each load appends to rawItems, regroups everything by month, and then replaces items for the
 * adapter. Scrolling starts further loads near the bottom and keeps the floating topLabel on the
 * month of the first visible cell. The loading and hasMore flags keep loads from overlapping and
 * stop paging after an empty batch.
 */
package chat.conversation.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ChatRecordSearchByPicItemBean;
import com.elnoren.mobile.group.TopicImage;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.datalist.DefaultListRecyclerFragment;
import app.datalist.ThreadPools;
import app.util2.CommonUtils2;
import chat.model.PicSearchResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 按图片搜索消息
 */
@NBSInstrumented
public abstract class BaseChatRecordSearchFragment
        extends DefaultListRecyclerFragment
        implements ChatRecordSearchByPicAdapter.OnPicItemClickListener {

    /**
     * Static, so the pattern loaded in onActivityCreated is shared by every instance;
     * createDateGroup formats each month label with it.
     */
    public static String dateFormat = "yyyy年M月";
    /**
     * Shared pool on which every doInBackground batch of loadMessages runs.
     */
    public static Executor backgroundExecutor = ThreadPools.getExecutor();

    /**
     * Floating header showing the month of the first visible cell while scrolling; it is looked up
     * in onCreateView, before the scroll listener uses it.
     */
    public TextView topLabel;
    public GridLayoutManager layoutManager;
    public EMConversation conversation;
    // 下一次加载消息的时间上限
    public long loadCursor = System.currentTimeMillis() + 10000;

    public ChatRecordSearchByPicAdapter adapter;
    /**
     * rawItems holds every converted item from all batches so far, while items holds the adapter's
     * rows: a label row per month followed by that month's items, rebuilt from rawItems after each
     * batch.
     */
    public List<ChatRecordSearchByPicItemBean> rawItems;
    public List<ChatRecordSearchByPicItemBean> items;
    /**
     * Collects the image of each loaded item that has one, in the order batches arrive.
     */
    public ArrayList<TopicImage> topicImages;

    /**
     * hasMore is cleared after a batch comes back null or empty and nothing here sets it back, so
     * paging stops for good; loading is true from the start of a load until its callback runs.
     */
    public boolean hasMore = true;
    public boolean loading = false;

    public NBSTraceUnit traceUnit;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The resource pattern replaces the static default before any load, so every month label
        // uses it.
        dateFormat = getString(R.string.chat_search_date_format);
        titleBar.tvTitle.setText(R.string.attach_picture);
        titleBar.ivClose.setVisibility(View.VISIBLE);
        noDataTip.setTipText(getString(R.string.groupinfo_noresult_message));
        // Four columns; label rows are widened to all four by the span lookup set below.
        layoutManager = new GridLayoutManager(getContext(), 4);
        listView.setLayoutManager(layoutManager);
        items = new ArrayList<>();
        rawItems = new ArrayList<>();
        topicImages = new ArrayList<>();
        adapter = new ChatRecordSearchByPicAdapter(items, this);
        listView.setAdapter(adapter);
        String conversationId = getArguments().getString("conversationId");
        if (!TextUtils.isEmpty(conversationId)) {
            conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        }
        // Nothing can be searched without a conversation, so the host activity is closed and setup
        // stops before the scroll listener is added or any load starts.
        if (conversation == null) {
            getActivity().finish();
            return;
        }
        setupScrollListener();
        // A label row takes all 4 spans so each month header fills its own row; an image item
        // takes 1, giving four per row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (items.get(position).getItemType() == ChatRecordSearchByPicItemBean.ItemType.TYPE_LABEL) {
                    return 4;
                }
                return 1;
            }
        });
        // First load; later ones come from scrolling, or from onComplete while the grid still does
        // not reach near its bottom.
        loadMessages();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_data_list_recyler_chat_search;
    }

    @Override
    public boolean onBackPressed() {
        getActivity().finish();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tracing hooks bracket the parent's view creation; topLabel is found in the view the
        // parent inflates.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.chat.ui.ChatRecordSearchByPicOrVideoFragment", container);
        View v = super.onCreateView(inflater, container, savedInstanceState);
        topLabel = (TextView) v.findViewById(R.id.tvTopLabel);
        // The leading byte of an ARGB colour is alpha, so the label is partly see-through over the
        // grid.
        topLabel.setBackgroundColor(0xA0EAE9EE);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.chat.ui.ChatRecordSearchByPicOrVideoFragment");
        return v;
    }

    private void setupScrollListener() {
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // State 0 is RecyclerView's idle state, so the label shows only while a scroll is
                // under way and never over an empty list.
                if (newState == 0 || items.isEmpty()) {
                    topLabel.setVisibility(View.GONE);
                } else {
                    topLabel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Every scroll step may ask for a load; loadMessages drops the call while one is
                // running or after paging has ended.
                if (isNearBottom()) {
                    loadMessages();
                }
                updateTopLabel();
            }
        });
    }

    /**
     * groupByDate copies the month label onto every row, so the label at the first visible
     * position is the current month whether that row is a header or an image.
     */
    private void updateTopLabel() {
        if (items.isEmpty()) {
            topLabel.setVisibility(View.GONE);
            return;
        }
        int i = layoutManager.findFirstVisibleItemPosition();
        ChatRecordSearchByPicItemBean item = items.get(i);
        topLabel.setText(item.getLabel());
    }

    /**
     * Example: with 40 rows and last visible position 30, 10 rows remain, under 13, so it returns
     * true; at position 20, 20 remain and it returns false.
     */
    private boolean isNearBottom() {
        if (loading || !hasMore) {
            return false;
        }
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        return items.size() - lastPosition < 13;
    }

    private void loadMessages() {
        if (loading || !hasMore) {
            return;
        }
        // Set before the task is queued, so scroll events during the fetch cannot start a second
        // load.
        loading = true;
        TaskExecutor.getInstance().execute(new BackgroundTask<List<ChatRecordSearchByPicItemBean>>() {
            @Override
            public List<ChatRecordSearchByPicItemBean> doInBackground() {
                List<EMMessage> messages = fetchMessages();
                // A null or empty batch ends paging; null tells the callback to show the no-data
                // tip only if nothing was ever shown.
                if (messages == null || messages.isEmpty()) {
                    hasMore = false;
                    return null;
                } else {
                    // The cursor starts one below the last message's time, drops to the earliest
                    // time in the batch, then drops one more. Example: times 500, 400, 450 give
                    // 449, then 400 in the loop, then 399.
                    loadCursor = messages.get(messages.size() - 1).getMsgTime() - 1;
                    List<ChatRecordSearchByPicItemBean> temp = new ArrayList<>();
                    for (EMMessage emMessage : messages) {
                        long time = emMessage.getMsgTime();
                        if (time < loadCursor) {
                            loadCursor = time;
                        }
                        // A null from convertMessage leaves the message out of the grid, but its
                        // time has still moved the cursor.
                        ChatRecordSearchByPicItemBean item = convertMessage(emMessage);
                        if (item != null) {
                            temp.add(item);
                        }
                    }
                    loadCursor --;
                    // Sorting uses the items' own ordering and covers only this batch; batches
                    // already in rawItems are not re-sorted.
                    Collections.sort(temp);

                    for (ChatRecordSearchByPicItemBean item : temp) {
                        if (item.getTopicImage() != null) {
                            topicImages.add(item.getTopicImage());
                        }
                    }
                    // The whole accumulated list is regrouped each time, which is why the result
                    // replaces items instead of being appended.
                    rawItems.addAll(temp);
                    return groupByDate(rawItems);
                }
            }
        }, backgroundExecutor).observe(new TaskCallback<List<ChatRecordSearchByPicItemBean>>() {
            @Override
            public void onComplete(List<ChatRecordSearchByPicItemBean> newItems) {
                // If the screen is gone, no views are touched and loading stays true, so no
                // further load starts.
                if (CommonUtils2.isActivityDestroyed(getContext())) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                loading = false;
                if (newItems == null) {
                    if (items.isEmpty()) {
                        noDataTip.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                noDataTip.setVisibility(View.GONE);
                items.clear();
                items.addAll(newItems);
                adapter.notifyDataSetChanged();
                // If the new rows still end within 13 of the last visible one, the next batch is
                // chained without waiting for a scroll.
                if (isNearBottom()) {
                    loadMessages();
                }
            }

            @Override
            public void onError(Throwable error) {
                // hasMore is left as it was, so the next scroll near the bottom retries the load.
                loading = false;
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only the most recently created group is tested with contains, so items of one month share a
     * header only when they are next to each other in the input; a gap creates a second header for
     * that month.
     */
    private List<ChatRecordSearchByPicItemBean> groupByDate(List<ChatRecordSearchByPicItemBean> items) {
        PicSearchResult result = null;
        if (items == null) {
            return null;
        }
        List<PicSearchResult> searchGroups = new ArrayList<>();
        for (ChatRecordSearchByPicItemBean item : items) {
            boolean found = false;
            if (result != null) {
                found = result.contains(item);
            }
            if (!found) {
                result = createDateGroup(item);
                searchGroups.add(result);
            }
        }
        List<ChatRecordSearchByPicItemBean> newList = new ArrayList<>();
        for (PicSearchResult group : searchGroups) {
            ChatRecordSearchByPicItemBean item = new ChatRecordSearchByPicItemBean();
            item.setLabel(group.getLabel());
            newList.add(item);
            // The header is a new bean carrying only the label and TYPE_LABEL, which the span
            // lookup widens to a full row.
            item.setItemType(ChatRecordSearchByPicItemBean.ItemType.TYPE_LABEL);
            for (ChatRecordSearchByPicItemBean it : group.getItems()) {
                it.setLabel(group.getLabel());
            }
            newList.addAll(group.getItems());
        }
        return newList;
    }

    /**
     * Seeds a group with one item: its label is the item's time formatted with dateFormat, its
     * start is moved to day 1 of that month, and its end is one calendar month later. Example: an
     * item from 15 March gives a March label and an end in April.
     */
    private PicSearchResult createDateGroup(ChatRecordSearchByPicItemBean item) {
        long time = item.getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        String dateLabel = DateFormat.format(dateFormat, calendar).toString();
        PicSearchResult group = new PicSearchResult();
        group.setLabel(dateLabel);
        // 所在月份的起止时间
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        group.setStartTime(calendar.getTimeInMillis());
        // Calendar.add carries into the year, so a December group ends in January of the next
        // year.
        calendar.add(Calendar.MONTH, 1);
        group.setEndTime(calendar.getTimeInMillis());
        List<ChatRecordSearchByPicItemBean> list = group.getItems();
        list.add(item);
        return group;
    }

    @Override
    public void onItemClick(View v, ChatRecordSearchByPicItemBean item) {

    }

    /**
     * Called from doInBackground on backgroundExecutor; returning null or an empty list ends
     * paging.
     */
    public abstract List<EMMessage> fetchMessages();

    /**
     * Returning null leaves the message out of the grid.
     */
    public abstract ChatRecordSearchByPicItemBean convertMessage(EMMessage message);

    /**
     * This and the lifecycle overrides below only wrap the parent's call between the tracing
     * library's begin and end hooks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.chat.ui.ChatRecordSearchByPicOrVideoFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.chat.ui.ChatRecordSearchByPicOrVideoFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(),
                "com.elnoren.mobile.chat.ui.ChatRecordSearchByPicOrVideoFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.chat.ui.ChatRecordSearchByPicOrVideoFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
