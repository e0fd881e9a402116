/*
 * Shows a grid of forward and share options, decides which options are available for a given
 * ForwardParams, and turns attachments into Resource objects or share beans. A caller first sets
 * the listener with setOnForwardListener, marks each option with updateOptionAvailability, then
 * passes the list to setOptions. setOptions filters the list through filterOptions and lays the
 * items out in rows of four. Taps on items, or a direct performOption call, go to the
 * ForwardActionListener: selectOption first, then one action method. The availability checks lean
 * on getShareBean/buildShareBean and on the static toResource helpers, which other code can also
 * call without a view. Every click handler and performOption calls the listener directly, so it
 * must be set before the first tap.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.CardInfo;
import com.elnoren.mobile.attachment.bean.CourseList;
import com.elnoren.mobile.attachment.bean.ForwardCourse;
import com.elnoren.mobile.attachment.bean.SubjectSettings;
import com.elnoren.mobile.attachment.model.AppDownLoadObj;
import com.elnoren.mobile.attachment.model.AttBook;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.attachment.model.AttGroupInfo;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttNotice;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.attachment.model.MeetingNote;
import com.elnoren.mobile.attachment.model.MicroCourse;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.ResLive;
import com.elnoren.mobile.resource.ResMicroCourse;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResNotice;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.util2.AppConfig;
import app.imaging.GsonProvider;
import lib.common.util.AppInfo;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.cloud.audio.DalneTiaFileHelper;
import app.cloud.audio.FileSizeFormatter;
import app.startup.api.AttachmentConverter;
import lib.core.app.forward.ForwardRules;
import app.launch.CategoryConstants;
import app.main.home.UserAuthManager;
import app.book.util.SignUtils;
import app.image3.ImageUrlUtils;
import app.base2.util.StringUtils2;
import app.json.GsonFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vertical LinearLayout whose only child is the inflated header_forward layout. It keeps the
 * option grid, the hidden history tag and the listener as public fields. The share-bean builders
 * are instance methods; the cloud-file builder reads strings through this view's resources.
 */
@NBSInstrumented
public class ForwardHeader extends LinearLayout {
    /**
     * Column count of the grid. It sets the row count in setOptions and the weightSum of each row,
     * and each item has weight 1, so every item takes a quarter of the row width.
     */
    public static final int ITEMS_PER_ROW = 4;

    /**
     * Context given to the constructor, kept for building rows and items and for the dp-to-px
     * padding conversion in setOptions.
     */
    public Context context;
    /**
     * Root view inflated from header_forward in init; it holds both itemsLayout and historyTagView
     * and is added as this layout's single child.
     */
    public LinearLayout headerView;
    /**
     * Holds one horizontal row layout per four items; setOptions empties it before every rebuild,
     * so repeated calls replace the grid rather than append to it.
     */
    public LinearLayout itemsLayout;//选项
    /**
     * Hidden when created; only setHistoryTagVisibility changes it afterwards.
     */
    public TextView historyTagView;
    /**
     * Receiver of every option action; nothing here assigns it except setOnForwardListener.
     */
    public ForwardActionListener listener;

    /**
     * Constructor for code; it shares init with the XML constructor so both paths build the same
     * view tree.
     */
    public ForwardHeader(Context context) {
        super(context);
        init(context);
    }

    /**
     * Constructor used when the view is inflated from XML; the attributes go to LinearLayout and
     * the header is built by init.
     */
    public ForwardHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Builds the view tree once per instance; calling it again would add a second header child.
     */
    private void init(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);

        // Inflated without a parent and then attached with addView, so the header becomes a child
        // of this layout with default layout params.
        headerView = (LinearLayout) LayoutInflater.from(context).
                inflate(R.layout.header_forward, null);
        itemsLayout = (LinearLayout) headerView.findViewById(R.id.ll_items);
        historyTagView = (TextView) headerView.findViewById(R.id.tv_history_tag);
        // The tag starts hidden; callers show it through setHistoryTagVisibility when needed.
        historyTagView.setVisibility(GONE);

