/*
 * Adapter for the replies under a notice. Row rendering is left to the base adapter; this class
 * only shows the pin icon and builds the long-press action popup. The popup offers actions in this
 * order: copy, edit, pin or unpin, delete, save or forward, report. Each one is added only when
 * the ownership, permission or anchor-type checks allow it. The popup is then measured and placed
 * above the anchor, centred on it where it fits within 15dp screen margins and clamped to a margin
 * otherwise. Its arrow is shifted to point at the anchor's centre.
 */
package app.course.select;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.clipboard.ClipboardHelper;
import app.swipeback.PopupManager;
import app.attachment.menu.AttachmentActions;
import group.topic.detail.BaseReplyAdapter;
import app.util2.DensityUtils;
import app.util2.ToastUtils2;

import java.util.List;

@SuppressWarnings("ALL")
public class TopicReplyAdapter extends BaseReplyAdapter {
    /**
     * The code null-checks operationAuth before use, so a null value means only the reply's author
     * gets edit and delete.
     */
    public TopicReplyAdapter(Context context, List<TopicReply> list, OperationAuth operationAuth) {
        super(context, list, operationAuth);
    }


    /**
     * Set through setNotice. While it is null, the pin/unpin action is never offered.
     */
    public NoticeInfo notice;

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }


    public void setNotice(NoticeInfo notice) {
        this.notice = notice;
    }

    @Override
    public void updateTopIcon(ReplyViewHolder viewHolder, TopicReply reply) {
        viewHolder.topIcon.setVisibility(reply.getTop() == 1 ? View.VISIBLE : View.GONE);
    }


    @Override
    public void showToolbarPopup(final TopicReply topicReply, final TopicReply parentReply, final View anchorView, final TopicImage image, final View tipView, final int index) {
        View popupView = inflater.inflate(R.layout.pw_toolbar_5, null);
        View view;
        final LinearLayout llmeunb = (LinearLayout) popupView.findViewById(R.id.llItems);

        // The popup is focusable and has a transparent background and outside touch enabled, so a
        // tap outside it dismisses it. This fires the listener that hides tipView again.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (null != tipView)
                    tipView.setVisibility(View.GONE);
            }
        });
        Button btn;

        // The copy button comes from the popup layout itself, so it is always present. What it
        // copies depends on the anchor: a text view copies the reply text, an image view copies
        // the image URL (if an image was given), and an attachment view copies the attachment.
        btn = (Button) popupView.findViewById(R.id.btn);
        btn.setText(context.getString(R.string.topiclist_code_Copy));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popupWindow.dismiss();
                if (anchorView instanceof TextView) {
                    ClipData clipData = ClipData.newPlainText(null, topicReply.getContent());
                    ClipboardHelper.from(context).setClip(clipData);
                    ToastUtils2.show(context, R.string.copy_success_tip);
                } else if (anchorView instanceof ImageView) {
                    if (image != null) {
                        AttachmentActions.copyText(context, image.getImgUrl());
                    }
                } else if (anchorView instanceof AttachmentView) {
                    AttachmentActions.copyAttachment(context, ((AttachmentView) anchorView).getAttachment());
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        View show_divler;
        String cpuid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // The current user owns the reply when the reply's creator puid, as a string, equals the
        // account's puid.
        boolean hasSettingAuth = TextUtils.equals(topicReply.getCreaterPuid() + "", cpuid);

        // The author can always edit and delete. Other users need the matching flag in
        // operationAuth set to 1.
        boolean canDelete = hasSettingAuth || (null != operationAuth && operationAuth.getDelete() == 1);
        boolean canEdit = hasSettingAuth || (null != operationAuth && operationAuth.getUpdate() == 1);
        if (canEdit) {
            view = inflater.inflate(R.layout.pw_toolbar_item, null);
            btn = (Button) view.findViewById(R.id.btn1);
            show_divler = view.findViewById(R.id.show_divler);
            llmeunb.addView(view);
            btn.setText(context.getString(R.string.topiclist_code_Edit));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    popupWindow.dismiss();
                    // -1 marks a top-level reply. A nested reply passes its parent's id.
                    int replyId = -1;
                    if (null != parentReply) {
                        replyId = parentReply.getId();
                    }
                    contentItem.onEdit(topicReply, replyId, index);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        final NoticeInfo notice = this.notice;

        if (null != notice) {
            // Pinning is offered only when the notice has send_sign set and the reply has a
            // non-empty floor. A top value of 0 labels the button Top and 1 labels it Unpin. Any
            // other value keeps the layout's default text.
            boolean hasSendSign = notice.getSend_sign() && !TextUtils.isEmpty(topicReply.getFloor());
            if (hasSendSign) {
                view = inflater.inflate(R.layout.pw_toolbar_item, null);
                llmeunb.addView(view);
                btn = (Button) view.findViewById(R.id.btn1);
                show_divler = view.findViewById(R.id.show_divler);
                int topStatus = topicReply.getTop();
                if (topStatus == 0) {
                    btn.setText(context.getString(R.string.topic_Top));
                } else if (topStatus == 1) {
                    btn.setText(context.getString(R.string.topic_Unpin));
                }
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        popupWindow.dismiss();
                        if (null != contentItem) {
                            contentItem.onTop(topicReply);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }

        if (canDelete) {
            view = inflater.inflate(R.layout.pw_toolbar_item, null);
            btn = (Button) view.findViewById(R.id.btn1);
            show_divler = view.findViewById(R.id.show_divler);
            llmeunb.addView(view);
            btn.setText(context.getString(R.string.topiclist_code_Delete));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    popupWindow.dismiss();
                    deleteReply(topicReply);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        // The extra action appears only for image or attachment anchors. It saves the image, or
        // forwards the attachment.
        if (anchorView instanceof ImageView || anchorView instanceof AttachmentView) {
            view = inflater.inflate(R.layout.pw_toolbar_item, null);
            btn = (Button) view.findViewById(R.id.btn1);
            llmeunb.addView(view);
            btn.setText(context.getString(R.string.forward_shard));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    popupWindow.dismiss();
                    if (anchorView instanceof ImageView) {
                        AttachmentActions.saveTopicImage(context, image);
                    } else if (anchorView instanceof AttachmentView) {
                        AttachmentActions.forwardAttachment(context, ((AttachmentView) anchorView).getAttachment());
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // The report item is always built but added only when both the creator id and the creator
        // puid differ from the current account. This keeps users from reporting their own replies.
        view = inflater.inflate(R.layout.pw_toolbar_item, null);
        btn = (Button) view.findViewById(R.id.btn1);
        btn.setText(context.getString(R.string.topic_Report));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popupWindow.dismiss();
                contentItem.onReport(topicReply);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        if (!TextUtils.equals(topicReply.getCreater_id() + "", AccountManager.getInstance().getCurrentAccount().getUid()) && !TextUtils.equals(topicReply.getCreaterPuid() + "", cpuid)) {
            llmeunb.addView(view);

        }

        // The popup has not been laid out yet. Measuring it unconstrained gives its natural size,
        // and the arrow view's measured width, for the placement maths.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int mPopupWidth = popupView.getMeasuredWidth();
        int mPopupHeight = popupView.getMeasuredHeight();

        Rect r = new Rect();
        // With a null anchor nothing is shown and tipView stays hidden.
        if (anchorView != null) {
            anchorView.getGlobalVisibleRect(r);
            int screenWidth = DensityUtils.getScreenWidth(context);
            int margin = DensityUtils.dpToPx(context, 15.0F);
            // showAsDropDown places the popup below the anchor. Shifting it up by the anchor
            // height plus the popup height puts its bottom at the anchor's top.
            int offsetY = -anchorView.getHeight() - mPopupHeight;
            int anchorWidth = r.right - r.left;
            int x = r.left + r.right;
            int center = x / 2;
            int left = center - (mPopupWidth / 2);
            int offsetx;
            // Example on a 1080px screen with a 45px margin and a 300px popup. An anchor from 400
            // to 600 has its centre at 500, so the popup spans 350 to 650 and offsetx is
            // (200-300)/2 = -50. For an anchor from 100 to 300 with a 400px popup, the left edge
            // would be 0, below the margin. The popup is then pinned at x=45 with offsetx = 45-100
            // = -55.
            if ((left > margin) && (center + (mPopupWidth / 2)) < (screenWidth - margin)) {
                offsetx = (anchorWidth - mPopupWidth) / 2;
            } else {
                if (left < margin) {
                    offsetx = margin - r.left;
                } else {
                    offsetx = screenWidth - margin - mPopupWidth - r.left;
                }
            }

            // Point the arrow at the horizontal center of the anchor view
            View v = popupView.findViewById(R.id.vArrow);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
            // Using the centred example (anchor width 200, offsetx -50, arrow 30px): the margin is
            // 100+50-15 = 135. The arrow centre then sits at 350+135+15 = 500, the anchor's
            // centre.
            int leftMagin = (anchorWidth / 2) - offsetx - (v.getMeasuredWidth() / 2);
            lp.leftMargin = leftMagin;

            popupWindow.showAsDropDown(anchorView, offsetx, offsetY);
            PopupManager.getInstance().register(popupWindow);
            // tipView is shown only once the popup is actually displayed. The dismiss listener
            // hides it again.
            if (null != tipView)
                tipView.setVisibility(View.VISIBLE);
        }
    }
}
