/*
 * Shows the members of an online lesson in up to four tabs: joined, waiting room, not joined and
 * spectators. It adds a keyword search mode, host controls for muting and for moving everyone in
 * or out, and swipe menus with role actions on each member. Most state lives outside the fragment,
 * in the UserStatusManager and LessonOnlineManager singletons and the static CourseOnlineConfig
 * flags; the fragment reacts to two LiveData streams, LessonOnlineManager callbacks, EventBus
 * events and MessageBus messages relayed from web pages. Class contacts for the not-joined list
 * are paged in 100 at a time. onCreateView must bind the views before onActivityCreated creates
 * the adapter and observers, because most methods touch both.
 */
package app.course.agora;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.MeetingWebViewActivity;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.BaseFragment;
import app.cache.store.Logger2;
import app.base.lifecycle.MessageBus;
import app.base.lifecycle.MessageReceiver;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.load.UserLoadManager;
import app.list.KeyboardUtils;
import app.net.Resource2;
import errors.ErrorMessages;
import app.util2.ToastUtils2;
import app.datalist.AccountManager2;
import app.verify.VerifyListener;
import app.course.live.CourseTaskRepository;
import app.image3.WebViewLauncher;
import app.mooc.course.net.api.ApiUrls;
import app.main.course.agora.event.MeetRoleChangeEvent;
import app.course.agora.events.MeetingEndEvent;
import app.main.course.agora.event.MuteAllVideoEvent;
import app.course.agora.events.MuteAllVoiceEvent;
import app.main.course.agora.event.WaitRoomEvent;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.NumberUtils;
import app.util2.StringUtils3;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment that also serves as its own click, editor-action and text listener, as a
 * LessonOnlineManager listener, and as the adapter's empty-state and member-count callback. One
 * instance therefore gets input from the views, the adapter and the online manager.
 */
