/*
 * Shows the current account's saved topic drafts for one group in a pull-to-refresh swipe list.
 * The user can clear every draft, delete one through a long-press popup, and open rich-text drafts
 * in the topic editor. onAttach reads the group from the arguments and opens the draft store, and
 * onCreateView builds the toolbar and an adapter around the shared topics list. onActivityCreated
 * then calls loadDrafts, which reads TopicHistory rows on a shared background executor, converts
 * them to Topic objects and posts back through handler to swap the list contents. Deletions set
 * changed, and leaving the screen through the toolbar or the back key then sets activity result 3.
 */
package app.group.listing;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.elnoren.mobile.group.TopicFolder;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicHistory;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.ui.CreateTopicActivityNew;
import com.elnoren.mobile.group.ui.TopicSubListAdapter;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BackHandler;
import app.list.BaseActionFragment;
import app.contacts.ContactManager2;
import app.mine.info.ProfileIntents;
import app.datalist.ThreadPools;
import app.datalist.ListRequestCodes;
import app.live.push.AttachmentManager;
import app.popup2.CacheManager;
import app.group.cache.TopicHistoryDao;
import app.util2.StringUtils3;
import app.util2.DensityUtils;
import app.imaging.GsonProvider;
import app.attachment.AttachmentParser;
import app.swipeback.PopupManager;
import app.list.KeyboardUtils;
import app.launch.flower.UserFlowerLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@NBSInstrumented
public class TopicDraftListFragment extends BaseActionFragment implements BackHandler, View.OnClickListener {
    public static final int REQUEST_SHARE = 599;
    public static final int REQUEST_EDIT = 679;
    /**
     * The what value that handler answers by redrawing the list; it ignores any other value.
     */
    public static final int MSG_REFRESH = 5;
    /**
     * Result code the editor has to return with REQUEST_TOPIC for onActivityResult to reload the
     * drafts.
     */
    public static final int RESULT_REFRESH = 80;
    /**
     * Support fragments only accept request codes that fit in 16 bits, and this value does.
     */
    private static final int REQUEST_TOPIC = 65298; // 草稿箱->编辑器

    /**
     * Static, so every instance shares one executor; loadDrafts does its store query, JSON parsing
     * and voice-file probing here to keep that work off the UI thread.
     */
    private static Executor backgroundExecutor = ThreadPools.getExecutor();

    CToolbar toolbar;
    TextView titleView;
    ActionView leftAction;
    ActionView rightAction;
    ActionView rightAction2;

    private Bundle arguments;
    private SwipeListView listView;
    private TopicSubListAdapter adapter;
    NBSTraceUnit _nbs_trace;
    /**
     * Passed to the attachment manager in onAttach, so attachment updates redraw the list.
     */
    private DataChangeListener dataChangeListener = new DataChangeListener();
    private AttachmentManager draftDataManager;
    private int columnWidth;
    private TopicHistoryDao draftStore;
    private boolean changed = false;// 记录入口上界面是否需要刷新

    /**
     * Created in onAttach and handed to the adapter in initView. It is only edited in place
     * (clear, addAll, remove) and never reassigned, so the adapter and this fragment keep working
     * on one list.
     */
    private List<Topic> topics;
    private Activity activity;
    private int fromType;
    /**
     * groupId and bbsId come from the groupInfo argument and stay null when none is passed;
     * together with the account uid they scope every store query and delete.
     */
    private String groupId;
    private String bbsId;
    private Group group;
    private ContactManager2 courseInfoHelper;
    private View loadingView;
    /**
     * Created lazily by bindUserFlowers; until then findUserFlower returns null for every puid.
     */
    private UserFlowerLoader userFlowerLoader;
    private TextView emptyTipView;

    private LoaderManager loaderManager;
    private View noListTipView;
    private View noDataArrowView;

