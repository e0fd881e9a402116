/*
 * Keeps one shared account state for the app: the logged-in account cached from AccountPrefs, or a
 * guest placeholder, the loggingIn guard, and registries of owner-bound listeners, dialogs, tasks
 * and callbacks. The password, cookie, switch, form and sync paths set loggingIn under the
 * AccountManager.class lock and hand a callback object to PassportApi. onLoginSuccess or
 * onLoginSuccessUi then stores the account, clears loggingIn, notifies listeners and fires the
 * waiting ConfirmCallback once. Logout clears stored data and notifies listeners before and after
 * it does so. The register methods tie each entry to a LifecycleOwner and drop it on ON_DESTROY,
 * and getOrCreateInstance must run before getInstance returns anything but null.
 */
package com.elnoren.study.account;

import android.annotation.SuppressLint;
import android.app.Application;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;

import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.AccountInfo;
import com.elnoren.study.account.model.AccountInfoMerge;
import com.elnoren.study.account.model.AccountPublic;
import com.elnoren.study.account.model.Controlinfo;
import com.elnoren.study.account.model.CxFanya;
import com.elnoren.study.account.model.CxOpac;
import com.elnoren.study.account.model.Mirror;
import com.elnoren.study.account.model.MsAccount;
import com.elnoren.study.account.model.MsInfo;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.elnoren.study.account.model.UnitConfigInfoPublic;
import com.elnoren.study.account.old.CookieResetInfo;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.cache.store.Logger2;
import app.clipboard.PrefsHelper;
import account.AccountAction;
import app.core.login.account.AccountDialog;
import app.core.login.account.AccountListener;
import app.core.login.account.AccountLoginCallback;
import account.AccountMatcher;
import account.AccountNavigator;
import account.AccountPrefs;
import account.AccountStateListener;
import account.ConfirmCallback;
import app.core.login.account.CookieStore;
import app.core.account.callback.LoginCallback;
import account.MsAccountMatcher;
import account.PassportApi;
import app.core.login.account.PassportResultCallback;
import app.core.login.account.PassportState;
import app.core.login.account.PendingCallback;
import app.core.login.account.SessionLoginCallback;
import app.core.login.account.SwitchLoginCallback;
import app.core.login.account.SyncScheduler;
import app.core.login.account.SyncTask;
import app.core.login.account.UrlBuilder;
import app.core.login.account.UrlLoginCallback;
import app.core.login.account.VersionProvider;
import app.cookie.CookieDomainStore;
import app.json.GsonFactory;
import app.util.ResultCallable;
import app.core.util.lang.StringUtil;
import app.util.TaskRunner;
import app.util.ThrowingRunnable;
import app.core.util.net.CookieWriter;
import app.net.http.CookieHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 账户管理器，统一进行用户的登录、注销操作。
 */
@SuppressLint("RestrictedApi")
@NBSInstrumented
public class AccountManager {

    /** 账户管理器单例对象 */
    public static AccountManager INSTANCE;

    /** 游客账户名称 */
    public static final String GUEST_NAME = "guest";
    /**
     * Guest identity values that getGuestAccount copies into the placeholder account; isGuest does
     * not compare against these constants, it only checks uid and puid for null or empty.
     */
    public static final String GUEST_UID = "";
    public static final String GUEST_PUID = "";
    public static final String GUEST_FID = "";
    
    /**
     * Cookie-count threshold: a count above 3 at the fixed SSO URL keeps the stored account in
     * clearOldAccountDataIfNeeded and lets syncAccount go ahead, while 3 or fewer takes the other
     * branch.
     */
    public final static int UNIT_THRESHOLD = 3;
    
    public static final String TAG = "AccountManager";

    /**
     * Values of PassportParams.loginBy that pick the branch in doLogin: an account login through
     * loginWithCode, a cookie string saved and then exchanged through loginWithResult, or switch
     * data sent through loginWithToken.
     */
    public static final int LOGIN_BY_ACCOUNT = 0;
    public static final int LOGIN_BY_COOKIES = 1;
    public static final int LOGIN_BY_SWITCH = 2;

    /**
     * Kept from loginWithSession; its lifecycle observer clears it on destroy only if it is still
     * the same object, so a newer session login keeps its own callback.
     */
    public PendingCallback pendingCallback;
    /**
     * Runs once after the next successful login. Set by confirmAccount, requireLogin and
     * loginByUrlType; fired and then cleared by onLoginSuccess and onLoginSuccessUi; also cleared
     * by logout, handleNotLoggedIn, loginWithParams, openWebPage, openWebUrl and
     * clearLoginCallback.
     */
    public ConfirmCallback loginCallback;
    public Application application;
    public PassportApi passportClient;
    public SyncScheduler syncScheduler;
    public AccountNavigator uiHandler;
    /**
     * Per-owner listeners reached by the dispatch methods; this is a HashMap, so the notification
     * order is not the registration order, unlike the two LinkedHashMaps below.
     */
    public Map<LifecycleOwner, AccountStateListener> lifecycleCallbacks = new HashMap<>();
    /**
     * Keyed by owner in insertion order; putting a new value for an owner that is already present
     * replaces the value but keeps the owner's original position.
     */
    public LinkedHashMap<LifecycleOwner, AccountDialog> dialogs = new LinkedHashMap<>();
    public LinkedHashMap<LifecycleOwner, AccountAction> pendingTasks = new LinkedHashMap<>();
    /**
     * Cookie strings queued by clearOldAccountDataIfNeeded when no account is stored;
     * flushPendingCookies writes them out and empties the list.
     */
    public List<String> pendingCookies = new ArrayList<>();
    /**
     * The most recent sync started by syncAccount, kept so that later syncAccount(true) calls can
     * still raise its ignoreIntervalLimit.
     */
    public SyncTask syncTask;
    public VersionProvider versionProvider;
    /**
     * Checked by isVersionSupported. It stays "1.0" when no VersionProvider is given, as with
     * create; "1.0" parses as major version 1, below 4, so the old-data cleanup runs.
     */
    public String appVersion = "1.0";

    /**
     * Cached result of isLoginVerified: once true, it is returned without reading storage until
     * resetLoginVerified sets it back to false.
     */
    public boolean loginVerified;
    /**
     * Shared with the login callbacks; it is reset and given the caller's LoginCallback before
     * each password, cookie, switch or form login.
     */
    public PassportState passportState;
    /**
     * Reset at the start of each loginWithSession, then passed to SessionLoginCallback.
     */
    public CookieStore cookieStore;

    /** 当前缓存在内存中的账户信息 */
    public Account cachedAccount;
    /**
     * Built lazily by getMsAccount; reloadAccount sets it to null so that it is rebuilt for
     * whichever account is loaded next.
     */
    public MsAccount msAccount;
    /** 账户游客模式的默认对象 */
    public Account guestAccount;
    /**
     * Set when clearOldAccountDataIfNeeded queues cookies while no account is stored. It lets the
     * next syncAccount go ahead without a stored account, and syncAccount clears it.
     */
    public boolean needRefresh;
    /**
     * A single slot, told when logout finishes; registerAccountListener replaces any earlier
     * listener.
     */
    public AccountListener accountListener;

