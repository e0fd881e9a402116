/*
 * Shows a paged list of the people who have read, or not yet read, a notice, and opens a person's
 * profile when a row is tapped. The notice comes from the CacheManager entry "notice", and the
 * "read" and "kw" arguments pick the mode and the search keyword. Pull-to-refresh, load-more,
 * becoming visible and filterSuggestions all go through loadReaders. loadReaders asks
 * NoticeViewModel for one page, appends it to the persons list shared with the adapter, and
 * advances the page and lastValue cursor. Each successful page also starts fetchExternalReadCount,
 * which shows or hides the outside-readers header.
 */
package app.course.select;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.DataInfo;
import com.elnoren.mobile.notify.bean.ExternalReadListInfo;
import com.elnoren.mobile.notify.bean.ReaderList;
import com.elnoren.mobile.notify.bean.TDataReaderList;
import com.elnoren.mobile.notify.bean.TListNewData;
import com.elnoren.mobile.notify.ui.NoticeReadersActivity;
import com.elnoren.mobile.notify.ui.NoticeReadersSearchActivity;
import com.elnoren.mobile.notify.viewmodel.ExternalReadViewModel;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.mobile.notify.widget.NoticeOutsidersReadHeader;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SearchListView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.net.Resource2;
import app.base.lifecycle.ActivityLauncher;
import app.contacts.FlowerKey;
import app.contacts.event.FollowStatusEvent;
import app.contacts.load.ChatCallback;
import app.contacts.person.ContactAdapter;
import app.flower.cache.FlowerManager;
import app.mine.info.ProfileIntents;
import app.popup2.CacheManager;
import app.search.history.SearchBaseView;
import app.search.history.SearchCallback;
import app.swipeback.AppContext;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment that lists a notice's readers or non-readers and also serves as a search target. The
 * header order is the search bar, unless a search callback was set, then the outside-readers
 * header.
 */
@NBSInstrumented
public class NoticeReadersFragment extends BaseFragment  implements AdapterView.OnItemClickListener, ContactAdapter.ContactActionListener, SearchBaseView {
    /**
     * Passed to ValidateFriendActivity.startForResult; onActivityResult redraws the list only for
     * this code with RESULT_OK.
     */
    public static final int REQUEST_CODE_VALIDATE_FRIEND = 65091;
    public static final int FIRST_PAGE = 1;
    /**
     * Sent as the string "20" with every reader-list request.
     */
    public static final int PAGE_SIZE = 20;
    public NBSTraceUnit traceUnit;
    public View loadingView;

    public NoticeInfo notice;
    /**
     * Taken from the "read" argument and sent as "1" or "0". The outside-readers header can only
     * appear when this is true.
     */
    public boolean readMode;
    public ReaderListAdapter adapter;
    /**
     * Overwritten only when a page reports a positive count, so a page reporting zero keeps the
     * earlier value; unreadCount works the same way.
     */
    public int readCount ;
    public int unreadCount;
    public LoaderManager lm;
    public Activity activity;
    public SearchListView listView;
    public View searchBar;
    /**
     * Search keyword sent with each request; filterSuggestions replaces it.
     */
    public String kw;
    public ChatCallback helper;
    /**
     * Must be set through setCallback before onActivityCreated; when it is non-null the search bar
     * is not added as a list header.
     */
    public SearchCallback callback;
    public NoticeOutsidersReadHeader readHeader;
    public ExternalReadViewModel externalReadModel;
    public LiveData<TListNewData<ExternalReadListInfo>> externalReadData;
    public NoticeViewModel nv;
    /**
     * Backing list handed to the adapter. It is replaced by a new list on the first successful
     * load and on every refresh, and pages are appended to it.
     */
    public List<ContactPersonInfo> persons;
    /**
     * Set in onCreate; setUserVisibleHint ignores calls made before it.
     */
    public boolean hasInit = false;
    public Handler handler = new Handler();
    /**
     * Cursor returned with the last page. It is sent on load-more and replaced by null on refresh.
     */
    public String lastValue;
    /**
     * Number of the next page to request. A refresh resets it to 1 and each successful page adds
     * one, so after the first load it is 2.
     */
    public int page = 1;
    /**
     * Latest positive other-readers total from the reader list; fetchExternalReadCount adds it to
     * the external count.
     */
    public int otherReadersCount;
    public TextView noDataTip;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Wires the views made in onCreateView, so it relies on those fields already being set.
        lm = getLoaderManager();
        nv = ViewModelProviders.of(this).get(NoticeViewModel.class);
        helper = new ChatCallback(getActivity());

