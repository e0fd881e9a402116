package chat.conversation.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.ui.CloudDetailsActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import app.attachment.AttachmentParser;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.datalist.DefaultListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Files sent in one chat (argument conversationId), newest first; a tap opens the file's cloud
 * details page.
 */
public class FileSearchFragment extends DefaultListFragment implements AdapterView.OnItemClickListener {

    public static final int PAGE_SIZE = 200;

    public EMConversation conversation;
    public List<AttDalneTiaFile> files = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.titleView.setText(R.string.chat_search_file_chat20);
        Bundle args = getArguments();
        String conversationId = args != null ? args.getString("conversationId") : null;
        if (!TextUtils.isEmpty(conversationId)) {
            conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        }
        if (conversation == null) {
            hostActivity.finish();
            return;
        }
        adapter = new ArrayAdapter<>(hostActivity, android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadFiles();
    }

    private void loadFiles() {
        loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().execute(new BackgroundTask<List<AttDalneTiaFile>>() {
            @Override
            public List<AttDalneTiaFile> doInBackground() {
                List<AttDalneTiaFile> found = new ArrayList<>();
                List<EMMessage> messages = conversation.searchMsgFromDB("\\\"att_dalnetia\\\":",
                        System.currentTimeMillis() + 10000, PAGE_SIZE, null, EMConversation.EMSearchDirection.UP);
                if (messages == null) {
                    return found;
                }
                for (int i = messages.size() - 1; i >= 0; i--) {
                    String json = messages.get(i).getStringAttribute("attachment", null);
                    if (TextUtils.isEmpty(json)) {
                        continue;
                    }
                    Attachment attachment = AttachmentParser.parseAttachment(json);
                    if (attachment != null && attachment.getAtt_dalnetia() != null) {
                        found.add(attachment.getAtt_dalnetia());
                    }
                }
                return found;
            }
        }).setCallback(new TaskCallback<List<AttDalneTiaFile>>() {
            @Override
            public void onComplete(List<AttDalneTiaFile> result) {
                if (!isAdded()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                files.clear();
                files.addAll(result);
                adapter.clear();
                for (AttDalneTiaFile file : files) {
                    adapter.add(file.getName());
                }
                noDataTip.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(Throwable t) {
                if (isAdded()) {
                    loadingView.setVisibility(View.GONE);
                    reloadView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - listView.getHeaderViewsCount();
        if (index < 0 || index >= files.size()) {
            return;
        }
        AttDalneTiaFile file = files.get(index);
        DalneTiaFile1 cloudFile = new DalneTiaFile1();
        cloudFile.setName(file.getName());
        cloudFile.setResid(file.getResid());
        cloudFile.setFid(file.getFid());
        cloudFile.setSize(file.getSize());
        cloudFile.setSuffix(file.getSuffix());
        cloudFile.setThumbnail(file.getThumbnail());
        Intent intent = new Intent(hostActivity, CloudDetailsActivity.class);
        intent.putExtra("cloudFile", cloudFile);
        startActivity(intent);
    }
}
