/*
 * Builds and shows long-press popup menus for attachments, text and copyable content, then carries
 * out the chosen action: copying, saving to a cloud folder, forwarding or reporting. The
 * long-click binders drop attachment types that get no menu, swap a type 51 note video for its
 * embedded sub-attachment, and then call a menu builder. Each builder makes an ordered button list
 * and reuses the first button already in the toolbar layout. It inflates one extra item per
 * further button, makes every click dismiss the popup before its action runs, shows the popup and
 * passes it to PopupManager. Copy actions put a placeholder on the system clipboard and the real
 * payload, tagged with a type, in the app's ClipboardManager2. Picture forwarding uses a local
 * file first, then a cached one, and otherwise downloads the image on an IO thread before
 * forwarding on the main thread.
 */
package app.attachment.menu;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttNoteVideo;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.attachment.view.AttachmentViewLive;
import com.elnoren.mobile.attachment.view.AttachmentViewUnsupportedType;
import com.elnoren.mobile.chat.PopupItemButton;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.group.ui.ListAttachmentView;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;

import app.cloud.audio.DalneTiaFileHelper;
import app.cloud.audio.DalneTiaSaver;
import app.cloud.audio.CloudFolderChooser;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.clipboard.ClipboardHelper;
import app.base.clip.ClipboardContent;
import app.base.clip.ClipboardManager2;
import app.common.file.PathUtils;
import app.cache.store.Logger2;
import app.imaging.GsonProvider;
import app.startup.api.AttachmentConverter;
import app.attachment.AttachmentParser;
import app.image3.VideoUploadHelper;
import app.swipeback.PopupManager;
import app.callback.AttachmentActionListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 长按菜单处理
 */
public class AttachmentActions {

    /**
     * Delegates to saveToDalneTia, so a cloud save always goes through the folder chooser first.
     */
    public static void saveToCloud(Context context, Attachment attachment) {
        saveToDalneTia(context, attachment);
    }

    public static void copyAttachment(Context context, Attachment attachment) {
        Logger2.getInstance().log("copyAttachment...");
        // The system clipboard only gets a fixed notice saying the attachment cannot be pasted
        // here, so pasting into another app yields that text, not the attachment.
        ClipboardHelper clipboardHelper = ClipboardHelper.from(context);
        clipboardHelper.setClip(ClipData.newPlainText("attachment", "不支持在此处粘贴附件"));

        ClipboardManager2 manager2 = ClipboardManager2.getInstance();
        Gson g = GsonProvider.getGson();
        // The real payload is the attachment serialized to JSON with the shared Gson and tagged
        // "attachment", which keeps it apart from the "html" and "image" entries written by
        // copyHtml and copyImage.
        ClipboardContent content2 = ClipboardContent.newContent(g.toJson(attachment));

        content2.setType("attachment");
        manager2.copy(content2);

        ToastUtils2.show(context, R.string.copy_success_tip);
    }

    /**
     * Forwards the attachment as source type 9, unless it is a chat course of type 4 whose live
     * status is missing or has forward set to 0; then it only shows a toast and returns.
     */
    public static void forwardAttachment(Context context, Attachment attachment) {
        AttChatCourse course = attachment.getAtt_chat_course();
        if (course != null) {
            if (course.getType() == 4) {
                LiveStatus liveStatus = course.getLiveStatus(LiveStatus.class);
                // A missing LiveStatus is handled like forwarding switched off, so an unparsed
                // status also blocks the forward.
                if (liveStatus == null || liveStatus.getForward() == 0) {
                    ToastUtils2.showToast(context, "该直播不允许转发");
                    return;
                }
            }
        }
        // The whole attachment goes into the SourceData and is handed to
        // AttachmentConverter.forwardSource; attachments that are not chat courses always reach
        // this point.
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(attachment);
        AttachmentConverter.forwardSource(context, sourceData);
    }

