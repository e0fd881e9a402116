/*
 * Shows a list of rows about one user profile (subjects, actions, notes, follows, subscriptions,
 * reading time, managed and joined groups) and opens the matching screen when a row is tapped.
 * When the view is created it reads the profile and optional count data from the arguments, loads
 * a per-account visibility config from preferences, builds the row maps, attaches them to a
 * RecyclerView and starts fetching the follow relation from the view model. Counts come either
 * from the arguments or from an account-info request, and are written into the same row maps
 * before the adapter is refreshed. A tap on another user's subscription row can wait for the
 * follow relation or a share-files check; the waiting row is kept in pendingItem and run again
 * once the relation arrives.
 */
package app.person.list;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.login.model.AboutOtherConfig;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.personalInfo.AboutHisFooter;
import com.elnoren.mobile.login.viewmodel.UserAboutViewModel;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ui.MyFollowToFollowMeActivity;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.api.ApiUrls;
import app.attention.fragment.ActionRecordFragment;
import app.base.BackHandler;
import app.base.BaseFragment;
import app.net.Resource2;
import app.util2.ToastUtils2;
import app.image3.PreferenceUtils;
import app.base2.util.StringUtils2;
import app.contacts.ContactManager2;
import app.course.create.CollectionListFragment;
import app.course.create.SubjectListFragment;
import app.imaging.GsonProvider;
import app.launch.account.AccountInfoManager;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import errors.ErrorMessages;
import note.detail.NoteDetailPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The annotation and the session calls in the lifecycle overrides report this fragment to a
 * performance-tracing agent. Back presses reach the fragment through the BackHandler interface.
 */
@NBSInstrumented
public class UserActivesFragment extends BaseFragment implements BackHandler {

    /**
     * Relation codes used by followerState, followedState and relationState(). RELATION_NONE (-1)
     * is also the starting value, meaning the relation has not been loaded yet.
     */
    public final static int RELATION_NONE = -1;
    public final static int RELATION_ONE_WAY = 0;
    public final static int RELATION_MUTUAL = 1;
    /**
     * Argument key under which the UserProfile is stored as a Serializable.
     */
    public final static String KEY_USER = "user";
    /**
     * Row tags. Each row map's "tag" entry holds one of these, and updateCounts, handleItemClick
     * and the adapter branch on it.
     */
    public final static String TAG_SUBJECT = "hisSubject";
    public final static String TAG_NOTE = "hisNote";
    public final static String TAG_ATTENTION = "myAttent";
    public final static String TAG_READ_TIME = "readTime";
    public final static String TAG_ACTION = "hisAction";
    public final static String TAG_SUBSCRIPTION = "hisSubscrip";
    public final static String TAG_ADDED_GROUP = "addedGroup";
    public final static String TAG_MANAGE_GROUP = "manageGroup";

    /**
     * Cached in onAttach; the click and navigation methods use it to start activities and show
     * toasts.
     */
    public Activity activity;
    public CToolbar topBar;
    public RecyclerView recyclerView;
    public View loadingView;
    public TextView loadingText;
    public UserAboutViewModel viewModel;
    public AccountInfoManager flowerRepository;
    public ContactManager2 nameHelper;
    public UserFlower userFlower;

    public UserProfile userProfile;
    /**
     * Row models with the keys "tag", "name", "count" (a String) and "isShowArrow" (a Boolean).
     * The adapter holds this same list, so updateCounts changes the maps in place and then only
     * needs to notify the adapter.
     */
    public ArrayList<HashMap<String, Object>> itemList;
    public HeaderWrapperAdapter wrapperAdapter;
    public AboutHisFooter footer;
    public AboutOtherConfig aboutConfig;
    /**
     * Set while an attention request is in flight, so observeAttention does not register a second
     * observer for the same load.
     */
    public boolean attentionLoading;
    /**
     * Start at RELATION_NONE and are set to MUTUAL or ONE_WAY only by a successful attention
     * response. Until then relationState() reports RELATION_NONE.
     */
    public int followerState = -1;
    public int followedState = -1;
    /**
     * A row tap that is waiting for the follow relation. The attention observer runs it again
     * through handleItemClick on success, or drops it on failure.
     */
    public HashMap<String, Object> pendingItem;
    public NBSTraceUnit traceUnit;

