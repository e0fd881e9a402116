/*
 * Shows a paged, pull-to-refresh list of validation and follow messages and lets the user accept,
 * reject, delete or clear them. The fromType and chatGroupFrom arguments pick the message
 * categories that each list, delete and clear request asks for. Each request runs as a
 * LoaderManager loader with its own id: 0 for the list, 1 for a status update, 2 for a delete and
 * 3 for a clear. Their callbacks edit the commentMsgs, cateBeans and attactionItems lists given to
 * the adapter, then refresh it. In follow mode a background task adds a follow state for each
 * sender. Taps open course, group, chat or profile screens, and their results or bus events update
 * rows in place.
 */
package group.topic.detail;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.JoinChatMiddleActivity;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.group.bean.AttactionBase;
import com.elnoren.mobile.group.bean.AttactionItem;
import com.elnoren.mobile.group.bean.CateBean;
import com.elnoren.mobile.group.bean.CommentValudateBean;
import com.elnoren.mobile.group.bean.ValudateBean;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.CommentValidateMsgActivity;
import com.elnoren.mobile.group.ui.ViewTopicListFooter;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.widget.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hyphenate.chat.EMClient;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.cache.store.Logger2;
import app.course.CourseLoader;
import app.event.report.EventReporter;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.task.BackgroundTask;
import app.net.http.HttpHelper;
import app.api.ApiUrls;
import app.api.MirrorConfig2;
import app.config.ApiHosts;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import app.mine.info.ProfileIntents;
import app.launch.account.AccountInfoManager;
import app.attachment.convert.GroupEvent;
import app.group.listing.GroupUtils;
import app.imaging.GsonProvider;
import app.util2.ToastUtils2;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class CommentValidateMsgFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "CommentValudateMsgFragment";
    /**
     * Modes for fromType. Outside chat-group mode, loadData builds a list URL only for FROM_ALL
     * and FROM_FOLLOW.
     */
    public final static int FROM_ALL = 0;
    public final static int FROM_FOLLOW = 1;
    public static final int FROM_ATTENTION = 2;
    public static final int FROM_REQUEST = 3;
    public static final int FROM_OTHER = 4;

    /**
     * Argument keys read in onCreateView. FROM_MSG is 0 and FROM_ATTACH is 1, the same values as
     * FROM_ALL and FROM_FOLLOW, so KEY_FROM values from either set reach the same fromType
     * branches. startAttachActivity passes FROM_ATTACH, and this fragment then treats it as the
     * follow list.
     */
    public static final String KEY_FROM = "from";
    public static final String KEY_CHAT_GROUP_FROM = "chatGroupFrom";
    public static final int FROM_MSG = 0;
    public static final int FROM_ATTACH = 1;
    public static final int FROM_CHAT_GROUP = 2;

    public static final int COUNT_LIMIT = 10;

    // 查看消息详情
    public static final int REQUEST_MSG_DETAIL = 65297;

    // 请求好友认证界面
    public static final int REQUEST_VALIDATE_FRIEND = 65298;

    // 查看附件未读消息页面
    public static final int REQUEST_ATTACH_LIST = 65299;

    public static final String KEY_FROM_VALIDATE = "from_valuate";

    public NBSTraceUnit traceUnit;
    //左上角返回
    public View titleLeftButton;
    // 右上角清空所有信息的按钮
    public Button titleRightButton;
    //请求结果listview
    public PullToRefreshListView listView;
    //加载动画
    public View loadingView;
    //底部加载loading图标
    public View loadingView2;
    //刷新按钮
    public View reloadView;
    //标题栏布局
    public View titleBar;
    //listview数据适配器
    public CommentValidateAdapter adapter;

    /**
     * These lists are handed to the adapter in setupTitle. After that they are only cleared,
     * appended to or edited in place before notifyDataSetChanged, and never reassigned.
     */
    public ArrayList<UserFlower> userFlowers = new ArrayList<>();
    public ArrayList<CommentValudateBean> commentMsgs = new ArrayList<>();
    public ArrayList<CateBean> cateBeans = new ArrayList<>();
    //listview的尾部布局，显示footer/加载更多/暂无更多
    public ViewTopicListFooter footer;
    //加载方式管理，请求数据的抽离
    public LoaderManager loaderManager;
    //当前父Activity
    public Activity hostActivity;
    //显示无数据时提示文字
    public TextView emptyText;
    //title布局中间的title显示
    public TextView titleText;
    //当前页码
    public int page = 1;
    /**
     * Total pages reported by the last list response. Load more only advances page while pageCount
     * is greater than page.
     */
    public int pageCount = 1;
    public AccountInfoManager cateHelper;
    /**
     * Follow-state rows from loadAttactionList, appended after each follow-mode page and searched
     * by puid in onActivityResult.
     */
    public List<AttactionItem> attactionItems = new ArrayList<>();
    //需要请求的数据类型
    public int fromType = FROM_ALL;
    /**
     * FROM_CHAT_GROUP here takes precedence over fromType when the list, delete and clear URLs and
     * the title are built.
     */
    public int chatGroupFrom = FROM_MSG;
    /**
     * Count of unread attachment messages. In FROM_ALL it is set from the first page's
     * getNewFollowMsgCount, and markReadCount treats it as the number of leading rows to mark.
     */
    public int unReadAttachCount = 0;
    /**
     * Set while openGroupChat or openCourse waits for its lookup, so repeated taps start only one
     * lookup. The observer clears it again.
     */
    public boolean requesting = false;
    public TextView readCountText;
    public View attachHeaderDivider;

    public Handler handler = new Handler();

    /**
     * Returns false, so the delete and list callbacks leave the footer in its end-of-list state
     * instead of hiding it.
     */
    public boolean isFooterDisabled() {
        return false;
    }

    private void noop(List<CommentValudateBean> tmp) {
    }

    /**
     * Joins the distinct sender ids of the kept messages into a comma-separated string, e.g.
     * senders 7, 9, 7 give "7,9". A message is skipped only when its msgtype is outside 0 to 3 and
     * its cataid is neither 1 nor 4. Every kept message contributes getSender(), and null or empty
     * input returns an empty string.
     */
    private String buildSenderIds(List<CommentValudateBean> tmp) {
        String senders = "";
        if (tmp == null || tmp.isEmpty()) {
            return senders;
        }
        int size = tmp.size();
        List<Integer> senderList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            int tmpMsgType = tmp.get(i).getMsgtype();
            int sender = 0;
            if (tmp.get(i).getCataid() == 1) {
                sender = tmp.get(i).getSender();
            }
            if (tmp.get(i).getCataid() == 4) {
                sender = tmp.get(i).getSender();
            }
            if (tmpMsgType != 0 && tmpMsgType != 2 && tmpMsgType != 3 && tmp.get(i).getCataid() != 1 && tmp.get(i).getCataid() != 4 && tmpMsgType != 1) {
                continue;
            }
            if (tmpMsgType == 0 || tmpMsgType == 2) {
                sender = tmp.get(i).getSender();
            } else if (tmpMsgType == 3 || tmpMsgType == 1) {
                sender = tmp.get(i).getSender();
            }

            boolean exist = false;
            for (int j = 0; j < senderList.size(); j++) {
                if (sender == senderList.get(j)) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                senderList.add(sender);
            }
        }
        // Each id is followed by a comma, and the last comma is cut off below. If no id was kept,
        // the string stays empty and is returned as it is.
        for (int i = 0; i < senderList.size(); i++) {
            senders += senderList.get(i) + ",";
        }
        return StringUtils3.isEmpty(senders) ? senders : senders.substring(
                0, senders.length() - 1);
    }

    /**
     * Sets the view state of each item in place and returns the same list. Null or empty input
     * passes through unchanged.
     */
    private List<AttactionItem> fillAttactionItems(
            List<AttactionItem> items) {
        if (items != null && !items.isEmpty()) {
            for (AttactionItem item : items) {
                refreshFollowState(item);
            }
        }
        return items;
    }

    /**
     * Linear search by puid that returns the first match or null. The caller passes a sender id
     * converted to a string.
     */
    private AttactionItem findAttactionItem(String puid) {
        for (AttactionItem item : attactionItems) {
            if (item.getPuid().equals(puid)) {
                return item;
            }
        }
        return null;
    }

    /**
     * transfer server status code to a view group status number
     */
    private void refreshFollowState(AttactionItem item) {
        // Both flags true give state 3, only the first gives 1, only the second gives 2, and
        // neither gives 4. The numbers 1 to 4 are the cases handleStatusClick switches on.
        boolean isMyFollowed = item.isMyFollower();
        boolean isIFollowed = item.isFollowedByMe();
        if (isMyFollowed && isIFollowed) {
            // mutual concern
            item.setState(3);
        } else if (isMyFollowed && !isIFollowed) {
            // follows me, not followed by me
            item.setState(1);
        } else if (isIFollowed && !isMyFollowed) {
            // followed by me, does not follow me
            item.setState(2);
        } else {
            // neither follows the other
            item.setState(4);
        }
    }

    /**
     * Opens the group chat only when the chat client already holds a local group with this gid.
     * Otherwise the tap does nothing.
     */
    private void openGroupDetail(CommentValudateBean commentValudateBean) {
        if (EMClient.getInstance().groupManager().getGroup(commentValudateBean.getGid()) != null) {
            ChattingActivity.startGroupChat(this.hostActivity, commentValudateBean.getGid());
        }
    }

    private void openGroupChat(CommentValudateBean bean) {
        if (requesting) {
            return;
        }
        // The flag is set before the asynchronous lookup and cleared in the observer whether or
        // not a class came back. A second tap during the lookup is therefore ignored.
        requesting = true;

        // Loads the class for the message's gid. The observer receives the result, which may be
        // null, and then nothing is opened.
        CourseLoader.loadClazz(this.hostActivity, bean.getGid(), this, new Observer<Clazz>() {
            @Override
            public void onChanged(@Nullable Clazz clazz) {
                if (clazz != null) {
                    // Mirror config is chosen before the activity starts. An isMirror value of 1
                    // applies the account mirror, and any other value calls setHosts with all
                    // nulls.
                    if (clazz.course.isMirror == 1) {
                        MirrorConfig2.applyAccountMirror();
                    } else {
                        ApiHosts.setHosts(null, null, null, null, null, null);
                    }

                    // The student course screen gets the class as a Parcelable, plus its
                    // knowledgeId and comeFrom values.
                    Intent intent = new Intent(hostActivity, StudentCourseActivity.class);
                    intent.putExtra("clazz", (Parcelable) clazz);
                    intent.putExtra("knowledgeId", clazz.knowledgeId);
                    intent.putExtra("from", clazz.comeFrom);
                    hostActivity.startActivity(intent);
                }

                requesting = false;
            }
        });

    }

    /**
     * Uses the same re-entry guard and mirror handling as openGroupChat, but loads a Course and
     * opens the teacher course screen with it.
     */
    private void openCourse(CommentValudateBean bean) {
        if (requesting) {
            return;
        }
        requesting = true;

        CourseLoader.loadCourse(this.hostActivity, bean.getGid(), this, new Observer<Course>() {
            @Override
            public void onChanged(@Nullable Course course) {
                if (course != null) {
                    Intent intent = new Intent(hostActivity, TeacherCourseActivity.class);
                    if (course.isMirror == 1) {
                        MirrorConfig2.applyAccountMirror();
                    } else {
                        ApiHosts.setHosts(null, null, null, null, null, null);
                    }
                    intent.putExtra("course", (Parcelable) course);
                    hostActivity.startActivity(intent);
                }

                requesting = false;
            }
        });
    }

    /**
     * Builds the id list for the follow-state request from messages with cataid 5 only, keeping
     * each sender once in first-seen order. Senders 12, 30, 12 give "12,30" and a single sender
     * gives "12". No senders give an empty string, which makes loadAttactionList return early.
     */
    private String buildSenderIdString(List<CommentValudateBean> commentMsgs) {
        StringBuilder sb = new StringBuilder();
        if (commentMsgs == null || commentMsgs.isEmpty()) {
            return "";
        }
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < commentMsgs.size(); i++) {
            CommentValudateBean bean = commentMsgs.get(i);
            if (bean.getCataid() == 5) {
                int userid = bean.getSender();
                if (!ids.contains(userid)) {
                    ids.add(userid);
                }
            }
        }
        if (ids.size() > 1) {
            for (int i = 0; i < ids.size() - 1; i++) {
                sb.append(ids.get(i) + ",");
            }
            sb.append(ids.get(ids.size() - 1));
        } else if (ids.size() == 1) {
            sb.append(ids.get(0));
        }
        return sb.toString();
    }

    /**
     * 更新验证消息的处理状态
     */
    private void updateValidateStatus(CommentValudateBean commentValudateBean, int status) {
        Logger2.getLogger().getLog().i(TAG, "updateValidateStatus = " + status);
        // initLoader reuses a live loader with the same id and ignores new arguments. Loader 1 is
        // therefore destroyed first so the request uses this message's URL, and an earlier
        // unfinished update is dropped.
        loaderManager.destroyLoader(1);
        loadingView2.setVisibility(View.VISIBLE);
        // The URL carries the message id and the target status as strings.
        // UpdateStatusLoaderCallbacks keeps the bean and status for when the response arrives.
        String url = ApiUrls.buildUpdateValidateUrl(getActivity(), commentValudateBean.getId() + "", status + "");
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(1, args, new UpdateStatusLoaderCallbacks(commentValudateBean, status));
    }

    /**
     * Starts the friend validation screen with REQUEST_VALIDATE_FRIEND and the sender id. Whether
     * the two users follow each other is passed as a flag.
     */
    private void openValidateFriend(String userid, boolean mutualAttention) {
        ValidateFriendActivity.startForResult(hostActivity, REQUEST_VALIDATE_FRIEND, userid, mutualAttention);
    }

    /**
     * Removes the first row whose id equals the bean's id. The loop breaks right after removing,
     * so the shifted indices and stale length are never used.
     */
    private void removeFromList(CommentValudateBean bean) {
        int length = commentMsgs.size();
        for (int i = 0; i < length; i++) {
            if (commentMsgs.get(i)
                    .getId() == bean.getId()) {
                commentMsgs.remove(i);
                break;
            }
        }
    }

    /**
     * Hides the badge for 0 and caps it at "9999+", e.g. 120 shows "120" and 12000 shows "9999+".
     * Returns early when the header has not been inflated yet.
     */
    private void setReadCountText(int readCount) {
        if (readCountText == null) {
            return;
        }
        if (readCount == 0) {
            readCountText.setVisibility(View.GONE);
        } else {
            readCountText.setVisibility(View.VISIBLE);
            String text = "";
            if (readCount > 9999) {
                text = "9999+";
            } else {
                text = readCount + "";
            }
            readCountText.setText(text);
        }
    }

    /**
     * Greys out the clear button and removes its listener. Only setupTitle sets the listener
     * again.
     */
    private void disableRightButton() {
        titleRightButton.setTextColor(hostActivity.getResources().getColor(R.color.open_course_gray));
        titleRightButton.setOnClickListener(null);
    }

    /**
     * Clears all messages of the current mode on the server. Chat-group mode sends category "2",
     * FROM_ALL sends "3,4,5,6" and any other mode sends "5", the same sets deleteItem uses.
     */
    private void resetLoadData() {
        Logger2.getLogger().getLog().i(TAG, "cleanAllData.");
        EventReporter.reportEvent2105();
        // Loader 3 is destroyed first so initLoader builds a new loader with the new URL instead
        // of keeping the old one.
        loaderManager.destroyLoader(3);
        loadingView2.setVisibility(View.VISIBLE);
        String url = "";
        if (chatGroupFrom == FROM_CHAT_GROUP) {
            url = ApiUrls.buildClearValidateUrl(hostActivity, 2 + "");
        } else {
            url = (fromType == FROM_ALL) ? ApiUrls.buildClearValidateUrl(hostActivity, 3 + "," + 4 + ","
                    + 5 + "," + 6) : ApiUrls.buildClearValidateUrl(hostActivity, 5 + "");
        }
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(3, args, new ClearDataLoaderCallbacks());
    }

    /**
     * 提取全部清除按钮点击后逻辑处理
     */
    public class ClearDataLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<TData<ResponseResult>> {

        /**
         * Builds a loader only for id 3, the id resetLoadData uses. Any other id yields null.
         */
        @Override
        public Loader<TData<ResponseResult>> onCreateLoader(int id, Bundle args) {
            if (id == 3) {
                return new DepDataLoader<ResponseResult>(hostActivity, args,
                        ResponseResult.class);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TData<ResponseResult>> loader) {

        }

        @Override
        public void onLoadFinished(
                Loader<TData<ResponseResult>> loader,
                TData<ResponseResult> data) {
            loadingView2.setVisibility(View.GONE);
            // Destroying loader 3 once its result is handled lets the next clear start a new
            // request.
            loaderManager.destroyLoader(3);
            // Result 1 means success: the local list is emptied without a reload, the clear button
            // is disabled and the footer is hidden. Any other result keeps the list and shows the
            // server error or a fallback text.
            if (data.getResult() == 1) {
                commentMsgs.clear();
                disableRightButton();
                String msg = data.getMsg();
                ToastUtils2.show(hostActivity, msg);
                //全部清除后禁用，不再显示footview
                footer.setLoadMoreState(false, false);
                updateEmptyView();
            } else {
                String msg = data.getErrorMsg();
                msg = StringUtils3.isEmpty(msg) ? "清除失败" : msg;
                ToastUtils2.show(hostActivity, msg);
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * 在acivity初始化时就做的初始化
     */
    private void initView(View v) {
        //标题布局
        titleBar = v.findViewById(R.id.titleBar);
        //标题左侧按钮
        titleLeftButton = titleBar.findViewById(R.id.btnLeft);
        // The title buttons are looked up inside titleBar, and onClick tells them apart by the ids
        // btnLeft and btnRight.
        titleRightButton = (Button) titleBar.findViewById(R.id.btnRight);
        titleText = (TextView) titleBar.findViewById(com.elnoren.ocr.R.id.tvTitle);
        //标题listview
        listView = (PullToRefreshListView) v.findViewById(
                R.id.listview);
        //加载布局
        loadingView = v.findViewById(
                R.id.viewLoading);
        //底部加载布局
        loadingView2 = v.findViewById(
                R.id.viewLoading2);
        //重新加载布局
        reloadView = v
                .findViewById(R.id.viewReload);
        //注册footer布局
        footer = new ViewTopicListFooter(getActivity());
        // The footer starts with load more off, and the first list response sets its real state.
        footer.setLoadMoreState(false, false);
        //显示暂无数据布局
        emptyText = (TextView) v.findViewById(
                R.id.tvShowNoting);
    }

    /**
     * UI设置部分，包括title，适配adapter等初始化设置
     */
    private void setupTitle() {
        // Chat-group mode is checked first, so it takes precedence over fromType for the title and
        // the empty text.
        if (chatGroupFrom == FROM_CHAT_GROUP) {
            titleText.setText("小组邀请");
            emptyText.setText(getString(
                    R.string.validate_listview_shownothing));
        } else if (fromType == FROM_FOLLOW) {
            titleText.setText(getString(R.string.menu_book_room_newfollews));
            emptyText.setText("当前还没有关注信息哦");
        } else {
            titleText.setText(hostActivity
                    .getString(R.string.menu_book_room_validateinfo));
            //设置暂无数据显示
            emptyText.setText(getString(
                    R.string.validate_listview_shownothing));
        }


        // The clear button is made visible and clickable on every view creation, undoing an
        // earlier disableRightButton.
        titleRightButton.setVisibility(View.VISIBLE);
        //清空所有的按钮

        titleRightButton
                .setBackgroundColor(Color.TRANSPARENT);
        titleRightButton
                .setText(hostActivity.getString(R.string.validate_cleanall));
        titleRightButton.setTextColor(Color.parseColor("#0099FF"));
        titleRightButton.setOnClickListener(this);
        titleRightButton.setVisibility(View.VISIBLE);

        cateHelper = AccountInfoManager.getInstance();
        //初始化数据适配器
        adapter = new CommentValidateAdapter(commentMsgs, cateBeans, userFlowers,
                getActivity(), attactionItems);
        // The adapter gets the same fromType so rows render for the current mode.
        adapter.setFilterMode(fromType);
        listView.initRefresh();
        initHeaderView();
        //footerview的底部文字显示为列表已结束
        footer.setEndText(
                hostActivity.getResources().getString(R.string.list_end));
        //listview的footer初始化为加载更多

        listView.addFooterView(footer);
        // The footer was added just before setAdapter, which older ListView versions require for a
        // footer to show.
        listView.setAdapter(adapter);
        // Registers for GroupEvent posts handled by updateValidateMsg, and onDestroy unregisters.
        // The loadData call that follows needs loaderManager from onAttach and the views from
        // initView, so setupTitle must run after both.
        EventBus.getDefault().register(this);
        //加载listview的数据
        loadData();

    }

    private void initHeaderView() {
        // Inflated without a parent. It sets readCountText and attachHeaderDivider, which
        // setReadCountText and updateEmptyView use, so it has to run before the first list
        // response arrives.
        View headerView = LayoutInflater.from(hostActivity).inflate(R.layout.view_valudate_attachhead, null);
        readCountText = (TextView) headerView.findViewById(R.id.tvReadCount);
        attachHeaderDivider = headerView.findViewById(R.id.headerBottomDevider);
        readCountText.setVisibility(View.GONE);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Instrumentation enter and exit calls bracket the click, and startAttachActivity
                // runs between them.
                NBSActionInstrumentation.onClickEventEnter(view, this);
                //点击事件,进入附件消息列表
                startAttachActivity();
                NBSActionInstrumentation.onClickEventExit();
            }
        });


    }


    /**
     * Wires the title, reload, pull, footer, scroll, adapter and row listeners. It runs after
     * setupTitle because the adapter must already exist.
     */
    private void bindListeners() {
        titleLeftButton.setOnClickListener(this);
        reloadView.setOnClickListener(this);

        //listview的上拉刷新事件绑定
        listView.setOnRefreshListener(
                new PullToRefreshListView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull refresh restarts at page 1, so the response clears the list. The
                        // unread count is zeroed, and in FROM_ALL that response sets it again.
                        page = 1;
                        unReadAttachCount = 0;
                        loadData();

                    }

                });

        //footerview滑动事件监听
        footer.setTopicListFooterListener(
                new ViewTopicListFooter.TopicListFooterListener() {

                    @Override
                    public void onLoadMore() {
                        //滑动到结尾时加载更多
                        if (pageCount > page) {
                            // Only advances while more pages exist, e.g. page 2 of 3 becomes 3. On
                            // the last page the call does nothing.
                            page++;
                            loadData();
                        }
                    }
                });
        //listview的滚动监听
        listView.setOnScrollListener(
                new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {

                        // Starts the footer loading only when scrolling stops with the last
                        // adapter row visible, the footer idle (state 0) and load more enabled.
                        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                                && view.getLastVisiblePosition() == (view.getCount() - 1)
                                && footer.getState() == 0 && footer.isLoadMoreEnabled()) {
                            //如果静止时处于最后一条则加载更多
                            footer.startLoading();
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view,
                                         int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                        //如果footer没有禁用
                        if (!footer.isLoadMoreEnabled()) {

                            // While load more is off, the footer's second flag is on only when the
                            // list holds more rows than fit on screen, e.g. 30 rows with 8
                            // visible. A short list turns both flags off.
                            if (totalItemCount > visibleItemCount) {

                                footer.setLoadMoreState(false, true);
                            } else {

                                footer.setLoadMoreState(false, false);
                            }
                        }
                    }

                });

        // Routes adapter actions: status taps open a course screen by msgtype, accept and reject
        // send loader 1 requests, and the item action deletes through loader 2.
        adapter.setValidateActionListener(
                new CommentValidateAdapter.ValidateActionListener() {

                    @Override
                    public void onStatusClick(CommentValudateBean commentValudateBean) {
                        // msgtype 1 and 4 open the student class screen, and 2 and 3 open the
                        // teacher course screen. Other types are ignored.
                        if (commentValudateBean.getMsgtype() == 1) {

                            openGroupChat(commentValudateBean);
                        } else if (commentValudateBean.getMsgtype() == 3) {

                            openCourse(commentValudateBean);
                        } else if (commentValudateBean.getMsgtype() == 4) {

                            openGroupChat(commentValudateBean);
                        } else if (commentValudateBean.getMsgtype() == 2) {

                            openCourse(commentValudateBean);
                        }
                    }

                    @Override
                    public void onFocusChanged(CommentValudateBean commentValudateBean, int uid) {
                        // uid decides whether the validation screen is told that the two users
                        // follow each other.
                        handleStatusClick(commentValudateBean, uid);
                    }

                    @Override
                    public void onAvatarClick(CommentValudateBean commentValidateBean) {
                        // Only status 1 or 2 opens the chat.
                        if (commentValidateBean.getStatus() == 1 || commentValidateBean.getStatus() == 2) {

                            openGroupDetail(commentValidateBean);
                        }

                    }

                    @Override
                    public void onRequestHandled(CommentValudateBean commentValudateBean, int state) {
                        // Reports the event, then sends the chosen state through
                        // updateValidateStatus.
                        EventReporter.reportEvent2108();
                        updateValidateStatus(commentValudateBean, state);
                    }

                    // The position argument is passed on as the string handed to the profile
                    // intent.
                    @Override
                    public void onAttentionChanged(int position, CommentValudateBean commentValidateBean) {
                        //进入个人空间
                        openAttachDetail(position, commentValidateBean);
                    }

                    @Override
                    public void onItemAction(CommentValudateBean bean) {
                        deleteItem(bean);
                    }

                    @Override
                    public void onDetailClick(CommentValudateBean bean) {
                        // A null bean is ignored before its group fields are read.
                        if (bean == null) {
                            return;
                        }
                        //打开加入聊天组页面
                        startJoinChat(bean);
                    }

                    @Override
                    public void onRequestAccepted(CommentValudateBean commentValudateBean, int status) {
                        // Null beans are ignored. Otherwise the event is reported and the status
                        // is sent.
                        if (commentValudateBean == null) {
                            return;
                        }
                        EventReporter.reportEvent2107();
                        //更新请求的状态
                        updateValidateStatus(commentValudateBean, status);
                    }

                });

        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        NBSActionInstrumentation.onItemClickEnter(view, position, this);
                        // A null item or a row with msgtype 0 does nothing. Otherwise cataid picks
                        // the target screen.
                        CommentValudateBean item = (CommentValudateBean) parent.getItemAtPosition(position);
                        if (item != null && item.getMsgtype() != 0) {
                            // cataid 2 opens the group page only for status 1 or 2.
                            if (item.getCataid() == 2) {
                                if (item.getStatus() == 1 || item.getStatus() == 2) {
                                    GroupUtils.openGroup(getActivity(), item.getGid() + "", null, null);
                                }
                            } else if (item.getCataid() == 3) {
                                // cataid 3 needs a nonzero status and uses the same msgtype
                                // routing as onStatusClick.
                                if (item.getStatus() != 0) {
                                    if (item.getMsgtype() == 1) {
                                        openGroupChat(item);
                                    } else if (item.getMsgtype() == 3) {
                                        openCourse(item);
                                    } else if (item.getMsgtype() == 4) {
                                        openGroupChat(item);
                                    } else if (item.getMsgtype() == 2) {
                                        openCourse(item);
                                    }
                                }
                            } else if (item.getCataid() == 4 && (item.getStatus() == 1 || item.getStatus() == 2)) {
                                //进入到群聊天界面
                                openGroupDetail(item);
                            }
                        }
                        NBSActionInstrumentation.onItemClickExit();
                    }

                });

    }

    /**
     * Builds a profile intent from the position string and waits for REQUEST_MSG_DETAIL. The bean
     * goes along as validMsg unless its msgtype is 3, and onActivityResult reads the changeMsg,
     * isMsgChange and isMyAttent values sent back.
     */
    private void openAttachDetail(int position, CommentValudateBean commentValidateBean) {
        Intent intent = ProfileIntents.createProfileIntent(getContext(), position + "");

        if (commentValidateBean == null) {
            startActivityForResult(intent, REQUEST_MSG_DETAIL);
            return;
        }
        if (commentValidateBean.getMsgtype() != 3) {
            intent.putExtra("validMsg", commentValidateBean);
        }
        startActivityForResult(intent, REQUEST_MSG_DETAIL);
    }

    /**
     * Passes the gid, the name and the message id as strings. The logos are copied into an
     * ArrayList because putStringArrayList takes one, and they are left out when null or empty.
     */
    private void startJoinChat(CommentValudateBean bean) {
        Intent intent = new Intent(hostActivity, JoinChatMiddleActivity.class);
        Bundle args = new Bundle();
        args.putString("chatGroupId", bean.getGid());
        args.putString("chatGroupName", bean.getGname());
        args.putString("validateMsgId", bean.getId() + "");
        //收集小组成员头像
        if (bean.getLogos() != null && !bean.getLogos().isEmpty()) {
            ArrayList<String> picList = new ArrayList<>(bean.getLogos());
            args.putStringArrayList("picList", picList);
        }
        intent.putExtras(args);
        startActivity(intent);
    }

    /**
     * 将列表中对应的消息标记为已读
     */
    private void markMsgRead(CommentValudateBean bean) {
        // Marks the first row with the same id as read, since the bean from a response may be a
        // different object from the row.
        for (CommentValudateBean one : commentMsgs) {
            if (one.getId() == bean.getId()) {
                one.setIsread(1);
                break;
            }
        }
    }

    /**
     * Loader 2 is reset first so the new URL takes effect. The category string follows the same
     * rule as resetLoadData.
     */
    private void deleteItem(final CommentValudateBean commentValudateBean) {
        Logger2.getLogger().getLog().i(TAG, "deleteItem.");
        loaderManager.destroyLoader(2);
        loadingView2.setVisibility(View.VISIBLE);
        String url;
        if (chatGroupFrom == FROM_CHAT_GROUP) {
            url = ApiUrls.buildDeleteValidateUrl(hostActivity, commentValudateBean.getId() + "", 2 + "");
        } else {
            url = fromType == FROM_ALL ? ApiUrls.buildDeleteValidateUrl(hostActivity, commentValudateBean.getId() + "", 3 + ","
                    + 4 + "," + 5 + "," + 6) : ApiUrls.buildDeleteValidateUrl(hostActivity, commentValudateBean.getId() + "", 5 + "");
        }
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(2, args, new DeleteItemLoaderCallbacks(commentValudateBean));
    }

    /**
     * uid 1 or 4 opens validation with mutualAttention false, and uid 2 or 3 with true. Other
     * values do nothing, and each case's break follows its block.
     */
    private void handleStatusClick(CommentValudateBean commentValudateBean, int uid) {
        switch (uid) {
            case 1: {
                openValidateFriend(commentValudateBean.getSender() + "", false);
            }
            break;
            case 4: {
                openValidateFriend(commentValudateBean.getSender() + "", false);
            }
            break;
            case 2: {
                openValidateFriend(commentValudateBean.getSender() + "", true);
            }
            break;
            case 3: {
                openValidateFriend(commentValudateBean.getSender() + "", true);
            }
            break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Instrumentation begin and end calls bracket the view setup.
        NBSFragmentSession.fragmentOnCreateViewBegin(CommentValidateMsgFragment.class.getName(), "com.elnoren.mobile.group.ui.CommentValudateMsgFragment", container);
        // Inflating with a null parent drops the layout params of the layout's root element.
        View view = inflater.inflate(R.layout.fragment_commentvalidate, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing KEY_FROM defaults to FROM_MSG, which equals FROM_ALL. Only FROM_ATTACH,
            // the value 1 that FROM_FOLLOW shares, reads the unread count passed by
            // startAttachActivity.
            fromType = bundle.getInt(KEY_FROM, FROM_MSG);
            if (fromType == FROM_ATTACH) {
                unReadAttachCount = bundle.getInt("unReadAttachCount");
            }
            chatGroupFrom = bundle.getInt(KEY_CHAT_GROUP_FROM, FROM_MSG);

        }
        // Order matters here. initView finds the views, setupTitle builds the adapter and starts
        // the first load, and bindListeners needs that adapter.
        initView(view);
        setupTitle();
        bindListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(CommentValidateMsgFragment.class.getName(), "com.elnoren.mobile.group.ui.CommentValudateMsgFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in setupTitle.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, CommentValidateMsgFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 加载数据以便于填充
     */
    public void loadData() {
        Logger2.getLogger().getLog().i(TAG, "loadDate.");
        // Loader 0 is destroyed first so initLoader creates a loader with the current page's URL
        // rather than reusing the previous one.
        loaderManager.destroyLoader(0);
        // Only the first page shows the full loading view, and later pages rely on the footer's
        // spinner.
        if (page == 1) {
            loadingView.setVisibility(View.VISIBLE);
        }
        reloadView.setVisibility(View.GONE);
        String url = "";
        if (chatGroupFrom == FROM_CHAT_GROUP) {
            // Each request asks for 20 rows of the current page. Categories follow the mode: chat
            // group "2", FROM_ALL "3,4,5,6" and FROM_FOLLOW "5".
            url = ApiUrls.buildValidateListUrl(getActivity(), page, 20, 2 + "", "1");
        } else {
            if (fromType == FROM_ALL) {
                url = ApiUrls.buildValidateListUrl(getActivity(), page, 20, 3 + ","
                        + 4 + "," + 5 + "," + 6, "1");
            } else if (fromType == FROM_FOLLOW) {
                url = ApiUrls.buildValidateListUrl(getActivity(), page, 20, 5 + "", "1");
            }
        }
        Bundle args = new Bundle();
        args.putString("url", url);

        loaderManager.initLoader(0, args, new ValidateListLoaderCallbacks());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles three request codes, and results for other codes are ignored.
        if (requestCode == REQUEST_MSG_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getBundleExtra("args");
                    if (bundle != null) {
                        // changeMsg carries the edited message, and the two flags tell what
                        // changed. Both flags default to false.
                        CommentValudateBean bean = bundle.getParcelable("changeMsg");
                        boolean isMsgChange = bundle.getBoolean("isMsgChange", false);
                        boolean isMyAttent = bundle.getBoolean("isMyAttent", false);
                        if (bean != null) {
                            if (isMsgChange) {
                                // When the detail screen changed a message, only its status is
                                // copied to the matching row, and the method refreshes the adapter
                                // and returns before follow state is refreshed.
                                for (CommentValudateBean oldone : commentMsgs) {
                                    // Rows match on both id and cataid. If none matches, control
                                    // falls through to the follow-state update.
                                    if (bean.getId() == oldone.getId() && bean.getCataid() == oldone.getCataid()) {
                                        oldone.setStatus(bean.getStatus());
                                        adapter.notifyDataSetChanged();
                                        return;
                                    }
                                }
                            }
                            // Follow rows are keyed by the sender id as a string. The returned
                            // isMyAttent overwrites followedByMe, and the state is recomputed.
                            AttactionItem oldAttr = findAttactionItem(bean.getSender() + "");
                            if (oldAttr != null) {
                                oldAttr.setFollowedByMe(isMyAttent);
                                refreshFollowState(oldAttr);
                            }
                            adapter.notifyDataSetChanged();


                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                // After the validation screen succeeds, the adapter commits its pending read
                // state.
                adapter.commitReadState();
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_ATTACH_LIST) {
            // In FROM_ALL only, returning from the attachment list clears the badge and marks the
            // first unReadAttachCount rows read.
            if (fromType == FROM_ALL) {
                setReadCountText(0);
                markReadCount(1);
                unReadAttachCount = 0;
            }


        }


    }

    /**
     * Sets isread on the first min(unReadAttachCount, size) rows, e.g. 5 unread with 3 rows
     * touches rows 0 to 2. A zero count touches none.
     */
    private void markReadCount(int state) {
        int size = unReadAttachCount > commentMsgs.size() ? commentMsgs.size() : unReadAttachCount;
        for (int i = 0; i < size; i++) {
            commentMsgs.get(i).setIsread(state);
        }
    }

    /**
     * Opens this same screen type in attachment mode, with the bundle nested under the "args"
     * extra. The unread count is handed over, and that screen's list callback uses it with
     * markReadCount(0).
     */
    private void startAttachActivity() {
        Intent intent = new Intent(getActivity(), CommentValidateMsgActivity.class);
        Bundle args = new Bundle();
        args.putInt(KEY_FROM, FROM_ATTACH);
        args.putInt("unReadAttachCount", unReadAttachCount);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_ATTACH_LIST);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // hostActivity and loaderManager are set here, before onCreateView, and every loader and
        // dialog below depends on them.
        this.hostActivity = activity;
        loaderManager = this.getLoaderManager();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The fragment is the shared listener for the title and reload views, so they are told
        // apart by id.
        int id = v.getId();
        if (id == R.id.btnLeft) {
            //点击左上角返回按钮
            this.hostActivity.finish();
        } else if (id == R.id.viewReload) {
            //重新加载数据
            loadData();
        } else if (id == R.id.btnRight) {
            //清空消息提醒按钮监听
            CustomerDialog builder = new CustomerDialog(hostActivity);
            // FROM_ALL shows the text for clearing all messages, and other modes show the
            // attachment text.
            if (fromType == FROM_ALL) {
                builder.setMessage(hostActivity
                        .getString(R.string.validate_cleanall_content));
            } else {
                builder.setMessage(hostActivity.getString(R.string
                        .validate_cleanall_attachment_content));
            }
            builder.setOkButton(hostActivity.getString(R.string.comment_clear),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The server clear starts only after the user confirms, and cancel
                            // does nothing.
                            resetLoadData();
                        }
                    }).setCancelButton(hostActivity.getString(R.string.comment_cancle),
                    null);
            builder.show();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The arguments are read later in onCreateView.
     */
    public static CommentValidateMsgFragment newInstance(Bundle args) {
        CommentValidateMsgFragment fragment = new CommentValidateMsgFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Subscribe
    public void updateValidateMsg(GroupEvent event) {
        // The event's message id is compared with each row's id as a string, and every matching
        // row gets the new status.
        String gid = event.getMsgId();
        int status = event.getStatus();
        for (CommentValudateBean bean : commentMsgs) {
            if ((bean.getId()  + "").equals(gid)) {
                bean.setStatus(status);
            }
        }
        // For status 1, a fresh bean holding only the id is sent through updateValidateStatus, so
        // changes made in UpdateStatusLoaderCallbacks reach the list only through markMsgRead's id
        // match. A non-numeric id makes parseInt throw.
        if (status == 1) {
            CommentValudateBean bean = new CommentValudateBean();
            bean.setId(Integer.parseInt(gid));
            updateValidateStatus(bean, 1);
        }

        // The refresh is posted to a view's handler so notifyDataSetChanged runs on the main
        // thread. This matters because subscribers run on the posting thread by default.
        if (loadingView != null) {
            loadingView.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(CommentValidateMsgFragment.class.getName(), "com.elnoren.mobile.group.ui.CommentValudateMsgFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(CommentValidateMsgFragment.class.getName(), "com.elnoren.mobile.group.ui.CommentValudateMsgFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(CommentValidateMsgFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate.
        NBSTraceEngine.startTracingInFragment(CommentValidateMsgFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(CommentValidateMsgFragment.class.getName());
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(CommentValidateMsgFragment.class.getName(), "com.elnoren.mobile.group.ui.CommentValudateMsgFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(CommentValidateMsgFragment.class.getName(), "com.elnoren.mobile.group.ui.CommentValudateMsgFragment");
    }

    /**
     * 删除单条消息的加载回调
     */
    public class DeleteItemLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<TData<ResponseResult>> {

        /**
         * The bean given to deleteItem, removed from commentMsgs when the server confirms.
         */
        public CommentValudateBean msgBean;

        public DeleteItemLoaderCallbacks(CommentValudateBean msgBean) {
            this.msgBean = msgBean;
        }

        @Override
        public Loader<TData<ResponseResult>> onCreateLoader(int id, Bundle args) {
            // Builds a loader only for id 2, the id deleteItem uses.
            if (id == 2) {
                return new DepDataLoader<ResponseResult>(hostActivity, args,
                        ResponseResult.class);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TData<ResponseResult>> loader) {

        }

        @Override
        public void onLoadFinished(
                Loader<TData<ResponseResult>> loader,
                TData<ResponseResult> data) {
            loadingView2.setVisibility(View.GONE);
            loaderManager.destroyLoader(2);
            // On result 1 the row is removed locally, with no reload, and the empty view is
            // updated. Otherwise the list stays and an error or fallback text is shown.
            if (data.getResult() == 1) {
                commentMsgs.remove(msgBean);
                updateEmptyView();
                String msg = data.getMsg();
                ToastUtils2.show(hostActivity, msg);
                // This branch is skipped while isFooterDisabled is false, leaving the footer as
                // the list load set it.
                if (isFooterDisabled()) {
                    footer.setLoadMoreState(false, false);
                }
            } else {
                String msg = data.getErrorMsg();
                msg = StringUtils3.isEmpty(msg) ? "删除失败" : msg;
                ToastUtils2.show(hostActivity, msg);
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * An empty list disables the clear button, shows the empty text and hides the header divider.
     * A non-empty list does the reverse for the text and divider but leaves the button as it is.
     */
    private void updateEmptyView() {
        if (commentMsgs.size() == 0) {
            disableRightButton();
            emptyText.setVisibility(View.VISIBLE);
            attachHeaderDivider.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            attachHeaderDivider.setVisibility(View.VISIBLE);
        }
    }

    public class UpdateStatusLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<TData<ResponseResult>> {

        /**
         * The bean and status the request was made with, read when the response arrives.
         */
        public CommentValudateBean msgBean;
        public int targetStatus;

        public UpdateStatusLoaderCallbacks(CommentValudateBean msgBean, int status) {
            this.msgBean = msgBean;
            this.targetStatus = status;
        }

        @Override
        public Loader<TData<ResponseResult>> onCreateLoader(int id, Bundle args) {
            if (id == 1) {
                return new DepDataLoader<ResponseResult>(hostActivity, args,
                        ResponseResult.class);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TData<ResponseResult>> loader) {

        }

        @Override
        public void onLoadFinished(
                Loader<TData<ResponseResult>> loader,
                TData<ResponseResult> data) {
            loadingView2.setVisibility(View.GONE);
            loaderManager.destroyLoader(1);
            // Result 1 is success, 3 sets status 3 without a toast, and anything else shows an
            // error.
            int result = data.getResult();

            if (result == 1) {
                // Both the bean and the list row with the same id are set read, in case they are
                // different objects.
                msgBean.setIsread(1);
                markMsgRead(msgBean);
                String msg = data.getMsg();
                ToastUtils2.show(hostActivity, msg);
                // Accepting (1) also calls loadGroups in SYNC mode and, for a group message, opens
                // that group with the message id. A target of -1 sets status -1, and other targets
                // leave the status unchanged.
                if (targetStatus == 1) {
                    msgBean.setStatus(1);
                    GroupManager.getInstance(hostActivity).loadGroups(CommentValidateMsgFragment.this.getActivity(), GroupManager.LoadMode.SYNC);
                    if (isGroupMsg(msgBean)) {
                        GroupUtils.openGroupWithMsg(CommentValidateMsgFragment.this.getActivity(), msgBean.getGid() + "", null, null, msgBean.getId() + "");
                    }
                } else if (targetStatus == -1) {
                    msgBean.setStatus(-1);
                }
            } else if (result == 3) {
                msgBean.setStatus(3);
                // A cataid 4 row is removed by id after its status becomes 3.
                if (msgBean.getCataid() == 4) {
                    removeFromList(msgBean);
                }
            } else {
                String msg = data.getErrorMsg();
                msg = StringUtils3.isEmpty(msg) ? "加载失败" : msg;
                ToastUtils2.show(hostActivity, msg);
            }
            adapter.notifyDataSetChanged();
        }

        /**
         * A group message has cataid 2 and msgtype 1, and a null bean is not one.
         */
        private boolean isGroupMsg(CommentValudateBean bean) {
            if (bean == null) {
                return false;
            }
            boolean openGroup = (bean.getCataid() == 2 && bean.getMsgtype() == 1);
            Logger2.getLogger().getLog().i(TAG, "openGroup = " + openGroup);
            return openGroup;
        }

    }

    /**
     * Handles loader 0, the message list. It parses the page, merges it into the shared lists and
     * sets the footer and refresh state.
     */
    @NBSInstrumented
    public class ValidateListLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<Object>> {
        @Override
        public Loader<TData<Object>> onCreateLoader(int id, Bundle args) {
            if (id == 0) {
                return new DepDataLoader<Object>(hostActivity, args, Object.class);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TData<Object>> loader) {

        }

        @Override
        public void onLoadFinished(
                Loader<TData<Object>> loader,
                TData<Object> data) {
            // Whatever the result, the loader is destroyed, both loading views are hidden and the
            // footer spinner is stopped first.
            loaderManager.destroyLoader(0);
            loadingView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            footer.stopLoading();
            if (data.getResult() == 1) {
                String json = data.getJson();
                try {
                    // The body's data field holds the page and is read as a string, then into
                    // ValudateBean.
                    JSONObject dataObj = new JSONObject(json);
                    String jsonData = dataObj.getString("data");
                    Gson gson = GsonProvider.getGson();
                    // Both branches deserialize the same text into ValudateBean.
                    ValudateBean valudateBean = !(gson instanceof Gson)
                            ? gson.fromJson(jsonData, ValudateBean.class)
                            : NBSGsonInstrumentation.fromJson(gson, jsonData, ValudateBean.class);
                    if (valudateBean != null) {
                        //第一页时清空原有数据
                        page = valudateBean.getPage();
                        // page and pageCount come from the response, so the server's page number
                        // decides whether the old rows are cleared.
                        pageCount = valudateBean.getPageCount();
                        if (page == 1) {
                            commentMsgs.clear();
                            cateBeans.clear();
                            // In FROM_ALL, the first page sets both the badge and the unread count
                            // from getNewFollowMsgCount.
                            if (fromType == FROM_ALL) {
                                setReadCountText(valudateBean.getNewFollowMsgCount());
                                unReadAttachCount = valudateBean.getNewFollowMsgCount();
                            }

                        }
                        // Later pages append, e.g. page 2 adds its rows after those of page 1.
                        commentMsgs.addAll(valudateBean.getList());

                        //在关注分支获取了数据后清除已读标记

                        if (fromType == FROM_FOLLOW && unReadAttachCount != 0) {
                            // In follow mode, the first unReadAttachCount rows, up to the list
                            // size, are set unread (0) after each load.
                            markReadCount(0);
                        }

                        cateBeans.addAll(valudateBean.getCataList());

                        noop(commentMsgs);

                        if (fromType == FROM_FOLLOW) {
                            // Follow mode then fetches follow states for this page's cataid 5
                            // senders in the background.
                            loadAttactionList(valudateBean.getList());
                        }


                        updateEmptyView();


                    }
                    // More pages enable load more, and an empty list hides the footer. Otherwise
                    // the last page shows the end state, e.g. page 3 of 3.
                    if (pageCount > page) {
                        footer.setLoadMoreState(true, false);
                    } else if (commentMsgs == null || commentMsgs.size() == 0) {
                        footer.setLoadMoreState(false, false);
                    } else {
                        if (isFooterDisabled()) {
                            footer.setLoadMoreState(false, false);
                        } else {
                            footer.setLoadMoreState(false, true);
                        }
                    }
                    // Ends the pull-refresh animation if this load came from a pull.
                    if (listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // On failure the server error is shown and the reload view is offered, and rows
                // already shown remain.
                String msg = data.getErrorMsg();
                ToastUtils2.show(hostActivity, msg);
                reloadView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Fetches follow states for the page's senders off the main thread and appends them to
     * attactionItems.
     */
    private void loadAttactionList(final List<CommentValudateBean> tmp) {
        String senderIds = buildSenderIdString(tmp);
        // No cataid 5 senders means no request is sent.
        if (StringUtils3.isBlank(senderIds)) {
            return;
        }
        // The URL holds the comma-joined sender ids and the current account's uid.
        final String url = ApiUrls.buildFollowStateUrl(senderIds,
                AccountManager.getInstance().getCurrentAccount().getUid());
        TaskExecutor.getInstance()
                .execute(new BackgroundTask<AttactionBase>() {
                    @Override
                    public AttactionBase doInBackground() {
                        // The result starts as a failure (result 0, empty data), so every early
                        // return yields a failure the callback can show.
                        AttactionBase attactionBase = new AttactionBase();
                        attactionBase.setResult(0);
                        attactionBase.setErrorMsg("访问网络出错！！");
                        attactionBase.setData(new ArrayList<AttactionItem>());
                        if (url.isEmpty()) {
                            attactionBase.setErrorMsg("url为空");
                            return attactionBase;
                        }
                        String content = null;
                        try {
                            // A network exception is logged and leaves content null, which the
                            // next check turns into the empty-result error.
                            content = HttpHelper.getText(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (StringUtils3.isEmpty(content)) {
                                attactionBase.setErrorMsg("服务端返回结果为空!!");
                                return attactionBase;
                            }

                            Gson gson = GsonProvider.getGson();
                            AttactionBase attactionBaseTmp = !(gson instanceof Gson)
                                    ? gson.fromJson(content, AttactionBase.class)
                                    : NBSGsonInstrumentation.fromJson(gson, content, AttactionBase.class);
                            if (attactionBaseTmp != null) {
                                List<AttactionItem> attactionItems = attactionBaseTmp.getData();
                                if (attactionItems != null && !attactionItems.isEmpty()) {
                                    // States are computed here on the background thread, before
                                    // the items reach the shared list.
                                    attactionBaseTmp.setData(fillAttactionItems(attactionItems));
                                } else {
                                    attactionBaseTmp.setData(new ArrayList<AttactionItem>());
                                }
                                // Only a parsed response replaces the default failure, and a JSON
                                // syntax error keeps it.
                                attactionBase = attactionBaseTmp;
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }

                        return attactionBase;
                    }
                })
                .setCallback(new TaskCallback<AttactionBase>() {
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete(AttactionBase attactionBase) {
                        // Returns if the fragment was detached while the task ran, since its views
                        // and activity may be gone.
                        if (!isAdded()) {
                            return;
                        }
                        if (attactionBase.getResult() == 1) {
                            List<AttactionItem> tmpItems = attactionBase.getData();
                            // Items are appended rather than replaced, so states from all loaded
                            // pages accumulate.
                            attactionItems.addAll(tmpItems);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtils2.show(getActivity(), attactionBase.getErrorMsg());
                        }

                    }
                });

    }

}
