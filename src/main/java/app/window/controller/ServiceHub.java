/*
 * A static registry through which modules reach services that other modules implement. Startup
 * code installs an implementation with a setter (or by assigning the public field), and callers
 * fetch it with the matching getter or with one of the alias getters near the end. When a field is
 * null, its getter returns the interface's NO_OP constant instead. Fifteen of the twenty-two
 * getters also write that constant into the field; the other seven leave the field null. The
 * INSTANCE singleton's methods forward each call to one of these getters at call time, so a
 * service registered later is used on the next call.
 */
package app.window.controller;

import app.window.controller.listener.ActivityLauncher;
import app.window.controller.listener.AttachmentFactory;
import app.window.controller.listener.AudioBridge;
import app.window.controller.listener.DalneTiaHelper;
import app.window.controller.listener.ContactsHelper;
import app.window.controller.listener.FileUploadHelper;
import app.window.controller.listener.FlowerDialogs;
import app.window.controller.listener.GroupService;
import app.window.controller.listener.IntentResultHelper;
import app.window.controller.listener.LayoutParamsProvider;
import app.window.controller.listener.LifecycleListener;
import app.window.controller.listener.LiveService2;
import app.window.controller.listener.MediaEventListener;
import app.window.controller.listener.MediaService;
import app.window.controller.listener.NavigationHelper;
import app.window.controller.listener.NoteImageService;
import app.window.controller.listener.NoteService;
import app.window.controller.listener.PlaybackService;
import app.window.controller.listener.ResourceService;
import app.window.controller.listener.ServiceConfig;
import app.window.controller.listener.ShareHelper;
import app.window.controller.listener.WebAppLauncher;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.resource.Resource;