    /**
     * Chooses the object id by type: type 26 reads objectId2 from the voice part, and every other
     * type reads objectId from the att_dalnetia part. The id is used both as the report's sourceId
     * and inside the JSON content, next to the current account's puid.
     */
    public static void reportAttachment(Context context, Attachment attachment) {
        String objectId = "";
        if (attachment.getAttachmentType() == 26) {
            objectId = attachment.getAtt_voice().getObjectId2();
        } else {
            objectId = attachment.getAtt_dalnetia().getObjectId();
        }
        JSONObject json = new JSONObject();
        // If put throws, the exception is only printed and the JSON built so far is still passed
        // on.
        try {
            json.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
            json.put("objectid", objectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The report type is the fixed string "recording" for every attachment type.
        startReportActivity(context, "recording", objectId, json.toString());
    }

    /**
     * Opens the cloud folder chooser. Nothing is saved until a folder is picked, and onCancel does
     * nothing.
     */
    public static void saveToDalneTia(final Context context, final Attachment attachment) {
        CloudFolderChooser.openChooser(context, new CloudFolderChooser.FolderChooseListener() {
            @Override
            public void onChosen(DalneTiaFile1 folder, DalneTiaFile1 file) {
                DalneTiaFile1 parent = folder;
                // The picked folder is passed as both the folder and the parent argument of
                // saveAttachment.
                DalneTiaSaver.getInstance(context).saveAttachment(context, attachment, folder, parent, new DalneTiaSaver.ResultListener2() {
                    @Override
                    public void onResult(int retCode, String msg) {
                        // The saver's message is shown whatever retCode is, so success and failure
                        // both appear only as its text.
                        ToastUtils2.showToast(context, msg);
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Registers a content long-click handler that opens the menu without a report button; a null
     * view or attachment leaves the view untouched.
     */
    public static void bindContentLongClick(final ViewAttachment viewAttachment,
                                            final Attachment attachment) {
        if (viewAttachment == null || attachment == null) return;
        viewAttachment.setOnContentLongClickListener(new ViewAttachment.OnContentLongClickListener() {
            @Override
            public void onContentLongClick() {
                // Type 19 gets no menu. The check runs at click time, against the attachment
                // captured when the handler was bound.
                if (attachment.getAttachmentType() == 19) return;
                AttachmentActions.showAttachmentMenu(viewAttachment, attachment);
            }
        });
    }

    /**
     * Unlike bindContentLongClick, the handler uses the attachment the list reports as clicked, so
     * the bound attachment only serves the null check here.
     */
    public static void bindListLongClick(final ListAttachmentView listAttachmentView,
                                         final Attachment attachment) {
        if (listAttachmentView == null || attachment == null) return;
        listAttachmentView.setOnAttachmentLongClickListener(new ListAttachmentView.OnAttachmentLongClickListener() {
            @Override
            public void onAttachmentLongClick(Attachment attachmentClicked) {
                if (attachmentClicked.getAttachmentType() == 19) return;
                showAttachmentMenu(listAttachmentView, attachmentClicked);
            }
        });
    }

    /**
     * Same as setLayoutLongClickWithFlag with false, so no report button is offered.
     */
    public static void setLayoutLongClick(AttachmentViewLayout attachmentViewLayout) {
        setLayoutLongClickWithFlag(attachmentViewLayout, false);
    }

    /**
     * isEnable is passed on as isFromGroupNotice, which decides whether a reportable attachment
     * also gets the report button.
     */
    public static void setLayoutLongClickWithFlag(AttachmentViewLayout attachmentViewLayout, final boolean isEnable) {
        if (attachmentViewLayout == null) return;
        attachmentViewLayout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(boolean saveAttEnable, AttachmentView attachmentView) {
                // Returning false, here and for unsupported-type views, leaves the long click
                // unconsumed. Every later exit returns true and consumes it, even when no menu
                // appears.
                if (attachmentView.getAttachment().getAttachmentType() == 19) {
                    return false;
                }
                if (attachmentView instanceof AttachmentViewUnsupportedType) {
                    return false;
                }
                // Voice (26) and video (29) attachments with both objectId2 and objectId empty are
                // consumed without a menu.
                if (attachmentView.getAttachment().getAttachmentType() == 26) {
                    if (StringUtils3.isEmpty(attachmentView.getAttachment().getAtt_voice().getObjectId2())
                            && StringUtils3.isEmpty(attachmentView.getAttachment().getAtt_voice().getObjectId())) {
                        return true;//录音附件的objectid和objectid2都为空
                    }
                } else if (attachmentView.getAttachment().getAttachmentType() == 29) {
                    if (StringUtils3.isEmpty(attachmentView.getAttachment().getAtt_video().getObjectId2())
                            && StringUtils3.isEmpty(attachmentView.getAttachment().getAtt_video().getObjectId())) {
                        return true;//视频附件的objectid和objectid2都为空
                    }
                } else if (attachmentView instanceof AttachmentViewLive) {
                    // This test runs only after the type 26 and 29 branches, so a live view
                    // holding one of those types never reaches it.
                    if (!((AttachmentViewLive) attachmentView).isLiveFinished()) {
                        //未结束的直播不能转发、保存到网盘
                        return true;
                    }
                } else if (attachmentView.getAttachment().getAttachmentType() == 39) {
                    // Book types 4, 5 and 6 show the not-supported toast and consume the click;
                    // other book types go on to the menu.
                    if (attachmentView.getAttachment().getAtt_book().getBookType() == 4 ||
                            attachmentView.getAttachment().getAtt_book().getBookType() == 5 ||
                            attachmentView.getAttachment().getAtt_book().getBookType() == 6) {
                        ToastUtils2.showToast(attachmentView.getContext(), "不支持转发");
                        return true;
                    }
                }
                Attachment attachment = attachmentView.getAttachment();
                // If the note video part is null, its JSON string is empty or parsing returns
                // null, no menu appears, yet the click is still consumed by the return true below.
                if (attachment.getAttachmentType() == 51) {
                    // 笔记视频附件使用其内嵌的子附件
                    AttNoteVideo attNoteVideo = attachment.getAtt_noteVideo();
                    if (attNoteVideo != null) {
                        String linksContent = attNoteVideo.getSubObjectJsonString();
                        if (!StringUtils3.isEmpty(linksContent)) {
                            Attachment subAttachment = AttachmentParser.parseAttachment(linksContent);
                            if (subAttachment != null) {
                                // The parsed sub-attachment does not go through the type checks
                                // above; its own type decides which buttons appear.
                                showAttachmentMenuWithReport(attachmentView, subAttachment, isEnable);
                            }
                        }
                    }
                } else {
                    showAttachmentMenuWithReport(attachmentView, attachment, isEnable);
                }
                return true;
            }
        });
    }

    /**
     * Variant placed at an explicit y. It returns the shown popup, or null when the activity is
     * destroyed, the attachment is null, y is negative, the type is filtered out, or anything
     * throws.
     */
    public static PopupWindow showAttachmentPopup(final View raised_it, final Attachment attachment, int y, final Context context, boolean isFromGroupNotice) {
        try {
            if (CommonUtils2.isActivityDestroyed(context)) return null;
            if (attachment == null || y < 0)
                return null;
            if (attachment.getAttachmentType() == 19) return null;
            if (attachment.getAttachmentType() == 26) {
                if (StringUtils3.isEmpty(attachment.getAtt_voice().getObjectId2())
                        && StringUtils3.isEmpty(attachment.getAtt_voice().getObjectId())) {
                    return null;//录音附件的objectid和objectid2都为空
                }
            } else if (attachment.getAttachmentType() == 29) {
                if (StringUtils3.isEmpty(attachment.getAtt_video().getObjectId2())
                        && StringUtils3.isEmpty(attachment.getAtt_video().getObjectId())) {
                    return null;//视频附件的objectid和objectid2都为空
                }
            } else if (attachment.getAttachmentType() == 39) {
                if (attachment.getAtt_book().getBookType() == 4 ||
                        attachment.getAtt_book().getBookType() == 5 ||
                        attachment.getAtt_book().getBookType() == 6) {
                    ToastUtils2.showToast(context, "不支持转发");
                    return null;
                }
            }
            // For type 51, a sub-attachment that cannot be obtained returns null; a menu is never
            // built for the wrapper itself.
            if (attachment.getAttachmentType() == 51) {
                // 笔记视频附件使用其内嵌的子附件
                AttNoteVideo attNoteVideo = attachment.getAtt_noteVideo();
                if (attNoteVideo != null) {
                    String linksContent = attNoteVideo.getSubObjectJsonString();
                    if (!StringUtils3.isEmpty(linksContent)) {
                        Attachment subAttachment = AttachmentParser.parseAttachment(linksContent);
                        if (subAttachment != null) {
                            // As in setLayoutLongClickWithFlag, the parsed sub-attachment skips
                            // the 19, 26, 29 and 39 checks.
                            return buildAttachmentPopup(raised_it, subAttachment, y, context, isFromGroupNotice);
                        }
                    }
                }
                return null;
            }
            return buildAttachmentPopup(raised_it, attachment, y, context, isFromGroupNotice);
        } catch (Throwable e) {
            // Any Throwable is only printed, and the method falls through to return null.
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Builds the button list, inflates the toolbar and shows it y pixels from the top, centred
     * horizontally. Example: a type 26 attachment with a voice part and isFromGroupNotice true
     * gives Copy, Save to cloud, Forward, Report in that order; a type 30 attachment gives only
     * Copy and Forward.
     */
    public static PopupWindow buildAttachmentPopup(final View raised_it, final Attachment attachment, int y, final Context context, boolean isFromGroupNotice) {
        try {
            if (CommonUtils2.isActivityDestroyed(context)) return null;
            int type = attachment.getAttachmentType();
            final PopupWindow popup;
            List<PopupItemButton> buttons = new ArrayList<>();
            buttons.add(PopupItemButton.BUTTON_COPY);
            // Only types 18, 26 and 29 offer saving to the cloud.
            if (type == 18 || type == 26 || type == 29) {
                buttons.add(PopupItemButton.BUTTON_SAVE_TO_CLOUD);
            }
            buttons.add(PopupItemButton.BUTTON_FORWARD);

            if (isFromGroupNotice && isReportable(attachment)) {
                buttons.add(PopupItemButton.BUTTON_REPORT);
            }

            // The toolbar layout already holds the first button (R.id.btn) and the llItems row
            // that every further button is appended to.
            View viewContent = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_1, null);
            LinearLayout llItems = (LinearLayout) viewContent.findViewById(R.id.llItems);

            // A focusable popup with a transparent background and outside touches enabled, so a
            // tap outside it closes it.
            popup = new PopupWindow(viewContent, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            popup.setOutsideTouchable(true);

            for (int i = 0; i < buttons.size(); i++) {
                final PopupItemButton buttonType1 = buttons.get(i);
                Button btn;
                // Index 0 reuses the built-in button; each later button is inflated from
                // pw_toolbar_item and appended, so list order is screen order.
                if (i == 0) {
                    btn = (Button) viewContent.findViewById(R.id.btn);
                } else {
                    View btnView = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_item, null);
                    btn = (Button) btnView.findViewById(R.id.btn1);
                    llItems.addView(btnView);
                }
                switch (buttonType1) {
                    case BUTTON_COPY:
                        btn.setText(R.string.topiclist_code_Copy);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each click handler first dismisses the popup, captured as a
                                // final local, and only then runs its action.
                                if (popup != null && popup.isShowing()) {
                                    popup.dismiss();
                                }
                                // This menu copies through copyAttachmentSimple, while the
                                // anchored menu uses copyAttachment. Both store the same JSON
                                // payload and show the same toast.
                                copyAttachmentSimple(context, attachment);
                            }
                        });
                        break;
                    case BUTTON_SAVE_TO_CLOUD:
                        btn.setText(R.string.save_to_cloud);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popup != null && popup.isShowing()) {
                                    popup.dismiss();
                                }
                                saveToCloud(context, attachment);
                            }
                        });
                        break;
                    case BUTTON_FORWARD:
                        btn.setText(R.string.forward_shard);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popup != null && popup.isShowing()) {
                                    popup.dismiss();
                                }
                                forwardAttachment(context, attachment);
                            }
                        });
                        break;
                    case BUTTON_REPORT:
                        btn.setText(R.string.topic_Report);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popup != null && popup.isShowing()) {
                                    popup.dismiss();
                                }
                                reportAttachment(context, attachment);
                            }
                        });
                        break;
                }
            }

            // Gravity TOP with CENTER_HORIZONTAL makes y the distance from the top of raised_it's
            // window, with no horizontal shift.
            popup.showAtLocation(raised_it, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, y);
            PopupManager.getInstance().add(popup);
            return popup;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    /**
     * 文本长按菜单
     */
    public static PopupWindow showTextPopup(final View raised_it,
                                            final String richContent,
                                            final String content,
                                            int raised_y,
                                            boolean isMyMessage,
                                            final Context context,
                                            final AttachmentActionListener listener) {
        // Returns null without showing anything if the activity is gone, richContent is empty or
        // raised_y is negative. These checks run before the try, so they are never swallowed by
        // the catch.
        if (CommonUtils2.isActivityDestroyed(context)) return null;
        if (StringUtils3.isEmpty(richContent)) return null;
        if (raised_y < 0) return null;

        try {
            final PopupWindow popup;
            List<PopupItemButton> buttons = new ArrayList<>();
            // Own messages get Edit and Delete, other people's messages get only Copy; what Edit
            // and Delete do is left to the listener.
            if (isMyMessage) {
                buttons.add(PopupItemButton.BUTTON_EDIT);
                buttons.add(PopupItemButton.BUTTON_DELETE);
            } else {
                buttons.add(PopupItemButton.BUTTON_COPY);
            }

            View viewContent = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_1, null);
            LinearLayout llItems = (LinearLayout) viewContent.findViewById(R.id.llItems);

            popup = new PopupWindow(viewContent, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            popup.setOutsideTouchable(true);

            for (int i = 0; i < buttons.size(); i++) {
                final PopupItemButton buttonType = buttons.get(i);
                Button btn;
                if (i == 0) {
                    btn = (Button) viewContent.findViewById(R.id.btn);
                } else {
                    View btnView = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_item, null);
                    btn = (Button) btnView.findViewById(R.id.btn1);
                    llItems.addView(btnView);
                }
                switch (buttonType) {
                    case BUTTON_SELECT_ALL:
                        btn.setText(R.string.cc_select_all);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popup != null && popup.isShowing()) {
                                    popup.dismiss();
                                }
                                if (listener != null) {
                                    listener.onSelectAll();
                                }
                            }
                        });
                        break;
                    case BUTTON_COPY:
                        btn.setText(R.string.topiclist_code_Copy);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popup != null && popup.isShowing()) {
                                    popup.dismiss();
                                }
                                // Non-empty plain text is copied straight to the system clipboard.
                                // Otherwise copyHtml keeps richContent as html in
                                // ClipboardManager2 and puts the picture placeholder on the system
                                // clipboard.
                                if (!StringUtils3.isEmpty(content)) {
                                    ClipboardHelper.from(context).setClip(ClipData.newPlainText("text", content));
                                    ToastUtils2.show(context, R.string.copy_success_tip);
                                } else {
                                    copyHtml(context, richContent, "[图片]");
                                }
                            }
                        });
                        break;
                    case BUTTON_EDIT:
                        btn.setText(R.string.edit);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popup != null && popup.isShowing()) {
                                    popup.dismiss();
                                }
                                // The listener is optional; when it is null, Edit and Delete only
                                // close the popup.
                                if (listener != null) {
                                    listener.onEdit();
                                }
                            }
                        });
                        break;
                    case BUTTON_DELETE:
                        btn.setText(R.string.delete);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popup != null && popup.isShowing()) {
                                    popup.dismiss();
                                }
                                if (listener != null) {
                                    listener.onDelete();
                                }
                            }
                        });
                        break;
                }
            }

            // Same placement rule as buildAttachmentPopup, with raised_y as the distance from the
            // top.
            popup.showAtLocation(raised_it, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, raised_y);
            PopupManager.getInstance().add(popup);
            return popup;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 复制长按内容
     */
    public static PopupWindow showCopyPopup(View mView, final String content, final int rawX, final int rawY, final Context context) {
        // A single Copy button for plain content. It is refused when the activity is destroyed,
        // content is empty or rawY is negative.
        if (CommonUtils2.isActivityDestroyed(context)) return null;
        if (StringUtils3.isEmpty(content)) return null;
        if (rawY < 0) return null;
        try {
            final PopupWindow popup;

            List<PopupItemButton> buttons = new ArrayList<>();
            buttons.add(PopupItemButton.BUTTON_COPY);

            View viewContent = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_1, null);
            LinearLayout llItems = (LinearLayout) viewContent.findViewById(R.id.llItems);

            popup = new PopupWindow(viewContent, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            popup.setOutsideTouchable(true);

            for (int i1 = 0; i1 < buttons.size(); i1++) {
                final PopupItemButton buttonType = buttons.get(i1);
                Button btn;
                if (i1 == 0) {
                    btn = (Button) viewContent.findViewById(R.id.btn);
                } else {
                    View btnView = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_item, null);
                    btn = (Button) btnView.findViewById(R.id.btn1);
                    llItems.addView(btnView);
                }
                switch (buttonType) {
                    case BUTTON_COPY:
                        btn.setText(R.string.topiclist_code_Copy);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popup != null && popup.isShowing()) {
                                    popup.dismiss();
                                }
                                // This copy writes only to the system clipboard, not to
                                // ClipboardManager2.
                                ClipboardHelper.from(context).setClip(ClipData.newPlainText("text", content));
                                ToastUtils2.show(context, R.string.copy_success_tip);
                            }
                        });
                        break;
                }
            }

            // With CENTER_HORIZONTAL the x offset counts from the horizontal centre, so rawX minus
            // half the view width moves the popup toward the touch point. Example: rawX 800 on a
            // 1080-wide view gives 800 - 540 = 260, that is 260 px right of centre.
            popup.showAtLocation(mView, Gravity.CENTER_HORIZONTAL | Gravity.TOP, rawX - mView.getWidth() / 2, rawY);
            PopupManager.getInstance().add(popup);
            return popup;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A copy, never a cut, of the attachment; unlike copyAttachment it writes no log line.
     */
    public static void copyAttachmentSimple(Context context, Attachment attachment) {
        copyAttachmentData(context, attachment, false);
    }

    /**
     * isCut chooses between cut and copy on ClipboardManager2. The system clipboard gets the same
     * notice either way, and the copy-success toast shows in both cases.
     */
    public static void copyAttachmentData(Context context, Attachment attachment, boolean isCut) {
        ClipboardHelper clipboardHelper = ClipboardHelper.from(context);
        clipboardHelper.setClip(ClipData.newPlainText("attachment", "不支持在此处粘贴附件"));

        ClipboardManager2 manager2 = ClipboardManager2.getInstance();
        Gson g = GsonProvider.getGson();
        ClipboardContent content2 = ClipboardContent.newContent(g.toJson(attachment));

        content2.setType("attachment");

        if (isCut) {
            manager2.cut(content2);
        } else {
            manager2.copy(content2);
        }
        ToastUtils2.show(context, R.string.copy_success_tip);
    }

    /**
     * 复制富文本类型的
     */
    public static void copyHtml(Context context, String htmlString, String content) {
        // content is the plain-text fallback for the system clipboard, while htmlString is what
        // ClipboardManager2 keeps, typed "html"; showTextPopup passes the picture placeholder as
        // content.
        ClipboardHelper clipboardHelper = ClipboardHelper.from(context);
        clipboardHelper.setClip(ClipData.newPlainText("html", content));

        ClipboardManager2 manager2 = ClipboardManager2.getInstance();
        ClipboardContent content2 = ClipboardContent.newContent(htmlString);
        content2.setType("html");
        manager2.copy(content2);

        ToastUtils2.show(context, R.string.copy_success_tip);
    }

    public static void copyText(Context context, String content) {
        // Callers pass an image URL, so it is stored with type "image" and the system clipboard
        // gets the picture placeholder; plain text is copied in showTextPopup.
        copyImage(context, content, false);
    }

    /**
     * The value is stored typed "image", and the system clipboard always gets the picture
     * placeholder. A cut builds the entry with newCutContent and calls cut; a copy uses newContent
     * and copy.
     */
    public static void copyImage(Context context, String content, boolean isCut) {
        ClipboardHelper clipboardHelper = ClipboardHelper.from(context);
        clipboardHelper.setClip(ClipData.newPlainText("image", "[图片]"));

        ClipboardManager2 manager2 = ClipboardManager2.getInstance();
        ClipboardContent content2;
        if (isCut) {
            content2 = ClipboardContent.newCutContent(content);
            content2.setType("image");
            manager2.cut(content2);
        } else {
            content2 = ClipboardContent.newContent(content);
            content2.setType("image");
            manager2.copy(content2);
        }
        ToastUtils2.show(context, R.string.copy_success_tip);
    }

    /**
     * Anchored menu with the report button always left out.
     */
    public static void showAttachmentMenu(View attachmentView,
                                          Attachment attachment) {
        showAttachmentMenuWithReport(attachmentView, attachment, false);
    }

    /**
     * Same buttons and button rules as buildAttachmentPopup, but the popup is anchored to
     * attachmentView rather than placed at a window position. Copy is labelled forward_copy here
     * and goes through copyAttachment.
     */
    public static void showAttachmentMenuWithReport(View attachmentView,
                                          Attachment attachment, boolean isFromGroupNotice) {
        int type = attachment.getAttachmentType();
        List<PopupItemButton> buttons = new ArrayList<>();
        buttons.add(PopupItemButton.BUTTON_COPY);
        if (type == 18 || type == 26 || type == 29) {
            buttons.add(PopupItemButton.BUTTON_SAVE_TO_CLOUD);
        }
        buttons.add(PopupItemButton.BUTTON_FORWARD);

        if (isFromGroupNotice && isReportable(attachment)) {
            buttons.add(PopupItemButton.BUTTON_REPORT);
        }

        // Inflation and every click action use the anchor view's context.
        final Context context = attachmentView.getContext();
        View viewContent = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_1, null);
        LinearLayout llItems = (LinearLayout) viewContent.findViewById(R.id.llItems);

        final PopupWindow popup = new PopupWindow(viewContent, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        popup.setOutsideTouchable(true);

        for (int i = 0; i < buttons.size(); i++) {
            final PopupItemButton buttonType = buttons.get(i);
            Button btn;
            if (i == 0) {
                btn = (Button) viewContent.findViewById(R.id.btn);
            } else {
                View btnView = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_item, null);
                btn = (Button) btnView.findViewById(R.id.btn1);
                llItems.addView(btnView);
            }
            switch (buttonType) {
                case BUTTON_COPY:
                    btn.setText(R.string.forward_copy);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popup != null && popup.isShowing()) {
                                popup.dismiss();
                            }
                            copyAttachment(context, attachment);
                        }
                    });
                    break;
                case BUTTON_SAVE_TO_CLOUD:
                    btn.setText(R.string.save_to_cloud);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popup != null && popup.isShowing()) {
                                popup.dismiss();
                            }
                            saveToCloud(context, attachment);
                        }
                    });
                    break;
                case BUTTON_FORWARD:
                    btn.setText(R.string.forward_shard);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popup != null && popup.isShowing()) {
                                popup.dismiss();
                            }
                            forwardAttachment(context, attachment);
                        }
                    });
                    break;
                case BUTTON_REPORT:
                    btn.setText(R.string.topic_Report);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popup != null && popup.isShowing()) {
                                popup.dismiss();
                            }
                            reportAttachment(context, attachment);
                        }
                    });
                    break;
            }
        }

        // 先测量菜单尺寸，用于居中显示在附件上方
        viewContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int viewWidth = viewContent.getMeasuredWidth();
        int viewHeight = viewContent.getMeasuredHeight();
        // Example: an anchor 300×100 and a menu 200×80 give xoff 150 - 100 = 50, which centres the
        // menu. yoff is -80 - 100 = -180, and because showAsDropDown starts just below the anchor,
        // this moves the menu to sit right above it.
        int xoff = (attachmentView.getWidth() / 2) - (viewWidth / 2);
        int yoff = -viewHeight - attachmentView.getHeight();
        popup.showAsDropDown(attachmentView, xoff, yoff);
        PopupManager.getInstance().add(popup);
    }

    /**
     * Reportable means a type 26 attachment with a voice part, or a type 18 attachment that
     * DalneTiaFileHelper.isAudioAttachment accepts. A null attachment and every other type give
     * false.
     */
    public static boolean isReportable(Attachment attachment) {
        if (attachment == null) return false;

        boolean isReportable = false;
        int type = attachment.getAttachmentType();
        if (type == 26) {
            if (attachment.getAtt_voice() != null) {
                isReportable = true;
            }
        } else if (type == 18
                && DalneTiaFileHelper.isAudioAttachment(attachment)) {
            isReportable = true;
        }
        return isReportable;
    }

    /**
     * Packs the current account's uid and puid with the report type, source id and content into a
     * Bundle, sent under the "args" extra to GroupReportActivity.
     */
    public static void startReportActivity(Context context, String type, String sourceId, String sourceContent) {
        Intent intent = new Intent(context, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getCurrentAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        bundle.putString("type", type);
        bundle.putString("sourceIdstr", sourceId);
        bundle.putString("sourceContent", sourceContent);
        intent.putExtra("args", bundle);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK; otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Finds a local file for the picture and forwards it: first the image's own localPath, then
     * the cache file derived from imgUrl, else a download. A null topicImage, or an empty path
     * together with an empty URL, does nothing.
     */
    public static void saveTopicImage(final Context context, TopicImage topicImage) {
        if (topicImage != null) {
            String localPath = topicImage.getLocalPath();
            final String imgUrl = topicImage.getImgUrl();
            if (!TextUtils.isEmpty(localPath)) {
                forwardPicture(context, localPath, imgUrl);
            } else {
                if (!TextUtils.isEmpty(imgUrl)) {
                    final String path = PathUtils.getCacheFilePath(imgUrl);
                    final File target = new File(path);
                    if (target.exists()) {
                        forwardPicture(context, target.getPath(), imgUrl);
                    } else {
                        // Glide's get() blocks until the download ends, so the work runs on the IO
                        // scheduler and the forward is delivered on the main thread.
                        Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                                try {
                                    // Integer.MIN_VALUE for width and height is Glide's
                                    // original-size value, so the image is fetched at full size.
                                    File f = Glide.with(context)
                                            .load(imgUrl)
                                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                            .get();
                                    if (f != null && f.exists()) {
                                        // The download is copied to the cache path computed from
                                        // imgUrl, so a later call finds it through target.exists()
                                        // and skips the download.
                                        VideoUploadHelper.copyFile(f, target);
                                        emitter.onNext(target.getPath());
                                        emitter.onComplete();
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<String>() {
                                    @Override
                                    public void accept(String s) throws Exception {
                                        // The emitted path is forwarded only when it is non-empty.
                                        if (!TextUtils.isEmpty(s)) {
                                            forwardPicture(context, s, imgUrl);
                                        }
                                    }
                                });
                    }
                }
            }
        }
    }

    /**
     * Wraps the one picture, with its local path and URL, in a one-element ForwardPictureInfo list
     * and forwards it with type 2 and a null last argument.
     */
    public static void forwardPicture(Context context, String localPath, String imgUrl) {
        List<ForwardPictureInfo> lists = new ArrayList<>();
        ForwardPictureInfo pictureInfo = new ForwardPictureInfo();
        pictureInfo.setLocalPath(localPath);
        pictureInfo.setImgUrl(imgUrl);
        lists.add(pictureInfo);
        SourceData sourceData = new SourceData();
        sourceData.setPictureInfoList(lists);
        AttachmentConverter.forwardWithType(context, 2, sourceData, null);
    }

    public interface PopupDismissListener {
        void onAction();

        void onDismiss();
    }
}
