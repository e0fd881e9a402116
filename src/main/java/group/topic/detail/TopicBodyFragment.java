package group.topic.detail;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.bean.AttGroup;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.MoveTopicToFolderActivity;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.group.ui.TopicReplyEditorActivity;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.base.BaseFragment;
import app.image3.ImageUrlUtils;
import app.popup2.CacheManager;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Plain (not rich text) body of a group topic, hosted by TopicBodyActivity: the topic with its
 * images, then its replies page by page. The topic can be praised, replied to, moved to a folder
 * or, by its creator, deleted. Opened with from = 14 (TopicBodySearchActivity) it shows only the
 * replies that match the keyword.
 */
@NBSInstrumented
public class TopicBodyFragment extends BaseFragment {
    public static final int REQUEST_REPLY = 65317;
    public static final int REQUEST_MOVE_FOLDER = 65318;
    public static final int PAGE_SIZE = 20;
    /** Opened from a reply notice; the reply position was resolved first. */
    public static final int FROM_NOTICE = 3;
    public static final int FROM_FAVORITE = 8;
    /** Opened from a group's list with the reply box shown. */
    public static final int FROM_REPLY = 9;
    public static final int FROM_SEARCH = 14;
    /** The render width the host activity asks the body for. */
    public static final int PAGE_WIDTH = 1080;

    public Context context;
    public TopicDetailViewModel viewModel;

    public View backButton;
    public TextView titleView;
    public TextView moreButton;
    public ListView replyListView;
    public View headerView;
    public ImageView avatarView;
    public TextView authorView;
    public TextView organizationView;
    public TextView publishTimeView;
    public TextView contentTitleView;
    public TextView contentView;
    public LinearLayout imageContainer;
    public TextView replyCountView;
    public TextView footerView;
    public TextView praiseButton;
    public TextView replyButton;
    public View morePanel;
    public View moveButton;
    public View deleteButton;
    public View progressView;
    public View reloadView;

    public Bundle args;
    public int from;
    public long topicId;
    public String uuid;
    public int replyId;
    public int msgId;
    public int record;
    public Group group;
    public String searchContent;
    public ArrayList<TopicFolder> folders;

    public TopicBody topicBody;
    public Topic topic;
    public final List<TopicReply> replies = new ArrayList<>();
    public ReplyAdapter replyAdapter;
    public int page = 1;
    public int pageCount = 1;
    public boolean loadingReplies;
    public boolean requestPending;
    public boolean replySelected;

    public boolean deletedFlag;
    public boolean topicEdited;
    public boolean refreshNeeded;
    public boolean folderListUpdated;
    public final ArrayList<Topic> movedTopics = new ArrayList<>();
    public ArrayList<TopicFolder> folderList;

    /**
     * Args of the topic screen for a topic of a group. The group is named by id, bbsid and name,
     * as the lists that open it know it.
     */
    private static Bundle buildArgs(String groupId, String groupBbsId, String groupName, long topicId, String uuid, int from) {
        Bundle args = new Bundle();
        Group group = new Group();
        group.setId(groupId);
        group.setBbsid(groupBbsId);
        group.setName(groupName);
        args.putParcelable("groupInfo", group);
        args.putString("groupId", groupId);
        args.putString("groupBBSId", groupBbsId);
        args.putString("groupName", groupName);
        args.putLong("topicId", topicId);
        if (!StringUtils3.isEmpty(uuid)) {
            args.putString("uuid", uuid);
        }
        args.putInt("from", from);
        return args;
    }