    /**
     * Inner adapter over itemList, wrapped by wrapperAdapter. updateCounts notifies this one
     * directly.
     */
    public ActivesAdapter itemAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that the superclass work is included in the
        // measured span.
        NBSTraceEngine.startTracingInFragment(UserActivesFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(UserActivesFragment.class.getName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Resolves the activity, the singletons and the view model here, before onViewCreated
        // needs them. The view model comes from ViewModelProviders.of(this), so it is scoped to
        // this fragment.
        this.activity = getActivity();
        flowerRepository = AccountInfoManager.getInstance();
        nameHelper = ContactManager2.getInstance(this.activity);
        viewModel = ViewModelProviders.of(UserActivesFragment.this).get(UserAboutViewModel.class);
    }

    @Override
    public boolean onBackPressed() {
        // Sets an OK result on the host activity, with the profile stored under "userProfile"
        // inside an "args" bundle, so whoever started the activity gets it back. Returns false.
        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putSerializable("userProfile", userProfile);
        intent.putExtra("args", data);
        activity.setResult(Activity.RESULT_OK, intent);
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(UserActivesFragment.class.getName(), "com.elnoren.mobile.login.personalInfo.PersonAboutFragment", container);
        // Inflates with no parent, then initView caches the toolbar, list and loading views that
        // later callbacks use.
        View view = inflater.inflate(R.layout.fragment_user_his_actives, null);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(UserActivesFragment.class.getName(), "com.elnoren.mobile.login.personalInfo.PersonAboutFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The profile must be present. Without it the activity is finished, and none of the
        // loading below runs, since every step reads userProfile.
        Bundle args = getArguments();
        if (args != null) {
            userProfile = (UserProfile) args.getSerializable(KEY_USER);
            userFlower = args.getParcelable("userFlowerData");
        }
        if (userProfile == null) {
            ToastUtils2.show(activity, "用户数据为空");
            getActivity().finish();
            return;
        }

        // Order matters here. The config must load before buildItems, because the visibility
        // checks read aboutConfig when they set each row's arrow. The adapter needs itemList to
        // exist. updateCounts needs both itemList and itemAdapter.
        loadAboutOthersConfig();
        buildItems();
        setupAdapter();
        observeAttention();
        // Counts passed in the arguments are used directly. Otherwise they are requested from the
        // server.
        if (userFlower == null) {
            loadFlower();
        } else {
            updateCounts(userFlower.getCount());
        }
    }

    private void loadAboutOthersConfig() {
        // The preference key is the current account's fid followed by "_splash_promotion_data", or
        // the bare suffix for a guest. So each logged-in account reads its own cached JSON.
        String key = !AccountManager.getInstance().isGuest() ? AccountManager.getInstance().getCurrentAccount().getFid() + "_splash_promotion_data" : "splash_promotion_data";
        String json = PreferenceUtils.getString(getContext(), key, (String) null);
        // Expects JSON shaped like {"data":{"aboutOthersConfig":"<json string>"}} and parses the
        // inner string into AboutOtherConfig. Any exception, such as a missing preference or a
        // missing "data" object, is only printed and leaves aboutConfig unchanged. A null config
        // makes every visibility check show its row.
        try {
            JSONObject jsonObject = new JSONObject(json);
            String aboutOthersConfig = jsonObject.optJSONObject("data").optString("aboutOthersConfig");
            Gson gson = GsonProvider.getGson();
            aboutConfig = !(gson instanceof Gson) ? gson.fromJson(aboutOthersConfig, AboutOtherConfig.class)
                    : NBSGsonInstrumentation.fromJson(gson, aboutOthersConfig, AboutOtherConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView(View root) {
        topBar = (CToolbar) root.findViewById(R.id.topBar);
        topBar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View v) {
                // Only the toolbar's left action is handled. It sends the press to the activity,
                // which in turn reaches onBackPressed above.
                if (v == toolbar.getLeftAction()) {
                    activityOf(UserActivesFragment.this).onBackPressed();
                }
            }
        });
        recyclerView = (RecyclerView) root.findViewById(R.id.lvItem);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        loadingView = root.findViewById(R.id.pbWait);
        loadingText = (TextView) root.findViewById(R.id.tvLoading);

        // With no arguments the toolbar keeps its layout visibility. With arguments it is shown,
        // titled with "activityTitle", only when "isShowTopBar" is true.
        if (getArguments() != null) {
            boolean isShowTopBar = getArguments().getBoolean("isShowTopBar");
            if (isShowTopBar) {
                topBar.setVisibility(View.VISIBLE);
                String activityTitle = getArguments().getString("activityTitle");
                topBar.setTitle(activityTitle);
            } else {
                topBar.setVisibility(View.GONE);
            }
        }
    }

    private void observeAttention() {
        // If an attention request is already running, its observer will update the state, so
        // nothing new is registered.
        if (this.attentionLoading) return;
        viewModel.getAttentionState(userProfile.getUid(), userProfile.getPuid()).observe(this, new Observer<Resource2<ResponseResult<AttentionState>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult<AttentionState>> v) {
                // When the request loads, the relation is stored, and any waiting row tap runs
                // again through handleItemClick. For example, isFollower=true and isFollowed=false
                // give followerState=1 and followedState=0, which relationState() turns into
                // RELATION_ONE_WAY. pendingItem is cleared after the replay so that a later
                // emission does not replay it a second time.
                if (v.isLoading()) {
                    attentionLoading = true;
                } else if (v.isSuccess()) {
                    ResponseResult<AttentionState> data = v.data;
                    if (data != null && data.getResult() == 1) {
                        AttentionState attentionState = data.getData();
                        followerState = attentionState.isFollower() ? RELATION_MUTUAL : RELATION_ONE_WAY;
                        followedState = attentionState.isFollowed() ? RELATION_MUTUAL : RELATION_ONE_WAY;
                        if (pendingItem != null) {
                            applyPendingItem(UserActivesFragment.this, pendingItem);
                            pendingItem = null;
                        }
                    } else {
                        // A response with a result other than 1, or no data, drops the waiting tap
                        // without showing a message.
                        if (pendingItem != null) {
                            pendingItem = null;
                        }
                    }
                    attentionLoading = false;
                } else if (v.isError()) {
                    // handle the error
                    if (pendingItem != null) {
                        pendingItem = null;
                    }
                    attentionLoading = false;
                }
            }
        });
    }

