/*
 * Shows a dialog of recent forward targets (notebooks and groups) below a header with a notebook
 * row and a group row. onCreate builds the views, starts a background load of stored forward
 * histories and binds clicks, and the loaded list becomes the adapter's data. Only when that load
 * is empty does it observe the notebook LiveData. On success it then stores and records each
 * notebook in the background, reloads the histories and appends them to the same list the adapter
 * holds before refreshing it. Row clicks go to the ForwardListener if one is set, and a tap on the
 * outer container closes the dialog.
 */
package app.group.note.select;

import android.app.Dialog;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.gartetor.to.TDataList;

import app.base.lifecycle.AppLifecycleManager;
import app.base2.task.TaskExecutor;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.main.base.statusbar.StatusBarUtil;
import app.note.draft.ForwardRecorder;
import app.note.draft.NoteBookDao;
import app.note.launch.ForwardHistoryLoader;
import app.note.launch.NoteBookLiveData;
import app.contacts.ContactManager2;
import app.util2.CommonUtils2;
import app.util2.ToastUtils2;
import group.topic.detail.ForwardManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectGroupNoteDialog extends Dialog {

    public ListView historyList;
    public View noteRow;
    public View groupRow;
    public TextView headTitle;
    public Fragment fragment;
    public View containerLayout;
    /**
     * Set through setListener; every click handler checks it for null, so with no listener taps on
     * rows do nothing.
     */
    public ForwardListener listener;
    public ContactManager2 groupNameResolver;
    public String groupId;
    /**
     * setGroupId sets this to 2.
     */
    public int mode;
    /**
     * Filled by parseCircleGroups for one notebook row at a time and read right after by the
     * resolver in getView, so it holds only the groups of the row last drawn.
     */
    public List<Group> groups = new ArrayList<>();

    public SelectGroupNoteDialog(@NonNull Context context, int themeResId, Fragment fragment) {
        super(context, themeResId);
        this.fragment = fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_group_note_pop);
        historyList = findViewById(R.id.lvRecent);
        View header = LayoutInflater.from(getContext()).inflate(R.layout.select_group_note_recent_header, null);
        noteRow = header.findViewById(R.id.rlNote);
        groupRow = header.findViewById(R.id.rlGroup);
        headTitle = header.findViewById(R.id.tvHead);
        containerLayout = findViewById(R.id.llcontainer);
        groupNameResolver = ContactManager2.getInstance(getContext());
        // The header takes list position 0, ahead of the history rows, which appear once the
        // background load sets the adapter.
        historyList.addHeaderView(header);
        loadForwardHistory();
        bindClickListeners();
    }

    @Override
    public void show() {
        super.show();
        StatusBarUtil.setupWindow(getWindow());
        // The window is styled only after super.show; when protection is active, the protection
        // level is passed to the color call as well.
        if (AppLifecycleManager.getInstance().isProtectionActive()) {
            StatusBarUtil.setStatusBarColor(getWindow(), AppLifecycleManager.getInstance().getProtectionLevel(), Color.WHITE, true);
        } else {
            StatusBarUtil.setStatusBarColor(getWindow(), Color.WHITE, true);
        }
    }

    public void observeNoteBooks(LifecycleOwner owner, Observer<TDataList<NoteBook>> observer) {
        // With a null owner nothing is observed, so refreshNoteBooks has no effect when the dialog
        // was built without a fragment.
        if (owner == null) return;
        NoteBookLiveData.observe(owner, observer);
    }

    public void setGroupId(String groupId) {
        mode = 2;
        // Null or empty ids are stored as "-1".
        if (TextUtils.isEmpty(groupId)) {
            this.groupId = "-1";
        } else {
            this.groupId = groupId;
        }
    }

    private void loadForwardHistory() {
        TaskExecutor.getInstance().background(new BackgroundTask<List<ForwardHistory>>() {
            @Override
            public List<ForwardHistory> doInBackground() {
                List<ForwardHistory> list = ForwardHistoryLoader.loadForwardHistories(getContext());
                // A null load becomes an empty list, so the adapter and the isEmpty test below
                // always get a list.
                if (list == null) {
                    list = new ArrayList<>();
                }
                return list;
            }
        }).execute(fragment, new TaskCallback<List<ForwardHistory>>() {
            @Override
            public void onComplete(List<ForwardHistory> result) {
                // The callback can arrive after the screen is gone; touching its views is then
                // skipped.
                if (CommonUtils2.isActivityDestroyed(getContext())) return;
                HistoryAdapter adapter = new HistoryAdapter(result, getContext());
                getHistoryList(SelectGroupNoteDialog.this).setAdapter(adapter);
                // The same list object is handed on, so histories appended later by syncNoteBooks
                // appear in this adapter.
                if (result.isEmpty()) {
                    refreshNoteBooks(adapter, result);
                }
            }

            @Override
            public void onError(Throwable cause) {

            }
        });
    }

    /**
     * Adds a new observer on each call, tied to the fragment's lifecycle, and each value the
     * LiveData delivers runs the checks below.
     */
    public void refreshNoteBooks(HistoryAdapter adapter, List<ForwardHistory> histories) {
        observeNoteBooks(fragment, new Observer<TDataList<NoteBook>>() {
            @Override
            public void onChanged(@Nullable TDataList<NoteBook> noteBookTDataList) {
                if (CommonUtils2.isActivityDestroyed(getContext())) return;
                if (noteBookTDataList == null) return;
                // A result of 1 counts as success; any other value shows the returned message, or
                // the fixed fallback text when that message is empty.
                if (noteBookTDataList.getResult() == 1) {
                    if (noteBookTDataList.getData() != null) {
                        List<NoteBook> list = noteBookTDataList.getData().getList();
                        // With no notebooks the header title is hidden and nothing is synced.
                        if (list == null || list.isEmpty()) {
                            getHeadTitle(SelectGroupNoteDialog.this).setVisibility(View.GONE);
                        } else {
                            getHeadTitle(SelectGroupNoteDialog.this).setVisibility(View.VISIBLE);
                            syncNoteBooks(list, adapter, histories);
                        }
                    }
                } else {
                    String msg = noteBookTDataList.getErrorMsg();
                    if (TextUtils.isEmpty(msg)) {
                        msg = "获取默认最近使用失败！";
                    }
                    ToastUtils2.showToast(getContext(), msg);
                }
            }
        });
    }

    private void bindClickListeners() {
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header row too; getItemAtPosition goes through the list's
                // header-wrapping adapter, which has no data for the header, so a tap on it yields
                // null and is ignored.
                ForwardHistory forwardHistory = (ForwardHistory) getHistoryList(SelectGroupNoteDialog.this).getItemAtPosition(position);
                if (getListener(SelectGroupNoteDialog.this) != null && forwardHistory != null) {
                    getListener(SelectGroupNoteDialog.this).onHistoryClick(forwardHistory);
                }
            }
        });
        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        noteRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener(SelectGroupNoteDialog.this) != null) {
                    getListener(SelectGroupNoteDialog.this).onNoteRowClick();
                }
            }
        });
        groupRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener(SelectGroupNoteDialog.this) != null) {
                    getListener(SelectGroupNoteDialog.this).onGroupRowClick();
                }
            }
        });
    }

    public void syncNoteBooks(final List<NoteBook> noteBooks, final HistoryAdapter adapter, final List<ForwardHistory> histories) {
        TaskExecutor.getInstance().background(new BackgroundTask<List<ForwardHistory>>() {
            @Override
            public List<ForwardHistory> doInBackground() {
                ForwardRecorder recorder = new ForwardRecorder();
                ForwardManager forwardManager = new ForwardManager();
                // Each notebook is looked up locally by pcid and name. A missing one is inserted
                // and the given object is recorded; otherwise the stored copy is recorded and
                // forwarded, so records carry the local data when it exists.
                for (NoteBook noteBook : noteBooks) {
                    NoteBook internal = NoteBookDao.getInstance(getContext()).findNoteBook(noteBook.getPcid(), noteBook.getName());
                    if (internal == null) {
                        NoteBookDao.getInstance(getContext()).insertNoteBook(noteBook);
                        recorder.record(getContext(), noteBook);
                        forwardManager.forwardNote(getContext(), noteBook);
                    } else {
                        recorder.record(getContext(), internal);
                        forwardManager.forwardNote(getContext(), internal);
                    }
                }
                // The reloaded histories are returned here and appended to the adapter's list in
                // onComplete, on the UI thread, followed by notifyDataSetChanged.
                return ForwardHistoryLoader.loadForwardHistories(getContext());
            }
        }).execute(fragment, new TaskCallback<List<ForwardHistory>>() {
            @Override
            public void onComplete(List<ForwardHistory> result) {
                if (!CommonUtils2.isActivityDestroyed(getContext())) {
                    if (result != null) {
                        // histories is the list the adapter was built on, so adding to it and
                        // calling notifyDataSetChanged shows the new rows without a new adapter.
                        histories.addAll(result);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Throwable cause) {
            }
        });

    }

    public void setListener(ForwardListener listener) {
        this.listener = listener;
    }


    /**
     * Reads items directly, so any change to that list shows after notifyDataSetChanged.
     */
    public class HistoryAdapter extends BaseAdapter {
        public List<ForwardHistory> items;
        public Context context;

        public HistoryAdapter(List<ForwardHistory> items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row has id 0; clicks are resolved by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = convertView;
            // Recycled rows keep their old texts and visibility; each branch below sets the ones
            // it uses.
            if (item == null) {
                item = LayoutInflater.from(context).inflate(R.layout.select_group_note_recent_item, null);
            }
            TextView tvType = item.findViewById(R.id.tvType);
            TextView tvName = item.findViewById(R.id.tvName);
            TextView tvDesc = item.findViewById(R.id.tvDescription);
            ImageView ivIcon = item.findViewById(com.gartetor.R.id.ivIcon);
            ForwardHistory forwardHistory = items.get(position);
            // Only target types 1 (group) and 2 (notebook) fill in the row.
            if (forwardHistory.getTargetType() == 1) {
                tvType.setText("[小组]");
                Group group = forwardHistory.getGroup();
                if (!TextUtils.isEmpty(group.getName())) {
                    tvName.setText(group.getName());
                }
                tvDesc.setVisibility(View.GONE);
            } else if (forwardHistory.getTargetType() == 2) {

                NoteBook noteBook = forwardHistory.getNoteBook();
                tvType.setText("[" + parent.getContext().getString(R.string.tab_note) + "]");
                if (!TextUtils.isEmpty(noteBook.getName())) {
                    tvName.setText(noteBook.getName());
                } else {
                    tvName.setText("");
                }

                // Made visible first, so a recycled row that was hidden for a negative state shows
                // its text again.
                tvDesc.setVisibility(View.VISIBLE);
                String desc = context.getString(R.string.note_private);
                int iconResId = com.gartetor.R.drawable.ic_cloud_share_folder_36dp;
                // The opened state picks the description. States 1, 2 and 3 each have their own
                // text and keep the shared folder icon. Zero or any other value keeps the private
                // text and switches to the private folder icon, and a negative value also hides
                // the description.
                if (noteBook.getOpenedState() == 1) {// 全部好友可见
                    desc = context.getString(R.string.note_SharewithFriends);
                } else if (noteBook.getOpenedState() == 2) {//指定好友可见
                    desc = context.getString(R.string.note_SharewithsomeFriends);
                    String introduce = noteBook.getIntroduce();
                    // A non-empty introduce is shown as is. Otherwise names come from the
                    // comma-separated friend group ids, e.g. "7,9" gives {"7","9"}, matched
                    // against the groups parsed from this notebook's group info. If no names
                    // result, the general sharing text stays.
                    if (TextUtils.isEmpty(introduce)) {
                        String friendGroupIds = noteBook.getFriendsGroupIds();
                        parseCircleGroups(noteBook.getGroupInfos());
                        String ids[] = null;
                        if (friendGroupIds != null && !TextUtils.isEmpty(friendGroupIds)) {
                            ids = friendGroupIds.split(",");
                        }
                        String allFriendGroupNames = getGroupNameResolver(SelectGroupNoteDialog.this)
                                .joinGroupNames(ids, getGroups(SelectGroupNoteDialog.this));
                        if (!TextUtils.isEmpty(allFriendGroupNames)) {
                            desc = context.getString(R.string.note_Share_to) + allFriendGroupNames;
                        }
                    } else {
                        desc = context.getString(R.string.note_Share_to) + introduce;
                    }
                } else if (noteBook.getOpenedState() == 3) {//所有人可见
                    desc = context.getString(R.string.note_SharewithPublic);
                } else {
                    if (noteBook.getOpenedState() < 0) {
                        desc = "";
                        tvDesc.setVisibility(View.GONE);
                    }
                    iconResId = com.gartetor.R.drawable.ic_folder_private_36dp;
                }
                ivIcon.setImageResource(iconResId);
                tvDesc.setText(desc);
            }
            return item;
        }
    }

    public interface ForwardListener {
        void onHistoryClick(ForwardHistory forwardHistory);

        void onNoteRowClick();

        void onGroupRowClick();
    }

    /**
     * Expects a JSON object whose "circleGroup" array holds objects with "groupId" and
     * "groupName"; a missing key becomes an empty string through optString. The list is cleared
     * first, so empty input leaves it empty. A parse error prints the stack trace and leaves only
     * the groups read before it.
     */
    public void parseCircleGroups(String groups) {
        this.groups.clear();
        if (!TextUtils.isEmpty(groups)) {
            try {
                JSONObject obj = new JSONObject(groups);
                JSONArray groupsJSON = obj.optJSONArray("circleGroup");
                // A missing or non-array "circleGroup" gives zero groups.
                int gl = groupsJSON == null ? 0 : groupsJSON.length();
                for (int i = 0; i < gl; i++) {
                    JSONObject groupJSON = groupsJSON.getJSONObject(i);
                    if (groupJSON != null) {
                        Group group = new Group();
                        String groupId = groupJSON.optString("groupId");
                        String groupName = groupJSON.optString("groupName");
                        group.setId(groupId);
                        group.setName(groupName);
                        this.groups.add(group);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * These static accessors hand the dialog's fields to its inner classes; each returns the field
     * of the dialog passed in.
     */
    public static List getGroups(SelectGroupNoteDialog obj) {
        return obj.groups;
    }

    public static ContactManager2 getGroupNameResolver(SelectGroupNoteDialog obj) {
        return obj.groupNameResolver;
    }

    public static ListView getHistoryList(SelectGroupNoteDialog obj) {
        return obj.historyList;
    }

    public static ForwardListener getListener(SelectGroupNoteDialog obj) {
        return obj.listener;
    }

    public static TextView getHeadTitle(SelectGroupNoteDialog obj) {
        return obj.headTitle;
    }
}
