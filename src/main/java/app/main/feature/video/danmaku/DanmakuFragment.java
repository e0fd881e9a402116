package app.main.feature.video.danmaku;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.DanmakuModel;
import com.elnoren.study.account.AccountManager;

import app.live.room.DanmakuController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The video note screen's message pane: messages written while the video plays, each stamped with
 * the play position the controller reports. Tapping a message hands it to the controller, which
 * seeks the video to its time.
 */
public class DanmakuFragment extends Fragment {

    public DanmakuController danmakuController;
    public List<DanmakuModel> messages = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    public ListView listView;
    public EditText inputView;

    public void setDanmakuController(DanmakuController danmakuController) {
        this.danmakuController = danmakuController;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_danmaku, container, false);
        listView = (ListView) view.findViewById(R.id.lv_danmaku);
        inputView = (EditText) view.findViewById(R.id.et_danmaku);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        messages.clear();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (danmakuController != null) {
                    danmakuController.onDanmaku(messages.get(position));
                }
            }
        });
        TextView sendView = (TextView) view.findViewById(R.id.tv_send);
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        return view;
    }

    /**
     * Adds the typed message at the current play position; an empty input adds nothing.
     */
    public void sendMessage() {
        String text = inputView.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        DanmakuModel model = new DanmakuModel();
        model.setMessageId(UUID.randomUUID().toString());
        model.setMessage(text);
        model.setSendUid(AccountManager.getInstance().getCurrentAccount().getUid());
        model.setTime(danmakuController != null ? danmakuController.getCurrentPosition() : 0);
        messages.add(model);
        long seconds = model.getTime() / 1000;
        adapter.add(String.format(Locale.getDefault(), "%02d:%02d  %s", seconds / 60, seconds % 60, text));
        inputView.setText("");
    }
}
