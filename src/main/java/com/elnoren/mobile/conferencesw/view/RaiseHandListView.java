/*
 * Shows a panel of pending participant requests in three tabs: hand up, video and screen share.
 * Each tab is backed by lists from LessonOnlineManager. Selecting a tab copies a snapshot list
 * from the manager into raiseHandsPersons, which is the same list object the adapter reads. Three
 * LiveData observers keep each tab's count label current, but they replace the rows only for the
 * tab that currentType marks as selected. Bulk and per-row refuse or agree clicks go, together
 * with currentType, to a RaiseHandOperateListener when one is set. The hosting Context must be a
 * LifecycleOwner, because every observer is registered by casting it.
 */
package com.elnoren.mobile.conferencesw.view;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.bean.RaiseHandsPerson;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.contacts.load.UserInfoLoadManager;
import app.util2.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Every constructor runs initView, so the layout, the click wiring, the initial hand-up tab and
 * the three observers all exist as soon as the view is built. A Context that is not a
 * LifecycleOwner makes the first observe call fail with a ClassCastException.
 */
@NBSInstrumented
public class RaiseHandListView extends RelativeLayout implements View.OnClickListener {
    public ViewGroup closeLayout;
    public RelativeLayout applyVoiceLayout;
    public RelativeLayout applyVideoLayout;
    public RelativeLayout applyScreenShareLayout;
    /**
     * May stay null; every click that would reach it checks for null first and is dropped in that
     * case.
     */
    public RaiseHandOperateListener operateListener;
    public TextView refuseButton;
    public TextView agreeButton;
    public RaiseHandAdapter adapter;
    /**
     * Shared by reference with the adapter. Every path that changes this list calls
     * notifyDataSetChanged afterwards, so the ListView re-reads the count and rows.
     */
    public List<RaiseHandsPerson> raiseHandsPersons = new ArrayList<>();
    public TextView handCountView;
    public ListView listView;
    public TextView applyVoiceText;
    public View applyVoiceLine;
    public TextView applyVideoText;
    public View applyVideoLine;
    // Selected tab: 0 hand up, 1 video, 2 screen share
    public int currentType = 0;
    public TextView applyScreenShareText;
    public View applyScreenShareLine;
    public TextView noDataTipView;

    public RaiseHandListView(Context context) {
        super(context);
        initView();
    }


    public RaiseHandListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RaiseHandListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void onClick(View view) {
        // Instrumentation enter and exit calls bracket the handler. The branches compare by
        // identity against the views that initView registered with this listener.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (view == closeLayout) {
            // Only the visibility changes. The observers stay registered and keep updating labels
            // and rows while the panel is hidden.
            setVisibility(GONE);
        } else if (view == refuseButton) {
            if (operateListener != null) {
                // Bulk actions carry currentType, so the listener knows which tab's list was on
                // screen when the button was pressed.
                operateListener.refuseAll(currentType);
            }
        } else if (view == agreeButton) {
            if (operateListener != null) {
                operateListener.agreeAll(currentType);
            }
        } else if (view == applyVoiceLayout) {
            selectHandUpTab();
        } else if (view == applyVideoLayout) {
            selectVideoTab();
        } else if (view == applyScreenShareLayout) {
            selectScreenShareTab();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setOnOperateRaiseHandListener(RaiseHandOperateListener listener) {
        this.operateListener = listener;
    }

    private void initView() {
        // Inflates into this view itself, so the findViewById calls below search the inflated
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.course_raise_hand_list_layout, this);
        handCountView = findViewById(R.id.raiseHandCount);
        applyVoiceLayout = findViewById(R.id.rl_apply_voice);
        applyVoiceText = findViewById(R.id.tv_apply_voice);
        applyVoiceLine = findViewById(R.id.tv_apply_voice_line);
        applyVideoLayout = findViewById(R.id.rl_apply_video);
        applyVideoText = findViewById(R.id.tv_apply_video);
        applyVideoLine = findViewById(R.id.tv_apply_video_line);
        applyScreenShareLayout = findViewById(R.id.rl_apply_screen_share);
        applyScreenShareText = findViewById(R.id.tv_apply_screen_share);
        applyScreenShareLine = findViewById(R.id.tv_apply_screen_share_line);
        noDataTipView = findViewById(R.id.tvNoDataTip);
        noDataTipView.setVisibility(GONE);
        closeLayout = (ViewGroup) findViewById(R.id.rl_close);
        listView = findViewById(R.id.lv_raiseHand);
        refuseButton = findViewById(R.id.tvRefuse);
        agreeButton = findViewById(R.id.tvAgree);
        closeLayout.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
        applyVoiceLayout.setOnClickListener(this);
        applyVideoLayout.setOnClickListener(this);
        applyScreenShareLayout.setOnClickListener(this);
        // The adapter must exist before refreshTabCounts runs, because selectHandUpTab calls
        // adapter.notifyDataSetChanged. Creating it later would throw a NullPointerException
        // during construction.
        adapter = new RaiseHandAdapter(raiseHandsPersons);
        listView.setAdapter(adapter);
        // Starts on the hand-up tab and fills the other two labels from the manager's snapshot
        // lists.
        refreshTabCounts();
        // Observers are added after the initial tab is set. A new LiveData observer receives any
        // current value once the owner is active, which can rewrite labels and rows again.
        observeHandUpList();
        observeVideoList();
        observeScreenShareList();
    }

