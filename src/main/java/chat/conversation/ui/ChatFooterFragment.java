/*
 * Runs the chat input footer: a text box with voice, smiley, operation and send buttons, a
 * swappable bottom panel, a reply preview, a row of course and app buttons, and an @-mention popup
 * for group chats. Clicks and text changes set panelState and inputMode, and updateSendButtons
 * then moves the shared button views into three slot containers to match. Typing '@' searches the
 * cached groupMembers list, shows the popup and starts a server refresh of the group, which reruns
 * the search if the popup is still open. setGroup fills groupMembers through GroupMembersLoader on
 * a background executor. Views are bound in onCreateView and must exist before onActivityCreated
 * wires listeners and child panels; results leave through FooterCallback and ChatInputListener.
 */
package chat.conversation.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.ChatAppBean;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.chat.viewmodel.ChattingViewModel;
import com.elnoren.mobile.chat.widget.ChatFooterEditText;
import com.elnoren.mobile.chat.widget.textview.SelectTextEvent;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.util.EMLog;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.util2.CommonUtils2;
import app.util2.RegexUtils;
import app.util2.ToastUtils2;
import app.cache.store.Logger2;
import app.base.BaseFragment;
import account.ConfirmCallback;
import app.contacts.dao.ContactPersonInfoDao;
import app.net.Resource2;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.core.base.util.DisplayUtils;
import app.voicerecord.AudioRecordManager;
import app.chat.message.OperationItem;
import app.study.mobile.chat.event.FooterPanelOpenEvent;
import app.attachment.videoupload.ChatManager;
import app.attachment.videoupload.ConversationManager;
import app.attachment.videoupload.GroupUserManager;
import app.chat.popup.AtPersonPopup;
import app.chat.popup.event.ChatEventBus;
import app.live.push.DeviceUtils;
import app.event.PanelStateEvent;
import app.list.KeyboardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the click listener for every footer button and as the TextWatcher of its own message
 * field, so all button and text events end up in onClick and afterTextChanged.
 */
