package group.topic.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.ui.TopicDeleteCauseAdapter;
import com.elnoren.mobile.group.ui.TopicFolderListItem;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.ListData;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiUrls;
import app.base.BaseFragment;
import app.util2.HttpUtils2;
import app.util2.ToastUtils2;

/**
 * The reasons a topic of the group ("groupInfo") can be deleted for. With "choiceModel" a tap on a
 * reason returns its name as "reasonName"; otherwise the group's managers add reasons and swipe
 * them away here.
 */
public class TopicDeleteCauseFragment extends BaseFragment implements View.OnClickListener {

    private Group group;
    private boolean choiceModel;
    private final List<TopicTagsInfo> causes = new ArrayList<>();
    private TopicDeleteCauseAdapter adapter;
    private TextView emptyView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_delete_cause, container, false);
        Bundle args = getArguments();
        if (args != null) {
            group = args.getParcelable("groupInfo");
            choiceModel = args.getBoolean("choiceModel", false);
        }
        view.findViewById(R.id.btn_cause_back).setOnClickListener(this);
        View addButton = view.findViewById(R.id.btn_cause_add);
        addButton.setOnClickListener(this);
        addButton.setVisibility(choiceModel ? View.GONE : View.VISIBLE);
        emptyView = view.findViewById(R.id.tv_cause_empty);
        RecyclerView recyclerView = view.findViewById(R.id.rv_cause_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TopicDeleteCauseAdapter(getContext(), causes);
        adapter.setActionListener(actionListener);
        recyclerView.setAdapter(adapter);
        if (group == null) {
            getActivity().finish();
            return view;
        }
        loadCauses();
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cause_back) {
            getActivity().finish();
        } else if (id == R.id.btn_cause_add) {
            showAddDialog();
        }
    }

    private TopicDeleteCauseAdapter.ActionListener actionListener = new TopicDeleteCauseAdapter.ActionListener() {
        @Override
        public void onItemClick(TopicTagsInfo info, View contentView) {
            if (choiceModel) {
                Intent data = new Intent();
                data.putExtra("reasonName", info.getName());
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }

        @Override
        public void onEditClick(TopicFolderListItem swipeItem, TopicTagsInfo info) {
            // The adapter never shows the edit action; a stray tap just closes the row.
            swipeItem.close();
        }

        @Override
        public void onDeleteClick(TopicFolderListItem swipeItem, TopicTagsInfo info) {
            swipeItem.close();
            deleteCause(info);
        }

        @Override
        public void onItemLongClick(TopicFolderListItem swipeItem, TopicTagsInfo info) {
            if (!choiceModel) {
                swipeItem.open();
            }
        }

        @Override
        public void onItemCheckChanged(TopicTagsInfo info, boolean isChecked) {
        }

        @Override
        public boolean isItemChecked(TopicTagsInfo info) {
            return false;
        }

        @Override
        public boolean isItemSelected(TopicTagsInfo info) {
            return false;
        }
    };

    private void loadCauses() {
        final String url = ApiUrls.delReasonListUrl(group.getBbsid());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = new Result();
                result.setRawData(HttpUtils2.get(url));
                DataParser.parseList(getContext(), result, TopicTagsInfo.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.getStatus() == 1) {
                            causes.clear();
                            causes.addAll(((ListData<TopicTagsInfo>) result.getData()).getList());
                        } else {
                            ToastUtils2.show(getContext(), result.getMessage());
                        }
                        showCauses();
                    }
                });
            }
        }).start();
    }

    private void showCauses() {
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(causes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showAddDialog() {
        final EditText input = new EditText(getContext());
        input.setHint(R.string.group_delete_cause_hint);
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.group_delete_cause_add)
                .setView(input)
                .setNegativeButton(R.string.comment_cancle, null)
                .setPositiveButton(R.string.common_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString().trim();
                        if (!TextUtils.isEmpty(name)) {
                            requestThenReload(ApiUrls.addDelReasonUrl(group.getBbsid(), name));
                        }
                    }
                })
                .show();
    }

    private void deleteCause(TopicTagsInfo info) {
        requestThenReload(ApiUrls.deleteDelReasonUrl(group.getBbsid(), info.getUuid()));
    }

    /**
     * Sends the change off the main thread; the list reloads when the server answers result 1.
     */
    private void requestThenReload(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                String message = null;
                try {
                    String response = HttpUtils2.get(url);
                    if (response != null) {
                        JSONObject json = new JSONObject(response);
                        success = json.optInt("result") == 1;
                        message = json.optString("errorMsg", json.optString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean ok = success;
                final String msg = TextUtils.isEmpty(message) ? null : message;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            loadCauses();
                        } else {
                            ToastUtils2.show(getContext(), msg != null ? msg : getString(R.string.group_delete_cause_failed));
                        }
                    }
                });
            }
        }).start();
    }

    private void runOnUiThread(final Runnable runnable) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        runnable.run();
                    }
                }
            });
        }
    }
}
