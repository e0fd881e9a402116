/*
 * A vertical LinearLayout that shows an Attachment by creating a type-specific ViewAttachment
 * subclass and hosting it as its single child. Because those subclasses extend this class, the
 * same class serves both as the wrapper and as the base of every card. bindAttachment maps the
 * attachment type to a child, then pushes from, the background choice and the long-click listener
 * to it before calling the child's two-argument bindAttachment. Types with no mapping get an error
 * row built in code. getContainer repeats the same type-to-class mapping to reach the child's
 * container, so the two chains must stay in step. setDataView installs a ready-made child instead.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.chat.widget.ViewAttachmentChatCourse;
import com.elnoren.mobile.chat.widget.ViewAttachmentChatGroup;
import com.elnoren.mobile.chat.widget.ViewAttachmentLinker;
import com.elnoren.mobile.chat.widget.ViewAttachmentLive;
import com.elnoren.mobile.chat.widget.ViewAttachmentMapLocation;
import com.elnoren.mobile.chat.widget.ViewAttachmentRedPacket;
import com.elnoren.mobile.chat.widget.ViewAttachmentRedPacketForChat;
import com.elnoren.mobile.dalnetia.ViewAttachmentCloudFile;
import com.elnoren.mobile.fanya.ViewAttachmentCourse;
import com.elnoren.mobile.group.widget.ViewAttachmentMission;
import com.elnoren.mobile.main.branch.ViewAttachmentUserInfo;
import com.elnoren.mobile.note.widget.ViewAttachmentNote;
import com.elnoren.mobile.note.widget.ViewAttachmentNoteBook;
import com.elnoren.mobile.note.widget.ViewAttachmentRemind;
import com.elnoren.mobile.note.widget.ViewAttachmentVideo;
import com.elnoren.mobile.note.widget.ViewAttachmentVoice;
import com.elnoren.mobile.note.widget.ViewAttachmentWebPage;
import com.elnoren.mobile.notify.widget.ViewAttachmentNotice;
import com.elnoren.mobile.opencourse.ViewAttachmentCourseInfo;
import com.elnoren.mobile.resource.ViewAttachmentStudyRoom;
import com.elnoren.mobile.settings.ViewAttachmentAppDownload;

import app.common.util.tools.DensityUtil;
import app.datalist.ListRequestCodes;
import app.util2.AppConfig;

public class ViewAttachment extends LinearLayout {
    /**
     * This caller code is compared with ListRequestCodes.requestCode15 to pick the chat variant of
     * the red packet card and of the error row. It is forwarded to the child through setFrom.
     */
    public int from;
    /**
     * Holds the last attachment passed to bindAttachment, which can be null. getContainer branches
     * on its type.
     */
    public Attachment attachment;
    /**
     * The type-specific card currently hosted. It is null when nothing is bound or the type had no
     * mapping.
     */
    public ViewAttachment child;
    /**
     * Each card sets this to its inflated root. The wrapper reads child.contentView to save and
     * replace the background, so any card used as a child must set it in its constructor.
     */
    public View contentView;
    /**
     * The child's original background, saved before updateBackground can clear it, so it can be
     * put back when showBackground is true again.
     */
    public Drawable defaultBackground;
    public boolean showBackground = true;
    /**
     * Kept on the wrapper so that a child created later still gets it.
     */
    public OnContentLongClickListener longClickListener;

    public ViewAttachment(Context context) {
        super(context);
        setupOrientation();
    }

    public ViewAttachment(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupOrientation();
    }

    private void setupOrientation() {
        // Both constructors use this, so a card and its wrapper always stack their content
        // vertically.
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * The base version returns false, which means the wrapper paints or clears the child's
     * background itself. A child that returns true here keeps its background untouched by the
     * wrapper.
     */
    public boolean handlesBackground(boolean showBackground) {
        return false;
    }

    /**
     * With no child, only the flag is stored. It is applied when setDataView or bindAttachment
     * next installs a child.
     */
    public void updateBackground(boolean showBackground) {
        this.showBackground = showBackground;
        if (null != child) {
            if (child.handlesBackground(showBackground)) {
                return;
            } else {
                if (showBackground) {
                    // This restores the background saved when the child was installed.
                    child.contentView.setBackgroundDrawable(defaultBackground);
                } else {
                    // 0x0 is a fully transparent colour, so nothing behind the content is covered.
                    child.contentView.setBackgroundColor(0x0);
                }
            }
        }
    }

    /**
     * Returns null when nothing is bound, when there is no child, for type 19 and for any type
     * without a mapping. Each cast must match the class bindAttachment created for the same type
     * and sub-type, or a ClassCastException follows.
     */
    public View getContainer() {
        if (attachment == null || child == null) {
            return null;
        }
        final int type = attachment.getAttachmentType();
        if (type == 1) {
            return ((ViewAttachmentTopic) child).getRlcontainer();
        } else if (type == 2) {
            return ((ViewAttachmentNote) child).getRlcontainer();
        } else if (type == 3 || type == 4
                || type == 5 || type == 6) {
            return ((ViewAttachmentSubject) child).getRlcontainer();
        } else if (type == 15) {
            AttChatCourse attChatCourse = attachment.getAtt_chat_course();
            // This mirrors bindAttachment: a chat course of type 4 was shown as a live card, and
            // any other chat course, or a null one, as a chat course card.
            if (attChatCourse != null && attChatCourse.getType() == 4) {
                return ((ViewAttachmentLive) child).getRlcontainer();
            } else {
                return ((ViewAttachmentChatCourse) child).getRlcontainer();
            }
        } else if (type == 8) {
            return ((ViewAttachmentNotice) child).getRlcontainer();
        } else if (type == 10 || type == 11) {
            return ((ViewAttachmentNoteBook) child).getRlcontainer();
        } else if (type == 16) {
            return ((ViewAttachmentRegion) child).getRlcontainer();
        } else if (type == 17) {
            return ((ViewAttachmentCourse) child).getRlcontainer();
        } else if (type == 18) {
            return ((ViewAttachmentCloudFile) child).getRlcontainer();
        } else if (type == 7) {
            return ((ViewAttachmentGroup) child).getRlcontainer();
        } else if (type == 19) {
            // The red packet cards of type 19 expose no container through this method.
            return null;
        } else if(type == 20){
            return ((ViewAttachmentUserInfo)child).getRlcontainer();
        } else if(type == 21){
            return ((ViewAttachmentCourseInfo)child).getRlcontainer();
        } else if(type == 23){
            return ((ViewAttachmentChatGroup)child).getRlcontainer();
        }else if(type == 22){
            return ((ViewAttachmentStudyRoom)child).getRlcontainer();
        } else if (type == 24) {
            return ((ViewAttachmentAppDownload) child).getRlcontainer();
        } else if (type == 25) {
            return ((ViewAttachmentWebPage) child).getRlcontainer();
        } else if (type == 26) {
            return ((ViewAttachmentVoice) child).getRlcontainer();
        } else if (type == 27) {
            return ((ViewAttachmentRemind) child).getRlcontainer();
        } else if(type == 29 || type == 28){
            return ((ViewAttachmentVideo) child).getRlcontainer();
        } else if (type == 30) {
            // This mirrors bindAttachment's mission split: atype 17 gives a live card, 37 a chat
            // group card, and everything else, including a null mission, a mission card.
            AttMission att_mission = attachment.getAtt_mission();
            if (att_mission != null && att_mission.getAtype()
                    == 17) {
                return ((ViewAttachmentLive) child).getRlcontainer();
            }
            else if (att_mission != null && att_mission.getAtype()
                    == 37) {
                return ((ViewAttachmentChatGroup) child).getRlcontainer();
            }else {
                return ((ViewAttachmentMission) child).getRlcontainer();
            }
        } else if (type == 31) {
            return ((ViewAttachmentLinker) child).getRlcontainer();
        } else if (type == 33) {
            return ((ViewAttachmentMapLocation) child).getRlcontainer();
        } else if (type == 34) {
            return ((ViewAttachmentExam) child).getRlcontainer();
        }
        return null;
    }

    /**
     * Both getters return the same hosted child.
     */
    public ViewAttachment getDataView() {
        return child;
    }

    public ViewAttachment getViewAttachment() {
        return child;
    }

    public interface OnContentLongClickListener {
        void onContentLongClick();
    }

    /**
     * Installs a card built elsewhere without touching the attachment field. A null argument is
     * ignored, so the current content stays in place.
     */
    public void setDataView(ViewAttachment child) {
        if (child == null) return;
        removeAllViews();
        // addView throws IllegalStateException if the view already has a parent, so the child is
        // detached first. This clears every view in that old parent, not only this child.
        ViewGroup parent = (ViewGroup) child.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        this.child = child;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.child.setFrom(from);
        // The background must be saved before updateBackground runs, because updateBackground may
        // replace it with a transparent colour.
        defaultBackground = this.child.contentView.getBackground();
        updateBackground(showBackground);
        addView(this.child, lp);
        // The listener is passed only when one is set. bindAttachment, by contrast, passes it even
        // when it is null.
        if (longClickListener != null) {
            this.child.setOnContentLongClickListener(longClickListener);
        }
    }

    /**
     * Forwarding keeps the wrapper and its current card on the same code. A card created later
     * gets the code from bindAttachment.
     */
    public void setFrom(int from) {
        this.from = from;
        if (this.child != null) {
            this.child.setFrom(from);
        }
    }

    /**
     * Stored so that later cards get the listener too, and forwarded at once to the current card.
     */
    public void setOnContentLongClickListener(OnContentLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
        if (this.child != null) {
            this.child.setOnContentLongClickListener(longClickListener);
        }
    }


    public void bindAttachment(Attachment attachment, boolean enableOpenBroswer) {
        // Passes 0 for shareline, which only the red packet cards receive.
        bindAttachment(attachment, enableOpenBroswer, 0);
    }

    /**
     * 绑定附件
     *
     * @param enableOpenBroswer 是否允许打开浏览
     */
    public void bindAttachment(Attachment attachment, boolean enableOpenBroswer, int shareline) {
        // Clearing first stops a rebind from stacking a second card. The attachment is stored even
        // when it is null, so getContainer then returns null.
        removeAllViews();
        this.attachment = attachment;
        if (null == attachment) {
            return;
        }
        String error = null;
        // The child is reset so that a type with no branch below leaves it null and falls through
        // to the error row.
        child = null;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        final int type = attachment.getAttachmentType();
        // Several types share a class: 3 to 6 use the subject card, 10 and 11 the notebook card,
        // and 28 and 29 the video card. Types 0, 9, 12 to 14, 32, anything above 34 and negative
        // values create no child.
        if (type == 1) {
            child = new ViewAttachmentTopic(getContext());
        } else if (type == 2) {
            child = new ViewAttachmentNote(getContext());
        } else if (type == 3 || type == 4
                || type == 5 || type == 6) {
            child = new ViewAttachmentSubject(getContext());
        } else if (type == 15) {
            AttChatCourse attChatCourse = attachment.getAtt_chat_course();
            if (attChatCourse != null && attChatCourse.getType() == 4) {
                child = new ViewAttachmentLive(getContext());
            } else {
                child = new ViewAttachmentChatCourse(getContext());
            }
        } else if (type == 8) {
            child = new ViewAttachmentNotice(getContext());
        } else if (type == 10 || type == 11) {
            child = new ViewAttachmentNoteBook(getContext());
        } else if (type == 16) {
            child = new ViewAttachmentRegion(getContext());
        } else if (type == 17) {
            child = new ViewAttachmentCourse(getContext());
        } else if (type == 18) {
            child = new ViewAttachmentCloudFile(getContext());
        } else if (type == 7) {
            child = new ViewAttachmentGroup(getContext());
        } else if (type == 19) {
            // Type 19 gets a card only when AppConfig.moneyEnabled is set. Otherwise it stores its
            // own message and leaves the child null, so the error row shows that message instead
            // of the default one.
            if (AppConfig.moneyEnabled) {
                // The chat variant is chosen by the caller code. For example, a wrapper whose from
                // equals requestCode15 creates ViewAttachmentRedPacketForChat.
                if (from == ListRequestCodes.requestCode15) {
                    child = new ViewAttachmentRedPacketForChat(getContext(), shareline);
                } else {
                    child = new ViewAttachmentRedPacket(getContext(), shareline);
                }
            } else {
                error = "\u60a8\u7684\u8bbe\u5907\u4e0d\u652f\u6301\u8be5\u7c7b\u578b";
            }
        }else if(type == 20){
            child = new ViewAttachmentUserInfo(getContext());
        }else if(type == 21){
            child = new ViewAttachmentCourseInfo(getContext());
        }  else if(type == 23){
            child = new ViewAttachmentChatGroup(getContext());
        }else if(type == 22){
            child=new ViewAttachmentStudyRoom(getContext());
        } else if (type == 24) {
            child = new ViewAttachmentAppDownload(getContext());
        } else if (type == 25) {
            child = new ViewAttachmentWebPage(getContext());
        } else if (type == 26) {
            child = new ViewAttachmentVoice(getContext());
        } else if (type == 27) {
            child = new ViewAttachmentRemind(getContext());
        } else if(type == 29 || type == 28){
            child = new ViewAttachmentVideo(getContext());
        } else if (type == 30) {
            AttMission att_mission = attachment.getAtt_mission();
            if (att_mission != null && att_mission.getAtype() ==
                    17) {
                child = new ViewAttachmentLive(getContext());
            }
            else if (att_mission != null && att_mission.getAtype() ==
                    37) {
                child = new ViewAttachmentChatGroup(getContext());
            }else {
                child = new ViewAttachmentMission(getContext());
            }
        } else if (type == 31) {
                child = new ViewAttachmentLinker(getContext());
        } else if (type == 33) {
            child = new ViewAttachmentMapLocation(getContext());
        }
        else if(type==34){
            child=new ViewAttachmentExam(getContext());
        }


        // The order matters here. from is set before binding, the background is saved before
        // updateBackground may clear it, and the card is attached before its own bindAttachment
        // runs. The listener is set last, even when it is null.
        if (child != null) {
            child.setFrom(from);
            defaultBackground = child.contentView.getBackground();
            updateBackground(showBackground);
            addView(child, lp);
            child.bindAttachment(attachment, enableOpenBroswer);
            child.setOnContentLongClickListener(longClickListener);
        } else {
            // The fallback row is built in code: a 50dp icon with 12dp margins on the top, left
            // and bottom, followed by a text.
            LinearLayout ll_error = new LinearLayout(getContext());
            ll_error.setBackgroundResource(R.drawable.bg_circle_border_f4f5f6);
            ll_error.setGravity(Gravity.CENTER_VERTICAL);
            ll_error.setOrientation(LinearLayout.HORIZONTAL);
            ImageView iv = new ImageView(getContext());
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(DensityUtil.dp2px(getContext(), 50), DensityUtil.dp2px(getContext(), 50));
            ll.setMargins(DensityUtil.dp2px(getContext(), 12),
                    DensityUtil.dp2px(getContext(), 12), 0,
                    DensityUtil.dp2px(getContext(), 12));
            iv.setImageResource(R.drawable.icon_att_app_tag);
            ll_error.addView(iv, ll);

            TextView tv = new TextView(getContext());
            // Uses the type-19 message when one was set, and the default message otherwise.
            tv.setText(TextUtils.isEmpty(error) ? "\u60a8\u7684\u8bbe\u5907\u4e0d\u652f\u6301\u8be5\u7c7b\u578b\uff0c\n\u8bf7\u5347\u7ea7\u5ba2\u6237\u7aef" : error);

            // The chat variant hides the icon, paints the row white and uses 6dp margins. Other
            // callers keep the icon and use 12dp margins.
            if (from == ListRequestCodes.requestCode15) {
                iv.setVisibility(View.GONE);
                ll_error.setBackgroundColor(Color.WHITE);

                // Reassigning ll does not affect the icon, because addView already attached the
                // earlier 50dp params to it.
                ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.setMargins(DensityUtil.dp2px(getContext(), 6),
                        DensityUtil.dp2px(getContext(), 6),
                        DensityUtil.dp2px(getContext(), 6),
                        DensityUtil.dp2px(getContext(), 6));
            } else {
                ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.setMargins(DensityUtil.dp2px(getContext(), 12),
                        DensityUtil.dp2px(getContext(), 12),
                        DensityUtil.dp2px(getContext(), 12),
                        DensityUtil.dp2px(getContext(), 12));
            }

            ll_error.addView(tv, ll);
            // The same LayoutParams object is used for both the text and the row: each gets
            // MATCH_PARENT width, WRAP_CONTENT height and the same margins.
            addView(ll_error, ll);
        }
    }
}
