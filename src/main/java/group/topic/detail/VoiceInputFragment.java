package group.topic.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elnoren.mobile.R;

import app.base.BaseFragment;
import app.chat.message.OperationItem;
import chat.conversation.ui.OperationItemAdapter;
import group.topic.loader.DefaultAttachMenuListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 回复编辑器的附件面板: the attachment options of a group reply as a grid. A picked option goes to
 * the callback's onMenuSelected with the option's string id.
 */
public class VoiceInputFragment extends BaseFragment {
    private GridView operationGrid;
    private DefaultAttachMenuListener callback;
    /**
     * 话题已加载: options that attach to the topic are offered only then.
     */
    private boolean topicLoaded;
    private boolean isManager;      // 群管理员
    private boolean showExam;
    private boolean isCourseGroup;  // 课程群

    public void setTopicLoaded(boolean topicLoaded) {
        this.topicLoaded = topicLoaded;
    }

    public void setManager(boolean manager) {
        isManager = manager;
    }

    public void setShowExam(boolean showExam) {
        this.showExam = showExam;
    }

    public void setCourseGroup(boolean courseGroup) {
        isCourseGroup = courseGroup;
    }

    public void setCallback(DefaultAttachMenuListener callback) {
        this.callback = callback;
    }

    /**
     * Pictures, camera and voice are always offered. Sign-in and live are for managers of a
     * course group, the examination only when asked for.
     */
    public List<OperationItem> buildItems() {
        List<OperationItem> items = new ArrayList<>();
        items.add(new OperationItem(R.string.attach_picture, R.drawable.image_icon));
        items.add(new OperationItem(R.string.attach_take_pic, R.drawable.photograph_icon));
        items.add(new OperationItem(R.string.attach_voice_input, R.drawable.item_chat_voice));
        items.add(new OperationItem(R.string.attach_voice, R.drawable.item_voice));
        items.add(new OperationItem(R.string.attach_video, R.drawable.item_chat_video));
        if (!topicLoaded) {
            return items;
        }
        items.add(new OperationItem(R.string.attach_note, R.drawable.item_chat_note));
        items.add(new OperationItem(R.string.attach_my, R.drawable.item_chat_my));
        items.add(new OperationItem(com.gartetor.R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
        items.add(new OperationItem(R.string.attach_local_file, R.drawable.item_att_file));
        items.add(new OperationItem(R.string.attach_qa, R.drawable.item_chat_qa));
        items.add(new OperationItem(R.string.attach_linker, R.drawable.item_chat_linkers));
        items.add(new OperationItem(R.string.attach_location, R.drawable.item_chat_location));
        items.add(new OperationItem(R.string.attach_grouplist, R.drawable.item_chat_group));
        if (isManager && isCourseGroup) {
            items.add(new OperationItem(R.string.attach_sign_in, R.drawable.item_chat_sign_in));
            items.add(new OperationItem(R.string.attach_live, R.drawable.item_chat_live));
        }
        if (showExam) {
            items.add(new OperationItem(R.string.attach_examination, R.drawable.item_chat_test_mission));
        }
        return items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_operation_sub, container, false);
        operationGrid = (GridView) view.findViewById(R.id.gv_operation);
        operationGrid.setNumColumns(4);
        final OperationItemAdapter adapter = new OperationItemAdapter(getActivity(), 1, buildItems());
        operationGrid.setAdapter(adapter);
        operationGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                OperationItem item = adapter.getItem(position);
                if (callback != null && item != null) {
                    callback.onMenuSelected(item.getTitleRes());
                }
            }
        });
        return view;
    }
}
