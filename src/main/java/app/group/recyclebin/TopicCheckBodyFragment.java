/*
 * Shows one topic that is awaiting review, fetched from the server, and lets the viewer release or
 * delete it. onCreateView reads the "topic" and "group" arguments, binds views, sizes images,
 * wires clicks and starts the body request. All three requests go through TopicLoaderCallbacks,
 * whose DataLoader hands each result to completeListener for parsing before onLoadFinished routes
 * it by loader id. A loaded TopicBody is kept in topicBody and also copied into topic, and the
 * binding methods read from both, so binding must wait until the body request succeeds. A
 * successful release or delete posts a list refresh event, returns the topic to the calling
 * activity with RESULT_OK and finishes it.
 */
package app.group.recyclebin;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.topic.TopicCheck;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.mobile.dalnetia.bean.PreviewConfig;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.api.ApiUrls;
import app.image3.WebViewLauncher;
import app.base.BaseFragment;
import app.image3.ImageUrlUtils;
import app.clipboard.ClipboardHelper;
import app.group.listing.GroupUtils;
import app.mine.info.ProfileIntents;
import app.swipeback.PopupManager;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.LinkUtil;
import app.util2.StringUtils3;
import app.util2.ToastUtils;
import app.util2.ToastUtils2;
import group.topic.model.TopicListQuery;
import note.detail.BottomMenuDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class TopicCheckBodyFragment extends BaseFragment {

    /**
     * Loader ids for the body fetch, delete and release requests. onLoadFinished and
     * completeListener tell results apart only by these values, so they must stay distinct.
     */
    public static final int LOADER_ID_BODY = 0xff00;
    public static final int LOADER_ID_DELETE = 0xff01;
    public static final int LOADER_ID_RELEASE = 0xff02;

    public Context context;
    public TextView groupNameView;
    public RelativeLayout contentLayout;
    public View backButton;
    public CircleImageView avatarView;
    public TextView authorView;
    public TextView organizationView;
    public TextView publishTimeView;
    public TextView deleteView;
    public TextView releaseView;
    public TextView contentTitleView;
    public TextView contentView;
    public LinearLayout imageContainer;
    public AttachmentViewLayout attachmentLayout;
    public View reloadView;
    public View progressView;

    /**
     * topic comes from the arguments and is filled in from the fetched body by applyBody.
     * topicBody is the raw fetched body and stays null until a body request succeeds.
     */
    public TopicCheck topic;
    public TopicBody topicBody;
    /**
     * Maximum image width in pixels (screen width less 24dp), sent in the body request URL.
     * initImageWidth sets it, so that method must run before loadTopicBody.
     */
    public int imageMaxWidth;
    public Group group;
    public NBSTraceUnit traceUnit;

    /**
     * Called by DataLoader when a request completes. For the body request it parses the result
     * into a TopicBody, which handleBodyResult later casts from result.getData(), and copies it
     * into topic. For delete and release it parses only the status that handleActionResult checks.
     */
    public DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == LOADER_ID_BODY) {
                DataParser.parseObject(context, result, TopicBody.class);
                TopicBody body = (TopicBody) result.getData();
                if (body != null) {
                    // Copying into topic here lets bindAttachments and bindImages read attachment
                    // and image data from topic rather than from topicBody.
                    applyBody(body, topic);
                }
            } else if (id == LOADER_ID_RELEASE || id == LOADER_ID_DELETE) {
                DataParser.parseResultStatus(context, result);
            }
        }
    };

    /**
     * Callers must put Parcelable "topic" and "group" entries in args; without them onCreateView
     * backs out of the screen.
     */
    public static TopicCheckBodyFragment newInstance(Bundle args) {
        TopicCheckBodyFragment instance = new TopicCheckBodyFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(Context act) {
        super.onAttach(act);
        // Kept for the view, image and dialog helpers; every later call uses this context, so the
        // fragment must be attached first.
        context = act;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each return path pairs this begin marker with an end call, including the early exit when
        // arguments are missing.
        NBSFragmentSession.fragmentOnCreateViewBegin(TopicCheckBodyFragment.class.getName(), "com.elnoren.mobile.group.topic.TopicCheckBodyFragment", container);
        View rootView = inflater.inflate(R.layout.fragment_topic_check_body, null);
        // Missing arguments close the screen and return a null view, so none of the later setup
        // runs and no view fields get assigned.
        if (!readArguments()) {
            getActivity().onBackPressed();
            NBSFragmentSession.fragmentOnCreateViewEnd(TopicCheckBodyFragment.class.getName(), "com.elnoren.mobile.group.topic.TopicCheckBodyFragment");
            return null;
        }
        // Order matters here. Views must exist before initImageWidth binds the group name, and
        // imageMaxWidth must be set before loadTopicBody puts it in the request URL.
        bindViews(rootView);
        initImageWidth();
        bindClickListeners();
        loadTopicBody();
        NBSFragmentSession.fragmentOnCreateViewEnd(TopicCheckBodyFragment.class.getName(), "com.elnoren.mobile.group.topic.TopicCheckBodyFragment");
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(TopicCheckBodyFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(TopicCheckBodyFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(TopicCheckBodyFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(TopicCheckBodyFragment.class.getName(), "com.elnoren.mobile.group.topic.TopicCheckBodyFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(TopicCheckBodyFragment.class.getName(), "com.elnoren.mobile.group.topic.TopicCheckBodyFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(TopicCheckBodyFragment.class.getName(), "com.elnoren.mobile.group.topic.TopicCheckBodyFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(TopicCheckBodyFragment.class.getName(), "com.elnoren.mobile.group.topic.TopicCheckBodyFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, TopicCheckBodyFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initImageWidth() {
        // Example: if dpToPx gives 72 px for 24dp, a 1080 px wide screen yields 1008 px.
        imageMaxWidth = DensityUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 24.0F);
        // Binding the group name here relies on bindViews having set groupNameView and on
        // readArguments having set group.
        bindGroupName();
    }

    private void bindClickListeners() {
        // One listener type serves all four views and dispatches on the clicked view's id.
        backButton.setOnClickListener(new ActionClickListener());
        avatarView.setOnClickListener(new ActionClickListener());
        deleteView.setOnClickListener(new ActionClickListener());
        releaseView.setOnClickListener(new ActionClickListener());
    }

    private void bindViews(View rootView) {
        groupNameView = (TextView) rootView.findViewById(com.elnoren.ocr.R.id.tvTitle);
        contentLayout = (RelativeLayout) rootView.findViewById(com.gartetor.R.id.rlContent);
        backButton = rootView.findViewById(R.id.btnLeft);
        backButton.setVisibility(View.VISIBLE);
        avatarView = rootView.findViewById(R.id.ivAvatar);

        authorView = rootView.findViewById(R.id.tvAuthor);
        organizationView = rootView.findViewById(R.id.tvOrganization);
        publishTimeView = rootView.findViewById(R.id.tvPublishTime);
        deleteView = rootView.findViewById(R.id.tvDelete);
        releaseView = rootView.findViewById(R.id.tvRelease);
        contentTitleView = rootView.findViewById(R.id.tvContentTitle);
        contentView = rootView.findViewById(com.gartetor.R.id.tvContent);
        imageContainer = rootView.findViewById(com.gartetor.R.id.llImage);
        attachmentLayout = rootView.findViewById(com.gartetor.R.id.attachmentLayout);
        reloadView = rootView.findViewById(R.id.reload);
        // The reload prompt and the spinner both start hidden; loadTopicBody and the result
        // handlers toggle them.
        reloadView.setVisibility(View.GONE);
        progressView = rootView.findViewById(R.id.pbWait);
        progressView.setVisibility(View.GONE);
    }

    /**
     * Returns true only when arguments exist and both the "topic" and "group" parcelables are
     * non-null. topic is assigned even when group then turns out to be missing.
     */
    private boolean readArguments() {
        Bundle args = getArguments();
        if (args == null) return false;
        topic = args.getParcelable("topic");
        if (topic == null) return false;
        group = args.getParcelable("group");
        if (group == null) return false;
        return true;
    }

    private void loadTopicBody() {
        reloadView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        // initLoader would reuse a live loader with the same id together with its old result, so
        // the previous loader is destroyed first to force a fresh request; this is also what lets
        // the reload prompt retry.
        getLoaderManager().destroyLoader(LOADER_ID_BODY);
        String url = ApiUrls.buildTopicCheckUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), topic.getUuid(), imageMaxWidth, 0);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_ID_BODY, args, new TopicLoaderCallbacks());
    }

    /**
     * Does nothing until handleBodyResult has stored a body. The avatar is requested at size 120,
     * with a default head image as placeholder.
     */
    private void bindTopicBody() {
        if (topicBody == null) return;
        CommonUtils2.loadImage(context, ImageUrlUtils.buildSizedUrl(topicBody.getPhoto(), 120), avatarView, com.gartetor.R.drawable.icon_user_head_portrait);
        authorView.setText(topicBody.getCreaterName());
        organizationView.setText(topicBody.getCreaterFacility());
        publishTimeView.setText(formatTime(topicBody.getCreate_time()));
        bindTitle();
        bindContentText();
        bindAttachments();
        bindImages();
    }

    private void bindAttachments() {
        // A null or empty attachment list hides the layout. The list read here is topic's, which
        // applyBody copied from the body.
        if (topic.getAttachment() == null || topic.getAttachment().isEmpty()) {
            attachmentLayout.setVisibility(View.GONE);
        } else {
            attachmentLayout.setVisibility(View.VISIBLE);
            attachmentLayout.setShowTailView(false);
            attachmentLayout.setAttachmentList(topic.getAttachment());
            // Returning false leaves long presses on attachments unconsumed.
            attachmentLayout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(boolean fromSourceView, AttachmentView attachmentView) {
                    return false;
                }
            });

        }
    }

    /**
     * The title view is hidden first and shown again only for a non-empty title, so a blank title
     * leaves no stale text visible.
     */
    private void bindTitle() {
        contentTitleView.setVisibility(View.GONE);
        String title = topicBody.getTitle();
        if (!StringUtils3.isEmpty(title)) {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(title);
            // Mention spans are added before link detection, and both work on the same builder.
            applyAtSpans(stringBuilder, topicBody.getAtTo());
            // A phone number found in the title opens a call-or-copy menu, whereas in the body
            // text (bindContentText) it is copied directly.
            LinkUtil.LinkClickListener linkClickListener = new LinkUtil.LinkClickListener() {
                @Override
                public void onEmail(String email) {
                    sendEmail(email);
                }

                @Override
                public void onLink(String url) {
                    WebViewLauncher.openUrl(context, url);
                }

                @Override
                public void onContact(String phone) {
                    showContactMenu(phone);
                }
            };
            // The pattern matches an optional http, https or ftp scheme, then either a dotted IPv4
            // address or a host ending in one of the listed suffixes, each with an optional port,
            // and then an optional path.
            LinkUtil.addLinks(stringBuilder, linkClickListener, "((http[s]{0,1}|ftp)://)?(((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})" +
                    "|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))(:\\d+)?)|(([a-zA-Z0-9\\-]+\\.)+((hk)|(tw)|" +
                    "(cn\\.com)|(com\\.cn)|(com)|(top)|(cn)|(wang)|(net)|(org)|(co)|(cc)|(me)|(pw)|(la)|(asia)|(biz)|" +
                    "(mobi)|(name)|(info)|(tm)|(tv)|(tel)|(us)|(website)|(host)|(press)|(ren)|(im)))(:\\d+)?)(/[a-zA-Z0-9\\.\\-~!@#$%" +
                    "^&#$%^&amp;*+?:_/=&lt;&gt;()]*)?");
            contentTitleView.setText(stringBuilder);
            // LinkMovementMethod is needed for ClickableSpans in a TextView to receive taps.
            contentTitleView.setMovementMethod(LinkMovementMethod.getInstance());
            contentTitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks every occurrence of each mention display name with a blue ClickableSpan. Example: for
     * the name "Li" in "Li met Li", spans cover 0 to 2 and 7 to 9. The searches run on a snapshot
     * string, which stays aligned with the builder because setting spans does not change its text.
     */
    private void applyAtSpans(SpannableStringBuilder stringBuilder, List<AtToInfo> atToList) {
        // Null or empty lists and null entries are skipped. Empty names are skipped too, since
        // they would otherwise match at every position.
        if (atToList == null || atToList.isEmpty()) return;
        String content = stringBuilder.toString();
        for (AtToInfo atTo : atToList) {
            if (atTo == null) continue;
            int index = 0;
            String[] nickNames = atTo.getDisplayNames();
            for (int i = 0; i < nickNames.length; i++) {
                String name = nickNames[i];
                if (StringUtils3.isEmpty(name)) continue;
                // Each search resumes right after the previous match (index plus name length), so
                // overlapping matches are not marked. The loop ends when indexOf finds no further
                // match.
                for (int start = 0; start < stringBuilder.length(); start = index + name.length() - 1 + 1) {
                    index = content.indexOf(name, start);
                    if (index < 0) break;
                    stringBuilder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            // A tap reads and clears the view's long-click tag and does nothing
                            // else.
                            NBSActionInstrumentation.onClickEventEnter(view, this);
                            view.getTag(R.id.tag_on_long_clicked);
                            view.setTag(R.id.tag_on_long_clicked, null);
                            NBSActionInstrumentation.onClickEventExit();
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Because super is not called, the default link color and underline
                            // are not applied; only this color is set.
                            ds.setColor(0xFF0099FF);
                        }
                    }, index, index + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * Builds the body text, led by a folder name when the first prefix item has type 1, and shows
     * it only if the result is non-empty.
     */
    private void bindContentText() {
        List<PrefixItem> prefixItems = topic.getPrefix();
        contentView.setVisibility(View.GONE);
        String content = topicBody.getText_content();
        PrefixItem.PrefixFolder folder = null;
        if (prefixItems != null && !prefixItems.isEmpty() && prefixItems.get(0) != null && (prefixItems.get(0).getPrefixType() == 1)) {
            folder = prefixItems.get(0).getPrefixFolder();
            // Since the folder name is prepended, the first occurrence that indexOf finds below is
            // at index 0.
            content = folder.folderName + content;
        }
        if (!StringUtils3.isEmpty(content)) {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(content);
            applyAtSpans(stringBuilder, topicBody.getAtTo());
            LinkUtil.LinkClickListener linkClickListener = new LinkUtil.LinkClickListener() {
                @Override
                public void onEmail(String email) {
                    sendEmail(email);
                }

                @Override
                public void onLink(String url) {
                    WebViewLauncher.openUrl(context, url);
                }

                @Override
                public void onContact(String phone) {
                    copyText(phone);
                }
            };
            LinkUtil.addLinks(stringBuilder, linkClickListener, "((http[s]{0,1}|ftp)://)?(((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})" +
                    "|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))(:\\d+)?)|(([a-zA-Z0-9\\-]+\\.)+((hk)|(tw)|" +
                    "(cn\\.com)|(com\\.cn)|(com)|(top)|(cn)|(wang)|(net)|(org)|(co)|(cc)|(me)|(pw)|(la)|(asia)|(biz)|" +
                    "(mobi)|(name)|(info)|(tm)|(tv)|(tel)|(us)|(website)|(host)|(press)|(ren)|(im)))(:\\d+)?)(/[a-zA-Z0-9\\.\\-~!@#$%" +
                    "^&#$%^&amp;*+?:_/=&lt;&gt;()]*)?");
            // A blank folder name gets no span. Otherwise the name is drawn in #0099FF without
            // underline, and tapping it does nothing beyond the instrumentation calls.
            if (folder != null && !StringUtils3.isBlank(folder.folderName)) {
                int index = content.indexOf(folder.folderName);
                // If the name is not found, the method returns before setting the text, and
                // contentView stays hidden.
                if (index < 0) return;
                stringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        NBSActionInstrumentation.onClickEventExit();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Here super is called, so the framework's link styling is applied first
                        // and the next two lines override the underline and the color.
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(Color.parseColor("#0099FF"));
                    }

                }, index, index + folder.folderName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            contentView.setText(stringBuilder);
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the image list from the body's image data. Each image gets one inflated row, is
     * sized to the available width, and opens the viewer on tap.
     */
    private void bindImages() {
        // Reads topic's body, which applyBody set from completeListener, not the topicBody field.
        List<TopicImage> images = topic.getTopicBody().getImg_data();
        // Collects images as they are bound. Every click listener holds this same list, so by the
        // time a tap happens it contains all the images and position indexes into it.
        List<TopicImage> topicImageList = new ArrayList<>();
        // Clearing first keeps a second bind from duplicating rows.
        imageContainer.removeAllViews(); // 清空之前添加的图片view
        LayoutInflater inflater = LayoutInflater.from(context);
        // This is the same value as imageMaxWidth.
        int width = DensityUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 24.0F);
        if (null != images && images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                TopicImage topimg = images.get(i);
                View view = inflater.inflate(R.layout.topic_image, null);
                if (i == images.size() - 1) {// 最后一张图片下面不显示分隔线
                    view.findViewById(R.id.ivLine).setVisibility(View.GONE);
                }
                imageContainer.addView(view);
                ImageView image = (ImageView) view.findViewById(com.gartetor.R.id.ivImage);
                // Returning true consumes long presses on images, so nothing else reacts to them.
                image.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        NBSActionInstrumentation.onLongClickEventEnter(v, this);
                        NBSActionInstrumentation.onLongClickEventExit();
                        return true;
                    }
                });
                // Height-to-width ratio. With width 1000 px, a 600x300 image (width x height) has
                // ratio 0.5 and th 500. An image wider than a third of the space (1000/3 = 333)
                // but narrower than it becomes 1000x500, and so does a 1200x600 image. A 200x100
                // image keeps its own size, as does one exactly 1000 wide. When the height is zero
                // or less, the layout params are left alone.
                float btw = (float) topimg.getLitHeight() / (float) topimg.getLitWidth();
                float th = width * btw;
                if (topimg.getLitHeight() > 0) {
                    ViewGroup.LayoutParams lp = image.getLayoutParams();
                    if (width > topimg.getLitWidth() && topimg.getLitWidth() > width / 3) {
                        lp.width = width;
                        lp.height = (int) th;
                    } else if (width < topimg.getLitWidth()) {
                        lp.width = width;
                        lp.height = (int) th;
                    } else {
                        lp.width = topimg.getLitWidth();
                        lp.height = topimg.getLitHeight();
                    }
                    image.setLayoutParams(lp);
                }
                // Each image gets a preview config with edit and showOpt set to 1 before it joins
                // the viewer list.
                PreviewConfig config = new PreviewConfig();
                config.setEdit(1);
                config.setShowOpt(1);
                topimg.setConfig(config);
                topicImageList.add(topimg);
                bindImage(i, image, topimg.getLitimg(), topicImageList);
            }
        }
        // Visibility depends only on whether the image data is null or empty.
        if ((topic.getTopicBody().getImg_data() == null || topic.getTopicBody().getImg_data().isEmpty())) {
            imageContainer.setVisibility(View.GONE);
        } else {
            imageContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The listener captures the shared list and this position, so the viewer opens at the tapped
     * image. The preview loads with a default background.
     */
    private void bindImage(final int position, ImageView image, String imagePreview, final List<TopicImage> topicImageList) {
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                TopicImageViewerActivity.startWithItemsAnim(context, topicImageList, position, true);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        CommonUtils2.loadImage(context, imagePreview, image, 0, R.drawable.bg_img_default);
    }

    /**
     * Shows the group title. For a group with a non-zero dept id, only the plain name appears, at
     * 17sp, and any click listener is removed. Otherwise the title is "[" plus the my_group string
     * plus "] " in a smaller size, followed by the name in #0099ff, and tapping it opens the
     * group's topic list.
     */
    public void bindGroupName() {
        String groupName = group.getName();
        String specialStr = "[" + getString(R.string.my_group) + "] ";
        groupNameView.setVisibility(View.VISIBLE);

        //是单位时，去掉“我的”前缀，直接显示groupName
        if (group != null && group.getDeptId() != 0) {
            groupNameView.setTextSize(17);
            groupNameView.setText(groupName);
            groupNameView.setOnClickListener(null);
            return;
        }

        StringBuilder titleBuilder = new StringBuilder();
        titleBuilder.append(specialStr);
        titleBuilder.append(groupName);
        boolean shrinkText = false;
        String title = titleBuilder.toString();
        // A title longer than 12 chars uses 14sp with a 10sp prefix; otherwise 17sp with a 13sp
        // prefix. Example: a 4-char my_group string makes a 7-char prefix, so a 6-char name gives
        // 13 chars and the text shrinks.
        if (title.length() > 12) {
            shrinkText = true;
            groupNameView.setTextSize(14);
        } else {
            groupNameView.setTextSize(17);
        }
        SpannableString spannableString = new SpannableString(title);
        int start_index = specialStr.length();
        int end_index = title.length();
        // When the name adds nothing after the prefix there is no range to color, so the text is
        // set without spans and without a click listener.
        if (start_index >= end_index) {
            groupNameView.setText(spannableString);
            return;
        }
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0099ff")), start_index, end_index,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
                new AbsoluteSizeSpan(shrinkText ? DensityUtils.spToPx(context, 10.0F) : DensityUtils.spToPx(context, 13.0F)),
                0, start_index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        groupNameView.setText(spannableString);
        groupNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (topic != null && group != null) {
                    GroupUtils.openGroupTopics(TopicCheckBodyFragment.this.getActivity(), group);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Copies each shown field of the fetched body into the check object, including the body
     * itself, so later code can read either one.
     */
    private void applyBody(TopicBody body, TopicCheck check) {
        check.setTopicBody(body);
        check.setChoice(body.getChoice());
        check.setContent(body.getText_content());
        check.setContent_imgs(body.getImg_data());
        check.setCreaterId(body.getCreaterId());
        check.setCreaterName(body.getCreaterName());
        check.setCreate_time(body.getCreate_time());
        check.setId(body.getId());
        check.setIsPraise(body.getIsPraise());
        check.setPhoto(body.getPhoto());
        check.setPraise_count(body.getPraise_count());
        check.setReply_count(body.getReply_count());
        check.setTitle(body.getTitle());
        check.setTop(body.getTop());
        check.setCreaterFacility(body.getCreaterFacility());
        check.setIsRepost(body.getIsRepost());
        check.setType(body.getType());
        check.setAttachment(body.getAttachment());
        check.setReadPersonCount(body.getReadPersonCount());
        check.setShareUrl(body.getShareUrl());
        check.setUserAuth(body.getUserAuth());
        check.setScore(body.getScore());
    }

    /**
     * Release and delete follow the same pattern as loadTopicBody: show the spinner, discard any
     * old loader with that id, then start a new one with the built URL.
     */
    private void releaseTopic(TopicCheck topic) {
        if (topic == null) return;
        progressView.setVisibility(View.VISIBLE);
        getLoaderManager().destroyLoader(LOADER_ID_RELEASE);
        String url = ApiUrls.addTopicWithCheckUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), topic.getUuid(), topic.getBbsid());
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_ID_RELEASE, args, new TopicLoaderCallbacks());
    }

    private void deleteTopic(TopicCheck topic) {
        if (topic == null) return;
        progressView.setVisibility(View.VISIBLE);
        getLoaderManager().destroyLoader(LOADER_ID_DELETE);
        String url = ApiUrls.deleteTopicWithCheckUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), topic.getUuid());
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_ID_DELETE, args, new TopicLoaderCallbacks());
    }

    /**
     * Status 1 counts as success, and the body is stored and bound. Any other status hides the
     * content, shows a reload prompt that re-runs loadTopicBody, and toasts the server message.
     */
    private void handleBodyResult(Result result) {
        if (result.getStatus() == 1) {
            topicBody = (TopicBody) result.getData();
            contentLayout.setVisibility(View.VISIBLE);
            bindTopicBody();
        } else {
            contentLayout.setVisibility(View.GONE);
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    loadTopicBody();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            ToastUtils.show(context, result.getMessage());
        }
    }

    /**
     * Only status 1 closes the screen. The server message is toasted in either case, except on
     * success when the fragment is no longer added, which returns before anything happens.
     */
    private void handleActionResult(Result result) {
        if (result.getStatus() == 1) {
            if (!isAdded()) return;
            // Posts a TopicListQuery event on the default EventBus for subscribers that refresh
            // topic lists.
            postRefreshEvent();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("topic", topic);
            intent.putExtras(bundle);
            // The caller receives the topic under the key "topic" with RESULT_OK.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
        ToastUtils.show(context, result.getMessage());
    }

    private void postRefreshEvent() {
        EventBus.getDefault().post(new TopicListQuery());
    }

    public class TopicLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Every loader made by these callbacks shares completeListener, which tells requests
            // apart by id.
            DataLoader loader = new DataLoader(context, args);
            loader.setOnCompleteListener(completeListener);
            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Result> loader, Result result) {
            int id = loader.getId();
            // Each loader is destroyed after one delivery, so a later restart with the same id
            // issues a new request. The spinner is hidden for all three request kinds before
            // dispatch.
            getLoaderManager().destroyLoader(id);
            progressView.setVisibility(View.GONE);
            if (id == LOADER_ID_BODY) {
                handleBodyResult(result);
            } else if (id == LOADER_ID_DELETE || id == LOADER_ID_RELEASE) {
                handleActionResult(result);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Result> loader) {
        }
    }

    @NBSInstrumented
    public class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.btnLeft) {
                getActivity().onBackPressed();
            } else if (id == R.id.ivAvatar) {
                // The avatar opens the creator's profile using topic's create puid.
                openUserProfile(topic.getCreate_puid());
            } else if (id == R.id.tvDelete) {
                // Delete asks for confirmation first, while release starts immediately.
                confirmDelete(topic);
            } else if (id == R.id.tvRelease) {
                releaseTopic(topic);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    private void confirmDelete(final TopicCheck topic) {
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.setMessage(getString(R.string.common_delete_message));
        dialog.setOkButton(R.string.common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteTopic(topic);
            }
        });
        dialog.setCancelButton(R.string.comment_cancle, null);
        dialog.show();
    }

    /**
     * Formats a millisecond timestamp in the default locale and time zone. It gives "MM-dd HH:mm"
     * when the timestamp falls in the current year and "yyyy-MM-dd HH:mm" otherwise, so the year
     * appears only for other years.
     */
    private String formatTime(long time) {
        String yearFormat = "yyyy";
        SimpleDateFormat formatter = new SimpleDateFormat(yearFormat);
        String nowYear = formatter.format(new Date()).toString();
        String pdtime = formatter.format(new Date(time)).toString();

        String timeFormat = "MM-dd HH:mm";
        if (nowYear.equals(pdtime)) {
            formatter = new SimpleDateFormat(timeFormat);
            return formatter.format(new Date(time)).toString();
        } else {
            timeFormat = "yyyy-MM-dd HH:mm";
            formatter = new SimpleDateFormat(timeFormat);
            return formatter.format(new Date(time)).toString();
        }
    }

    public void openUserProfile(String puid) {
        startActivityForResult(ProfileIntents.createProfileIntent(getContext(), puid), 65027);
    }


    /**
     * Offers call and copy for a phone number found in the title. The menu is shown at the bottom,
     * anchored through the title view, and registered with PopupManager.
     */
    public void showContactMenu(final String phoneNumber) {
        BottomMenuDialog menu = new BottomMenuDialog(context);
        Resources res = context.getResources();
        menu.addOption(res.getString(R.string.chat_phone_call));
        menu.addSecondOption(res.getString(R.string.chat_phone_copy));
        menu.setListener(new BottomMenuDialog.BottomMenuListener() {

            @Override
            public void onCopy() {
                copyText(phoneNumber);
            }

            @Override
            public void onCall() {
                dialPhone(phoneNumber);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDismiss() {

            }
        });
        menu.showAtLocation(contentTitleView, Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().show(menu);
    }

    /**
     * Opens a chooser for a send intent, with the address as the only recipient in EXTRA_EMAIL.
     */
    public void sendEmail(String emailAddress) {
        String[] recipients = new String[]{emailAddress};
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        startActivity(Intent.createChooser(intent, "发送"));
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
     */
    private void dialPhone(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Copies the text as plain text with no label and confirms with a toast.
     */
    private void copyText(String text) {
        ClipboardHelper.from(context).setClip(ClipData.newPlainText(null, text));
        ToastUtils2.show(context, R.string.copy_success_tip);
    }

}
