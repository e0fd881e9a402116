package com.elnoren.mobile.live;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.ndk.cxim.room.CXIMChatRoomManager;

import app.attachment.videoupload.IMClientManager;
import app.base.BaseFragment;
import app.cache.store.Logger2;
import app.imaging.GsonProvider;
import app.live.push.ChatMessageAdapter;
import app.net.ApiClient;
import app.net.Resource2;
import app.util2.ToastUtils2;
import d.g.w.e1.liveapi.LiveApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 直播互动
 * The chat tab of the live: the list of chat messages and the input bar. The chat goes through the
 * live's chat room on the app's CXIM client, messages as JSON of LiveChatMessage. Arguments:
 * "liveParams", "type" (1 the user hosts the live, 2 watches it) and "showUserCount".
 */
public class LiveCXIMFragment extends BaseFragment {

    /**
     * Supplies the play time that is sent with a message for the danmaku.
     */
    public interface DanMuTimeProvider {
        String getDanMuTime();
    }

    private LiveParams liveParams;
    private int type;
    private boolean showUserCount;
    private DanMuTimeProvider danMuProvider;

    private ListView lvMessages;
    private TextView tvUserCount;
    private LiveChatView chatView;
    private final List<LiveChatMessage> messages = new ArrayList<>();
    private ChatMessageAdapter adapter;
    private CXIMChatRoomManager roomManager;
    private String roomId;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Lists what the live's room delivers; the client may call from its own thread.
     */
    private final CXIMChatRoomManager.CXIMRoomMessageListener roomListener = new CXIMChatRoomManager.CXIMRoomMessageListener() {
        @Override
        public void onMessageReceived(String room, String message) {
            if (!TextUtils.equals(room, roomId)) {
                return;
            }
            try {
                final LiveChatMessage chatMessage = GsonProvider.getGson().fromJson(message, LiveChatMessage.class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        addMessage(chatMessage);
                    }
                });
            } catch (Exception e) {
                Logger2.getInstance().e("live_tag", null, e);
            }
        }
    };

    public void setDanMuProvider(DanMuTimeProvider danMuProvider) {
        this.danMuProvider = danMuProvider;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_cxim, container, false);
        if (getArguments() != null) {
            liveParams = getArguments().getParcelable("liveParams");
            type = getArguments().getInt("type");
            showUserCount = getArguments().getBoolean("showUserCount");
        }
        lvMessages = view.findViewById(R.id.live_cxim_list);
        tvUserCount = view.findViewById(R.id.live_cxim_user_count);
        chatView = view.findViewById(R.id.live_cxim_chat_view);
        adapter = new ChatMessageAdapter(getContext(), messages);
        lvMessages.setAdapter(adapter);
        chatView.setOnLiveChatHeaderListener(new LiveChatBaseHeader.OnLiveChatHeaderListener() {
            @Override
            public void onSend(CharSequence text) {
                sendMessage(text);
            }

            @Override
            public void onEmojiClick() {
                chatView.showEmojiPanel();
            }

            @Override
            public void onKeyboardClick() {
                chatView.showKeyboard();
            }
        });
        tvUserCount.setVisibility(showUserCount ? View.VISIBLE : View.GONE);
        if (showUserCount) {
            loadUserCount();
        }
        joinRoom();
        return view;
    }

    /**
     * Joins the live's chat room on the app's CXIM client and listens to it.
     */
    private void joinRoom() {
        roomId = String.valueOf(liveParams.getChatRoomId());
        roomManager = IMClientManager.getInstance(getContext()).getChatRoomManager();
        roomManager.addMessageListener(roomListener);
        roomManager.joinRoom(roomId, new CXIMChatRoomManager.CXIMCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String message) {
                Logger2.getInstance().e("live_tag", "join chat room " + roomId + ": " + message);
            }
        });
    }

    @Override
    public void onDestroyView() {
        roomManager.removeMessageListener(roomListener);
        roomManager.leaveRoom(roomId);
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Sends the user's message to the live's room, with the play time of the live for the danmaku;
     * once sent it is listed, else the user is told the send failed.
     */
    private void sendMessage(CharSequence text) {
        if (text == null || TextUtils.isEmpty(text.toString().trim())) {
            return;
        }
        final LiveChatMessage message = new LiveChatMessage();
        message.setPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
        message.setName(AccountManager.getInstance().getCurrentAccount().getName());
        message.setContent(text.toString());
        message.setDanmuTime(danMuProvider != null ? danMuProvider.getDanMuTime() : "");
        roomManager.sendMessage(roomId, GsonProvider.getGson().toJson(message), new CXIMChatRoomManager.CXIMCallback() {
            @Override
            public void onSuccess() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        addMessage(message);
                        chatView.getEditText().setText("");
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils2.show(getContext(), R.string.send_failure_please);
                    }
                });
            }
        });
    }

    public void addMessage(LiveChatMessage message) {
        messages.add(message);
        adapter.notifyDataSetChanged();
        lvMessages.setSelection(messages.size() - 1);
    }

    /**
     * Shows how many watch the live; the count is the "data" of the answer.
     */
    private void loadUserCount() {
        ApiClient.create("https://live.example/").create(LiveApi.class).getWatchCounts(liveParams.getLiveId())
                .observe(this, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> resource) {
                        if (resource == null || !resource.isSuccess() || TextUtils.isEmpty(resource.data)) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(resource.data);
                            tvUserCount.setText(getString(R.string.live_user_count, jsonObject.optString("data")));
                        } catch (Exception e) {
                            Logger2.getInstance().e("live_tag", null, e);
                        }
                    }
                });
    }
}
