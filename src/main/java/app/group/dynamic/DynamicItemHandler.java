/*
 * Turns taps, long presses and action-button callbacks on a feed of mixed items into navigation,
 * dialogs and server requests. Each item is a DynamicDataInfo whose type picks the path: type 1
 * items carry a topic and its circle, type 2 items carry a note, and types 3 and 4 open a subject
 * as a web page; DynamicRecommend entries follow a separate routing table. Server-side changes run
 * through the fragment's LoaderManager with one fixed loader id per action. Each inner
 * LoaderCallbacks class hides the loading indicator and, on success, edits the shared adapter
 * list. Praise toggles change the item on screen first and then send the request through
 * PraiseRequest.
 */
package app.group.dynamic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicGroup;
import com.elnoren.mobile.group.DynamicNote;
import com.elnoren.mobile.group.DynamicPersonInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.DynamicTopic;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.GroupUnreadMessage;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.MoveFolderActivity;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.note.widget.ShareDynamicItemView;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.MsgLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;
import com.google.gson.Gson;

import app.api.ApiUrls;
import app.attachment.convert.DynamicEventBus;
import app.attachment.convert.PraiseRequest;
import app.attachment.convert.TopicCacheManager;
import app.attachment.menu.AttachmentActions;
import app.attachment.menu.BaseDynamicHandler;
import app.attachment.menu.NoteChangeNotifier;
import app.base.lifecycle.ActivityLauncher;
import app.base2.task.TaskCallback;
import app.base2.util.StringUtils2;
import com.android.common.utils.CommonUtils;
import app.event.ChatRefreshEvent;
import app.contacts.ContactManager2;
import app.datalist.ListRequestCodes;
import app.group.cache.GroupUnreadCache;
import app.group.listing.GroupUtils;
import app.group.listing.TopicNavigator;
import app.mine.info.ProfileIntents;
import app.note.draft.NoteBookDao;
import app.note.draft.NoteDao;
import app.note.event.NoteChangeEvent;
import d.g.w.n1.sync.NoteManager;
import app.popup2.CacheManager;
import app.search.history.SearchCallback;
import app.startup.api.AttachmentConverter;
import app.todo.sync.ChatMessageSender;
import app.swipeback.PopupManager;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import note.detail.NoteDetailPage;
import note.detail.NoteListFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives the item callbacks declared by BaseDynamicHandler and passes each one to a worker
 * method. The state those workers need (fragment, adapter, DAOs, loader manager, contact manager)
 * is captured once in the constructor and shared by every worker and every loader callback.
 */
public class DynamicItemHandler extends BaseDynamicHandler {
    /**
     * Request code given to both ValidateFriendActivity start methods in validateFriend; nothing
     * in this class reads a result for it.
     */
    public static final int REQUEST_VALIDATE_FRIEND = 57569;

    /**
     * Loader ids, one per request kind. Each request method destroys its id before initLoader, and
     * each callback class builds a loader only for its own id and returns null for any other. The
     * ids must therefore stay distinct from each other and from any other loader on the same
     * fragment.
     */
    public static final int LOADER_CONTACT = 33;
    public static final int LOADER_ATTENTION = 34;
    public static final int LOADER_DELETE_TOPIC = 5;
    public static final int LOADER_QUIT_CIRCLE = 6;
    public static final int LOADER_CLOSE_NOTE = 2;
    /**
     * Source of context, resources, arguments, activity launches and the LoaderManager. Every
     * dialog, toast and Intent in this class is built from its context.
     */
    public Fragment fragment;
    /**
     * Holds the list that every lookup, in-place update and removal works on. Removals go through
     * its remove listener and are always followed by a notify call.
     */
    public DynamicAdapter adapter;
    /**
     * Receives setLoading(View.VISIBLE) before each loader request and setLoading(View.GONE) when
     * the request finishes. It also receives onListEmpty when a bulk removal empties the list.
     */
    public ListCallback listener;
    /**
     * Local note store. It supplies the stored copy of a note before forwarding or moving it, and
     * it performs the local part of a note delete.
     */
    public NoteDao noteManager;
    public NoteBookDao notebookManager;
    /**
     * Key passed to CommonUtils.isFastClick in onItemClick; it decides whether a ChatRefreshEvent
     * is posted. The owner sets it through setTag.
     */
    public String tag;
    public SearchCallback refreshListener;
    /**
     * Taken from the fragment once, so every request here runs under that fragment's loader
     * lifecycle.
     */
    public LoaderManager loaderManager;
    public ContactManager2 contactManager;

    /**
     * Reads the fragment's context once to fetch the DAO and contact-manager singletons and takes
     * the fragment's LoaderManager, so the fragment must already have a context when the handler
     * is built.
     */
    public DynamicItemHandler(Fragment fragment, ListCallback listener, DynamicAdapter dynamicAdapter) {
        this.fragment = fragment;
        this.listener = listener;
        this.adapter = dynamicAdapter;
        this.noteManager = NoteDao.getInstance(fragment.getContext());
        this.notebookManager = NoteBookDao.getInstance(fragment.getContext());
        this.loaderManager = fragment.getLoaderManager();
        this.contactManager = ContactManager2.getInstance(fragment.getContext());
    }


    @Override
    public void onPraise(DynamicDataInfo dynamicInfo) {
        praiseItem(dynamicInfo);
    }

    @Override
    public void onFollow(DynamicDataInfo dynamicInfo) {
        toggleFollow(dynamicInfo);
    }

    @Override
    public void onForward(DynamicDataInfo dynamicInfo) {
        forwardItem(dynamicInfo);
    }

    @Override
    public void onReply(DynamicDataInfo dynamicInfo) {
        replyToItem(dynamicInfo);
    }

    @Override
    public void onHide(DynamicDataInfo dynamicInfo) {
        showHideOptions(dynamicInfo);
    }

    @Override
    public void onDelete(DynamicDataInfo dynamicInfo) {
        showDeleteConfirm(dynamicInfo);
    }

    @Override
    public void onRequestFriend(DynamicDataInfo dynamicInfo) {
        validateFriend(dynamicInfo, true);
    }

    @Override
    public void onViewAttached(DynamicDataInfo dynamicInfo, View itemView) {

    }

    @Override
    public void onOpenNotebook(DynamicDataInfo dynamicInfo) {
        // Assumes the item carries a note. An empty notebook cid does nothing. A cid known to the
        // local notebook store opens that notebook directly; otherwise openGroupOrNotebook opens
        // the shared note list for type 2 items.
        String cid = dynamicInfo.getNote().getNotebookCid();
        if (!StringUtils3.isEmpty(cid)) {
            NoteBook book = NoteBookDao.getInstance(fragment.getContext()).getBookById(cid);
            if (book != null) {
                NoteListFragment.openNotebookById(fragment.getActivity(), cid);
            } else {
                openGroupOrNotebook(dynamicInfo);
            }
        }
    }

    @Override
    public void onOpenCircle(DynamicDataInfo dynamicInfo) {
        openByTag(dynamicInfo);
    }

    @Override
    public void onOpenSource(DynamicDataInfo dynamicInfo) {
        openGroupOrNotebook(dynamicInfo);
    }

    @Override
    public void onOpenLastReply(DynamicDataInfo dynamicInfo) {
        openLastReply(dynamicInfo);
    }

    @Override
    public void onOpenShareNoteList(String notebookCid, String notebookName) {
        openShareNoteList(notebookCid, notebookName);
    }

    @Override
    public void onPraiseNote(NoteInfo note) {
        praiseNote(note);
    }

    /**
     * Empty hook that deleteNote and DeleteTopicLoader call after removing a single row. Because
     * it is public and non-final, a subclass can override it. Bulk removals in the loaders call
     * onListEmpty instead, and only when the list ends up empty.
     */
    public void onListChanged() {

    }

    public void setTag(String tag) {
        this.tag = tag;
    }


    /**
     * Implemented by the list's owner. setLoading receives a View visibility constant rather than
     * a boolean. onListEmpty fires only after a successful bulk removal leaves the adapter with no
     * items.
     */
    public interface ListCallback {
        void onListEmpty();

        void setLoading(int code);
    }

    public void setRefreshListener(SearchCallback listener) {
        refreshListener = listener;
    }


    /**
     * Builds the unread cache for the current account's uid on each call; the account is read
     * directly, so a signed-in account is a precondition.
     */
    private GroupUnreadCache getUnreadManager() {
        return GroupUnreadCache.getInstance(fragment.getContext(),
                AccountManager.getInstance().getCurrentAccount().getUid());
    }