@NBSInstrumented
public class LessonMemberFragment extends BaseFragment implements View.OnClickListener, LessonOnlineManager.LessonOnlineListener,
        TextView.OnEditorActionListener, TextWatcher, LessonMemberAdapter.EmptyStateListener, LessonMemberAdapter.MemberCountListener {

    /**
     * The Handler message code that resets the speaker label to its bare "speaking" text. It is
     * static, so every instance uses the same code, and it is only read through
     * getRefreshMessageId().
     */
    private static int refreshMessageId = 1000;
    /**
     * The tab row has one clickable layout, one underline view and one label per tab. selectTab
     * switches the three kinds together, so a new tab needs an entry in each group.
     */
    private RelativeLayout waitingRoomLayout, notInLayout, auditLayout, membersInLayout;
    private RelativeLayout searchBarLayout;
    private View waitingRoomLine, notInLine, membersInLine, auditLine;
    private TextView waitingRoomTab, notInTab, membersInTab, auditTab;
    /**
     * The two %s placeholders are filled in order, first with the meeting uuid and then with the
     * class id, when the group-talk button is pressed.
     */
    private static String groupTalkUrlFormat = "https://k.meeting.example/res/app/meet/group/createActivity.html?uuid=%s&classId=%s";
    /**
     * 当前选中的标签 id
     */
    private int currentTabId;
    // 当前正在发言成员
    private TextView speakerText;

    // 静音 / 解除静音
    private TextView quietText, muteVideoText, moveAllToClassText, removeAllToClassText;
    private ImageView backIcon;
    private TextView compareText;

    /**
     * The member list. It gets its layout manager, swipe menu creator, menu click listener and
     * adapter in onActivityCreated, so it has no adapter straight after initView.
     */
    private SwipeRecyclerView speakerList;

    /**
     * Logging tag. Its text does not match the class name.
     */
    public static final String TAG = "LessonMemberSwFragment";

    /**
     * Bottom bar with the host controls. initView hides it, and updateBottomBar or
     * updateBottomBarVisibility shows it only for a privileged role.
     */
    private View bottomLayout;
    private TextView membersTab;
    /**
     * Spinner for contact paging. selectTab shows it on the not-joined and waiting tabs while
     * loadingMore is true, and appendContacts hides it once paging ends.
     */
    private View loadingView;

    /**
     * groupTalkText is shown only on the joined tab and only while no tokenInfo is present (see
     * initView). classTipText stays hidden in every path shown here.
     */
    private TextView groupTalkText, classTipText;
    private LinearLayout tabHead;

    /**
     * Tapping searchBar enters search mode. searchBarLayout holds the keyword field, the clear
     * icon and the cancel action used while searching.
     */
    private SearchBar searchBar;
    private ImageView clearIcon;
    private EditText keywordEdit;
    private TextView actionText;
    private TextView noSearchDataText;

    /**
     * One Paint object, reused only to measure swipe-menu label widths in createTabBadge.
     */
    private Paint paint = new Paint();

    /**
     * Pages of class contacts gathered by loadMembers. Its size is the offset of the next request,
     * and it goes to the adapter only after the last page.
     */
    private List<ContactPersonInfo> contacts = new ArrayList<>();

    /**
     * True from the first page request until a short page, an empty result or an error ends the
     * paging.
     */
    private boolean loadingMore;
    /**
     * Page size for contact requests. A page with fewer items than this ends the paging.
     */
    private static final int PAGE_SIZE = 100;

    /**
     * Cached own role. updateBottomBar changes the bar only when the role differs from this value,
     * so it starts as STUDENT and the bar stays hidden until a different role shows up.
     */
    private MeetRole role = MeetRole.STUDENT;

    /**
     * Set in onActivityCreated, so callbacks that use it assume that method has already run.
     */
    private LessonOnlineManager onlineManager;

    /**
     * Created in onActivityCreated, after initView has attached the text listeners, which is why
     * afterTextChanged and onEditorAction check it for null.
     */
    private LessonMemberAdapter memberAdapter;

    private NBSTraceUnit _nbs_trace;

    /**
     * Built without a Looper argument, so it uses the looper of the thread that creates the
     * fragment (normally the main thread) and runs handleMessage there. Its only job is the
     * delayed speaker-label reset posted by onAudioVolumeChanged.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == getRefreshMessageId()) {
                // getString needs the fragment to be attached, and the delayed message can arrive
                // after detach, so the reset is skipped then.
                if (isAdded()) {
                    speakerText.setText(getString(R.string.course_online_speeking));
                }
            }
        }
    };

    /**
     * Gives the Handler message code to the sender in onAudioVolumeChanged and to the check in
     * handleMessage.
     */
    public static int getRefreshMessageId() {
        return refreshMessageId;
    }

    /**
     * Added to the host activity in onActivityCreated, but only when that activity implements
     * MessageBus. Only one message id is handled, and it carries a JSON string under the "value"
     * key.
     */
    private MessageReceiver messageReceiver = new MessageReceiver() {
        @Override
        public void onMessage(Activity activity, int messageId, Bundle args) {
            if (messageId == 14720) {
                if (args == null) {
                    return;
                }
                // Any parse error, or a missing activity, is caught below and only printed, so a
                // malformed message is dropped without effect.
                try {
                    String json = args.getString("value");
                    Logger2.getLogger().log("--onReceive---" + json);
                    if (StringUtils3.isEmpty(json)) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(json);
                    // typeflag chooses between the two branches below; any other flag is ignored.
                    String typeflag = jsonObject.optString("typeflag");
                    // Group talk: the nested meeting fields are copied into a result Intent, and
                    // the host activity finishes with RESULT_OK.
                    if (StringUtils3.equals("CXWEB_DATA_AGORARTMGROUP_TALK", typeflag)) {
                        String info = jsonObject.optString("info");
                        // The "info" value is itself a JSON string, parsed a second time. If it is
                        // empty or not an object, JSONObject throws and the catch drops the
                        // message.
                        JSONObject obj = new JSONObject(info);
                        String uuid = obj.optString("meet_uuid");
                        String id = obj.optString("meet_classId");
                        long activityId = obj.optLong("activityId");
                        long rtcActivityId = obj.optLong("meet_activityId");
                        String type = obj.optString("type");
                        String title = obj.optString("title");
                        Bundle bundle = new Bundle();
                        bundle.putString("meet_uuid", uuid);
                        bundle.putString("meet_classId", id);
                        // optLong returns 0 for a missing key, so missing ids are passed on as the
                        // string "0".
                        bundle.putString("activityId", activityId + "");
                        bundle.putString("meet_activityId", rtcActivityId + "");
                        // The type must give a value of 0 or more. Anything that yields a negative
                        // number, including the -1 default, returns before setResult, so the
                        // activity stays open.
                        int tp = NumberUtils.parseIntOrDefault(type, -1);
                        if (tp < 0) {
                            return;
                        }
                        bundle.putInt("type", tp);
                        bundle.putString("theme", title);
                        Intent data = new Intent();
                        data.putExtras(bundle);
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                    } else if (StringUtils3.equals("CXWEB_DATA_AGORARTMSEND_MESSAGE", typeflag)) {
                        String info = jsonObject.optString("info");
                        JSONObject obj = new JSONObject(info);
                        int type = obj.optInt("agoraRtmSendType", 0);
                        String message = obj.optString("agoraRtmMessage");
                        String puid = obj.optString("puid");

                        // Any message that contains "setMeet" first triggers a refresh of the
                        // meeting settings, whatever the send type is.
                        if (!TextUtils.isEmpty(message) && message.contains("setMeet")) {
                            LessonOnlineManager.getInstance(getContext()).fetchMeetingSetting(false);
                        }
                        if (type == 0) {
                            if (!StringUtils3.isEmpty(message)) {
                                LessonOnlineManager.getInstance(getActivity()).handleUserLeave(message);
                            }
                        } else if (type == 1) {
                            if (!StringUtils3.isEmpty(message) && !StringUtils3.isEmpty(puid)) {
                                // The puid must parse to an int of 0 or more. For example, "12a"
                                // gives -1 and the status message is not sent.
                                int puidInt = NumberUtils.parseIntOrDefault(puid, -1);
                                if (puidInt < 0) {
                                    return;
                                }
                                LessonOnlineManager.getInstance(getActivity()).sendStatusMessage(puidInt, message);
                            }
                        } else if (type == 2) {
                            if (!StringUtils3.isEmpty(message)) {
                                // Passes a null callback, so nothing here is told when the release
                                // finishes.
                                LessonOnlineManager.getInstance(getActivity()).releaseWithCallback(message, null);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Undoes what the searchBar click set up: it restores the tab header, the search bar and the
     * bottom bar, hides the keyword layout, and hides the keyboard. Clearing the text fires
     * afterTextChanged first, which resets the adapter's keyword to empty before search mode is
     * turned off.
     */
    private void exitSearch() {
        searching = false;
        updateTabVisibility();
        searchBar.setVisibility(View.VISIBLE);
        searchBarLayout.setVisibility(View.GONE);
        keywordEdit.setText("");
        memberAdapter.setSearchMode(searching);
        KeyboardUtils.hideKeyboard(keywordEdit);
        keywordEdit.clearFocus();

        // Entering search hid the bottom bar, so it is checked again against the current tab and
        // own role.
        updateBottomBarVisibility();
    }

    /**
     * While this is true, the status LiveData observer skips count, tab and bottom-bar updates, so
     * the search layout stays as it is; handleBackPressed reads it too.
     */
    private boolean searching = false;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Filters the list again on every edit. The clear icon is visible only while the field has
     * text, so clearing through clearIcon hides the icon again here.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String keyword = s.toString();
        if (memberAdapter != null) {
            memberAdapter.setKeyword(keyword);
        }
        if (TextUtils.isEmpty(keyword)) {
            clearIcon.setVisibility(View.GONE);
        } else {
            clearIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tracing calls wrap the normal onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(LessonMemberFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(LessonMemberFragment.class.getName());
    }

    /**
     * Registers for EventBus events. The matching unregister is in onDetach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    /**
     * Wires the list and the manager listeners, which needs the views from initView. It then shows
     * the current state once, before the LiveData observers take over.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        if (activity instanceof MessageBus) {
            MessageBus messageBus = (MessageBus) activity;
            messageBus.addMessageReceiver(messageReceiver);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        memberAdapter = new LessonMemberAdapter(getContext());
        // Lets the adapter toggle the "no search data" text through setEmptyState.
        memberAdapter.setEmptyListener(this);
        speakerList.setLayoutManager(layoutManager);

        speakerList.setSwipeMenuCreator(swipeMenuCreator);
        speakerList.setOnItemMenuClickListener(menuClickListener);
        speakerList.setAdapter(memberAdapter);
        speakerList.setHasFixedSize(true);

        // The manager is a shared singleton. This fragment adds itself as a listener here and
        // removes itself in onDestroy.
        onlineManager = LessonOnlineManager.getInstance(getContext());
        onlineManager.addListener(this);
        memberAdapter.setCountListener(this);

        // The class contact list is loaded only when the manager is bound, no tokenInfo is present
        // and the current account is the host. These are the same conditions that enable the
        // not-joined tab in updateTabVisibility.
        if (onlineManager.isBound() && onlineManager.tokenInfo == null && UserStatusManager.isHostPuid(AccountManager.getInstance().getCurrentAccount().getPuid())) {
            loadMembers();
        }
        updateBottomBar();
        onlineManager.releaseControllers();

        // Registered before the status observer, so the waiting-room tab label is set from the
        // contacts stream.
        observeUserStatus();

        // On each status-list change, the member counts, the tab set and the bottom bar are
        // refreshed. The counts come from getUserStatusList(), not from the callback argument.
        UserStatusManager.getInstance().getStatusesLiveData().observe(this, new Observer<List<UserStatusData>>() {
            @Override
            public void onChanged(@Nullable List<UserStatusData> contacts) {
                if (searching) {
                    return;
                }
                updateMemberCounts(UserStatusManager.getInstance().getUserStatusList().size());
                updateTabVisibility();
                updateBottomBar();
            }
        });
    }

    /**
     * The contacts stream is treated as the waiting-room list. Its tab shows only when the waiting
     * room is on (onWaitRoom == 1), the current account is the host and the list is not empty;
     * then the count is shown, capped at "500+".
     */
    private void observeUserStatus() {
        UserStatusManager.getInstance().getContactsLiveData().observe(this, new Observer<List<ContactPersonInfo>>() {
            @Override
            public void onChanged(@Nullable List<ContactPersonInfo> contacts) {
                if (CourseOnlineConfig.onWaitRoom == 1) {
                    if (UserStatusManager.isHostPuid(AccountManager.getInstance().getCurrentAccount().getPuid()) && contacts != null && !contacts.isEmpty()) {
                        waitingRoomTab.setVisibility(View.VISIBLE);
                        updateWaitingRoomText(contacts.size());
                    } else {
                        waitingRoomTab.setVisibility(View.GONE);
                    }
                } else {
                    waitingRoomTab.setVisibility(View.GONE);
                }
                // May move the selection to the joined tab if the waiting-room tab just
                // disappeared.
                updateTabVisibility();
            }
        });
    }


    /**
     * Returns a single-entry form map that holds the JSON under "compareData". openContactWebView
     * posts it with the contact-selection page.
     */
    public HashMap<String, String> buildPostFields(String cmpJson) {
        HashMap<String, String> postFields = new LinkedHashMap<>();
        postFields.put("compareData", cmpJson);
        return postFields;
    }


    /**
     * Each listed IME action applies the current text as the filter and hides the keyboard.
     * Returning false lets the editor's default handling run as well.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_UNSPECIFIED:
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_SEARCH:
            case EditorInfo.IME_ACTION_SEND:
            case EditorInfo.IME_ACTION_NEXT:
            case EditorInfo.IME_ACTION_DONE:
                String keyword = keywordEdit.getText().toString();
                if (memberAdapter != null) {
                    memberAdapter.setKeyword(keyword);
                }
                KeyboardUtils.hideKeyboard(keywordEdit);
                break;
        }
        return false;
    }


    /**
     * One dispatcher for every clickable view, chosen by identity. The tracing enter and exit
     * calls wrap every branch.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == quietText) {
            Logger2.getLogger().info(TAG, "onClick..tvQuite");
            //全体禁言/解除全体禁言
            onlineManager.checkMuteAllVoice(getContext());
        } else if (v == muteVideoText) {
            Logger2.getLogger().info(TAG, "onClick..tvMuteVideo");
            //全体禁止视频/解除全体禁止视频
            onlineManager.checkVideoOnEnter(getContext());
        } else if (v == backIcon) {
            //返回
            getActivity().finish();
        } else if (v == searchBar) {
            //搜索
            searching = true;
            // Search mode hides the tab header, the search bar and the bottom bar, and shows the
            // keyword layout with the keyboard. exitSearch restores each of them.
            tabHead.setVisibility(View.GONE);
            searchBar.setVisibility(View.GONE);
            searchBarLayout.setVisibility(View.VISIBLE);
            memberAdapter.setSearchMode(searching);
            keywordEdit.requestFocus();
            KeyboardUtils.showKeyboard(keywordEdit);
            bottomLayout.setVisibility(View.GONE);
        } else if (v == actionText) {
            exitSearch();
        } else if (v == clearIcon) {
            // Focus stays in the field. setText("") also fires afterTextChanged, which resets the
            // filter.
            keywordEdit.requestFocus();
            keywordEdit.setText("");
            keywordEdit.setSelection(0);
            clearIcon.setVisibility(View.GONE);
        } else if (v == compareText) {
            //视频对比
            AccountManager2.open(getActivity(), buildCompareParams());
        } else if (v == groupTalkText) {
            //打开小组讨论
            String uuid = LessonOnlineManager.getInstance(getContext()).getUuid();
            // The uuid and the class id are read again from the manager at click time and fill
            // groupTalkUrlFormat in that order.
            String classId = LessonOnlineManager.getInstance(getContext()).getClassId();
            WebViewLauncher.openUrl(getActivity(), String.format(groupTalkUrlFormat, uuid, classId));
        } else if (v == moveAllToClassText) {
            //全部移入课堂
            LessonOnlineManager.getInstance(getContext()).moveAllToClass(1);
        } else if (v == removeAllToClassText) {
            //全部移入等待室
            LessonOnlineManager.getInstance(getContext()).moveAllToClass(0);
        } else if (v == membersInLayout) {
            //已加入
            selectTab(R.id.rb_members_in);
        } else if (v == auditLayout) {
            //听课
            selectTab(R.id.rb_members_audit);
        } else if (v == notInLayout) {
            //未加入
            selectTab(R.id.rb_members_not_in);
        } else if (v == waitingRoomLayout) {
            //等待室
            selectTab(R.id.rb_members_waitingRoom);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Maps each tab id to an adapter mode: joined is 0, waiting room is 1, not joined is 2 and
     * spectators is 3. It also sets the label colours, the underline, and which bulk buttons show:
     * mute and group talk only on joined, the move-all buttons only on the waiting room. An
     * unknown id only updates currentTabId and the bottom bar.
     */
    public void selectTab(int id) {
        currentTabId = id;
        if (id == R.id.rb_members_in) {
            memberAdapter.setMode(0);
            membersInTab.setTextColor(getResources().getColor(com.gartetor.R.color.color_333333));
            waitingRoomTab.setTextColor(getResources().getColor(R.color.color_999999));
            notInTab.setTextColor(getResources().getColor(R.color.color_999999));
            auditTab.setTextColor(getResources().getColor(R.color.color_999999));
            membersInLine.setVisibility(View.VISIBLE);
            waitingRoomLine.setVisibility(View.GONE);
            notInLine.setVisibility(View.GONE);
            auditLine.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            muteVideoText.setVisibility(View.VISIBLE);
            quietText.setVisibility(View.VISIBLE);
            groupTalkText.setVisibility(View.VISIBLE);
            classTipText.setVisibility(View.GONE);
            moveAllToClassText.setVisibility(View.GONE);
            removeAllToClassText.setVisibility(View.GONE);
        } else if (id == R.id.rb_members_not_in) {
            memberAdapter.setMode(2);
            // The spinner is shown only while paging is still running; if paging is done it is
            // left as it was.
            if (loadingMore) {
                loadingView.setVisibility(View.VISIBLE);
            }
            membersInTab.setTextColor(getResources().getColor(R.color.color_999999));
            waitingRoomTab.setTextColor(getResources().getColor(R.color.color_999999));
            auditTab.setTextColor(getResources().getColor(R.color.color_999999));
            notInTab.setTextColor(getResources().getColor(com.gartetor.R.color.color_333333));
            membersInLine.setVisibility(View.GONE);
            waitingRoomLine.setVisibility(View.GONE);
            notInLine.setVisibility(View.VISIBLE);
            auditLine.setVisibility(View.GONE);
            muteVideoText.setVisibility(View.GONE);
            quietText.setVisibility(View.GONE);
            groupTalkText.setVisibility(View.GONE);
            classTipText.setVisibility(View.GONE);
            moveAllToClassText.setVisibility(View.GONE);
            removeAllToClassText.setVisibility(View.GONE);
        } else if (id == R.id.rb_members_waitingRoom) {
            memberAdapter.setMode(1);
            if (loadingMore) {
                loadingView.setVisibility(View.VISIBLE);
            }
            membersInTab.setTextColor(getResources().getColor(R.color.color_999999));
            notInTab.setTextColor(getResources().getColor(R.color.color_999999));
            auditTab.setTextColor(getResources().getColor(R.color.color_999999));
            waitingRoomTab.setTextColor(getResources().getColor(com.gartetor.R.color.color_333333));
            membersInLine.setVisibility(View.GONE);
            waitingRoomLine.setVisibility(View.VISIBLE);
            notInLine.setVisibility(View.GONE);
            auditLine.setVisibility(View.GONE);
            muteVideoText.setVisibility(View.GONE);
            quietText.setVisibility(View.GONE);
            groupTalkText.setVisibility(View.GONE);
            classTipText.setVisibility(View.GONE);
            moveAllToClassText.setVisibility(View.VISIBLE);
            removeAllToClassText.setVisibility(View.VISIBLE);
        } else if (id == R.id.rb_members_audit) {
            memberAdapter.setMode(3);
            if (loadingMore) {
                loadingView.setVisibility(View.VISIBLE);
            }
            membersInTab.setTextColor(getResources().getColor(R.color.color_999999));
            notInTab.setTextColor(getResources().getColor(R.color.color_999999));
            waitingRoomTab.setTextColor(getResources().getColor(R.color.color_999999));
            auditTab.setTextColor(getResources().getColor(com.gartetor.R.color.color_333333));
            membersInLine.setVisibility(View.GONE);
            waitingRoomLine.setVisibility(View.GONE);
            notInLine.setVisibility(View.GONE);
            auditLine.setVisibility(View.VISIBLE);
            // The spectator tab hides the spinner even when it was just shown because paging is
            // running.
            loadingView.setVisibility(View.GONE);
            muteVideoText.setVisibility(View.GONE);
            quietText.setVisibility(View.GONE);
            groupTalkText.setVisibility(View.GONE);
            classTipText.setVisibility(View.GONE);
            moveAllToClassText.setVisibility(View.GONE);
            removeAllToClassText.setVisibility(View.GONE);
        }
        updateBottomBarVisibility();
    }

    /**
     * Inflates the layout and binds the views. The tracing begin and end calls wrap it.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(LessonMemberFragment.class.getName(), "com.elnoren.mobile.conferencesw.LessonMemberSwFragment", container);
        View root = inflater.inflate(R.layout.fragment_lesson_member, container, false);
        initView(root);
        NBSFragmentSession.fragmentOnCreateViewEnd(LessonMemberFragment.class.getName(), "com.elnoren.mobile.conferencesw.LessonMemberSwFragment");
        return root;
    }

    /**
     * Removes this fragment from the singleton's listeners so the manager stops calling a
     * destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        onlineManager.removeListener(this);
    }

    /**
     * Hides the keyboard in case search was still open, and ends the EventBus registration made in
     * onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        KeyboardUtils.hideKeyboard(keywordEdit);
        EventBus.getDefault().unregister(this);
    }

    /**
     * The lifecycle overrides from here to setUserVisibleHint only add tracing calls around the
     * normal behaviour.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(LessonMemberFragment.class.getName(), this);
        super.onPause();
    }


    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(LessonMemberFragment.class.getName(), "com.elnoren.mobile.conferencesw.LessonMemberSwFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(LessonMemberFragment.class.getName(), "com.elnoren.mobile.conferencesw.LessonMemberSwFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(LessonMemberFragment.class.getName(), "com.elnoren.mobile.conferencesw.LessonMemberSwFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(LessonMemberFragment.class.getName(), "com.elnoren.mobile.conferencesw.LessonMemberSwFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, LessonMemberFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Hands the whole collected contact list to the adapter. It is called only when paging
     * finishes.
     */
    private void submitContacts() {
        memberAdapter.setContacts(contacts);
    }

    /**
     * Finds the views, sets their starting visibility and labels, and sets this fragment as click,
     * editor and text listener. It runs inside onCreateView, before the adapter exists.
     */
    private void initView(View root) {
        bottomLayout = root.findViewById(R.id.rl_bottom);
        speakerText = root.findViewById(R.id.tv_speeker);
        quietText = root.findViewById(R.id.tvQuite);
        muteVideoText = root.findViewById(R.id.tvMuteVideo);
        groupTalkText = root.findViewById(R.id.tvGroupTalk);
        classTipText = root.findViewById(R.id.tvClassTip);
        classTipText.setVisibility(View.GONE);
        loadingView = root.findViewById(R.id.viewLoading);
        // tokenInfo hides group talk here; the same check gates the not-joined and waiting tabs
        // and the compare button.
        if (LessonOnlineManager.getInstance(getContext()).tokenInfo != null) {
            groupTalkText.setVisibility(View.GONE);
        } else {
            groupTalkText.setVisibility(View.VISIBLE);
        }

        // The buttons are labelled from the current CourseOnlineConfig flags and are relabelled
        // later by the MuteAllVoice and MuteAllVideo events.
        updateMuteAllVoiceButton();
        updateMuteAllVideoButton();

        tabHead = root.findViewById(R.id.rg_head);
        membersInLayout = root.findViewById(R.id.rl_members_in);
        // The joined tab is the default. selectTab is not called here, so the adapter mode is set
        // only when a tab is picked or a fallback happens.
        currentTabId = R.id.rb_members_in;//默认选中已加入
        waitingRoomLayout = root.findViewById(R.id.rl_members_waitingRoom);
        notInLayout = root.findViewById(R.id.rl_members_not_in);
        auditLayout = root.findViewById(R.id.rl_members_audit);

        membersInLine = root.findViewById(R.id.rb_members_in_line);
        notInLine = root.findViewById(R.id.rb_members_not_in_line);
        waitingRoomLine = root.findViewById(R.id.rb_members_waitingRoom_line);
        auditLine = root.findViewById(R.id.rb_members_audit_line);

        membersInTab = root.findViewById(R.id.rb_members_in);
        notInTab = root.findViewById(R.id.rb_members_not_in);
        waitingRoomTab = root.findViewById(R.id.rb_members_waitingRoom);
        auditTab = root.findViewById(R.id.rb_members_audit);

        // Stays hidden until a role check finds a privileged own role.
        bottomLayout.setVisibility(View.GONE);

        speakerList = root.findViewById(R.id.rv_speeker);

        membersTab = root.findViewById(R.id.rb_members);
        compareText = root.findViewById(R.id.tv_compare);

        moveAllToClassText = root.findViewById(R.id.tvMoveAll2Class);
        removeAllToClassText = root.findViewById(R.id.tvRemoveAll2Class);

        moveAllToClassText.setVisibility(View.GONE);
        removeAllToClassText.setVisibility(View.GONE);
        compareText.setVisibility(View.GONE);

        searchBar = root.findViewById(com.gartetor.R.id.searchBar);
        searchBar.setOnClickListener(this);
        searchBar.setVisibility(View.VISIBLE);

        searchBarLayout = root.findViewById(com.elnoren.ocr.R.id.search_bar);
        searchBarLayout.setVisibility(View.GONE);

        keywordEdit = root.findViewById(R.id.et_keyword);
        clearIcon = root.findViewById(R.id.iv_clear);
        clearIcon.setVisibility(View.GONE);

        actionText = root.findViewById(R.id.tv_action);
        actionText.setOnClickListener(this);

        keywordEdit.setOnEditorActionListener(this);
        keywordEdit.addTextChangedListener(this);

        noSearchDataText = root.findViewById(R.id.tvNoSearchData);
        noSearchDataText.setVisibility(View.GONE);
        // Sets the starting joined and spectator counts from the status list before any LiveData
        // update arrives.
        updateMemberCounts(UserStatusManager.getInstance().getUserStatusList().size());

        backIcon = root.findViewById(com.gartetor.R.id.iv_back);

        moveAllToClassText.setOnClickListener(this);
        removeAllToClassText.setOnClickListener(this);

        backIcon.setOnClickListener(this);
        quietText.setOnClickListener(this);
        muteVideoText.setOnClickListener(this);
        groupTalkText.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        compareText.setOnClickListener(this);
        membersInLayout.setOnClickListener(this);
        auditLayout.setOnClickListener(this);
        notInLayout.setOnClickListener(this);
        waitingRoomLayout.setOnClickListener(this);
    }

    /**
     * 对比功能参数
     */
    private JSONObject buildCompareParams() {
        // Builds the launch parameters for the compare page: a fixed "from" value, the limit on
        // chosen members, the title and the meeting code as channel. A JSONException is only
        // printed, so a partly filled object can be returned.
        JSONObject params = new JSONObject();
        try {
            params.put("from", "contrast");
            params.put("maxPerson", onlineManager.getCompareChosenMemLimit());
            params.put("title", getString(R.string.course_online_compare_title));
            params.put("channel", onlineManager.getMeetCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Joins the uids of the current members with commas. It reads a snapshot copy, so size and
     * index stay consistent. For example, uids 11, 22 and 33 give "11,22,33", and an empty list
     * gives "".
     */
    private String collectMeetMemberIds() {
        StringBuilder sb = new StringBuilder();
        List<UserStatusData> userStatusDataList = new ArrayList<>(UserStatusManager.getInstance().getUserStatusList());
        int size = userStatusDataList.size();
        for (int i = 0; i < size; i++) {
            UserStatusData userStatusData = userStatusDataList.get(i);
            sb.append(userStatusData.mUid);
            if (i != size - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    private void openWebPage(String url, String title) {
        if (!StringUtils3.isHttp(url) && !StringUtils3.isHttps(url)) {
            url = "http://" + url;
        }
        Intent intent = new Intent(getActivity(), MeetingWebViewActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(url);
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams", params);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Handles the result of a contact picker. It gets the selection from a DataHolder by id,
     * builds up to five JSON lists (persons, departments, classes, groups, chat groups) and leaves
     * out any list that is null or empty. It opens the result page only when at least one list was
     * added.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 65299 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            String dataHolderId = data.getStringExtra("_data_holder_id_sel_person");
            if (TextUtils.isEmpty(dataHolderId)) {
                return;
            }
            // The selection is handed over through a DataHolder looked up by the id in the result
            // extras, not through the Intent itself.
            DataHolder<SelPersonInfo> dataHolder = DataHolder.obtain(dataHolderId, SelPersonInfo.class);
            SelPersonInfo sel = dataHolder.getData();
            if (sel == null) {
                return;
            }
            ArrayList<ContactPersonInfo> list_person = sel.list_person;
            ArrayList<ContactsDepartmentInfo> list_dept = sel.list_dept;
            ArrayList<Clazz> list_clazz = sel.list_clazz;
            ArrayList<Group> list_group = sel.list_group;
            ArrayList<AttChatGroup> list_chat_group = sel.list_chat_group;
            try {
                JSONObject dataJson = new JSONObject();
                // Each person entry has name, pic and puid.
                if (list_person != null && !list_person.isEmpty()) {
                    JSONArray personArray = new JSONArray();
                    for (ContactPersonInfo item : list_person) {
                        JSONObject itemJson = new JSONObject();
                        itemJson.put("name", item.getName());
                        itemJson.put("pic", item.getPic());
                        itemJson.put("puid", item.getPuid());
                        personArray.put(itemJson);
                    }
                    dataJson.put("personList", personArray);
                }
                if (list_dept != null && !list_dept.isEmpty()) {
                    JSONArray personArray = new JSONArray();
                    for (ContactsDepartmentInfo item : list_dept) {
                        JSONObject itemJson = new JSONObject();
                        itemJson.put("id", item.getId());
                        itemJson.put("name", item.getName());
                        itemJson.put("custom", item.getCustom());
                        personArray.put(itemJson);
                    }
                    dataJson.put("deptList", personArray);
                }
                if (list_clazz != null && !list_clazz.isEmpty()) {
                    JSONArray personArray = new JSONArray();
                    for (Clazz item : list_clazz) {
                        JSONObject itemJson = new JSONObject();
                        itemJson.put("id", item.id);
                        itemJson.put("name", item.name);
                        personArray.put(itemJson);
                    }
                    dataJson.put("clazzList", personArray);
                }
                if (list_group != null && !list_group.isEmpty()) {
                    JSONArray personArray = new JSONArray();
                    for (Group item : list_group) {
                        JSONObject itemJson = new JSONObject();
                        itemJson.put("id", item.getId());
                        itemJson.put("name", item.getName());
                        itemJson.put("bbsid", item.getBbsid());
                        // A group gets "pic" only when it has a logo image object.
                        if (item.getLogo_img() != null) {
                            itemJson.put("pic", item.getLogo_img().getImgUrl());
                        }
                        personArray.put(itemJson);
                    }
                    dataJson.put("groupList", personArray);
                }
                if (list_chat_group != null && !list_chat_group.isEmpty()) {
                    JSONArray personArray = new JSONArray();
                    for (AttChatGroup item : list_chat_group) {
                        JSONObject itemJson = new JSONObject();
                        itemJson.put("id", item.getGroupId());
                        itemJson.put("name", item.getGroupName());
                        // The avatar array keeps the chat group's picture list in order and is
                        // left out when that list is empty.
                        if (item.getListPic() != null && !item.getListPic().isEmpty()) {
                            JSONArray avatarArray = new JSONArray();
                            for (int j = 0; j < item.getListPic().size(); j++) {
                                avatarArray.put(item.getListPic().get(j));
                            }
                            itemJson.put("avatar", avatarArray);
                        }
                        personArray.put(itemJson);
                    }
                    dataJson.put("chatGroupList", personArray);
                }
                // When nothing was selected, no page opens. Otherwise the payload pairs the
                // current member uids with the selection.
                if (dataJson.length() > 0) {
                    JSONObject mJson = new JSONObject();
                    mJson.put("meetMembers", collectMeetMemberIds());
                    mJson.put("contactSelection", dataJson);
                    openContactWebView(NBSJSONObjectInstrumentation.toString(mJson));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills RESULT_PAGE_URL with the meeting uuid and opens it in the web viewer. The JSON is
     * posted as the "compareData" form field through buildPostFields.
     */
    private void openContactWebView(String json) {
        WebViewerParams params = new WebViewerParams();
        String uuid = LessonOnlineManager.getInstance(getActivity()).getUuid();
        String url = String.format(LessonOnlineManager.RESULT_PAGE_URL, uuid);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setPostFields(buildPostFields(json));
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Requests one page of class persons. The URL format is filled with the class id, the offset
     * and PAGE_SIZE, in that order. The VerifyListener calls this method again after verification,
     * so the retry works out a fresh offset.
     */
    private void loadMembers() {
        loadingMore = true;
        // The offset is the number already collected; for example, after two full pages it is 200.
        int from = contacts != null ? contacts.size() : 0;
        String url = String.format(ApiUrls.classPersonListUrl(), LessonOnlineManager.getInstance(getContext()).getClassId(), from, PAGE_SIZE);
        CourseTaskRepository.getInstance().fetchContacts(url, this, new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                loadMembers();
            }
        }).observe(this, new Observer<Resource2<Result<List<ContactPersonInfo>>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<List<ContactPersonInfo>>> resource) {
                // Loading states are ignored; only a final success or error acts.
                if (resource.isLoading()) {
                    return;
                }
                if (resource.isSuccess()) {
                    // appendContacts either ends the paging or calls loadMembers again, so each
                    // success can lead to the next request.
                    appendContacts(resource.data.getData());
                    updateTabVisibility();
                } else if (resource.isError()) {
                    Logger2.getLogger().getDelegate().info(TAG, "----loadClazzStudents----" + ErrorMessages.toUserMessage(resource.error));
                    loadingMore = false;
                    ToastUtils2.show(getActivity(), ErrorMessages.toUserMessage(resource.error));
                }
            }
        });
    }

    /**
     * A full page of 100 asks for the next one, and a shorter page ends the paging and submits the
     * list. For example, a class of 230 takes three requests of 100, 100 and 30 and is submitted
     * at 230. A class of exactly 200 needs a third request that returns 0 items, and that empty
     * page ends the paging. Null data stops paging without submitting.
     */
    private void appendContacts(List<ContactPersonInfo> contacts) {
        if (contacts != null) {
            if (contacts.size() != 0) {
                this.contacts.addAll(contacts);
            }
            if (contacts.size() < PAGE_SIZE) {
                loadingMore = false;
                loadingView.setVisibility(View.GONE);
                submitContacts();
            } else {
                loadingMore = true;
                loadMembers();
            }
        } else {
            loadingMore = false;
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the group selection page with the uuid, the activity id and the class id, but only
     * while the fragment is resumed, so a callback from the background opens nothing.
     */
    @Override
    public void onAllMuteChanged() {
        if (isResumed()) {
            String uuid = onlineManager.getUuid();
            String activityId = "" + onlineManager.getActivityId2();
            String classId = onlineManager.getClassId();
            String url = String.format("https://k.meeting.example/res/app/meet/group/chooseGroup.html?uuid=%s&activityId=%s&classId=%s", uuid, activityId, classId);
            openWebPage(url, getString(R.string.course_online_group_talk));
        }
    }

    /**
     * Count callbacks from the manager can arrive after the fragment has left its activity;
     * getString would fail then, so they are dropped.
     */
    @Override
    public void onOnlineCountChanged(int count) {
        if (CommonUtils2.isActivityDestroyed(getActivity()) || !isAdded()) {
            return;
        }
        updateAuditCount(count);
    }

    @Override
    public void onUnjoinedCountChanged(int count) {
        if (CommonUtils2.isActivityDestroyed(getActivity()) || !isAdded()) {
            return;
        }
        updateNotInCount(count);
    }

    @Override
    public void onWaitingCountChanged(int count) {
        if (CommonUtils2.isActivityDestroyed(getActivity()) || !isAdded()) {
            return;
        }
        updateWaitingRoomText(count);
    }

    /**
     * Called by the adapter to show or hide the "no search data" text, with the same detach guard
     * as the count callbacks.
     */
    @Override
    public void setEmptyState(boolean empty) {
        if (CommonUtils2.isActivityDestroyed(getActivity()) || !isAdded()) {
            return;
        }
        if (empty) {
            noSearchDataText.setVisibility(View.VISIBLE);
        } else {
            noSearchDataText.setVisibility(View.GONE);
        }
    }

    /**
     * Looks the puid up in the local contact store. Any Throwable gives null, and the caller then
     * falls back to an async fetch.
     */
    public ContactPersonInfo findContactByUid(String puid) {
        ContactPersonInfo contact;
        try {
            contact = ContactPersonInfoDao.getInstance(getContext()).findByPuid(puid);
        } catch (Throwable e) {
            e.printStackTrace();
            contact = null;
        }
        return contact;
    }

    /**
     * Fetches the contact asynchronously, then rewrites the speaker label in place by swapping the
     * puid for the display name. It checks these cases in order: the puid between commas, at the
     * end after a comma, at the start before a comma, or the whole label equal to the puid. For
     * example, "A,12345,B" becomes "A,Name,B". If the label has moved on and no longer holds the
     * puid, it is left unchanged.
     */
    private void replaceUserIdWithName(String puid) {
        UserLoadManager.getInstance(getActivity()).fetchContactAsync(puid, new UserLoadManager.ContactCallback() {
            @Override
            public void onFound(ContactPersonInfo contact) {
                // The fetch can finish after the activity is gone, so its result is then ignored.
                if (CommonUtils2.isActivityDestroyed(getActivity())) {
                    return;
                }
                if (contact != null) {
                    String volumeInfo = speakerText.getText().toString();
                    if (!TextUtils.isEmpty(volumeInfo)) {
                        if (volumeInfo.contains(",")) {
                            if (volumeInfo.contains("," + contact.getPuid() + ",")) {
                                volumeInfo = volumeInfo.replace("," + contact.getPuid() + ",", "," + contact.getShowName() + ",");
                            } else if (volumeInfo.endsWith("," + contact.getPuid())) {
                                volumeInfo = volumeInfo.substring(0, volumeInfo.length() - ("," + contact.getPuid()).length()).concat("," + contact.getShowName());
                            } else if (volumeInfo.startsWith(contact.getPuid() + ",")) {
                                volumeInfo = volumeInfo.replaceFirst(contact.getPuid() + ",", contact.getShowName() + ",");
                            }
                            speakerText.setText(volumeInfo);
                        } else if (TextUtils.equals(contact.getPuid(), volumeInfo)) {
                            String showName = contact.getShowName();
                            speakerText.setText(showName);
                        }
                    }
                }
            }

            @Override
            public void onNotFound() {
            }
        });
    }

    /**
     * Hides the bar when there is no own status. The compare button is updated on every call, but
     * the bar itself changes only when the role differs from the cached one, so repeated calls
     * with the same role keep whatever visibility was last set.
     */
    private void updateBottomBar() {
        UserStatusData self = UserStatusManager.getInstance().getSelfStatus();
        if (self == null) {
            bottomLayout.setVisibility(View.GONE);
            return;
        }
        int membersCount = UserStatusManager.getInstance().getUserStatusList().size();
        updateCompareVisibility(membersCount);
        if (role != self.getRole()) {
            role = self.getRole();
            if (UserStatusManager.isPrivilegedRole(role)) {
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike updateBottomBar, this sets the bar from the current role on every call and stores
     * that role as the new cached value.
     */
    private void updateBottomBarVisibility() {
        if (currentTabId == R.id.rb_members_not_in) {
            bottomLayout.setVisibility(View.GONE);
        }
        UserStatusData self = UserStatusManager.getInstance().getSelfStatus();
        if (self == null) {
            bottomLayout.setVisibility(View.GONE);
            return;
        }
        role = self.getRole();
        if (UserStatusManager.isPrivilegedRole(role)) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the right swipe menu for a row, looked up with viewType as the argument to getItem.
     * The order of items added here must match the menuPosition branches in menuClickListener. For
     * example, a teacher with the waiting room on gets 0 set assistant, 1 move to waiting room and
     * 2 remove.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {

            // Rows on the not-joined and waiting-room tabs get no swipe actions.
            if (currentTabId == R.id.rb_members_not_in ||
                    currentTabId == R.id.rb_members_waitingRoom) {
                return;
            }

            MeetRole selfRole = UserStatusManager.getRoleByPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
            // A user with a non-privileged own role gets no menu at all.
            if (UserStatusManager.isNonPrivilegedRole(selfRole)) {
                return;
            }
            UserStatusData itemStatus = memberAdapter.getItem(viewType);
            if (itemStatus == null) {
                return;
            }
            MeetRole targetRole = UserStatusManager.getRoleByUid(itemStatus.mUid);
            // For an ordinary member, only a teacher gets the set-assistant item. A
            // move-to-waiting-room item is added only while the waiting room is on, and remove is
            // always added last.
            if (UserStatusManager.isNonPrivilegedRole(targetRole)) {
                // 目标是普通成员
                if (UserStatusManager.isTeacherRole(selfRole)) {
                    swipeRightMenu.addMenuItem(createTabBadge(getString(R.string.course_online_set_teacher), getResources().getColor(R.color.common_stick)));
                }
                if (CourseOnlineConfig.onWaitRoom == 1) {
                    swipeRightMenu.addMenuItem(createTabBadge(getString(R.string.course_online_move_to_waitingroom), getResources().getColor(R.color.color_3e9cfa)));
                }
                swipeRightMenu.addMenuItem(createTabBadge(getString(R.string.course_online_remove_class), getResources().getColor(com.gartetor.R.color.common_delete)));
            } else if (targetRole == MeetRole.ASSISTANT || targetRole == MeetRole.ASS_SPECTATOR) {
                // 目标是助教
                if (UserStatusManager.isTeacherRole(selfRole)) {
                    // For an assistant target, only a teacher gets items: 0 unset assistant and 1
                    // remove.
                    swipeRightMenu.addMenuItem(createTabBadge(getString(R.string.course_online_unset_teacher), getResources().getColor(R.color.common_stick)));
                    swipeRightMenu.addMenuItem(createTabBadge(getString(R.string.course_online_remove_class), getResources().getColor(com.gartetor.R.color.common_delete)));
                }
            }
        }
    };

    /**
     * Posts the count update to the UI thread before touching the views, and skips it once the
     * activity is destroyed.
     */
    @Override
    public void onMemberCountUpdated(int count) {
        if (CommonUtils2.isActivityDestroyed(getActivity())) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateMemberCounts(count);
            }
        });
    }

    /**
     * Works out which optional tabs to show. The waiting room needs waiting contacts, onWaitRoom
     * == 1, no tokenInfo and a host account. Not joined needs a bound manager, no tokenInfo and a
     * host account. Spectators needs any SPECTATOR or ASS_SPECTATOR status. If none applies, the
     * header is hidden and joined is selected. Otherwise, a hidden tab that was selected falls
     * back to joined.
     */
    private void updateTabVisibility() {
        List<ContactPersonInfo> waitingStatusList = UserStatusManager.getInstance().getContacts();
        boolean hasWaiting = false;
        boolean hasNotIn = false;
        boolean hasAudit = false;
        if (waitingStatusList != null && !waitingStatusList.isEmpty() && CourseOnlineConfig.onWaitRoom == 1 && LessonOnlineManager.getInstance(getContext()).tokenInfo == null) {
            if (UserStatusManager.isHostPuid(AccountManager.getInstance().getCurrentAccount().getPuid())) {
                hasWaiting = true;
            }
        }
        if (LessonOnlineManager.getInstance(getContext()).isBound() && LessonOnlineManager.getInstance(getContext()).tokenInfo == null) {
            if (UserStatusManager.isHostPuid(AccountManager.getInstance().getCurrentAccount().getPuid())) {
                hasNotIn = true;
            }
        }
        for (UserStatusData userStatusData : UserStatusManager.getInstance().getUserStatusList()) {
            if (userStatusData.getRole() == MeetRole.SPECTATOR || userStatusData.getRole() == MeetRole.ASS_SPECTATOR) {
                hasAudit = true;
                break;
            }
        }
        if (!hasWaiting && !hasNotIn && !hasAudit) {
            if (currentTabId != R.id.rb_members_in) {
                selectTab(R.id.rb_members_in);
            }
            // With only the joined list left, the header is hidden even though the joined tab
            // stays selected.
            tabHead.setVisibility(View.GONE);
        } else {
            tabHead.setVisibility(View.VISIBLE);
            if (!hasNotIn) {
                notInLayout.setVisibility(View.GONE);
                if (currentTabId == R.id.rb_members_not_in) {
                    selectTab(R.id.rb_members_in);
                }
            } else {
                notInLayout.setVisibility(View.VISIBLE);
            }
            if (!hasWaiting) {
                waitingRoomLayout.setVisibility(View.GONE);
                if (currentTabId == R.id.rb_members_waitingRoom) {
                    selectTab(R.id.rb_members_in);
                }
            } else {
                waitingRoomLayout.setVisibility(View.VISIBLE);
            }
            if (!hasAudit) {
                auditLayout.setVisibility(View.GONE);
                if (currentTabId == R.id.rb_members_audit) {
                    selectTab(R.id.rb_members_in);
                }
            } else {
                auditLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs the item a user tapped in a row's swipe menu. Fast repeat clicks, the not-joined and
     * waiting tabs, a user with no role and a missing row return before closeMenu.
     */
    private OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            if (currentTabId == R.id.rb_members_not_in ||
                    currentTabId == R.id.rb_members_waitingRoom) {
                return;
            }
            MeetRole selfRole = UserStatusManager.getRoleByPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
            // An account with no role assignment cannot act.
            if (UserStatusManager.hasNoRoleAssignment(AccountManager.getInstance().getCurrentAccount().getPuid())) {
                return;
            }
            UserStatusData itemStatus = memberAdapter.getItem(adapterPosition);
            if (itemStatus == null) {
                return;
            }
            MeetRole targetRole = UserStatusManager.getRoleByUid(itemStatus.mUid);
            Logger2.getLogger().info(TAG, "myRole = " + selfRole + " ; item role = " + targetRole);
            // setAssistantRole takes the uid as a string, while moving and removing take the int
            // uid.
            String puid = itemStatus.mUid + "";
            int menuPosition = menuBridge.getPosition();
            if (UserStatusManager.isNonPrivilegedRole(targetRole)) {
                if (UserStatusManager.isTeacherRole(selfRole)) {

                    // With the waiting room on, a teacher's menu has three items, matching the
                    // creator's order.
                    if (CourseOnlineConfig.onWaitRoom == 1) {
                        // 设置助教, 移入等待室
                        if (menuPosition == 0) {
                            onlineManager.setAssistantRole(puid, true);
                        } else if (menuPosition == 1) {
                            onlineManager.moveToWaitRoom(itemStatus.mUid);
                        } else if (menuPosition == 2) {
                            onlineManager.showRemoveMemberDialog(itemStatus.mUid);
                        }
                    } else {
                        //不开启等待室
                        if (menuPosition == 0) {
                            onlineManager.setAssistantRole(puid, true);
                        } else if (menuPosition == 1) {
                            onlineManager.showRemoveMemberDialog(itemStatus.mUid);
                        }
                    }

                } else if (selfRole == MeetRole.ASSISTANT || selfRole == MeetRole.ASS_SPECTATOR) {
                    if (CourseOnlineConfig.onWaitRoom == 1) {
                        if (menuPosition == 0) {
                            onlineManager.moveToWaitRoom(itemStatus.mUid);
                        } else if (menuPosition == 1) {
                            onlineManager.showRemoveMemberDialog(itemStatus.mUid);
                        }
                    } else {
                        //不开启等待室
                        if (menuPosition == 0) {
                            onlineManager.showRemoveMemberDialog(itemStatus.mUid);
                        }
                    }
                }
            } else if (targetRole == MeetRole.ASSISTANT || targetRole == MeetRole.ASS_SPECTATOR ) {
                // 目标是助教
                if (UserStatusManager.isTeacherRole(selfRole)) {
                    // 取消助教
                    if (menuPosition == 0) {
                        onlineManager.setAssistantRole(puid, false);
                    } else if (menuPosition == 1) {
                        onlineManager.showRemoveMemberDialog(itemStatus.mUid);
                    }
                }
            }
            // Reached after any handled or unmatched position, so the menu closes once an action
            // is taken.
            menuBridge.closeMenu();
        }
    };

    /**
     * The width is the label's text width at 16sp plus 12dp of padding on each side. For example,
     * a label 64px wide at density 2 gives 64 + 48 = 112px. The height fills the row.
     */
    private SwipeMenuItem createTabBadge(String itemName, int menuColor) {
        paint.setTextSize(DensityUtils.spToPx(getContext(), 16));
        int menuItemWidth = (int) paint.measureText(itemName) + DensityUtils.dpToPx(getContext(), 12 * 2);
        return new SwipeMenuItem(getContext())
                .setBackgroundColor(menuColor)
                .setText(itemName)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(menuItemWidth)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Returns false when the back press was used to leave search, and true to let the caller carry
     * on with its own back handling.
     */
    public boolean handleBackPressed() {
        if (searching) {
            exitSearch();
            return false;
        }
        return true;
    }

    /**
     * Ending the meeting finishes the host activity unless it is already destroyed.
     */
    @Subscribe
    public void onMeetingEnd(MeetingEndEvent event) {
        if (CommonUtils2.isActivityDestroyed(getActivity())) {
            return;
        }
        getActivity().finish();
    }

    /**
     * Tabs are recomputed only when the waiting room has been turned off, so its tab is hidden and
     * a waiting-room selection falls back to joined.
     */
    @Subscribe
    public void onMeetingWaitRoom(WaitRoomEvent event) {
        if (CommonUtils2.isActivityDestroyed(getActivity())) {
            return;
        }

        if (CourseOnlineConfig.onWaitRoom == 0) {
            updateTabVisibility();
        }

    }

    /**
     * When the current account becomes an assistant or assistant spectator, the class contacts are
     * loaded, as they are for the host in onActivityCreated.
     */
    @Subscribe
    public void onMeetChatRoleChange(MeetRoleChangeEvent event) {
        if (TextUtils.equals(event.getPuid(), AccountManager.getInstance().getCurrentAccount().getPuid()) && (event.getRole() == MeetRole.ASSISTANT || event.getRole() == MeetRole.ASS_SPECTATOR)) {
            loadMembers();
        }
    }

    /**
     * Both mute events are delivered on the main thread and only relabel their buttons.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resetQuiteButton(MuteAllVoiceEvent event) {
        updateMuteAllVoiceButton();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resetMuteAllVideoButton(MuteAllVideoEvent event) {
        updateMuteAllVideoButton();
    }

    /**
     * The button offers "unmute all video" only when video is closed for all and both self-enable
     * and hand-up video are off; otherwise it offers "mute all video". The change is posted
     * through the activity's runOnUiThread.
     */
    private void updateMuteAllVideoButton() {
        Logger2.getLogger().info(TAG, "setMuteAllVideoButton..");
        getActivity().runOnUiThread(() -> {
            if (CourseOnlineConfig.isCloseVideoAll == 1 && CourseOnlineConfig.isAllowVideoSelf == 0 && CourseOnlineConfig.isAllowStudentHandsUpVideo == 0) {
                muteVideoText.setText(getString(R.string.course_online_unmute_all_video));
            } else {
                muteVideoText.setText(getString(R.string.course_online_mute_all_video));
            }
        });
    }

    /**
     * The voice button follows the same three-flag rule as the video button, using the mute-all,
     * self-unmute and hand-up-speak flags.
     */
    private void updateMuteAllVoiceButton() {
        if (CourseOnlineConfig.isMuteAll == 1 && CourseOnlineConfig.isAllowUnmuteSelf == 0 && CourseOnlineConfig.isAllowStudentHandsUpSpeak == 0) {
            quietText.setText(getString(R.string.course_online_unmute_all_voice));
        } else {
            quietText.setText(getString(R.string.course_online_mute_all_voice));
        }
    }

    /**
     * Labels the tab with its count. A count of 0 or less shows the bare label, more than 500
     * shows "500+", and otherwise the number is shown: 37 gives "label 37" and 612 gives "label
     * 500+".
     */
    private void updateWaitingRoomText(int count) {
        if (count <= 0) {
            waitingRoomTab.setText(getString(R.string.course_online_waiting_room));
        } else if (count > 500) {
            waitingRoomTab.setText(getString(R.string.course_online_waiting_room) + " " + "500+");
        } else {
            waitingRoomTab.setText(getString(R.string.course_online_waiting_room) + " " + count);
        }
    }

    /**
     * Uses the same 0 / 1–500 / 500+ rule as the waiting-room label, for the joined tab.
     */
    private void updateInCount(int count) {
        if (count <= 0) {
            membersInTab.setText(getString(R.string.course_online_has_in));
        } else if (count > 500) {
            membersInTab.setText(getString(R.string.course_online_has_in) + " " + "500+");
        } else {
            membersInTab.setText(getString(R.string.course_online_has_in) + " " + count);
        }
    }

    /**
     * Uses the same labelling rule for the spectator tab.
     */
    private void updateAuditCount(int count) {
        if (count <= 0) {
            auditTab.setText(getString(R.string.course_online_bystander));
        } else if (count > 500) {
            auditTab.setText(getString(R.string.course_online_bystander) + " " + "500+");
        } else {
            auditTab.setText(getString(R.string.course_online_bystander) + " " + count);
        }
    }

    /**
     * Uses the same labelling rule for the not-joined tab.
     */
    private void updateNotInCount(int count) {
        if (count <= 0) {
            notInTab.setText(getString(R.string.course_online_not_in));
        } else if (count > 500) {
            notInTab.setText(getString(R.string.course_online_not_in) + " " + "500+");
        } else {
            notInTab.setText(getString(R.string.course_online_not_in) + " " + count);
        }
    }

    /**
     * Splits the total member count into joined and spectators, where spectators are statuses with
     * SPECTATOR or ASS_SPECTATOR roles. For example, 40 members with 6 spectators give joined 34
     * and spectators 6. The compare button is updated only when the total is above 0.
     */
    private void updateMemberCounts(int members) {
        membersTab.setText(getString(R.string.course_online_member));
        if (members <= 0) {
            membersInTab.setText(getString(R.string.course_online_has_in));
        } else {
            updateCompareVisibility(members);
        }

        int audit = 0;
        List<UserStatusData> userStatusDataList = UserStatusManager.getInstance().getUserStatusList();
        for (UserStatusData userStatusData : userStatusDataList) {
            if (userStatusData.getRole() == MeetRole.SPECTATOR || userStatusData.getRole() == MeetRole.ASS_SPECTATOR) {
                audit++;
            }
        }
        updateInCount(members - audit);
        updateAuditCount(audit);
    }

    /**
     * Hides compare when the account has no role. Otherwise, it shows compare when the count is
     * between 0 and the manager's compare limit and no tokenInfo is present.
     */
    private void updateCompareVisibility(int members) {
        if (UserStatusManager.hasNoRoleAssignment(AccountManager.getInstance().getCurrentAccount().getPuid())) {
            compareText.setVisibility(View.GONE);
            return;
        }
        if (members <= LessonOnlineManager.getInstance(getActivity()).getCompareMemLimit()
                && members >= 0
                && LessonOnlineManager.getInstance(getActivity()).tokenInfo == null) {
            compareText.setVisibility(View.VISIBLE);

        } else {
            compareText.setVisibility(View.GONE);

        }
    }

    /**
     * This callback and the ones up to onHandCountChanged, plus onChannelMessage, are required by
     * the listener interface; this fragment does nothing on them.
     */
    @Override
    public void onChatMessageReceived() {
    }
    
    @Override
    public void onWaitRoomChanged() {
    }

    @Override
    public void onMeetingEnded() {
    }

    @Override
    public void onMessageReceived(String data) {
    }


    @Override
    public void onFloatViewAction() {

    }

    @Override
    public void onAudioUpdated() {

    }
    
    @Override
    public void onAudioUnmuted() {

    }

    @Override
    public void onAudioMuted() {

    }

    @Override
    public void onAudioRouteNormal() {

    }

    @Override
    public void onAudioRouteHeadset() {

    }

    @Override
    public void onHelpMessagesChanged() {

    }

    @Override
    public void onGroupMembersChanged() {

    }


    @Override
    public void onLiveStateChanged() {

    }

    @Override
    public void onCameraStateChanged() {

    }

    @Override
    public void onConnectionLost() {

    }

    @Override
    public void onNetworkChanged() {

    }

    @Override
    public void onHelpCanceled() {

    }

    @Override
    public void onBusyHelpEnded() {

    }

    @Override
    public void onLiveSessionChanged() {

    }

    @Override
    public void onUserStateChanged(int uid, boolean enabled) {

    }


    @Override
    public void onHandStateChanged(String puid) {

    }

    @Override
    public void onHandCountChanged(int count) {

    }

    /**
     * Builds the "speaking" label on the UI thread from the volume report. It skips virtual uids,
     * single-character uid strings and volumes at or below the manager's filter volume. Each
     * remaining uid is turned into a display name from the local store; when it is not found
     * there, a placeholder contact with only the uid is used and an async name replacement is
     * started.
     */
    @Override
    public void onAudioVolumeChanged(final IRtcEngineEventHandler.AudioVolumeInfo[] volumeInfos, final int totalVolume) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (CommonUtils2.isActivityDestroyed(getActivity())) {
                    return;
                }
                if (volumeInfos != null && volumeInfos.length > 0) {
                    String speakerName = "";
                    for (int i = 0; i < volumeInfos.length; i++) {
                        if (!UserStatusManager.isVirtualUid(volumeInfos[i].uid)) {
                            String puid = volumeInfos[i].uid + "";
                            // A uid whose string form is one character long, such as 0 to 9, never
                            // counts as a speaker.
                            if (puid.length() <= 1) {
                                continue;
                            }
                            // 音量未超过过滤值的不计入发言者
                            if (volumeInfos[i].volume <= LessonOnlineManager.getInstance(getActivity()).getFilterVolume()) {
                                continue;
                            }
                            if (!TextUtils.isEmpty(puid)) {
                                ContactPersonInfo contact = findContactByUid(puid);
                                if (null == contact) {
                                    replaceUserIdWithName(puid);
                                    contact = new ContactPersonInfo();
                                    contact.setUid(puid);
                                }
                                speakerName = speakerName.concat(contact.getShowName()).concat(",");
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(speakerName)) {
                        // Removes the trailing comma added after the last name, so "Ann,Bob,"
                        // becomes "Ann,Bob".
                        speakerName = speakerName.substring(0, speakerName.length() - 1);
                    }
                    if (!TextUtils.isEmpty(speakerName)) {
                        // While someone is speaking, any pending reset is cancelled so the name
                        // stays shown. A silent report instead schedules a reset after 2000 ms.
                        handler.removeMessages(getRefreshMessageId());
                        speakerText.setText(getString(R.string.course_online_speeking) + speakerName);
                    } else {
                        handler.sendEmptyMessageDelayed(getRefreshMessageId(), 2000);
                    }
                } else {
                    handler.sendEmptyMessageDelayed(getRefreshMessageId(), 2000);
                }
            }
        });
    }

    @Override
    public void onChannelMessage(String message) {

    }
}