@NBSInstrumented
public class ChatFooterFragment extends BaseFragment implements View.OnClickListener,
        TextWatcher {
    public static final String TAG = "ChatFooterFragment";
    /**
     * Values held in panelState. The code compares panelState with the literal numbers rather than
     * these names, and 3 is set only by showVoiceInputPanel.
     */
    public static final int PANEL_NONE = 0;
    public static final int PANEL_SMILEY = 1;
    public static final int PANEL_OPERATION = 2;
    public static final int PANEL_ATTACH = 3;
    /**
     * Values held in inputMode; setInputMode and insertAtMention test the literals 0 and 1.
     */
    public static final int MODE_TEXT = 0;
    public static final int MODE_VOICE = 1;
    public static final int STATE_ON = 1;

    /**
     * Three slot containers, left to right. attachView keeps at most one of the shared buttons in
     * each, and updateButtonLayout decides which one.
     */
    public ViewGroup btnContainer1;
    public ViewGroup btnContainer2;
    public ViewGroup btnContainer3;

    public Button voiceButton;
    public ChatFooterEditText messageEdit;
    public LinearLayout inputLayout;
    public View topDivider;
    public View bottomDivider;
    public LinearLayout courseLayout;
    public TextView replyView;
    public TextView voiceRecordButton;
    public Button smileyButton;
    public Button operationButton;
    public TextView sendButton;
    public Button keyboardButton;
    public View footerPanel;

    /**
     * Cached in onAttach and used as the Context for toasts, smiley spans and button inflation.
     */
    public FragmentActivity activity;
    public ChatOperationFragment operationFragment;
    /**
     * Chooses which button sits in the second and third slot in updateSendButtons; it is reset to
     * 0 whenever hideInputPanels runs.
     */
    public int panelState = 0;
    public int inputMode = 0;
    /**
     * Set true when the hold-to-talk button is pressed and false by setVoiceReleaseState;
     * isRecording reports it.
     */
    public boolean recording = false;

    public ChatInputListener inputListener;
    public ChatRoomFragment.MemberDataListener memberDataListener;
    public ExpressionTabFragment expressionFragment;

    public FooterCallback callback;

    // 图片输入观察者
    public Observer<TData<File>> imageInputObserver;

    // 输入栏
    public View inputContainer;

    public VoiceInputFragment voiceInputFragment;
    // 是否正在上传
    public boolean uploading;

    /**
     * Set when a voice clip is sent and cleared on cancel, so onRecordFinish posts the panel event
     * only for a paused recording that has not been sent.
     */
    public boolean uploadPending;

    /**
     * Set by setMessageSender. Backspace mention removal does nothing while it is null, and the
     * group refresh passes the fetched group to it.
     */
    public GroupUserManager conversationManager;

    /**
     * Turned on by setGroupAndEnableAt or setAtEnabled; while false, afterTextChanged only updates
     * the buttons.
     */
    public boolean atEnabled;
    // 是否是群管理者
    public boolean groupManager;

    /**
     * Written from the background loader and handed to the mention popup when the popup is first
     * created.
     */
    public List<String> mentionUids;

    /**
     * Member list searched for mentions. It is replaced as a whole by syncGroupMembers and
     * setAllPersons, and the index loop in searchGroupMembers holds the list's own lock so a
     * concurrent swap cannot change it mid-loop.
     */
    public List<ContactPersonInfo> groupMembers = Collections
            .synchronizedList(new ArrayList<ContactPersonInfo>());
    public AtPersonPopup atPopup;

    /**
     * Last height reported by the keyboard listener; the popup height is this plus the input
     * container's measured height.
     */
    public int keyboardHeight;

    // 强制关闭@功能
    public boolean atDisabled;

    public EMGroup currentGroup;
    public List<OperationItem> operationItems = new ArrayList<>();
    public List<ChatAppBean> chatApps = new ArrayList<>();

    // 聊天页面相关资源
    public ChattingViewModel viewModel;
    // 按钮数据已到但视图未就绪，需要重新填充
    public boolean courseButtonsPending;

    /**
     * Set when loadChatApps runs before the view model exists; onActivityCreated calls
     * loadChatApps again when it is set.
     */
    public boolean chatAppsPending;
    /**
     * Editable of the last change that held an '@'; notifyMentionPopup and the group refresh pass
     * it back to afterTextChanged to repeat the search.
     */
    public Editable lastAtEditable;
    /**
     * True only while the group refresh's completion reruns afterTextChanged, so that rerun does
     * not start another refresh.
     */
    private boolean groupRefreshRerun;
    /**
     * Receives recording events from voiceInputFragment and keeps uploading, uploadPending and the
     * footer layout in step with them.
     */
    public VoiceInputFragment.Callback2 voiceInputCallback = new VoiceInputFragment.Callback2() {
        @Override
        public void sendVoice(int operationType, File file, String extra, long duration) {
            // 更新标志
            uploading = false;
            // Marks the clip as sent, so a later onRecordFinish does not post the open-panel
            // event.
            uploadPending = true;

            // 更新布局
            hideInputPanels();
            refreshButtonStateFromText();

            // 回调
            if (callback != null) {
                callback.onUploadComplete(operationType, file, extra, duration);
            }
        }

        @Override
        public void onRecordCancel() {
            // 更新标志
            uploading = false;
            uploadPending = false;

            // 更新布局
            hideInputPanels();
            refreshButtonStateFromText();
        }

        @Override
        public void setRecordingVisible(boolean show) {
            // While the recording view is shown, the course row and input container are hidden,
            // and the callback is told the panel closed (1).
            setPanelVisible(!show);
        }

        @Override
        public void onRecordingResume() {
            // do nothing
        }

        @Override
        public void onRecordingPause() {
            // Marks a paused recording as in progress, so onResume's resetInputState keeps the
            // footer as it is.
            uploading = true;
        }

        @Override
        public void onRecordingStart() {
            // do nothing
        }

        @Override
        public void onSwitchToEdit() {
            // 更新标志
            uploading = false;

            // 更新布局
            hideInputPanels();
            refreshButtonStateFromText();
        }

        @Override
        public void onRecordFinish() {
            hideKeyboard();

            // 通知面板状态
            if (uploading && !uploadPending) {
                EventBus.getDefault().post(new PanelStateEvent(true));
            }
        }

        @Override
        public void setVoiceMode(boolean recoding) {
        }

        @Override
        public void sendAttachment(Attachment attachment, String address) {
        }

        @Override
        public void onCancelAll() {
        }

        @Override
        public void onClear() {
        }
    };

    /**
     * Puts operation items before chat apps in one raw list because the two types differ;
     * buildCourseButtons tells them apart with instanceof. Either list may be empty.
     */
    private void refreshCourseButtons() {
        // 初始化按钮 列表
        List combinedButtons = new ArrayList();
        combinedButtons.addAll(operationItems);
        combinedButtons.addAll(chatApps);
        // 填充按钮
        buildCourseButtons(combinedButtons);
    }

    /**
     * 从服务器刷新群组信息及成员
     */
    private void updateGroup() {
        // The server fetch runs only for a group that GroupMemberManager accepts.
        // memberDataListener.refresh below is called right away in every case, without waiting for
        // the fetch.
        if (GroupUserManager.isGroupValid(currentGroup)) {
            TaskExecutor.getInstance().newTask(new BackgroundTask<Object>() {
                @Override
                public Object doInBackground() {
                    Logger2.getInstance().getPrinter().info(TAG, "updateGroup doInBackground");
                    try {
                        EMGroup emGroup = ChatManager
                                .fetchGroupFromServer(currentGroup.getGroupId(), true);
                        if (emGroup != null) {
                            // The current user counts as manager only when they own the fetched
                            // group; setGroup stores this in groupManager and queues a new member
                            // load on the serial executor.
                            boolean isAdmin = emGroup.getOwner().equals(AccountManager.getInstance().getCurrentAccount().getUid());
                            setGroup(getContext(), emGroup, isAdmin);
                            conversationManager.setGroupMembers(emGroup);
                        }
                    } catch (Exception e) {
                        Logger2.getInstance().getPrinter().error(TAG, "updateGroup e = " + e);
                    }

                    return null;
                }
            }).setCallback(new TaskCallback<Object>() {
                @Override
                public void onComplete(Object o) {
                    // The search is repeated only if the mention popup is still open and an '@'
                    // edit was seen, so a closed popup stays closed.
                    boolean temp = false;
                    if (lastAtEditable != null && atPopup != null && atPopup.isShowing()) {
                        temp = true;
                    }
                    Logger2.getInstance().getPrinter().info(TAG, "updateGroup onPostExecute = " + temp);
                    if (temp) {
                        // The flag works because afterTextChanged runs synchronously inside this
                        // block; clearing it right after lets the next user edit start a new
                        // refresh.
                        groupRefreshRerun = true;
                        afterTextChanged(lastAtEditable);
                        groupRefreshRerun = false;
                    }
                }

                @Override
                public void onError(Throwable error) {

                    Logger2.getInstance().getPrinter().error(TAG, "updateGroup tr = " + error.toString());

                }
            });
        }
        if (memberDataListener != null) {
            memberDataListener.refresh();
        }
    }

    /**
     * With an empty query (cursor just after '@') it returns every member. Managers and group
     * admins also get a synthetic all-members entry at the front, with uid and puid "-1".
     * Otherwise it keeps the members whose isSearchResult matches the query, in list order.
     */
    private List<ContactPersonInfo> searchGroupMembers(String query) {
        List<ContactPersonInfo> searchData = new ArrayList<>();
        if (TextUtils.isEmpty(query)) {
            Logger2.getInstance().getPrinter().info(TAG, "searchGroupMembers.if.");
            if (groupManager || ChatManager.isGroupAdmin(currentGroup, AccountManager.getInstance().getCurrentAccount().getUid())) {
                ContactPersonInfo cpi = new ContactPersonInfo();
                cpi.setUid("-1");
                cpi.setPuid("-1");
                cpi.setName("全体成员");
                searchData.add(cpi);
            }
            searchData.addAll(groupMembers);
        } else {
            Logger2.getInstance().getPrinter().info(TAG, "searchGroupMembers.else.");
            // Index-based iteration over a synchronized list is not atomic on its own, so the loop
            // holds the list's lock against a concurrent replacement.
            synchronized (groupMembers) {
                for (int i = 0; i < groupMembers.size(); i++) {
                    ContactPersonInfo user = groupMembers.get(i);
                    if (user.isSearchResult(query)) {
                        searchData.add(user);
                    }
                }
            }
        }
        Logger2.getInstance().getPrinter().info(TAG, "searchGroupMembers.." + searchData.size());
        return searchData;
    }

    /**
     * Shows the pressed look and release-to-end text, then tells the input listener that recording
     * started; setVoiceReleaseState undoes the look.
     */
    private void setVoicePressedState() {
        recording = true;
        voiceRecordButton.setBackgroundResource(R.drawable.voice_rcd_btn_talk_pressed);
        voiceRecordButton.setText(R.string.button_loosen_end);
        if (inputListener != null) {
            inputListener.onRecordStart();
        }
    }

    //判断当前删除事件是否需要删除@人员
    private boolean deleteMentionOnBackspace() {
        // Called for a backspace key-down when the cursor is not at 0. It always returns false, so
        // the key listener never consumes the event and the normal backspace still removes the
        // character before the cursor. If that character closes a known mention, a background
        // lookup later deletes the rest of the mention.
        int at;
        if (conversationManager == null) return false;
        final Editable editable = messageEdit.getEditableText();
        int start = messageEdit.getSelectionStart();
        int end = messageEdit.getSelectionEnd();
        final CharSequence beforeModify = editable.subSequence(0, start);

        // Acts only with no selection, at least one character before the cursor, and that
        // character being a full-width or ASCII colon, which is how inserted mentions end.
        if (start >= end && beforeModify.length() > 0) {
            char lastChar = beforeModify.charAt(start - 1);
            if (lastChar == "：".charAt(0) ||
                    lastChar == ":".charAt(0)) {
                // SparseIntArray keeps its keys sorted, so the last key is the '@' nearest the
                // cursor, and its value is where that mention ends.
                final SparseIntArray range = RegexUtils.findMentionRanges(beforeModify);
                if (range != null && range.size() > 0) {
                    at = range.keyAt(range.size() - 1);
                    final int endIndex = range.get(at);
                    // Example: text "hi @Ann：" with the cursor at 8 gives at 3 and end 7, which
                    // equals start minus 1, so name is "Ann". A mention that ends earlier in the
                    // text is left alone.
                    if (endIndex == start - 1) {
                        final String name = editable.subSequence(at + 1, endIndex).toString();
                        final int finalAt = at;
                        TaskExecutor.getInstance().newTask(new BackgroundTask<ContactPersonInfo>() {
                            @Override
                            public ContactPersonInfo doInBackground() {
                                // Name-to-contact lookup runs off the main thread; the result
                                // comes back in onComplete.
                                return conversationManager.findMemberContact(name);
                            }
                        }).setCallback(new TaskCallback<ContactPersonInfo>() {
                            @Override
                            public void onComplete(ContactPersonInfo user) {
                                // Reserved all-members names are removed without a lookup match;
                                // any other name is removed only if it resolves to a contact.
                                if ("所有人".equals(name) || "全体成员".equals(name) || "all".equals(name) || user != null) {
                                    try {
                                        // Read before deletion; it is "@Ann", and dropping the
                                        // first character gives the name to deselect in the popup.
                                        final CharSequence mention = editable.subSequence(finalAt, endIndex);
                                        // 清除掉这个@name子串，先禁止TextWatcher的@处理，否则会触发@操作
                                        atDisabled = true;
                                        // Deletes from '@' up to where the colon was; the key
                                        // event has removed the colon by now. The editable may
                                        // have changed by the time this callback runs, so the
                                        // catch guards against bad indexes.
                                        editable.delete(finalAt, endIndex);
                                        if (editable.length() > 0) {
                                            if (atPopup != null && atPopup.isShowing()) {
                                                atPopup.removeByName(mention.toString().substring(1));
                                            }
                                        } else {
                                            // If deletion emptied the field, the popup is closed
                                            // and the course row comes back.
                                            hideMentionPopup();
                                        }
                                    } catch (Exception ex) {
                                        EMLog.e(TAG, "subSequence error = " + ex.toString());
                                        EMLog.i(TAG, "subSequence text = " + editable + ",start = " + finalAt + ",end = " + endIndex);
                                    }
                                    // Reset outside the try, so mention handling resumes even if
                                    // the deletion threw.
                                    atDisabled = false;
                                }
                            }

                            @Override
                            public void onError(Throwable error) {

                            }
                        });
                    }
                }
            }
        }
        return false;
    }

    /**
     * Expects injectViews to have assigned every view; onActivityCreated calls this first.
     */
    private void bindListeners() {
        voiceButton.setOnClickListener(this);
        messageEdit.setOnClickListener(this);
        smileyButton.setOnClickListener(this);
        operationButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        messageEdit.addTextChangedListener(this);

        voiceRecordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Recording starts on touch-down; returning false leaves the event to the button's
                // own handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startVoiceInput();
                }
                return false;
            }
        });

        messageEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //捕获删除事件
                    if (((EditText) v).getSelectionStart() == 0 && ((EditText) v).getSelectionEnd() == 0) {
                        ChatFooterFragment.this.resetReplyPreview();
                        return true;
                    }
                    return ChatFooterFragment.this.deleteMentionOnBackspace();
                }
                return false;
            }
        });

        messageEdit.setOnTouchListener(((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Logger2.getInstance().trace("et_message input ACTION_DOWN ");
                // Posts a SelectTextEvent on ChatEventBus on touch-down; returning false lets the
                // field still take focus and place the cursor.
                ChatEventBus.getDefault().post(new SelectTextEvent("dismissAllIns"));
            }
            return false;
        }));

        replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The tag is the ChatMsgReply set by setReplyPreview or restoreDraft; only its
                    // message id is passed to openUrl.
                    callback.openUrl(((ChatMsgReply) v.getTag()).getMessageId());
                }

            }
        });
    }


    /**
     * Mode 0 shows the text row, hides the hold-to-talk button and lays out buttons from the
     * current text. Mode 1 hides the keyboard and shows keyboard, smiley and operation buttons
     * with the hold-to-talk button in place of the text row. Any other value is stored but changes
     * no views.
     */
    public void setInputMode(int mode) {
        inputMode = mode;
        if (mode == 0) {
            inputLayout.setVisibility(View.VISIBLE);
            voiceRecordButton.setVisibility(View.GONE);
            refreshButtonStateFromText();
        } else if (mode == 1) {
            hideKeyboard();
            updateButtonLayout(keyboardButton, smileyButton, operationButton);
            inputLayout.setVisibility(View.GONE);
            voiceRecordButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recording is refused with a toast during an active voice call or a live stream; otherwise
     * the button is pressed and FooterCallback.onVoiceStart is called.
     */
    private void startVoiceInput() {
        if (VoiceCallManager.isActive()) {
            ToastUtils2.showToast(activity, com.gartetor.R.string.on_voice_call);
            return;
        }
        if (DeviceUtils.isLiving()) {
            ToastUtils2.showText(activity, "正在直播请稍后再试");
            return;
        }

        setVoicePressedState();
        if (callback != null) {
            callback.onVoiceStart();
        }
    }

    /**
     * The course row is shown even when no popup was open, so this also undoes
     * setPanelVisible(false) for that row.
     */
    private void hideMentionPopup() {
        if (atPopup != null && atPopup.isShowing()) {
            atPopup.dismiss();
        }
        courseLayout.setVisibility(View.VISIBLE);
    }

    private void resetReplyPreview() {
        replyView.setText("");
        replyView.setTag(null);
        replyView.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the whole text, old plus new, through SmileUtils at icon size 20 and replaces the
     * field's content, then moves the cursor to the end.
     */
    public void insertSmileText(String text) {
        if (!TextUtils.isEmpty(text)) {
            Spannable insert = SmileUtils.getSmiledTextByIconSize(activity, messageEdit.getText() + text, 20);
            messageEdit.setText(insert);
            messageEdit.setSelection(insert.length());
        }
    }

    public void setInputHint(String text) {
        messageEdit.setHint(text);
    }

    /**
     * Text that is empty or only whitespace gives voice, then smiley or keyboard, then operation
     * or keyboard; non-blank text always puts send in the third slot. Example: panelState 1 with
     * "ok" gives voice, keyboard, send. A panelState of 3 or more matches no branch and leaves the
     * slots as they are.
     */
    public void updateSendButtons(String text) {
        if (TextUtils.isEmpty(text) || text.trim().isEmpty()) {
            if (panelState == 0) {
                updateButtonLayout(voiceButton, smileyButton, operationButton);
            } else if (panelState == 1) {
                updateButtonLayout(voiceButton, keyboardButton, operationButton);
            } else if (panelState == 2) {
                updateButtonLayout(voiceButton, smileyButton, keyboardButton);
            }
        } else {
            if (panelState == 0) {
                updateButtonLayout(voiceButton, smileyButton, sendButton);
            } else if (panelState == 1) {
                updateButtonLayout(voiceButton, keyboardButton, sendButton);
            } else if (panelState == 2) {
                updateButtonLayout(voiceButton, smileyButton, sendButton);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Buttons are updated on every change, before the mention checks can return early.
        updateSendButtons(s.toString());
        if (!atEnabled || atDisabled) {
            return;
        }

        Logger2.getInstance().info(TAG, "afterTextChanged--------------------------");
        // Uses the last '@' anywhere in the text, not the one before the cursor. Example: "a@b
        // c@Jo" gives start 5, search query "Jo" and popup query "@Jo".
        int start = s.toString().lastIndexOf("@");

        if (start >= 0) {
            lastAtEditable = s;
            int atIndex = start;
            String query = s.toString().substring(atIndex + 1);
            final List<ContactPersonInfo> perList = searchGroupMembers(query);
            // An empty result closes the popup, so typing past any match hides it.
            if (!perList.isEmpty()) {
                showMentionPopup(perList, s.toString().substring(atIndex));
            } else {
                hideMentionPopup();
            }
            // Every '@' edit also starts a server refresh of the group, which reruns this search
            // when it completes; that rerun starts no further refresh.
            if (!groupRefreshRerun) {
                updateGroup();
            }
        } else {
            hideMentionPopup();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Logger2.getInstance().trace("beforeTextChanged--------------------------");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Logger2.getInstance().trace("onTextChanged--------------------------");


    }

    /**
     * Repeats the mention search when the popup is open. groupRefreshRerun is not set here, so the
     * rerun also starts a new group refresh.
     */
    public void notifyMentionPopup() {
        //弹窗显示时刷新@成员数据
        boolean temp = false;
        if (lastAtEditable != null && atPopup != null && atPopup.isShowing()) {
            temp = true;
        }
        Logger2.getInstance().getPrinter().info(TAG, "notifyATPop = " + temp);
        if (temp) {
            afterTextChanged(lastAtEditable);
        }
    }

    /**
     * Does nothing without a group. Before onActivityCreated it only sets chatAppsPending. The
     * observer lives with this fragment; each result clears chatApps and refills it from the
     * response, so a null response or null data leaves only operation items when the row is
     * rebuilt.
     */
    public void loadChatApps() {
        if (currentGroup == null) {
            return;
        }

        if (viewModel != null) {
            Logger2.getInstance().trace("getChatApp");
            viewModel.loadChatApps(currentGroup.getGroupId()).observe(this, new android.arch.lifecycle.Observer<Resource2<TDataList<ChatAppBean>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TDataList<ChatAppBean>> tDataListResource2) {
                    if (chatApps != null) {
                        chatApps.clear();
                    }

                    if ((tDataListResource2 != null) && (tDataListResource2.data != null)) {
                        TList<ChatAppBean> tList = tDataListResource2.data.getData();
                        if (tList != null) {
                            List<ChatAppBean> newLists = tList.getList();
                            if (chatApps != null && newLists != null) {
                                chatApps.addAll(newLists);
                            }
                        }
                    }

                    refreshCourseButtons();
                }
            });
        } else {
            chatAppsPending = true;
        }
    }

    public String getInputText() {
        return messageEdit.getText().toString();
    }

    /**
     * Returns the reply attached to the preview, or null when the preview was cleared.
     */
    public ChatMsgReply getReplyMessage() {
        Object tag = replyView.getTag();
        if (tag instanceof ChatMsgReply) {
            return (ChatMsgReply) tag;
        }
        return null;
    }

    public void refreshButtonStateFromInput() {
        updateSendButtons(messageEdit.getText().toString());
    }

    /**
     * Returns the operation pager to its first page, hides the bottom panel and sets panelState to
     * 0. While the mention popup is showing, the course row and input container keep their current
     * visibility, because the popup is what hid the row.
     */
    public void hideInputPanels() {
        if (operationFragment != null) {
            operationFragment.setCurrentItem(0);
        }
        footerPanel.setVisibility(View.GONE);
        panelState = 0;

        if (atPopup != null && atPopup.isShowing()) {
            return;
        }

        setPanelVisible(true);
    }

    /**
     * Empties text and hint and drops the reply preview; the text change updates the buttons
     * through afterTextChanged.
     */
    public void clearInput() {
        messageEdit.setText("");
        messageEdit.setHint("");
        resetReplyPreview();
    }

    /**
     * Skipped entirely while a paused recording is pending. Otherwise it closes panels, keyboard
     * and popup and returns to text mode.
     */
    public void resetInputState() {
        if (uploading) {
            return;
        }
        hideInputPanels();
        hideKeyboard();
        setInputMode(0);
        refreshButtonStateFromInput();
        hideMentionPopup();
    }

    /**
     * Restores the idle look and hold-to-speak text of the voice button.
     */
    public void setVoiceReleaseState() {
        recording = false;
        voiceRecordButton.setBackgroundResource(R.drawable.voice_rcd_btn_talk_nor);
        voiceRecordButton.setText(R.string.voice_input_hold_speaking);
    }

    /**
     * Order matters: listeners need the views from onCreateView; the child panels take whatever
     * inputListener is at this moment, and the activity replaces an earlier setListener value only
     * if it implements ChatInputListener. The view model is created before the pending work is
     * retried, and chatAppsPending takes priority because loadChatApps rebuilds the button row
     * itself.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindListeners();
        if (this.activity instanceof ChatInputListener) {
            inputListener = (ChatInputListener) this.activity;
        }

        expressionFragment = new ExpressionTabFragment();
        expressionFragment.setCallback(inputListener);

        operationFragment = new ChatOperationFragment();
        operationFragment.setListener(inputListener);

        messageEdit.setImageInputObserver(imageInputObserver);
        voiceInputFragment = new VoiceInputFragment();
        Bundle args = new Bundle();
        args.putInt("type", 0);
        voiceInputFragment.setArguments(args);
        voiceInputFragment.setCallback(voiceInputCallback);
        // A null text counts as empty, so this lays out the empty-text buttons for the current
        // panelState.
        updateSendButtons(null);

        // Records each keyboard height and resizes an open mention popup to sit above the keyboard
        // and input bar.
        KeyboardUtils.addKeyboardListener(activity, (keyboardActivity, isShow, height) -> {
            keyboardHeight = height;
            if (atPopup != null && atPopup.isShowing()) {
                atPopup.updatePopupHeight(topDivider, (keyboardHeight + inputContainer.getMeasuredHeight()));
            }
            return false;
        });

        viewModel = ViewModelProviders.of(this).get(ChattingViewModel.class);
        if (chatAppsPending) {
            loadChatApps();
        } else if (courseButtonsPending) {
            refreshCourseButtons();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Cached once here; onActivityCreated checks this activity for ChatInputListener.
        activity = getActivity();

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity. Only the operation button toggles its panel; the smiley
        // button always opens the expression panel, and the keyboard button or the text field
        // close it.
        if (v == smileyButton) {

            hideMentionPopup();

            hideKeyboard();
            setInputMode(0);
            // commitAllowingStateLoss lets the swap happen even after state has been saved.
            getChildFragmentManager().beginTransaction().replace(R.id.fl_footer_panel, expressionFragment)
                    .commitAllowingStateLoss();

            EventBus.getDefault().post(new FooterPanelOpenEvent());
            // Setting 1 before the refresh puts the keyboard button in the second slot.
            panelState = 1;
            refreshButtonStateFromInput();

            showPanel();
        } else if (v == operationButton) {
            setInputMode(0);
            // A second tap on the operation button closes its panel and brings the keyboard back.
            if (panelState == 2) {
                panelState = 0;
                hideInputPanels();
                showKeyboard();
            } else {
                hideKeyboard();
                getChildFragmentManager().beginTransaction().replace(R.id.fl_footer_panel, operationFragment)
                        .commitAllowingStateLoss();

                panelState = 2;
                showPanel();
            }
            refreshButtonStateFromInput();
            if (inputListener != null) {
                // The listener is called after either branch, with -1 as the panel index.
                inputListener.onPanelSwitched(-1);
            }
        } else if (v == voiceButton) {
            hideMentionPopup();

            hideInputPanels();
            // Leaves the text untouched; switching back to text mode restores it with its buttons.
            setInputMode(1);

        } else if (v == keyboardButton) {
            hideInputPanels();
            setInputMode(0);
            refreshButtonStateFromInput();
            showKeyboard();
        } else if (v == sendButton) {
            // With a listener, the text and any reply go out, and the field is cleared only when
            // the listener confirms through ConfirmCallback. Without a listener the field is
            // cleared and nothing is sent.
            if (inputListener != null) {
                Object tag = replyView.getTag();
                ChatMsgReply cmr = null;
                if (tag instanceof ChatMsgReply) {
                    cmr = (ChatMsgReply) tag;
                }
                inputListener.onMessageSent(messageEdit.getText(), cmr, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        resetReplyPreview();
                        messageEdit.setText("");
                        refreshButtonStateFromInput();
                    }
                });
            } else {
                resetReplyPreview();
                messageEdit.setText("");
                refreshButtonStateFromInput();
            }
        } else if (v == messageEdit) {
            hideInputPanels();
            setInputMode(0);
            refreshButtonStateFromInput();
            showKeyboard();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; injectViews must assign all views before bindListeners runs
        // in onActivityCreated.
        View v = inflater.inflate(R.layout.fra_chat_footer, null);

        injectViews(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume returns the footer to closed text mode unless a paused recording is pending.
        resetInputState();
    }

    @Override
    public void onStop() {
        super.onStop();
        // 隐藏@弹窗
        hideMentionPopup();
    }

    /**
     * Releases the recorder only if a paused recording was pending, then closes panels and lays
     * out buttons from the current text.
     */
    public void finishUpload() {
        if (uploading) {
            AudioRecordManager.releaseInstance();
            uploading = false;
        }
        // 更新布局
        hideInputPanels();
        refreshButtonStateFromText();
    }

    public void hideKeyboard() {
        KeyboardUtils.hide(messageEdit);
    }

    public void showKeyboard() {
        KeyboardUtils.showKeyboard(messageEdit);
    }

    /**
     * true sets the disabled send drawable and makes the field unfocusable; false restores the
     * normal drawable and focus.
     */
    public void setSendEnabled(boolean state) {
        if (state) {
            sendButton.setBackgroundResource(R.drawable.chat_send_btn_disable);
            setInputFocusable(false);
        } else {
            sendButton.setBackgroundResource(R.drawable.chat_send_btn);
            setInputFocusable(true);
        }
    }

    public void showPanel() {
        // Depends on operationFragment from onActivityCreated, and resets its page even when
        // another panel is shown.
        operationFragment.setCurrentItem(0);
        footerPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Assigns every view field used elsewhere; the three button slots start empty so attachView
     * always fills them itself.
     */
    private void injectViews(View view) {

        Logger2.getInstance().trace("injectViews");

        btnContainer1 = (ViewGroup) view.findViewById(R.id.vg_btn1);
        btnContainer2 = (ViewGroup) view.findViewById(R.id.vg_btn2);
        btnContainer3 = (ViewGroup) view.findViewById(R.id.vg_btn3);

        voiceButton = (Button) view.findViewById(R.id.btn_voice);
        messageEdit = (ChatFooterEditText) view.findViewById(R.id.et_message);
        voiceRecordButton = (TextView) view.findViewById(R.id.btn_voice_record);
        smileyButton = (Button) view.findViewById(R.id.btn_smilies);
        operationButton = (Button) view.findViewById(R.id.btn_operation);
        sendButton = (TextView) view.findViewById(R.id.chatting_send_btn);
        keyboardButton = (Button) view.findViewById(R.id.btn_keybord);

        footerPanel = view.findViewById(R.id.fl_footer_panel);
        inputLayout = (LinearLayout) view.findViewById(R.id.ll_input);

        topDivider = view.findViewById(R.id.top_divider);
        bottomDivider = view.findViewById(R.id.bottom_divider);

        replyView = (TextView) view.findViewById(R.id.tv_msg_reply);
        inputContainer = view.findViewById(R.id.vg_input);
        // 删除缓存的按钮
        btnContainer1.removeAllViews();

        courseLayout = (LinearLayout) view.findViewById(R.id.vg_course);
    }

    public void setCallback(FooterCallback callback) {
        this.callback = callback;
    }

    public void setMessageSender(GroupUserManager textUploader) {
        // Stored as conversationManager, which the group refresh and backspace mention removal
        // use.
        conversationManager = textUploader;
    }

    public void setImageInputObserver(Observer<TData<File>> observer) {
        imageInputObserver = observer;
    }

    /**
     * Shows or hides the course row and input container together and reports 0 for shown or 1 for
     * hidden, the codes FooterCallback documents.
     */
    public void setPanelVisible(boolean isVisible) {
        courseLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        inputContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        if (callback != null) {
            callback.onPanelVisibilityChanged(isVisible ? 0 : 1);
        }
    }

    /**
     * Both flags are set, so the field also takes or refuses focus from touch.
     */
    public void setInputFocusable(boolean isFocusable) {
        messageEdit.setFocusable(isFocusable);
        messageEdit.setFocusableInTouchMode(isFocusable);
    }

    public void refreshButtonStateFromText() {
        updateSendButtons(messageEdit.getText().toString());
    }

    /**
     * 是否在录制中
     */
    public boolean isRecording() {
        return recording;
    }

    /**
     * Shows the voice input fragment and sets panelState 3.
     */
    public void showVoiceInputPanel() {
        // Only swaps the panel's fragment: footerPanel's visibility is not changed here, and
        // updateSendButtons has no branch for 3, so the buttons stay as they were.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_footer_panel, voiceInputFragment)
                .commitAllowingStateLoss();
        panelState = 3;
    }

    /**
     * Stores the group and manager flag, then queues a GroupMembersLoader on TaskExecutor's serial
     * instance to rebuild mentionUids and groupMembers off the main thread.
     */
    public void setGroup(Context context, EMGroup group, boolean isGroupManager) {
        this.currentGroup = group;
        this.groupManager = isGroupManager;
        TaskExecutor.getSerialInstance().newTask(new GroupMembersLoader(this, context, group)).execute();
    }

    public void setGroupAndEnableAt(Context context, EMGroup group, boolean isGroupManager) {
        atEnabled = true;
        setGroup(context, group, isGroupManager);
    }

    /**
     * Replaces the operation items, with null meaning none, then rebuilds the combined course row.
     */
    public void setOperationItems(List<OperationItem> list) {
        operationItems.clear();
        if (list != null) {
            operationItems.addAll(0, list);
        }
        refreshCourseButtons();
    }

    /**
     * Skipped once the activity is destroyed. Send in the third slot gets no side margins; any
     * other button there gets 7 dp left and 5 dp right.
     */
    private void updateButtonLayout(Button first, Button second, TextView third) {
        if (CommonUtils2.isActivityDestroyed(getContext())) {
            return;
        }

        attachView(btnContainer1, first);
        attachView(btnContainer2, second);
        attachView(btnContainer3, third);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) btnContainer3.getLayoutParams();
        if (third == sendButton) {
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
        } else {
            layoutParams.leftMargin = DisplayUtils.dip2px(getContext(), 7);
            layoutParams.rightMargin = DisplayUtils.dip2px(getContext(), 5);
        }
        btnContainer3.setLayoutParams(layoutParams);
    }

    private void attachView(ViewGroup parent, TextView view) {
        // Keeps the slot if the view is already its first child; otherwise the slot is emptied
        // before the view moves in.
        if (parent.getChildCount() > 0) {
            if (parent.getChildAt(0) == view) {
                return;
            }
            parent.removeAllViews();
        }

        ViewGroup oldParent = (ViewGroup) view.getParent();
        // The old slot is emptied so the view can be re-added. Example: voice, keyboard, operation
        // becoming voice, smiley, keyboard keeps slot 1, empties slot 2 to add smiley, then finds
        // keyboard already detached and adds it to slot 3.
        if (oldParent != null) {
            oldParent.removeAllViews();
        }

        parent.addView(view);
    }

    public void setGroupUpdateListenerRef(ChatRoomFragment.MemberDataListener listener) {
        memberDataListener = listener;
    }

    public void setListener(ChatInputListener listener) {
        inputListener = listener;
    }

    /**
     * Puts the saved text back with smiley spans and the cursor at the end, and restores the reply
     * preview, with the sender name when isForCollection is true. Unlike setReplyPreview, it
     * inserts no mention and leaves panels and keyboard alone.
     */
    public void restoreDraft(String message, ChatMsgReply reply, boolean isForCollection) {
        Logger2.getInstance().getPrinter().info(TAG, "setCurMessage...");
        if (!TextUtils.isEmpty(message)) {
            Spannable insert = SmileUtils.getSmiledTextByIconSize(activity, message, 20);
            messageEdit.setText(insert);
            messageEdit.setSelection(insert.length());
        }
        if (reply != null) {
            StringBuilder builder = new StringBuilder();
            if (isForCollection) {
                builder.append(reply.getName())
                        .append(": ")
                        .append(reply.getBody().getContent());
            } else {
                builder.append(reply.getBody().getContent());
            }
            replyView.setText(builder.toString());
            replyView.setTag(reply);
            replyView.setVisibility(View.VISIBLE);
        }
    }

    public void setAllPersons(List<ContactPersonInfo> data) {
        // A null input leaves the current members in place.
        if (groupMembers == null || data == null) {
            return;
        }
        Logger2.getInstance().getPrinter().info(TAG, "setListAllPerson.." + "data = " + data.size());
        groupMembers.clear();
        groupMembers.addAll(data);
    }

    public void setAtEnabled(boolean isEnable) {
        atEnabled = isEnable;
    }

    // 供后台加载任务设置@成员列表
    public static List<String> setMentionList(ChatFooterFragment fragment, List<String> list) {
        // Returns the same list it stores, so the loader can assign in one call.
        fragment.mentionUids = list;
        return list;
    }

    // 供后台加载任务同步群成员
    public static List<String> fetchGroupMembers(ChatFooterFragment fragment, Context context, EMGroup group) {
        return fragment.syncGroupMembers(context, group);
    }

    // 按群主、管理员、成员的顺序填充成员列表，返回本地没有资料的成员uid
    private synchronized List<String> syncGroupMembers(Context context, EMGroup group) {
        ContactPersonInfoDao dao = ContactPersonInfoDao.getInstance(context);
        List<String> uids = new ArrayList<>(group.getAdminList());
        uids.addAll(group.getMembers());
        String owner = group.getOwner();
        // remove drops the owner's first listing and add(0) puts it first; any later repeat is
        // skipped by the duplicate check.
        uids.remove(owner);
        uids.add(0, owner);
        List<ContactPersonInfo> members = new ArrayList<>();
        List<String> missingUids = new ArrayList<>();
        for (String uid : uids) {
            ContactPersonInfo info = dao.findByUidOrCache(uid);
            if (members.contains(info)) {
                continue;
            }
            boolean exists = false;
            Iterator<ContactPersonInfo> iterator = members.iterator();
            while (iterator.hasNext()) {
                ContactPersonInfo member = iterator.next();
                if (member != null && TextUtils.equals(member.getUid(), uid)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                if (info != null) {
                    if (ChatManager.isGroupMemberMuted(group, uid)) {
                        info.setMute(1);
                    } else {
                        info.setMute(0);
                    }
                    if (uid.equals(group.getOwner())) {
                        info.setManager(5);
                    } else if (ChatManager.isGroupAdmin(group, uid)) {
                        info.setManager(1);
                    } else {
                        // A smart-service account that is neither owner nor admin goes to index 0,
                        // ahead of the owner. Example: uids [O, S] with S a service account give
                        // members [S, O].
                        if (info.isSmartService()) {
                            info.setManager(3);
                            members.add(0, info);
                            continue;
                        }
                        info.setManager(0);
                    }
                    members.add(info);
                    continue;
                }
                // Only uids with no contact info land here; the loader asks for their profiles and
                // the list is rebuilt when they arrive.
                missingUids.add(uid);
            }
        }
        // Replaced under the list's lock, so the locked loop in searchGroupMembers sees either the
        // old or the new contents.
        synchronized (groupMembers) {
            groupMembers.clear();
            groupMembers.addAll(members);
        }
        return missingUids;
    }

    public void setReplyPreview(ChatMsgReply message, boolean isToShow) {
        // message must not be null. With isToShow the preview reads "name: content", and a reply
        // to someone other than the current user also inserts "@name：" at the cursor through a
        // contact that only has a name.
        StringBuilder builder = new StringBuilder();
        if (isToShow) {
            builder.append(message.getName())
                    .append(": ")
                    .append(message.getBody().getContent());
        } else {
            builder.append(message.getBody().getContent());
        }
        replyView.setText(builder.toString());
        replyView.setTag(message);
        replyView.setVisibility(View.VISIBLE);

        if (isToShow && !TextUtils.equals(message.getUid(), AccountManager.getInstance().getCurrentAccount().getUid())) {
            ContactPersonInfo invalid = new ContactPersonInfo();
            invalid.setName(message.getName());
            insertAtMention(invalid);
        }

        // After attaching the reply, the footer returns to text mode with panels closed and the
        // keyboard up.
        hideInputPanels();
        setInputMode(0);
        refreshButtonStateFromInput();
        showKeyboard();
    }

    /**
     * Undoes showMentionPopup when the popup closes: the course row comes back and the callback is
     * told the panel is shown (0).
     */
    private class AtMentionDismissListener implements PopupWindow.OnDismissListener {


        @Override
        public void onDismiss() {
            ChatFooterFragment.this.courseLayout.setVisibility(View.VISIBLE);
            if (ChatFooterFragment.this.callback != null) {
                ChatFooterFragment.this.callback.onPanelVisibilityChanged(0);
            }
        }
    }

    private class AtPersonPopItemSelectListener implements AtPersonPopup.OnPersonSelectListener {
        private String query;

        public AtPersonPopItemSelectListener(String query) {
            this.query = query;
        }

        @Override
        public void onSelectChanged(ContactPersonInfo co, boolean isSelected) {
            // Set so the setText calls below do not rerun the search; cleared at the end of this
            // method.
            atDisabled = true;
            String origin = ChatFooterFragment.this.messageEdit.getText().toString();

            if (isSelected) {

                // The typed query is cut from the end before the full mention is inserted.
                // Example: "hi @Jo", selecting Joan, becomes "hi " and then "hi @Joan：", appended
                // because the cursor is at the end.
                if (!TextUtils.isEmpty(query) && origin.endsWith(query)) {
                    ChatFooterFragment.this.messageEdit.setText(origin.substring(0, origin.length() - query.length()));
                    ChatFooterFragment.this.messageEdit.setSelection(ChatFooterFragment.this.messageEdit.getText().toString().length());
                }

                insertAtMention(co);
            } else {

                // Deselecting removes the last "@name：" in the text, using the same full-width
                // colon that insertAtMention writes.
                String mention = "@" + co.getName() + "：";

                int position = origin.lastIndexOf(mention);
                if (position >= 0) {
                    ChatFooterFragment.this.messageEdit.setText(origin.substring(0, position) + origin.substring(position + mention.length()));
                    ChatFooterFragment.this.messageEdit.setSelection(ChatFooterFragment.this.messageEdit.getText().toString().length());
                }
            }
            atDisabled = false;
            // The text may have changed the input bar's height, so the popup is resized.
            atPopup.updatePopupHeight(topDivider, keyboardHeight + inputContainer.getMeasuredHeight());
        }
    }

    /**
     * A fragment not yet added, or no course row yet, sets courseButtonsPending for
     * onActivityCreated to retry. An empty list returns early and keeps the current buttons.
     */
    private void buildCourseButtons(List ops) {
        Logger2.getInstance().trace("setupCourseButtonFinish");
        if (!isAdded()) {
            courseButtonsPending = true;
            Logger2.getInstance().error("isAdded !!!");
            return;
        }

        if (ops == null || ops.isEmpty()) {
            return;
        }

        if (courseLayout == null) {
            Logger2.getInstance().error("vgCourse == null");
            courseButtonsPending = true;
            return;
        }
        courseLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Object item : ops) {
            // 获取布局
            View courseButton = inflater.inflate(R.layout.item_course_chat_button, null);
            // 获取图标按钮 文字按钮
            ImageView icon = (ImageView) courseButton.findViewById(R.id.iv_icon);
            TextView label = (TextView) courseButton.findViewById(R.id.tv_label);
            final int buttonMessageType;

            // An operation item's text resource id is reused as the message type passed to
            // onCourseButtonClick.
            if (item instanceof OperationItem) {
                OperationItem operation = (OperationItem) item;

                int iconRes = ((OperationItem) item).getIconRes();
                icon.setImageResource(iconRes);
                label.setText(operation.getTextRes());

                buttonMessageType = operation.getTextRes();
            } else if (item instanceof ChatAppBean) {
                ChatAppBean bean = (ChatAppBean) item;
                // 显示图标
                CommonUtils2.loadImage(getContext(), bean.getAppIcon(), icon);
                label.setText(bean.getAppName());
                // Chat apps, and any other item, report -1 as the message type; the item itself
                // tells them apart in the callback.
                buttonMessageType = -1;

            } else {
                buttonMessageType = -1;
            }

            // 布局属性
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = DisplayUtils.dip2px(activity, 8);
            layoutParams.leftMargin = DisplayUtils.dip2px(activity, 10);
            layoutParams.bottomMargin = DisplayUtils.dip2px(activity, 8);

            int margin = DisplayUtils.dip2px(activity, 5);
            courseButton.setPadding(DisplayUtils.dip2px(activity, 10), margin, DisplayUtils.dip2px(activity, 10), margin);
            courseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onCourseButtonClick(buttonMessageType, item);
                    }
                }
            });
            courseLayout.addView(courseButton, layoutParams);
        }

        // Once buttons exist, the bottom divider is hidden.
        bottomDivider.setVisibility(View.GONE);
    }

    private boolean endsWithSequence(CharSequence cs, CharSequence with) {
        if (cs.length() < with.length()) return false;
        int csEnd = cs.length() - with.length();
        for (int i = csEnd + with.length(); --i >= csEnd; ) {
            if (cs.charAt(i) != with.charAt(i - csEnd)) {
                return false;
            }
        }
        return true;
    }

    public void insertAtMention(ContactPersonInfo person) {
        int position = messageEdit.getSelectionStart();

        Editable editable = messageEdit.getEditableText();
        String mentionText = "@" + person.getName() + "：";

        if (position >= 0 && position < editable.length()) {
            editable.insert(position, mentionText);
        } else {
            editable.append(mentionText);
        }

        if (inputMode != 0) {
            setInputMode(0);
        }

        showKeyboard();
    }

    public void insertSmiley(SmileUtils.SmileData smile) {
        try {
            // The delete key in the smiley panel is turned into a backspace key-down sent to the
            // field's onKeyDown; any exception is printed and dropped.
            if (!"[del]".equals(smile.text)) {

                int position = messageEdit.getSelectionStart();
                // A smiley goes in as a span at icon size 20, at the cursor or at the end.
                Spannable data = SmileUtils.getSmiledTextByIconSize(activity, smile, 20);
                Editable editable = messageEdit.getEditableText();

                if (position >= 0 && position < editable.length()) {
                    editable.insert(position, data);
                } else {
                    editable.append(data);
                }
            } else {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DEL);
                messageEdit.onKeyDown(KeyEvent.KEYCODE_DEL, event);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the course row and reports the panel closed (1). The popup is created once, using the
     * group and mentionUids held at that moment. Each call installs a select listener for the
     * latest query and new results. Selection is cleared and the popup is shown only when it was
     * not already showing, and the height is updated every time.
     */
    private void showMentionPopup(List<ContactPersonInfo> source, String query) {

        courseLayout.setVisibility(View.GONE);
        if (callback != null) {
            callback.onPanelVisibilityChanged(1);
        }

        if (atPopup == null) {
            atPopup = new AtPersonPopup(getContext(), currentGroup, mentionUids);
            atPopup.setOnDismissListener(new AtMentionDismissListener());
        }
        atPopup.setSelectListener(new AtPersonPopItemSelectListener(query));
        atPopup.setPersons(source);
        if (!atPopup.isShowing()) {
            atPopup.clearSelection();

            atPopup.showAsDropDown(topDivider, 0, 0, Gravity.BOTTOM);

        }
        atPopup.updatePopupHeight(topDivider, (keyboardHeight + inputContainer.getMeasuredHeight()));
    }

    public interface FooterCallback {
        void onVoiceStart();

        void onUploadComplete(int type, File file, String extra, long duration);

        /**
         * msgType is an operation item's text resource id, or -1 for chat apps.
         */
        void onCourseButtonClick(int msgType, Object op);

        /**
         * Receives the message id of the replied message when the reply preview is tapped.
         */
        void openUrl(String url);

        // 0:open;1:close
        void onPanelVisibilityChanged(int type);
    }
}
