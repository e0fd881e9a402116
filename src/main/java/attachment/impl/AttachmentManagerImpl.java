/*
 * Implements AttachmentHost by passing each request from the attachment views to app-side helpers.
 * These requests open attachments, profiles, web links and the video player, style titles, preload
 * notes, and report debug mode, audio type and icon resources. The class holds no state of its
 * own. The voice, live and upload managers it returns are process-wide singletons, so every caller
 * shares the same listener sets. Most methods are one-line delegations. The few with logic use the
 * Context or the current account to decide whether to act.
 */
package attachment.impl;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.callback.IAttVoiceManager;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.chat.ui.LargeCourseMessageActivity;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.webkit.WebLink;

import app.util2.AppConfig;
import app.base.lifecycle.AppLifecycleManager;
import app.mine.info.ProfileIntents;
import app.attachment.AttachmentConverter;
import app.attachment.AttachmentOpener;
import app.attachment.PlaybackStateCheck;
import attachment.manager.AttachmentHost;
import attachment.manager.LiveManager;
import attachment.manager.UploadManager;
import app.cloud.audio.DalneTiaFileHelper;
import app.study.mobile.media.manager.ActivityHelper;
import app.preload.PreloadManager;
import app.preload.task.NotePreloadTask;
import app.image3.TextHighlighter;
import app.lib.weblink.route.WebLinkRouter;

import java.util.Objects;

public class AttachmentManagerImpl implements AttachmentHost {

    @Override
    public int getSourceType(String url) {
        // The ActivityHelper singleton, built on the application context, resolves the source
        // type, so no caller Context is needed.
        return ActivityHelper.getInstance(AppLifecycleManager.getInstance().getApplication()).getSourceType(url);
    }

    @Override
    public IAttVoiceManager getVoiceManager() {
        return VoicePlaybackManagerImpl.getInstance();
    }


    @Override
    public void openActivityByUrl(Context context, String url, String username) {
        Intent intent = ProfileIntents.createProfileIntent(context, username);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // Context such as the application context, and throws at startActivity without it.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    @Override
    public void openAttachment(Context fragment, Attachment attachment) {
        AttachmentOpener.openAttachment(fragment, attachment);
    }

    @Override
    public void openWebLink(Context context, String url, String title, int vtype) {
        // vtype is passed unchanged as the toolbar type of the opened page. The router's opener
        // decides how the link is shown.
        WebLink weblink = new WebLink();
        weblink.setUrl(url);
        weblink.setTitle(title);
        weblink.setToolbarType(vtype);
        WebLinkRouter.getInstance().getOpener()
                .open(context, weblink);
    }

    @Override
    public void applyTitleText(TextView title, String s) {
        TextHighlighter.setTitleText(title, s);
    }

    @Override
    public void reportNoteView(Attachment attachment) {
        // Null attachments and attachments without a note are ignored. A note whose creator id
        // equals the current account's uid or puid is not preloaded, so only notes created by
        // other accounts queue a NotePreloadTask for the note's cid.
        if (attachment != null) {
            if (attachment.getAtt_note() == null) {
                return;
            }
            AttNote attNote = attachment.getAtt_note();
            if (Objects.equals(AccountManager.getInstance().getCurrentAccount().getUid(),attNote.getCreatorId())
                    || Objects.equals(AccountManager.getInstance().getCurrentAccount().getPuid(),attNote.getCreatorId())) {
                return;
            }
            PreloadManager.getInstance()
                    .preload(new NotePreloadTask(attNote.getCid(), 0));
        }
    }

    @Override
    public void updateTitleView(AttachmentView attachmentView) {
        if (attachmentView != null) {
            // The PlaybackStateCheck is looked for on the view's Context and then only on its
            // immediate base context. Deeper wrapper chains are not unwrapped, and when neither
            // matches the title is left alone.
            Context context = attachmentView.getContext();
            PlaybackStateCheck playbackStateCheck = null;
            if (context instanceof PlaybackStateCheck) {
                playbackStateCheck = (PlaybackStateCheck) context;
            } else if (context instanceof ContextWrapper) {
                Context baseContext = ((ContextWrapper) context).getBaseContext();
                if (baseContext instanceof PlaybackStateCheck) {
                    playbackStateCheck = (PlaybackStateCheck) baseContext;
                }
            }
            // When the check reports available, the title's current text is set again through
            // TextHighlighter.setHighlightText. A title view that is not a TextView is skipped.
            if (playbackStateCheck != null && playbackStateCheck.isAvailable()) {
                View attTitleView = attachmentView.getAttTitleView();
                if (attTitleView instanceof TextView) {
                    TextHighlighter.setHighlightText(((TextView) attTitleView), ((TextView) attTitleView).getText().toString());
                }
            }
        }

    }

    @Override
    public boolean isLargeCourseContext(Context context) {
        // True only for LargeCourseMessageActivity or a subclass. A ContextWrapper around that
        // activity does not count.
        return context instanceof LargeCourseMessageActivity;
    }

    @Override
    public void openAttachmentDetail(Context context, Attachment attachment) {
        AttachmentOpener.openCourseWithBaseContext(context, attachment);
    }

    @Override
    public boolean isDebugMode() {
        // Reads the static AppConfig flag on every call, so later changes to it are seen right
        // away.
        return AppConfig.debugMode;
    }

    @Override
    public boolean isAudioAttachment(Attachment attachment) {
        return DalneTiaFileHelper.isAudioAttachment(attachment);
    }

    @Override
    public Attachment copyAttachment(Attachment attachment) {
        // Delegates to AttachmentConverter's voice conversion, so the result is whatever that
        // converter returns, not a field copy made here.
        return AttachmentConverter.toVoiceAttachment(attachment);
    }

    @Override
    public LiveManager getLiveManager() {
        return LiveManagerImpl.getInstance();
    }

    @Override
    public void openVideoActivity(Context context, Attachment attachment) {
        Intent intent = new Intent(context, AttachmentVideoActivity.class);

        // The attachment travels in the extra "videoAttachment", which is the key
        // AttachmentVideoActivity has to read it back with.
        intent.putExtra("videoAttachment", attachment);

        context.startActivity(intent);
    }

    @Override
    public UploadManager getUploadManager() {
        return UploadManagerImpl.getInstance();
    }

    @Override
    public void openAttachmentPreview(Context context, Attachment attachment) {
        // This goes to the same AttachmentOpener call as openAttachment, so the two entry points
        // behave identically.
        AttachmentOpener.openAttachment(context,attachment);
    }

    @Override
    public int getDalneTiaFileType(Context context, AttDalneTiaFile attDalneTiaFile) {
        return DalneTiaFileHelper.getAttachmentIconRes(context,attDalneTiaFile);
    }
}