    private void loadFlower() {
        // Guests get no counts request, so the rows keep their empty count text.
        if (AccountManager.getInstance().isGuest()) return;
        Account self = AccountManager.getInstance().getCurrentAccount();
        // Requests count data for the viewed profile's puid on behalf of the logged-in account's
        // puid.
        flowerRepository.requestUserFlower(this, self.getPuid(), userProfile.getPuid(), new AccountInfoManager.FlowerCallback() {
            @Override
            public void onSuccess(List<UserFlower> ufs) {
                // The loading view is hidden on success and on failure. Only the first UserFlower
                // in a non-empty list is kept, and its count data fills the rows.
                loadingViewOf(UserActivesFragment.this).setVisibility(View.GONE);
                if (ufs != null && !ufs.isEmpty()) {
                    setFlower(UserActivesFragment.this, ufs.get(0));
                    applyFlowerData(UserActivesFragment.this, flowerOf(UserActivesFragment.this).getCount());
                }
            }

            @Override
            public void onFailure(String error) {
                loadingViewOf(UserActivesFragment.this).setVisibility(View.GONE);
            }
        });
    }

    private void buildItems() {
        String tag;
        String specialName;
        String noteName;
        String collectionName;
        String pvName;
        String followName;
        String readName;
        String topicName;
        String manageGroupName;
        String addedGroupName;
        String actionsName;
        // Picks one label set for your own profile, and otherwise picks by the viewed user's sex
        // (0, 1, or any other value). All eleven names are set in every branch. addedGroupName is
        // set twice in each branch, and the second value is the one used.
        boolean isSelf = isOwnProfile(userProfile);
        if (isSelf) {
            specialName = getString(R.string.something_xuexitong_myownsubjects);
            noteName = getString(R.string.something_xuexitong_mynote);
            addedGroupName = getString(R.string.something_xuexitong_myjoingroups);
            collectionName = getString(R.string.something_xuexitong_mycollection);
            pvName = getString(R.string.something_xuexitong_myAction);
            followName = getString(R.string.something_xuexitong_myAttention);
            readName = getString(R.string.something_xuexitong_myReadTime);
            topicName = getString(R.string.something_xuexitong_myTopic);
            manageGroupName = getString(R.string.something_xuexitong_myManagedGroup);
            addedGroupName = getString(R.string.something_xuexitong_myAddedGroup);
            actionsName = getString(R.string.something_xuexitong_myActions);
        } else if (userProfile.getSex() == 0) {
            specialName = getString(R.string.something_xuexitong_herownsubjects);
            noteName = getString(R.string.something_xuexitong_hernote);
            addedGroupName = getString(R.string.something_xuexitong_herjoingroups);
            collectionName = getString(R.string.something_xuexitong_hercollection);
            followName = getString(R.string.something_xuexitong_herAttention);
            pvName = getString(R.string.something_xuexitong_herAction);
            readName = getString(R.string.something_xuexitong_herReadTime);
            topicName = getString(R.string.something_xuexitong_herTopic);
            manageGroupName = getString(R.string.something_xuexitong_herManagedGroup);
            addedGroupName = getString(R.string.something_xuexitong_herAddedGroup);
            actionsName = getString(R.string.something_xuexitong_herActions);

        } else if (userProfile.getSex() == 1) {
            specialName = getString(R.string.something_xuexitong_hisownsubjects);
            noteName = getString(R.string.something_xuexitong_hisnote);
            addedGroupName = getString(R.string.something_xuexitong_hisjoingroups);
            collectionName = getString(R.string.something_xuexitong_hiscollection);
            pvName = getString(R.string.something_xuexitong_hisAction);
            followName = getString(R.string.something_xuexitong_hisAttention);
            readName = getString(R.string.something_xuexitong_hisReadTime);
            topicName = getString(R.string.something_xuexitong_hisTopic);
            manageGroupName = getString(R.string.something_xuexitong_hisManagedGroup);
            addedGroupName = getString(R.string.something_xuexitong_hisAddedGroup);
            actionsName = getString(R.string.something_xuexitong_hisActions);
        } else {
            specialName = getString(R.string.something_xuexitong_himownsubjects);
            noteName = getString(R.string.something_xuexitong_himnote);
            addedGroupName = getString(R.string.something_xuexitong_himjoingroups);
            collectionName = getString(R.string.something_xuexitong_himcollection);
            pvName = getString(R.string.something_xuexitong_taAction);
            followName = getString(R.string.something_xuexitong_taAttention);
            readName = getString(R.string.something_xuexitong_taReadTime);
            topicName = getString(R.string.something_xuexitong_taTopic);
            manageGroupName = getString(R.string.something_xuexitong_taManagedGroup);
            addedGroupName = getString(R.string.something_xuexitong_taAddedGroup);
            actionsName = getString(R.string.something_xuexitong_taActions);
        }
        // Builds eight rows in display order: subject, action, note, attention, subscription, read
        // time, managed groups, added groups. Counts start as "" until updateCounts fills them.
        // isShowArrow marks rows that open something: action and read-time rows only for your own
        // profile, and the rest according to the config checks.
        itemList = new ArrayList<>();
        HashMap<String, Object> item = new HashMap<>();
        tag = TAG_SUBJECT;
        item.put("tag", tag);
        item.put("name", specialName);
        item.put("count", "");
        item.put("isShowArrow", isSubjectVisible(isSelf));
        itemList.add(item);

        item = new HashMap<>();
        tag = TAG_ACTION;
        item.put("tag", tag);
        item.put("name", pvName);
        item.put("count", "");
        item.put("isShowArrow", isSelf);
        itemList.add(item);

        item = new HashMap<>();
        tag = TAG_NOTE;
        item.put("tag", tag);
        // The note row is labelled with actionsName. noteName is not used in the rows.
        item.put("name", actionsName);
        item.put("count", "");
        item.put("isShowArrow", isNoteVisible(isSelf));
        itemList.add(item);

        item = new HashMap<>();
        tag = TAG_ATTENTION;
        item.put("tag", tag);
        item.put("name", followName);
        item.put("count", "");
        item.put("isShowArrow", isFollowersVisible(isSelf));
        itemList.add(item);

        item = new HashMap<>();
        tag = TAG_SUBSCRIPTION;
        item.put("tag", tag);
        item.put("name", collectionName);
        item.put("count", "");
        item.put("isShowArrow", isSubscribeVisible(isSelf));
        itemList.add(item);

        item = new HashMap<>();
        tag = TAG_READ_TIME;
        item.put("tag", tag);
        item.put("name", readName);
        item.put("count", "");
        item.put("isShowArrow", isSelf);
        itemList.add(item);

        item = new HashMap<>();
        tag = TAG_MANAGE_GROUP;
        item.put("tag", tag);
        item.put("name", manageGroupName);
        item.put("count", "");
        item.put("isShowArrow", isManageGroupVisible(isSelf));
        itemList.add(item);

        item = new HashMap<>();
        tag = TAG_ADDED_GROUP;
        item.put("tag", tag);
        item.put("name", addedGroupName);
        item.put("count", "");
        item.put("isShowArrow", isAddedGroupVisible(isSelf));
        itemList.add(item);
    }