    /**
     * 由圈子生成未读消息对象
     */
    private GroupUnreadMessage createUnreadMessage(Group group) {
        // Copies only the id, name and last-update time; the circle's bbsid becomes the message's
        // group id, and openByTag passes this message to clearUnread.
        GroupUnreadMessage message = new GroupUnreadMessage();
        message.setGroupId(group.getBbsid());
        message.setGroupName(group.getName());
        message.setLastUpdateTime(group.getLastUpdateTime());
        return message;
    }


    /**
     * 默认的点击事件
     */
    public void onItemClick(View view, int position) {

        // Drops a tap that StringUtils2 reports as too close to the previous one, before any
        // navigation or refresh happens.
        if (StringUtils2.isFastClick()) {
            return;
        }
        // Every list entry is cast to Parcelable first, so an entry that is not Parcelable throws
        // ClassCastException here. Entries of none of the three checked types still fall through
        // to the refresh steps below.
        Parcelable object = (Parcelable) (adapter.getDataSource().get(position));

        if (object instanceof DynamicDataInfo) {
            openItem((DynamicDataInfo) object, 1);
        } else if (object instanceof DynamicRecommend) {
            openRecommend((DynamicRecommend) object);
        } else if (object instanceof DynamicRecommendList) {
            // A tap on a recommendation-list entry does nothing and also skips the refresh event
            // and the search callback below.
            return;
        }
        //没有快速点击，发送强制刷新
        if (!CommonUtils.isFastClick(tag)) {
            EventBus.getDefault().post(new ChatRefreshEvent(fragment.getContext()));
        }
        // Runs after every handled tap, whether or not the refresh event was posted.
        if (refreshListener != null) {
            refreshListener.onSearchFinished();
        }
    }


    /**
     * item的长点击事件集合
     */
    public boolean onItemLongClick(View view, int position) {
        // Always returns true, so the long press is consumed even when no popup appears. No popup
        // appears for a null entry, for one that is not a DynamicDataInfo, for types other than 1
        // and 2, or when the row view is not a ShareDynamicItemView.
        Object o = (adapter.getDataSource().get(position));
        if (o != null && o instanceof DynamicDataInfo) {
            final DynamicDataInfo dynamicInfo = (DynamicDataInfo) o;
            final int type = dynamicInfo.getType();

            if (type == 1 || type == 2) {
                if (view instanceof ShareDynamicItemView) {
                    showItemPopup(dynamicInfo, (ShareDynamicItemView) view, type);
                }
            }
        }
        return true;
    }

