package chat.conversation.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import app.attachment.videoupload.ConversationManager;
import app.base.BaseFragment;
import app.chat.model.ConversationUpdateEvent;

/**
 * Orders the pinned conversations (extra "listSortConversation", in their current order). A tap
 * moves a conversation up by one place; "done" stores the order as top values, the first row
 * highest, and tells the conversation list to reload.
 */
public class ConversationTopSortFragment extends BaseFragment {

    public final List<ConversationInfo> conversations = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation_top_sort, container, false);
        Bundle args = getArguments();
        if (args != null) {
            List<ConversationInfo> list = args.getParcelableArrayList("listSortConversation");
            if (list != null) {
                conversations.addAll(list);
            }
        }
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = view.findViewById(R.id.lvSort);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                moveUp(position);
            }
        });
        view.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        view.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveOrder();
                getActivity().finish();
            }
        });
        showTitles();
        return view;
    }

    private void moveUp(int position) {
        if (position <= 0 || position >= conversations.size()) {
            return;
        }
        ConversationInfo info = conversations.remove(position);
        conversations.add(position - 1, info);
        showTitles();
    }

    private void showTitles() {
        adapter.clear();
        for (ConversationInfo info : conversations) {
            adapter.add(info.getTitle());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The pinned rows (top above 0) get new top values in the shown order, the first one highest
     * and the last one 1; rows that are not pinned keep theirs.
     */
    private void saveOrder() {
        ConversationManager manager = ConversationManager.getInstance(getContext());
        List<ConversationInfo> pinned = new ArrayList<>();
        for (ConversationInfo info : conversations) {
            if (info.getTop() > 0) {
                pinned.add(info);
            }
        }
        int count = pinned.size();
        for (int i = 0; i < count; i++) {
            ConversationInfo info = pinned.get(i);
            info.setTop(count - i);
            manager.saveConversationInfo(info);
        }
        EventBus.getDefault().post(new ConversationUpdateEvent());
    }
}
