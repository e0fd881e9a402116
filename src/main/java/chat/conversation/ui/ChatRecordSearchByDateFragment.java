/*
 * Shows a calendar limited to the span of one chat conversation's messages and opens a search
 * result screen for the day the user taps. onCreateView inflates the layout and binds the views.
 * onActivityCreated then resolves the conversation from the "conversationId" argument, finishing
 * the host activity if there is none, sets up the title bar and date listener, and calls
 * refreshDateRange. refreshDateRange either shows the empty view or sets the calendar's minimum
 * and maximum dates. The conversation and searchType fields set there are read later by
 * openSearchResult when a date is selected.
 */
package chat.conversation.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChattingForSearchActivity;
import com.elnoren.mobile.chat.ui.CourseChatForSearchActivity;
import com.elnoren.mobile.common.TitleBarView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import app.base.BaseFragment;
import app.chat.util.MirrorCoverHelper;
import app.datalist.ListRequestCodes;

import java.util.Calendar;
import java.util.List;

/**
 * 按日期搜索聊天记录
 */
@NBSInstrumented
public class ChatRecordSearchByDateFragment extends BaseFragment implements OnDateSelectedListener {
    public TitleBarView titleBar;
    public MaterialCalendarView calendarView;
    public TextView noDataView;
    public EMConversation conversation;
    public int searchType;

    private void bindViews(View rootView) {
        titleBar = rootView.findViewById(R.id.viewTitleBar);
        calendarView = rootView.findViewById(R.id.calendarView);
        noDataView = rootView.findViewById(R.id.tvNoData);
    }

    private void refreshDateRange() {
        // The conversation counts as empty when it has no messages, or when its single message is
        // a cover message as judged by MirrorCoverHelper; with two or more messages the calendar
        // is shown.
        boolean noMsg = false;
        int allMsgCount = conversation.getAllMsgCount();
        if (allMsgCount != 0) {
            if (allMsgCount == 1) {
                EMMessage lastMessage = conversation.getLastMessage();
                if (MirrorCoverHelper.isCoverMessage(lastMessage)) {
                    noMsg = true;
                }
            }
        } else {
            noMsg = true;
        }
        if (noMsg) {
            noDataView.setVisibility(View.VISIBLE);
            calendarView.setVisibility(View.GONE);
        } else {
            // Reads up to 2 messages from the local database, searching forward (DOWN) from
            // timestamp 1, so the oldest message and the one after it are available.
            List<EMMessage> list = conversation.searchMsgFromDB(1, 2, EMConversation.EMSearchDirection.DOWN);
            EMMessage firstMessage = list.get(0);
            // If the oldest message is a cover message, the second one supplies the start of the
            // range, so the first selectable day belongs to a real message.
            if (MirrorCoverHelper.isCoverMessage(firstMessage) && list.size() > 1) {
                firstMessage = list.get(1);
            }
            long firstMsgTime = firstMessage.getMsgTime();
            long lastMsgTime = conversation.getLastMessage().getMsgTime();
            Calendar min = Calendar.getInstance();
            min.setTimeInMillis(firstMsgTime);
            Calendar max = Calendar.getInstance();
            max.setTimeInMillis(lastMsgTime);
            // The newest message's day is preselected, and only the days from the oldest message
            // through the newest stay selectable.
            calendarView.setSelectedDate(max);
            calendarView.state().edit().setMinimumDate(min).setMaximumDate(max).commit();
        }
    }

    private void openSearchResult(long time) {
        Intent searchIntent;
        // A searchType equal to requestCode12 opens CourseChatForSearchActivity; every other value
        // opens ChattingForSearchActivity.
        if (searchType == ListRequestCodes.requestCode12) {
            searchIntent = new Intent(getContext(), CourseChatForSearchActivity.class);
        } else {
            searchIntent = new Intent(getContext(), ChattingForSearchActivity.class);
        }
        // All fragment arguments are copied first, and then extraFrom is set to requestCode35.
        // This order overrides any extraFrom value that came along with the arguments.
        searchIntent.putExtras(getArguments());
        searchIntent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode35);
        // Group conversations pass their id as "imGroupName", one-to-one chats as "imUsername".
        if (conversation.isGroup()) {
            searchIntent.putExtra("imGroupName", conversation.conversationId());
        } else {
            searchIntent.putExtra("imUsername", conversation.conversationId());
        }
        searchIntent.putExtra("firstMsgTime", time);
        startActivity(searchIntent);
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // The selected flag is ignored, so every date change event opens a result screen with that
        // day's calendar converted to epoch milliseconds.
        openSearchResult(date.getCalendar().getTimeInMillis());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        // Without a non-empty id the conversation stays null, and the activity is finished before
        // any view setup.
        String conversationId = arguments.getString("conversationId");
        if (!TextUtils.isEmpty(conversationId)) {
            conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        }
        if (conversation == null) {
            getActivity().finish();
            return;
        }
        titleBar.btnLeft.setVisibility(View.VISIBLE);
        titleBar.tvTitle.setText(R.string.search_by_date);
        calendarView.setOnDateChangedListener(this);
        // Read from the same extraFrom key that openSearchResult later overwrites in the outgoing
        // intent.
        searchType = arguments.getInt(ListRequestCodes.extraFrom);
        refreshDateRange();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the XML root's layout params are not applied against
        // a container.
        View viewRoot = inflater.inflate(R.layout.fragment_chat_record_search_by_date, null);
        bindViews(viewRoot);
        return viewRoot;
    }
}
