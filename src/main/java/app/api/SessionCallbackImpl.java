/*
 * Reacts to account session changes. onStart3 sets up per-user services after sign-in, and
 * onFinish2 tears them down at sign-out. onStart3 saves a switchable local account, requests
 * invite codes when needed, starts push, chat, reminders and reader setup, and tags analytics with
 * the user's puid. onFinish2 reports the device to the server, stops those services, and clears
 * caches, the "course" preferences and static fields, so nothing from the previous user carries
 * over. onSuccess2 and onError6 do nothing.
 */
package app.api;

import android.app.Application;
import android.content.Context;

import com.elnoren.mobile.activity.PrivacyPolicyHelper;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.settings.account.LocalAccount;
import com.elnoren.mobile.fenronia.FenroniaManager;
import com.elnoren.mobile.study.account.LoginMethodHelper;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.invitecode.InviteCodeData;
import com.elnoren.mobile.study.home.invitecode.InviteCodeManager;
import com.elnoren.mobile.study.home.mainpage2.active.CourseStateManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.networkbench.agent.impl.NBSAppAgent;
import com.umeng.analytics.MobclickAgent;

import account.AccountStateListener;
import app.contacts.FriendGroupManager;
import app.attachment.convert.GroupMessageManager;
import app.attachment.convert.ReaderCacheManager;
import app.classtask.BookState;
import app.classtask.PageState;
import app.dalnetia.mirror.CookieVerifier;
import app.attachment.videoupload.ChatManager;
import app.attachment.videoupload.IMClientManager;
import app.chat.util.ChatMessageTipParser;
import app.launch.AppStateManager;
import app.launch.ChapterPickerActivity;
import app.live.push.ReaderSettings;
import app.dalvifen.VoiceFloatWindow;
import app.todo.sync.ChatMessageSender;
import app.note.draft.NoteBookDao;
import app.note.draft.NoteDao;
import app.settings.account.LocalAccountStore;
import app.push.PushMessageHandler;
import app.api.reader.init.ReaderInitializer;
import app.resource.sync.RecentResourceSync;
import app.search.history.db.SearchHistoryDao;
import app.invitecode.popup.InviteCodeMenu;
import app.network.api.ServerConfigApi;
import app.base.lifecycle.AppLifecycleManager;
import app.net.ApiClient;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskExecutor;
import app.image3.PreferenceUtils;
import app.util.TaskRunner;
import app.util.ThrowingRunnable;
import app.popup2.CacheManager;
import app.reader.download.sync.BookSyncManager;
import app.config.ApiDebugFlags;
import app.config.ApiHosts;
import app.remind.RemindSender;
import app.util2.AppConfig;
import app.async.AsyncCallback;
import lib.util.MirrorCoverHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class SessionCallbackImpl implements AccountStateListener {

    public Application application;

    public SessionCallbackImpl(Application application) {
        this.application = application;
    }

    @Override
    public void onSuccess2() {
    }

    public static Application getApplication(SessionCallbackImpl callback) {
        return callback.application;
    }

    @Override
    public void onFinish2() {
        // The device report runs inside TaskRunner.runSafely and is only enqueued, and both its
        // response and its failure are ignored, so the rest of the teardown never waits for it.
        TaskRunner.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                ApiClient.create("http://passport-api.example/")
                        .create(ServerConfigApi.class)
                        .recordDevNumber()
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {

                            }
                        });
            }
        });
        LessonOnlineManager.getInstance(application).resetSpeakingState();
        PushMessageHandler.getInstance().stop((Context) application, (AsyncCallback) null);
        AppStateManager.getInstance().clear(application);
        ReaderInitializer.reset(application);
        AudioPlayerController.getInstance().reset(application);
        BookSyncManager.getInstance().clear();
        VoiceFloatWindow.getInstance(application.getApplicationContext()).removeFloatView();

        CacheManager.getInstance().clear();
        RemindSender.stop(application);
        ChatMessageSender.stop(application);
        // Static fields shared across screens are reset directly: the friend group list, the
        // selected file count and the page index.
        FriendGroupManager.friendGroups = null;
        BookState.selectedFiles = 0;
        PageState.pageIndex = 0;
        GroupMessageManager.getInstance().clearGroupMessage();

        ReaderCacheManager.getInstance().clear();
        MirrorCoverHelper.clear(application);
        ApiDebugFlags.enabled = false;

        // The cookie timestamp is zeroed first; logoutCourse, near the end of this method, then
        // clears the whole "course" preference store.
        PreferenceUtils.putLong(AppLifecycleManager.getInstance().getApplication(), "course", "last_update_cookie", 0L);
        // Host settings are reset by passing null for all six values.
        ApiHosts.update(null, null, null, null, null, null);
        ReaderSettings.reset(application);
        IMClientManager.getInstance(application).destroy();
        ChapterPickerActivity.release();

        RemindSender.stop(application);

        ChatMessageTipParser.getInstance().clear();

        AppLifecycleManager.getInstance().clear();
        logoutCourse();

        // Sign-out from this service runs only when AppConfig.FENRONIA_ENABLED is set.
        if (AppConfig.FENRONIA_ENABLED) {
            FenroniaManager.getInstance().signOut();
        }

        // Ends the analytics profile that onStart3 signs in with the puid.
        MobclickAgent.onProfileSignOff();

        CourseStateManager.getInstance().release();

        LoginMethodHelper.getInstance().resetToManualLogin();
    }

    /**
     * 退出登录时，删除课程相关缓存信息，重置课程相关flag
     */
    private void logoutCourse() {
        ApiDebugFlags.enabled = false;
        PreferenceUtils.clear(AppLifecycleManager.getInstance().getApplication(), "course");
    }

    /**
     * True only when the current account lists at least one unit config; a current account is
     * expected to exist.
     */
    private boolean hasUnitConfig() {
        Account account = AccountManager.getInstance().getCurrentAccount();
        return account.getUnitConfigInfos() != null && !account.getUnitConfigInfos().isEmpty();
    }

    /**
     * Missing data or a missing list means codes must be fetched. A list holding exactly one unit
     * invite code triggers a fetch only when the account has unit configs; otherwise the result is
     * whether the list is empty. For example: one unit code and no unit config gives false, zero
     * codes gives true, and two codes gives false.
     */
    private boolean needInviteCode() {
        InviteCodeData inviteCodeData = InviteCodeManager.getInstance().loadInviteCodeData(application);
        if (inviteCodeData != null && inviteCodeData.getList() != null) {
            List<InviteCode> inviteCodes = inviteCodeData.getList();
            if (inviteCodes.size() == 1 && InviteCodeMenu.isUnitInviteCode(inviteCodes.get(0))) {
                if (hasUnitConfig()) {
                    return true;
                }
            }
            return inviteCodes.isEmpty();
        }
        return true;
    }

    @Override
    public void onStart3() {
        Account account = AccountManager.getInstance().getCurrentAccount();
        String switchInfo = account.getSwitchInfo();
        // Only an account carrying switch info is converted and written to the local account
        // store.
        if (switchInfo != null) {
            LocalAccount localAccount = LocalAccountStore.toLocalAccount(AccountManager.getInstance().getCurrentAccount(), switchInfo);
            LocalAccountStore.upsertAccount(application, localAccount);
        }
        if (needInviteCode()) {
            InviteCodeManager.getInstance().requestInviteCodes(application);
        }
        RecentResourceSync.getInstance().syncRecentResources(application);
        // ChatManager is created here, ahead of push and the background DAO work, and is asked to
        // log in to IM only after those.
        ChatManager.getInstance(application);
        PushMessageHandler.getInstance().start(application);
        initManagers();
        ChatManager.getInstance(application).loginIm();
        // The reminder and chat senders start with the current puid, and onFinish2 stops both.
        RemindSender.start(application, AccountManager.getInstance().getCurrentAccount().getPuid());
        ChatMessageSender.start(application, AccountManager.getInstance().getCurrentAccount().getPuid());
        ReaderInitializer.init(application);

        NBSAppAgent.setUserIdentifier(AccountManager.getInstance().getCurrentAccount().getPuid());

        MobclickAgent.onProfileSignIn(AccountManager.getInstance().getCurrentAccount().getPuid());

        CookieVerifier.getInstance().verifyCookie();

        // The privacy policy check runs only when this login was automatic.
        if (LoginMethodHelper.getInstance().isAutoLogin()) {
            PrivacyPolicyHelper.check(application);
        }
    }

    @Override
    public void onError6() {
    }

    /**
     * Prepares one task on TaskExecutor and executes it right away. Inside that task, note book
     * setup, note user id repair and the search history puid update run in that order, and
     * onStart3 returns without waiting for them.
     */
    private void initManagers() {
        TaskExecutor.getInstance().prepare(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                NoteBookDao.getInstance(application).init();
                NoteDao.getInstance(application).fixUserIds();
                SearchHistoryDao.getInstance(application).updatePuid();
                return null;
            }
        }).execute();
    }
}