// Holds the registered service implementations; getters fall back to no-op defaults.
public class ServiceHub {
    /**
     * Public, so code can assign it directly instead of calling setFlowerDialogs. Every slot in
     * this class is declared the same way.
     */
    public static FlowerDialogs flowerDialogs;
    public static FlowerDialogs getFlowerDialogs() {
        // After the first get, the field holds NO_OP rather than null, so a null check on the
        // field no longer shows whether a real implementation was set. setFlowerDialogs can still
        // overwrite NO_OP at any time.
        if (flowerDialogs == null) {
            flowerDialogs = FlowerDialogs.NO_OP;
        }
        return flowerDialogs;
    }
    public static ContactsHelper contactsHelper;
    public static ContactsHelper getContactsHelper() {
        if (contactsHelper == null) {
            contactsHelper = ContactsHelper.NO_OP;
        }
        return contactsHelper;
    }
    public static ShareHelper shareHelper;
    public static ShareHelper getShareHelper() {
        // Returns NO_OP without storing it. The field stays null until setShareHelper runs, and
        // every call repeats this check.
        if (shareHelper == null) {
            return ShareHelper.NO_OP;
        }
        return shareHelper;
    }
    public static DalneTiaHelper dalneTiaHelper;
    public static DalneTiaHelper getDalneTiaHelper() {
        // As in getShareHelper, the fallback is returned but not stored.
        if (dalneTiaHelper == null) {
            return DalneTiaHelper.NO_OP;
        }
        return dalneTiaHelper;
    }
    public static AttachmentFactory attachmentFactory;
    public static AttachmentFactory getAttachmentFactory() {
        if (attachmentFactory == null) {
            attachmentFactory = AttachmentFactory.NO_OP;
        }
        return attachmentFactory;
    }
    public static NavigationHelper navigationHelper;
    public static NavigationHelper getNavigationHelper() {
        // The fallback is not stored, so the field stays null until setNavigationHelper runs.
        if (navigationHelper == null) {
            return NavigationHelper.NO_OP;
        }
        return navigationHelper;
    }
    public static IntentResultHelper intentResultHelper;
    /**
     * A null field is replaced with NO_OP and kept.
     */
    public static IntentResultHelper getIntentResultHelper() {
        if (intentResultHelper == null) {
            intentResultHelper = IntentResultHelper.NO_OP;
        }
        return intentResultHelper;
    }
    public static FileUploadHelper fileUploadHelper;
    public static FileUploadHelper getFileUploadHelper() {
        if (fileUploadHelper == null) {
            fileUploadHelper = FileUploadHelper.NO_OP;
        }
        return fileUploadHelper;
    }
    /**
     * A separate slot from groupHelper, although both hold a NoteService. getEditorData reads
     * groupHelper, so setNoteHelper does not change what it uses.
     */
    public static NoteService noteHelper;
    /**
     * The field is a NoteService. A null field yields NoteService.NO_OP without being stored.
     */
    public static NoteService getNoteHelper() {
        if (noteHelper == null) {
            return NoteService.NO_OP;
        }
        return noteHelper;
    }
    public static NoteImageService windowHelper;
    public static NoteImageService getWindowHelper() {
        if (windowHelper == null) {
            windowHelper = NoteImageService.NO_OP;
        }
        return windowHelper;
    }
    public static LiveService2 topicHelper;
    public static LiveService2 getTopicHelper() {
        if (topicHelper == null) {
            // Not stored; topicHelper stays null until setTopicHelper runs.
            return LiveService2.NO_OP;
        }
        return topicHelper;
    }
    /**
     * The four instance methods at the end of the class send their calls to this service.
     */
    public static PlaybackService streamHelper;
    public static PlaybackService getStreamHelper() {
        if (streamHelper == null) {
            streamHelper = PlaybackService.NO_OP;
        }
        return streamHelper;
    }
    public static void setStreamHelper(PlaybackService streamHelper) {
        ServiceHub.streamHelper = streamHelper;
    }
    /**
     * openGroupSelector reaches the GroupService through this slot.
     */
    public static GroupService dialogHelper;
    public static GroupService getDialogHelper() {
        if (dialogHelper == null) {
            dialogHelper = GroupService.NO_OP;
        }
        return dialogHelper;
    }
    /**
     * The second NoteService slot. Unlike getNoteHelper, its getter stores NO_OP in the field.
     */
    public static NoteService groupHelper;
    public static NoteService getGroupHelper() {
        if (groupHelper == null) {
            groupHelper = NoteService.NO_OP;
        }
        return groupHelper;
    }
    public static LifecycleListener lifecycleHelper;
    public static LifecycleListener getLifecycleHelper() {
        if (lifecycleHelper == null) {
            lifecycleHelper = LifecycleListener.NO_OP;
        }
        return lifecycleHelper;
    }
    public static MediaEventListener mediaListener;
    public static MediaEventListener getMediaListener() {
        if (mediaListener == null) {
            mediaListener = MediaEventListener.NO_OP;
        }
        return mediaListener;
    }
    public static ServiceConfig resourceHelper;
    public static ServiceConfig getResourceHelper() {
        if (resourceHelper == null) {
            resourceHelper = ServiceConfig.NO_OP;
        }
        return resourceHelper;
    }
    /**
     * loadContents and getFavoriteHelper both go through this slot, not through resourceHelper,
     * which holds a ServiceConfig.
     */
    public static ResourceService pluginHelper;
    public static ResourceService getPluginHelper() {
        if (pluginHelper == null) {
            pluginHelper = ResourceService.NO_OP;
        }
        return pluginHelper;
    }
    public static ActivityLauncher activityLauncher;
    /**
     * Returns the ActivityLauncher held in activityLauncher, which setActivityLauncher writes.
     */
    public static ActivityLauncher getActivityLauncher() {
        if (activityLauncher == null) {
            activityLauncher = ActivityLauncher.NO_OP;
        }
        return activityLauncher;
    }
    public static AudioBridge userHelper;
    public static AudioBridge getUserHelper() {
        if (userHelper == null) {
            // Not stored; userHelper stays null until setUserHelper runs.
            return AudioBridge.NO_OP;
        }
        return userHelper;
    }
    public static WebAppLauncher sessionHelper;
    public static WebAppLauncher getSessionHelper() {
        if (sessionHelper == null) {
            // Not stored; sessionHelper stays null until setSessionHelper runs.
            return WebAppLauncher.NO_OP;
        }
        return sessionHelper;
    }
    public static LayoutParamsProvider layoutParamsProvider;
    public static LayoutParamsProvider getLayoutParamsProvider() {
        if (layoutParamsProvider == null) {
            layoutParamsProvider = LayoutParamsProvider.NO_OP;
        }
        return layoutParamsProvider;
    }

    /**
     * Passing null to any setter clears the slot, so the next get falls back to NO_OP again.
     */
    public static void setWindowHelper(NoteImageService windowHelper) {
        ServiceHub.windowHelper = windowHelper;
    }

    public static void setIntentResultHelper(IntentResultHelper intentResultHelper) {
        ServiceHub.intentResultHelper = intentResultHelper;
    }

    public static void setContactsHelper(ContactsHelper contactsHelper) {
        ServiceHub.contactsHelper = contactsHelper;
    }

    public static void setResourceHelper(ServiceConfig resourceHelper) {
        ServiceHub.resourceHelper = resourceHelper;
    }

    public static void setMediaListener(MediaEventListener mediaListener) {
        ServiceHub.mediaListener = mediaListener;
    }

    public static void setDialogHelper(GroupService dialogHelper) {
        ServiceHub.dialogHelper = dialogHelper;
    }

    /**
     * Writes the ActivityLauncher field that getActivityLauncher returns, not the field behind
     * getIntentResultHelper.
     */
    public static void setActivityLauncher(ActivityLauncher activityLauncher) {
        ServiceHub.activityLauncher = activityLauncher;
    }

    public static void setAttachmentFactory(AttachmentFactory attachmentFactory) {
        ServiceHub.attachmentFactory = attachmentFactory;
    }

    public static void setFlowerDialogs(FlowerDialogs flowerDialogs) {
        ServiceHub.flowerDialogs = flowerDialogs;
    }