    /**
     * Keeps the hand-up label, and the rows when tab 0 is selected, in step with the manager's
     * hand-up LiveData. A null or empty value drops the count from the label. If tab 0 is
     * selected, it also empties the rows, hides both bulk buttons and shows the no-data tip.
     */
    private void observeHandUpList() {
        LessonOnlineManager.getInstance(getContext()).getRaiseHandsLiveData().observe((LifecycleOwner) getContext(), new Observer<List<RaiseHandsPerson>>() {
            @Override
            public void onChanged(@Nullable List<RaiseHandsPerson> raiseHandsPeople) {
                if (raiseHandsPeople != null && !raiseHandsPeople.isEmpty()) {
                    if (currentType == 0) {
                        raiseHandsPersons.clear();
                        raiseHandsPersons.addAll(raiseHandsPeople);
                        refuseButton.setVisibility(VISIBLE);
                        agreeButton.setVisibility(VISIBLE);
                        noDataTipView.setVisibility(GONE);
                    }
                    // Null was already ruled out by the branch, so this is simply the list size.
                    // For three entries the label becomes the hand-up string followed by "(3)"; a
                    // zero count adds nothing.
                    int handupCount = raiseHandsPeople == null ? 0 : (raiseHandsPeople.isEmpty() ? 0 : raiseHandsPeople.size());
                    applyVoiceText.setText(getContext().getString(R.string.course_online_handup) + (handupCount == 0 ? "" : "(" + handupCount + ")"));
                    // Notified whether or not tab 0 is selected; on another tab the rows were not
                    // touched here.
                    adapter.notifyDataSetChanged();
                } else {
                    if (currentType == 0) {
                        raiseHandsPersons.clear();
                        // Notified right after clearing, so the ListView never reads positions
                        // beyond the emptied list.
                        adapter.notifyDataSetChanged();
                        refuseButton.setVisibility(GONE);
                        agreeButton.setVisibility(GONE);
                        noDataTipView.setVisibility(VISIBLE);
                    }
                    applyVoiceText.setText(getContext().getString(R.string.course_online_handup));
                }
            }
        });
    }

    /**
     * Same pattern as the hand-up observer, applied to the screen-share LiveData and tab 2. The
     * difference is that only the refuse bulk button is shown when the list has entries.
     */
    private void observeScreenShareList() {
        LessonOnlineManager.getInstance(getContext()).getRaiseHandsLiveDataC().observe((LifecycleOwner) getContext(), new Observer<List<RaiseHandsPerson>>() {
            @Override
            public void onChanged(@Nullable List<RaiseHandsPerson> raiseHandsPeople) {
                if (raiseHandsPeople != null && !raiseHandsPeople.isEmpty()) {
                    if (currentType == 2) {
                        raiseHandsPersons.clear();
                        raiseHandsPersons.addAll(raiseHandsPeople);
                        refuseButton.setVisibility(VISIBLE);
                        agreeButton.setVisibility(GONE);
                        noDataTipView.setVisibility(GONE);
                    }
                    int history = raiseHandsPeople == null ? 0 : (raiseHandsPeople.isEmpty() ? 0 : raiseHandsPeople.size());
                    applyScreenShareText.setText(getContext().getString(R.string.course_online_screen_share) + (history == 0 ? "" : "(" + history + ")"));
                    adapter.notifyDataSetChanged();
                } else {
                    if (currentType == 2) {
                        raiseHandsPersons.clear();
                        adapter.notifyDataSetChanged();
                        refuseButton.setVisibility(GONE);
                        agreeButton.setVisibility(GONE);
                        noDataTipView.setVisibility(VISIBLE);
                    }
                    applyScreenShareText.setText(getContext().getString(R.string.course_online_screen_share));
                }
            }
        });
    }

