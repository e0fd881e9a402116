/*
 * Renders a chat attachment for a live-stream course as a card whose background, icon, text
 * colours and tip follow the stream's status, and decides what a tap on it does. bindAttachment
 * fills the card from the attachment's chat course and then calls setCardStatus to paint it. The
 * same painter runs again when the shared LiveStatusManager reports a change through
 * onStatusChanged, or when handlesBackground changes the enabled flag. When the course arrives
 * without a status, the view registers with that manager, and onWindowVisibilityChanged adds or
 * removes it as the window shows or hides. The tap handler checks casting state, deletion, status,
 * replay support and stream ownership before it starts a player, opens a web replay or posts an
 * event.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.AttCourseInfo;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.LargeCourseMessageActivity;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.widget.BadgeView;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;

import app.cache.store.Logger2;
import app.chat.model.ChatCourseSendParams;
import app.attachment.videoupload.LiveStatusManager;
import app.datalist.ListRequestCodes;
import app.course.LiveLauncher;
import app.live.push.CastHelper;
import app.live.push.LiveManager;
import app.live.push.LiveStatusListener;
import app.api.ApiUrls;
import app.imaging.GsonProvider;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.main.mobile.theme.ActivityResumeRegistry;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ViewAttachmentLive extends ViewAttachment implements LiveStatusListener {

    public Context context;
    public LayoutInflater inflater;

    public View container;

    public View mainContent;
    public TextView timeText;
    public ImageView image;
    public TextView titleText;
    public TextView contentText;
    public TextView anchorText;
    public ViewGroup imageContainer;
    public View seeDetailsView;
    public TextView tipText;
    public BadgeView badgeView;
    public RelativeLayout bottomBackgroundLayout;//rlBottomBackgroud
    /**
     * Last course bound by bindAttachment; onWindowVisibilityChanged and handlesBackground read it
     * later, so it must stay in step with the card on screen.
     */
    public AttChatCourse chatCourse;
    /**
     * Status last painted by setCardStatus; it is non-null once that method has run, because a
     * null input is replaced by a placeholder with status -1.
     */
    public LiveStatus liveStatus;
    public LiveStatusManager liveHelper;
    /**
     * Changed through handlesBackground; when false and the inherited from code is not
     * requestCode15, setCardStatus draws a transparent card with no details strip.
     */
    public boolean enabled = true;

    /**
     * Set when a bound course carries no status; nothing in this class clears it, so once set the
     * view keeps re-registering for status updates on every visibility change.
     */
    public boolean pendingLiveParams = false;

    public ViewAttachmentLive(Context context) {
        super(context);
        init(context);
    }

    public ViewAttachmentLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the root's XML layout params are not applied; addView below
        // supplies MATCH_PARENT width and WRAP_CONTENT height instead.
        contentView = inflater.inflate(R.layout.view_attachment_live, null);
        contentView.setMinimumHeight(DensityUtils.dp2px(context, 70f));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(contentView, params);
        bindViews(contentView);

        // One manager is shared through getInstance; it delivers status updates to this view
        // through onStatusChanged after track is called.
        liveHelper = LiveStatusManager.getInstance(context);
    }

    private void bindViews(View rootView) {
        image = (ImageView) rootView.findViewById(R.id.ivImage);
        titleText = (TextView) rootView.findViewById(R.id.tvTitle);
        contentText = (TextView) rootView.findViewById(R.id.tvContent);
        imageContainer = (ViewGroup) rootView.findViewById(R.id.llImage);
        seeDetailsView = rootView.findViewById(R.id.llSeeDetails);
        tipText = (TextView) rootView.findViewById(R.id.tvTip);
        mainContent = rootView.findViewById(R.id.vMainContent);
        timeText = (TextView) rootView.findViewById(R.id.tvTime);
        anchorText = (TextView) rootView.findViewById(R.id.tvAnchor);
        container = rootView.findViewById(R.id.rlcontainer);
        bottomBackgroundLayout = (RelativeLayout)rootView.findViewById(R.id.rlBottomBackgroud);
    }

    @Override
    public void bindAttachment(Attachment att, boolean showBubble) {
        // Only attachment types 15 or 30 that carry a chat course are drawn; anything else,
        // including a null attachment, hides the card.
        if (att == null
                || (att.getAttachmentType() != 15 && att.getAttachmentType() != 30)
                || att.getAtt_chat_course() == null) {
            // Clearing both listeners stops a reused view from still acting on the previous
            // course's tap or long press.
            contentView.setVisibility(View.GONE);
            contentView.setOnClickListener(null);
            contentView.setOnLongClickListener(null);
            return;
        }
        contentView.setVisibility(View.VISIBLE);
        // Created lazily once per view and attached to this view, then reused on later binds, with
        // only its visibility changing.
        if (badgeView == null) {
            badgeView = new BadgeView(getContext());
            badgeView.setTargetView(this);
        }
        chatCourse = att.getAtt_chat_course();
        if (StringUtils3.isEmpty(chatCourse.getSubTitle())) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setText(chatCourse.getSubTitle());
            contentText.setVisibility(View.VISIBLE);
        }
        if (StringUtils3.isEmpty(chatCourse.getTitle())) {
            titleText.setText("直播");
        } else {
            titleText.setText(chatCourse.getTitle());
            titleText.setVisibility(View.VISIBLE);
            titleText.setSingleLine();
        }
        // The badge shows only for a course status of 0 while the view sits inside
        // LargeCourseMessageActivity; every other case hides it.
        if (chatCourse.getStatus() == 0) {
            if (context instanceof LargeCourseMessageActivity) {
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
        } else {
            badgeView.setVisibility(View.GONE);
        }
        // A blank tip leaves the old text in place, but the styled branch of setCardStatus
        // overwrites the tip text anyway.
        if (!StringUtils3.isBlank(chatCourse.getCardStatusTip())) {
            tipText.setText(chatCourse.getCardStatusTip());
        }

        AttCourseInfo courseInfo = chatCourse.getCourseInfo();
        timeText.setVisibility(View.GONE);


        // Example: a course with no stored status yields null here, pendingLiveParams becomes
        // true, and setCardStatus paints the placeholder -1 state with the generic details tip.
        liveStatus = chatCourse.getLiveStatus(LiveStatus.class);
        if (liveStatus == null) {
            pendingLiveParams = true;
        }
        setCardStatus(liveStatus);
        LiveParams liveParams = chatCourse.getLiveParams(LiveParams.class);
        if(liveParams!=null){
            // Tracking starts only for a course that had no stored status; a course with a status
            // is painted once and not watched.
            if (pendingLiveParams) {
                liveHelper.track(liveParams, this);
            }
            String anchorString = liveParams.getUserName();
            if (StringUtils3.isEmpty(anchorString))
                anchorString = "";
            anchorText.setText("主播:" + anchorString);
        }
        // Tap and long-press handlers are attached only when showBubble is true; otherwise this
        // method sets none.
        if (showBubble) {
            bindListeners(chatCourse, courseInfo);
        }
    }

    /**
     * Paints the card for a status value; a null status becomes a placeholder with value -1, which
     * falls into the final else branch. The enabled check decides between a styled card and a flat
     * transparent one.
     */
    public void setCardStatus(LiveStatus liveStatus) {
        if (liveStatus == null) {
            // unknown state
            liveStatus = new LiveStatus();
            liveStatus.setLivestatus(-1);
        }
        this.liveStatus = liveStatus;
        int liveStatusInt = liveStatus.getLivestatus();
        // Styled painting happens when the inherited from value equals requestCode15 or enabled is
        // true; either alone is enough.
        if(from == ListRequestCodes.requestCode15 || enabled){
            seeDetailsView.setVisibility(View.VISIBLE);
            // A deleted stream takes priority over any status value and returns early.
            // The backgrounds of seeDetailsView and the bottom are left unchanged in this case.
            if (liveStatus.getIsDelete() == 1) {
                contentView.setBackgroundResource(R.drawable.bg_live_not_start);
                image.setImageResource(R.drawable.icon_live_not_start);
                titleText.setTextColor(0xFF999999);
                contentText.setTextColor(0xFF999999);
                tipText.setText(context.getString(R.string.live_status_delete));
                return;
            }
            if (liveStatusInt == 1) {    //直播
                contentView.setBackgroundResource(R.drawable.bg_live_streaming);
                seeDetailsView.setBackgroundResource(R.drawable.bg_live_streaming_tip);
                tipText.setText("正在直播");
                image.setImageResource(R.drawable.icon_live_steaming);
                titleText.setTextColor(0xFFFFFFFF);
                contentText.setTextColor(0xFFFFFFFF);
                bottomBackgroundLayout.setBackgroundResource(R.drawable.bg_circle_border_white);
            } else if (liveStatusInt == 3) { //中断
                contentView.setBackgroundResource(R.drawable.bg_live_end);
                seeDetailsView.setBackgroundResource(R.drawable.bg_live_streaming_tip);
                bottomBackgroundLayout.setBackgroundResource(R.drawable.bg_circle_border_white);
                tipText.setText("直播中断");
                image.setImageResource(R.drawable.icon_live_end);
                titleText.setTextColor(0xFF333333);
                contentText.setTextColor(0xFF999999);
            } else if (liveStatusInt == 4) { //结束
                contentView.setBackgroundResource(R.drawable.bg_live_end);
                seeDetailsView.setBackgroundResource(R.drawable.bg_live_streaming_tip);
                bottomBackgroundLayout.setBackgroundResource(R.drawable.bg_circle_border_white);
                // An ifreview of 0 shows the replay style, matching the tap handler, where an
                // ifreview of 1 brings up the dialog saying replay is unsupported.
                if (liveStatus.getIfreview() == 0) {
                    tipText.setText("直播回看");
                    contentView.setBackgroundResource(R.drawable.bg_live_end);
                    image.setImageResource(R.drawable.icon_live_end);
                    titleText.setTextColor(0xFF000000);
                    contentText.setTextColor(0xFF000000);
                } else {
                    contentView.setBackgroundResource(R.drawable.bg_live_not_start);
                    image.setImageResource(R.drawable.icon_live_not_start);
                    titleText.setTextColor(0xFF999999);
                    contentText.setTextColor(0xFF999999);
                    tipText.setText("直播结束");
                }
            } else if (liveStatusInt == 0) { //未开始
                contentView.setBackgroundResource(R.drawable.bg_live_not_start);
                seeDetailsView.setBackgroundResource(R.drawable.bg_live_streaming_tip);
                tipText.setText("直播未开始");
                image.setImageResource(R.drawable.icon_live_not_start);
                bottomBackgroundLayout.setBackgroundResource(R.drawable.bg_circle_border_white);
                titleText.setTextColor(0xFF999999);
                contentText.setTextColor(0xFF999999);
            } else {
                contentView.setBackgroundResource(R.drawable.bg_live_not_start);
                seeDetailsView.setBackgroundResource(R.drawable.bg_live_streaming_tip);
                bottomBackgroundLayout.setBackgroundResource(R.drawable.bg_circle_border_white);
                tipText.setText("查看详情");
                image.setImageResource(R.drawable.icon_live_not_start);
                titleText.setTextColor(0xFF333333);
                contentText.setTextColor(0xFF999999);
            }
        }else{
            // Flat mode clears the card background and hides the details strip, but leaves the
            // icon, colours and tip as they were.
            contentView.setBackgroundColor(Color.TRANSPARENT);
            seeDetailsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (!pendingLiveParams) {
            return;
        }
        boolean isVisible = (visibility == View.VISIBLE);
        Logger2.getLogger().d("ViewAttachmentLive", titleText.getText().toString() + ":" + isVisible);
        if (isVisible) {
            if (chatCourse != null) {
                LiveParams liveParams = chatCourse.getLiveParams(LiveParams.class);
                if (liveParams != null) {
                    liveHelper.track(liveParams, ViewAttachmentLive.this);

                }
            }
        } else {
            liveHelper.removeListener(ViewAttachmentLive.this);
        }
    }

    /**
     * Installs the tap and long-press handlers; the tap handler reads the liveStatus field when it
     * fires, so it always sees the latest status painted, not the one present at bind time.
     */
    private void bindListeners(final AttChatCourse chatCourse, final AttCourseInfo courseInfo) {
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a tap arriving before setCardStatus has ever run.
                if (liveStatus == null) {
                    return;
                }
                // With no description map the handler falls through to hiding the badge and does
                // nothing else.
                HashMap<String, String> description = chatCourse.getDescription();
                if (description != null) {
                    Gson gson = GsonProvider.getGson();
                    // The description map is sent to every launcher as JSON, and the non-casting
                    // paths also parse it into LiveParams.
                    String descriptionJson = gson.toJson(description);
                    if (descriptionJson != null) {
                        String titleString = chatCourse.getSubTitle();
                        // While casting, a finished stream (status 4) and any cast state other
                        // than 1 show the cast tip; only cast state 1 lets the stream go to the
                        // cast player.
                        if (CastHelper.isCasting()) {
                            int liveStatusInt = liveStatus.getLivestatus();
                            if (liveStatusInt == 4) {
                                CastHelper.showCastTip(context);
                                return;
                            } else {
                                int castStatus = CastHelper.getCastStatus();
                                if (castStatus == 1) {
                                    // 正在投屏
                                    LiveParams liveParams = chatCourse.getLiveParams(LiveParams.class);
                                    if (liveParams == null) {
                                        return;
                                    }
                                    // Tapping the stream that the cast player already holds shows
                                    // an already-watching dialog instead of restarting playback.
                                    if (liveParams.equals(LiveManager.getInstance().getLivePlayer().getLiveParams())) {
                                        CustomerDialog customerDialog = new CustomerDialog(getContext());
                                        customerDialog.setTitleText("此直播正在观看")
                                                .setOkButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });

                                        customerDialog.show();
                                        return;
                                    }
                                    try {
                                        // Plays on the cast player with the subtitle as title; a
                                        // LiveException is logged, and the handler then goes on to
                                        // hide the badge.
                                        LiveManager.getInstance().getLivePlayer().play(liveParams, titleString);

                                    } catch (LiveException exception) {
                                        Logger2.getLogger().e("live_tag", Log.getStackTraceString(exception));
                                    }
                                } else {
                                    CastHelper.showCastTip(context);
                                    return;
                                }
                            }
                        } else {
                            // 未投屏
                            if (liveStatus.getIsDelete() == 1) {
                                // 已删除
                                showDeletedDialog();
                                return;
                            }

                            int liveStatusInt = liveStatus.getLivestatus();
                            // Status 4 is handled entirely inside this block, and every path
                            // through it returns.
                            if (liveStatusInt == 4) {
                                //直播结束，判断是否支持回看
                                if (liveStatus.getIfreview() == 1) {
                                    CustomerDialog customerDialog = new CustomerDialog(getContext());
                                    customerDialog.setTitleText("此直播不支持回看")
                                            .setOkButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    customerDialog.show();
                                    return;
                                }

                                // A review count of 1 needs an m3u8 URL from the live params'
                                // download URL; a missing or empty URL shows the
                                // unsupported-replay dialog.
                                if (liveStatus.getReviewCount() == 1) {
                                    String mu38Url = null;
                                    if (chatCourse.getLiveParams(LiveParams.class) != null && chatCourse.getLiveParams(LiveParams.class).getDownUrl() != null) {
                                        mu38Url = chatCourse.getLiveParams(LiveParams.class).getDownUrl().getM3u8Url();
                                    }
                                    if (StringUtils3.isEmpty(mu38Url)) {
                                        CustomerDialog customerDialog = new CustomerDialog(context);
                                        customerDialog.setTitleText("此直播不支持回看")
                                                .setOkButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        customerDialog.show();
                                        return;
                                    } else {
                                        try {
                                            // The JSON is parsed again into LiveParams; malformed
                                            // JSON throws, is caught and printed, and nothing is
                                            // launched.
                                            JSONObject obj = new JSONObject(descriptionJson);
                                            Gson gson1 = GsonProvider.getGson();
                                            String opt2 = obj.toString();
                                            LiveParams liveParams = gson1.fromJson(opt2, LiveParams.class);
                                            if (liveParams != null) {
                                                // An isYunShi value of 1 uses the course launcher
                                                // with the parsed params; any other value passes the
                                                // raw JSON to the push launcher's default opener.
                                                if (liveParams.getIsYunShi() == 1) {
                                                    LiveLauncher.launchLive(context, liveParams, titleString);
                                                } else {
                                                    app.live.push.LiveLauncher.openLiveDefault(context, descriptionJson, titleString);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return;
                                    }
                                } else {
                                    // Any other review count opens a web replay page built from
                                    // the stream name, tagged with requestCode15 as its from
                                    // value; with no live params nothing opens.
                                    LiveParams liveParams = chatCourse.getLiveParams(LiveParams.class);
                                    if (liveParams != null) {
                                        String streamName = liveParams.getStreamName();
                                        String replayUrl = ApiUrls.liveReviewUrl(streamName);
                                        WebViewerParams params = new WebViewerParams();
                                        params.setUrl(replayUrl);
                                        params.setToolbarType(chatCourse.getToolbarType());
                                        Intent intent = new Intent(context, WebAppCommonViewer.class);
                                        intent.putExtra("webViewerParams", params);
                                        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode15);
                                        getContext().startActivity(intent);
                                    }
                                    return;
                                }
                            }

                            LiveParams liveParams = chatCourse.getLiveParams(LiveParams.class);

                            // Both ownership checks compare puids as strings, since getPuid() + ""
                            // turns the value into text. Example: params with puid 12345, modeType
                            // 1 and livestatus 2, seen by the account with puid "12345", show the
                            // other-device dialog.
                            if (liveParams != null && liveParams.getLivestatus() != 0 && liveParams.getModeType() == 1
                                    && StringUtils3.isEqual(liveParams.getPuid() + "", AccountManager.getInstance().getCurrentAccount().getPuid())) {
                                CustomerDialog customerDialog = new CustomerDialog(getContext());
                                customerDialog.setTitleText("你正在其他设备开启直播");
                                customerDialog.setOkButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                customerDialog.show();
                                return;
                            }

                            // This second check uses the painted status, not the params' own
                            // status, so a status of 1 for the user's own stream also shows the
                            // dialog.
                            if (liveStatus.getLivestatus() == 1 && liveParams != null && StringUtils3.isEqual(liveParams.getPuid() + "", AccountManager.getInstance().getCurrentAccount().getPuid())) {
                                CustomerDialog customerDialog = new CustomerDialog(getContext());
                                customerDialog.setTitleText("你正在其他设备开启直播");
                                customerDialog.setOkButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                customerDialog.show();
                                return;
                            }

                            // Inside ChattingActivity the tap is handed over as a
                            // ChatCourseSendParams event with the JSON, course and status;
                            // anywhere else the stream is launched directly.
                            boolean isChatting = (getContext() instanceof ChattingActivity);
                            if (!isChatting) {
                                try {
                                    JSONObject obj = new JSONObject(descriptionJson);
                                    Gson gson2 = GsonProvider.getGson();
                                    String opt2 = obj.toString();
                                    LiveParams mLiveParams = gson2.fromJson(opt2, LiveParams.class);
                                    if (mLiveParams != null) {
                                        if (mLiveParams.getIsYunShi() == 1) {
                                            LiveLauncher.launchLive(context, mLiveParams, titleString);
                                        } else {
                                            app.live.push.LiveLauncher.openLiveFromJson(context, descriptionJson, titleString);
                                        }
                                    } else {
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                EventBus.getDefault().post(new ChatCourseSendParams(getContext(), descriptionJson, chatCourse, liveStatus.getLivestatus()));
                            }
                        }
                    }
                }
                // Reached after a launch, a posted event, a cast-player start or an empty
                // description; every dialog and tip path returned earlier and leaves the badge as
                // it was.
                badgeView.setVisibility(View.GONE);
            }
        });
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onContentLongClick();
                }
                // Returning true consumes the long press, so the tap handler does not also fire.
                return true;
            }
        });
    }

    /**
     * Adds a fixed 10dp margin on both sides of the main content but not on the details strip.
     * Example: at density 2, 10dp is 20px, so a maxLeftPadding of 20 gives the main content a left
     * padding of 40 and the strip a left padding of 20.
     */
    public void setContentPadding(int maxLeftPadding, int maxRightPadding) {
        int marginLeftAndRight = DensityUtils.dp2px(getContext(), 10f);
        int top = 0;
        int bottom = 0;
        mainContent.setPadding(maxLeftPadding + marginLeftAndRight, top, marginLeftAndRight + maxRightPadding, bottom);
        seeDetailsView.setPadding(maxLeftPadding, top, maxRightPadding, bottom);
    }

    @Override
    public void setFrom(int from) {
        super.setFrom(from);
    }

    public void setupOrientation() {
        // Colours and drawable are resolved through ActivityResumeRegistry for the view's context
        // and override those set by setCardStatus until the next repaint.
        container.setBackgroundResource(ActivityResumeRegistry.resolveDrawable(context, R.drawable.bg_circle_border_ff0099ff));
        titleText.setTextColor(ActivityResumeRegistry.resolveColor(context, R.color.CommentTextColor));
        contentText.setTextColor(ActivityResumeRegistry.resolveColor(context, R.color.CommentTextColor2));
    }

    public View getRlcontainer() {
        return container;
    }

    @Override
    public boolean handlesBackground(boolean need) {
        enabled = need;
        if (chatCourse != null) {
            setCardStatus(liveStatus);
        }
        return true;
    }

    @Override
    public void onStatusChanged(LiveStatus status) {
        setCardStatus(status);
    }

    private void showDeletedDialog() {
        CustomerDialog customerDialog = new CustomerDialog(getContext());
        customerDialog.setTitleText("该直播已删除")
                .setOkButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        customerDialog.show();
    }

}
