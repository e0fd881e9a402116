/*
 * Backs the switch-account screen: it publishes the stored local accounts (sorted in descending
 * order), a loading flag and an edit-mode flag as LiveData, and it carries out account switches. A
 * switch records the current account as the origin and the chosen one as the target. It then logs
 * out and, unless the user is a guest, waits SWITCH_DELAY_MS on the handler before logging in. The
 * login uses the target's switch info, or its cookies when there is no switch info. The origin and
 * target fields, together with the logging-in and logging-out flags, let list rows show a status
 * label while this runs. checkAbandonedAccounts sends the stored switch info to the server and
 * deletes every account whose puid the server reports back.
 */
package com.elnoren.mobile.settings;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.webkit.CookieManager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.account.LoginParams;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.settings.account.LocalAccount;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import d.g.w.login.LoginIntents;
import d.g.w.l2.login.cache.LoginCacheRepository;
import app.settings.account.LocalAccountStore;
import app.net.ApiClient;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.core.account.callback.LoginCallback;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class SwitchAccountViewModel extends AndroidViewModel {
    // 退出登录与后续登录操作之间的延迟
    public static final long SWITCH_DELAY_MS = 500L;
    /**
     * Written through postValue in setLoading, so any thread may change it. isLoading treats a
     * null value as false.
     */
    public MediatorLiveData<Boolean> loadingState = new MediatorLiveData<>();
    /**
     * Holds the list as last published by refreshAccounts. checkAbandonedAccounts reads it to
     * build its request.
     */
    public MediatorLiveData<List<LocalAccount>> accountsState = new MediatorLiveData<>();
    public MediatorLiveData<Boolean> editModeState = new MediatorLiveData<>();
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the ViewModel. The
     * delayed switch and login runnables run there.
     */
    public final Handler handler = new Handler();
    /**
     * Set by switchToAccount and cleared by setLoggingIn(false). isLoggingInAccount matches rows
     * against it.
     */
    public LocalAccount targetAccount;
    /**
     * The account that was signed in when a switch or a logout-then-login began.
     * setLoggingOut(false) clears it.
     */
    public Account originAccount;
    public boolean loggingOut;
    public boolean loggingIn;
    /**
     * Set before the abandoned-account request starts, so a second call returns early instead of
     * sending a duplicate request.
     */
    public boolean checkingAbandoned;

    public SwitchAccountViewModel(@NonNull Application application) {
        super(application);
        // setValue, unlike postValue, makes the initial false readable at once, so isLoading and
        // isEditing see a value right after construction.
        loadingState.setValue(false);// 默认非加载状态
        editModeState.setValue(false);
    }

    /**
     * 加载账号列表，当本地存储的账号列表为空时，将当前账号（连同其 Cookie）保存并加入列表
     */
    private List<LocalAccount> loadAccounts() {
        // The add below requires the store to return a mutable list.
        List<LocalAccount> result = LocalAccountStore.getAccounts(getApplication());
        if (result.isEmpty()) {
            // An empty store is seeded with the current account and its SSO cookie, and that
            // account is persisted, so the next load finds it.
            LocalAccount account = LocalAccountStore.toLocalAccount(AccountManager.getInstance().getCurrentAccount(),
                    CookieManager.getInstance().getCookie("https://sso.example/"));
            LocalAccountStore.upsertAccount(getApplication(), account);
            result.add(account);
        }
        return result;
    }

    public LiveData<List<LocalAccount>> getAccountsLiveData() {
        return accountsState;
    }

    public LiveData<Boolean> getLoadingLiveData() {
        return loadingState;
    }

    public boolean isLoading() {
        Boolean value = loadingState.getValue();
        return value != null && value;
    }

    public void refreshAccounts() {
        List<LocalAccount> accounts = loadAccounts();
        // Sorts in place. Swapping the arguments of compareTo reverses the natural order: if
        // o1.compareTo(o2) is negative, o1 would normally come first, but here o2 does.
        Collections.sort(accounts, new Comparator<LocalAccount>() {
            @Override
            public int compare(LocalAccount o1, LocalAccount o2) {
                return o2.compareTo(o1);// 降序排列
            }
        });
        // postValue lets this run off the main thread, for example from the completion of the
        // abandoned-account task.
        accountsState.postValue(accounts);
    }

    /**
     * 切换到指定账号
     */
    private void switchAccount(AppCompatActivity activity, LocalAccount target, LoginCallback loginCallback) {
        // The current session is cleared first. A stored switch token takes precedence, and the
        // saved cookies are used only when the account has none.
        AccountManager.getInstance().logout();
        if (target.getSwitchInfo() != null) {
            AccountManager.getInstance().loginBySwitch(activity, target.getSwitchInfo(), loginCallback);
        } else {
            AccountManager.getInstance().loginWithCookies(activity, target.getCookies(), loginCallback);
        }
    }

    public LiveData<Boolean> getEditModeData() {
        return editModeState;
    }

    /**
     * In edit mode the list offers to delete stored accounts instead of switching to them.
     */
    public boolean isEditing() {
        Boolean value = editModeState.getValue();
        return value != null && value;
    }

    public void setEditing(boolean editing) {
        editModeState.setValue(editing);
    }

    public boolean isCurrentAccount(LocalAccount account) {
        // Objects.equals treats two null puids as a match.
        return Objects.equals(AccountManager.getInstance().getCurrentAccount().getPuid(), account.getPuid());
    }

    public void setLoading(boolean state) {
        loadingState.postValue(state);
    }

    /**
     * Example: with loggingIn true and a target puid of "a", a row with puid "a" gives true, a row
     * with puid "b" gives false, and a null argument gives true. With loggingIn false, every row
     * gives false.
     */
    public boolean isLoggingInAccount(LocalAccount account) {
        // 目标账号为 null 时，不必关注账号状态是否匹配
        return loggingIn && (account == null || (account != null && targetAccount != null && Objects.equals(account.getPuid(), targetAccount.getPuid())));
    }

    public void setLoggingOut(boolean state) {
        loggingOut = state;
        // Clearing the flag also forgets the origin, so no row keeps its logging-out label.
        if (!state) {
            originAccount = null;
        }
    }

    public boolean isLoggingOutAccount(LocalAccount account) {
        // Same matching as isLoggingInAccount, but against originAccount and the loggingOut flag.
        return loggingOut && (account == null || (account != null && originAccount != null && Objects.equals(account.getPuid(), originAccount.getPuid())));
    }

    public void setLoggingIn(boolean state) {
        loggingIn = state;
        if (!state) {
            targetAccount = null;
        }
    }

    public void navigateToMain(Activity activity) {
        final Intent intent = new Intent(activity, MainTabActivity.class);
        // 清空任务栈后打开首页
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The logging-out check runs first, so a row matching both origin and target shows the
     * logging-out text. The method returns null when neither applies.
     */
    public String getAccountStatusText(LocalAccount account) {
        if (isLoggingOutAccount(account)) {
            return getApplication().getString(R.string.settings_logging_out);
        }
        if (isLoggingInAccount(account)) {
            return getApplication().getString(R.string.settings_logging_in);
        }
        return null;
    }

    public void logoutAndLogin(final Activity activity) {
        originAccount = AccountManager.getInstance().getCurrentAccount();
        // A guest has no session to wind down, so the login page opens at once and no logging-out
        // state is set.
        if (AccountManager.getInstance().isGuest()) {
            // 未登录状态，无需等待退出登录
            startLogin(activity);
            return;
        }
        // Marks the origin row as logging out during the delay below.
        setLoggingOut(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable stays queued for SWITCH_DELAY_MS. If the activity is finishing when
                // it fires, the login is skipped.
                if (activity.isFinishing()) {
                    return;
                }
                startLogin(activity);
            }
        }, SWITCH_DELAY_MS);
    }

    public void openSwitchAccountPage(Activity activity) {
        Intent intent = new Intent(activity, SwitchAccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // startActivities builds a back stack in a fresh task. The switch-account page is at the
        // bottom and the login page on top, so Back from login returns to the switch list.
        Intent[] intents = new Intent[2];// 登录页之下保留切换账号页
        intents[0] = intent;
        intents[1] = LoginIntents.getLoginIntent(activity, LoginParams.create(1));
        activity.startActivities(intents);
    }

    public boolean removeAccount(LocalAccount account) {
        // The login cache entry is dropped first. The result is true only when the store reports
        // that at least one row was removed.
        LoginCacheRepository.getInstance().removeCache(account.getAccount());
        return LocalAccountStore.tryRemoveAccount(getApplication(), account) > 0;
    }

    /**
     * 检测被废弃的已存储的账号信息；并移除列表
     */
    public void checkAbandonedAccounts() {
        if (checkingAbandoned) {
            return;
        }
        List<LocalAccount> accounts = accountsState.getValue();
        if (accounts == null || accounts.isEmpty()) {
            return;
        }
        // Joins the non-null switch info values with ";". For example, accounts with "x", null and
        // "z" give "x" plus ";" (another item follows), skip the null, then "z" plus "" (none
        // follows), which yields "x;z".
        StringBuilder sb = new StringBuilder();
        for (Iterator<LocalAccount> iterator = accounts.iterator(); iterator.hasNext(); ) {
            LocalAccount account = iterator.next();
            String switchInfo = account.getSwitchInfo();
            if (switchInfo != null) {
                sb.append(switchInfo);
                sb.append(iterator.hasNext() ? ";" : "");
            }
        }
        final String info = sb.toString();
        // Returns without a request when no account has switch info.
        if (info == null || sb.length() == 0) {
            return;
        }
        checkingAbandoned = true;
        BackgroundTask<String[]> task = new BackgroundTask<String[]>() {
            @Override
            public String[] doInBackground() {
                // The joined string goes out as the form field "info". The request runs in
                // doInBackground, so the synchronous execute below stays off the main thread.
                final FormBody requestBody = new FormBody.Builder()
                        .add("info", info)
                        .build();
                try {
                    Request request = new Request.Builder()
                            .url("https://passport2.example/api/isAbandonedUid")
                            .post(requestBody)
                            .build();
                    // Builds a new client with the host-override interceptor for this single call.
                    ResponseBody body = new OkHttpClient.Builder().addInterceptor(ApiClient.HOST_OVERRIDE).build()
                            .newCall(request).execute().body();
                    if (body == null) {
                        return null;
                    }
                    String responseText = body.string();
                    JSONObject json = new JSONObject(responseText);
                    // The reply is read as JSON. Only when status is true and isAbandonedUid is
                    // non-empty is that string split, for example "p1;p2" into ["p1","p2"].
                    // Network or parse errors are printed and produce null.
                    if (json.optBoolean("status")) {
                        String isAbandonedUid = json.optString("isAbandonedUid");
                        if (isAbandonedUid.length() > 0) {
                            return isAbandonedUid.split(";");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        TaskExecutor.getInstance().create(task).subscribe(new TaskCallback<String[]>() {
            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onComplete(String[] result) {
                if (result != null) {
                    // The returned ids go to removeAccountsByPuid. The list is republished only
                    // when something was actually removed.
                    int removed = LocalAccountStore.removeAccountsByPuid(getApplication(), result);
                    if (removed > 0) {
                        refreshAccounts();
                    }
                }
            }
        });
    }

    private void startLogin(Activity activity) {
        // Logs out even if the caller did not, then opens the login page.
        AccountManager.getInstance().logout();
        activity.startActivity(LoginIntents.getLoginIntent(activity, LoginParams.create(1)));
    }

    public void switchToAccount(final AppCompatActivity activity, final LocalAccount account, final LoginCallback callback) {
        // Both origin and target are recorded before the guest check, so the row labels work in
        // either branch.
        originAccount = AccountManager.getInstance().getCurrentAccount();
        targetAccount = account;
        if (AccountManager.getInstance().isGuest()) {
            // 未登录状态，无需等待退出登录
            switchAccount(activity, account, callback);
            return;
        }
        // For a signed-in user, the origin row is labelled as logging out, and the switch runs
        // after SWITCH_DELAY_MS unless the activity is finishing by then.
        setLoggingOut(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                switchAccount(activity, account, callback);
            }
        }, SWITCH_DELAY_MS);
    }
}
