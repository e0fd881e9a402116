/*
 * Keeps each account's list of invite codes in shared preferences as JSON and tells registered
 * screens when the list changes. requestInviteCodes fetches the list through the repository, fills
 * in missing data, stores it, copies the active code's fid into the account's MsAccount info and
 * then notifies listeners. saveInviteCode and removeInviteCode change the stored list locally,
 * store it again and notify. Listeners are keyed by LifecycleOwner and are dropped when that owner
 * is destroyed. The loading flag stops a second fetch from starting while one is running. The
 * start methods open login screens for a result, each with a fixed request code.
 */
package com.elnoren.mobile.study.home.invitecode;

import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;

import com.elnoren.mobile.login.ui.CompleteValueActivity;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.login.ui.ValidInvitationCodeActivity;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.MsAccount;

import app.clipboard.PrefsHelper;
import account.MsAccountMatcher;
import app.net.Resource2;
import app.net.retrofit.ResponseCallback;
import app.json.GsonFactory;
import app.util.ThrowingRunnable;
import app.base2.util.StringUtils2;
import app.image3.PreferenceUtils;
import app.util.TaskRunner;
import errors.ErrorMessages;
import invitecode.repository.InviteCodeRepository;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class InviteCodeManager {
    public static final String DATA_KEY = "data";
    public static final String INVITE_CODE_KEY = "inviteCode";
    /**
     * Bound to the main looper so that listener removal always runs as a later main-thread
     * message.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created lazily by getInstance, with a second null check inside a lock on the class.
     */
    public static InviteCodeManager instance;
    /**
     * Set to true when requestInviteCodes sends a request and set back to false in either
     * callback; while it is true, further calls return at once.
     */
    public boolean loading;
    /**
     * A LinkedHashMap keeps listeners in the order they were added, so notifyError asks them in
     * that order. Each owner has at most one listener.
     */
    public Map<LifecycleOwner, InviteCodeListener> listeners = new LinkedHashMap<>();

    public static InviteCodeManager getInstance() {
        if (null == instance) {
            synchronized (InviteCodeManager.class) {
                if (null == instance) {
                    instance = new InviteCodeManager();
                }
            }
        }
        return instance;
    }

    /**
     * A signed-in account with puid 42 gives "inviteCode_42", and a guest gives "inviteCode". Each
     * account therefore reads and writes its own preference file.
     */
    private String getStorageKey() {
        String key;
        if (!AccountManager.getInstance().isGuest()) {
            key = INVITE_CODE_KEY + "_" + AccountManager.getInstance().getAccount().getPuid();
        } else {
            key = INVITE_CODE_KEY;
        }
        return key;
    }

    /**
     * Returns without subscribing when owner or key is null; otherwise the repository's
     * observeRecovery delivers results to ob.
     */
    public void observeInviteCodeResult(LifecycleOwner owner, String key, Observer<Resource2<InviteCodeResult>> ob) {
        if (owner == null || key == null) {
            return;
        }
        InviteCodeRepository.getInstance().observeRecovery(owner, key, ob);
    }

    /**
     * The key is worked out from the account active at call time, so only that account's stored
     * codes are cleared.
     */
    public void clearInviteCodes(Context context) {
        PreferenceUtils.clear(context, getStorageKey());
    }

    /**
     * Adding the same listener again for the same owner does nothing. A different listener
     * replaces the map entry and also attaches a second lifecycle observer. On ON_DESTROY the
     * observer removes the entry and then detaches itself.
     */
    public void addListener(LifecycleOwner owner, InviteCodeListener inviteCodeListener) {
        if (listeners.get(owner) != inviteCodeListener) {
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        removeListener(owner);
                        owner.getLifecycle().removeObserver(this);
                    }
                }
            });
            listeners.put(owner, inviteCodeListener);
        }
    }

    /**
     * The removal is posted rather than done directly, so it runs after the current main-thread
     * message and stays out of any loop over listeners running in that message. Only the first
     * entry whose key is this exact owner instance is removed.
     */
    public void removeListener(LifecycleOwner owner) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<Map.Entry<LifecycleOwner, InviteCodeListener>> it = listeners.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<LifecycleOwner, InviteCodeListener> next = it.next();
                    if (next.getKey() == owner) {
                        it.remove();
                        break;
                    }
                }

            }
        });
    }

    /**
     * Every non-null listener gets the reason, in insertion order.
     */
    private void notifyListeners(InviteCodeListener.Reason reason) {
        for (InviteCodeListener listener : listeners.values()) {
            if (listener != null) {
                listener.onReasonChanged(reason);
            }
        }
    }

    /**
     * Listeners are asked in insertion order. The first one whose checkCode returns true ends the
     * loop, so later listeners never see the message.
     */
    private void notifyError(String errorMsg) {
        for (InviteCodeListener listener : listeners.values()) {
            if (listener != null) {
                if (listener.checkCode(errorMsg)) {
                    break;
                }
            }
        }
    }


    /**
     * Returns the first stored code whose isActive is 1, or null when none is active. The list is
     * never null because loadInviteCodeData always supplies one.
     */
    public InviteCode getActiveInviteCode(Context context) {
        InviteCodeData inviteCodeData = loadInviteCodeData(context);
        List<InviteCode> list = inviteCodeData.getList();
        InviteCode ret = null;
        for (InviteCode code : list) {
            if (code.getIsActive() == 1) {
                ret = code;
                break;
            }
        }
        return ret;
    }

    /**
     * 添加邀请码并通知监听者
     */
    public void addInviteCode(Context context, InviteCode inviteCode) {
        saveInviteCode(context, inviteCode, true);
    }

    /**
     * Loads the stored list, keeps at most one active code, replaces or inserts the new code,
     * re-sorts the list, stores it and notifies listeners only when notify is true.
     */
    public void saveInviteCode(Context context, InviteCode inviteCode, boolean notify) {
        InviteCodeData inviteCodeData = getInstance().loadInviteCodeData(context);
        List<InviteCode> list = inviteCodeData.getList();
        // When the incoming code is active, the first code already marked active is set to 0 so
        // that the new code takes over that role.
        if (inviteCode.getIsActive() == 1) {
            for (InviteCode code : list) {
                if (code.getIsActive() == 1) {
                    code.setIsActive(0);
                    break;
                }
            }
        }
        // Codes are matched by dwcode through Objects.equals, so two null dwcodes also count as a
        // match and get replaced.
        boolean added = false;
        for (int i = 0; i < list.size(); i++) {
            if (Objects.equals(list.get(i).getDwcode(), inviteCode.getDwcode())) {
                list.set(i, inviteCode); //已存在时 进行替换
                added = true;
                break;
            }
        }
        if (!added) {
            list.add(0, inviteCode); //不存在时 在头部插入
        }
        // Active codes go first, then the rest in ascending sort order. For example, sorts 3
        // (active), 1 and 2 come out in the order 3, 1, 2.
        Collections.sort(list, new Comparator<InviteCode>() {
            @Override
            public int compare(InviteCode left, InviteCode right) {
                if (left.getIsActive() == 1) {
                    return -1;
                }
                if (right.getIsActive() == 1) {
                    return 1;
                }
                if (left.getSort() == right.getSort()) {
                    return 0;
                }
                return Integer.compare(left.getSort(), right.getSort());
            }
        });
        // Stored for the current account. persistData writes nothing when that account is null or
        // has an empty puid, and in that case the change is lost.
        persistData(context, AccountManager.getInstance().getAccount(), inviteCodeData);
        if (notify) {
            notifyListeners(InviteCodeListener.Reason.INVITE_ADD);
        }
    }


    /**
     * Only the application context is kept, so the callbacks do not hold on to the calling screen.
     * loading is checked once without the lock and again inside it, and the call returns with no
     * request when there is no account.
     */
    @MainThread
    public void requestInviteCodes(Context context) {
        Context appContext = context.getApplicationContext();
        if (loading) {
            return;
        }
        Account owner;
        synchronized (InviteCodeManager.class) {
            if (loading) {
                return;
            }
            owner = AccountManager.getInstance().getAccount();
            if (owner == null) {
                return;
            }
            loading = true;
        }
        InviteCodeRepository
                .getInstance()
                .fetchInviteCode(owner.getUid(), new ResponseCallback<Data<InviteCodeData>>() {
                    @Override
                    public void onResponse(Data<InviteCodeData> response) {
                        // Cleared before the response is handled, so a listener reacting to the
                        // result can start a new request.
                        loading = false;
                        // A result of 1 is treated as success. Any other value passes the server's
                        // error message to notifyError, and nothing is stored.
                        if (response.getResult() == 1) {
                            InviteCodeData orMessage;
                            // 会出现data为空
                            // data内部list显示没有
                            if (response.getData() == null) {
                                orMessage = new InviteCodeData();
                                response.setData(orMessage);
                            } else {
                                orMessage = response.getData();
                            }
                            if (orMessage.getList() == null) {
                                orMessage.setList(new ArrayList<>());
                            }
                            // Stored before the loop and the notification, so listeners that
                            // reload from preferences see the new list.
                            persistData(appContext, owner, orMessage);
                            List<InviteCode> list = response.getData().getList();
                            // Only the first active code's fid is copied. The matcher sets wfwfid
                            // on each MsAccount it is given and accepts it.
                            for (InviteCode inviteCode : list) {
                                if (inviteCode.getIsActive() == 1) {
                                    final long fid = inviteCode.getFid();
                                    //更新账号的单位fid
                                    AccountManager.getInstance().updateMsInfo(new MsAccountMatcher() {
                                        @Override
                                        public boolean matches(MsAccount t) {
                                            t.setWfwfid(fid);
                                            return true;
                                        }
                                    });
                                    break;
                                }
                            }
                            // Sent only on success, after the data has been stored and the fid
                            // copied.
                            notifyListeners(InviteCodeListener.Reason.INVITE_LOADED);
                        } else {
                            notifyError(response.getErrorMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // A failed call also clears loading. The throwable becomes a readable
                        // message that goes to notifyError.
                        loading = false;
                        notifyError(ErrorMessages.getMessage(appContext, throwable));
                    }
                });
    }

    /**
     * 校验邀请码
     */
    public void fetchInviteCodeResult(LifecycleOwner owner,
                                      String phone,
                                      int logid,
                                      int accountKey,
                                      int bizType,
                                      Observer<Resource2<InviteCodeResult>> observer) {
        // Returns without subscribing when owner or phone is null.
        if (owner == null || phone == null) {
            return;
        }
        InviteCodeRepository.getInstance().observeInviteCodeResult(owner, phone, logid, accountKey, bizType, observer);
    }

    public void queryInviteCodeData(LifecycleOwner owner,
                                    String phone,
                                    Observer<Resource2<Data>> observer) {
        // Returns without subscribing when owner or phone is null; otherwise the repository
        // delivers the raw Data response to observer.
        if (owner == null || phone == null) {
            return;
        }
        InviteCodeRepository.getInstance().observeInviteCodeData(owner, phone, observer);
    }

    /**
     * The user argument only decides whether to write at all. The file it writes to comes from
     * getStorageKey, meaning the account active when the task runs. The JSON goes under DATA_KEY
     * in the delegate preferences.
     */
    private void persistData(Context context, Account user, InviteCodeData data) {
        TaskRunner.runQuietly(() -> {
            if (user != null && StringUtils2.isNotEmpty(user.getPuid())) {
                String json = GsonFactory.toJson(data);
                PrefsHelper.get(context, getStorageKey()).getDelegate().edit().putString(DATA_KEY, json).apply();
            }
        });
    }

    /**
     * Returns ret, an empty list, when nothing is stored or when the body throws. Callers can
     * therefore always iterate getList().
     */
    public InviteCodeData loadInviteCodeData(Context context) {
        InviteCodeData ret = new InviteCodeData();
        ret.setList(new ArrayList<>());
        return TaskRunner.callOrDefault(ret, () -> {
            //旧存储中的数据迁移到新存储
            String json = PrefsHelper.get(context, getStorageKey()).getDelegate().getString(DATA_KEY, null);
            if (StringUtils2.isEmpty(json)) {
                // When the delegate has no data, the wrapper's own store is read instead. If a
                // value is found there, it is copied into the delegate and the wrapper is cleared,
                // so this copy happens at most once per key.
                json = PrefsHelper.get(context, getStorageKey()).getString(DATA_KEY, null);
                if (StringUtils2.isNotEmpty(json)) {
                    PrefsHelper.get(context, getStorageKey()).getDelegate().edit().putString(DATA_KEY, json).apply();
                    PrefsHelper.get(context, getStorageKey()).edit().clear().apply();
                }
            }

            if (StringUtils2.isNotEmpty(json)) {
                InviteCodeData localData = GsonFactory.fromJson(json, InviteCodeData.class);
                // A stored JSON object with no list is given an empty one, so the non-null list
                // rule still holds.
                if (localData.getList() == null) {
                    localData.setList(new ArrayList<>());
                }
                return localData;
            }
            return ret;
        });
    }

    /**
     * 删除邀请码
     */
    public void removeInviteCode(Context context, String dwCode) {
        // Only the first code whose dwcode matches is removed, then the list is stored and
        // listeners are notified. When nothing matches, nothing is written and no one is notified.
        InviteCodeData data = loadInviteCodeData(context);
        List<InviteCode> codes = data.getList();
        for (Iterator<InviteCode> iterator = codes.iterator(); iterator.hasNext(); ) {
            InviteCode code = iterator.next();
            if (Objects.equals(code.getDwcode(), dwCode)) {
                iterator.remove();
                persistData(context, AccountManager.getInstance().getAccount(), data);
                notifyListeners(InviteCodeListener.Reason.INVITE_LOADED);
                return;
            }
        }
    }

    /**
     * Opens ValidInvitationCodeActivity for a result with request code 886, passing the action,
     * the account and the code number as extras.
     */
    public void startValidInvitationCode(Activity activity, Account owner, int action, String num) {
        Intent intent = new Intent(activity, ValidInvitationCodeActivity.class);
        intent.putExtra("accountType", action);
        intent.putExtra("unitInfo", owner);
        intent.putExtra(INVITE_CODE_KEY, num);
        activity.startActivityForResult(intent, 886);
    }

    /**
     * Opens InvitationCodeActivity for a result with request code 889, tagged as coming from
     * "home_update".
     */
    public void startInvitationCode(Activity activity) {
        Intent intent = new Intent(activity, InvitationCodeActivity.class);
        intent.putExtra("fromWhere", "home_update");
        activity.startActivityForResult(intent, 889);
    }

    /**
     * Opens CompleteValueActivity for a result with request code 885. des becomes the title, with
     * a default prompt when it is empty, and field becomes the hint. The work runs through
     * TaskRunner.runQuietly.
     */
    public void startCompleteValue(Activity activity, InviteCodeResultData orMessage) {
        TaskRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                String des = orMessage.getDes();
                if (StringUtils3.isEmpty(des)) {
                    des = "请完善信息";
                }
                String field = orMessage.getField();
                Intent intent = new Intent(activity, CompleteValueActivity.class);
                intent.putExtra("title", des);
                intent.putExtra("hint", field);
                intent.putExtra("inviteCode", orMessage.getInvitecode());
                intent.putExtra("accountType", 0);
                activity.startActivityForResult(intent, 885);
            }
        });
    }
}