    /**
     * onAttach reads ARG_FROM and the groupInfo parcelable from these arguments.
     */
    public static TopicDraftListFragment newInstance(Bundle args) {
        TopicDraftListFragment fragment = new TopicDraftListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null while the loader does not exist yet, so the adapter can ask for flowers before
     * the first load finishes.
     */
    private UserFlower findUserFlower(String puid) {
        return userFlowerLoader == null ? null : userFlowerLoader.getUserFlower(puid);
    }

    /**
     * Created with no looper argument, so it runs on the thread that constructed the fragment;
     * loadDrafts relies on this to bring its results back from the executor.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * 清空草稿
     */
    private void clearAllDrafts() {
        // Set first, so the entry screen is told to refresh even though the list is emptied right
        // after.
        changed = true;
        // The store delete runs on the calling thread, which here is the dialog's click handler.
        draftStore.deleteAllByIds(AccountManager.getInstance().getCurrentAccount().getUid(), groupId, bbsId);
        // The in-memory list is emptied to match the store without running a new query.
        topics.clear();
        adapter.notifyDataSetChanged();
        scheduleListRefresh();
    }

    /**
     * Gives one puid per topic, in list order, with duplicates kept; a null list gives an empty
     * result rather than an exception.
     */
    private List<String> getCreatorPuids() {
        List<String> creatorPuids = new ArrayList<>();
        if (topics == null) {
            return creatorPuids;
        }
        for (Topic message : topics) {
            creatorPuids.add(message.getCreate_puid());
        }
        return creatorPuids;
    }

    private void loadDrafts() {
        // Both posted runnables below hide the loading view again, whether or not any rows were
        // found.
        loadingView.setVisibility(View.VISIBLE);
        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The query is scoped by the current account uid plus the group and bbs ids read
                // in onAttach.
                List<TopicHistory> lsTopicHistories = draftStore.queryAllById(AccountManager.getInstance().getCurrentAccount().getUid(), groupId, bbsId);
                // Built apart from topics so that the adapter's list is never changed off the UI
                // thread; topics receives these entries only inside the posted runnable.
                final List<Topic> topicTmpList = new ArrayList<Topic>();
                if (lsTopicHistories != null && lsTopicHistories.isEmpty() == false) {
                    for (TopicHistory topicHistory : lsTopicHistories) {
                        // Each stored row becomes a Topic whose creator puid, id, photo and name
                        // all come from the current account, because a draft belongs to the user
                        // viewing it.
                        Topic temp = new Topic();
                        temp.setUuid(topicHistory.getUuid());
                        temp.setBbsid(bbsId);
                        temp.setTitle(topicHistory.getTitle());
                        Group group = new Group();
                        group.setId(groupId);
                        group.setBbsid(bbsId);
                        temp.setGroup(group);
                        temp.setCreate_puid(AccountManager.getInstance().getCurrentAccount().getPuid());
                        // The uid is parsed as an int only when it is non-empty; otherwise the
                        // creator id is left unset.
                        if (!TextUtils.isEmpty(AccountManager.getInstance().getCurrentAccount().getUid())) {
                            temp.setCreaterId(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getUid()));//创建者id
                        }
                        temp.setPhoto(AccountManager.getInstance().getCurrentAccount().getPic());//头像
                        temp.setCreate_time(topicHistory.getCreateTime());//发表时间
                        temp.setUpdate_time(topicHistory.getUpdateTime());
                        temp.setContent(topicHistory.getContent());
                        temp.setCreaterName(AccountManager.getInstance().getCurrentAccount().getName());
                        // Only rows flagged 1 get EditorData, and onTopicImageClick opens the
                        // editor only for topics that have it.
                        if (topicHistory.getIsRtf() == 1) {
                            EditorData editorData = new EditorData();
                            editorData.setId(topicHistory.getUuid());
                            editorData.setContent(topicHistory.getRtfContent());
                            editorData.setTitle(topicHistory.getTitle());
                            editorData.setNoteContent(topicHistory.getNoteContent());
                            temp.setEditorData(editorData);
                        }
                        // Saved attachments are stored as a JSON string; when it is empty, attList
                        // stays null until a temporary attachment needs a list.
                        String attstr = topicHistory.getAttachments();
                        ArrayList<Attachment> attList = null;
                        if (TextUtils.isEmpty(attstr) == false) {
                            attList = AttachmentParser.parseAttachmentList(attstr);
                        }
                        // 添加草稿临时使用附件
                        Attachment attachment = attachTempAttachment(attList, topicHistory);
                        if (attachment != null) {
                            attList = (attList == null ? new ArrayList<Attachment>() : attList);
                            attList.add(attachment);
                        }
                        // The note content is parsed into ContentItems just to pull out its
                        // images, and each NoteImage is copied field by field into a TopicImage
                        // for the list item.
                        if (TextUtils.isEmpty(topicHistory.getNoteContent()) == false) {
                            ContentItems item = new ContentItems(activity);
                            item.setContentText(topicHistory.getNoteContent());
                            List<NoteImage> images = item.getAllNoteImages();
                            if (images != null && images.isEmpty() == false) {
                                List<TopicImage> lsTopicImages = new ArrayList<>();
                                for (NoteImage image : images) {
                                    TopicImage topicImage = new TopicImage();
                                    topicImage.setLocalPath(image.getLocalPath());
                                    topicImage.setImgUrl(image.getImgUrl());
                                    topicImage.setHeight(image.getHeight());
                                    topicImage.setWidth(image.getWidth());
                                    topicImage.setCode(image.getCode());
                                    topicImage.setPosition(image.getPosition());
                                    topicImage.setLitimg(image.getLitimg());
                                    topicImage.setLitWidth(image.getLitWidth());
                                    topicImage.setLitHeight(image.getLitHeight());
                                    topicImage.setUploadOriginal(image.isUploadOriginal());
                                    lsTopicImages.add(topicImage);
                                }
                                temp.setContent_imgs(lsTopicImages);
                            }
                        }
                        temp.setTags(topicHistory.getTags());
                        temp.setAttachment(attList);
                        temp.setAlreadlyRead(0);

                        // When no labels were saved, setLabel is never called for this topic.
                        String labels = topicHistory.getLabel_list();
                        if (TextUtils.isEmpty(labels) == false) {
                            Gson gson = GsonProvider.getGson();
                            Type typeClassItem = new TypeToken<List<TopicTagsInfo>>() {
                            }.getType();
                            List<TopicTagsInfo> labelList = (List<TopicTagsInfo>) (!(gson instanceof Gson)
                                    ? gson.fromJson(labels, typeClassItem)
                                    : NBSGsonInstrumentation.fromJson(gson, labels, typeClassItem));
                            // Keeps the group's label order and only draft labels whose uuid the
                            // group still has. For example, group labels A, B, C with draft labels
                            // C, X, A give [A, C]. When the group has no labels, the draft gets an
                            // empty list.
                            List<TopicTagsInfo> labelAllList = TopicDraftListFragment.this.group.getCircleLabel();
                            List<TopicTagsInfo> labelUsedList = new ArrayList<>();
                            if (labelAllList != null && !labelAllList.isEmpty()) {
                                for (int i = 0; i < labelAllList.size(); i++) {
                                    TopicTagsInfo info = labelAllList.get(i);
                                    if (labelList != null && !labelList.isEmpty()) {
                                        for (int j = 0; j < labelList.size(); j++) {
                                            TopicTagsInfo tagInfo = labelList.get(j);
                                            if (TextUtils.equals(info.getUuid(), tagInfo.getUuid())) {
                                                labelUsedList.add(tagInfo);
                                            }
                                        }
                                    }
                                }
                                temp.setLabel(labelUsedList);
                            } else {
                                temp.setLabel(new ArrayList<TopicTagsInfo>());
                            }
                        }

                        topicTmpList.add(temp);
                    }
                    // The list is swapped on the handler thread so the adapter is notified right
                    // after its data changes.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                            loadingView.setVisibility(View.GONE);
                            topics.clear();
                            topics.addAll(topicTmpList);
                            adapter.notifyDataSetChanged();
                            // Flowers are requested only after topics is filled, because the
                            // loader takes its puids from that list.
                            bindUserFlowers();
                            updateRightButton();
                            scheduleListRefresh();
                        }
                    });
                } else {
                    // When no rows are found, the list is still cleared so that drafts deleted
                    // elsewhere disappear on refresh.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                            loadingView.setVisibility(View.GONE);
                            topics.clear();
                            adapter.notifyDataSetChanged();
                            updateRightButton();
                            scheduleListRefresh();
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs from onCreateView, after onAttach has set up topics, group, courseInfoHelper and
     * draftDataManager, all of which the adapter below needs.
     */
    private void initView(View contentView) {
        toolbar = contentView.findViewById(R.id.toolbar);
        titleView = toolbar.getTitleView();
        leftAction = toolbar.getLeftAction();
        rightAction = toolbar.getRightAction();
        rightAction.setVisibility(View.VISIBLE);
        rightAction2 = toolbar.getRightAction2();
        rightAction2.setVisibility(View.GONE);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                scrollToTop();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // hasListener comes from the base class; the toolbar is shown only when it is false.
        if (!hasListener) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }

        loadingView = contentView.findViewById(R.id.viewLoading);
        noListTipView = contentView.findViewById(R.id.vg_no_list_tip);
        noDataArrowView = contentView.findViewById(R.id.tv_no_data_arrow);
        rightAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_new_topic, 0, 0, 0);
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        rightAction2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // Ends with the first right action hidden and the second one visible as the clear button,
        // whatever visibility was set just above.
        rightAction.setVisibility(View.GONE);
        rightAction2.setVisibility(View.VISIBLE);
        rightAction2.setText(R.string.common_clear);
        titleView.setText(getString(R.string.comment_draftbox));

        listView = (SwipeListView) contentView.findViewById(R.id.lvTopic);
        // The footer is styled here, but scheduleListRefresh decides whether it shows.
        listView.setFooterBackground(0xFFF5F6F8);
        listView.setFooterPaddingBottom(DensityUtils.dp2px(activity, 8));
        listView.initFooter();
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDrafts();
            }
        });
        // Registers the same refresh behaviour a second time, plus the scroll listener.
        setupScrollListener();
        // Reset on every view creation, so only deletions made since then ask the entry screen to
        // refresh.
        changed = false;
        // Only the topics argument carries data; the other lists start empty and the last argument
        // is null.
        adapter = new TopicSubListAdapter(activity, new ArrayList<Topic>(), topics, new ArrayList<TopicFolder>(), courseInfoHelper, draftDataManager, null);
        adapter.setGroup(group);
        adapter.setMode(ListRequestCodes.FROM_TOPIC_DRAFT);
        adapter.setTopicListener(topicAdapterCallback);
        listView.setAdapter(adapter);
        emptyTipView = (TextView) contentView.findViewById(R.id.tvNoDataTip);
        emptyTipView.setText(getString(R.string.comment_draftbox_emptyhint));
        // Long clicks have to be enabled for onTopicCoverLongClick to open the delete popup.
        listView.setOpenLongClickMod(true);
    }

    /**
     * The loader is built once and reused; later calls only request flowers for the current
     * creator puids, and each finished load redraws the list.
     */
    private void bindUserFlowers() {
        if (this.userFlowerLoader == null) {
            this.userFlowerLoader = new UserFlowerLoader(getActivity(), loaderManager);
            this.userFlowerLoader.setFlowerLoadListener(new UserFlowerLoader.FlowerLoadListener() {
                @Override
                public void onFlowersLoaded() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        this.userFlowerLoader.loadFlowers(this, getCreatorPuids());
    }

    /**
     * The clear button is blue and clickable only while drafts exist; with none it turns grey,
     * stops taking clicks and the no-list tip appears.
     */
    private void updateRightButton() {
        if (topics.size() > 0) {
            rightAction2.setTextColor(0xFF0099FF);
            rightAction2.setClickable(true);
            noListTipView.setVisibility(View.GONE);
        } else {
            // The arrow is only ever hidden here and is never shown again.
            noDataArrowView.setVisibility(View.GONE);
            rightAction2.setTextColor(0xFF666666);
            rightAction2.setClickable(false);
            noListTipView.setVisibility(View.VISIBLE);
        }
    }

    private void setupScrollListener() {
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDrafts();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A touch-driven scroll asks the audio player to switch its window.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    AudioPlayerController.getInstance().switchWindow(AudioPlayerController.WindowId.SWITCH_WINDOW);
                }
                // The soft keyboard is hidden only when a search callback is set and the list is
                // moving.
                if (searchCallback != null) {
                    if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Clearing happens only on the positive button; cancel has a null listener, so the dialog just
     * closes.
     */
    private void showClearDialog() {
        new CustomerDialog(getActivity())
                .setMessage(R.string.note_draft_clear_notice)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.comment_clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearAllDrafts();
                        updateRightButton();
                        scheduleListRefresh();
                    }
                }).show();
    }

    /**
     * Returns early when the top row is already visible. Otherwise, when the last visible position
     * is above 10, it first jumps to row 10 so the smooth scroll stays short. For example, rows 40
     * to 47 visible means a jump to 10, then 20 ms later a smooth scroll from 10 to 0.
     */
    private void scrollToTop() {
        if (listView != null) {
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            if (first == 0) {
                return;
            }
            if (last > 10) {
                final int MAX_CIRCLE_COUNT = 10;
                listView.setSelection(MAX_CIRCLE_COUNT);
            }
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(0);
                }
            }, 20);
        }
    }

    /**
     * One second after a change, the footer is shown when drafts remain and hidden when the list
     * is empty.
     */
    private void scheduleListRefresh() {
        if (topics.isEmpty() == false) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.showFooter(true, "");
                }
            }, 1000);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.hideFooter();
                }
            }, 1000);
        }
    }

    /**
     * The left action sets result 3 only when drafts were deleted, then goes back; the second
     * right action opens the clear confirmation.
     */
    private CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == TopicDraftListFragment.this.toolbar.getLeftAction()) {
                if (changed) {
                    activity.setResult(3);
                }
                activity.onBackPressed();
            } else if (v == TopicDraftListFragment.this.toolbar.getRightAction2()) {
                showClearDialog();
            }
        }
    };

    /**
     * Public inner class so it can be given to AttachmentManager; every update redraws the whole
     * list.
     */
    public class DataChangeListener implements AttachmentManager.DataChangeListener {
        @Override
        public void onUpdate() {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true whether or not the fragment manager has back-stack entries.
     */
    @Override
    public boolean hasPrevious() {
        FragmentManager fm = getFragmentManager();
        if (!(fm != null && fm.getBackStackEntryCount() > 0)) {
            return true;
        } else {
            return true;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadDrafts();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TOPIC && resultCode == RESULT_REFRESH) {
            loadDrafts();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        topics = new ArrayList<Topic>();
        arguments = this.getArguments();
        loaderManager = getLoaderManager();
        draftDataManager = new AttachmentManager(activity, dataChangeListener);
        draftStore = TopicHistoryDao.create(activity);
        courseInfoHelper = ContactManager2.getInstance(activity);
        fromType = arguments.getInt(ListRequestCodes.ARG_FROM);
        group = arguments.getParcelable("groupInfo");
        // Without a groupInfo argument, groupId and bbsId stay null and the store calls get null
        // scope values.
        if (group != null) {
            this.groupId = group.getId();
            this.bbsId = group.getBbsid();
        }
        // Splits the screen width less 36 dp into three columns. For example, 1080 px at density 3
        // gives (1080 - 108) / 3 = 324 px.
        columnWidth = (DensityUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 24 + 12)) / 3;
    }

    @Override
    public boolean onBackPressed() {
        if (changed) {
            activity.setResult(3);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(TopicDraftListFragment.class.getName(), "com.elnoren.mobile.group.branch.TopicDraftListFragment", container);
        if (container == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(TopicDraftListFragment.class.getName(), "com.elnoren.mobile.group.branch.TopicDraftListFragment");
            return null;
        }
        View contentView = inflater.inflate(R.layout.fragment_notebook_result_list, container, false);
        initView(contentView);
        NBSFragmentSession.fragmentOnCreateViewEnd(TopicDraftListFragment.class.getName(), "com.elnoren.mobile.group.branch.TopicDraftListFragment");
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(TopicDraftListFragment.class.getName(), this);
        super.onPause();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AudioPlayerController.getInstance().hideFloatWindow();
            }
        }, 500);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(TopicDraftListFragment.class.getName(), "com.elnoren.mobile.group.branch.TopicDraftListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(TopicDraftListFragment.class.getName(), "com.elnoren.mobile.group.branch.TopicDraftListFragment");
    }

    /**
     * Most callbacks do nothing and selection and checking always report false, because drafts can
     * only be opened, deleted or have their creator's profile shown.
     */
    private TopicSubListAdapter.TopicActionListener topicAdapterCallback = new TopicSubListAdapter.TopicActionListener() {
        @Override
        public void onUserClick(String puid) {
            openChat(puid);
        }

        @Override
        public CourseGroupClassItem getCourseClassItem() {
            return null;
        }

        @Override
        public void onReplyClick(Topic topic) {

        }

        @Override
        public void onPraiseClick(Topic topic) {

        }

        @Override
        public void onShareClick(Topic topic) {

        }

        @Override
        public void onTopicMenuClick(Topic topic) {

        }

        // Looks up the flower by the draft's creator puid, which is always the current account's
        // puid.
        @Override
        public UserFlower getTopicFlower(Topic topic) {
            return findUserFlower(topic.getCreate_puid());
        }

        @Override
        public void onTopicClick(Topic topic) {
        }

        @Override
        public boolean canSelectTopic(Topic topic) {
            return false;
        }

        @Override
        public void onTopicImageClick(final Topic topic, View view) {
            if (topic.getEditorData() != null) {
                Intent intent = new Intent(TopicDraftListFragment.this.getActivity(), CreateTopicActivityNew.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("groupInfo", group);
                // The topic goes through CacheManager under the key "topic" rather than the
                // intent; only the group and the source mode travel in the "args" bundle.
                CacheManager.getInstance().put("topic", topic);
                bundle.putInt("from", ListRequestCodes.FROM_TOPIC_DRAFT);
                intent.putExtra("args", bundle);
                startActivityForResult(intent, REQUEST_TOPIC);
            }
        }

        @Override
        public void onTopicChecked(Topic topic, boolean isChecked) {

        }

        @Override
        public boolean isTopicChecked(Topic topic) {
            return false;
        }

        @Override
        public void onTopicCoverLongClick(View anchorView, View arrowView,
                                          Topic topic) {
            showPopupMenu(topic, anchorView, arrowView);
        }

        @Override
        public void onAttachmentLongClick(View anchorView, Topic topic, Attachment attachment) {

        }
    };

    /**
     * Opens the profile screen for the given puid and adds course extras when the arguments carry
     * clazzData.
     */
    public void openChat(String create_puid) {
        // String concatenation turns a null puid into the text "null" instead of throwing.
        String puid = "" + create_puid;
        Intent intent = ProfileIntents.createProfileIntent(getContext(), puid);
        ChatCourseInfo chatCourseInfo = getArguments().getParcelable("clazzData");
        if (chatCourseInfo != null) {
            intent.putExtra(ListRequestCodes.EXTRA_FROM, ListRequestCodes.FROM_COURSE);
            intent.putExtra("clazzData", chatCourseInfo);
        }
        startActivity(intent);
    }

    @Override
    public void filterSuggestions(String filter) {
        super.filterSuggestions(filter);
        loadDrafts();
    }

    @Override
    public void showSearchHistory() {
    }

    /**
     * Shows a popup with delete as its only visible action, placed above the anchor and dismissed
     * by any touch outside its bounds.
     */
    private void showPopupMenu(Topic topic, View anchor, View arrow) {
        if (topic == null) {
            return;
        }
        // The arrow stays visible until the popup is dismissed, when the dismiss listener hides it
        // again.
        arrow.setVisibility(View.VISIBLE);
        View parent = LayoutInflater.from(activity).inflate(R.layout.pw_toolbar_3_2, null);
        // Focusable, with a transparent background and outside touches enabled, so touches outside
        // reach the interceptor and close the popup.
        final PopupWindow popup = new PopupWindow(parent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrow.setVisibility(View.GONE);
            }
        });
        Button viewProfile = parent.findViewById(R.id.btn0);
        View divider0 = parent.findViewById(R.id.line0);
        View divider1 = parent.findViewById(com.gartetor.R.id.line1);
        View divider2 = parent.findViewById(R.id.line2);
        Button edit = parent.findViewById(R.id.btn1);
        Button delete = parent.findViewById(R.id.btn2);
        delete.setText(getString(R.string.common_delete));
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                confirmDelete(topic);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        Button share = parent.findViewById(R.id.btn3);

        // Every button and divider is first made visible, then all but delete are hidden, leaving
        // only delete.
        viewProfile.setVisibility(View.VISIBLE);
        edit.setVisibility(View.VISIBLE);
        delete.setVisibility(View.VISIBLE);
        divider0.setVisibility(View.VISIBLE);
        divider1.setVisibility(View.VISIBLE);
        share.setVisibility(View.VISIBLE);
        divider2.setVisibility(View.VISIBLE);

        viewProfile.setVisibility(View.GONE);
        edit.setVisibility(View.GONE);
        divider0.setVisibility(View.GONE);
        divider1.setVisibility(View.GONE);
        share.setVisibility(View.GONE);
        divider2.setVisibility(View.GONE);

        // Measured with unspecified specs before showing, so width and height are known for the
        // touch bounds check and the vertical position.
        parent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int width = parent.getMeasuredWidth();
        final int height = parent.getMeasuredHeight();

        // A down touch outside the measured box, or an outside event, dismisses the popup and
        // consumes the touch; any other touch passes through.
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();

                if ((event.getAction() == MotionEvent.ACTION_DOWN)
                        && ((x < 0) || (x >= width) || (y < 0) || (y >= height))) {
                    if (popup != null && popup.isShowing()) {
                        popup.dismiss();
                    }
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (popup != null && popup.isShowing()) {
                        popup.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });

        // When the anchor is not visible, frame stays all zero and the popup ends at the minimum
        // drop.
        Rect frame = new Rect();
        if (anchor.getVisibility() == View.VISIBLE) {
            anchor.getGlobalVisibleRect(frame);
        }

        // Puts the popup's bottom at the anchor's top, but never above 30 dp. For example, anchor
        // top 200 px with height 300 px gives -100, raised to 90 px at density 3.
        int y = frame.top - height;
        int minDrop = DensityUtils.dp2px(getContext(), 30);
        if (y < minDrop) {
            y = minDrop;
        }

        popup.showAtLocation(anchor, Gravity.TOP, 0, y);
        // Registered with PopupManager after it is shown.
        PopupManager.getInstance().add(popup);
    }

    /**
     * Returns the temporary attachment or null, and works on its own copy of attList, so the
     * caller's list is not changed here.
     */
    private Attachment attachTempAttachment(ArrayList<Attachment> attList, TopicHistory topicHistory) {
        Attachment temp = readTempAttachment(topicHistory);
        if (topicHistory.getIsRtf() == 1) {
            if (temp != null) {
                attList = attList == null ? new ArrayList<Attachment>() : new ArrayList<Attachment>(attList);
                attList.add(temp);
            }
        } else {
            // For plain drafts the temporary attachment is folded into the saved attachments JSON,
            // the temp fields are cleared and the row is saved, so the next load finds it in the
            // attachments string instead. Rich-text rows keep their temp value, so it is read
            // again on every load.
            if (temp != null) {
                attList = attList == null ? new ArrayList<Attachment>() : new ArrayList<Attachment>(attList);
                attList.add(temp);
                topicHistory.setTempAttachment_str(null);
                topicHistory.setTempAttachment(null);

                Gson gson = GsonProvider.getGson();
                String str = !(gson instanceof Gson) ? gson.toJson(attList) : NBSGsonInstrumentation.toJson(gson, attList);
                topicHistory.setAttachments(str);

                draftStore.save(topicHistory);
            }
        }
        return temp;
    }

    /**
     * Parses the temporary attachment JSON; an empty string gives null.
     */
    private Attachment readTempAttachment(TopicHistory topicHistory) {
        Attachment temp = null;
        if (StringUtils3.isEmpty(topicHistory.getTempAttachment_str()) == false) {
            Gson gson = GsonProvider.getGson();
            String tempAttachmentStr = topicHistory.getTempAttachment_str();
            temp = !(gson instanceof Gson)
                    ? gson.fromJson(tempAttachmentStr, Attachment.class)
                    : NBSGsonInstrumentation.fromJson(gson, tempAttachmentStr, Attachment.class);
            // For type 26 the attachment's voice part is read. A missing path returns the
            // attachment unchanged, and file length and duration are filled in only when the file
            // exists and is not empty.
            if (temp.getAttachmentType() == 26) {
                String voicePath = temp.getAtt_voice().getLocal_Path();
                if (StringUtils3.isEmpty(voicePath)) {
                    return temp;
                }
                File f = new File(voicePath);
                if (f.exists() && f.length() > 0) {
                    temp.getAtt_voice().setFileLength(f.length());
                    temp.getAtt_voice().setVoiceLength(readVoiceDuration(f));
                }
            }
        }

        return temp;
    }

    /**
     * MediaPlayer reports milliseconds, so integer division gives whole seconds; for example, 2500
     * ms becomes 2. An IOException leaves 0, and the player is released in every case.
     */
    private long readVoiceDuration(File f) {
        long voiceLength = 0L;
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(f.getPath());
            mp.prepare();
            voiceLength = mp.getDuration();
            voiceLength = voiceLength / 1000;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mp.release();
        }
        return voiceLength;
    }

    /**
     * Deletion happens only on the positive button.
     */
    public void confirmDelete(final Topic topic) {
        String title = getString(R.string.note_draft_deletenoteinfo);
        CustomerDialog dialog = new CustomerDialog(getActivity())
                .setMessage(title)
                .setNegativeButton(R.string.comment_cancle, null)
                .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeTopic(topic);
                    }
                });
        dialog.show();
    }

    /**
     * Scans from the end and removes only the first match by uuid, then refreshes the buttons and
     * footer and marks the screen changed.
     */
    private void removeTopic(Topic topic) {
        if (topics != null && !topics.isEmpty()) {
            for (int i = topics.size() - 1; i >= 0; i--) {
                if (TextUtils.equals(topics.get(i).getUuid(), topic.getUuid())) {
                    topics.remove(i);
                    break;
                }
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateRightButton();
        scheduleListRefresh();
        changed = true;
        // The store delete runs even when no list entry matched the uuid.
        draftStore.deleteTopic(AccountManager.getInstance().getCurrentAccount().getUid(), groupId, bbsId, topic.getUuid());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(TopicDraftListFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(TopicDraftListFragment.class.getName());
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(TopicDraftListFragment.class.getName(), "com.elnoren.mobile.group.branch.TopicDraftListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(TopicDraftListFragment.class.getName(), "com.elnoren.mobile.group.branch.TopicDraftListFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, TopicDraftListFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void bindButtonAction(Button btnAction, int toolbarStyle) {
        super.bindButtonAction(btnAction, toolbarStyle);
    }
}
