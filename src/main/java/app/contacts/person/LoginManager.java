package app.contacts.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.widget.FriendItemView;

import app.base.BaseFragment;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.contacts.dao.PersonInGroupDao;
import app.contacts.selection.ContactSelectionHolder;
import app.search.history.SearchBaseView;
import app.search.history.SearchCallback;
import app.window.controller.ServiceHub;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组成员页：列出一个联系人分组（personGroup）的成员，isShowAll 时列出全部好友。<br/>
 * 选择模式（choiceModel 或 isAddMember）下成员可勾选，选中项放在 ContactSelectionHolder 中，
 * 完成时以 RESULT_OK 返回；list_person 中的人显示为已选且不能取消。<br/>
 * 作为搜索结果页（参数带 searchType）时隐藏标题栏，只列出匹配关键词的成员。
 */
public class LoginManager extends BaseFragment implements View.OnClickListener, SearchBaseView {
    public static final int REQUEST_PROFILE = 1;

    public Activity activity;
    public Button leftButton;
    public Button rightButton;
    public TextView titleView;
    public ListView listView;
    public TextView noDataTipView;
    public View loadingView;

    public PersonGroup personGroup;
    public boolean showAll;
    public boolean choiceMode;
    public ArrayList<ContactPersonInfo> excludedPersons = new ArrayList<ContactPersonInfo>();
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<ContactPersonInfo>();
    public List<Parcelable> members = new ArrayList<Parcelable>();
    public ContactListAdapter adapter;
    public List<ContactPersonInfo> allMembers = new ArrayList<ContactPersonInfo>();
    public boolean searchMode;
    public String keyword;
    public SearchCallback searchCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_group_member, container, false);
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        rightButton = (Button) view.findViewById(R.id.btnRight);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        listView = (ListView) view.findViewById(R.id.listView);
        noDataTipView = (TextView) view.findViewById(R.id.tv_no_data_tip);
        loadingView = view.findViewById(R.id.pbWait);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            personGroup = args.getParcelable("personGroup");
            showAll = args.getBoolean("isShowAll", false);
            choiceMode = args.getBoolean("choiceModel", false) || args.getBoolean("isAddMember", false);
            searchMode = args.containsKey("searchType");
            keyword = args.getString("kw");
            ArrayList<ContactPersonInfo> excluded = args.getParcelableArrayList("list_person");
            if (excluded != null) {
                excludedPersons = excluded;
            }
        }

        // The selection is shared with the calling list through the holder, so a person picked here
        // stays picked when the caller's page is shown again.
        ArrayList<ContactPersonInfo> held = ContactSelectionHolder.getSelected();
        if (held != null) {
            selectedPersons = held;
        }
        ContactSelectionHolder.setSelected(selectedPersons);

        titleView.setText(personGroup != null ? personGroup.getName() : getString(R.string.pcenter_message_my_Persongroup));
        rightButton.setVisibility(choiceMode ? View.VISIBLE : View.GONE);
        if (searchMode) {
            // The search page has its own title bar and done button.
            ((View) titleView.getParent()).setVisibility(View.GONE);
        }
        noDataTipView.setText(R.string.has_no_data);

        adapter = new ContactListAdapter(activity, members) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final ContactPersonInfo person = (ContactPersonInfo) getItem(position);
                ((FriendItemView) view).clickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMemberClick(person);
                    }
                });
                return view;
            }
        };
        adapter.setCheckable(choiceMode);
        adapter.setSelectedPersons(selectedPersons);
        adapter.setExtraPersons(excludedPersons);
        listView.setAdapter(adapter);

        updateDoneButton();
        loadMembers();
    }

    /**
     * 从数据库读取分组成员（isShowAll 时读取全部好友）
     */
    private void loadMembers() {
        if (personGroup == null && !showAll) {
            showMembers(new ArrayList<ContactPersonInfo>());
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        final PersonInGroupDao dao = PersonInGroupDao.getInstance(activity);
        TaskExecutor.getParallelExecutor().submit(new BackgroundTask<List<ContactPersonInfo>>() {
            @Override
            public List<ContactPersonInfo> doInBackground() {
                if (showAll) {
                    return dao.listPersons(true);
                }
                return dao.listPersonsOfGroup(personGroup.getId());
            }
        }).setCallback(new TaskCallback<List<ContactPersonInfo>>() {
            @Override
            public void onComplete(List<ContactPersonInfo> result) {
                showMembers(result);
            }

            @Override
            public void onError(Throwable e) {
                showMembers(new ArrayList<ContactPersonInfo>());
            }
        });
    }

    private void showMembers(List<ContactPersonInfo> result) {
        if (!isAdded()) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        allMembers.clear();
        if (result != null) {
            allMembers.addAll(result);
        }
        members.clear();
        for (ContactPersonInfo person : allMembers) {
            // In search mode only members matching the keyword are listed.
            if (!searchMode || person.isSearchResult(keyword)) {
                members.add(person);
            }
        }
        noDataTipView.setVisibility(members.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * 选择模式下勾选/取消成员（list_person 中的人不能改），否则打开个人主页
     */
    public void onMemberClick(ContactPersonInfo person) {
        if (!choiceMode) {
            ServiceHub.getActivityLauncher().launch(activity, this, person.getUid(), null, REQUEST_PROFILE);
            return;
        }
        if (adapter.isPersonSelected(person.getPuid(), 1)) {
            return;
        }
        if (adapter.isPersonSelected(person.getPuid(), 0)) {
            for (int i = 0; i < selectedPersons.size(); i++) {
                if (person.getPuid() != null && person.getPuid().equals(selectedPersons.get(i).getPuid())) {
                    selectedPersons.remove(i);
                    break;
                }
            }
        } else {
            selectedPersons.add(person);
        }
        adapter.notifyDataSetChanged();
        updateDoneButton();
    }

    private void updateDoneButton() {
        int count = selectedPersons.size();
        if (count > 0) {
            rightButton.setText(getString(R.string.comment_done) + "(" + count + ")");
        } else {
            rightButton.setText(getString(R.string.comment_done));
        }
        rightButton.setEnabled(count > 0);
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            // An intent without RESULT_OK tells the caller to take its own selection back.
            activity.setResult(Activity.RESULT_CANCELED, new Intent());
            activity.finish();
        } else if (v == rightButton) {
            if (choiceMode && !selectedPersons.isEmpty()) {
                activity.setResult(Activity.RESULT_OK, new Intent());
                activity.finish();
            }
        }
    }

    @Override
    public void setCallback(SearchCallback callback) {
        this.searchCallback = callback;
    }

    /**
     * 搜索页确认选择：选中了成员时以 RESULT_OK 返回
     */
    @Override
    public void showSearchHistory() {
        if (choiceMode && !selectedPersons.isEmpty()) {
            activity.setResult(Activity.RESULT_OK, new Intent());
            activity.finish();
        }
    }

    /**
     * 按关键词过滤已读取的成员（名字、拼音、备注，长关键词也比对手机和邮箱）
     */
    @Override
    public void filterSuggestions(String key) {
        keyword = key;
        if (adapter == null) {
            return;
        }
        showMembers(new ArrayList<ContactPersonInfo>(allMembers));
        if (searchCallback != null) {
            searchCallback.onSearchFinished();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