    /**
     * Same pattern, applied to the video LiveData and tab 1. Both bulk buttons are shown when the
     * list has entries.
     */
    private void observeVideoList() {
        LessonOnlineManager.getInstance(getContext()).getRaiseHandsLiveDataB().observe((LifecycleOwner) getContext(), new Observer<List<RaiseHandsPerson>>() {
            @Override
            public void onChanged(@Nullable List<RaiseHandsPerson> raiseHandsPeople) {
                if (raiseHandsPeople != null && !raiseHandsPeople.isEmpty()) {
                    if (currentType == 1) {
                        raiseHandsPersons.clear();
                        raiseHandsPersons.addAll(raiseHandsPeople);
                        refuseButton.setVisibility(VISIBLE);
                        agreeButton.setVisibility(VISIBLE);
                        noDataTipView.setVisibility(GONE);
                    }
                    int history = raiseHandsPeople == null ? 0 : (raiseHandsPeople.isEmpty() ? 0 : raiseHandsPeople.size());
                    applyVideoText.setText(getContext().getString(R.string.course_online_open_video) + (history == 0 ? "" : "(" + history + ")"));
                    adapter.notifyDataSetChanged();
                } else {
                    if (currentType == 1) {
                        raiseHandsPersons.clear();
                        adapter.notifyDataSetChanged();
                        refuseButton.setVisibility(GONE);
                        agreeButton.setVisibility(GONE);
                        noDataTipView.setVisibility(VISIBLE);
                    }
                    applyVideoText.setText(getContext().getString(R.string.course_online_open_video));
                }
            }
        });
    }