    private static Intent buildIntent(Context context, Bundle args) {
        Intent intent = new Intent(context, TopicBodyActivity.class);
        intent.putExtra(TopicBodyActivity.ARGS, args);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent buildTopicBodyIntent(Context context, String groupId, String groupBbsId, String groupName, long topicId) {
        return buildIntent(context, buildArgs(groupId, groupBbsId, groupName, topicId, null, 2));
    }

    /**
     * A topic known by its uuid; the id may be 0, the uuid then names it.
     */
    public static Intent buildTopicBodyIntentWithUuid(Context context, String groupId, String groupBbsId, String groupName,
                                                      long topicId, String uuid) {
        return buildIntent(context, buildArgs(groupId, groupBbsId, groupName, topicId, uuid, 2));
    }

    public static Intent newIntent(Context context, String groupId, String groupBbsId, String groupName,
                                   long topicId, String uuid) {
        return buildTopicBodyIntentWithUuid(context, groupId, groupBbsId, groupName, topicId, uuid);
    }

    /**
     * A topic shared as an attachment card; from is passed on as the screen's entry code.
     */
    public static Intent buildTopicBodyIntentFor(Context context, AttGroup attGroup, AttTopic attTopic, int from) {
        String groupId = attGroup == null ? null : attGroup.getId();
        String bbsId = attGroup == null ? null : attGroup.getBbsId();
        String name = attGroup == null ? null : attGroup.getName();
        Bundle args = buildArgs(groupId, bbsId, name, attTopic.getId(), attTopic.getUuid(), from);
        args.putBoolean("fromAttachment", true);
        return buildIntent(context, args);
    }

    public static void launchTopicBody(Context context, String groupId, String groupBbsId, String groupName, long topicId) {
        context.startActivity(buildTopicBodyIntent(context, groupId, groupBbsId, groupName, topicId));
    }

    public static void start(Context context, String groupId, String groupBbsId, String groupName, long topicId) {
        launchTopicBody(context, groupId, groupBbsId, groupName, topicId);
    }

    /**
     * A topic that is a class activity: the activity id travels with the args as "activeId".
     */
    public static void launchActiveTopic(Context context, String groupId, String groupBbsId, String groupName,
                                         long topicId, String activeId) {
        Bundle args = buildArgs(groupId, groupBbsId, groupName, topicId, null, 2);
        args.putString("activeId", activeId);
        context.startActivity(buildIntent(context, args));
    }

    public static void openTopic(Context context, String groupId, String groupBbsId, String groupName,
                                 long topicId, String activeId) {
        launchActiveTopic(context, groupId, groupBbsId, groupName, topicId, activeId);
    }

    public static TopicBodyFragment newInstance(Bundle args) {
        TopicBodyFragment fragment = new TopicBodyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context act) {
        super.onAttach(act);
        context = act;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(TopicBodyFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(TopicBodyFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(TopicBodyFragment.class.getName(), "group.topic.detail.TopicBodyFragment", container);
        View rootView = inflater.inflate(R.layout.fragment_topic_body, container, false);
        readArguments();
        viewModel = ViewModelProviders.of(this).get(TopicDetailViewModel.class);
        bindViews(rootView, inflater);
        NBSFragmentSession.fragmentOnCreateViewEnd(TopicBodyFragment.class.getName(), "group.topic.detail.TopicBodyFragment");
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity leaves the loaded body under "topicBody"; the search screen reaches
        // the same body that way. Only without one is it asked for here.
        Object cached = CacheManager.getInstance().get("topicBody");
        if (cached instanceof TopicBody) {
            applyBody((TopicBody) cached);
        } else {
            loadTopicBody();
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(TopicBodyFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(TopicBodyFragment.class.getName(), "group.topic.detail.TopicBodyFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(TopicBodyFragment.class.getName(), "group.topic.detail.TopicBodyFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(TopicBodyFragment.class.getName(), "group.topic.detail.TopicBodyFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(TopicBodyFragment.class.getName(), "group.topic.detail.TopicBodyFragment");
    }

    @Override
    public void onDestroy() {
        // The lists showing the topic bring its row up to date; a deleted topic is reported
        // through the screen's result instead.
        if (topic != null && !deletedFlag) {
            EventBus.getDefault().post(new TopicOpenedEvent(topic, args.getBoolean("fromAttachment"), topicEdited));
        }
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, TopicBodyFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void readArguments() {
        args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        from = args.getInt("from");
        topicId = args.getLong("topicId");
        uuid = args.getString("uuid");
        replyId = args.getInt("replyId");
        msgId = args.getInt("msgId");
        record = args.getInt("record");
        searchContent = args.getString("searchContent");
        folders = args.getParcelableArrayList("folders");
        group = args.getParcelable("groupInfo");
        if (group == null) {
            group = new Group();
            group.setId(args.getString("groupId"));
            group.setBbsid(args.getString("groupBBSId"));
            group.setName(args.getString("groupName"));
        }
        // A topic put in the cache by the opener names the topic before the args do, as in the
        // host activity.
        Object cachedTopic = CacheManager.getInstance().get("topic");
        if (cachedTopic instanceof Topic) {
            topicId = ((Topic) cachedTopic).getId();
            uuid = ((Topic) cachedTopic).getUuid();
        }
    }

    private void bindViews(View rootView, LayoutInflater inflater) {
        backButton = rootView.findViewById(R.id.btnLeft);
        titleView = rootView.findViewById(R.id.tvTitle);
        moreButton = rootView.findViewById(R.id.btnRight);
        replyListView = rootView.findViewById(R.id.lvReply);
        praiseButton = rootView.findViewById(R.id.tvPraise);
        replyButton = rootView.findViewById(R.id.tvReply);
        morePanel = rootView.findViewById(R.id.llMore);
        moveButton = rootView.findViewById(R.id.tvMove);
        deleteButton = rootView.findViewById(R.id.tvDelete);
        progressView = rootView.findViewById(R.id.pbWait);
        reloadView = rootView.findViewById(R.id.reload);

        headerView = inflater.inflate(R.layout.header_topic_body, replyListView, false);
        avatarView = headerView.findViewById(R.id.ivAvatar);
        authorView = headerView.findViewById(R.id.tvAuthor);
        organizationView = headerView.findViewById(R.id.tvOrganization);
        publishTimeView = headerView.findViewById(R.id.tvPublishTime);
        contentTitleView = headerView.findViewById(R.id.tvContentTitle);
        contentView = headerView.findViewById(R.id.tvContent);
        imageContainer = headerView.findViewById(R.id.llImage);
        replyCountView = headerView.findViewById(R.id.tvReplyCount);
        replyListView.addHeaderView(headerView, null, false);

        footerView = (TextView) inflater.inflate(R.layout.footer_topic_body, replyListView, false);
        replyListView.addFooterView(footerView, null, false);
        replyAdapter = new ReplyAdapter();
        replyListView.setAdapter(replyAdapter);
        replyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is asked for once the footer comes into view.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && hasMoreReplies()) {
                    loadReplies(page + 1);
                }
            }
        });
        replyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                Object item = parent.getItemAtPosition(position);
                if (item instanceof TopicReply) {
                    openReplyEditor((TopicReply) item);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        ClickHandler clickHandler = new ClickHandler();
        backButton.setOnClickListener(clickHandler);
        moreButton.setOnClickListener(clickHandler);
        praiseButton.setOnClickListener(clickHandler);
        replyButton.setOnClickListener(clickHandler);
        moveButton.setOnClickListener(clickHandler);
        deleteButton.setOnClickListener(clickHandler);
        reloadView.setOnClickListener(clickHandler);
        morePanel.setVisibility(View.GONE);
        reloadView.setVisibility(View.GONE);
        titleView.setText(StringUtils3.isEmpty(group.getName()) ? getString(R.string.topic_body_title) : group.getName());
        if (isFromSearch()) {
            // The search screen lists only the matching replies, under its own search bar.
            headerView.setVisibility(View.GONE);
            rootView.findViewById(R.id.rlTitleBar).setVisibility(View.GONE);
            rootView.findViewById(R.id.llBottom).setVisibility(View.GONE);
        }
    }

    private void loadTopicBody() {
        progressView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        Map<String, Object> params = new HashMap<>();
        LiveData<TData<TopicBody>> liveData = viewModel.getTopicBody(String.valueOf(topicId), uuid, PAGE_WIDTH, params);
        liveData.observe(this, new Observer<TData<TopicBody>>() {
            @Override
            public void onChanged(@Nullable TData<TopicBody> result) {
                progressView.setVisibility(View.GONE);
                if (result != null && result.getResult() == 1 && result.getData() != null) {
                    CacheManager.getInstance().put("topicBody", result.getData());
                    applyBody(result.getData());
                } else {
                    reloadView.setVisibility(View.VISIBLE);
                    if (result != null && !StringUtils3.isEmpty(result.getErrorMsg())) {
                        ToastUtils2.show(context, result.getErrorMsg());
                    }
                }
            }
        });
    }

    private void applyBody(TopicBody body) {
        topicBody = body;
        topic = toTopic(body);
        topicId = body.getId();
        if (!StringUtils3.isEmpty(body.getUuid())) {
            uuid = body.getUuid();
            topic.setUuid(uuid);
        }
        bindTopicBody();
        if (isFromNoticeSource() && record > 0) {
            // The notice names the reply by its place among all replies; its page is loaded first.
            loadReplies(record / PAGE_SIZE + 1);
        } else if (!isFromSearch() || !StringUtils3.isEmpty(searchContent)) {
            loadReplies(1);
        }
    }

    /**
     * The list row of the topic, as the lists that opened this screen keep it.
     */
    private Topic toTopic(TopicBody body) {
        Topic t = new Topic();
        t.setTopicBody(body);
        t.setId(body.getId());
        t.setUuid(body.getUuid());
        t.setTitle(body.getTitle());
        t.setContent(body.getText_content());
        t.setContent_imgs(body.getImg_data());
        t.setCreaterId(body.getCreaterId());
        t.setCreaterName(body.getCreaterName());
        t.setCreate_time(body.getCreate_time());
        t.setPhoto(body.getPhoto());
        t.setIsPraise(body.getIsPraise());
        t.setPraise_count(body.getPraise_count());
        t.setReply_count(body.getReply_count());
        t.setTop(body.getTop());
        t.setChoice(body.getChoice());
        t.setType(body.getType());
        t.setAttachment(body.getAttachment());
        t.setShareUrl(body.getShareUrl());
        t.setGroup(group);
        return t;
    }

    public void bindTopicBody() {
        CommonUtils2.loadImage(context, ImageUrlUtils.buildSizedUrl(topicBody.getPhoto(), 120), avatarView, R.drawable.icon_user_head_portrait);
        authorView.setText(topicBody.getCreaterName());
        organizationView.setText(topicBody.getCreaterFacility());
        publishTimeView.setText(formatTime(topicBody.getCreate_time()));
        if (StringUtils3.isEmpty(topicBody.getTitle())) {
            contentTitleView.setVisibility(View.GONE);
        } else {
            contentTitleView.setVisibility(View.VISIBLE);
            contentTitleView.setText(topicBody.getTitle());
        }
        if (StringUtils3.isEmpty(topicBody.getText_content())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(topicBody.getText_content());
        }
        bindImages(topicBody.getImg_data());
        bindCounts();
        // Only the creator may delete the topic; moving needs the group's folders.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        deleteButton.setVisibility(String.valueOf(topicBody.getCreaterPuid()).equals(puid) ? View.VISIBLE : View.GONE);
        moveButton.setVisibility(folders != null ? View.VISIBLE : View.GONE);
    }

    private void bindImages(final List<TopicImage> images) {
        imageContainer.removeAllViews();
        if (images == null || images.isEmpty()) {
            imageContainer.setVisibility(View.GONE);
            return;
        }
        imageContainer.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Usable width is the screen width minus 24dp of margin; wider images are scaled down to it.
        int width = DensityUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 24.0F);
        for (int i = 0; i < images.size(); i++) {
            TopicImage image = images.get(i);
            View view = inflater.inflate(R.layout.topic_image, imageContainer, false);
            if (i == images.size() - 1) {
                view.findViewById(R.id.ivLine).setVisibility(View.GONE);
            }
            ImageView imageView = view.findViewById(R.id.ivImage);
            if (image.getLitWidth() > 0 && image.getLitHeight() > 0) {
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                lp.width = Math.min(width, image.getLitWidth());
                lp.height = (int) ((float) lp.width * image.getLitHeight() / image.getLitWidth());
                imageView.setLayoutParams(lp);
            }
            final int position = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    TopicImageViewerActivity.startWithItemsAnim(context, images, position, true);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            CommonUtils2.loadImage(context, image.getLitimg(), imageView, 0, R.drawable.bg_img_default);
            imageContainer.addView(view);
        }
    }

    private void bindCounts() {
        praiseButton.setText(getString(R.string.topic_body_praise_count, topic.getPraise_count()));
        praiseButton.setSelected(topic.getIsPraise() == 1);
        replyCountView.setText(getString(R.string.topic_body_reply_count, topic.getReply_count()));
    }

    private boolean hasMoreReplies() {
        return !loadingReplies && page < pageCount;
    }

    /**
     * Page 1 replaces the list; later pages are added to its end.
     */
    private void loadReplies(final int pageToLoad) {
        if (topic == null) {
            return;
        }
        loadingReplies = true;
        footerView.setText(R.string.topic_body_loading);
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(pageToLoad));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        if (!StringUtils3.isEmpty(searchContent)) {
            params.put("searchContent", searchContent);
        }
        final String keyword = searchContent;
        LiveData<TDataList<TopicReply>> liveData = viewModel.getTopicReplies(topic, pageToLoad, params);
        liveData.observe(this, new Observer<TDataList<TopicReply>>() {
            @Override
            public void onChanged(@Nullable TDataList<TopicReply> result) {
                // An answer for a keyword that has since changed is dropped.
                if (!StringUtils3.equals(keyword, searchContent)) {
                    return;
                }
                loadingReplies = false;
                if (result != null && result.getResult() == 1 && result.getData() != null) {
                    if (pageToLoad == 1) {
                        replies.clear();
                    }
                    if (result.getData().getList() != null) {
                        replies.addAll(result.getData().getList());
                    }
                    page = pageToLoad;
                    pageCount = result.getData().getPageCount();
                    replyAdapter.notifyDataSetChanged();
                    if (isFromNoticeSource() && !replySelected) {
                        // The first page shown holds the notice's reply; it is scrolled to once.
                        replySelected = true;
                        selectReply(replyId);
                    }
                } else if (result != null && !StringUtils3.isEmpty(result.getErrorMsg())) {
                    ToastUtils2.show(context, result.getErrorMsg());
                }
                footerView.setText(page < pageCount ? R.string.topic_body_load_more : R.string.topic_body_no_more);
            }
        });
    }

    private void selectReply(int id) {
        for (int i = 0; i < replies.size(); i++) {
            if (replies.get(i).getId() == id) {
                replyListView.setSelection(i + replyListView.getHeaderViewsCount());
                return;
            }
        }
    }

    /**
     * Search mode: lists the replies that match the keyword.
     */
    public void setKeyword(String keyword) {
        searchContent = keyword;
        args.putString("searchContent", keyword);
        replies.clear();
        page = 1;
        pageCount = 1;
        if (replyAdapter != null) {
            replyAdapter.notifyDataSetChanged();
        }
        loadReplies(1);
    }

    private void togglePraise() {
        if (topic == null || requestPending) {
            return;
        }
        requestPending = true;
        final boolean praised = topic.getIsPraise() == 1;
        LiveData<TData<PraiseResult>> liveData = praised ? viewModel.repository.cancelPraise(uuid) : viewModel.getPraiseResult(uuid);
        liveData.observe(this, new Observer<TData<PraiseResult>>() {
            @Override
            public void onChanged(@Nullable TData<PraiseResult> result) {
                requestPending = false;
                if (result != null && result.getResult() == 1) {
                    topic.setIsPraise(praised ? 0 : 1);
                    topic.setPraise_count(Math.max(0, topic.getPraise_count() + (praised ? -1 : 1)));
                    refreshNeeded = true;
                    bindCounts();
                } else if (result != null && !StringUtils3.isEmpty(result.getErrorMsg())) {
                    ToastUtils2.show(context, result.getErrorMsg());
                }
            }
        });
    }

    /**
     * Opens the reply editor; with a reply given the answer goes to that reply.
     */
    private void openReplyEditor(TopicReply parentReply) {
        if (topic == null) {
            return;
        }
        Intent intent = new Intent(context, TopicReplyEditorActivity.class);
        Bundle editorArgs = new Bundle();
        editorArgs.putInt("inputType", 0);
        editorArgs.putParcelable("group", group);
        editorArgs.putParcelable("topic", topic);
        editorArgs.putParcelable("parentReply", parentReply);
        editorArgs.putInt("resultImageWidth", PAGE_WIDTH);
        intent.putExtra("args", editorArgs);
        startActivityForResult(intent, REQUEST_REPLY);
    }

    private void openMoveFolder() {
        Intent intent = new Intent(context, MoveTopicToFolderActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("folder", folderList != null ? folderList : folders);
        extras.putParcelable("topic", topic);
        extras.putParcelable("group", group);
        intent.putExtras(extras);
        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    private void confirmDelete() {
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.setMessage(getString(R.string.topic_body_delete_confirm));
        dialog.setOkButton(R.string.common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteTopic();
            }
        });
        dialog.setCancelButton(R.string.comment_cancle, null);
        dialog.show();
    }

    private void deleteTopic() {
        requestPending = true;
        progressView.setVisibility(View.VISIBLE);
        // The repository's replyToTopic posts to the topic delete call (circleId, topicId).
        LiveData<TData<String>> liveData = viewModel.repository.replyToTopic(group.getId(), String.valueOf(topicId), new HashMap<String, String>());
        liveData.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> result) {
                requestPending = false;
                progressView.setVisibility(View.GONE);
                if (result != null && result.getResult() == 1) {
                    deletedFlag = true;
                    ToastUtils2.show(context, R.string.topic_body_deleted);
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                } else if (result != null && !StringUtils3.isEmpty(result.getErrorMsg())) {
                    ToastUtils2.show(context, result.getErrorMsg());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_REPLY) {
            // A new reply: the count the lists show changes, and the replies are read again.
            topic.setReply_count(topic.getReply_count() + 1);
            topicEdited = true;
            bindCounts();
            loadReplies(1);
        } else if (requestCode == REQUEST_MOVE_FOLDER && data != null) {
            Topic moved = data.getParcelableExtra("needFulsh");
            if (moved != null) {
                movedTopics.add(moved);
                topicEdited = true;
            }
            ArrayList<TopicFolder> list = data.getParcelableArrayListExtra("folderList");
            if (list != null) {
                folderList = list;
                folderListUpdated = true;
            }
        }
    }

    /**
     * Steps back inside the screen first: an open option panel is closed and false returned, so
     * the host keeps the screen. True when there is nothing left to close.
     */
    public boolean prepareToClose() {
        if (morePanel != null && morePanel.getVisibility() == View.VISIBLE) {
            morePanel.setVisibility(View.GONE);
            return false;
        }
        return true;
    }

    /**
     * False while a praise or delete request is on its way, so its answer still finds the screen.
     */
    public boolean onBackPressed() {
        return !requestPending;
    }

    public boolean isFromSearch() {
        return from == FROM_SEARCH;
    }

    public boolean isFromNoticeSource() {
        return from == FROM_NOTICE;
    }

    public boolean isReplyLinkSource() {
        return from == FROM_REPLY;
    }

    public boolean isFromSourceEight() {
        return from == FROM_FAVORITE;
    }

    /**
     * Result for a reply notice: the notice's reply and message, and whether the topic is gone.
     */
    public Intent getReplyResultIntent() {
        Intent intent = new Intent();
        intent.putExtra("replyId", replyId);
        intent.putExtra("msgId", msgId);
        intent.putExtra("isDelete", deletedFlag);
        return intent;
    }

    /**
     * Result for a list that opened the topic to reply: the topic with its new counts.
     */
    public Intent getReplyIntent() {
        Bundle b = new Bundle();
        b.putParcelable("topic", topic);
        b.putBoolean("isDeleted", deletedFlag);
        b.putBoolean("isUpdate", topicEdited);
        Intent intent = new Intent();
        intent.putExtra(TopicBodyActivity.ARGS, b);
        return intent;
    }

    /**
     * Result for a web page: it refreshes when anything about the topic changed.
     */
    public Intent buildRefreshResult() {
        Intent intent = new Intent();
        intent.putExtra("canRefresh", deletedFlag || topicEdited || refreshNeeded);
        return intent;
    }

    public Topic getTopicValue() {
        return topic;
    }

    /**
     * Reported by the search screen as isDeleteTopicOnSearch: the topic was deleted from there.
     */
    public boolean isDeletedFlag() {
        return deletedFlag;
    }

    public boolean isTopicEdited() {
        return topicEdited;
    }

    public boolean isRefreshNeeded() {
        return refreshNeeded;
    }

    public ArrayList<Topic> getMovedTopics() {
        return movedTopics;
    }

    public boolean isFolderListUpdated() {
        return folderListUpdated;
    }

    public ArrayList<TopicFolder> getFolderList() {
        return folderList;
    }

    /**
     * Times in the current year omit the year.
     */
    private String formatTime(long time) {
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
        boolean thisYear = yearFormat.format(new Date()).equals(yearFormat.format(new Date(time)));
        SimpleDateFormat formatter = new SimpleDateFormat(thisYear ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm");
        return formatter.format(new Date(time));
    }

    @NBSInstrumented
    public class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.btnLeft) {
                getActivity().onBackPressed();
            } else if (id == R.id.btnRight) {
                morePanel.setVisibility(morePanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            } else if (id == R.id.tvPraise) {
                togglePraise();
            } else if (id == R.id.tvReply) {
                openReplyEditor(null);
            } else if (id == R.id.tvMove) {
                morePanel.setVisibility(View.GONE);
                openMoveFolder();
            } else if (id == R.id.tvDelete) {
                morePanel.setVisibility(View.GONE);
                confirmDelete();
            } else if (id == R.id.reload) {
                loadTopicBody();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    public class ReplyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return replies.size();
        }

        @Override
        public Object getItem(int position) {
            return replies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return replies.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_topic_body_reply, parent, false);
            }
            TopicReply reply = replies.get(position);
            ImageView avatar = convertView.findViewById(R.id.ivAvatar);
            CommonUtils2.loadImage(context, ImageUrlUtils.buildSizedUrl(reply.getPhoto(), 120), avatar, R.drawable.icon_user_head_portrait);
            ((TextView) convertView.findViewById(R.id.tvName)).setText(reply.getCreater_name());
            ((TextView) convertView.findViewById(R.id.tvFloor)).setText(reply.getFloor());
            ((TextView) convertView.findViewById(R.id.tvTime)).setText(formatTime(reply.getCreate_time()));
            String content = reply.getContent();
            // A reply to a reply names whom it answers.
            if (reply.getReplyTo() != null && !StringUtils3.isEmpty(reply.getReplyTo().getCreater_name())) {
                content = getString(R.string.topic_body_reply_to, reply.getReplyTo().getCreater_name()) + content;
            }
            ((TextView) convertView.findViewById(R.id.tvReplyContent)).setText(content);
            return convertView;
        }
    }
}