    private void setupAdapter() {
        // The row adapter is wrapped by HeaderWrapperAdapter, and the wrapper is what the
        // RecyclerView sees.
        itemAdapter = new ActivesAdapter(itemList);
        wrapperAdapter = new HeaderWrapperAdapter(itemAdapter);
        recyclerView.setAdapter(wrapperAdapter);
    }

    /**
     * Combines the two relation states. Both MUTUAL gives MUTUAL. Both NONE (not loaded) gives
     * NONE. Any other mix gives ONE_WAY. For example, follower=1 and followed=0 gives ONE_WAY.
     */
    private int relationState() {
        int r;
        if (this.followerState == RELATION_MUTUAL && this.followedState == RELATION_MUTUAL) {
            r = RELATION_MUTUAL;
        } else if (this.followerState == RELATION_NONE && this.followedState == RELATION_NONE) {
            r = RELATION_NONE;
        } else {
            r = RELATION_ONE_WAY;
        }
        return r;
    }

    /**
     * The visibility checks below share one rule. Your own profile always shows the row. Another
     * user's row is hidden only when the config has loaded and its flag for that row is 0.
     */
    private boolean isSubjectVisible(boolean isSelf) {
        if (!isSelf && aboutConfig != null && aboutConfig.getShowSpecialList() == 0) return false;
        return true;
    }