        addView(headerView);
    }

    /**
     * Passes the visibility constant straight to the tag view, so View.VISIBLE, View.INVISIBLE and
     * View.GONE all behave as usual.
     */
    public void setHistoryTagVisibility(int visibility) {
        historyTagView.setVisibility(visibility);
    }

    /**
     * Rebuilds the whole grid from the given options. Availability must already be set (see
     * updateOptionAvailability), because both filtering and click wiring read isAvailable. The
     * forward argument is not read by this method.
     */
    public void setOptions(List<ForwardOption> list, ForwardParams forward) {
        // Works on a copy, because filterOptions removes and appends entries in place and the
        // caller's list must stay untouched.
        List<ForwardOption> options = new ArrayList<>();
        options.addAll(list);
        // Filtering runs before items are built, so hidden options never get an item and the grid
        // holds at most seven option items plus the More item.
        filterOptions(options);
        List<ForwardItem> items = new ArrayList<>();
        for (final ForwardOption option : options) {
            // Each item gets weight 1 and zero width, so four of them share a row evenly.
            ForwardItem item = createOptionItem();
            item.setData(option);
            //设置响应事件监听
            if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_FRIEND_CHAT)) {
                // Unavailable options still get an item in the grid but receive no click listener
                // here. Every branch below follows the same pattern: selectOption with the option
                // name first, then the matching action method.
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // selectOption runs before the action so the listener already knows
                            // which option was chosen when the action starts.
                            listener.selectOption(option.getOption());
                            listener.forwardToFriendChat();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_FRIENDS)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.selectOption(option.getOption());
                            listener.forwardToFriends();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_SUBJECT)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.selectOption(option.getOption());
                            listener.forwardToSubject();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_COURSE)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.selectOption(option.getOption());
                            listener.forwardToCourse();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_CLOUD_FOLDER)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.selectOption(option.getOption());
                            listener.forwardToCloudFolder();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_MICRO_COURSE)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.selectOption(option.getOption());
                            listener.forwardToMicroCourse();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_WECHAT)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.selectOption(option.getOption());
                            // The option's name decides which listener method runs, so an option
                            // whose name matches none of these branches still appears but has no
                            // click handler.
                            listener.shareToWechat();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_QQ)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.selectOption(option.getOption());
                            listener.shareToQq();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_REGION)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.selectOption(option.getOption());
                            listener.forwardToRegion();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_NOTICE)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.selectOption(option.getOption());
                            listener.forwardToNotice();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_CIRCLE)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.selectOption(option.getOption());
                            listener.forwardToCircle();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_SINA)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.selectOption(option.getOption());
                            listener.shareToSina();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_NOTE)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.selectOption(option.getOption());
                            listener.forwardToNote();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_GROUP)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.selectOption(option.getOption());
                            listener.forwardToGroup();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_CHAT)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.selectOption(option.getOption());
                            listener.forwardToChat();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_COPY_LINK)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.selectOption(option.getOption());
                            listener.copyLink();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_CLASS)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.selectOption(option.getOption());
                            listener.forwardToClass();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_TOPIC)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.selectOption(option.getOption());
                            listener.forwardToTopic();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_EXPORT_PDF)) {//导出为pdf
                // Both export options call the same listener method and differ only in the format
                // string, "pdf" here and "word" in the next branch.
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.selectOption(option.getOption());
                            listener.exportAs("pdf");
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_EXPORT_WORD)) {//导出为word
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.selectOption(option.getOption());
                            listener.exportAs("word");
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_LOCAL_FILE)) {//转发本地文件
                // Availability for this option comes from isLocalFileAvailable, which looks only
                // at the chat attachment of the source data.
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.selectOption(option.getOption());
                            listener.forwardLocalFile();
                        }
                    });
                }
            }
            // Added whether or not a listener was attached, so every option left after filtering
            // occupies a cell.
            items.add(item);
        }
        //添加更多item
        if (list.size() >= 8) {
            // The test uses the original unfiltered list, not the filtered copy. For example, ten
            // input options give seven filtered items plus More, eight cells in two full rows;
            // five input options give no More item.
            items.add(getForwardMoreItem());
        }
        //布局显示
        itemsLayout.removeAllViews();
        // Ceiling division gives the number of rows: 8 items give (8 + 3) / 4 = 2 rows, 9 items
        // give 3 rows, and an empty list gives 0 rows and an empty grid.
        LinearLayout[] layouts = new LinearLayout[(items.size() + ITEMS_PER_ROW - 1) / ITEMS_PER_ROW];
        for (int i = 0; i < items.size(); i++) {
            //每行开始时新建一行布局
            if (i % ITEMS_PER_ROW == 0) {
                // A new row starts whenever the index is a multiple of four, so items 0, 4, 8 and
                // so on open rows 0, 1, 2.
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                // 12dp on the left and right, 15dp above, nothing below, converted to pixels for
                // the current screen density.
                layout.setPadding(DensityUtils.dp2px(context, 12), DensityUtils.dp2px(context, 15), DensityUtils.dp2px(context, 12), 0);
                // With weightSum fixed at four, a last row with fewer items keeps each item at a
                // quarter of the width instead of stretching them.
                layout.setWeightSum(ITEMS_PER_ROW);
                itemsLayout.addView(layout);
                // Stores the row so the following items of the same group of four can find it by
                // index.
                layouts[i / ITEMS_PER_ROW] = layout;
            }
            // Integer division picks the row: item 5 goes to row 5 / 4 = 1, the second row.
            layouts[i / ITEMS_PER_ROW].addView(items.get(i));
        }
    }

    /**
     * Creates an empty item sized for the weighted row layout; callers fill it with setData.
     */
    private ForwardItem createOptionItem() {
        ForwardItem item = new ForwardItem(context);
        // Zero width together with weight 1 lets the row divide its width by weight instead of by
        // content size.
        LayoutParams params = new LayoutParams(0,
                LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        item.setLayoutParams(params);
        return item;
    }

    /**
     * Builds the extra More cell from a synthetic option that is always available and uses the
     * same icon for both states. Its label comes from a string resource, so it can never match any
     * of the option names handled in setOptions.
     */
    private ForwardItem getForwardMoreItem() {
        ForwardOption options = new ForwardOption();
        options.setAvailable(true);
        options.setIcon("ic_forward_more");
        options.setDisabledIcon("ic_forward_more");
        options.setOption(context.getString(R.string.forward_more));
        ForwardItem item = createOptionItem();
        item.setData(options);
        // Unlike the regular options, this click calls only showMoreOptions and does not call
        // selectOption first.
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showMoreOptions();
            }
        });
        return item;
    }

    /**
     * Must be called before any item can be tapped or performOption is used; the handlers call the
     * listener without checking it.
     */
    public void setOnForwardListener(ForwardActionListener l) {
        this.listener = l;
    }

    /**
     * Appends the app id to a URL unless AppInfo.appId is 1000, in which case the URL comes back
     * unchanged. For fromPage 7, 2, 8 or 1 the parameter is named a; for every other page it is
     * named appId. For example, "page?id=1" with fromPage 7 and appId 42 becomes "page?id=1&a=42",
     * while "page" with fromPage 3 becomes "page?appId=42". The url must not be null, since
     * contains is called on it.
     */
    public static String appendAppId(String url, int fromPage) {
        if (AppInfo.appId != 1000) {
            if (fromPage == 7 ||
                    fromPage == 2 || fromPage == 8 ||
                    fromPage == 2 || fromPage == 1) {
                // A question mark anywhere in the URL decides the separator, so an existing query
                // string gets "&" and a bare path gets "?".
                if (url.contains("?")) {
                    url += "&a=" + AppInfo.appId;
                } else {
                    url += "?a=" + AppInfo.appId;
                }
            } else {
                if (url.contains("?")) {
                    url += "&appId=" + AppInfo.appId;
                } else {
                    url += "?appId=" + AppInfo.appId;
                }
            }

        }
        return url;
    }

    /**
     * 通过分析列表，筛选options
     */
    public static void filterOptions(List<ForwardOption> list) {
        // Collects removed options in their original order, so that some of them can be put back
        // below if too few options remain.
        List<ForwardOption> hiddenList = new ArrayList<>();
        Iterator<ForwardOption> it = list.iterator();
        while (it.hasNext()) {
            ForwardOption option = it.next();
            // FRIENDS and TOPIC are never removed here even when unavailable, so they keep their
            // cells and may show in a disabled state.
            if (!StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_FRIENDS) &&
                    !StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_TOPIC) &&
                    !option.isAvailable()) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the list.
                it.remove();
                hiddenList.add(option);
            }
        }
        // Same as list.size() < 7; a list of exactly seven options skips both branches and stays
        // unchanged.
        if (7 - list.size() > 0) {
            //可用选项不足7个时，补回部分不可用的分享选项
            for (int i = 0; i < hiddenList.size(); i++) {
                ForwardOption option = hiddenList.get(i);
                // Only unavailable QQ, REGION and SINA options are restored, appended after the
                // available ones. For example, with five options left and hidden options QQ,
                // NOTICE and SINA, QQ brings the count to six and SINA to seven, while NOTICE
                // stays out.
                if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_QQ) ||
                        StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_REGION) ||
                        StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_SINA)) {
                    list.add(option);
                    // Stops once seven entries are present, so at most enough restored options are
                    // added to reach seven.
                    if (list.size() >= 7) {
                        break;
                    }
                }
            }
        } else {
            //当可用选项不少于8个的时候，只显示前7个选项
            if (list.size() >= 8) {
                // subList returns a view backed by list itself, so the seven entries are copied
                // out before list is cleared; clearing first would empty the view too.
                List<ForwardOption> lists = new ArrayList<>();
                lists.addAll(list.subList(0, 7));
                list.clear();
                list.addAll(lists);
            }
        }
    }

    /**
     * 更新转发选项可用状态
     */
    public void updateOptionAvailability(List<ForwardOption> options, ForwardParams forward) {
        // Overwrites the available flag on each option in place, and the same objects are then
        // read by setOptions and performOption. Names matching no branch keep whatever flag they
        // already had. QQ and SINA share one rule, NOTICE is always switched off, and both export
        // options use isChatNote.
        for (ForwardOption option : options) {
            if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_FRIEND_CHAT)) {
                // Friend chat needs exactly one attachment that has a non-empty share URL.
                option.setAvailable(hasShareLink(forward));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_FRIENDS)) {
                option.setAvailable(isFriendsAvailable(forward));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_SUBJECT)) {
                option.setAvailable(isSubjectAvailable(forward));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_COURSE)) {
                option.setAvailable(isCourseAvailable(forward));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_CLOUD_FOLDER)) {
                option.setAvailable(isCloudFolderAvailable(forward));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_MICRO_COURSE)) {
                option.setAvailable(isMicroCourseAvailable(forward));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_WECHAT)) {
                // The check for this option returns true whatever the forward parameters are.
                option.setAvailable(isWechatAvailable(forward));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_QQ)) {
                // QQ and SINA both use isShareAvailable: a local picture in forward mode 2,
                // otherwise exactly one attachment that yields a share bean with a target URL.
                option.setAvailable(isShareAvailable(forward));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_REGION)) {
                option.setAvailable(isRegionAvailable(forward));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_NOTICE)) {
                // Set to false unconditionally, so this option is never clickable from the grid
                // and performOption ignores it.
                option.setAvailable(false);
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_CIRCLE)) {
                option.setAvailable(isCircleAvailable(forward));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_SINA)) {
                option.setAvailable(isShareAvailable(forward));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_NOTE)) {
                option.setAvailable(isNoteAvailable(forward));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_GROUP)) {
                option.setAvailable(isGroupAvailable(forward));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_CHAT)) {
                option.setAvailable(isChatAvailable(forward));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_COPY_LINK)) {
                option.setAvailable(isCopyLinkAvailable(forward));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_CLASS)) {
                option.setAvailable(isClassAvailable(forward));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_TOPIC)) {
                option.setAvailable(isTopicAvailable(forward));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_EXPORT_PDF)) {//导出为pdf
                option.setAvailable(isChatNote(forward));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_EXPORT_WORD)) {//导出为word
                option.setAvailable(isChatNote(forward));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_LOCAL_FILE)) {//转发本地文件
                option.setAvailable(isLocalFileAvailable(forward));
            }
        }
    }

    /**
     * 执行选项对应的操作
     */
    public void performOption(ForwardOption option) {
        // Runs the same dispatch as the grid's click handlers for a single option. Null options,
        // options with an empty name and unavailable options are ignored without calling the
        // listener.
        if (option != null && !StringUtils3.isEmpty(option.getOption()) && option.isAvailable()) {
            // Called once before the matching action method, matching the order used by the click
            // handlers in setOptions.
            listener.selectOption(option.getOption());
            if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_FRIEND_CHAT)) {
                listener.forwardToFriendChat();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_FRIENDS)) {
                listener.forwardToFriends();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_SUBJECT)) {
                listener.forwardToSubject();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_COURSE)) {
                listener.forwardToCourse();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_CLOUD_FOLDER)) {
                listener.forwardToCloudFolder();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_MICRO_COURSE)) {
                listener.forwardToMicroCourse();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_WECHAT)) {
                listener.shareToWechat();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_QQ)) {
                listener.shareToQq();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_REGION)) {
                listener.forwardToRegion();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_NOTICE)) {
                listener.forwardToNotice();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_CIRCLE)) {
                listener.forwardToCircle();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_SINA)) {
                listener.shareToSina();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_NOTE)) {
                listener.forwardToNote();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_GROUP)) {
                listener.forwardToGroup();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_CHAT)) {
                listener.forwardToChat();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_COPY_LINK)) {
                listener.copyLink();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_CLASS)) {
                listener.forwardToClass();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_TOPIC)) {
                listener.forwardToTopic();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_EXPORT_PDF)) {
                // Export formats are passed as the lowercase strings "pdf" and "word", the same
                // values the click handlers use.
                listener.exportAs("pdf");
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_EXPORT_WORD)) {
                listener.exportAs("word");
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_LOCAL_FILE)) {
                listener.forwardLocalFile();
            }
        }
    }

    private boolean isShareAvailable(ForwardParams forward) {
        // Forward mode 2 is decided only by whether the first picture exists on disk; the
        // attachment list is not consulted in that mode.
        if (forward.getForwardMode() == 2) {
            return hasLocalPicture(forward);
        } else {
            boolean available = false;
            if (forward.getAttachmentList().size() == 1) {
                // Builds a bean with both flags false; availability depends only on the bean
                // existing, and getShareBean returns null unless its target URL is non-empty.
                WXShareBean shareBean = getShareBean(forward, false, false);
                if (shareBean != null) {
                    available = true;
                }
            }
            return available;
        }

    }

    /**
     * Returns true regardless of the forward parameters, so this option is always offered as
     * available.
     */
    private boolean isWechatAvailable(ForwardParams forward) {
        return true;
    }

    /**
     * Requires a user authorization with role 5. The source type must be one of 1, 2, 3, 6, 7, 15,
     * 25 or 41, or the first attachment must be a chat course of type 4, or the source type must
     * be 9 with an attachment of type 1 or 2. Because && binds tighter than ||, the type test in
     * the last clause applies only to source type 9. For example, source type 9 with attachment
     * type 8 passes only if it is also a type-4 chat course.
     */
    private boolean isNoteAvailable(ForwardParams forward) {
        if (forward == null) {
            return false;
        }
        CurrentUserAuth auth = UserAuthManager.getInstance().getUserAuth();
        if (auth == null) {
            return false;
        }
        int role = auth.getRole();
        int sourceType = forward.getSourceType();
        // Both defaults hold when the attachment list is empty, but the final non-empty check then
        // makes the whole result false.
        int attachmentType = 0;
        boolean isLive = false;
        if (!forward.getAttachmentList().isEmpty()) {
            Attachment attachment = forward.getAttachmentList().get(0);
            attachmentType = attachment.getAttachmentType();
            AttChatCourse chatCourse = attachment.getAtt_chat_course();
            // Live means the first attachment carries a chat course whose type is 4.
            isLive = chatCourse != null && chatCourse.getType() == 4;
        }
        return role == 5 &&
                (sourceType == 3 ||
                        sourceType == 6 ||
                        sourceType == 7 ||
                        sourceType == 1 ||
                        sourceType == 2 ||
                        sourceType == 15 ||
                        isLive ||
                        sourceType == 25 ||
                        sourceType == 41 ||
                        sourceType == 9 && (attachmentType == 1 || attachmentType == 2)) &&
                forward.getAttachmentList() != null &&
                !forward.getAttachmentList().isEmpty();
    }

    /**
     * True only for exactly one attachment whose share URL, from AttachmentConverter, is
     * non-empty; zero or several attachments give false.
     */
    private boolean hasShareLink(ForwardParams forward) {
        List<Attachment> list = forward.getAttachmentList();
        if (list.size() != 1) {
            return false;
        }

        String courseUrl = AttachmentConverter.getShareUrl(list.get(0));
        if (StringUtils3.isEmpty(courseUrl)) {
            return false;
        }
        return true;
    }


    /**
     * Source types 40, 50 and 38 are refused. For all other types the result depends on whether
     * the current account's unit configuration has a valid mirror, as AccountManager reports; a
     * valid mirror turns the option off.
     */
    private boolean isMicroCourseAvailable(ForwardParams forward) {
        int sourceType = forward.getSourceType();
        if (sourceType == 40) {
            return false;
        }
        if (forward.getSourceType() == 50) {
            return false;
        }
        // The account lookup happens only after the cheap source-type checks have passed, and it
        // needs a current account to be present.
        boolean hasValidMirror = AccountManager.getInstance().hasValidMirror(
                AccountManager.getInstance().getCurrentAccount().getUnitConfigInfo());
        return !hasValidMirror && forward.getSourceType() != 38;
    }

    private boolean isGroupAvailable(ForwardParams forward) {
        return true;
    }

    /**
     * Source type 50 is refused first; otherwise the option follows the same single-attachment
     * share-URL rule as friend chat.
     */
    private boolean isCircleAvailable(ForwardParams forward) {
        if (forward.getSourceType() == 50) {
            return false;
        }
        return hasShareLink(forward);
    }

    /**
     * Allow-list of source types, or forward mode 2, 3 or 4 regardless of source type. For
     * example, source type 12 gives false in mode 1 but true in mode 3. The list matches
     * isFriendsAvailable except that it also admits 45.
     */
    private boolean isSubjectAvailable(ForwardParams forward) {
        int sourceType = forward.getSourceType();
        return sourceType == 1 ||
                sourceType == 2 ||
                sourceType == 3 ||
                sourceType == 4 ||
                sourceType == 5 ||
                sourceType == 6 ||
                sourceType == 8 ||
                sourceType == 9 ||
                sourceType == 11 ||
                sourceType == 17 ||
                sourceType == 18 ||
                sourceType == 7 ||
                sourceType == 16 ||
                sourceType == 20 ||
                sourceType == 21 ||
                sourceType == 23 ||
                sourceType == 22 ||
                sourceType == 10 ||
                sourceType == 24 ||
                sourceType == 25 ||
                sourceType == 27 ||
                sourceType == 37 ||
                sourceType == 38 ||
                sourceType == 39 ||
                sourceType == 40 ||
                sourceType == 41 ||
                sourceType == 43 ||
                sourceType == 45 ||
                sourceType == 44 ||
                sourceType == 47 ||
                sourceType == 52 ||
                sourceType == 48 ||
                sourceType == 50 ||
                forward.getForwardMode() == 2 ||
                forward.getForwardMode() == 4 ||
                forward.getForwardMode() == 3;
    }

    private boolean isCourseAvailable(ForwardParams forward) {
        return true;
    }

    private boolean isCopyLinkAvailable(ForwardParams forward) {
        return true;
    }

    /**
     * Only source type 50 turns this option off.
     */
    private boolean isCloudFolderAvailable(ForwardParams forward) {
        return forward.getSourceType() != 50;
    }

    /**
     * The AppConfig.FRIEND_ENABLED switch is checked first, then the same source-type and mode
     * allow-list as isSubjectAvailable, without type 45.
     */
    private boolean isFriendsAvailable(ForwardParams forward) {
        return AppConfig.FRIEND_ENABLED &&
                (forward.getSourceType() == 1 ||
                        forward.getSourceType() == 2 ||
                        forward.getSourceType() == 3 ||
                        forward.getSourceType() == 4 ||
                        forward.getSourceType() == 5 ||
                        forward.getSourceType() == 6 ||
                        forward.getSourceType() == 8 ||
                        forward.getSourceType() == 9 ||
                        forward.getSourceType() == 11 ||
                        forward.getSourceType() == 17 ||
                        forward.getSourceType() == 18 ||
                        forward.getSourceType() == 7 ||
                        forward.getSourceType() == 16 ||
                        forward.getSourceType() == 20 ||
                        forward.getSourceType() == 21 ||
                        forward.getSourceType() == 23 ||
                        forward.getSourceType() == 22 ||
                        forward.getSourceType() == 10 ||
                        forward.getSourceType() == 24 ||
                        forward.getSourceType() == 25 ||
                        forward.getSourceType() == 27 ||
                        forward.getSourceType() == 37 ||
                        forward.getSourceType() == 38 ||
                        forward.getSourceType() == 39 ||
                        forward.getSourceType() == 40 ||
                        forward.getSourceType() == 41 ||
                        forward.getSourceType() == 43 ||
                        forward.getSourceType() == 44 ||
                        forward.getSourceType() == 47 ||
                        forward.getSourceType() == 52 ||
                        forward.getSourceType() == 48 ||
                        forward.getSourceType() == 50 ||
                        forward.getForwardMode() == 2 ||
                        forward.getForwardMode() == 4 ||
                        forward.getForwardMode() == 3);
    }

    private boolean isChatAvailable(ForwardParams forward) {
        // Zero or one attachment goes to ForwardRules for the decision; two or more attachments
        // give false without asking it.
        if (forward.getAttachmentList().size() <= 1) {
            return ForwardRules.getInstance().isSupported(forward);
        }
        return false;
    }

    private boolean isRegionAvailable(ForwardParams forward) {
        // As in isShareAvailable, mode 2 depends only on the first local picture existing on disk.
        if (forward.getForwardMode() == 2) {
            return hasLocalPicture(forward);
        }
        if (forward.getAttachmentList().size() != 1) {
            return false;
        }
        // Builds the bean with isFriends true, which changes the title text for subject
        // attachments of type 6, but only whether the bean exists matters here.
        return getShareBean(forward, true, false) != null;
    }

    /**
     * Needs exactly one non-null attachment. Type 3 qualifies when its subject has category 0;
     * type 6 qualifies when its subject settings carry a source config with a non-blank aid
     * encryption key. A null or empty list, or any other type, gives false.
     */
    private boolean isClassAvailable(ForwardParams forward) {
        if (forward != null &&
                forward.getAttachmentList() != null &&
                !forward.getAttachmentList().isEmpty()) {
            // Two or more attachments are refused before the first one is inspected.
            if (forward.getAttachmentList().size() > 1) {
                return false;
            }
            Attachment attach = forward.getAttachmentList().get(0);
            if (attach == null) {
                return false;
            }
            if (attach.getAttachmentType() == 3) {
                AttSubject att_subject = attach.getAtt_subject();
                if (att_subject != null && att_subject.getCategory() == 0) {
                    return true;
                }
            } else if (attach.getAttachmentType() == 6) {
                AttSubject att_subject = attach.getAtt_subject();
                if (att_subject != null && att_subject.getSettings() != null && att_subject.getSettings().getSourceConfig() != null) {

                    if (!StringUtils3.isBlank(att_subject.getSettings().getSourceConfig().getAidEncKey())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /*
    是否支持转发本地文件
     */
    private boolean isLocalFileAvailable(ForwardParams forwardParams) {
        // Looks only at the chat attachment carried in the source data, not at the attachment
        // list. It requires source type 9, and the chat attachment's type must be 42, 2 or 8.
        if (forwardParams.getSourceType() != 9 || forwardParams.getSourceData() == null || forwardParams.getSourceData().getChatAttachment() == null) {
            return false;
        } else {
            Attachment attachment = forwardParams.getSourceData().getChatAttachment();
            int type = attachment.getAttachmentType();
            return type == 42 || type == 2 || type == 8;
        }
    }

    /**
     * Decides whether the content can be posted as a topic. Several attachments are refused when
     * the source data also carries text or a local picture, refused beyond ten, and otherwise
     * judged by canForwardAttachments. Zero or one attachment goes through a chain of picture,
     * mode and attachment-field checks below.
     */
    public boolean isTopicAvailable(ForwardParams forward) {

        List<Attachment> attachments = forward.getAttachmentList();
        // A null attachment list counts as size 0 and takes the single-item path.
        int size = attachments == null ? 0 : attachments.size();
        boolean isTextOrImg = false;
        if (forward.getSourceData() != null) {
            // The flag is true when StringUtils2 reports the text content as not empty, or when
            // the first local picture exists; it stays false without source data.
            isTextOrImg = !StringUtils2.isCollectionEmpty(new Collection[]{forward.getSourceData().getTextContent()})
                    || hasLocalPicture(forward);
        }
        // For example, three attachments plus text in the source data give false at once.
        if (size > 1 && isTextOrImg) {
            return false;
        }
        //多个
        if (size > 1) {
            //一次性最多支持10个转发
            if (attachments.size() > 10) {
                // Eleven or more attachments stop here; exactly ten still go on to the
                // first-attachment check.
                return false;
            }
            // Only the first attachment of the batch is checked; see canForwardAttachments.
            return canForwardAttachments(attachments, forward);
        } else {
            // Source type 9 with at least one picture entry is accepted even without attachments,
            // and unlike mode 2 the picture file's existence is not checked.
            if (forward.getSourceType() == 9 &&
                    forward.getSourceData() != null &&
                    forward.getSourceData().getPictureInfoList() != null &&
                    forward.getSourceData().getPictureInfoList().size() > 0) {
                return true;
            }
            if (forward.getForwardMode() == 2) {//判断图片
                // Mode 2 checks only that the first picture exists on disk, without looking at
                // attachments.
                return hasLocalPicture(forward);
            }

            if (forward.getAttachmentList() == null || forward.getAttachmentList().isEmpty()) {
                return false;
            }
            // The list is known to be non-empty here, so index 0 is present.
            Attachment attachment = forward.getAttachmentList().get(0);
            // An attachment that carries a cloud folder skips the checks below and reaches the
            // final return true.
            if (attachment.getAtt_cloudFolder() == null) {
                // When the single attachment converts to a resource, this empty branch lets
                // control fall through to the final return true.
                if (hasSingleResource(forward)) {
                } else if (attachment.getAtt_dalnetia() != null) {
                    // A file attachment is accepted unless its mirror flag is 1.
                    return attachment.getAtt_dalnetia().getIsMirror() == 1 ? false : true;
                } else if (attachment == null ||
                        (attachment.getAtt_micro_course() == null &&
                                attachment.getAtt_cloudFolder() == null &&
                                attachment.getAtt_video() == null &&
                                attachment.getAtt_voice() == null)) {
                    // Without a micro course, cloud folder, video or voice part, the attachment
                    // cannot be posted; any one of them leads to the final return true.
                    return false;
                }
            }
            return true;
        }
    }

    //是否支持导出pdf word
    private boolean isChatNote(ForwardParams forward) {
        // Both export options use this check: source type 9 and a chat attachment in the source
        // data that carries a note.
        return forward.getSourceType() == 9 && forward.getSourceData() != null
                && forward.getSourceData().getChatAttachment() != null
                && forward.getSourceData().getChatAttachment().getAtt_note() != null;
    }

    //是否只有一个可转化成资源的附件
    private boolean hasSingleResource(ForwardParams forward) {
        // Exactly one attachment is required; getResource then converts it, with null source data.
        if (forward.getAttachmentList().size() != 1) {
            return false;
        }
        // Because getResource(forward) passes null source data, a web-page attachment of type 25
        // is always built from its own web fields here, never from the source data's JSON.
        return getResource(forward) != null;
    }

    private boolean hasSourceAttachments(ForwardParams forward) {
        // True for source types 1, 2 and 8 when the attachment list is non-null and non-empty.
        int sourceType = forward.getSourceType();
        return (sourceType == 1 || sourceType == 2 || sourceType == 8)
                && forward.getAttachmentList() != null && !forward.getAttachmentList().isEmpty();
    }

    //判断第一张图片的本地文件是否存在
    private boolean hasLocalPicture(ForwardParams forward) {
        // Checks only the first picture entry; later pictures are ignored. Its path must be
        // non-empty and point to a file that exists when this runs.
        SourceData sourceData = forward.getSourceData();
        if (sourceData == null) {
            return false;
        }
        List<ForwardPictureInfo> picList = sourceData.getPictureInfoList();
        if (picList == null || picList.isEmpty()) {
            return false;
        }
        String path = picList.get(0).getLocalPath();
        if (StringUtils3.isEmpty(path)) {
            return false;
        }
        // The file system is checked on every call, so a picture deleted after selection makes
        // mode-2 options unavailable on the next availability update.
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        return true;
    }

    //判断第一个视频的本地文件是否存在
    private boolean hasLocalVideo(ForwardParams forward) {
        // Same rule as hasLocalPicture, applied to the first video entry: a non-empty path to a
        // file that currently exists.
        SourceData sourceData = forward.getSourceData();
        if (sourceData == null) {
            return false;
        }
        List<ForwardVideoInfo> videoList = sourceData.getVideoInfoList();
        if (videoList == null || videoList.isEmpty()) {
            return false;
        }
        String path = videoList.get(0).getLocalPath();
        if (StringUtils3.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        return true;
    }



    //只检查多选列表中的第一个附件
    private boolean canForwardAttachments(List<Attachment> attachments, ForwardParams forward) {
        // An empty list is accepted. toResource is called with mode 0, which never converts type
        // 18, so cloud-disk files are judged only by the mirror clause. For example, a first
        // attachment of type 18 with mirror flag 0 lets the batch through, and with flag 1 it
        // blocks it; types 38, 29 and 26 always pass.
        if (!attachments.isEmpty()) {
            Attachment attachment = attachments.get(0);
            // The first attachment blocks the batch only if it is none of types 38, 29 or 26,
            // cannot be converted to a resource, and is not a non-mirror cloud disk file. For type
            // 18, att_dalnetia is assumed to be non-null.
            if (attachment.getAttachmentType() != 38 &&
                    attachment.getAttachmentType() != 29 &&
                    attachment.getAttachmentType() != 26 &&
                    toResource(attachment, forward.getSourceData()) == null &&
                    (attachment.getAttachmentType() != 18 || attachment.getAtt_dalnetia().getIsMirror() == 1)) {
                return false;
            }
        }
        return true;
    }

    //图片数量
    private int getPictureCount(ForwardParams forward) {
        // Returns 0 when source data or its picture list is missing or empty, otherwise the number
        // of picture entries.
        SourceData sourceData = forward.getSourceData();
        if (sourceData == null) {
            return 0;
        }
        List<ForwardPictureInfo> picList = sourceData.getPictureInfoList();
        if (picList == null || picList.isEmpty()) {
            return 0;
        }
        return picList.size();
    }

    /**
     * Convenience overload with null source data, which sends type-25 attachments down the
     * web-fields branch of toResource.
     */
    public Resource getResource(ForwardParams forward) {
        return getResource(null, forward);
    }

    /**
     * Converts only when there is exactly one attachment. A null list, an empty list, several
     * attachments or a null element all give null. The source data is used only for type 25.
     */
    public static Resource getResource(SourceData sourceData, ForwardParams forward) {
        Resource resource = null;
        List<Attachment> attachments = forward.getAttachmentList();
        if (attachments == null) {
            return null;
        }
        if (attachments.size() == 1) {
            Attachment attachment = attachments.get(0);
            if (attachment == null) {
                return null;
            }
            resource = toResource(attachment, sourceData);
        }
        return resource;
    }

    public static Resource toResource(Attachment attachment, SourceData sourceData) {
        // Mode 0 leaves cloud-disk file attachments of type 18 unconverted, so they give null
        // here.
        return toResource(attachment, sourceData, 0);
    }


    /**
     * 将Attachment附件转化成资源
     */
    public static Resource toResource(Attachment attachment, SourceData sourceData, int mode) {
        // Picks a conversion by attachment type. Most branches build a typed payload, serialize it
        // to JSON as the resource content, and set a key and a fixed category id. Types 3 to 6 go
        // to buildSubjectResource, type 18 converts only in mode 1, and any other type returns
        // null.
        Resource resource = null;
        int attachmentType = attachment.getAttachmentType();
        if (attachmentType == 3 ||
                attachmentType == 4 ||
                attachmentType == 5 ||
                attachmentType == 6) {
            return buildSubjectResource(attachment);
        } else if (attachmentType == 1) {
            AttTopic attTopic;
            attTopic = attachment.getAtt_topic();
            // A topic without a share URL is not converted, so it cannot become a resource.
            if (attTopic == null || StringUtils3.isEmpty(attTopic.getShareUrl())) {
                return null;
            }
            ResTopic resTopic = new ResTopic();
            // The topic's group is read without a check, so this branch needs a topic that carries
            // its group.
            resTopic.setCircleId(attTopic.getAtt_group().getId());
            resTopic.setBbsid(attTopic.getAtt_group().getBbsId());
            resTopic.setCircleName(attTopic.getAtt_group().getName());
            resTopic.setId(attTopic.getId() + "");
            resTopic.setUuid(attTopic.getUuid());
            List<String> images = attTopic.getImages();
            if (images == null) {
                images = new ArrayList<>();
            }
            // Keeps at most five images: a topic with eight images keeps the first five, while a
            // null list becomes an empty one.
            if (!images.isEmpty() && images.size() > 5) {
                images = images.subList(0, 5);
            }
            resTopic.setImgs(images);
            String title = attTopic.getTitle();
            if (StringUtils3.isEmpty(title)) {
                // With no title, up to the first 80 characters of the content are used; if that is
                // also empty, the placeholder below applies.
                title = truncateTitle(attTopic.getContent());
            }
            resTopic.setTitle(StringUtils3.isEmpty(title) ? "未命名话题" : title);
            resTopic.setShareUrl(attTopic.getShareUrl());
            resTopic.setCreaterId(attTopic.getCreatorId());
            resTopic.setCreaterName(attTopic.getCreatorName());
            resource = new Resource();
            resource.setKey(attTopic.getId() + "");
            // Each branch tags the resource with its own fixed category id string; the id and the
            // JSON payload type go together, so they change together.
            resource.setCataid("100000020");
            Gson gson = GsonProvider.get();
            resource.setContent(gson.toJson(resTopic));
        } else if (attachmentType == 2) {
            AttNote attNote;
            attNote = attachment.getAtt_note();
            // Notes follow the same rule as topics: no note or no share URL gives null.
            if (attNote == null || StringUtils3.isEmpty(attNote.getShareUrl())) {
                return null;
            }
            ResNote resNote = new ResNote();
            resNote.setCreaterId(attNote.getCreatorId());
            resNote.setCreaterName(attNote.getCreatorName());
            resNote.setCid(attNote.getCid());
            resNote.setIsRtf(attNote.getIsRtf());
            List<String> images = attNote.getImages();
            if (images == null) {
                images = new ArrayList<>();
            }
            // Caps note images at five, the same as topics.
            if (!images.isEmpty() && images.size() > 5) {
                images = images.subList(0, 5);
            }
            resNote.setImgs(images);
            String title = attNote.getTitle();
            if (StringUtils3.isEmpty(title)) {
                title = truncateTitle(attNote.getContentTxt());
            }
            resNote.setTitle(StringUtils3.isEmpty(title) ? "未命名笔记" : title);
            resNote.setShareUrl(attNote.getShareUrl());
            resource = new Resource();
            // The note's cid is the key, whereas topics use their numeric id as a string.
            resource.setKey(attNote.getCid());
            resource.setCataid("100000021");
            Gson gson = GsonProvider.get();
            resource.setContent(gson.toJson(resNote));
        } else if (attachmentType == 10) {
            // A notebook attachment without its notebook part gives null.
            if (attachment.getAtt_notebook() == null) {
                return null;
            }
            NoteBook notebook = new NoteBook();
            notebook.setCid(attachment.getAtt_notebook().getCid());
            notebook.setName(attachment.getAtt_notebook().getName());
            notebook.setIntroduce(attachment.getAtt_notebook().getIntroduce());
            notebook.setOpenedState(attachment.getAtt_notebook().getOpenedState());
            resource = new Resource();
            resource.setCataid("100000023");
            resource.setKey(notebook.getCid());
            // The notebook's cid serves as the key; only cid, name, introduction and opened state
            // are copied into the payload.
            resource.setContent(new Gson().toJson(notebook));
        } else if (attachmentType == 25) {
            // Two sources for web resources: with no source data, or no web JSON in it, the
            // payload is built from the attachment's web fields; otherwise the stored JSON is
            // parsed.
            if (sourceData == null || StringUtils3.isEmpty(sourceData.getResWebJson())) {
                try {
                    ResWeb resWeb = new ResWeb();
                    AttWebPage attWebPage = attachment.getAtt_web();
                    // The web fields are copied only when the page has a non-empty URL; otherwise
                    // resWeb keeps its defaults.
                    if (attWebPage != null && !StringUtils3.isEmpty(attWebPage.getUrl())) {
                        resWeb.setResTitle(attWebPage.getTitle());
                        resWeb.setResType(attWebPage.getResType());
                        resWeb.setResUrl(attWebPage.getUrl());
                        resWeb.setResContent(attWebPage.getContent());
                        resWeb.setToolbarType(attWebPage.getToolbarType());
                    }
                    resource = new Resource();
                    resource.setCataid("100000015");
                    String webUrl = resWeb.getResUrl();
                    // The key is a digest of the URL with one trailing slash removed, so
                    // "site/page/" and "site/page" get the same key.
                    resource.setKey(webUrl.lastIndexOf("/") == (webUrl.length() - 1) ?
                            SignUtils.digest(webUrl.substring(0, webUrl.length() - 1)) :
                            SignUtils.digest(webUrl));
                    Gson gson = GsonProvider.get();
                    resource.setContent(gson.toJson(resWeb));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    String resJson = sourceData.getResWebJson();
                    JSONObject jsonObject = new JSONObject(resJson);
                    String cataid = jsonObject.optString("cataid");
                    // JSON whose cataid is not the web-page category gives null instead of a
                    // resource of another kind.
                    if (!StringUtils3.isEqual(cataid, "100000015")) {
                        return null;
                    }
                    resource = new Resource();
                    JSONObject contentJO = jsonObject.optJSONObject("content");
                    // If the JSON has no content object, the new Resource is returned with none of
                    // its fields set.
                    if (contentJO != null) {
                        ResWeb resWeb = ResWeb.parse(contentJO.toString());
                        resource.setCataid(cataid);
                        // The stored resource uid is preferred as the key; only when it is empty
                        // is the key derived from the URL digest, trailing slash removed as above.
                        resource.setKey(resWeb.getResUid());
                        resource.setContent(contentJO.toString());
                        if (StringUtils2.isEmpty(resource.getKey())) {
                            String webUrl = resWeb.getResUrl();
                            resource.setKey(webUrl.lastIndexOf("/") == (webUrl.length() - 1) ?
                                    SignUtils.digest(webUrl.substring(0, webUrl.length() - 1)) :
                                    SignUtils.digest(webUrl));
                        }
                    }
                } catch (JSONException e) {

                    // Malformed JSON is printed and swallowed; resource is still null at that
                    // point unless the failure came after it was assigned.
                    e.printStackTrace();
                }
            }
        } else if (attachmentType == 15) {
            // A live attachment needs both its chat course and parsed live parameters; either one
            // missing gives null.
            AttChatCourse live = attachment.getAtt_chat_course();
            if (live == null) {
                return null;
            }
            LiveParams liveParams = live.getLiveParams(LiveParams.class);
            if (liveParams == null) {
                return null;
            }
            // The live parameters are turned into ResLive by a JSON round trip, so only fields
            // whose names match carry over.
            ResLive resLive = GsonFactory.fromJson(GsonFactory.toJson(liveParams), ResLive.class);
            resource = new Resource();
            resource.setCataid("100000022");
            // The stream name is the key, so two attachments for the same stream map to the same
            // key.
            resource.setKey(liveParams.getStreamName());
            Gson gson = GsonProvider.get();
            resource.setContent(gson.toJson(resLive));
        } else if (attachmentType == 41) {
            MicroCourse microCourse = attachment.getAtt_micro_course();
            if (microCourse == null) {
                return null;
            }
            ResMicroCourse resMicroCourse = new ResMicroCourse();
            resMicroCourse.setCover(microCourse.getCover());
            resMicroCourse.setInsertTime(microCourse.getInsertTime());
            resMicroCourse.setPuid(microCourse.getPuid());
            resMicroCourse.setTitle(microCourse.getTitle());
            resMicroCourse.setUrl(microCourse.getUrl());
            resMicroCourse.setUuid(microCourse.getUuid());
            resource = new Resource();
            resource.setCataid("100000026");
            // Micro courses are the only branch that also sets a category name, looked up from
            // CategoryConstants by the same id.
            resource.setCataName(CategoryConstants.cataNames.get("100000026"));
            resource.setKey(resMicroCourse.getUuid());
            Gson gson = GsonProvider.get();
            resource.setContent(gson.toJson(resMicroCourse));
        } else if (attachmentType == 8) {//通知
            AttNotice attNotice = attachment.getAtt_notice();
            if (attNotice == null) {
                return null;
            }
            ResNotice notice = new ResNotice();
            // Numeric creator ids are turned into strings by concatenation with "".
            notice.setCreaterId(attNotice.getCreaterId() + "");
            notice.setCreaterName(attNotice.getCreaterName());
            notice.setCreaterPuid(attNotice.getCreaterPuid() + "");
            notice.setId(attNotice.getId());
            String title = attNotice.getTitle();
            // An empty title falls back to the first 80 characters of the content, and to null
            // when the content is empty too.
            notice.setTitle(StringUtils3.isEmpty(title) ? truncateTitle(attNotice.getContent()) : title);
            notice.setIdCode(attNotice.getIdCode());
            notice.setLogo(attNotice.getLogo());
            notice.setInsertTime(attNotice.getInsertTime());
            notice.setSourceType(attNotice.getSourceType());
            notice.setShareUrl(attNotice.getShareUrl());
            resource = new Resource();
            resource.setKey(attNotice.getId() + "");
            resource.setCataid("100000028");
            Gson gson = GsonProvider.get();
            resource.setContent(gson.toJson(notice));
        } else if (mode == 1 && attachmentType == 18) {
            AttDalneTiaFile fileAtt = attachment.getAtt_dalnetia();
            if (fileAtt == null) {
                return null;
            }
            // Conversion goes through DalneTiaFileHelper: first into its file model, then into a
            // resource bound to the current account.
            return DalneTiaFileHelper.toResourceWithAccount(DalneTiaFileHelper.toDalneTiaFileFromAttachment(attachment),
                    AccountManager.getInstance().getCurrentAccount());
        }
        return resource;
    }

    /**
     * Category 0, and category 1 without a transfer key, give a resource keyed by the subject's
     * aid, with its unified category id and the settings as JSON. Category 1 with a transfer key
     * gives a web resource instead. A missing subject or any other category gives null.
     */
    public static Resource buildSubjectResource(Attachment attachment) {
        AttSubject att_subject = attachment.getAtt_subject();
        Resource resource = null;
        if (att_subject == null) {
            return null;
        }
        if (0 == att_subject.getCategory()) {//专题
            resource = new Resource();
            resource.setCataid(att_subject.getUnifiedCateID());
            resource.setKey(att_subject.getAid());
            Gson gson = GsonProvider.get();
            resource.setContent(gson.toJson(att_subject.getSettings()));
        } else if (1 == att_subject.getCategory()) {//章节
            // A blank transfer key means the chapter is stored like a subject rather than as a web
            // page.
            if (StringUtils3.isBlank(att_subject.getTransferKey())) {
                resource = new Resource();
                resource.setCataid(att_subject.getUnifiedCateID());
                resource.setKey(att_subject.getAid());
                Gson gson = GsonProvider.get();
                resource.setContent(gson.toJson(att_subject.getSettings()));
            } else {
                String[] ss = att_subject == null || StringUtils3.isEmpty(att_subject.getTransferKey()) ?
                        null : att_subject.getTransferKey().split("_");
                // The transfer key needs at least two "_"-separated parts. For example, "src_123"
                // gives source "src" and key "src_123", while "src" alone leaves resource null.
                if (ss != null && ss.length > 1) {
                    ResWeb web = new ResWeb();
                    web.set_source_(ss[0]);
                    web.setResUid(att_subject.getTransferKey());
                    web.setToolbarType(2);
                    // Chapter logo, title and link fill the web payload, and the subject settings'
                    // source config is copied when settings exist.
                    web.setResLogo(att_subject.getChapterLogo());
                    web.setResTitle(att_subject.getChapterTitle());
                    web.setResUrl(att_subject.getChapterLink());
                    SubjectSettings settings = att_subject.getSettings();
                    if (settings != null) {
                        web.setSourceConfig(settings.getSourceConfig());
                    }
                    resource = new Resource();
                    resource.setKey(att_subject.getTransferKey());
                    resource.setCataid("100000015");
                    Gson gson = GsonProvider.get();
                    resource.setContent(gson.toJson(web));
                }
            }
        }
        return resource;
    }

    /**
     * Returns strings of 80 characters or fewer unchanged and cuts longer ones to their first 80
     * characters, so 100 characters become 80. Null or empty input gives null.
     */
    public static String truncateTitle(String title) {
        if (!StringUtils3.isEmpty(title)) {
            return title.length() > 80 ? title.substring(0, 80) : title;
        }
        return null;
    }

    /**
     * Needs exactly one non-null attachment. The built bean is discarded unless it has a non-empty
     * target URL, so callers can treat non-null as shareable. isFriends and isShareSelf only
     * change the bean's text.
     */
    public WXShareBean getShareBean(ForwardParams forward, boolean isFriends, boolean isShareSelf) {
        List<Attachment> attachmentList = forward.getAttachmentList();
        if (attachmentList == null || attachmentList.size() != 1) {
            return null;
        }
        Attachment attachment = attachmentList.get(0);
        if (attachment == null) {
            return null;
        }
        WXShareBean shareBean = buildShareBean(attachment, isFriends, isShareSelf);
        if (shareBean == null || StringUtils3.isEmpty(shareBean.getWithTargetUrl())) {
            return null;
        }
        return shareBean;
    }

    /**
     * Chooses a builder by attachment type. Types not listed, and listed types whose extra
     * condition fails, give null.
     */
    private WXShareBean buildShareBean(Attachment attachment, boolean isFriends, boolean isShareSelf) {
        WXShareBean shareBean = null;
        if (attachment == null) {
            return null;
        }
        int attachmentType = attachment.getAttachmentType();
        if (attachmentType == 2) {//笔记
            shareBean = buildNoteShareBean(attachment, isFriends, isShareSelf);
        } else if (attachmentType == 1) {//话题
            shareBean = buildTopicShareBean(attachment, isFriends, isShareSelf);
        } else if (attachmentType == 3 ||
                attachmentType == 4 ||
                attachmentType == 5 ||
                attachmentType == 6) {//专题
            if (attachment.getAtt_subject() != null &&
                    attachment.getAtt_subject().getSettings() != null &&
                    attachment.getAtt_subject().getSettings().getLevel() <= 200) {
                shareBean = buildSubjectShareBean(attachment, isFriends);
            }
        } else if (attachmentType == 16) {//应用
            shareBean = buildRegionShareBean(attachment, isFriends);
        } else if (attachmentType == 17) {//课程
            shareBean = buildCourseShareBean(attachment, isFriends);
        } else if (attachmentType == 8) {//通知
            shareBean = buildNoticeShareBean(attachment, isFriends, isShareSelf);
        } else if (attachmentType == 7) {//小组
            shareBean = buildGroupShareBean(attachment, isFriends);
        } else if (attachmentType == 24) {//App分享
            shareBean = buildAppDownloadShareBean(attachment, isFriends);
        } else if (attachmentType == 15) {//直播
            // Only chat courses of type 4 are shared as live streams; other chat-course types get
            // no bean.
            if (attachment.getAtt_chat_course() != null && attachment.getAtt_chat_course().getType() == 4) {
                shareBean = buildLiveShareBean(attachment, isFriends);
            }
        } else if (attachmentType == 25) {//网页
            shareBean = buildWebShareBean(attachment, isFriends);
        } else if (attachmentType == 18) {//云盘文件
            shareBean = buildCloudFileShareBean(attachment, isFriends);
        } else if (attachmentType == 29) {//视频
            shareBean = buildVideoShareBean(attachment, isFriends);
        } else if (attachmentType == 39) {//图书
            shareBean = buildBookShareBean(attachment, isFriends);
        } else if (attachmentType == 41) {//微课
            shareBean = buildMicroCourseShareBean(attachment, isFriends);
        } else if (attachmentType == 44) {//班级二维码
            shareBean = buildClassQrCodeShareBean(attachment, isFriends);
        } else if (attachmentType == 50) { //会议笔记
            shareBean = buildMeetingNoteShareBean(attachment, isFriends);
        }
        return shareBean;
    }

    private WXShareBean buildMeetingNoteShareBean(Attachment attachment, boolean isFriends) {
        WXShareBean shareBean;
        shareBean = new WXShareBean();
        MeetingNote attNote = attachment.getAtt_meeting_note();
        // The meeting note is read without a null check, so this builder needs the meeting-note
        // part to be present.
        shareBean.setWithTargetUrl(attNote.getShareurl());
        shareBean.setTitleText(attNote.getTitle());
        CardInfo cardInfo = attachment.getCardInfo();
        // Both the text and the friends flag are set only when card info exists; without it the
        // bean has just the URL, title and type.
        if (cardInfo != null) {
            shareBean.setWithText(cardInfo.getContent());
            shareBean.setIsFrients(isFriends);
        }
        shareBean.setAttachmentType(attachment.getAttachmentType());
        return shareBean;
    }

    /**
     * Uses the book's URL, title, cover and content; a missing cover falls back to the icon name
     * ic_web_link.
     */
    private WXShareBean buildBookShareBean(Attachment attachment, boolean isFriends) {
        AttBook attBook = attachment.getAtt_book();
        if (attBook != null) {
            String linkUrl = attBook.getBookUrl();
            String title = attBook.getBookTitle();
            WXShareBean shareBean = new WXShareBean();
            shareBean.setWithTargetUrl(linkUrl);
            shareBean.setTitleText(title);
            String mediaLogo = attBook.getBookCoverUrl();
            if (StringUtils3.isEmpty(mediaLogo)) {
                mediaLogo = "ic_web_link";
            }
            shareBean.setWithMedia(mediaLogo);
            String content = attBook.getBookContent();
            shareBean.setWithText(content);
            shareBean.setIsFrients(isFriends);
            shareBean.setAttachmentType(attachment.getAttachmentType());
            return shareBean;
        }
        return null;
    }

    /**
     * Web pages follow the same pattern as books, with the page logo as the image and the same
     * fallback icon name.
     */
    private WXShareBean buildWebShareBean(Attachment attachment, boolean isFriends) {
        AttWebPage attWebPage = attachment.getAtt_web();
        if (attWebPage != null) {
            String linkUrl = attWebPage.getUrl();
            String title = attWebPage.getTitle();
            WXShareBean shareBean = new WXShareBean();
            shareBean.setWithTargetUrl(linkUrl);
            shareBean.setTitleText(title);
            String mediaLogo = attWebPage.getLogo();
            if (StringUtils3.isEmpty(mediaLogo)) {
                mediaLogo = "ic_web_link";
            }
            shareBean.setWithMedia(mediaLogo);
            String content = attWebPage.getContent();
            shareBean.setWithText(content);
            shareBean.setIsFrients(isFriends);
            shareBean.setAttachmentType(attachment.getAttachmentType());
            return shareBean;
        }
        return null;
    }

    /**
     * Uses the class QR-code info: its URL as the target, the course name as the title, the course
     * logo (or the fallback icon) as the image, and the course description as the text.
     */
    private WXShareBean buildClassQrCodeShareBean(Attachment attachment, boolean isFriends) {
        WXShareBean shareBean;
        AttClassQRCodeInfo classQRCodeInfo = attachment.getAtt_class_qrcode_info();
        if (classQRCodeInfo != null) {
            shareBean = new WXShareBean();
            String linkUrl = classQRCodeInfo.getUrl();
            String title = classQRCodeInfo.getCourseName();
            shareBean.setWithTargetUrl(linkUrl);
            shareBean.setTitleText(title);
            String mediaLogo = classQRCodeInfo.getCourseLogo();
            if (StringUtils3.isEmpty(mediaLogo)) {
                mediaLogo = "ic_web_link";
            }
            shareBean.setWithMedia(mediaLogo);
            String content = classQRCodeInfo.getCourseDescription();
            shareBean.setWithText(content);
            shareBean.setIsFrients(isFriends);
            shareBean.setAttachmentType(attachment.getAttachmentType());
            return shareBean;
        }
        return null;
    }

    /**
     * Needs a non-blank URL. The creator name is the text, with null turned into "", and the cover
     * falls back to the link icon.
     */
    private WXShareBean buildMicroCourseShareBean(Attachment attachment, boolean isFriends) {
        WXShareBean shareBean;
        MicroCourse microCourse = attachment.getAtt_micro_course();
        if (microCourse != null && !StringUtils3.isBlank(microCourse.getUrl())) {
            String creatName = microCourse.getCreaterName() == null ? "" : microCourse.getCreaterName();
            shareBean = new WXShareBean();
            shareBean.setWithTargetUrl(microCourse.getUrl());
            shareBean.setIsFrients(isFriends);
            shareBean.setTitleText(microCourse.getTitle());
            //配置图片
            String mediaLogo = microCourse.getCover();
            if (StringUtils3.isEmpty(mediaLogo)) {
                mediaLogo = "ic_web_link";
            }
            shareBean.setWithMedia(mediaLogo);
            //配置内容
            shareBean.setWithText(creatName);
            shareBean.setAttachmentType(attachment.getAttachmentType());
            return shareBean;
        }
        return null;
    }

    /**
     * A missing file part gives null. Non-mirror files are shared even when sharing is forbidden.
     */
    private WXShareBean buildCloudFileShareBean(Attachment attachment, boolean isFriends) {
        WXShareBean shareBean;
        AttDalneTiaFile fileAtt = attachment.getAtt_dalnetia();
        if (fileAtt != null) {
            shareBean = new WXShareBean();
            if (fileAtt.getIsMirror() == 1) {
                // Mirror files cannot be shared when AppConfig.forbidShare is set.
                if (AppConfig.forbidShare) {
                    return null;
                }
            }
            String title = fileAtt.getName();
            String url = AttachmentConverter.getFileShareUrl(fileAtt);
            String size = "";
            // An empty size leaves the text as "". Otherwise the text is the size label from
            // resources, a full-width colon and the formatted size; if the size is not a number, a
            // fixed label replaces it.
            if (!StringUtils3.isEmpty(fileAtt.getSize())) {
                try {
                    size = getResources().getString(R.string.comment_size);
                    double s = Double.parseDouble(fileAtt.getSize());
                    size += "：" + FileSizeFormatter.format(s);
                } catch (Exception e) {
                    e.printStackTrace();
                    size = "云盘文件";
                }
            }
            //配置图片
            String mediaLogo = DalneTiaFileHelper.getAttIconName(fileAtt);
            shareBean.setWithTargetUrl(url);
            shareBean.setTitleText(title);
            shareBean.setWithMedia(mediaLogo);
            shareBean.setWithText(size);
            shareBean.setIsFrients(isFriends);
            shareBean.setAttachmentType(attachment.getAttachmentType());
            return shareBean;
        } else {
            return null;
        }
    }

    private WXShareBean buildVideoShareBean(Attachment attachment, boolean isFriends) {
        // When AppConfig.forbidShare is set, no video is shared at all, before the video part is
        // even read.
        if (AppConfig.forbidShare) {//禁用视频转发
            return null;
        }
        WXShareBean shareBean = new WXShareBean();
        AttVideo attVideo = attachment.getAtt_video();
        if (attVideo != null && !StringUtils3.isBlank(attVideo.getObjectId2())) {
            // The share URL is built from the video's objectId2 and resid; a blank objectId2 gives
            // null instead.
            String url = String.format("https://video-share.example/share/%s/playVideo?resid=%s&version=1",
                    attVideo.getObjectId2(), attVideo.getResid());
            String title = attVideo.getFileTitle();
            if (StringUtils3.isEmpty(title)) {
                title = "视频";
            }
            String mediaLogo = attVideo.getCoverUrl();
            shareBean.setIsFrients(isFriends);
            // The title slot holds a fixed label while the file title, or that label when empty,
            // goes into the text.
            shareBean.setTitleText("视频");
            shareBean.setWithText(title);
            shareBean.setWithTargetUrl(url);
            shareBean.setWithMedia(mediaLogo);
            shareBean.setAttachmentType(attachment.getAttachmentType());
            return shareBean;
        } else {
            return null;
        }
    }

    /**
     * Reads the topic without a null check, so buildShareBean must only route type-1 attachments
     * that carry a topic. An empty title becomes a fixed placeholder.
     */
    private WXShareBean buildTopicShareBean(Attachment attachment, boolean isFriends, boolean isShareSelf) {
        WXShareBean shareBean = new WXShareBean();
        AttTopic attTopic = attachment.getAtt_topic();
        String title = attTopic.getTitle();
        String linkUrl = attTopic.getShareUrl();
        String contentTxt = attTopic.getContent();
        // Sharing one's own topic leaves out the creator name, so the text is then just the
        // content.
        String creatName = isShareSelf ? "" : attTopic.getCreatorName();
        List<String> images = attTopic.getImages();
        if (StringUtils3.isEmpty(title)) {
            title = "话题";
        }
        if (StringUtils3.isEmpty(title) && StringUtils3.isEmpty(contentTxt)) {
            title = "话题";
        }

        String content;

        // The text combines the creator name and the content: both empty give "", one empty gives
        // the other, and both present give name + "\r\n" + content.
        if (StringUtils3.isEmpty(creatName) && StringUtils3.isEmpty(contentTxt)) {
            content = "";
        } else if (StringUtils3.isEmpty(creatName) && !StringUtils3.isEmpty(contentTxt)) {
            content = attTopic.getContent();
        } else if (!StringUtils3.isEmpty(creatName) && StringUtils3.isEmpty(contentTxt)) {
            content = creatName;
        } else {
            content = creatName + "\r\n" + attTopic.getContent();
        }
        String mediaLogo = null;
        if (images != null && !images.isEmpty()) {
            // The first image's thumbnail at size 120, from ImageUrlUtils, is the image; with no
            // images it falls back to the ic_share_topic icon name.
            mediaLogo = ImageUrlUtils.getThumbnail(images.get(0), 120);
        }
        mediaLogo = StringUtils2.isEmpty(mediaLogo) ? "ic_share_topic" : mediaLogo;
        shareBean.setIsFrients(isFriends);
        shareBean.setTitleText(title);
        shareBean.setWithText(content);
        shareBean.setWithTargetUrl(linkUrl);
        shareBean.setWithMedia(mediaLogo);
        shareBean.setAttachmentType(attachment.getAttachmentType());
        return shareBean;
    }

    /**
     * Same construction as topics, using the note's contentTxt and the ic_share_note fallback
     * icon; the note part must be present.
     */
    private WXShareBean buildNoteShareBean(Attachment attachment, boolean isFriends, boolean isShareSelf) {
        WXShareBean shareBean = new WXShareBean();
        AttNote attNote = attachment.getAtt_note();
        String linkUrl = attNote.getShareUrl();
        String title = attNote.getTitle();
        String contentTxt = attNote.getContentTxt();
        String creatName = isShareSelf ? "" : attNote.getCreatorName();
        List<String> images = attNote.getImages();
        if (StringUtils3.isEmpty(title)) {
            title = "笔记";
        }
        if (StringUtils3.isEmpty(title) && StringUtils3.isEmpty(contentTxt)) {
            title = "笔记";
        }

        String content;

        if (StringUtils3.isEmpty(creatName) && StringUtils3.isEmpty(contentTxt)) {
            content = "";
        } else if (StringUtils3.isEmpty(creatName) && !StringUtils3.isEmpty(contentTxt)) {
            content = attNote.getContentTxt();
        } else if (!StringUtils3.isEmpty(creatName) && StringUtils3.isEmpty(contentTxt)) {
            content = creatName;
        } else {
            content = creatName + "\r\n" + attNote.getContentTxt();
        }
        String mediaLogo = null;
        if (images != null && !images.isEmpty()) {
            mediaLogo = ImageUrlUtils.getThumbnail(images.get(0), 120);
        }
        mediaLogo = StringUtils2.isEmpty(mediaLogo) ? "ic_share_note" : mediaLogo;
        shareBean.setIsFrients(isFriends);
        shareBean.setTitleText(title);
        shareBean.setWithText(content);
        shareBean.setWithTargetUrl(linkUrl);
        shareBean.setWithMedia(mediaLogo);
        shareBean.setAttachmentType(attachment.getAttachmentType());
        return shareBean;
    }

    private WXShareBean buildSubjectShareBean(Attachment attachment, boolean isFriends) {
        WXShareBean shareBean;
        AttSubject attSubject = attachment.getAtt_subject();
        if (attSubject == null) {
            return null;
        }
        String linkUrl = null;
        String imgUrl = null;
        String title = null;
        String content = null;
        // Type 6 and types 3 to 5 differ in two ways: only type 6 appends the content to the title
        // when sharing to friends, and a type-6 chapter takes its title from getCategoryName
        // rather than getChapterTitle.
        if (attachment.getAttachmentType() == 6) {
            if (attSubject.getCategory() == 0) {//专题
                linkUrl = attSubject.getSubjectLink();
                imgUrl = attSubject.getSubjectLogo();
                title = attSubject.getSubjectTitle();
                content = attSubject.getSubjectDescription();
                if (StringUtils3.isEmpty(title)) {
                    title = "";
                }
                if (StringUtils3.isEmpty(content)) {
                    content = "";
                }
                if (isFriends) {
                    // For example, title "T" and content "C" become "T\n - C"; an empty content
                    // still adds "\n - ".
                    title += "\n - " + content;
                }
            } else if (attSubject.getCategory() == 1) {//章节
                linkUrl = attSubject.getChapterLink();
                imgUrl = attSubject.getChapterLogo();
                title = attSubject.getCategoryName();
                content = attSubject.getChapterDescription();
                if (StringUtils3.isEmpty(title)) {
                    title = "";
                }
                if (StringUtils3.isEmpty(content)) {
                    content = "";
                }
                if (isFriends) {
                    title += "\n - " + content;
                }
            }
        } else {
            if (attSubject.getCategory() == 0) {//专题
                linkUrl = attSubject.getSubjectLink();
                imgUrl = attSubject.getSubjectLogo();
                title = attSubject.getSubjectTitle();
                content = attSubject.getSubjectDescription();
                if (StringUtils3.isEmpty(title)) {
                    title = "";
                }
                if (StringUtils3.isEmpty(content)) {
                    content = "";
                }
            } else if (attSubject.getCategory() == 1) {//章节
                linkUrl = attSubject.getChapterLink();
                imgUrl = attSubject.getChapterLogo();
                title = attSubject.getChapterTitle();
                content = attSubject.getChapterDescription();
                if (StringUtils3.isEmpty(title)) {
                    title = "";
                }
                if (StringUtils3.isEmpty(content)) {
                    content = "";
                }
            }
        }
        // Categories other than 0 and 1 leave every field null, yet a bean is still returned;
        // getShareBean then drops it because the target URL is empty.
        shareBean = new WXShareBean();
        shareBean.setWithTargetUrl(linkUrl);
        shareBean.setWithMedia(imgUrl);
        shareBean.setTitleText(title);
        shareBean.setWithText(content);
        shareBean.setIsFrients(isFriends);
        shareBean.setAttachmentType(attachment.getAttachmentType());
        return shareBean;
    }

    /**
     * Uses the region's app URL, logo and name, with the creator name as the text; no fallback
     * icon is set.
     */
    private WXShareBean buildRegionShareBean(Attachment attachment, boolean isFriends) {
        WXShareBean shareBean;
        Region region = attachment.getAtt_region();
        if (region == null) {
            return null;
        }
        String linkUrl = region.getAppUrl();
        String imgUrl = region.getAppLogo();
        String title = region.getName();
        String content = region.getCreatorName();
        shareBean = new WXShareBean();
        shareBean.setWithTargetUrl(linkUrl);
        shareBean.setWithMedia(imgUrl);
        shareBean.setTitleText(title);
        shareBean.setWithText(content);
        shareBean.setIsFrients(isFriends);
        shareBean.setAttachmentType(attachment.getAttachmentType());
        return shareBean;
    }

    private WXShareBean buildCourseShareBean(Attachment attachment, boolean isFriends) {
        WXShareBean shareBean;
        AttCourse attCourse = attachment.getAtt_course();
        if (attCourse == null) {
            return null;
        }
        String linkUrl = attCourse.getKnowledgeUrl();
        String imgUrl = attCourse.getKnowledgeLogo();
        String title = attCourse.getKnowledgeLabel();
        String content = attCourse.getKnowledgeContent();
        // When the course carries forwarded course data with at least one entry, the first entry's
        // teacher factor replaces the knowledge content as the text.
        if (attCourse.getforwardCourse() != null &&
                attCourse.getforwardCourse().getCourse() != null) {
            CourseList course = attCourse.getforwardCourse().getCourse();
            if (course.getData() != null && !course.getData().isEmpty()) {
                List<ForwardCourse> list = course.getData();
                content = list.get(0).getTeacherfactor();
            }
        }
        shareBean = new WXShareBean();
        shareBean.setWithTargetUrl(linkUrl);
        shareBean.setWithMedia(imgUrl);
        shareBean.setTitleText(title);
        shareBean.setWithText(content);
        shareBean.setIsFrients(isFriends);
        shareBean.setAttachmentType(attachment.getAttachmentType());
        return shareBean;
    }

    /**
     * Reads the chat course without a null check; buildShareBean calls this only after confirming
     * a type-4 chat course. Missing live parameters give null.
     */
    public WXShareBean buildLiveShareBean(Attachment attachment, boolean isFriends) {
        AttChatCourse live = attachment.getAtt_chat_course();
        LiveParams liveParams = live.getLiveParams(LiveParams.class);
        if (liveParams == null) {
            return null;
        }
        String linkUrl = AttachmentConverter.getLiveShareUrl(attachment);
        WXShareBean shareBean = new WXShareBean();
        shareBean.setWithTargetUrl(linkUrl);
        shareBean.setTitleText(live.getTitle());
        // An empty title becomes a fixed placeholder and an empty subtitle becomes a single space,
        // so neither field is left empty.
        if (StringUtils3.isEmpty(shareBean.getTitleText())) {
            shareBean.setTitleText("直播");
        }
        shareBean.setWithText(live.getSubTitle());
        if (StringUtils3.isEmpty(shareBean.getWithText())) {
            shareBean.setWithText(" ");
        }
        shareBean.setIsFrients(isFriends);
        shareBean.setAttachmentType(attachment.getAttachmentType());
        return shareBean;
    }

    private WXShareBean buildGroupShareBean(Attachment attachment, boolean isFriends) {
        AttGroupInfo attGroupInfo = attachment.getAtt_group();
        if (attGroupInfo != null) {
            String linkUrl = attGroupInfo.getShareUrl();
            String title = attGroupInfo.getGroupName();
            WXShareBean shareBean = new WXShareBean();
            shareBean.setWithTargetUrl(linkUrl);
            shareBean.setTitleText(title);
            // Only the first group logo is used, and the image is set only when it is non-empty;
            // the logo list itself is indexed without a check.
            String mediaLogo = attGroupInfo.getGroupLogo().get(0);

            if (StringUtils2.isNotEmpty(mediaLogo)) {
                shareBean.setWithMedia(mediaLogo);
            }
            String content = attGroupInfo.getCreatorName();
            shareBean.setWithText(StringUtils2.isEmpty(content) ? "" : content);
            shareBean.setIsFrients(isFriends);
            shareBean.setAttachmentType(attachment.getAttachmentType());
            return shareBean;
        }
        return null;
    }

    /**
     * Uses the download URL, app title and description, with no image; a missing download part
     * gives null.
     */
    private WXShareBean buildAppDownloadShareBean(Attachment attachment, boolean isFriends) {
        AppDownLoadObj download = attachment.getAtt_appdownload();
        if (download != null) {
            String linkUrl = download.getDownloadUrl();
            String title = download.getAppTitle();
            WXShareBean shareBean = new WXShareBean();
            shareBean.setWithTargetUrl(linkUrl);
            shareBean.setTitleText(title);
            String content = download.getDescription();
            shareBean.setWithText(content);
            shareBean.setIsFrients(isFriends);
            shareBean.setAttachmentType(attachment.getAttachmentType());
            return shareBean;
        }
        return null;
    }


    private WXShareBean buildNoticeShareBean(Attachment attachment, boolean isFriends, boolean isShareSelf) {
        AttNotice attNotice = attachment.getAtt_notice();
        if (attNotice != null) {
            String linkUrl = attNotice.getShareUrl();
            String mediaLogo = attNotice.getLogo();
            // With no logo, the icon name depends on the notice's source type: 1000 gives the
            // letter icon, 4000 to 4002 the approval icon, anything else the notice icon.
            if (StringUtils2.isEmpty(mediaLogo)) {
                if (attNotice.getSourceType() == 1000) {//信件
                    mediaLogo = "icon_att_letter";
                } else if (attNotice.getSourceType() == 4000 || attNotice.getSourceType() == 4001 || attNotice.getSourceType() == 4002) {
                    mediaLogo = "icon_att_approval";
                } else {
                    boolean isEditNotice = attNotice.getSend_sign() == 1;
                    mediaLogo = "icon_att_notice";
                }
            }
            String title = attNotice.getTitle();
            String content;
            // As with topics and notes, sharing one's own notice leaves out the creator, and the
            // text follows the same name/content combination rules.
            String creatName = isShareSelf ? "" : attNotice.getCreaterName();
            String contentTxt = attNotice.getContent();

            if (StringUtils3.isEmpty(title)) {
                title = "通知";
            }
            if (StringUtils3.isEmpty(title) && StringUtils3.isEmpty(contentTxt)) {
                title = "通知";
            }
            if (StringUtils3.isEmpty(creatName) && StringUtils3.isEmpty(contentTxt)) {
                content = "";
            } else if (StringUtils3.isEmpty(creatName) && !StringUtils3.isEmpty(contentTxt)) {
                content = attNotice.getContent();
            } else if (!StringUtils3.isEmpty(creatName) && StringUtils3.isEmpty(contentTxt)) {
                content = creatName;
            } else {
                content = creatName + "\r\n" + attNotice.getContent();
            }
            WXShareBean shareBean = new WXShareBean();
            shareBean.setWithTargetUrl(linkUrl);
            shareBean.setWithMedia(mediaLogo);
            shareBean.setTitleText(title);
            shareBean.setWithText(content);
            shareBean.setIsFrients(isFriends);
            shareBean.setAttachmentType(attachment.getAttachmentType());
            return shareBean;
        }
        return null;
    }

    /**
     * Implemented by the host screen. This class calls selectOption before each option action,
     * both in grid clicks and in performOption; the More item calls only showMoreOptions.
     */
    public interface ForwardActionListener {
        /**
         * Receives "pdf" or "word" from this class.
         */
        public void exportAs(String type);

        /**
         * Receives the option's name string exactly as stored in the ForwardOption, before the
         * matching action method runs.
         */
        public void selectOption(String option);

        public void forwardToMicroCourse();

        public void forwardToFriendChat();

        public void forwardToCloudFolder();

        public void shareToSina();

        public void shareToQq();

        public void forwardToCircle();

        public void copyLink();

        public void forwardToCommunity();

        public void forwardToSubject();

        /**
         * Called only from the More cell, which setOptions adds when the input list has eight or
         * more options.
         */
        public void showMoreOptions();

        public void forwardToTopic();

        public void forwardToCourse();

        public void forwardToTeam();

        public void forwardToClass();

        public void forwardToRegion();

        public void forwardToNote();

        public void shareToWechat();

        public void forwardToGroup();

        public void forwardToFriends();

        /**
         * Called for the local-file option, whose availability depends only on the source data's
         * chat attachment.
         */
        void forwardLocalFile();

        void forwardToChat();

        public void forwardToNotice();
    }
}