    /**
     * Switches to tab 2 using the manager's audience snapshot rather than the LiveData value. It
     * sets the label count and currentType, highlights this tab's text and underline while greying
     * the other two, and then loads the rows or shows the empty state.
     */
    private void selectScreenShareTab() {
        List<RaiseHandsPerson> history = LessonOnlineManager.getInstance(getContext()).getRaiseHandsAudience();
        int historyCount = history == null ? 0 : (history.isEmpty() ? 0 : history.size());
        applyScreenShareText.setText(getContext().getString(R.string.course_online_screen_share) + (historyCount == 0 ? "" : "(" + historyCount + ")"));
        // Once currentType is 2, later screen-share LiveData callbacks replace the rows, and
        // per-row clicks report 2.
        currentType = 2;
        applyScreenShareText.setTextColor(getResources().getColor(R.color.color_333333));
        applyScreenShareLine.setVisibility(VISIBLE);
        applyVoiceText.setTextColor(getResources().getColor(R.color.color_999999));
        applyVoiceLine.setVisibility(GONE);
        applyVideoText.setTextColor(getResources().getColor(R.color.color_999999));
        applyVideoLine.setVisibility(GONE);
        if (history != null && !history.isEmpty()) {
            raiseHandsPersons.clear();
            raiseHandsPersons.addAll(history);
            refuseButton.setVisibility(VISIBLE);
            // On selection, agree stays hidden for screen share, as in the screen-share LiveData
            // observer.
            agreeButton.setVisibility(GONE);
            noDataTipView.setVisibility(GONE);
            adapter.notifyDataSetChanged();
        } else {
            refuseButton.setVisibility(GONE);
            agreeButton.setVisibility(GONE);
            noDataTipView.setVisibility(VISIBLE);
            raiseHandsPersons.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Switches to tab 1 from the manager's history snapshot. The steps follow the same order as
     * selectScreenShareTab, but both bulk buttons are shown when there are entries.
     */
    private void selectVideoTab() {
        List<RaiseHandsPerson> history = LessonOnlineManager.getInstance(getContext()).getRaiseHandsHistory();
        int historyCount = history == null ? 0 : (history.isEmpty() ? 0 : history.size());
        applyVideoText.setText(getContext().getString(R.string.course_online_open_video) + (historyCount == 0 ? "" : "(" + historyCount + ")"));
        currentType = 1;
        applyVideoText.setTextColor(getResources().getColor(R.color.color_333333));
        applyVideoLine.setVisibility(VISIBLE);
        applyVoiceText.setTextColor(getResources().getColor(R.color.color_999999));
        applyVoiceLine.setVisibility(GONE);
        applyScreenShareText.setTextColor(getResources().getColor(R.color.color_999999));
        applyScreenShareLine.setVisibility(GONE);
        if (history != null && !history.isEmpty()) {
            raiseHandsPersons.clear();
            raiseHandsPersons.addAll(history);
            refuseButton.setVisibility(VISIBLE);
            agreeButton.setVisibility(VISIBLE);
            noDataTipView.setVisibility(GONE);
            adapter.notifyDataSetChanged();
        } else {
            refuseButton.setVisibility(GONE);
            agreeButton.setVisibility(GONE);
            noDataTipView.setVisibility(VISIBLE);
            raiseHandsPersons.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Switches to tab 0 from the manager's online snapshot. This is also the initial tab, reached
     * through refreshTabCounts during construction.
     */
    private void selectHandUpTab() {
        List<RaiseHandsPerson> online = LessonOnlineManager.getInstance(getContext()).getRaiseHandsOnline();
        currentType = 0;
        int onlineCount = online == null ? 0 : (online.isEmpty() ? 0 : online.size());
        applyVoiceText.setText(getContext().getString(R.string.course_online_handup) + (onlineCount == 0 ? "" : "(" + onlineCount + ")"));
        applyVideoText.setTextColor(getResources().getColor(R.color.color_999999));
        applyVideoLine.setVisibility(GONE);
        applyVoiceText.setTextColor(getResources().getColor(R.color.color_333333));
        applyVoiceLine.setVisibility(VISIBLE);
        applyScreenShareText.setTextColor(getResources().getColor(R.color.color_999999));
        applyScreenShareLine.setVisibility(GONE);
        if (online != null && !online.isEmpty()) {
            // The hand-up tab layout is made visible when there are entries. The empty branch
            // leaves its visibility unchanged.
            applyVoiceLayout.setVisibility(VISIBLE);
            raiseHandsPersons.clear();
            raiseHandsPersons.addAll(online);
            refuseButton.setVisibility(VISIBLE);
            agreeButton.setVisibility(VISIBLE);
            noDataTipView.setVisibility(GONE);
            adapter.notifyDataSetChanged();
        } else {
            refuseButton.setVisibility(GONE);
            agreeButton.setVisibility(GONE);
            noDataTipView.setVisibility(VISIBLE);
            raiseHandsPersons.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads the rows of the current tab from the manager's lists, keeping the tab shown.
     */
    public void refresh() {
        if (currentType == 1) {
            selectVideoTab();
        } else if (currentType == 2) {
            selectScreenShareTab();
        } else {
            selectHandUpTab();
        }
    }

    /**
     * Leaves tab 0 selected through selectHandUpTab. It then writes the video and screen-share
     * labels from their snapshots without touching currentType or the rows. For example, two
     * history entries and no audience entries give the video string with "(2)" and the bare
     * screen-share string.
     */
    private void refreshTabCounts() {
        selectHandUpTab();
        List<RaiseHandsPerson> online = LessonOnlineManager.getInstance(getContext()).getRaiseHandsHistory();
        int history = online == null ? 0 : (online.isEmpty() ? 0 : online.size());
        applyVideoText.setText(getContext().getString(R.string.course_online_open_video) + (history == 0 ? "" : "(" + history + ")"));

        List<RaiseHandsPerson> screenShare = LessonOnlineManager.getInstance(getContext()).getRaiseHandsAudience();
        int screenShareCount = screenShare == null ? 0 : (screenShare.isEmpty() ? 0 : screenShare.size());
        applyScreenShareText.setText(getContext().getString(R.string.course_online_screen_share) + (screenShareCount == 0 ? "" : "(" + screenShareCount + ")"));
    }

    /**
     * Callbacks for the host. Each status argument is the currentType in effect at the moment of
     * the click.
     */
    public interface RaiseHandOperateListener {
        void refusePerson(RaiseHandsPerson raiseHandsPerson, int status);

        void agreePerson(RaiseHandsPerson raiseHandsPerson, int status);

        void agreeAll(int status);

        void refuseAll(int status);
    }

    /**
     * Adapter over the list it is given. initView passes raiseHandsPersons, so changes to that
     * field appear after notifyDataSetChanged. A null list reads as zero rows.
     */
    public class RaiseHandAdapter extends BaseAdapter {

        public List<RaiseHandsPerson> persons;

        public RaiseHandAdapter(List<RaiseHandsPerson> data) {
            this.persons = data;
        }

        @Override
        public int getCount() {
            return persons == null ? 0 : persons.size();
        }

        @Override
        public Object getItem(int i) {
            return persons == null ? null : persons.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is just the position.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Rows are recycled. A row is inflated, and its child views cached in a ViewHolder
            // stored as the tag, only when convertView is null; otherwise the cached holder is
            // reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.course_raise_hand_list_layout_item,
                        viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.avatarImage = (RoundedImageView) convertView.findViewById(R.id.ivPhoto);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.tvName);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.tvTime);
                viewHolder.refuseButton = (TextView) convertView.findViewById(R.id.tvRefuse);
                viewHolder.agreeButton = (TextView) convertView.findViewById(R.id.tvAgree);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A recycled row's listeners are replaced on every bind, so each click captures the
            // person at this position. currentType is read when the click happens, not when the
            // row was bound.
            final RaiseHandsPerson person = persons.get(i);
            if (person != null) {
                // The hand name is shown first. bindPerson may replace it with the contact name
                // once the lookup returns.
                viewHolder.nameText.setText(person.getHandName());
                viewHolder.timeText.setVisibility(GONE);
                viewHolder.refuseButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        if (operateListener != null) {
                            operateListener.refusePerson(person, currentType);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                viewHolder.agreeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        if (operateListener != null) {
                            operateListener.agreePerson(person, currentType);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                bindPerson(person, viewHolder);
            }
            return convertView;
        }
    }

    /**
     * Looks up contact info by puid and fills in the avatar and name. A new observer is added on
     * each bind and stays until the host lifecycle ends. The puid checks drop results for any
     * person other than the one the row currently shows.
     */
    private void bindPerson(final RaiseHandsPerson person, final ViewHolder viewHolder) {
        final String puid = person.getHandPuid();
        // Set before observing, so even a result delivered at once from the LiveData's current
        // value is compared against this person.
        viewHolder.boundPuid = puid;
        LiveData<ContactPersonInfo> cacheLiveData = UserInfoLoadManager.getInstance(getContext())
                .getUserByPuid("OnlineCourseMemberAdapter", puid);
        cacheLiveData.observe((LifecycleOwner) getContext(), new Observer<ContactPersonInfo>() {
            @Override
            public void onChanged(@Nullable ContactPersonInfo contactPersonInfo) {
                if (contactPersonInfo != null) {
                    // A result whose puid differs from the one the row currently shows is ignored,
                    // so a stale lookup never paints over the row.
                    if (!TextUtils.equals(contactPersonInfo.getPuid(), viewHolder.boundPuid)) {
                        return;
                    }
                    // Loads the picture with the default head drawable given as the placeholder,
                    // then overwrites the hand name set in getView with the contact name.
                    CommonUtils2.loadImage(getContext(), contactPersonInfo.getPic(), viewHolder.avatarImage, R.drawable.icon_user_head_portrait);
                    viewHolder.nameText.setText(contactPersonInfo.getName());
                } else {
                    // This check fails once the row has been rebound to another person.
                    if (!TextUtils.equals(puid, viewHolder.boundPuid)) {
                        return;
                    }
                    // With no contact info only the avatar is reset, using the default head
                    // drawable. The hand name set in getView stays.
                    CommonUtils2.loadImage(getContext(), "", viewHolder.avatarImage, R.drawable.icon_user_head_portrait);
                }

            }
        });
    }

    /**
     * Per-row cache of child views plus boundPuid. getView stores it as the row tag, and
     * bindPerson updates boundPuid on each bind for the lookup callbacks to compare against.
     */
    public class ViewHolder {
        public RoundedImageView avatarImage;
        public TextView nameText;
        public TextView timeText;
        public TextView refuseButton;
        public TextView agreeButton;
        public String boundPuid;
    }

}
