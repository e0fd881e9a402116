package com.elnoren.mobile.live;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import app.base.BaseFragment;
import app.cache.store.Logger2;
import app.live.push.ChatMessageAdapter;
import app.net.ApiClient;
import app.net.Resource2;
import d.g.w.e1.liveapi.LiveApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 直播互动
 * The chat tab of the live: the list of chat messages and the input bar. Arguments: "liveParams",
 * "type" (1 the user hosts the live, 2 watches it) and "showUserCount".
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
        return view;
    }

    /**
     * Adds the user's message to the list, with the play time of the live for the danmaku.
     */
    private void sendMessage(CharSequence text) {
        if (text == null || TextUtils.isEmpty(text.toString().trim())) {
            return;
        }
        LiveChatMessage message = new LiveChatMessage();
        message.setPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
        message.setName(AccountManager.getInstance().getCurrentAccount().getName());
        message.setContent(text.toString());
        message.setDanmuTime(danMuProvider != null ? danMuProvider.getDanMuTime() : "");
        addMessage(message);
        chatView.getEditText().setText("");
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
