/*
 * Lists the readers of one notice and opens a profile or an external-read screen for the tapped
 * row. The inherited list code loads pages through buildRequestUrl and shows them with
 * NoticeOtherReadersAdapter over dataList. refreshData also asks ExternalReadViewModel for
 * external readers while hasLoaded is false. loadReaders appends each external reader as a
 * ContactPersonInfo marked with type 11, and the click handler uses that type to choose the
 * screen. viewModel is created in onCreateView, and sid and noticeId are set in onActivityCreated;
 * refreshData and buildRequestUrl read them.
 */
package app.course.select;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.notify.bean.DataInfo;
import com.elnoren.mobile.notify.bean.ExternalReadListInfo;
import com.elnoren.mobile.notify.bean.TListNewData;
import com.elnoren.mobile.notify.ui.ExternalReadActivity;
import com.elnoren.mobile.notify.ui.NoticeOtherReadersAdapter;
import com.elnoren.mobile.notify.viewmodel.ExternalReadViewModel;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.util2.StringUtils3;
import app.contacts.FriendFlowerLoader;
import app.mine.info.ProfileIntents;
import app.api.ApiUrls;
import app.datalist.BaseListFragment;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class NoticeOtherReadersFragment extends BaseListFragment<ContactPersonInfo> {

    public FriendFlowerLoader contactHelper;
    public String sid;
    public int noticeId;//通知id
    /**
     * Scoped to this fragment through ViewModelProviders.of(this), so it outlives configuration
     * changes of the fragment.
     */
    public ExternalReadViewModel viewModel;
    /**
     * Replaced on each loadReaders call. The newest LiveData is observed with this fragment as its
     * lifecycle owner.
     */
    public LiveData<TListNewData<ExternalReadListInfo>> readers;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(NoticeOtherReadersFragment.class.getName(),
                "com.elnoren.mobile.notify.ui.NoticeOtherReadersFragment", container);
        // Obtained before super.onCreateView, so it already exists while the base class builds the
        // view.
        viewModel = ViewModelProviders.of(this).get(ExternalReadViewModel.class);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        NBSFragmentSession.fragmentOnCreateViewEnd(NoticeOtherReadersFragment.class.getName(),
                "com.elnoren.mobile.notify.ui.NoticeOtherReadersFragment");
        return view;
    }

    /**
     * Order: super.refreshData first, then the onDataLoaded hook, then the external-reader
     * request, made only while hasLoaded is false. The 3 and the empty id are passed to
     * loadReaders as they stand.
     */
    @Override
    public void refreshData() {
        super.refreshData();
        onDataLoaded();
        if (!hasLoaded) {
            loadReaders(3,sid,"");
        }
    }

    /**
     * An empty hook called from refreshData; overriding it adds work before the external-reader
     * request.
     */
    public void onDataLoaded() {
    }

    @Override
    public BaseAdapter createAdapter() {
        // The adapter wraps dataList itself, the same list that loadReaders appends to, so
        // notifyDataSetChanged shows those additions.
        return new NoticeOtherReadersAdapter(getContext(), dataList);
    }

    @Override
    public Class<ContactPersonInfo> getDataClass() {
        return ContactPersonInfo.class;
    }

    /**
     * The helper, sid, noticeId and title are set before super.onActivityCreated, so anything the
     * base class does there already sees them. getArguments() must be non-null; a missing
     * "noticeId" reads as 0 and a missing "sid" as null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        contactHelper = new FriendFlowerLoader(getActivity());
        sid = bundle.getString("sid");
        noticeId = bundle.getInt("noticeId");


        titleBar.titleView.setText(R.string.notice_outside_readers);
        super.onActivityCreated(savedInstanceState);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                ContactPersonInfo info = (ContactPersonInfo) parent.getItemAtPosition(position);
                if (null != info) {
                    // Rows built by loadReaders carry type 11 and open the external-read screen.
                    // Every other row opens a person profile by puid and uid.
                    if (info.getType() == 11) {
                        startExternalRead(info);
                    } else {
                        startPersonChat(info);
                    }
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    @Override
    public String buildRequestUrl(String searchContent, int offset) {
        // fid is inherited; the search text and offset come from the base class's paging.
        return ApiUrls.getOtherReadersUrl(getContext(), noticeId, sid, fid, searchContent, offset);
    }


    /**
     * For each flower entry, the first person whose uid or puid matches takes its count and the
     * inner search stops, so one entry updates at most one person. A person matched by several
     * entries keeps the count of the last one.
     */
    private void applyUserFlowers(List<UserFlower> userFlowers) {
        // The loop iterates over a copy of dataList. The ContactPersonInfo objects are shared
        // with the original list, so the flower counts land on the displayed items.
        List<ContactPersonInfo> contactPersonInfoList = new ArrayList<>(dataList);

        for (UserFlower userFlower : userFlowers) {
            for (ContactPersonInfo person : contactPersonInfoList) {
                if (StringUtils3.isEqual(person.getUid(), userFlower.getUid()) ||
                        StringUtils3.isEqual(person.getPuid(), userFlower.getPuid())) {
                    person.setUserFlowerData(userFlower.getCount());
                    break;
                }
            }
        }
    }


    private void startExternalRead(ContactPersonInfo info) {
        Intent intent = new Intent(getActivity(), ExternalReadActivity.class);
        // The numeric id is sent as a string under "browserType", along with the reader's name and
        // this notice's sid.
        intent.putExtra("browserType", info.getId() + "");
        intent.putExtra("sName", info.getName());
        intent.putExtra("sid", sid);
        activity.startActivity(intent);
    }

    private void startPersonChat(ContactPersonInfo info) {
        startActivity(ProfileIntents.createProfileIntentForIds(getContext(),
                info.getPuid(),
                info.getUid()));
    }

    /**
     * 收集没有鲜花数据的阅读者
     */
    private List<ContactPersonInfo> getNonFlowerReaders() {
        // The result is a new list in dataList order, holding only readers whose flower data is
        // still null. The objects in it are the same ones the list shows.
        List<ContactPersonInfo> list = new ArrayList<>();
        List<ContactPersonInfo> newList = new ArrayList<>(dataList);
        for (ContactPersonInfo unit : newList) {
            if (unit.getUserFlowerData() == null) {
                list.add(unit);
            }
        }
        return list;
    }

    /**
     * 加载外部阅读者并追加到列表
     */
    private void loadReaders(int i, String s, String id) {
        // The loading view is hidden only when the result code is 1; for any other code it stays
        // visible.
        loadingView.setVisibility(View.VISIBLE);
        readers = viewModel.loadExternalReads(activity, String.valueOf(i), s, id);
        readers.observe(this, new Observer<TListNewData<ExternalReadListInfo>>() {
            @Override
            public void onChanged(TListNewData<ExternalReadListInfo> result) {
                if (result.getResult() == 1) {
                    loadingView.setVisibility(View.GONE);
                    DataInfo dataInfo = result.getData();
                    if (dataInfo != null){
                        List<ExternalReadListInfo> externalread_list = dataInfo.getList();
                        // A null or empty list changes nothing, so the empty view keeps whatever
                        // state it had.
                        if (externalread_list != null && externalread_list.size() > 0) {
                            for (int i = 0; i < externalread_list.size(); i++) {
                                ContactPersonInfo info = new ContactPersonInfo();
                                info.setType(11);//表示外部阅读
                                info.setId(externalread_list.get(i).getId());
                                info.setPic(externalread_list.get(i).getIcon());
                                info.setName(externalread_list.get(i).getName());
                                info.setResCount(externalread_list.get(i).getCount());

                                // Appended to the end of dataList, after whatever rows it already
                                // holds.
                                dataList.add(info);
                            }
                            emptyView.setVisibility(View.GONE);
                            // listAdapter is inherited; when it is null, the refresh is skipped.
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the span covers the base class's onCreate.
        NBSTraceEngine.startTracingInFragment(NoticeOtherReadersFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(NoticeOtherReadersFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(NoticeOtherReadersFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(NoticeOtherReadersFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeOtherReadersFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(NoticeOtherReadersFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeOtherReadersFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(NoticeOtherReadersFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeOtherReadersFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(NoticeOtherReadersFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeOtherReadersFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, NoticeOtherReadersFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