        Bundle bundle = getArguments();
        // The notice is read from the shared cache, not from the arguments; when nothing is cached
        // the field keeps its prior value.
        Object cacheObj = CacheManager.getInstance().get("notice");
        if (cacheObj != null) {
            notice = (NoticeInfo) cacheObj;
        }

        readMode = bundle.getBoolean("read");
        kw = bundle.getString("kw");

        // init runs before any addHeaderView call, so the headers are attached to an initialised
        // list.
        listView.init();
        if (callback == null) {
            listView.addHeaderView(searchBar, null, false);
        }
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NoticeReadersSearchActivity.class);
                // Puts the notice back under "notice" and copies this fragment's arguments into
                // the intent, so the search screen gets the same notice, read mode and keyword.
                CacheManager.getInstance().put("notice", notice);
                Bundle b = getArguments();
                if (b != null) {
                    intent.putExtras(b);
                }
                startActivity(intent);
            }
        });

        // Header for outside readers; it stays hidden until fetchExternalReadCount finds a
        // positive total in read mode.
        readHeader = new NoticeOutsidersReadHeader(getActivity());
        readHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putString("sid", notice.getIdCode());
                data.putInt("noticeId", notice.getId());
                // Uses the activity field stored in onAttach to open the other-readers screen for
                // this notice's id and id code.
                ActivityLauncher.startFragment(activity, NoticeOtherReadersFragment.class, data);
            }
        });
        listView.addHeaderView(readHeader);
        readHeader.hide();

        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                // Load-more passes false, so the current page number and lastValue cursor continue
                // the paging.
                loadReaders(false);
            }
        });

        listView.setOnItemClickListener(this);

        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh passes true, which restarts at page 1 and drops the cursor.
                loadReaders(true);
            }
        });

        // The first load is a non-refresh call, but page starts at 1 and lastValue at null, so it
        // fetches the first page.
        loadingView.setVisibility(View.VISIBLE);
        loadReaders(false);
    }

    /**
     * Rewrites each avatar URL's "psize=100_100c" to the pixel size of 60dp. At a density of 3
     * that gives "psize=180_180c". URLs already rewritten no longer contain the token, so repeat
     * calls after each page leave them as they are.
     */
    private void adjustPicSizes() {
        if (persons == null) {
            return;
        }

        for (int i = 0; i < persons.size(); i++) {
            ContactPersonInfo personInfo = persons.get(i);
            String pic = personInfo.getPic();
            if (pic != null && pic.contains("psize=100_100c")) {
                personInfo.setPic(pic.replace("psize=100_100c", "psize=" + DensityUtils.dp2px(AppContext.getContext(), 60.0F) + "_" + DensityUtils.dp2px(AppContext.getContext(), 60.0F) + "c"));
            }
        }
    }

    /**
     * 加载阅读者
     */
    private void loadReaders(final boolean refresh) {
        // Step Ⅰ 检查当前的Activity状态
        if (CommonUtils2.isActivityDestroyed(getContext())) {
            // Nothing is fetched once the host is destroyed.
            return;
        }
        // Step Ⅱ 更新当前的界面刷新效果
        noDataTip.setVisibility(View.GONE);

        if (refresh) {
            // On refresh the page goes back to 1 and the cursor argument below becomes null;
            // load-more keeps both.
            page = 1;
        }
        // Every call observes a new LiveData with this fragment as lifecycle owner. Arguments are
        // notice id, id code, "1" or "0" for read mode, keyword, cursor, page size and page.
        nv.fetchReaderList("" + notice.getId(), notice.getIdCode(),
                readMode ? "1" : "0", kw, refresh ? null : lastValue, "" + PAGE_SIZE, "" + page)
                .observe(this, new Observer<Resource2<TDataReaderList>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataReaderList> response) {

                        // Success and loading states are handled; any other state hides the
                        // loading view and completes the refresh and load-more indicators.
                        if (response.isSuccess()) {
                            if (CommonUtils2.isActivityDestroyed(getActivity())) {
                                return;
                            }
                            loadingView.setVisibility(View.GONE);
                            final TDataReaderList tdata = response.data;
                            // A success without a body only shows a toast and returns; the refresh
                            // and load-more indicators are left as they are.
                            if (tdata == null) {
                                if (persons == null || persons.isEmpty()) {
                                }
                                ToastUtils2.showToast(getActivity(), "数据加载失败了");
                                return;
                            }
                            // A result of 1 means the page carries data; any other value goes to
                            // the error branch below.
                            if (tdata.getResult() == 1) {
                                final ReaderList readerList = tdata.getData();
                                if (readerList == null) {
                                    return;
                                }
                                if (readerList.getCount_read() > 0) {
                                    readCount = readerList.getCount_read();
                                }
                                if (readerList.getCount_noread() > 0) {
                                    unreadCount = readerList.getCount_noread();
                                }
                                if (readerList.getOtherReadersCount() > 0) {
                                    otherReadersCount = readerList.getOtherReadersCount();
                                }
                                // Started again for every successful page, with the other-readers
                                // total that is known so far as the base count.
                                fetchExternalReadCount(3, notice.getIdCode(), "1", otherReadersCount);
                                // Passes the counts up only when the host is
                                // NoticeReadersActivity.
                                if (getActivity() instanceof NoticeReadersActivity) {
                                    NoticeReadersActivity activity = (NoticeReadersActivity) getActivity();
                                    activity.setReadCount(readCount);
                                    activity.setUnreadCount(unreadCount);
                                }
                                //data list
                                if (persons == null || refresh) {
                                    // The first time, the adapter is created around this list.
                                    // Later, the adapter is pointed at the new list and the view
                                    // scrolls to the top.
                                    persons = new ArrayList<>();
                                    if (adapter == null) {
                                        adapter = new ReaderListAdapter(getActivity(), persons);
                                        listView.setAdapter(adapter);
                                        adapter.setChatCallback(helper);
                                        adapter.setContactActionListener(NoticeReadersFragment.this);
                                    } else {
                                        listView.setSelection(0);
                                        adapter.setPersons(persons);
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                List<ContactPersonInfo> list = readerList.getList();
                                if (list != null) {
                                    // Iterates backwards so removing an entry does not shift the
                                    // indices still to be visited. It drops null entries and
                                    // entries without a uid.
                                    for (int i = list.size() - 1; i >= 0; i--) {
                                        ContactPersonInfo personInfo = list.get(i);
                                        if (personInfo == null
                                                || TextUtils.isEmpty(personInfo.getUid())) {
                                            list.remove(i);
                                        }
                                    }
                                    persons.addAll(list);
                                    adjustPicSizes();
                                    // Runs after the page is appended and avatar sizes are
                                    // adjusted, but before the adapter is told.
                                    onDataLoaded();
                                    adapter.notifyDataSetChanged();
                                }

                                if (persons.size() > 0) {
                                    noDataTip.setVisibility(View.GONE);
                                } else {
                                    noDataTip.setVisibility(View.VISIBLE);
                                }

                                // A lastPage of 1 stops further load-more calls; any other value
                                // allows them.
                                if (readerList.getLastPage() == 1) {
                                    listView.setHasMoreData(false);
                                } else {
                                    listView.setHasMoreData(true);
                                }

                                adapter.notifyDataSetChanged();
                                // An empty result ends the refresh, hides the footer and the
                                // search bar, and shows the no-data text.
                                if (persons.isEmpty()) {
                                    listView.onRefreshComplete();
                                    listView.hideFooter();
                                    searchBar.setVisibility(View.GONE);
                                    noDataTip.setText(getString(R.string.has_no_data));
                                } else {
                                    // The load-more completion is posted 100 ms later instead of
                                    // being called directly.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            listView.onLoadComplete(true, null);
                                        }
                                    }, 100);
                                }

                                if (listView.isRefreshing()) {
                                    listView.onRefreshComplete();
                                }
                                // The cursor and page advance only after a successful page, so a
                                // failed load-more retries the same page.
                                lastValue = readerList.getLastValue();
                                page++;
                            } else {
                                // With nothing yet listed, the error is not shown at all.
                                if (persons == null || persons.isEmpty()) {
                                    return;
                                }
                                if (!TextUtils.isEmpty(tdata.getErrorMsg())) {
                                    ToastUtils2.showToast(getActivity(), tdata.getErrorMsg());
                                } else {
                                    ToastUtils2.showToast(getActivity(), "数据加载失败了");
                                }
                                // 加载到最后一页后，提示无更多数据
                                if (tdata.getResult() == 0 && tdata.getErrorCode() == -1) {
                                    // Stops further paging when the server reports result 0 with
                                    // error code -1.
                                    listView.setHasMoreData(false);
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            listView.onLoadComplete(true, null);
                                        }
                                    }, 100);

                                }
                            }
                        } else if (response.isLoading()) {
                            // The loading state also hides the full-screen loading view; pull and
                            // footer indicators still show progress.
                            loadingView.setVisibility(View.GONE);
                        } else {
                            // Any state that is neither success nor loading completes the refresh
                            // and load-more indicators so they do not stay stuck.
                            if (CommonUtils2.isActivityDestroyed(getActivity())) {
                                return;
                            }
                            loadingView.setVisibility(View.GONE);
                            if (listView.isRefreshing()) {
                                listView.onRefreshComplete();
                            }
                            listView.onLoadComplete(true, null);
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_VALIDATE_FRIEND && resultCode == Activity.RESULT_OK) {
            // Only redraws the rows with the data already held; nothing is reloaded.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the outside-readers header click and for fetchExternalReadCount.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasInit = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent; the search bar is inflated separately so
        // onActivityCreated can add it as a list header.
        View view = inflater.inflate(R.layout.fragment_notify_readers, null);
        // Created here so it exists before any page triggers fetchExternalReadCount.
        externalReadModel = ViewModelProviders.of(this).get(ExternalReadViewModel.class);
        this.listView = view.findViewById(R.id.lvUser);
        this.noDataTip = view.findViewById(R.id.tvNoDataTip);
        this.loadingView = view.findViewById(R.id.viewLoading);
        searchBar = inflater.inflate(R.layout.search_bar_normal, null);
        return view;
    }

    @Override
    public void onDestroy() {
        // Drops the shared notice when the fragment is destroyed.
        CacheManager.getInstance().remove("notice");
        super.onDestroy();
    }

    @Subscribe
    public void onFollowStatusUpdate(FollowStatusEvent e) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows were added with null data, so they give null here and are ignored.
        ContactPersonInfo person = (ContactPersonInfo) parent.getItemAtPosition(position);
        if (person != null) {
            openPersonProfile(person);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // After onCreate, becoming visible always reloads from the first page.
        if (!hasInit) {
            return;
        }
        if (isVisibleToUser) {
            loadReaders(true);
            if (adapter == null) {
                return;
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void filterSuggestions(String filter) {
        if (persons != null) {
            persons.clear();
            adapter.notifyDataSetChanged();
        }
        kw = filter;
        listView.setSelection(0);
        loadReaders(true);
    }

    @Override
    public void setCallback(SearchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void showSearchHistory() {
    }

    /**
     * 点击的时候跳转用户主页
     */
    private void openPersonProfile(ContactPersonInfo person) {
        // The profile is opened by both puid and uid.
        Intent intent = ProfileIntents.createProfileIntentForIds(getContext(), person.getPuid(), person.getUid());
        startActivity(intent);
    }

    /**
     * Fills in cached flower counts and returns the comma-separated puids of persons still without one.
     */
    public String getPuidsWithoutFlowers(List<ContactPersonInfo> list) {
        // Iterates over a copy of the list. Persons that already have flower data are skipped,
        // cached counts are filled in, and the rest are joined by puid. Two uncached persons with
        // puids "a" and "b" give "a,b"; with none the result is an empty string.
        StringBuilder builder = new StringBuilder();
        for (ContactPersonInfo info : new ArrayList<>(list)) {
            if (info.getUserFlowerData() == null) {
                FlowerKey key = new FlowerKey(info.getUid(), info.getPuid());
                UserFlower flower = FlowerManager.getInstance().getFlower(key);
                if (flower != null) {
                    info.setUserFlowerData(flower.getCount());
                    continue;
                }
                builder.append(info.getPuid());
                builder.append(",");
            }
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * Copies each flower's count onto the person matching its uid or puid.
     */
    public void applyUserFlowers(List<ContactPersonInfo> list, List<UserFlower> flowers) {
        // Stores every flower in FlowerManager, then gives its count to the first person in a copy
        // of the list whose uid or puid matches. A missing uid or puid on that person is filled
        // from the flower, and the break means one flower updates at most one person.
        List<ContactPersonInfo> copy = new ArrayList<>(list);
        for (UserFlower flower : flowers) {
            FlowerManager.getInstance().putFlower(new FlowerKey(flower.getUid(), flower.getPuid()), flower);
            for (ContactPersonInfo info : copy) {
                // A person is skipped only when neither the uid nor the puid matches.
                if (!StringUtils3.isEqual(info.getUid(), flower.getUid()) && !StringUtils3.isEqual(info.getPuid(), flower.getPuid())) {
                    continue;
                }
                if (StringUtils3.isEmpty(info.getPuid())) {
                    info.setPuid(flower.getPuid());
                }
                if (StringUtils3.isEmpty(info.getUid())) {
                    info.setUid(flower.getUid());
                }
                info.setUserFlowerData(flower.getCount());
                break;
            }
        }
    }

    @Override
    public void requestFriendValidation(ContactPersonInfo person, boolean asFriend) {
        // The last argument is the negation of asFriend.
        ValidateFriendActivity.startForResult(getActivity(), REQUEST_CODE_VALIDATE_FRIEND, person.getPuid(), !asFriend);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Empty hook, called each time a non-null page list has been appended.
     */
    public void onDataLoaded() {

    }

    /**
     * Loads the external read data and shows the header with baseCount plus the data's all-count.
     * A base of 2 and an all-count of 3 give "5". The header is shown only in read mode with a
     * positive total.
     */
    private void fetchExternalReadCount(int id, String sid, String objectType, final int baseCount) {
        externalReadData = externalReadModel.loadExternalReads(
                activity,
                "" + id,
                sid,
                objectType);
        externalReadData.observe(this, new Observer<TListNewData<ExternalReadListInfo>>() {
            @Override
            public void onChanged(@Nullable TListNewData<ExternalReadListInfo> tData) {
                // When the result is not 1 or there is no data, the header keeps whatever state it
                // had.
                if (tData.getResult() == 1) {
                    DataInfo data = tData.getData();
                    if (data != null) {
                        int count = baseCount + data.getAllCount();
                        if (count > 0 && readMode) {
                            // 设置数量
                            readHeader.show();
                            readHeader.setReaderCount(count + "");
                        } else {
                            readHeader.hide();
                        }
                    }
                }
            }
        });
    }
}