    public static void setPluginHelper(ResourceService pluginHelper) {
        ServiceHub.pluginHelper = pluginHelper;
    }

    public static void setGroupHelper(NoteService groupHelper) {
        ServiceHub.groupHelper = groupHelper;
    }

    public static void setLayoutParamsProvider(LayoutParamsProvider layoutParamsProvider) {
        ServiceHub.layoutParamsProvider = layoutParamsProvider;
    }

    public static void setDalneTiaHelper(DalneTiaHelper dalneTiaHelper) {
        ServiceHub.dalneTiaHelper = dalneTiaHelper;
    }

    public static void setSessionHelper(WebAppLauncher sessionHelper) {
        ServiceHub.sessionHelper = sessionHelper;
    }

    public static void setUserHelper(AudioBridge userHelper) {
        ServiceHub.userHelper = userHelper;
    }

    public static void setShareHelper(ShareHelper shareHelper) {
        ServiceHub.shareHelper = shareHelper;
    }

    public static void setLifecycleHelper(LifecycleListener lifecycleHelper) {
        ServiceHub.lifecycleHelper = lifecycleHelper;
    }

    public static void setFileUploadHelper(FileUploadHelper fileUploadHelper) {
        ServiceHub.fileUploadHelper = fileUploadHelper;
    }

    public static void setNavigationHelper(NavigationHelper navigationHelper) {
        ServiceHub.navigationHelper = navigationHelper;
    }

    public static void setNoteHelper(NoteService noteHelper) {
        ServiceHub.noteHelper = noteHelper;
    }

    public static void setTopicHelper(LiveService2 topicHelper) {
        ServiceHub.topicHelper = topicHelper;
    }

    /**
     * Created eagerly when the class initializes. It has no fields of its own, so each instance
     * method reads the static slots at the moment it is called.
     */
    public static final ServiceHub INSTANCE = new ServiceHub();

    /**
     * The shared hub. Its instance methods pass each call on to the service registered for it.
     */
    public static ServiceHub getInstance() {
        return INSTANCE;
    }

    /**
     * The download helper is the FileUploadHelper; its callback is a DownloadListener.
     */
    public static FileUploadHelper getDownloader() {
        // The aliases below return whatever the wrapped getter returns, including that getter's
        // step of storing NO_OP in the field.
        return getFileUploadHelper();
    }

    public static ResourceService getFavoriteHelper() {
        return getPluginHelper();
    }

    public static AttachmentFactory getPersonHelper() {
        return getAttachmentFactory();
    }

    /**
     * Returns the same object as getPersonHelper.
     */
    public static AttachmentFactory forwardService() {
        return getAttachmentFactory();
    }

    public static ContactsHelper getPersonCardHelper() {
        return getContactsHelper();
    }

    /**
     * Returns the activityLauncher slot, the same object the two-string openUserProfile uses.
     */
    public static ActivityLauncher contactService() {
        return getActivityLauncher();
    }

    public Object loadContents(Resource resource) {
        // Hands the resource to the ResourceService in pluginHelper. What comes back with no
        // service registered depends on ResourceService.NO_OP.
        return getPluginHelper().getResourceObject(resource);
    }

    public EditorData getEditorData(String dataId, boolean fromDraft) {
        // Reads groupHelper, not noteHelper, and passes dataId and fromDraft through unchanged.
        return getGroupHelper().loadEditorData(dataId, fromDraft);
    }

    public void openUserProfile(Context context, String uid, String puid) {
        // Passes both ids unchanged to ActivityLauncher.launch. The UserProfile overload below
        // uses a different service.
        getActivityLauncher().launch(context, uid, puid);
    }

    public void openUserProfile(Context context, UserProfile profile) {
        // Ends in AttachmentFactory.openProfile. With no factory set, getAttachmentFactory yields
        // NO_OP, whose openProfile is empty.
        getAttachmentFactory().openProfile(context, profile);
    }

    public void share(Context context, UserProfile profile) {
        // Takes exactly the same path as openUserProfile(Context, UserProfile).
        getAttachmentFactory().openProfile(context, profile);
    }

    public void openGroupSelector(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        // Forwards all four arguments unchanged to the GroupService in dialogHelper.
        getDialogHelper().openGroupPage(activity, fragment, args, requestCode);
    }

    public void createGroupChat(Context context, Bundle args) {
        // Calls openPicker on the ContactsHelper, the same method ContactsHelper.startGroupChat
        // reaches. With no helper registered, NO_OP ignores the call.
        getContactsHelper().openPicker(context, args);
    }

    public void onEnterPersonGroup() {
        // Each of these four methods makes exactly one call on the PlaybackService in
        // streamHelper: start here, then stop, pause and resume.
        getStreamHelper().startService();
    }

    public void onAddGroupMember() {
        // Only stops the PlaybackService; nothing else happens here.
        getStreamHelper().stopService();
    }

    public void onCreateGroup() {
        getStreamHelper().pauseService();
    }

    public void onOpenSpecialFollow() {
        getStreamHelper().resumeService();
    }
}