    private void showItemPopup(final DynamicDataInfo dynamicInfo, final ShareDynamicItemView itemView, final int type) {
        if (dynamicInfo == null) {
            return;
        }

        // For a topic, the popup appears only when the current account created it. A match is
        // either the puid against create_puid or the uid against the creator id as text. A missing
        // topic, or one made by someone else, returns before anything is shown.
        if (type == 1) {//主题
            Topic4Newest topic = dynamicInfo.getTopic();
            if (topic == null) {
                return;
            } else if (!StringUtils3.equalsValue(AccountManager.getInstance().getCurrentAccount().getPuid(), topic.getCreate_puid())
                    && !StringUtils3.equalsValue(AccountManager.getInstance().getCurrentAccount().getUid(), topic.getCreaterId() + "")) {
                return;
            }
        }

        // The row's cover view stays visible while the popup is up. The dismiss listener below
        // hides it again, which is why every button and the touch interceptor close the popup
        // through dismiss.
        itemView.coverView.setVisibility(View.VISIBLE);
        View contentView = LayoutInflater.from(fragment.getContext())
                .inflate(R.layout.pw_toolbar_3, null);
        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的width
        // 参数3：height 指定PopupWindow的height
        final PopupWindow window = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // 设置PopupWindow的背景
        window.setBackgroundDrawable(new ColorDrawable(fragment.getResources().getColor(
                android.R.color.transparent)));
        // 设置PopupWindow是否能响应外部点击事件
        window.setOutsideTouchable(true);

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                itemView.coverView.setVisibility(View.GONE);
            }
        });

        // The copy button and its divider start visible for both types. The copy handler converts
        // the item to an Attachment (the topic with its circle copied in as a Group, or the note)
        // and passes it to AttachmentActions.copyAttachment.
        Button btnCopy = (Button) contentView.findViewById(R.id.btn0_0);
        btnCopy.setVisibility(View.VISIBLE);
        final View copyDivider = contentView.findViewById(R.id.line0_0);
        copyDivider.setVisibility(View.VISIBLE);
        btnCopy.setText(R.string.forward_copy);
        btnCopy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                Attachment att;
                if (type == 1) {//主题
                    Topic4Newest topic = dynamicInfo.getTopic();
                    Group4Newest circle = dynamicInfo.getCircle();

                    // 将圈子信息转成Group设置给主题
                    Group group = new Group();
                    // Copy assumes a type-1 item always has a circle. A null circle throws
                    // here.
                    group.setId(circle.getId());
                    group.setLogo(circle.getLogo());
                    group.setName(circle.getName());
                    group.setIsCheck(circle.getIsCheck());
                    topic.setGroup(group);

                    att = AttachmentConverter.topicToAttachment(topic);
                    AttachmentActions.copyAttachment(fragment.getContext(), att);
                } else {//笔记
                    att = AttachmentConverter.toAttachment(fragment.getContext(), dynamicInfo.getNote());
                    AttachmentActions.copyAttachment(fragment.getContext(), att);
                }
            }
        });

        // btn0 is the move action. It is wired for both types, but the visibility rules below show
        // it only for type 2 items. It is hidden again when the note belongs to someone else or
        // its notebook is not operable.
        Button btn0 = (Button) contentView.findViewById(R.id.btn0);
        btn0.setText(com.gartetor.R.string.common_move);
        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                moveNote(dynamicInfo);
            }
        });

        final View line0 = contentView.findViewById(R.id.line0);
        final View line1 = contentView.findViewById(com.gartetor.R.id.line1);


        // btn1 opens the same delete confirmation as the row's delete callback, so deletes from
        // the popup and from the row share one path.
        Button btn1 = (Button) contentView.findViewById(R.id.btn1);
        btn1.setText(R.string.common_delete);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                showDeleteConfirm(dynamicInfo);
            }
        });


        // btn2 sends the note as a chat card through shareNoteCard. Both type branches below hide
        // it and its divider.
        Button btn2 = (Button) contentView.findViewById(R.id.btn2);
        btn2.setText(R.string.pcenter_notice_daiban);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                shareNoteCard(dynamicInfo.getNote());
            }
        });

        // Type 2 first shows move, delete and the divider between them. It then hides all three,
        // plus the copy divider, when the note's creator matches neither the current puid nor the
        // current uid. Type 1 shows only delete, because ownership was already checked above. Copy
        // stays visible in every case.
        if (type == 2) {
            btn0.setVisibility(View.VISIBLE);
            btn1.setVisibility(View.VISIBLE);
            line0.setVisibility(View.VISIBLE);

            btn2.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);

            NoteInfo note = dynamicInfo.getNote();

            if (note != null && !StringUtils3.equalsValue(AccountManager.getInstance().getCurrentAccount().getPuid(), note.getCreaterPuid())
                    && !StringUtils3.equalsValue(AccountManager.getInstance().getCurrentAccount().getUid(), note.getCreaterId())) {
                btn0.setVisibility(View.GONE);
                btn1.setVisibility(View.GONE);
                line0.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
                copyDivider.setVisibility(View.GONE);
            }

        } else if (type == 1) {
            btn0.setVisibility(View.GONE);
            btn1.setVisibility(View.VISIBLE);
            line0.setVisibility(View.GONE);

            btn2.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }

        // This check does not depend on type. If the note lives in a local notebook whose operable
        // flag is 0, move, delete and all dividers are hidden, leaving only copy. An empty
        // notebook cid skips the lookup, so the buttons keep the state set above.
        Note note = dynamicInfo.getNote();
        if (note != null) {
            NoteBook noteBook = null;
            if (!StringUtils3.isEmpty(note.getNotebookCid())) {
                noteBook = notebookManager.getBookById(note.getNotebookCid());
            }
            if (noteBook != null && noteBook.getOperable() == 0) {
                btn0.setVisibility(View.GONE);
                btn1.setVisibility(View.GONE);
                line0.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
                copyDivider.setVisibility(View.GONE);
            }
        }

        // 设置弹窗位置屏幕自适应(显示到控件的上方)

        int offsetY;
        int minOffset;

        // 这里先拿到width和height，就是你contentView要显示的大小
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The content is measured with UNSPECIFIED specs before it is shown, so its natural size
        // is known. That size drives both the upward offset and the outside-tap test below.
        final int measuredWidth = contentView.getMeasuredWidth();
        final int measuredHeight = contentView.getMeasuredHeight();

        window.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // A down event at negative coordinates, or at or beyond the measured width or
                // height, counts as outside the popup; it dismisses the popup and is consumed.
                // ACTION_OUTSIDE, delivered because the window is outside-touchable, does the
                // same. All other events pass through.
                if ((event.getAction() == MotionEvent.ACTION_DOWN)
                        && ((x < 0) || (x >= measuredWidth) || (y < 0) || (y >= measuredHeight))) {
                    if (window != null && window.isShowing()) {
                        window.dismiss();
                    }
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (window != null && window.isShowing()) {
                        window.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        // The rect stays all zeros when the row is not visible, so the offset falls to the minimum
        // below.
        Rect r = new Rect();
        // 判断行言所在的位置是不是已经到了顶头
        if (itemView.getVisibility() == View.VISIBLE) {
            itemView.getGlobalVisibleRect(r);
        }
        // Places the popup so its bottom edge meets the row's top. For example, a 200 px popup
        // over a row whose visible top is at 650 gives offsetY 450. A row at top 120 gives -80,
        // which is raised to the 30 dp floor below.
        offsetY = -measuredHeight + r.top;

        // 距离顶部至少30dp
        minOffset = DensityUtils.dip2px(fragment.getContext(), 30f);
        // The floor keeps the popup at least 30 dp from the top. On a density where dip2px returns
        // 90 for 30 dp, any smaller offset becomes 90, and the popup then overlaps the row instead
        // of sitting above it.
        if (offsetY < minOffset) {
            offsetY = minOffset;
        }

        window.showAtLocation(itemView, Gravity.TOP, 0, offsetY);
        // Hands the shown window to PopupManager's registry after showAtLocation.
        PopupManager.getInstance().register(window);
    }

    /**
     * 打开有回复的主题或者共享笔记
     */
    public void openLastReply(DynamicDataInfo dynamicInfo) {
        // For types 1 and 2 this reaches openDetail with openType 3, which needs a last reply.
        // Types 3 and 4 go to the subject page instead, because openItem checks the type first.
        if (dynamicInfo == null) {
            return;
        } else {
            openItem(dynamicInfo, 3);
        }
    }

    /**
     * 打开群组或是笔记本
     */
    private void openGroupOrNotebook(DynamicDataInfo dynamicInfo) {
        NoteInfo noteInfo;
        // Type 1 opens the topic's circle by id and skips ids of zero or less. Type 2 opens the
        // shared note list. Other types are ignored. Both cases assume the matching topic or note
        // is present.
        switch (dynamicInfo.getType()) {
            case 1: {
                int circleId = dynamicInfo.getTopic().getCircleId();
                if (circleId <= 0) {
                    return;
                }
                GroupUtils.openGroupTopicsById(fragment.getContext(), circleId + "", null, dynamicInfo.getTopic().getCircleName());
                break;
            }
            case 2:
                noteInfo = dynamicInfo.getNote();
                // The list title joins notebook name and creator name, so a notebook named Notes
                // by Author shows as Notes(Author). A null part prints as the text null through
                // string concatenation.
                openShareNoteList(noteInfo.getNotebookCid(), noteInfo.getNotebookName() + "(" + noteInfo.getCreaterName() + ")");
                break;
            default:
                break;
        }
    }

    /**
     * 根据列表标签打开笔记本或上级圈子
     */
    public void openByTag(DynamicDataInfo dynamicInfo) {
        // Acts only when the fragment was created with a tag argument of note_topic, note or
        // topic. Missing arguments or any other tag make this a no-op.
        Bundle arguments = fragment.getArguments();
        String listTag = "";
        if (arguments != null) {
            listTag = arguments.getString("tag", "");
        }
        if (listTag.equals("note_topic") || listTag.equals("note") || listTag.equals("topic")) {
            if (dynamicInfo.getType() == 2) {
                // args is the fragment's own arguments Bundle, so the notebook cid and name are
                // written into it and stay there. When it is null, NoteDetailPage is started with
                // null arguments.
                Bundle args = fragment.getArguments();
                NoteInfo note = dynamicInfo.getNote();
                if (note != null && args != null) {
                    args.putString("noteBookCid", note.getNotebookCid());
                    args.putString("noteBookName", note.getNotebookName());
                }
                ActivityLauncher.startFragment(fragment.getContext(), NoteDetailPage.class, args, true);
            } else if (dynamicInfo.getType() == 1) {
                dynamicInfo.getTopic();
                Group4Newest circle = dynamicInfo.getCircle();
                if (circle != null) {
                    Group parent = circle.getParent();
                    if (parent != null) {
                        try {
                            // The parent id must be a non-empty string that parses as a positive
                            // integer. An empty id, zero, a negative number or a parse failure
                            // (stack trace printed) all return without opening anything.
                            if (StringUtils3.isNullOrEmpty(parent.getId())) {
                                return;
                            }
                            if (Integer.parseInt(parent.getId()) <= 0) {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        GroupUtils.openGroup(fragment.getContext(), parent);
                        // After the parent circle opens, its unread count is cleared through the
                        // account's unread cache, but only when the parent reports more than zero
                        // unread messages.
                        if (parent.getGroupUnReadMsgCount() > 0) {
                            getUnreadManager().clearUnread(createUnreadMessage(parent));
                        }
                    }
                }
            }
        }
    }


    /**
     * 打开动态对应的item
     */
    private void openItem(DynamicDataInfo dynamicInfo, int openType) {
        // Types 3 and 4 carry a subject and open it as a web page regardless of openType. Every
        // other type goes to openDetail, where only types 1 and 2 lead anywhere.
        int type = dynamicInfo.getType();
        if (type == 3 || type == 4) {
            DynamicSubject subject = dynamicInfo.getData();
            openSubjectPage(subject);
        } else {
            openDetail(dynamicInfo, openType);
        }
    }

    /**
     * 转发
     *
     * @param dynamicInfo 动态信息
     */
    private void forwardItem(DynamicDataInfo dynamicInfo) {
        // Returns at once for null. Every type other than 1 takes the note path below.
        if (dynamicInfo == null) return;

        if (dynamicInfo.getType() == 1) {//主题
            Topic4Newest topic = dynamicInfo.getTopic();
            // The circle's id, logo, name and isCheck are copied into a new Group set on the topic
            // before conversion. Without a circle the topic is shared as it is.
            Group4Newest circle = dynamicInfo.getCircle();
            if (circle != null) {
                Group group = new Group();
                group.setId(circle.getId());
                group.setLogo(circle.getLogo());
                group.setName(circle.getName());
                group.setIsCheck(circle.getIsCheck());
                topic.setGroup(group);
            }
            // A circle with isCheck 1 asks for confirmation first. Without a circle, or with any
            // other isCheck, the topic goes to chat immediately.
            if (circle != null && circle.getIsCheck() == 1) {
                confirmShareTopic(topic);
            } else {
                shareTopicToChat(topic);
            }
        } else {//笔记
            NoteInfo noteInfo = dynamicInfo.getNote();

            // The stored copy decides whether forwarding is allowed: edit status 5 or 3 shows a
            // toast and stops. A note missing from the local store skips the check and is shared
            // from the item's NoteInfo.
            Note note = noteManager.getNote(noteInfo.getCid());
            if (note != null) {//待同步/同步中状态应该不允许访问
                int editStatus = note.getEditStatus();
                if (editStatus == 5 || editStatus == 3) {
                    ToastUtils2.showToast(fragment.getContext(), R.string.forward_note_sync_message);
                    return;
                }
            }

            shareNote(noteInfo);
        }
    }

    /**
     * 回复
     *
     * @param dynamicInfo 动态信息
     */
    private void replyToItem(DynamicDataInfo dynamicInfo) {
        if (dynamicInfo == null) {
            return;
        }
        // Opens the item with openType 2. Topics open in reply mode, and notes open with
        // isScrollToReply set.
        openItem(dynamicInfo, 2);
    }

    /**
     * 隐藏、不再显示（关注）
     *
     * @param dynamicInfo 动态信息
     */
    private void showHideOptions(final DynamicDataInfo dynamicInfo) {
        // The dialog is created before the type check, and types other than 1 and 2 return without
        // showing it. The wording depends on whether the user already follows the circle
        // (attention 1) or has the note's creator pinned in the contact manager.
        CustomerDialog dialog = new CustomerDialog(fragment.getContext());
        final int type = dynamicInfo.getType();
        if (type != 1 && type != 2) {
            return;
        } else {
            if (type == 1) {
                Group4Newest circle = dynamicInfo.getCircle();
                boolean hasAttention = (circle != null && circle.getAttention() == 1);
                if (hasAttention) {
                    dialog.setMessage(R.string.Timeline_Donotshowatta);
                } else {
                    dialog.setMessage(R.string.Timeline_Donotshow);
                }
            } else if (type == 2) {
                if (contactManager.isTopSigned(dynamicInfo.getCreateId())) {
                    dialog.setMessage(R.string.Timeline_Donotshowatta);
                } else {
                    dialog.setMessage(R.string.Timeline_Donotshow);
                }
            }
        }
        dialog.setCancelButton(R.string.Timeline_code_Cancel, null);

        // 隐藏或是取消关注
        dialog.setOkButton(R.string.Timeline_code_Sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The same checks run again when OK is pressed, so the action follows the state at
                // that moment. A followed circle is unfollowed and a pinned creator is unpinned;
                // otherwise the circle is quit or the creator's notes are closed. Cancel does
                // nothing.
                if (type == 1) {
                    final Group4Newest circle = dynamicInfo.getCircle();
                    boolean hasAttention = (circle != null && circle.getAttention() == 1);
                    if (hasAttention) {
                        setAttention2(dynamicInfo, false);
                    } else {
                        quitCircle(dynamicInfo);
                    }
                } else if (type == 2) {
                    if (contactManager.isTopSigned(dynamicInfo.getCreateId())) {
                        setContactTop(dynamicInfo.getCreateId(), false);
                    } else {
                        closeOwnNote(dynamicInfo);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * 删除（笔记/话题）
     *
     * @param dynamicInfo 动态信息
     */
    private void showDeleteConfirm(final DynamicDataInfo dynamicInfo) {
        // Only types 1 and 2 get a dialog; the topic dialog uses a literal message and the note
        // dialog uses a string resource. Nothing is deleted until OK is pressed.
        final int type = dynamicInfo.getType();
        if (type == 1) {
            new CustomerDialog(fragment.getContext())
                    .setMessage("话题删除后将无法恢复！\n确认删除？")
                    .setCancelButton(R.string.Timeline_code_Cancel, null)
                    .setOkButton(R.string.gTimeline_Delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteTopic(dynamicInfo);
                        }
                    }).show();
        } else if (type == 2) {
            new CustomerDialog(fragment.getContext())
                    .setMessage(R.string.note_deletenoteinfo)
                    .setCancelButton(R.string.Timeline_code_Cancel, null)
                    .setOkButton(R.string.gTimeline_Delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteNote(dynamicInfo);
                        }
                    }).show();
        }
    }

    /**
     * 移动
     *
     * @param dynamicInfo 动态信息
     */
    public void moveNote(DynamicDataInfo dynamicInfo) {
        // Requires the note to be in the local store; a note known only from the feed is not
        // moved, and no message is shown.
        if (dynamicInfo.getNote() == null) return;
        Note note = noteManager.getNote(dynamicInfo.getNote().getCid());
        if (note != null) {
            Intent intent = new Intent(fragment.getContext(), MoveFolderActivity.class);
            //移动
            note.setEditorData(null);
            // MoveFolderActivity receives the stored copy with editorData cleared. The result
            // comes back to the fragment under request code 0.
            intent.putExtra("selNote", note);
            fragment.startActivityForResult(intent, 0);
        }
    }

    /**
     * 点赞
     *
     * @param dynamicInfo 动态信息
     */
    private void praiseItem(DynamicDataInfo dynamicInfo) {
        // Routes by type to praiseTopic or praiseNote. Both toggle the current state rather than
        // only adding a praise. Other types are ignored.
        int type = dynamicInfo.getType();
        if (type == 1) {
            Topic4Newest topic = dynamicInfo.getTopic();
            praiseTopic(topic);
        } else if (type == 2) {
            NoteInfo note = dynamicInfo.getNote();
            praiseNote(note);
        }
    }

    /**
     * 关注
     *
     * @param dynamicInfo 动态信息
     */
    public void toggleFollow(DynamicDataInfo dynamicInfo) {
        // Only ever follows: type 1 follows the circle and type 2 pins the creator as a top
        // contact. The reverse action goes through showHideOptions.
        int type = dynamicInfo.getType();
        if (type == 1) {
            setAttention2(dynamicInfo, true);
        } else if (type == 2) {
            setContactTop(dynamicInfo.getCreateId(), true);
        }
    }

    /**
     * 配置关注/置顶联络人
     *
     * @param uid  人id
     * @param flag 关注/取消关注
     */
    public void setContactTop(String uid, boolean flag) {
        // One URL builder handles both directions: flag true sends 1 and false sends 0. The same
        // value is stored in a ContactPersonInfo, which ContactTopLoader uses to update the local
        // contact manager after success.
        final String removeUrl = ApiUrls.updateFollowTopsignUrl(AccountManager.getInstance().getCurrentAccount().getPuid(),
                AccountManager.getInstance().getCurrentAccount().getUid(), "", uid, flag ? 1 : 0);
        // Destroying the old loader first matters because initLoader reuses an existing loader
        // with the same id and ignores new args. With the destroy in place, every call issues a
        // fresh request.
        loaderManager.destroyLoader(LOADER_CONTACT);
        Bundle args = new Bundle();
        args.putString("url", removeUrl);
        listener.setLoading(View.VISIBLE);
        ContactPersonInfo contact = new ContactPersonInfo();
        contact.setUid(uid);
        contact.setTopsign(flag ? 1 : 0);
        loaderManager.initLoader(LOADER_CONTACT, args, new ContactTopLoader(contact));
    }

    /**
     * 关注/取消关注圈子
     *
     * @param dynamicInfo 动态信息
     * @param flag        关注/取消关注
     */
    private void setAttention2(DynamicDataInfo dynamicInfo, boolean flag) {
        //关注/取消关注圈子
        loaderManager.destroyLoader(34);

        // Destroying id 34, the value of LOADER_ATTENTION, before initLoader forces a new request
        // with this URL. The circle must be present, because its id is read into the URL.
        final String removeUrl = ApiUrls.attentionCircleUrl(dynamicInfo.getCircle().getId(),
                AccountManager.getInstance().getCurrentAccount().getUid(), flag ? 1 : 0);
        Bundle args = new Bundle();
        args.putString("url", removeUrl);
        listener.setLoading(View.VISIBLE);
        // The flag travels with the callback because the response alone does not say which
        // direction was requested. Only a successful follow updates the list.
        loaderManager.initLoader(LOADER_ATTENTION, args, new AttentionLoader(dynamicInfo, flag));
    }

    /**
     * 主题标记删除
     *
     * @param dynamicInfo 动态信息
     */
    private void deleteTopic(DynamicDataInfo dynamicInfo) {
        // The topic's circle id, bbsid, uuid and numeric id all go into the delete URL. Any
        // exception while building it is caught and printed, and then no loader starts.
        try {
            loaderManager.destroyLoader(LOADER_DELETE_TOPIC);
            listener.setLoading(View.VISIBLE);

            Topic4Newest topic = dynamicInfo.getTopic();
            String url = ApiUrls.buildDeleteTopicUrl(AccountManager.getInstance().getCurrentAccount().getPuid(),
                    String.valueOf(topic.getCircleId()), topic.getBbsid(), topic.getUuid(), String.valueOf(topic.getId()));
            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(LOADER_DELETE_TOPIC, args, new DeleteTopicLoader(dynamicInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除笔记
     *
     * @param dynamicInfo 动态信息
     */
    private void deleteNote(DynamicDataInfo dynamicInfo) {
        // Deletes locally first and stops with a toast if that fails. The row is then found by
        // reference rather than equals, so only the exact object shown in the list matches.
        if (!noteManager.deleteNote(dynamicInfo.getNote())) {
            ToastUtils2.showToast(fragment.getContext(), "删除失败！");
            return;
        }
        int itemCount = adapter.getItemCount();
        int position = -1;
        for (int i = 0; i < itemCount; i++) {
            if (adapter.getDataSource().get(i) == dynamicInfo) {
                position = i;
                break;
            }
        }
        // Only when the row is found are the change event posted and the server-side delete queued
        // through NoteManager with no callback. If the row is gone, the local delete has still
        // happened.
        if (position >= 0) {
            adapter.getRemoveListener().removeItem(position);
            adapter.notifyItemRemoved(position);
            EventBus.getDefault().post(new NoteChangeEvent(dynamicInfo.getNote()));
            onListChanged();
            NoteManager.getInstance(fragment.getContext()).deleteNote(dynamicInfo.getNote().getCid(), (TaskCallback) null);
        }
    }

    /**
     * 退出圈子
     *
     * @param dynamicInfo 动态信息
     */
    private void quitCircle(DynamicDataInfo dynamicInfo) {
        // Sends the circle-members URL with 0 for the topic's circle and the current uid. An
        // exception while building it is caught and printed.
        try {
            loaderManager.destroyLoader(LOADER_QUIT_CIRCLE);
            listener.setLoading(View.VISIBLE);
            String url = ApiUrls.circleMembersUrl(dynamicInfo.getTopic().getCircleId(),
                    AccountManager.getInstance().getCurrentAccount().getUid(), 0);

            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(LOADER_QUIT_CIRCLE, args, new QuitCircleLoader(dynamicInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭该人动态
     *
     * @param dynamicInfo 动态信息
     */
    private void closeOwnNote(DynamicDataInfo dynamicInfo) {
        // Shields the note's creator by puid with isClose 1. Items without a note are ignored.
        if (dynamicInfo.getNote() == null) return;
        requestCloseNote(dynamicInfo, dynamicInfo.getNote().getCreaterPuid(), 1);
    }

    /**
     * 申请加好友
     *
     * @param dynamicInfo 动态信息对象
     * @param flag        是否申请加好友
     */
    public void validateFriend(DynamicDataInfo dynamicInfo, boolean flag) {
        if (dynamicInfo == null) {
            return;
        }

        // flag is inverted before it reaches ValidateFriendActivity, so onRequestFriend passing
        // true sends false. A topic uses the creator id as text first and create_puid only when
        // that is empty. A note needs a non-empty creator puid.
        int type = dynamicInfo.getType();
        if (type == 1) {
            Topic topic = dynamicInfo.getTopic();
            if (topic == null) {
                return;
            }

            String uid = topic.getCreaterId() + "";
            String puid = topic.getCreate_puid();
            if (!StringUtils3.isEmpty(uid)) {
                ValidateFriendActivity.startByUid(fragment.getActivity(), REQUEST_VALIDATE_FRIEND, uid, !flag);
            } else if (!StringUtils3.isEmpty(puid)) {
                ValidateFriendActivity.startByPuid(fragment.getActivity(), REQUEST_VALIDATE_FRIEND, puid, !flag);
            }
        } else if (type == 2) {
            NoteInfo note = dynamicInfo.getNote();
            if (note == null) {
                return;
            }
            String puid = note.getCreaterPuid();
            if (StringUtils3.isEmpty(puid)) {
                return;
            }

            ValidateFriendActivity.startByPuid(fragment.getActivity(), REQUEST_VALIDATE_FRIEND, puid, !flag);
        }
    }

    /**
     * 关闭事件
     *
     * @param dynamicInfo 动态信息
     * @param puid        用户puid
     * @param isClose     关闭/开启
     */
    private void requestCloseNote(DynamicDataInfo dynamicInfo, String puid, int isClose) {
        //关闭该人动态
        loaderManager.destroyLoader(LOADER_CLOSE_NOTE);
        // Same destroy-then-init pattern as the other requests. The item travels with
        // RemoveByCreatorLoader so that all notes by the same creator can be removed on success.
        listener.setLoading(View.VISIBLE);
        String url = ApiUrls.buildShieldingUserUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), puid, isClose);

        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_CLOSE_NOTE, args, new RemoveByCreatorLoader(dynamicInfo));
    }

    /**
     * 打开笔记列表
     *
     * @param notebookCid  笔记本id
     * @param notebookName 笔记本名称
     */
    private void openShareNoteList(String notebookCid, String notebookName) {
        // Starts ShareNoteListActivity with the cid and display name as plain extras; no result is
        // requested.
        Intent intent = new Intent(fragment.getContext(), ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", notebookCid);
        intent.putExtra("noteBookName", notebookName);
        fragment.startActivity(intent);
    }

    /**
     * 打开笔记本列表页
     */
    private void openNoteListPage() {
        // Opens NoteListFragment for a result under request code 0 with an empty Bundle.
        ActivityLauncher.startFragmentForResult(fragment, NoteListFragment.class, new Bundle(), 0);
    }

    /**
     * 点赞笔记
     *
     * @param noteInfo 笔记详情
     */
    private void praiseNote(final NoteInfo noteInfo) {
        // isPraiseing is a guard against repeat taps while a request is in flight. It is cleared
        // in onComplete and in onError.
        if (noteInfo.isPraiseing())
            return;
        // The URL is chosen before the flip, so it matches the requested action: isPraise 0 adds a
        // praise and any other value cancels one.
        String url = noteInfo.getIsPraise() == 0 ? ApiUrls.addNotePraiseUrl((Context) null, noteInfo.getCid())
                : ApiUrls.cancelNotePraiseUrl((Context) null, noteInfo.getCid());
        // Optimistic toggle: with isPraise 0 and count 4, the item shows isPraise 1 and count 5 at
        // once, before the server answers.
        if (noteInfo.getIsPraise() == 0) {
            noteInfo.setIsPraise(1);
            noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
        } else {
            noteInfo.setIsPraise(0);
            noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
        }
        adapter.notifyDataSetChanged();

        PraiseRequest request = new PraiseRequest(fragment.getContext());
        // Marks the note as in flight and broadcasts that state with NotifyFrom.TOPICBODY before
        // the request starts.
        noteInfo.setPraiseing(true);
        NoteChangeNotifier.getInstance().notifyPraiseState(noteInfo.isPraiseing(), NotifyFrom.TOPICBODY,
                noteInfo);
        // A request error undoes the flip. If the server result is not 1, the flipped state and
        // count stay on screen; only the in-flight flag is reset.
        request.execute(fragment, url, new TaskCallback<TData<PraiseResult>>() {
            @Override
            public void onComplete(TData<PraiseResult> result) {
                // Only a result of 1 clears the topic cache and broadcasts the changed note. The
                // in-flight flag is cleared on every completion.
                if (result.getResult() == 1) {
                    TopicCacheManager.getInstance().clear();
                    NoteChangeNotifier.getInstance().notifyChanged(noteInfo, NotifyFrom.TOPICBODY);
                }
                noteInfo.setPraiseing(false);
                NoteChangeNotifier.getInstance().notifyPraiseState(noteInfo.isPraiseing(),
                        NotifyFrom.TOPICBODY, noteInfo);
            }

            @Override
            public void onError(Throwable e) {
                // Reverses the optimistic change by flipping again from the current value, so the
                // 1 and 5 from the example go back to 0 and 4.
                if (noteInfo.getIsPraise() == 0) {
                    noteInfo.setIsPraise(1);
                    noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
                } else {
                    noteInfo.setIsPraise(0);
                    noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
                }
                noteInfo.setPraiseing(false);
                adapter.notifyDataSetChanged();
                NoteChangeNotifier.getInstance().notifyPraiseState(noteInfo.isPraiseing(),
                        NotifyFrom.TOPICBODY, noteInfo);
            }
        });
    }

    /**
     * 点赞主题
     *
     * @param topic 主题
     */
    private void praiseTopic(final Topic4Newest topic) {
        // Same optimistic toggle as praiseNote, with the URL built from the topic uuid and the
        // current puid. Unlike praiseNote, it keeps no in-flight flag on the topic; the state sent
        // through DynamicEventBus is a literal true before the request and false after.
        String url = topic.getIsPraise() == 0
                ? ApiUrls.addTopicPraiseUrl(topic.getUuid(), AccountManager.getInstance().getCurrentAccount().getPuid())
                : ApiUrls.cancelTopicPraiseUrl(topic.getUuid(), AccountManager.getInstance().getCurrentAccount().getPuid());
        if (topic.getIsPraise() == 0) {
            topic.setIsPraise(1);
            topic.setPraise_count(topic.getPraise_count() + 1);
        } else {
            topic.setIsPraise(0);
            topic.setPraise_count(topic.getPraise_count() - 1);
        }
        adapter.notifyDataSetChanged();

        PraiseRequest request = new PraiseRequest(fragment.getContext());
        DynamicEventBus.getInstance().notifyPraiseState(true, NotifyFrom.TOPICBODY, topic);
        request.execute(fragment, url, new TaskCallback<TData<PraiseResult>>() {
            @Override
            public void onComplete(TData<PraiseResult> result) {
                // A result of 1 clears the topic cache and broadcasts the changed topic. Every
                // completion then announces that the request is over. The error callback leaves
                // the flipped state in place.
                if (result.getResult() == 1) {
                    TopicCacheManager.getInstance().clear();
                    DynamicEventBus.getInstance().notifyChanged(topic, NotifyFrom.TOPICBODY);
                }
                DynamicEventBus.getInstance().notifyPraiseState(false, NotifyFrom.TOPICBODY, topic);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * 打开详情
     *
     * @param dynamicInfo 动态信息
     * @param openType    打开类型
     */
    private void openDetail(final DynamicDataInfo dynamicInfo, final int openType) {
        // openType selects the entry point: 1 is a plain open, 2 opens for reply and 3 opens at
        // the last reply. Each branch tags the launch with requestCode22 when isRecom is 1 and
        // requestCode23 otherwise.
        int type = dynamicInfo.getType();
        if (openType == 1) {
            if (type == 2) {
                NoteInfo note = dynamicInfo.getNote();
                Intent intent = new Intent(fragment.getContext(), ShowNoteActivity.class);
                intent.putExtra("noteId", note.getCid());
                if (dynamicInfo.getIsRecom() == 1) {
                    intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode22);
                } else {
                    intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode23);
                }
                intent.putExtra("createrId", note.getCreaterId());
                intent.putExtra("createrPuId", note.getCreaterPuid());
                intent.putExtra("notebookCid", note.getNotebookCid());
                // A note without a notebook name gets the root-folder label written into the
                // NoteInfo itself, so the list item keeps that name afterwards.
                if (TextUtils.isEmpty(note.getNotebookName())) {
                    note.setNotebookName(fragment.getString(R.string.comment_root_folder));
                }
                intent.putExtra("notebookName", note.getNotebookName());
                fragment.startActivity(intent);
            } else if (type == 1) {
                Topic4Newest topic = dynamicInfo.getTopic();
                //调用统一的方法
                Group g = new Group();
                // The Group is rebuilt from the topic's circle id and name; the bbsid is added
                // only when the item carries a circle.
                g.setId("" + topic.getCircleId());
                g.setName(topic.getCircleName());
                if (dynamicInfo.getCircle() != null) {
                    g.setBbsid(dynamicInfo.getCircle().getBbsid());
                }
                // A topic open takes two steps. TopicNavigator gets a TopicArgsBean with from 5,
                // and then TopicBodyActivity is started for a result with a Bundle that carries
                // the same ids and from value.
                TopicArgsBean topicArgsBean = new TopicArgsBean(g, topic, 5);
                if (dynamicInfo.getIsRecom() == 1) {
                    topicArgsBean.setExtraFrom(ListRequestCodes.requestCode22);
                } else {
                    topicArgsBean.setExtraFrom(ListRequestCodes.requestCode23);
                }
                TopicNavigator.getInstance().openTopic(fragment.getContext(), topicArgsBean);
                Bundle bundle = new Bundle();
                // The topic object itself goes into CacheManager under the key topic, while the
                // bundle carries only ids and names. Every topic branch uses the same key, so each
                // open overwrites the previous entry.
                CacheManager.getInstance().put("topic", dynamicInfo.getTopic());
                bundle.putLong("topicId", dynamicInfo.getTopic().getId());
                bundle.putString("groupId", dynamicInfo.getTopic().getCircleId() + "");
                bundle.putString("groupName", dynamicInfo.getTopic().getCircleName());
                if (dynamicInfo.getCircle() != null) {
                    bundle.putString("groupBBSId", dynamicInfo.getCircle().getBbsid());
                }
                bundle.putInt("from", 5);
                if (dynamicInfo.getIsRecom() == 1) {
                    bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode22);
                } else {
                    bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode23);
                }
                Intent intent = new Intent(fragment.getContext(), TopicBodyActivity.class);
                intent.putExtra("args", bundle);
                fragment.startActivityForResult(intent, 0);
            }
        } else if (openType == 2) {
            if (type == 1) {
                Topic4Newest topic = dynamicInfo.getTopic();
                //调用统一的方法
                Group g = new Group();
                g.setId("" + topic.getCircleId());
                g.setName(topic.getCircleName());
                if (dynamicInfo.getCircle() != null) {
                    g.setBbsid(dynamicInfo.getCircle().getBbsid());
                }
                // Reply mode uses from 9 in both the TopicArgsBean and the bundle, and starts
                // TopicBodyActivity without asking for a result.
                TopicArgsBean topicArgsBean = new TopicArgsBean(g, topic, 9);
                if (dynamicInfo.getIsRecom() == 1) {
                    topicArgsBean.setExtraFrom(ListRequestCodes.requestCode22);
                } else {
                    topicArgsBean.setExtraFrom(ListRequestCodes.requestCode23);
                }
                TopicNavigator.getInstance().openTopic(fragment.getContext(), topicArgsBean);
                Bundle bundle = new Bundle();
                CacheManager.getInstance().put("topic", dynamicInfo.getTopic());
                bundle.putLong("topicId", dynamicInfo.getTopic().getId());
                bundle.putString("groupId", dynamicInfo.getTopic().getCircleId() + "");
                bundle.putString("groupName", dynamicInfo.getTopic().getCircleName());
                if (dynamicInfo.getCircle() != null) {
                    bundle.putString("groupBBSId", dynamicInfo.getCircle().getBbsid());
                }

                bundle.putInt("from", 9);
                if (dynamicInfo.getIsRecom() == 1) {
                    bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode22);
                } else {
                    bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode23);
                }
                Intent intent = new Intent(fragment.getContext(), TopicBodyActivity.class);
                intent.putExtra("args", bundle);
                fragment.startActivity(intent);
            } else if (type == 2) {
                NoteInfo note = dynamicInfo.getNote();
                Intent intent = new Intent(fragment.getContext(), ShowNoteActivity.class);
                intent.putExtra("noteId", note.getCid());
                if (dynamicInfo.getIsRecom() == 1) {
                    intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode22);
                } else {
                    intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode23);
                }
                intent.putExtra("createrPuId", note.getCreaterPuid());
                intent.putExtra("createrId", note.getCreaterId());
                intent.putExtra("notebookCid", note.getNotebookCid());
                intent.putExtra("notebookName", note.getNotebookName());
                // Reply mode for a note sends the same extras as a plain open plus
                // isScrollToReply, but without the root-folder name fallback.
                intent.putExtra("isScrollToReply", true);
                fragment.startActivity(intent);
            }
        } else if (openType == 3) {
            if (type == 1) {
                Topic4Newest topic = dynamicInfo.getTopic();
                //调用统一的方法
                Group g = new Group();
                g.setId("" + topic.getCircleId());
                g.setName(topic.getCircleName());
                if (dynamicInfo.getCircle() != null) {
                    g.setBbsid(dynamicInfo.getCircle().getBbsid());
                }
                // Last-reply mode uses from 3 and needs a LastReply. When the topic has none, the
                // method returns after TopicNavigator is called but before TopicBodyActivity
                // starts.
                TopicArgsBean topicArgsBean = new TopicArgsBean(g, topic, 3);
                if (dynamicInfo.getIsRecom() == 1) {
                    topicArgsBean.setExtraFrom(ListRequestCodes.requestCode22);
                } else {
                    topicArgsBean.setExtraFrom(ListRequestCodes.requestCode23);
                }
                TopicNavigator.getInstance().openTopic(fragment.getContext(), topicArgsBean);
                Topic4Newest topic0 = dynamicInfo.getTopic();
                LastReply lastReply = topic0.getLastReply();
                if (lastReply == null) return;
                Bundle bundle = new Bundle();
                CacheManager.getInstance().put("topic", topic);
                bundle.putLong("topicId", topic0.getId());
                bundle.putString("groupId", topic0.getCircleId() + "");
                bundle.putString("groupName", topic0.getCircleName());
                if (dynamicInfo.getCircle() != null) {
                    bundle.putString("groupBBSId", dynamicInfo.getCircle().getBbsid());
                }

                bundle.putInt("from", 3);
                bundle.putInt("replyId", lastReply.getReplyId());
                if (dynamicInfo.getIsRecom() == 1) {
                    bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode22);
                } else {
                    bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode23);
                }
                Intent intent = new Intent(fragment.getContext(), TopicBodyActivity.class);
                intent.putExtra("args", bundle);
                fragment.startActivity(intent);
            } else if (type == 2) {
                NoteInfo note = dynamicInfo.getNote();
                // A note returns before any launch when it has no last reply. Otherwise from is
                // set to requestCode29 and the reply id goes with the Intent.
                LastReply lastReply = note.getLastReply();
                if (lastReply == null) return;
                Intent intent = new Intent(fragment.getContext(), ShowNoteActivity.class);
                intent.putExtra("noteId", note.getCid());
                intent.putExtra("from", ListRequestCodes.requestCode29);
                intent.putExtra("replyId", lastReply.getReplyId());
                if (dynamicInfo.getIsRecom() == 1) {
                    intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode22);
                } else {
                    intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode23);
                }
                intent.putExtra("createrPuId", note.getCreaterPuid());
                intent.putExtra("createrId", note.getCreaterId());
                intent.putExtra("notebookCid", note.getNotebookCid());
                intent.putExtra("notebookName", note.getNotebookName());
                fragment.startActivity(intent);
            }
        }
    }


    private void openRecommend(DynamicRecommend dynamicRecommend) {
        // Recommendation entries use their own type codes: 1 reads the DynamicTopic, 5 the
        // DynamicGroup, 4 the DynamicNote, 100000001 and 100000006 the DynamicSubject, and
        // 200000001 the DynamicPersonInfo. Any other code does nothing.
        int type = dynamicRecommend.getType();
        if (type == 1) {
            DynamicTopic dynamicTopic = dynamicRecommend.getDynamicTopic();
            if (dynamicTopic != null) {
                //调用统一的方法
                Group g = new Group();
                g.setId("" + dynamicTopic.getCircleId());
                g.setName(dynamicTopic.getCircleName());

                // Only the id is copied into a new Topic, so the topic screen gets no other topic
                // fields from here. Recommendations are always tagged requestCode23.
                Topic topic = new Topic();
                topic.setId(dynamicTopic.getId());

                TopicArgsBean topicArgsBean = new TopicArgsBean(g, topic, 5);
                topicArgsBean.setExtraFrom(ListRequestCodes.requestCode23);
                TopicNavigator.getInstance().openTopic(fragment.getContext(), topicArgsBean);
                Bundle bundle = new Bundle();
                bundle.putLong("topicId", dynamicTopic.getId());
                bundle.putString("groupId", dynamicTopic.getCircleId() + "");
                bundle.putString("groupName", dynamicTopic.getCircleName());
                bundle.putInt("from", 5);
                bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode23);
                Intent intent = new Intent(fragment.getContext(), TopicBodyActivity.class);
                intent.putExtra("args", bundle);
                fragment.startActivityForResult(intent, 0);
            }
        } else if (type == 5) {
            DynamicGroup dynamicGroup = dynamicRecommend.getDynamicGroup();
            if (dynamicGroup != null) {
                int circleId = dynamicGroup.getId();
                if (circleId <= 0) {
                    return;
                }
                GroupUtils.openGroupTopicsById(fragment.getContext(), circleId + "", null, dynamicGroup.getName());
            }
        } else if (type == 4) {
            DynamicNote dynamicNote = dynamicRecommend.getDynamicNote();
            if (dynamicNote != null) {
                Intent intent = new Intent(fragment.getContext(), ShowNoteActivity.class);
                // The cid is turned into text through empty-string concatenation, and the
                // root-folder fallback name is written back into the DynamicNote.
                intent.putExtra("noteId", dynamicNote.getCid() + "");
                intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode23);
                intent.putExtra("createrPuId", dynamicRecommend.getPuid());
                intent.putExtra("notebookCid", dynamicNote.getNotebookCid());
                if (TextUtils.isEmpty(dynamicNote.getNotebookName())) {
                    dynamicNote.setNotebookName(fragment.getString(R.string.comment_root_folder));
                }
                intent.putExtra("notebookName", dynamicNote.getNotebookName());
                fragment.startActivity(intent);
            }
        } else if (type == 100000001) {
            DynamicSubject dynamicSubject = dynamicRecommend.getDynamicSubject();
            if (dynamicSubject == null) return;
            openSubjectPage(dynamicSubject);
        } else if (type == 100000006) {
            DynamicSubject dynamicSubject = dynamicRecommend.getDynamicSubject();
            if (dynamicSubject == null) return;
            openSubjectPage(dynamicSubject);
        } else if (type == 200000001) {
            // Unlike the other branches, this one does not check its payload; the person's puid is
            // turned into text and passed to ProfileIntents.
            DynamicPersonInfo personInfo = dynamicRecommend.getDynamicPersonInfo();
            Intent intent = ProfileIntents.createProfileIntent(fragment.getContext(), personInfo.getPuid() + "");
            fragment.startActivity(intent);
        }
    }


    private void openSubjectPage(DynamicSubject dynamicSubject) {
        // Opens the subject's resource URL and title in WebAppCommonViewer, with the client tool
        // and the close button on forward pages both set to 1.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(dynamicSubject.getResUrl());
        params.setTitle(dynamicSubject.getResTitle());
        params.setUseClientTool(1);
        params.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(fragment.getContext(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        fragment.startActivity(intent);
    }


    /**
     * 分享主题给学伴
     *
     * @param topic 主题
     */
    private void shareTopicToChat(Topic topic) {
        // Both chat shares wrap the attachment in a SourceData with source type 9 and let
        // AttachmentConverter.forwardSource run the forward flow from the fragment.
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(AttachmentConverter.topicToAttachment(topic));
        AttachmentConverter.forwardSource(fragment, sourceData);
    }

    /**
     * 分享笔记给学伴
     *
     * @param noteInfo 笔记信息
     */
    private void shareNoteToChat(NoteInfo noteInfo) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(AttachmentConverter.toAttachment(fragment.getContext(), noteInfo));
        AttachmentConverter.forwardSource(fragment, sourceData);
    }


    /**
     * 分享笔记
     *
     * @param noteInfo 笔记信息
     */
    private void shareNote(NoteInfo noteInfo) {
        if (noteInfo == null)
            return;
        // Confirmation is asked only for someone else's note whose opened state is 0 or 2. The
        // user's own notes, and notes in any other state, are shared at once.
        if (!StringUtils3.equalsValue(noteInfo.getCreaterPuid(),
                AccountManager.getInstance().getCurrentAccount().getPuid())
                && (noteInfo.getOpenedState() == 0 || noteInfo.getOpenedState() == 2)) {
            confirmShareNote(noteInfo);
        } else {
            shareNoteToChat(noteInfo);
        }
    }

    /**
     * 分享笔记确认
     *
     * @param noteInfo 笔记信息
     */
    private void confirmShareNote(final NoteInfo noteInfo) {
        CustomerDialog dialog = new CustomerDialog(fragment.getContext());
        // States 0 and 2 each get their own message; shareNote calls this method only for those
        // two states.
        if (noteInfo.getOpenedState() == 0) {
            dialog.setMessage(R.string.pcenter_notes_share_private_message);
        } else if (noteInfo.getOpenedState() == 2) {
            dialog.setMessage(R.string.pcenter_notes_share_limit_message);
        }
        dialog.setCancelButton(R.string.cancel, null);
        dialog.setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareNoteToChat(noteInfo);
            }
        });
        dialog.show();
    }

    /**
     * 分享笔记卡片
     *
     * @param noteInfo 笔记信息
     */
    private void shareNoteCard(NoteInfo noteInfo) {
        if (noteInfo == null)
            return;
        // Serializes the attachment to JSON with Gson and sends it as message content through
        // ChatMessageSender with the argument 1. A null note is ignored.
        Attachment addAttachment = AttachmentConverter.toAttachment(fragment.getContext(), noteInfo);
        String messageContent = new Gson().toJson(addAttachment);
        ChatMessageSender.send(fragment.getContext(), 1,
                messageContent);
    }


    /**
     * 确认分享
     *
     * @param topic 主题
     */
    private void confirmShareTopic(final Topic4Newest topic) {
        // Used for topics in a circle with isCheck 1; only the OK button leads to
        // shareTopicToChat.
        CustomerDialog dialog = new CustomerDialog(fragment.getContext());
        dialog.setMessage(R.string.forward_topic_share_message);
        dialog.setCancelButton(R.string.cancel, null);
        dialog.setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareTopicToChat(topic);
            }
        });
        dialog.show();
    }


    /**
     * 关闭好友动态请求
     */
    public class RemoveByCreatorLoader implements LoaderManager.LoaderCallbacks<TMsg<String>> {
        /**
         * The item whose creator was shielded. Its note's creator puid is the match key when the
         * response succeeds, so the item must carry a note.
         */
        public DynamicDataInfo dynamicInfo;

        public RemoveByCreatorLoader(DynamicDataInfo dynamicInfo) {
            this.dynamicInfo = dynamicInfo;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
            // Each callback class builds a loader only for its own id. MsgLoader serves this,
            // attention and contact requests; DepDataLoader serves topic delete and circle quit.
            // The request URL arrives in args under the key url.
            if (id == LOADER_CLOSE_NOTE) {
                return new MsgLoader<>(fragment.getContext(), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> loader, TMsg<String> result) {
            // Destroying the loader as soon as its result arrives lets the next request with this
            // id start fresh.
            loaderManager.destroyLoader(LOADER_CLOSE_NOTE);
            listener.setLoading(View.GONE);
            // On success the server message is shown, every type 2 item by the same creator puid
            // is removed, and the whole list is refreshed. On failure the server's error message
            // is shown, or a literal when that message is empty.
            if (result.getResult() == 1) {
                ToastUtils2.showToast(fragment.getContext(), result.getMsg());
                for (int i = 0; i < adapter.getDataSource().size(); i++) {
                    Object object = adapter.getDataSource().get(i);
                    if (object instanceof DynamicDataInfo) {
                        DynamicDataInfo dynamicInfo = (DynamicDataInfo) object;
                        // Walks by index while removing: after removeItem(i) the next entry shifts
                        // down into slot i, so i-- makes the loop re-check that slot. The bound is
                        // read from the live list size on every pass.
                        if (dynamicInfo.getType() == 2 && StringUtils3.equalsValue(dynamicInfo.getNote().getCreaterPuid(), this.dynamicInfo.getNote().getCreaterPuid())) {
                            adapter.getRemoveListener().removeItem(i);
                            i--;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                if (adapter.getItemCount() == 0) {
                    listener.onListEmpty();
                }
            } else {
                String errorMsg = result.getErrorMsg();
                if (StringUtils3.isNullOrEmpty(errorMsg))
                    errorMsg = "关闭失败了,请重试";
                ToastUtils2.showToast(fragment.getContext(), errorMsg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> loader) {

        }
    }

    /**
     * 删除主题请求器
     */
    public class DeleteTopicLoader implements LoaderManager.LoaderCallbacks<TData<String>> {

        /**
         * The exact object to remove once the server confirms the delete.
         */
        public DynamicDataInfo dynamicInfo;

        public DeleteTopicLoader(DynamicDataInfo dynamicInfo) {
            this.dynamicInfo = dynamicInfo;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_DELETE_TOPIC) {
                return new DepDataLoader<>(fragment.getContext(), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> result) {
            loaderManager.destroyLoader(LOADER_DELETE_TOPIC);
            listener.setLoading(View.GONE);
            // On success the topic cache is cleared, then the row is found by reference and
            // removed with notifyItemRemoved, which updates only that row. If the row is no longer
            // in the list, only the toast appears.
            if (result.getResult() == 1) {
                TopicCacheManager.getInstance().clear();
                ToastUtils2.showToast(fragment.getContext(), result.getMsg());
                int itemCount = adapter.getItemCount();
                int position = -1;
                for (int i = 0; i < itemCount; i++) {
                    if (adapter.getDataSource().get(i) == dynamicInfo) {
                        position = i;
                        break;
                    }
                }
                if (position >= 0) {
                    adapter.getRemoveListener().removeItem(position);
                    adapter.notifyItemRemoved(position);
                    onListChanged();
                }
            } else {
                String errorMsg = result.getErrorMsg();
                if (StringUtils3.isNullOrEmpty(errorMsg))
                    errorMsg = "抱歉，话题删除失败~~(>_<)~~，请稍后再试";
                ToastUtils2.showToast(fragment.getContext(), errorMsg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    /**
     * 退出圈子请求器
     */
    public class QuitCircleLoader implements LoaderManager.LoaderCallbacks<TData<String>> {

        public DynamicDataInfo dynamicInfo;

        public QuitCircleLoader(DynamicDataInfo dynamicInfo) {
            this.dynamicInfo = dynamicInfo;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_QUIT_CIRCLE) {
                return new DepDataLoader<>(fragment.getContext(), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> result) {
            // Success removes every type 1 item of the quit circle, and onListEmpty fires if
            // nothing is left. Each type 1 item, the stored one included, needs a circle, because
            // its id is read for the comparison.
            loaderManager.destroyLoader(LOADER_QUIT_CIRCLE);
            listener.setLoading(View.GONE);
            if (result.getResult() == 1) {
                ToastUtils2.showToast(fragment.getContext(), result.getMsg());
                for (int i = 0; i < adapter.getDataSource().size(); i++) {
                    Object object = adapter.getDataSource().get(i);
                    if (object instanceof DynamicDataInfo) {
                        DynamicDataInfo dynamicInfo = (DynamicDataInfo) object;
                        int type = dynamicInfo.getType();
                        // Same remove-and-step-back pattern as the creator removal. Every type-1
                        // item in the same circle is removed, not only the one the user hid. The
                        // bound is read from the live list size on every pass.
                        if (type == 1 && StringUtils3.equalsValue(dynamicInfo.getCircle().getId(), this.dynamicInfo.getCircle().getId())) {
                            adapter.getRemoveListener().removeItem(i);
                            i--;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                if (adapter.getItemCount() == 0) {
                    listener.onListEmpty();
                }
            } else {
                String errorMsg = result.getErrorMsg();
                if (StringUtils3.isNullOrEmpty(errorMsg))
                    errorMsg = "抱歉，关闭动态中该内容失败~~(>_<)~~，请稍后再试";
                ToastUtils2.showToast(fragment.getContext(), errorMsg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    /**
     * 关注/取消关注圈子
     */
    public class AttentionLoader implements LoaderManager.LoaderCallbacks<TMsg<String>> {
        /**
         * attentionFlag is a boxed Boolean that is unboxed in onLoadFinished. Its only caller,
         * setAttention2, passes a primitive, so the value there is never null.
         */
        public DynamicDataInfo dynamicInfo;
        public Boolean attentionFlag;

        public AttentionLoader(DynamicDataInfo dynamicInfo, Boolean attentionFlag) {
            this.dynamicInfo = dynamicInfo;
            this.attentionFlag = attentionFlag;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ATTENTION) {
                return new MsgLoader<>(fragment.getContext(), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> loader, TMsg<String> tMsg) {
            loaderManager.destroyLoader(LOADER_ATTENTION);
            listener.setLoading(View.GONE);
            if (tMsg.getResult() == 1) {
                // Only a successful follow changes the list, setting attention 1 on every type 1
                // item of the same circle; a successful unfollow leaves attention unchanged.
                // Circle ids are compared with equals, so each such item needs a circle with a
                // non-null id.
                if (attentionFlag) {
                    for (int i = 0; i < adapter.getDataSource().size(); i++) {
                        Object object = adapter.getDataSource().get(i);
                        if (object instanceof DynamicDataInfo) {
                            DynamicDataInfo dynamicInfo = (DynamicDataInfo) object;
                            int type = dynamicInfo.getType();
                            if (type == 1 && dynamicInfo.getCircle().getId().equals(this.dynamicInfo.getCircle().getId())) {
                                dynamicInfo.getCircle().setAttention(1);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            } else {
                String errorMsg = tMsg.getErrorMsg();
                if (StringUtils3.isNullOrEmpty(errorMsg))
                    errorMsg = "加载失败了，稍候再试吧";
                ToastUtils2.showToast(fragment.getContext(), errorMsg);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<TMsg<String>> loader) {

        }
    }

    /**
     * 配置关注/取消关注联络人
     */
    public class ContactTopLoader implements LoaderManager.LoaderCallbacks<TMsg<String>> {

        /**
         * Carries the uid and the requested top sign, which are applied once the server accepts
         * the change.
         */
        public ContactPersonInfo contact;

        public ContactTopLoader(ContactPersonInfo contact) {
            this.contact = contact;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_CONTACT) {
                return new MsgLoader<>(fragment.getContext(), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> loader, TMsg<String> result) {
            loaderManager.destroyLoader(LOADER_CONTACT);
            listener.setLoading(View.GONE);
            if (result.getResult() == 1) {
                // A topsign of 1 adds the uid to the local top list and any other value removes
                // it. The adapter is then redrawn so rows that depend on the pin update.
                if (contact.getTopsign() == 1) {
                    contactManager.addToTop(contact.getUid());
                } else {
                    contactManager.cancelTop(contact.getUid());
                }
                adapter.notifyDataSetChanged();
            } else {
                String errorMsg = result.getErrorMsg();
                if (StringUtils3.isNullOrEmpty(errorMsg))
                    errorMsg = "加载失败了，稍候再试吧";
                ToastUtils2.showToast(fragment.getContext(), errorMsg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> loader) {

        }
    }

}