    private boolean isNoteVisible(boolean isSelf) {
        if (!isSelf && aboutConfig != null && aboutConfig.getShowNewestNote() == 0)
            return false;
        return true;
    }

    private boolean isAddedGroupVisible(boolean isSelf) {
        if (!isSelf && aboutConfig != null && aboutConfig.getShowJoinCircles() == 0)
            return false;
        return true;
    }

    private boolean isManageGroupVisible(boolean isSelf) {
        if (!isSelf && aboutConfig != null && aboutConfig.getShowManageCircles() == 0)
            return false;
        return true;
    }

    private boolean isSubscribeVisible(boolean isSelf) {
        if (!isSelf && aboutConfig != null && aboutConfig.getShowsubscribe() == 0) return false;
        return true;
    }

    private boolean isFollowersVisible(boolean isSelf) {
        if (!isSelf && aboutConfig != null && aboutConfig.getShowFollowers() == 0) return false;
        return true;
    }

    /**
     * Copies the viewed profile into an Account for screens that take an Account. It returns null
     * only when userProfile is null, which onViewCreated rules out. rights is narrowed to int.
     */
    private Account buildCurrentAccount() {
        Account account = null;
        if (userProfile != null) {
            account = new Account();
            account.setUid(userProfile.getUid());
            account.setName(userProfile.getName());
            account.setSex(userProfile.getSex());
            account.setPic(userProfile.getPic());
            account.setFid(userProfile.getFid());
            account.setDept(userProfile.getDept());
            account.setRights((int) userProfile.getRights());
            account.setEmail(userProfile.getEmail());
            account.setPhone(userProfile.getPhone());
            account.setPuid(userProfile.getPuid());
        }
        return account;
    }