    /**
     * Preference file and key that mark the old-data cleanup as done, so the cleanup does not run
     * again while that flag stays set.
     */
    public static final String PREF_CLEAR_OLD_ACCOUNT_DATA = "clearOldAccountData";
    public static final String PREF_CLEAN_KEY = "clean5";

    /**
     * Only builds the helpers this manager owns and reads no stored data; the cleanup runs from
     * getOrCreateInstance right after construction.
     */
    public AccountManager(Application application, AccountNavigator uiHandler, VersionProvider versionProvider) {
        this.application = application;
        this.uiHandler = uiHandler;
        this.versionProvider = versionProvider;
        passportState = new PassportState();
        cookieStore = new CookieStore();
        syncScheduler = new SyncScheduler();
        passportClient = new PassportApi();
    }

    /**
     * 清除可能影响账户的数据
     */
    private synchronized void clearOldAccountDataIfNeeded() {
        // appVersion is refreshed only when a provider exists; otherwise the default value is
        // checked.
        if(versionProvider != null){
            appVersion = versionProvider.getVersion();
        }
        if (!isVersionSupported(appVersion)) {
            return;
        }
        if (PrefsHelper.get(application, PREF_CLEAR_OLD_ACCOUNT_DATA).getBoolean(PREF_CLEAN_KEY, false)) {
            return;
        }
        // The done flag is written before any cleanup step, so a step that throws later still
        // leaves the cleanup marked done and it is not retried.
        PrefsHelper.get(application, PREF_CLEAR_OLD_ACCOUNT_DATA).edit().putBoolean(PREF_CLEAN_KEY, true).apply();
        // Starts from an empty queue and no forced refresh, so only what this run finds decides
        // their values.
        pendingCookies.clear();
        needRefresh = false;

        // clearDatabase stays true unless a stored account still has more than UNIT_THRESHOLD
        // cookies at the SSO URL. With 5 cookies the account and the cookie files are kept; with
        // 2, the stored puid and all account prefs are cleared.
        boolean clearDatabase = true;
        Account currentAccount = AccountPrefs.getAccount(application);
        if (currentAccount != null) {
            if (CookieHelper.getCookieList("https://sso.studyapp.example/").size() > UNIT_THRESHOLD) {
                clearDatabase = false;
            } else {
                AccountPrefs.removePuid(application);
                AccountPrefs.clearAll(application);
            }
        } else {
            // With no stored account, a cookie list of more than UNIT_THRESHOLD entries is queued
            // for flushPendingCookies and needRefresh forces the next sync. For example, 4 entries
            // are queued and 3 are dropped.
            List<String> cookieNames = CookieDomainStore.getCookieDomains(application);
            if (cookieNames.size() > UNIT_THRESHOLD) {
                pendingCookies.addAll(cookieNames);
                needRefresh = true;
            }
        }
        // The cookie domain store is emptied in every branch; the entries worth keeping were
        // already copied into pendingCookies above.
        CookieDomainStore.clearCookies(application);

        // A stored account with enough cookies stops here, so the cookie files are not touched.
        if (!clearDatabase) {
            return;
        }

        // For both cookie files it records whether the file existed, and for the main file also
        // whether it was readable and writable. It records whether each deletion succeeded, plus
        // the time both as milliseconds and as a formatted date.
        CookieResetInfo info = new CookieResetInfo();
        try {
            File cookieFile = new File("/data/data/com.studyapp.mobile/app_webview/Cookies");
            boolean cookiesExist = cookieFile.exists();
            info.setCookiesExist(cookiesExist);
            info.setCookiesCanRead(cookieFile.canRead());
            info.setCookiesCanWrite(cookieFile.canWrite());
            File journalFile = new File("/data/data/com.studyapp.mobile/app_webview/Cookies-journal");
            boolean journalExists = journalFile.exists();
            info.setCookiesJournalExist(journalExists);
            if (cookiesExist) {
                info.setCookiesDeleted(cookieFile.delete());
            }
            if (journalExists) {
                info.setCookiesJournalDeleted(journalFile.delete());
            }
            long time = System.currentTimeMillis();
            info.setTime(time);
            info.setDate(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(time)));
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            PrefsHelper
                    .get(application, PREF_CLEAR_OLD_ACCOUNT_DATA)
                    .edit()
                    .putString(PREF_DELETE_COOKIES, GsonFactory.toJson(info))
                    .apply();
        }
    }

    /**
     * Key under which the JSON record of the cookie-file deletion is saved.
     */
    public static final String PREF_DELETE_COOKIES = "deleteCookies";

    /**
     * 获取账户管理器单例对象
     *
     * @return 账户管理器
     */
    public static AccountManager getInstance() {
        // Null until getOrCreateInstance or create has run.
        return INSTANCE;
    }

    /**
     * 创建账户管理器单例对象。
     */
    public static AccountManager create(Application application, AccountNavigator uiHandler) {
        // Passes no VersionProvider. appVersion therefore keeps its default for the cleanup check,
        // and syncAccount skips its session check, which needs a provider.
        return getOrCreateInstance(application, uiHandler, null);
    }

    public static AccountManager getOrCreateInstance(Application application, AccountNavigator uiHandler, VersionProvider versionProvider) {
        // Checked once outside the lock and again inside it, so only the first of two racing
        // callers constructs the instance and runs the cleanup. Later calls ignore their arguments
        // and return the existing instance.
        if (INSTANCE == null) {
            synchronized (AccountManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AccountManager(application, uiHandler, versionProvider);
                    INSTANCE.clearOldAccountDataIfNeeded();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 获取游客默认的账户信息。用于未登录时账户信息的初始化。
     *
     * @return 表示当前用户的账户对象
     */
    private Account getGuestAccount() {
        // Created once and reused, so every guest fallback returns the same object.
        if (guestAccount == null) {
            guestAccount = new Account();
            guestAccount.setUid(GUEST_UID);
            guestAccount.setPuid(GUEST_PUID);
            guestAccount.setFid(GUEST_FID);
            guestAccount.setName(GUEST_NAME);
        }
        return guestAccount;
    }

    /**
     * 执行所有已注册的任务
     */
    @MainThread
    private void runPendingTasks() {
        // Walks a copy, so a task that registers or unregisters tasks does not change the map
        // being iterated. Each task is handed separately to TaskRunner.runQuietly, in registration
        // order.
        LinkedHashMap<LifecycleOwner, AccountAction> copy = new LinkedHashMap<>(pendingTasks);
        for (Map.Entry<LifecycleOwner, AccountAction> item : copy.entrySet()) {
            final AccountAction action = item.getValue();
            if (action == null) {
                continue;
            }
            TaskRunner.runQuietly(new ThrowingRunnable() {
                @Override
                public void run() throws Throwable {
                    action.run();
                }
            });
        }
    }

    /**
     * 从本地存储中重新同步账户信息到内存。
     *
     * @see #getCurrentAccount()
     */
    public void reloadAccount() {
        // Both caches are cleared first, so getCurrentAccount reads AccountPrefs again (falling
        // back to the guest account) and getMsAccount rebuilds from that account.
        cachedAccount = null;
        msAccount = null;
        cachedAccount = getCurrentAccount();
    }

    /**
     * 登录完成后通知已注册的账户状态监听，并记录耗时
     */
    @MainThread
    public void dispatchPause() {
        // Called by onLoginSuccessUi and calls each listener's onLoginSuccessUi. It loops over a
        // copy so a listener may unregister itself, and logs the owner's class with the elapsed
        // milliseconds of its call.
        LinkedHashMap<LifecycleOwner, AccountStateListener> lifecycleCallbacks = new LinkedHashMap<>(this.lifecycleCallbacks);
        for (final Map.Entry<LifecycleOwner, AccountStateListener> item : lifecycleCallbacks.entrySet()) {
            final AccountStateListener lifecycleCallback = item.getValue();
            if (lifecycleCallback != null) {
                long start = SystemClock.elapsedRealtime();
                TaskRunner.runQuietly(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        lifecycleCallback.onLoginSuccessUi();
                    }
                });
                long end = SystemClock.elapsedRealtime();
                Logger2.getLogger().d(TAG, "AccountManager: " + item.getKey().getClass().getSimpleName() + "(" + (end - start) + ")");
            }
        }
    }

    /**
     * 登录完成后通知已注册的账户状态监听，并记录耗时
     */
    @MainThread
    public void dispatchResume() {
        // Called by onLoginSuccess; it runs the same timed loop as dispatchPause but calls each
        // listener's onLoginSuccess.
        LinkedHashMap<LifecycleOwner, AccountStateListener> lifecycleCallbacks = new LinkedHashMap<>(this.lifecycleCallbacks);
        for (final Map.Entry<LifecycleOwner, AccountStateListener> item : lifecycleCallbacks.entrySet()) {
            final AccountStateListener lifecycleCallback = item.getValue();
            if (lifecycleCallback != null) {
                long start = SystemClock.elapsedRealtime();
                TaskRunner.runQuietly(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        lifecycleCallback.onLoginSuccess();
                    }
                });
                long end = SystemClock.elapsedRealtime();
                Logger2.getLogger().d(TAG, "AccountManager: " + item.getKey().getClass().getSimpleName() + "(" + (end - start) + ")");
            }
        }
    }

    /**
     * 注销前通知已注册的账户状态监听
     */
    @MainThread
    public void dispatchStop() {
        // Run by logout before stored data is cleared, calling onBeforeLogout over a copy of the
        // registrations; unlike the login dispatches, it does not time the calls.
        LinkedHashMap<LifecycleOwner, AccountStateListener> lifecycleCallbacks = new LinkedHashMap<>(this.lifecycleCallbacks);
        for (Map.Entry<LifecycleOwner, AccountStateListener> item : lifecycleCallbacks.entrySet()) {
            final AccountStateListener lifecycleCallback = item.getValue();
            if (lifecycleCallback != null) {
                TaskRunner.runQuietly(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        lifecycleCallback.onBeforeLogout();
                    }
                });
            }
        }
    }

    /**
     * 注销后通知已注册的账户状态监听
     */
    @MainThread
    public void dispatchStart() {
        // Run by logout after the data is cleared, calling onLogout on each listener.
        LinkedHashMap<LifecycleOwner, AccountStateListener> lifecycleCallbacks = new LinkedHashMap<>(this.lifecycleCallbacks);
        for (Map.Entry<LifecycleOwner, AccountStateListener> item : lifecycleCallbacks.entrySet()) {
            final AccountStateListener lifecycleCallback = item.getValue();
            if (lifecycleCallback != null) {
                TaskRunner.runQuietly(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        lifecycleCallback.onLogout();
                    }
                });
            }
        }
    }

    /**
     * Returns null when no navigator was given.
     */
    public Intent getUiIntent() {
        if (uiHandler != null) {
            return uiHandler.createLoginIntent();
        }
        return null;
    }

    /**
     * 完成登录，执行登录后回调。
     */
    public void onLoginSuccess(Account account) {
        Logger2.getLogger().d(TAG, "login success");
        // 关闭所有对话框
        getInstance().dismissDialogs();
        // 补充可能为空的数据
        if (account.getUnitConfigInfo() == null) {
            account.setUnitConfigInfo(new UnitConfigInfo());
        }
        if (account.getAccountInfo() == null) {
            account.setAccountInfo(new AccountInfo());
        }
        if (account.getAccountInfo().getCx_fanya() == null) {
            account.getAccountInfo().setCx_fanya(new CxFanya());
        }
        if (account.getControlinfo() == null) {
            account.setControlinfo(new Controlinfo());
        }
        // 更新账户数据
        AccountPrefs.saveAccountJson(application, GsonFactory.toJson(account));
        AccountPrefs.savePuid(application, account.getPuid());
        reloadAccount();

        // loggingIn is cleared before listeners run, so a listener may start another login or
        // sync. The waiting ConfirmCallback fires after the listeners and is then dropped, so it
        // runs at most once.
        getInstance().setLoggingIn(false);
        dispatchResume();
        Logger2.getLogger().d(TAG, "login completed");

        if (loginCallback != null) {
            loginCallback.onConfirm();
        }
        loginCallback = null;
    }

    /**
     * 完成登录，执行登录后回调。
     */
    public void onLoginSuccessUi(Account account) {
        // Same steps as onLoginSuccess, except that listeners are reached through dispatchPause
        // and their onLoginSuccessUi.
        Logger2.getLogger().d(TAG, "login success");
        // 关闭所有对话框
        getInstance().dismissDialogs();
        // 补充可能为空的数据
        if (account.getUnitConfigInfo() == null) {
            account.setUnitConfigInfo(new UnitConfigInfo());
        }
        if (account.getAccountInfo() == null) {
            account.setAccountInfo(new AccountInfo());
        }
        if (account.getAccountInfo().getCx_fanya() == null) {
            account.getAccountInfo().setCx_fanya(new CxFanya());
        }
        if (account.getControlinfo() == null) {
            account.setControlinfo(new Controlinfo());
        }
        // 更新账户数据
        AccountPrefs.saveAccountJson(application, GsonFactory.toJson(account));
        AccountPrefs.savePuid(application, account.getPuid());
        reloadAccount();

        getInstance().setLoggingIn(false);
        dispatchPause();
        Logger2.getLogger().d(TAG, "login completed");

        if (loginCallback != null) {
            loginCallback.onConfirm();
        }
        loginCallback = null;
    }

    /**
     * 处理未登录情况。
     */
    @MainThread
    public void handleNotLoggedIn() {
        // Drops any waiting callback first, so nothing runs after a login started from here. The
        // login page opens only while isLoginVerified is false and a navigator exists.
        loginCallback = null;
        if (isLoginVerified()) {
            return;
        }
        if (uiHandler != null) {
            uiHandler.openLogin();
        }
    }

    /**
     * 重置登录验证状态
     */
    public void resetLoginVerified() {
        // Removing the stored puid makes the storage match in isLoginVerified fail, so the flag
        // does not turn true again until a new puid is saved.
        AccountPrefs.removePuid(application);
        loginVerified = false;
    }

    /**
     * 设置登录状态
     */
    public void setLoggingIn(boolean loggingIn) {
        // Guard read by doLogin, loginWithParams, syncByUrl and syncAccount; within this class,
        // only the two success handlers set it back to false.
        this.loggingIn = loggingIn;
    }

    public PendingCallback getPendingCallback() {
        return pendingCallback;
    }

    /**
     * A guest gets an empty AccountPublic. Otherwise selected profile fields are copied, and each
     * unit config is reduced to fid, school name and uname, giving an empty list when the account
     * has none.
     */
    public AccountPublic getPublicAccount() {
        AccountPublic publicAccount = new AccountPublic();
        if (!isGuest()) {
            Account current = getCurrentAccount();
            publicAccount.setName(current.getName());
            publicAccount.setNick(current.getNick());
            publicAccount.setDept(current.getDept());
            publicAccount.setPic(current.getPic());
            publicAccount.setSex(current.getSex());
            publicAccount.setSchoolname(current.getSchoolname());
            publicAccount.setRoleid(current.getRoleid());
            publicAccount.setDxfid(current.getDxfid());
            publicAccount.setFid(current.getFid());
            publicAccount.setInvitecode(current.getInvitecode());
            publicAccount.setPuid(current.getPuid());
            publicAccount.setUid(current.getUid());
            publicAccount.setUname(current.getUname());
            List<UnitConfigInfoPublic> unitInfos2 = new ArrayList<>();
            List<UnitConfigInfo> unitInfos = current.getUnitConfigInfos();
            if (unitInfos != null) {
                for (UnitConfigInfo ui : unitInfos) {
                    UnitConfigInfoPublic ui2 = new UnitConfigInfoPublic();
                    ui2.setFid(ui.getFid());
                    ui2.setSchoolname(ui.getSchoolname());
                    ui2.setUname(ui.getUname());
                    unitInfos2.add(ui2);
                }
            }
            publicAccount.setUnitConfigInfos(unitInfos2);
        }
        return publicAccount;
    }

    public PassportState getPassportState() {
        return passportState;
    }

    public AccountNavigator getUiHandler() {
        return uiHandler;
    }

    public AccountListener getAccountListener() {
        return accountListener;
    }

    /**
     * maintype decides first: 1 returns the email and 2 the phone, even when empty. Any other
     * value tries uname, then email, then phone and takes the first non-empty one; maintype 0 with
     * an empty uname and a set email returns the email.
     */
    public String getLoginDisplayName() {
        if (isGuest()) {
            return "";
        }
        Account account = getCurrentAccount();
        if (account.getMaintype() == 1) {
            return account.getEmail();
        }
        if (account.getMaintype() == 2) {
            return account.getPhone();
        }
        if (StringUtil.isNotEmpty(account.getUname())) {
            return account.getUname();
        }
        if (StringUtil.isNotEmpty(account.getEmail())) {
            return account.getEmail();
        }
        if (StringUtil.isNotEmpty(account.getPhone())) {
            return account.getPhone();
        }
        return "";
    }

    /**
     * A non-empty unit list is searched in order for the first config whose mirror has all its
     * domains. Only a null or empty list falls back to the single unitConfigInfo, and null is
     * returned when nothing qualifies.
     */
    public UnitConfigInfo getActiveUnitConfig() {
        List<UnitConfigInfo> unitConfigList = getCurrentAccount().getUnitConfigInfos();
        if (unitConfigList == null || unitConfigList.isEmpty()) {
            UnitConfigInfo unitConfig = getCurrentAccount().getUnitConfigInfo();
            if (hasValidMirror(unitConfig)) {
                return unitConfig;
            }
            return null;
        }
        for (UnitConfigInfo unitConfig : unitConfigList) {
            if (hasValidMirror(unitConfig)) {
                return unitConfig;
            }
        }
        return null;
    }

    /**
     * Synchronized so concurrent callers build the cached MsAccount once. It joins the wfwfid of
     * the MsInfo stored under the account's puid with the account's fid, puid and nick.
     */
    public synchronized MsAccount getMsAccount() {
        if (msAccount == null) {
            Account account = getCurrentAccount();
            if (account != null) {
                MsInfo ms = AccountPrefs.getMsInfo(application, account.getPuid());
                msAccount = new MsAccount();
                msAccount.setWfwfid(ms.getWfwfid());
                msAccount.setFid(account.getFid());
                msAccount.setPuid(account.getPuid());
                msAccount.setNick(account.getNick());
            }
        }
        return msAccount;
    }

    /**
     * Copies and clears the queue under the lock before writing, so each queued cookie is written
     * once even if this is called again; an empty queue writes nothing.
     */
    public synchronized void flushPendingCookies() {
        List<String> items = new ArrayList<>();
        items.addAll(pendingCookies);
        pendingCookies.clear();
        if (!items.isEmpty()) {
            CookieHelper.setCookies("https://sso.studyapp.example/", items);
        }
    }

    /**
     * 账户是否已经绑定泛雅账号
     */
    public boolean isFanyaBound() {
        return isBoundAccount(2);
    }

    /**
     * 账户是否已经绑定图书馆账号
     */
    public boolean isOpacBound() {
        return isBoundAccount(1);
    }

    /**
     * 判断当前是否为游客模式。
     *
     * @return true 当前状态表示游客登录
     */
    public boolean isGuest() {
        // getCurrentAccount always returns an account, falling back to the guest one, so this only
        // tests whether uid or puid is null or empty.
        Account account = getCurrentAccount();
        return account.getUid() == null
                || account.getPuid() == null
                || Objects.equals(account.getUid(), "")
                || Objects.equals(account.getPuid(), "");
    }

    /**
     * 判断当前用户是否经过登录验证。
     *
     * @return true 表示正确登录
     */
    public boolean isLoginVerified() {
        // The stored puid must be non-empty and equal to the puid inside the stored account, and a
        // match is cached in loginVerified. While a login runs, false is returned unless a match
        // was already cached.
        if (loginVerified) {
            return true;
        }
        if (isLoggingIn()) {
            return false;
        }
        String puid = AccountPrefs.getPuid(application);
        if (StringUtil.isNotEmpty(puid)) {
            Account account = AccountPrefs.getAccount(application);
            if (account != null && Objects.equals(account.getPuid(), puid)) {
                loginVerified = true;
                return true;
            }
        }
        return false;
    }

    /**
     * 判断泛雅平台登录状态
     */
    public boolean isFanyaLoggedIn() {
        return hasLoginIdFlag(2);
    }

    /**
     * 判断图书馆平台登录状态
     */
    public boolean isOpacLoggedIn() {
        return hasLoginIdFlag(1);
    }

    /**
     * 检查是否正在登录中
     *
     * @return true 表示正在登录
     */
    public boolean isLoggingIn() {
        return loggingIn;
    }
    /**
     * Read by the login paths once before and once inside the AccountManager.class lock; see
     * setLoggingIn.
     */
    public boolean loggingIn;

    /**
     * 检查当前账号是否已绑定机构，并且已生效。
     *
     * @return true 表示当前用户已绑定机构
     */
    public boolean hasActiveUnit() {
        // Uses the same search as getActiveUnitConfig and reports whether that search would find a
        // config.
        List<UnitConfigInfo> unitConfigList = getCurrentAccount().getUnitConfigInfos();
        if (unitConfigList == null || unitConfigList.isEmpty()) {
            UnitConfigInfo unitConfig = getCurrentAccount().getUnitConfigInfo();
            return hasValidMirror(unitConfig);
        }
        for (UnitConfigInfo unitConfig : unitConfigList) {
            if (hasValidMirror(unitConfig)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 注销当前账户
     */
    public void logout() {
        // Three separate runQuietly calls run in order. First listeners hear onBeforeLogout while
        // the account is still stored. Then verification, stored data, the cache and cookies are
        // cleared, and finally onLogout and the account listener's onLogoutFinished run.
        loginCallback = null;
        TaskRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                dispatchStop();
            }
        });
        TaskRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                resetLoginVerified();
                AccountPrefs.clearAll(application);
                // Reloading after clearAll makes the cache read storage again, so later
                // getCurrentAccount calls see what is left after clearing.
                reloadAccount();
                CookieHelper.removeAllCookies2(null);
            }
        });
        TaskRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                dispatchStart();
                AccountListener listener = accountListener;
                if (listener != null) {
                    listener.onLogoutFinished();
                }
            }
        });
    }

    @MainThread
    public void registerLifecycleCallback(LifecycleOwner owner, AccountStateListener lifecycleCallback) {
        // Null or destroyed owners and null listeners are ignored. Only the first registration for
        // an owner adds an observer; later ones just replace the listener, and ON_DESTROY removes
        // both the entry and the observer.
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || lifecycleCallback == null) {
            return;
        }
        if (!lifecycleCallbacks.containsKey(owner)) {
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        unregisterLifecycleCallback(source);
                        source.getLifecycle().removeObserver(this);
                    }
                }
            });
        }
        lifecycleCallbacks.put(owner, lifecycleCallback);
    }

    @MainThread
    public void unregisterLifecycleCallback(LifecycleOwner owner) {
        lifecycleCallbacks.remove(owner);
    }

    /**
     * Reads the stored account again and then runs the action, unless the owner is destroyed.
     */
    @MainThread
    public void loadAccount(LifecycleOwner owner, final AccountAction action) {
        // The reload happens even when the action is then skipped for a null or destroyed owner.
        reloadAccount();
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || action == null) {
            return;
        }
        action.run();
    }

    /**
     * Runs the callback at once for a verified login; otherwise keeps it for the login success
     * and opens the login page.
     */
    @MainThread
    public void confirmAccount(LifecycleOwner owner, ConfirmCallback callback) {
        // A waiting callback replaces any earlier one. Without a navigator nothing opens, and the
        // callback waits for a login started elsewhere.
        if (isLoginVerified()) {
            if (callback != null) {
                callback.onConfirm();
            }
            return;
        }
        loginCallback = callback;
        if (uiHandler != null) {
            uiHandler.openLogin();
        }
    }

    @MainThread
    public void registerPendingTask(LifecycleOwner owner, AccountAction task) {
        // Same owner rules as registerLifecycleCallback; runPendingTasks runs these tasks when
        // updateAccount saves a matching account.
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || task == null) {
            return;
        }
        if (!pendingTasks.containsKey(owner)) {
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        unregisterTask(source);
                        source.getLifecycle().removeObserver(this);
                    }
                }
            });
        }
        pendingTasks.put(owner, task);
    }

    @MainThread
    public void unregisterTask(LifecycleOwner owner) {
        pendingTasks.remove(owner);
    }

    /**
     * Unlike the other registries, each call adds a new observer. Registering again for an owner
     * replaces its dialog, and ON_DESTROY removes the owner's entry.
     */
    public void registerDialog(LifecycleOwner owner, AccountDialog dialog) {
        if (owner == null || dialog == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        dialogs.put(owner, dialog);
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    dialogs.remove(source);
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
    }

    public void dismissDialogs() {
        // Each dialog is dismissed through runQuietly and then all entries are dropped; the
        // observers stay attached, and their later removal finds nothing.
        for (final AccountDialog dialog : dialogs.values()) {
            if (dialog != null) {
                TaskRunner.runQuietly(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        dialog.dismiss();
                    }
                });
            }
        }
        dialogs.clear();
    }

    @MainThread
    public void loginWithPassword(LifecycleOwner owner, String account, String region, String password, LoginCallback callback) {
        // Password login with no fid and loginType 1.
        loginWithCountryAccount(owner, null, account, region, password, callback);
    }

    @MainThread
    public void loginWithFidAccount(LifecycleOwner owner, String account, String region, String password, LoginCallback callback) {
        // Delegates with a null fid and ends with loginType 2.
        loginWithFidAccount(owner, null, account, region, password, callback);
    }

    @MainThread
    public void loginWithCountryAccount(LifecycleOwner owner, @Nullable String fid, String account, String countryCode, String password, LoginCallback callback) {
        // loginBy is not set here, so doLogin takes its account branch only when the value
        // PassportParams starts with equals LOGIN_BY_ACCOUNT.
        PassportParams params = new PassportParams();
        params.fid = fid;
        params.account = account;
        params.countryCode = countryCode;
        params.password = password;
        params.loginType = 1;
        doLogin(owner, params, callback);
    }

    @MainThread
    public void loginWithFidAccount(LifecycleOwner owner, @Nullable String fid, String account, String countryCode, String password, LoginCallback callback) {
        PassportParams params = new PassportParams();
        params.account = account;
        params.countryCode = countryCode;
        params.password = password;
        params.loginType = 2;
        doLogin(owner, params, callback);
    }

    public void loginByUrl(String url, LifecycleOwner owner, ConfirmCallback callback) {
        // Uses completion action 2.
        loginByUrlType(url, 2, owner, callback);
    }

    /**
     * 打开地址进行登录认证。
     */
    public void loginByUrlType(String url, int onCompletedAction, LifecycleOwner owner, ConfirmCallback callback) {
        // Skipped for a null or destroyed owner or an empty url. The callback waits for
        // onLoginSuccess and is cleared on destroy only if still current, so a later flow's
        // callback survives. uiHandler is used here without a null check.
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || StringUtil.isEmpty(url)) {
            return;
        }
        loginCallback = callback;
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    ConfirmCallback thisCallback = callback;
                    if (loginCallback == thisCallback) {
                        loginCallback = null;
                    }
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
        uiHandler.openCertificationWithMethod(url, onCompletedAction);
    }

    /**
     * Does not touch loggingIn, so it can start while another login runs. The cookie store is
     * reset before the verify-code request, so SessionLoginCallback starts from an empty store.
     */
    public void loginWithSession(LifecycleOwner owner, String account, String region, String sessionToken, PendingCallback callback) {
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        pendingCallback = callback;
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    PendingCallback thisCallback = callback;
                    if (pendingCallback == thisCallback) {
                        pendingCallback = null;
                    }
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
        cookieStore.reset();
        passportClient.requestVerifyCode(
                account,
                region,
                sessionToken,
                new SessionLoginCallback(application, cookieStore)
        );
    }

    public void loginWithParams(LifecycleOwner owner, Map<String, String> params, LoginCallback callback) {
        // Rejected while another login runs. This observer only detaches itself, whereas the one
        // in doLogin also drops the passport callback on destroy.
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || isLoggingIn()) {
            return;
        }
        loginCallback = null;
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
        // Checked again outside and inside the class lock, so of two callers that pass the first
        // check, only one sets the flag and sends the form.
        if (isLoggingIn()) {
            return;
        }
        synchronized (AccountManager.class) {
            if (isLoggingIn()) {
                return;
            }
            // State is reset before the callback is stored, and all cookies are removed before the
            // form is posted, so the new login starts without old cookies.
            passportState.reset();
            setLoggingIn(true);
            CookieHelper.removeAllCookies2(null);
            passportState.setCallback(callback);
            passportClient.loginWithFormParams(
                    params,
                    new AccountLoginCallback(application, passportState)
            );
        }
    }

    public void loginWithCookies(LifecycleOwner owner, String cookies, LoginCallback callback) {
        // Cookie login: the raw string travels in Params2 and is parsed by doLogin.
        PassportParams params = new PassportParams();
        params.loginBy = LOGIN_BY_COOKIES;
        PassportParams.Params2 params2 = new PassportParams.Params2();
        params2.cookies = cookies;
        params.params2 = params2;
        doLogin(owner, params, callback);
    }

    public void loginBySwitch(LifecycleOwner owner, String data, LoginCallback callback) {
        // Switch login: the data reaches PassportApi.loginWithToken through Params3.
        PassportParams params = new PassportParams();
        params.loginBy = LOGIN_BY_SWITCH;
        PassportParams.Params3 params3 = new PassportParams.Params3();
        params3.switchInfo = data;
        params.params3 = params3;
        doLogin(owner, params, callback);
    }

    private void doLogin(LifecycleOwner owner, final PassportParams params, LoginCallback callback) {
        // Returns at once for a null or destroyed owner or a login already running. The observer,
        // added before the guarded block, clears the passport state's callback when the owner is
        // destroyed, so no result is sent to it.
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || isLoggingIn()) {
            return;
        }
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    getPassportState().setCallback((LoginCallback) null);
                }
            }
        });
        // Same double check as loginWithParams; the flag is set inside the class lock, so only one
        // caller proceeds.
        if (isLoggingIn()) {
            return;
        }
        synchronized (AccountManager.class) {
            if (isLoggingIn()) {
                return;
            }
            setLoggingIn(true);
            // All cookies are removed first; in the cookie branch the supplied cookies are saved
            // afterwards, and this order is what keeps them.
            CookieHelper.removeAllCookies2(null);
            passportState.setCallback(callback);
            passportState.reset();
            if (params.loginBy == LOGIN_BY_ACCOUNT) {
                passportClient.loginWithCode(
                        params.fid,
                        params.account,
                        params.countryCode,
                        params.password,
                        params.loginType,
                        new AccountLoginCallback(application, passportState, params.account)
                );
            } else if (params.loginBy == LOGIN_BY_COOKIES) {
                // The string is split on semicolons and each piece is parsed as an OkHttp cookie
                // for the SSO URL, so "a=1;b=2" gives two cookies and a null string saves an empty
                // list. The cookies are then exchanged through loginWithResult with a fixed ticket
                // URL.
                List<Cookie> list = new ArrayList<>();
                String cookieString = params.params2.cookies;
                String[] cookies = cookieString != null ? cookieString.split(";") : null;
                final HttpUrl url = HttpUrl.parse("https://sso.studyapp.example/");
                if (cookies != null) {
                    for (String string : cookies) {
                        Cookie cookie = Cookie.parse(url, string);
                        list.add(cookie);
                    }
                }
                new CookieWriter().saveCookies(url, list);
                PassportResult result = new PassportResult();
                result.setUrl("https://sso.studyapp.example/apis/login/userLogin.do");
                loginWithResult(result);
            } else if (params.loginBy == LOGIN_BY_SWITCH) {
                passportClient.loginWithToken(
                    params.params3.switchInfo,
                    new SwitchLoginCallback(application, passportState)
                );
            }
        }
    }

    public void loginWithResult(PassportResult result) {
        // Sends the result's URL to loginWithTicket, and the passport state receives the outcome;
        // no loggingIn check is made here.
        passportClient.loginWithTicket(result.getUrl(), new PassportResultCallback(application, passportState));
    }

    /**
     * 打开账户地址重新取回账户，完成后执行 onCompletedAction，如修改手机号、邮箱之后。
     *
     * @see #syncByUrl(String, int)
     */
    public void reloadAccount(String url, int onCompletedAction) {
        // Unlike handleBindStudentId, it passes an empty url straight on to syncByUrl.
        syncByUrl(url, onCompletedAction);
    }

    /**
     * 向手机号发送验证码；type 为 "voice" 时以语音播报，null 为短信。
     * 结果在主线程回调，owner 已销毁时不再回调。
     */
    public void sendValidCode(final LifecycleOwner owner, String phone, String countryCode, String type, final account.login.LoginCallback callback) {
        // onStart runs on the caller's thread before the request is sent; countrycode and type are
        // posted only when non-null.
        callback.onStart();
        okhttp3.FormBody.Builder form = new okhttp3.FormBody.Builder();
        form.add("phone", phone);
        if (countryCode != null) {
            form.add("countrycode", countryCode);
        }
        if (type != null) {
            form.add("type", type);
        }
        passportClient.post(PassportApi.passportUrl + "api/sendcaptcha", form, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, java.io.IOException e) {
                // A network failure reports the local failure text through deliver.
                deliver(application.getString(com.elnoren.mobile.R.string.login10_send_code_failed), false);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws java.io.IOException {
                // A result of 1 means success and reads msg; anything else reads errorMsg.
                // Unparseable JSON leaves success false and message null, so an empty body ends
                // with the local failure text.
                String body = response.body() == null ? "" : response.body().string();
                boolean success = false;
                String message = null;
                try {
                    org.json.JSONObject json = new org.json.JSONObject(body);
                    success = json.optInt("result") == 1;
                    message = success ? json.optString("msg", null) : json.optString("errorMsg", null);
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
                // The server's own text is shown; only an answer without one gets a local text.
                if (StringUtil.isEmpty(message)) {
                    message = application.getString(success ? com.elnoren.mobile.R.string.login10_send_code_success
                            : com.elnoren.mobile.R.string.login10_send_code_failed);
                }
                deliver(message, success);
            }

            private void deliver(final String message, final boolean success) {
                // Results are posted to the main thread and dropped if the owner has been
                // destroyed by then; owner must be non-null.
                PassportApi.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                            return;
                        }
                        if (success) {
                            callback.onSuccess(message);
                        } else {
                            callback.onError(message);
                        }
                    }
                });
            }
        });
    }

    /**
     * 学号绑定提示的结果：打开页面给出的地址（如忽略绑定的地址）重新取回账户，完成后执行 onCompletedAction。
     * 没有地址时不做任何事。
     */
    public void handleBindStudentId(String url, int onCompletedAction) {
        if (StringUtil.isEmpty(url)) {
            return;
        }
        syncByUrl(url, onCompletedAction);
    }

    public void syncByUrl(String url, int onCompletedAction) {
        // The scheduler is reset before the running-login check, so it is reset even when the
        // request is then skipped. onCompletedAction goes to UrlLoginCallback for use after the
        // session login.
        syncScheduler.reset();
        if (isLoggingIn()) {
            return;
        }
        synchronized (AccountManager.class) {
            if (isLoggingIn()) {
                return;
            }
            setLoggingIn(true);
            passportClient.loginBySession(url, new UrlLoginCallback(application, syncScheduler, onCompletedAction));
        }
    }

    /**
     * 清空登录回调引用。
     */
    public void clearLoginCallback() {
        loginCallback = null;
    }

    /**
     * 要求当前用户登录或已验证
     *
     * @param owner 绑定的生命周期
     * @param loginTask 校验后的后续事件
     */
    @MainThread
    public void requireLogin(LifecycleOwner owner, ConfirmCallback loginTask) {
        // Null or destroyed owners get nothing. A verified user runs the task at once and clears
        // any waiting callback. Otherwise the task waits for onLoginSuccess, is cleared on destroy
        // only if still current, and the login page opens through uiHandler without a null check.
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        if (isLoginVerified()) {
            loginCallback = null;
            if (loginTask != null) {
                loginTask.onConfirm();
            }
            return;
        }
        loginCallback = loginTask;
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    ConfirmCallback thisCallback = loginTask;
                    if (loginCallback == thisCallback) {
                        loginCallback = null;
                    }
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
        uiHandler.openLogin();

    }

    public void refreshAccount(){
        // Forces a sync that ignores the interval limit.
        syncAccount(true);
    }

    public void registerAccountListener(LifecycleOwner owner, AccountListener listener) {
        // One listener slot: a new registration replaces the old one. An owner's ON_DESTROY clears
        // the slot only if that owner's listener is still in it, so an older owner cannot remove a
        // newer listener.
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        accountListener = listener;
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (accountListener == listener) {
                        accountListener = null;
                        source.getLifecycle().removeObserver(this);
                    }
                }
            }
        });
    }

    /**
     * 同步远程账号
     */
    public void syncAccount(boolean ignoreIntervalLimit) {
        // Without a stored account, the sync runs only when needRefresh was set; past this point
        // the flag is consumed.
        if (AccountPrefs.getAccount(application) == null && !needRefresh) {
            return;
        }
        needRefresh = false;
        // With a provider, a version below 4.1 and at most UNIT_THRESHOLD cookies at the SSO URL,
        // uiHandler is told the session is invalid and no request is made. For example, version
        // "4.0" with 2 cookies stops here, while "4.1" goes on.
        if (versionProvider != null && isVersionSupported(appVersion)
                && CookieHelper.getCookieList("https://sso.studyapp.example/").size() <= UNIT_THRESHOLD) {
            uiHandler.onSessionInvalid();
            return;
        }
        // Only one sync or login runs at a time; a call made while one is running starts nothing
        // new.
        syncScheduler.reset();
        if (!isLoggingIn()) {
            synchronized (AccountManager.class) {
                if (!isLoggingIn()) {
                    setLoggingIn(true);
                    syncTask = new SyncTask(application, syncScheduler, 1);
                    syncTask.setIgnoreIntervalLimit(ignoreIntervalLimit);
                    passportClient.getLoginInfo(syncTask);
                }
            }
        }
        // Even when no new task started, a true ignoreIntervalLimit is passed to the last task; a
        // false request never lowers it.
        SyncTask task = syncTask;
        if (task != null && ignoreIntervalLimit) {
            task.setIgnoreIntervalLimit(true);
        }
    }

    /**
     * 重新登录
     */
    public void loginIfNeeded(int type, LifecycleOwner owner, ConfirmCallback callback) {
        // If already logged in on that platform, the callback runs at once. Otherwise the bound
        // login URL opens with action 2 for type 1 and action 3 for any other type. With no URL
        // nothing happens and the callback is never run.
        if (hasLoginIdFlag(type)) {
            callback.onConfirm();
            return;
        }
        AccountInfoMerge boundInfo = getBoundInfo(type);
        String boundUrl = boundInfo.getLoginUrl();
        if (StringUtil.isNotEmpty(boundUrl)) {
            if (type == 1) {
                loginByUrlType(boundUrl, 2, owner, callback);
            } else {
                loginByUrlType(boundUrl, 3, owner, callback);
            }
        }
    }

    /**
     * 重定向到登录页面
     */
    public void redirectToLogin(int type) {
        // Same choice of URL and action as loginIfNeeded, but opened through openWebPage, which
        // drops any waiting callback.
        if (hasLoginIdFlag(type)) {
            return;
        }
        AccountInfoMerge boundInfo = getBoundInfo(type);
        String boundUrl = boundInfo.getLoginUrl();
        if (StringUtil.isNotEmpty(boundUrl)) {
            if (type == 1) {
                openWebPage(boundUrl, 2);
            } else {
                openWebPage(boundUrl, 3);
            }
        }
    }

    /**
     * Type 1 opens the unit page for the current fid and type 2 the home page; other values do
     * nothing.
     */
    public void openPage(int type) {
        if (type == 1) {
            openUnitPage();
        } else if (type == 2) {
            openHomePage();
        }
    }

    public void openWebPage(String url, int action) {
        // Any waiting callback is dropped, because these pages are opened without one.
        loginCallback = null;
        if (StringUtil.isNotEmpty(url)) {
            uiHandler.openCertificationWithMethod(url, action);
        }
    }

    public void openWebUrl(String url) {
        loginCallback = null;
        if (StringUtil.isNotEmpty(url)) {
            uiHandler.openCertification(url);
        }
    }

    public void openUnitPage() {
        if (uiHandler != null) {
            // Both pages go to onCertificationResult with a null first argument and the built URL.
            String url = UrlBuilder.unitPageUrl(getCurrentAccount().getFid());
            uiHandler.onCertificationResult(null, url);
        }
    }

    public void openHomePage() {
        if (uiHandler != null) {
            String url = UrlBuilder.homePageUrl();
            uiHandler.onCertificationResult(null, url);
        }
    }

    public void updateMsInfo(final MsAccountMatcher matcher) {
        TaskRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                // Only the wfwfid of the cached MsAccount is saved, under its puid, and only when
                // the matcher accepts it.
                if (matcher == null) {
                    return;
                }
                MsAccount account = getMsAccount();
                if (account != null && matcher.matches(account)) {
                    MsInfo msInfo = new MsInfo();
                    msInfo.setWfwfid(account.getWfwfid());
                    AccountPrefs.saveMsInfo(application, account.getPuid(), GsonFactory.toJson(msInfo));
                }
            }
        });
    }

    public void updateAccount(final AccountMatcher matcher) {
        TaskRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                // The matcher receives the cached account object itself, and that same object is
                // then serialized to storage, so whatever state it holds after the call is what
                // gets saved. Guests are never saved, and pending tasks run only after a save.
                if (matcher != null && matcher.matches(getCurrentAccount()) && !isGuest()) {
                    AccountPrefs.saveAccountJson(application, NBSGsonInstrumentation.toJson(new Gson(), getCurrentAccount()));
                    runPendingTasks();
                }
            }
        });
    }

    public Account getCurrentAccount() {
        // Storage is read only while the cache is empty. With nothing stored, the shared guest
        // account fills the cache, so the result is never null until reloadAccount clears it.
        if (cachedAccount == null) {
            cachedAccount = AccountPrefs.getAccount(application);
        }
        if (cachedAccount == null) {
            cachedAccount = getGuestAccount();
        }
        return cachedAccount;
    }

    /**
     * 当前账户，同 getCurrentAccount()
     */
    public Account getAccount() {
        return getCurrentAccount();
    }

    /**
     * 当前用户，同 getCurrentAccount()
     */
    public Account getCurrentUser() {
        return getCurrentAccount();
    }

    /**
     * 未登录（游客）
     */
    public boolean isLoggedOut() {
        return isGuest();
    }

    public boolean isLoggedIn() {
        return !isGuest();
    }

    /**
     * 是否已登录指定平台，同 hasLoginIdFlag
     */
    public boolean isLoggedIn(int loginId) {
        return hasLoginIdFlag(loginId);
    }

    /**
     * 操作前是否需要先登录
     */
    public boolean needLogin() {
        return isGuest();
    }

    /**
     * 打开登录界面
     */
    @MainThread
    public void toLogin() {
        handleNotLoggedIn();
    }

    /**
     * 打开指定平台的登录页面
     */
    public void toLogin(int loginId) {
        redirectToLogin(loginId);
    }

    /**
     * 账号密码登录，同 loginWithPassword
     */
    @MainThread
    public void login(LifecycleOwner owner, String account, String region, String password, LoginCallback callback) {
        loginWithPassword(owner, account, region, password, callback);
    }

    /**
     * 注册账户状态监听，同 registerLifecycleCallback
     */
    @MainThread
    public void addLoginListener(LifecycleOwner owner, AccountStateListener listener) {
        registerLifecycleCallback(owner, listener);
    }

    public boolean hasLoginIdFlag(int flag) {
        // Guests never match. Otherwise every bit of flag must be set in loginId: loginId 3
        // matches flags 1 and 2, loginId 2 matches 2 but not 1, and flag 0 matches any logged-in
        // account.
        if (isGuest()) {
            return false;
        }
        return (getCurrentAccount().getLoginId() & flag) == flag;
    }

    public String getWebCourseUrl(String fid) {
        // An empty fid gives "". With no unit list, the single config's URL is returned without
        // comparing fids. Otherwise fid is compared with each config's fid as text (fid 12 becomes
        // "12"), and the first matching non-empty URL wins, else "".
        if (StringUtil.isEmpty(fid)) {
            return "";
        }
        List<UnitConfigInfo> unitConfigInfos = getCurrentAccount().getUnitConfigInfos();
        if (unitConfigInfos == null || unitConfigInfos.isEmpty()) {
            return getCurrentAccount().getUnitConfigInfo().getWebCourseUrl();
        }
        for (UnitConfigInfo info : unitConfigInfos) {
            if (Objects.equals(fid, info.getFid() + "")) {
                String url = info.getWebCourseUrl();
                if (StringUtil.isNotEmpty(url)) {
                    return url;
                }
            }
        }
        return "";
    }

    /**
     * 1 and 2 map to the two bound-account keys used by getBoundInfo and buildAccountInfo;
     * typeIdOf maps them back, and any other type gives "".
     */
    public String getLoginTypeName(int type) {
        if (type == 1) {
            return "cx_opac";
        }
        if (type == 2) {
            return "cx_fanya";
        }
        return "";
    }
    /**
     * Types other than 1 and 2 fall through to the empty key, which buildAccountInfo answers with
     * the whole account as JSON.
     */
    public AccountInfoMerge getBoundInfo(int type) {
        if (type == 1) {
            return buildAccountInfo("cx_opac");
        } else if (type == 2) {
            return buildAccountInfo("cx_fanya");
        }
        return buildAccountInfo("");
    }

    /**
     * Guests and missing sub-objects get an empty response. An empty type serializes the whole
     * account. The two known keys copy the bound account's id, URLs and tip fields and add its
     * JSON, and any other non-empty key returns the empty response.
     */
    public AccountInfoMerge buildAccountInfo(String type) {
        AccountInfoMerge response = new AccountInfoMerge();
        if (isGuest()) {
            return response;
        }
        if (StringUtil.isEmpty(type)) {
            //基础信息
            String json = NBSGsonInstrumentation.toJson(new Gson(), getCurrentAccount());
            response.setJsonString(json);
        } else if (Objects.equals(type, "cx_opac")) {
            AccountInfo info = getCurrentAccount().getAccountInfo();
            if (info == null) {
                return response;
            }
            CxOpac account = info.getCx_opac();
            if (account == null) {
                return response;
            }
            response.setId(account.getLoginId());
            response.setBoundUrl(account.getBoundUrl());
            response.setLoginUrl(account.getLoginUrl());
            response.setTipTitle(account.getTiptitle());
            response.setTipUname(account.getTipuname());
            response.setTipPwd(account.getTippwd());
            String json = GsonFactory.toJson(account);
            response.setJsonString(json);
        } else if (Objects.equals(type, "cx_fanya")) {
            AccountInfo info = getCurrentAccount().getAccountInfo();
            if (info == null) {
                return response;
            }
            CxFanya account = info.getCx_fanya();
            if (account == null) {
                return response;
            }
            response.setId(account.getLoginId());
            response.setBoundUrl(account.getBoundUrl());
            response.setLoginUrl(account.getLoginUrl());
            response.setTipTitle(account.getTiptitle());
            response.setTipUname(account.getTipuname());
            response.setTipPwd(account.getTippwd());
            String json = NBSGsonInstrumentation.toJson(new Gson(), account);
            response.setJsonString(json);
        }
        return response;
    }

    /**
     * Inverse of getLoginTypeName; unknown keys give 0.
     */
    public int typeIdOf(String type) {
        if (Objects.equals(type, "cx_opac")) {
            return 1;
        }
        if (Objects.equals(type, "cx_fanya")) {
            return 2;
        }
        return 0;
    }

    /**
     * 判断账户是否绑定了指定类型的账号
     */
    public boolean isBoundAccount(int idFlag) {
        // Same bit test as hasLoginIdFlag, but on boundaccount: boundaccount 2 reports fanya as
        // bound and opac as not bound.
        if (isGuest()) {
            return false;
        }
        return (getCurrentAccount().getBoundaccount() & idFlag) == idFlag;
    }

    public boolean hasValidMirror(UnitConfigInfo unitConfigInfo) {
        // A config counts only when its mirror's six domains are all passed to
        // StringUtil.areNotEmpty; a null config or mirror fails.
        if (unitConfigInfo == null) {
            return false;
        }
        Mirror mirror = unitConfigInfo.getMirror();
        if (mirror == null) {
            return false;
        }
        return StringUtil.areNotEmpty(
                mirror.getStatisticalWebDomain(),
                mirror.getPassport2Domain(),
                mirror.getCourseDomain(),
                mirror.getFanyaAppDomain(),
                mirror.getStudyStatisticalDomain(),
                mirror.getMoocDomain());
    }

    // 版本号低于 4.1 时返回 true
    private boolean isVersionSupported(final String version) {
        // Only the first two dot-separated parts are read: "4.0.3" gives 4 and 0 and returns true,
        // "4.1" returns false, "3.9" returns true, and a one-part version such as "5" returns
        // false. A non-numeric part makes parseInt throw inside the callable, and false is the
        // default handed to callOrDefault.
        if (StringUtil.isEmpty(version)) {
            return false;
        }
        return TaskRunner.callOrDefault(false, new ResultCallable<Boolean>() {
            @Override
            public Boolean run() throws Throwable {
                String[] parts = version.split("\\.");
                if (parts.length >= 2) {
                    if (Integer.parseInt(parts[0]) < 4) {
                        return true;
                    }
                    if (Integer.parseInt(parts[0]) == 4 && Integer.parseInt(parts[1]) < 1) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

}
