/*
 * Declares the service that turns notes, notebooks, conversations, groups, topics, folders,
 * resources and DalneTia files into Attachment objects, and that loads, saves, sends, plays and
 * copies them. ServiceHub returns it through getAttachmentFactory, getPersonHelper and
 * forwardService. Each default method forwards to one abstract method, so overriding that abstract
 * method changes its alias too. NO_OP returns null from every converter, from loadAttachment and
 * from copy. It returns an empty string from getUrl and false from onActivityResult, and ignores
 * every void call.
 */
package app.window.controller.listener;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.core.window.api.AttachmentCallback;

import java.util.List;

public interface AttachmentFactory {
    void setCallback(AttachmentCallback callback);
    /**
     * NO_OP returns null here rather than a LiveData, so callers must check before observing.
     */
    LiveData<Attachment> loadAttachment(Context context, Attachment attachment);
    /**
     * Returns whether this factory handled the result; NO_OP reports false.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
    Attachment fromNoteInfo(Context context, NoteInfo noteInfo);
    Attachment fromNote(Context context, Note note, Account account);
    Attachment fromConversation(ConversationInfo info);
    Attachment fromDalneTia(DalneTiaFile1 file);
    Attachment fromGroup(Group group);
    Attachment fromTopic(Topic topic);
    Attachment fromTopicFolder(TopicFolder folder, Group group);
    Attachment fromNoteBook(NoteBook noteBook);
    Attachment fromResource(Resource resource, Account account);
    String getUrl(Attachment attachment);

    void sendToContact(Activity activity, Fragment fragment, ContactPersonInfo person, Bundle args, int requestCode);
    void sendToConversation(Activity activity, ConversationInfo info);

    void openProfile(Context context, UserProfile userProfile);
    Attachment copy(Attachment attachment);
    void saveAttachment(Context context, Attachment attachment);
    void playVoice(Context context, List<PlayVoiceAttachment> audioList, int position, int[][] frameList);

    /**
     * Opening an attachment is the same call as saving it, so overriding saveAttachment changes
     * both.
     */
    default void openAttachment(Context context, Attachment attachment) {
        saveAttachment(context, attachment);
    }
    /**
     * Does no lookup of its own. It returns whatever copy gives, which is null under NO_OP.
     */
    default Attachment findCachedAttachment(Attachment attachment) {
        return copy(attachment);
    }
    /**
     * Same as openProfile. ServiceHub.share and ServiceHub.openUserProfile(Context, UserProfile)
     * also end there.
     */
    default void share(Context context, UserProfile userProfile) {
        openProfile(context, userProfile);
    }
    /**
     * Only another name for setCallback.
     */
    default void setVoiceListProvider(AttachmentCallback callback) {
        setCallback(callback);
    }
    /**
     * Passes all four arguments unchanged to playVoice.
     */
    default void playVoices(Context context, List<PlayVoiceAttachment> audioList, int position, int[][] frameList) {
        playVoice(context, audioList, position, frameList);
    }
    /**
     * DalneTia files are converted the same way whether called through this name or fromDalneTia.
     */
    default Attachment fromCloudFile(DalneTiaFile1 file) {
        return fromDalneTia(file);
    }
    /**
     * forwardToPerson and openPersonProfile both end in sendToContact with their arguments
     * unchanged, so they differ only in name.
     */
    default void forwardToPerson(Activity activity, Fragment fragment, ContactPersonInfo person, Bundle args, int requestCode) {
        sendToContact(activity, fragment, person, args, requestCode);
    }
    default void openPersonProfile(Activity activity, Fragment fragment, ContactPersonInfo person, Bundle args, int requestCode) {
        sendToContact(activity, fragment, person, args, requestCode);
    }
    /**
     * A single shared instance with no fields. getAttachmentFactory stores it in ServiceHub's
     * field the first time it finds none.
     */
    AttachmentFactory NO_OP = new NoOpAttachmentFactory();

    class NoOpAttachmentFactory implements AttachmentFactory {

        @Override
        public void setCallback(AttachmentCallback callback) {

        }

        @Override
        public LiveData<Attachment> loadAttachment(Context context, Attachment attachment) {
            return null;
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return false;
        }

        @Override
        public Attachment fromNoteInfo(Context context, NoteInfo noteInfo) {
            return null;
        }

        @Override
        public Attachment fromNote(Context context, Note note, Account account) {
            return null;
        }

        @Override
        public Attachment fromConversation(ConversationInfo info) {
            return null;
        }

        @Override
        public Attachment fromDalneTia(DalneTiaFile1 file) {
            return null;
        }

        @Override
        public Attachment fromGroup(Group group) {
            return null;
        }

        @Override
        public Attachment fromTopic(Topic topic) {
            return null;
        }

        @Override
        public Attachment fromTopicFolder(TopicFolder folder, Group group) {
            return null;
        }

        @Override
        public Attachment fromNoteBook(NoteBook noteBook) {
            return null;
        }

        @Override
        public Attachment fromResource(Resource resource, Account account) {
            return null;
        }

        @Override
        public String getUrl(Attachment attachment) {
            // An empty string rather than null, unlike the converters above, which return null.
            return "";
        }

        @Override
        public void sendToContact(Activity activity, Fragment fragment, ContactPersonInfo person, Bundle args, int requestCode) {

        }

        @Override
        public void sendToConversation(Activity activity, ConversationInfo info) {

        }

        @Override
        public void openProfile(Context context, UserProfile userProfile) {

        }

        @Override
        public void playVoice(Context context, List<PlayVoiceAttachment> audioList, int position, int[][] frameList) {

        }

        @Override
        public Attachment copy(Attachment attachment) {
            return null;
        }

        @Override
        public void saveAttachment(Context context, Attachment attachment) {

        }
    }

}