    /**
     * Maps each row's tag to a count field. A tag with no field (the managed-groups row) or a
     * negative value shows "0". The read-time row is instead formatted from getReadDuration()
     * split by 60. For example, 135 gives "2" plus the hour string plus " 15" plus the minute
     * string. 45 gives "45" plus the minute string. 120 gives "2" plus the hour string and a
     * trailing space. 0 or less gives "0".
     */
    private void updateCounts(UserFlowerData flowerData) {
        if (flowerData == null) return;
        for (HashMap<String, Object> item : itemList) {
            String count = "0";
            int number = -1;
            String tag = (String) item.get("tag");
            if (TAG_SUBJECT.equals(tag)) {
                number = flowerData.getMySpecialCount();
            } else if (TAG_NOTE.equals(tag)) {
                number = flowerData.getNoteCount();
            } else if (TAG_ADDED_GROUP.equals(tag)) {
                number = flowerData.getCircleCount();
            } else if (TAG_SUBSCRIPTION.equals(tag)) {
                number = flowerData.getSubCount();
            } else if (TAG_ACTION.equals(tag)) {
                number = flowerData.getPv();
            } else if (TAG_ATTENTION.equals(tag)) {
                number = flowerData.getFolowCount();
            } else if (TAG_READ_TIME.equals(tag)) {
                int hour = flowerData.getReadDuration() / 60;
                int min = flowerData.getReadDuration() % 60;
                if (flowerData.getReadDuration() > 0) {
                    if (hour < 1) {
                        count = min + activity.getString(R.string.persioninfo_userflower_min);
                    } else {
                        count = hour + activity.getString(R.string.persioninfo_userflower_hour) + " ";
                        if (min > 0) count += min + activity.getString(R.string.persioninfo_userflower_min);
                    }
                }
                item.put("count", count);
                // The read-time row has already set its own text, so the numeric formatting below
                // is skipped for it.
                continue;
            }
            if (number < 0) {
                item.put("count", "0");
            } else {
                item.put("count", number + "");
            }
        }
        // Notifies only the inner adapter, after every map has been updated.
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Dispatches a click on a list item according to its tag.
     *
     * @param item the item
     */
    private void handleItemClick(HashMap<String, Object> item) {
        // The relation and ownership are computed again on every tap. Each branch checks its
        // visibility rule again, so a hidden row does nothing when tapped.
        int relation = relationState();
        boolean isSelf = isOwnProfile(userProfile);

        String tag = (String) item.get("tag");
        if (TAG_SUBJECT.equals(tag)) {
            // The count strings passed on hold the values written by updateCounts, or "" before
            // counts arrive. The openers read "" as 0.
            if (isSubjectVisible(isSelf)) openSubjectList((String) item.get("count"));
        } else if (TAG_NOTE.equals(tag)) {
            if (isNoteVisible(isSelf)) openNoteTopic((String) item.get("name"));
        } else if (TAG_ADDED_GROUP.equals(tag)) {
            if (isAddedGroupVisible(isSelf))
                openAddedGroups((String) item.get("count"), (String) item.get("name"));
        } else if (TAG_SUBSCRIPTION.equals(tag)) {
            if (isSubscribeVisible(isSelf)) {
                // Your own collection opens directly. For another user, a mutual relation starts
                // the share-files check. An unknown relation first fetches it and keeps this row
                // to run again. A one-way relation only shows a toast.
                if (isSelf) {
                    openCollection(isSelf);
                } else {
                    if (relation == RELATION_MUTUAL) {
                        loadShareFiles();
                        pendingItem = item;
                    } else if (relation == RELATION_NONE) {
                        // load attention data
                        observeAttention();
                        pendingItem = item;
                    } else {
                        ToastUtils2.show(activity, "相互关注才可以看哦");
                    }
                }
            }
        } else if (TAG_ACTION.equals(tag)) {
            if (isSelf) {
                // The action row works only on your own profile. A blank or non-numeric count
                // stays 0. Both outcomes open the action screen; a zero count also shows a prompt
                // toast first.
                String countValue = (String) item.get("count");
                int count = 0;
                try {
                    if (!StringUtils2.isBlank(countValue)) {
                        count = Integer.parseInt(countValue);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (count > 0) {
                    openActions(isSelf);
                } else {
                    ToastUtils2.show(activity, "快去使用吧");
                    openActions(isSelf);
                }
            }
        } else if (TAG_ATTENTION.equals(tag)) {
            if (isFollowersVisible(isSelf)) openFollowPage(isSelf);
        } else if (TAG_READ_TIME.equals(tag)) {
            if (isSelf) openReadDurationPage();
        } else if (TAG_MANAGE_GROUP.equals(tag)) {
            if (isManageGroupVisible(isSelf))
                openManagedGroups((String) item.get("count"), (String) item.get("name"));
        }
    }

    private void loadShareFiles() {
        // Loading shows the overlay with a waiting message. Success passes the response to
        // handleShareResult, which hides the overlay. An error hides the overlay and shows a toast
        // with the message from ErrorMessages.
        viewModel.getShareFileState(userProfile.getUid(), userProfile.getPuid()).observe(this, new Observer<Resource2<ResponseResult<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult<String>> v) {
                if (v.isLoading()) {
                    ((TextView) loadingViewOf(UserActivesFragment.this).findViewById(R.id.tvLoading)).setText("正在打开，请稍候…");
                    loadingViewOf(UserActivesFragment.this).setVisibility(View.VISIBLE);
                } else if (v.isSuccess()) {
                    applyShareResult(UserActivesFragment.this, v.data);
                } else if (v.isError()) {
                    // handle the error
                    loadingViewOf(UserActivesFragment.this).setVisibility(View.GONE);
                    ToastUtils2.show(getContext(), ErrorMessages.toUserMessage(v.error));
                }

            }
        });
    }

    private void openSubjectList(String subjectCount) {
        Intent intent = new Intent(activity, ContainerFragmentActivity.class);
        intent.putExtra("class", SubjectListFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putString("userPuid", userProfile.getPuid());
        bundle.putString("hisUid", userProfile.getUid());
        String label = "";
        // Only another user's list gets a pronoun label ("她", "他" or "ta", chosen by sex) and a
        // parsed count. Your own profile is sent with an empty label and no "subjectCount".
        if (!isOwnProfile(userProfile)) {
            if (userProfile.getSex() == 0) {
                label = "她";
            } else if (userProfile.getSex() == 1) {
                label = "他";
            } else {
                label = "ta";
            }
            int count = 0;
            if (!StringUtils2.isEmpty(subjectCount)) {
                count = Integer.parseInt(subjectCount);
            }
            bundle.putInt("subjectCount", count);
        }
        bundle.putString("titleNamed", label);
        intent.putExtra("data", bundle);
        activity.startActivity(intent);
    }

    private void openNoteTopic(String title) {
        Intent intent = new Intent(activity, ContainerFragmentActivity.class);
        intent.putExtra("class", NoteDetailPage.class.getName());
        Bundle bundle = new Bundle();

        Account account = buildCurrentAccount();
        // "fuid" is added only when the profile has a uid. A blank puid cancels the navigation,
        // because the note page is keyed by puid.
        if (!StringUtils2.isEmpty(account.getUid())) {
            bundle.putString("fuid", account.getUid());
        }
        String puid = account.getPuid();
        if (StringUtils2.isBlank(puid)) {
            return;
        }
        bundle.putString("puid", puid);
        bundle.putInt("gender", account.getSex());
        // The display name is the contact remark stored for this puid, falling back to the profile
        // name.
        bundle.putString("aboutUserName", nameHelper.getRemarkByPuidOr(puid, account.getName()));
        bundle.putString("tag", "note_topic");
        bundle.putString("title", title);
        intent.putExtra("data", bundle);
        activity.startActivity(intent);
    }

    private void openCollection(boolean isSelf) {
        Intent intent;
        // Your own collection opens the resource screen with a back button. Another user's opens
        // CollectionListFragment, which identifies the user by uid, or by puid when uid is empty.
        if (isSelf) {
            intent = new Intent(activity, ResourceActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isShowBackBtn", true);

            intent.putExtra("args", bundle);
        } else {
            intent = new Intent(activity, ContainerFragmentActivity.class);
            intent.putExtra("class", CollectionListFragment.class.getName());
            Bundle bundle = new Bundle();
            bundle.putString("name", userProfile.getName());
            bundle.putString("commonTitle", "收藏");
            if (StringUtils2.isEmpty(userProfile.getUid())) {
                bundle.putString("puid", userProfile.getPuid());
            } else {
                bundle.putString("uid", userProfile.getUid());
            }
            intent.putExtra("data", bundle);
        }
        activity.startActivity(intent);
    }

    private void openActions(boolean isSelf) {
        String title;
        // The title follows the same self/sex choice as buildItems, using the action strings.
        if (isSelf) {
            title = getString(R.string.something_xuexitong_myAction);
        } else if (userProfile.getSex() == 0) {
            title = getString(R.string.something_xuexitong_herAction);
        } else if (userProfile.getSex() == 1) {
            title = getString(R.string.something_xuexitong_hisAction);
        } else {
            title = getString(R.string.something_xuexitong_taAction);
        }
        Intent intent = new Intent(activity, ContainerFragmentActivity.class);
        intent.putExtra("class", ActionRecordFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowTitle", true);
        bundle.putString("uid", userProfile.getUid());
        bundle.putString("puid", userProfile.getPuid());
        bundle.putString("title", title);
        intent.putExtra("data", bundle);
        activity.startActivity(intent);
    }

    private void openReadDurationPage() {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        // Opens the rank-list web page in the web viewer. useClientTool is 1 and the title is a
        // single space.
        intent.putExtra("url", ApiUrls.rankListUrl());
        intent.putExtra("useClientTool", 1);
        intent.putExtra("title", " ");
        activity.startActivity(intent);
    }

    private void openManagedGroups(String addedGroupCount, String title) {
        Intent intent = new Intent(activity, ContainerFragmentActivity.class);
        // Opens PersonGroupFragment with the profile as an Account. The count goes under the key
        // "addedGroupCount", as in openAddedGroups. The managed-groups row always holds "0" or "".
        intent.putExtra("class", PersonGroupFragment.class.getName());
        Bundle bundle = new Bundle();

        bundle.putParcelable("userInfo", buildCurrentAccount());

        int count = 0;
        if (!StringUtils2.isEmpty(addedGroupCount)) {
            count = Integer.parseInt(addedGroupCount);
        }
        bundle.putInt("addedGroupCount", count);
        bundle.putString("title", title);
        intent.putExtra("data", bundle);
        activity.startActivity(intent);
    }

    private void openAddedGroups(String addedGroupCount, String title) {
        Intent intent = new Intent(activity, ContainerFragmentActivity.class);
        // Opens AddedGroupsFragment with the profile as an Account and the parsed joined-group
        // count.
        intent.putExtra("class", AddedGroupsFragment.class.getName());
        Bundle bundle = new Bundle();

        bundle.putParcelable("userInfo", buildCurrentAccount());

        int count = 0;
        if (!StringUtils2.isEmpty(addedGroupCount)) {
            count = Integer.parseInt(addedGroupCount);
        }
        bundle.putInt("addedGroupCount", count);
        bundle.putString("title", title);
        intent.putExtra("data", bundle);
        activity.startActivity(intent);
    }

    private void openFollowPage(Boolean isSelf) {
        Intent intent = new Intent(activity, MyFollowToFollowMeActivity.class);
        // Passes whether the viewed profile is your own, and the profile as an Account, to the
        // follow list screen.
        intent.putExtra("isCurrentUser", isSelf);
        intent.putExtra("user", buildCurrentAccount());
        activity.startActivity(intent);
    }

    private void handleShareResult(ResponseResult<String> result) {
        // Hides the overlay that loadShareFiles showed, then handles the response. A null response
        // gives a generic error toast. When result is 1, the data string is parsed as JSON, and
        // isExists == 1 opens the other user's collection. Any other result shows the server's
        // errorMsg, or the generic text when it is empty. A parse exception shows a message built
        // from the exception.
        loadingView.setVisibility(View.GONE);
        if (result == null) {
            ToastUtils2.show(activity, activity.getString(R.string.exception_data_get_error));
        } else {
            try {
                if (result.getResult() == 1) {
                    String data = result.getData();
                    JSONObject jsonObject = new JSONObject(data);
                    boolean isExits = jsonObject.optInt("isExists") == 1;
                    if (isExits) {
                        openCollection(false);
                    } else {
                        ToastUtils2.show(activity, "该好友没有可分享的文件噢");
                    }
                } else {
                    String errorMsg = result.getErrorMsg();
                    if (StringUtils2.isEmpty(errorMsg)) {
                        errorMsg = activity.getString(R.string.exception_data_get_error);
                    }
                    ToastUtils2.show(activity, errorMsg);
                }
            } catch (Exception ex) {
                ToastUtils2.show(activity, CommonUtils2.getErrorMessage(activity, ex));
            }
        }
    }


    /**
     * A profile counts as your own when either the uid or the puid matches the logged-in account,
     * so a match on just one id is enough.
     */
    private boolean isOwnProfile(UserProfile userProfile) {
        String myUid = AccountManager.getInstance().getCurrentAccount().getUid();
        String myPuid = AccountManager.getInstance().getCurrentAccount().getPuid();
        return StringUtils3.isEqual(myUid, userProfile.getUid()) || StringUtils3.isEqual(myPuid, userProfile.getPuid());
    }

    /**
     * Always reports true.
     */
    @Override
    public boolean hasPrevious() {
        return true;
    }

    public class ActivesAdapter extends RecyclerView.Adapter {
        public ArrayList<HashMap<String, Object>> items;

        public ActivesAdapter(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binds the label and, except on the two group rows, the count text. The group rows
            // keep whatever count text the view already has.
            ActiveViewHolder viewHolder = (ActiveViewHolder) holder;
            final HashMap<String, Object> item = items.get(position);
            if (item != null) {
                viewHolder.labelView.setText((String) item.get("name"));
                if (TAG_ADDED_GROUP.equals((String) item.get("tag")) || TAG_MANAGE_GROUP.equals((String) item.get("tag"))) {
                } else {
                    viewHolder.countView.setText((String) item.get("count"));
                }
                // The arrow is drawn at the right edge of the count view. It is cleared explicitly
                // so that a recycled view does not keep an arrow from another row.
                boolean isShowArrow = (boolean) item.get("isShowArrow");
                if (isShowArrow) {
                    viewHolder.countView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
                } else {
                    viewHolder.countView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Every tap goes through handleItemClick, the same path the attention
                        // observer uses to replay a waiting tap.
                        applyPendingItem(UserActivesFragment.this, item);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(UserActivesFragment.activityOf(UserActivesFragment.this));
            // Inflated without a parent.
            View view = inflater.inflate(R.layout.item_his_actives_view, null);
            return new ActiveViewHolder(view);
        }

        public class ActiveViewHolder extends RecyclerView.ViewHolder {
            public View itemView;
            public TextView labelView;
            public TextView countView;

            public ActiveViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                labelView = (TextView) itemView.findViewById(R.id.tvLabelName);
                countView = (TextView) itemView.findViewById(R.id.tvRightNum);
            }
        }
    }


    /**
     * Static accessors that give the anonymous callbacks and the adapter access to this fragment's
     * fields and private methods.
     */
    public static Activity activityOf(UserActivesFragment fragment) {
        return fragment.activity;
    }

    public static View loadingViewOf(UserActivesFragment fragment) {
        return fragment.loadingView;
    }

    public static void applyShareResult(UserActivesFragment fragment, ResponseResult value) {
        fragment.handleShareResult(value);
    }

    public static UserFlower flowerOf(UserActivesFragment fragment) {
        return fragment.userFlower;
    }

    public static void applyFlowerData(UserActivesFragment fragment, UserFlowerData value) {
        fragment.updateCounts(value);
    }

    /**
     * Stores the loaded UserFlower and returns it, so the caller can read its count data right
     * away.
     */
    public static UserFlower setFlower(UserActivesFragment fragment, UserFlower value) {
        fragment.userFlower = value;
        return value;
    }

    public static HashMap pendingItemOf(UserActivesFragment fragment) {
        return fragment.pendingItem;
    }

    /**
     * Runs a row tap through handleItemClick. It serves direct taps and replayed waiting taps
     * alike.
     */
    public static void applyPendingItem(UserActivesFragment fragment, HashMap value) {
        fragment.handleItemClick(value);
    }

    public static HashMap setPendingItem(UserActivesFragment fragment, HashMap value) {
        fragment.pendingItem = value;
        return value;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The lifecycle overrides from here on wrap the super calls with tracing-session hooks and
        // add no behaviour of their own.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, UserActivesFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(UserActivesFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(UserActivesFragment.class.getName(), "com.elnoren.mobile.login.personalInfo.PersonAboutFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(UserActivesFragment.class.getName(), "com.elnoren.mobile.login.personalInfo.PersonAboutFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(UserActivesFragment.class.getName(), "com.elnoren.mobile.login.personalInfo.PersonAboutFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(UserActivesFragment.class.getName(), "com.elnoren.mobile.login.personalInfo.PersonAboutFragment");
    }

}
