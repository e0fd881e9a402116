/*
 * Keeps a set of link and content rules and per-unit sending quotas from the server, and answers
 * questions about them. loadLimitData fills the shared limitData field from a per-account
 * preference cache first, sends that copy's version with the network request, and then replaces it
 * with the network copy. The link, content and exemption lookups read limitData and return fixed
 * defaults while it is null. checkUrl combines the local rule lookup with an optional remote
 * domain check. The quota checks count records in local databases over windows given in minutes
 * and report through LimitCheckCallback; checkPersonMessage goes on to checkMessageNumLimit when
 * the per-person quota is not hit.
 */
package app.attachment.videoupload;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.chat.bean.DomainCheck;
import com.elnoren.mobile.chat.bean.LimiteDataList;
import com.elnoren.mobile.chat.bean.LimiteLinkData;
import com.elnoren.mobile.chat.bean.MessageLimiteEntity;
import com.elnoren.mobile.chat.bean.QRcodeToChatLimiteEntity;
import com.elnoren.mobile.chat.bean.SenType;
import com.elnoren.mobile.chat.bean.UnitLimit;
import com.elnoren.mobile.chat.dao.MessageLimiteDatabase;
import com.elnoren.mobile.chat.dao.QRcodeToChatLimiteDatabase;
import com.gartetor.to.TData;
import com.elnoren.study.account.AccountManager;
import com.google.gson.JsonSyntaxException;

import app.cache.store.Logger2;
import app.base2.AppBaseConfig;
import app.net.http.HttpHelper;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.image3.PreferenceUtils;
import app.base2.util.StringUtils2;
import app.util2.AppConfig;
import app.imaging.GsonProvider;
import com.google.gson.reflect.TypeToken;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Callers normally share one instance through getInstance; every lookup reads its limitData.
 */
public class MessageLimitManager {

    /**
     * Set on the first getInstance call and kept afterwards.
     */
    public static MessageLimitManager instance;
    public Context context;
    /**
     * Set to null when a load starts, then to the cached copy inside the background task, then to
     * the network copy if that response has result 1.
     */
    public LimiteDataList limitData;
    /**
     * Used both as the preference file name and as the key prefix; the key is cacheKey + "_" +
     * fid, so each account has its own cached copy.
     */
    public static String cacheKey = "sensitive_data";
    /**
     * Format arguments are the account fid, the page size (loadLimitData passes 5000) and the
     * cached version, which is 0 when nothing usable is cached.
     */
    public static String sensitiveUrl = "https://sensitive.service.example/apis/sensitive/getSensitivesWithPoff?fid=%s&pageSize=%d&version=%d";

    public MessageLimitManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so concurrent first calls build a single instance; the application context is
     * stored, and the context passed on later calls is ignored.
     */
    public static synchronized MessageLimitManager getInstance(Context context) {
        if (instance == null) {
            instance = new MessageLimitManager(context.getApplicationContext());
        }
        return instance;
    }

    public LimiteDataList getLimitData() {
        return limitData;
    }

    /**
     * Returns a new list holding only type 3 entries, or null when no rules are loaded.
     */
    public List<LimiteLinkData> getRestrictedLinks() {
        if (limitData != null && limitData.getList() != null) {
            if (limitData != null) {
                List<LimiteLinkData> getAll = limitData.getList();
                List<LimiteLinkData> list = new ArrayList<>();
                for (int i = 0; i < getAll.size(); i++) {
                    LimiteLinkData data = getAll.get(i);
                    if (data.getType() == 3) {
                        list.add(data);
                    }
                }
                return list;
            }
        }
        return null;
    }

    /**
     * Null until some rule data has been loaded.
     */
    public UnitLimit getUnitLimit() {
        if (limitData != null) {
            UnitLimit unitLimit = limitData.getUnitLimit();
            return unitLimit;
        }
        return null;
    }

    public  void loadLimitData() {
        // Clearing first makes lookups made during a reload act as if no rules were loaded, until
        // the background task restores the cached copy.
        limitData = null;
        TaskExecutor.getInstance()
                .submit(new BackgroundTask<TData<LimiteDataList>>() {
                    @Override
                    public TData<LimiteDataList> doInBackground() {
                        TData<LimiteDataList> data1 = null;

                        // The current account's fid keys both the cache entry and the request.
                        String fid = AccountManager.getInstance().getCurrentAccount().getFid();
                        Logger2.getLogger().i("limiteDataList", "fid===" + fid);
                        // Stays 0 when nothing is cached, when the cached JSON does not parse, or
                        // when its result is not 1.
                        long version = 0;
                        String result = PreferenceUtils.getString(context, cacheKey, cacheKey+ "_" + fid, "");
                        Logger2.getLogger().i("limiteDataList", "limitStr===" + result);
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                // A parse failure is only logged; data1 stays null and the request
                                // below still runs.
                                data1 = GsonProvider.getGson().fromJson(result, new TypeToken<TData<LimiteDataList>>() {
                                }.getType());
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            // A result of 1 counts as success here and in every other response
                            // check in this class.
                            if (data1 != null && data1.getResult() == 1) {
                                // Assigned on the background thread so lookups get the cached
                                // rules before the network answer arrives.
                                limitData = data1.getData();
                                if (limitData != null) {
                                    version = limitData.getVersion();
                                }
                            }
                        }
                        try {
                            // For fid "42" and cached version 7, the query ends
                            // fid=42&pageSize=5000&version=7.
                            String url = String.format(sensitiveUrl, fid, 5000, version);
                            Logger2.getLogger().i("limiteDataList", "url===" + url);

                            String text = HttpHelper.getText(url, new AppBaseConfig().getRequestHeader());
                            Logger2.getLogger().i("limiteDataList", "result===" + text);
                            // data1 is replaced only once the request returns, so if getText
                            // throws, the cached data1 is what gets returned.
                            data1 = GsonProvider.getGson().fromJson(text, new TypeToken<TData<LimiteDataList>>() {
                            }.getType());
                            if (data1 != null && data1.getResult() == 1) {
                                // Only the raw text of a successful response is stored, so the
                                // next load parses it the same way as a network reply.
                                PreferenceUtils.putString(context, cacheKey, cacheKey+ "_" + fid, text);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return data1;
                    }
                }).start(new TaskCallback<TData<LimiteDataList>>() {
            @Override
            public void onComplete(TData<LimiteDataList> data) {
                // A null or unsuccessful result leaves limitData at the cached copy set in the
                // background task.
                if (data != null && data.getResult() == 1) {
                    limitData = data.getData();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Reports a link type plus whether the remote domain check answered; 2 is reported for an
     * empty URL, an unparsable or hostless URL, or an unverified login.
     */
    public void checkUrl(final String url, final UrlCheckCallback callback) {
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onCheckResultType(2, false);
            }
            return;
        }
        // Local rule type, or -1 when no rule matches; 2 when rules are not loaded.
        int result = MessageLimitManager.getInstance(context).getLinkType(url);
        // With the remote check turned off, the local result is passed on unchanged, including -1.
        if (!AppConfig.domainCheckEnabled) {//配置控制 关闭
            if (callback != null) {
                callback.onCheckResultType(result, false);
            }
            return;
        }
        // Local types 1 and 2 are final; since unloaded rules also give 2, no remote check runs
        // until rules exist. Any other value goes on to the server check.
        if (result == 1 || result == 2) {
            if (callback != null) {
                callback.onCheckResultType(result, false);
            }
            return;
        }
        String host = null;
        URL url1 = null;
        // A malformed URL leaves host null, which leads to the report of 2 below.
        try {
            url1 = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (url1 != null) {
            host = url1.getHost();
        }
        if (!AccountManager.getInstance().isLoginVerified() || TextUtils.isEmpty(host)) {
            if (callback != null) {
                callback.onCheckResultType(2, false);
            }
            return;
        }
        // Remote results 0 and 1 pass through; anything else, including the -1 that checkDomain
        // uses for failures, becomes 2.
        checkDomain(host, new DomainCheckCallback() {
            @Override
            public void onResult(int result1) {
                if (result1 == 0) {
                    if (callback != null) {
                        callback.onCheckResultType(0, true);
                    }
                } else if (result1 == 1) {
                    if (callback != null) {
                        callback.onCheckResultType(1, true);
                    }
                } else {
                    if (callback != null) {
                        callback.onCheckResultType(2, true);
                    }
                }

            }
        });

    }

    /**
     * Calls back with the server's checkResult, or -1 when the response is null, its result is not
     * 1, or the task fails.
     */
    public void checkDomain(final String domain, final DomainCheckCallback callback) {
        TaskExecutor.getInstance()
                .submit(new BackgroundTask<TData<DomainCheck>>() {
                    @Override
                    public TData<DomainCheck> doInBackground() {
                        TData<DomainCheck> data = null;
                        String url = String.format("https://sensitive.service.example/apis/sensitive/domainCheck?puid=%s&domain=%s",
                                AccountManager.getInstance().getCurrentAccount().getPuid(), domain);
                        try {
                            String text = HttpHelper.getText(url, new AppBaseConfig().getRequestHeader());
                            data = GsonProvider.getGson().fromJson(text, new TypeToken<TData<DomainCheck>>() {
                            }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return data;
                    }
                }).start(new TaskCallback<TData<DomainCheck>>() {
            @Override
            public void onComplete(TData<DomainCheck> data) {
                if (data != null) {
                    if (data.getResult() == 1) {
                        DomainCheck domainCheck = data.getData();
                        if (callback != null) {
                            int checkResult = domainCheck.getCheckResult();
                            callback.onResult(checkResult);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(-1);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(-1);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onResult(-1);
                }
            }
        });

    }

    /**
     * result is the link type described at checkUrl; boo is true only when the answer came from
     * checkDomain.
     */
    public interface UrlCheckCallback {
        void onCheckResultType(int result, boolean boo);
    }

    /**
     * result is the server's check result, or -1 on any failure.
     */
    public interface DomainCheckCallback {
        void onResult(int result);
    }

    /**
     * Returns the type of the first rule in list order whose value is the host or a parent domain
     * of it. The rules-loaded test comes before the empty test, so an empty link gives 2 while
     * rules are missing and -1 once they exist; about:blank always gives -1.
     */
    public int getLinkType(String link) {
        if (Objects.equals(link, "about:blank")) {
            return -1;
        }
        if (limitData == null || limitData.getList() == null) {
            return 2;
        }
        if (TextUtils.isEmpty(link)) {
            return -1;
        }
        URL url;
        try {
            url = new URL(link);
        } catch (MalformedURLException e) {
            return -1;
        }
        String authority = url.getHost();
        if (StringUtils2.isEmpty(authority)) {
            return -1;
        }
        // Host is lowercased so URLs that differ only in letter case get the same result.
        authority = authority.trim().toLowerCase();
        String value;
        if (limitData != null) {
            List<LimiteLinkData> getAll = limitData.getList();
            for (int i = 0; i < getAll.size(); i++) {
                LimiteLinkData data = getAll.get(i);
                value = data.getValue();
                // lastIndexOf gives the rightmost start, the only one that can end at the host's
                // last character, which the check below requires.
                int index = authority.lastIndexOf(value);
                // a rule matches the host itself or a domain it belongs to
                if (index >= 0) {
                    // Requiring the match to start the host or follow a dot keeps a rule for a
                    // domain from hitting a host that merely ends in the same letters; with rule
                    // "b.com", host "x.b.com" matches at index 2 after a dot, while "ab.com" has
                    // 'a' before index 1 and is skipped. The match must also end the host, so
                    // "b.com.x.net" is not taken for a host under "b.com".
                    if ((index == 0 || authority.charAt(index - 1) == '.')
                            && index + value.length() == authority.length()) {
                        return data.getType();
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns the first SenType whose uuid equals the given one, or null; TextUtils.equals treats
     * two nulls as equal.
     */
    public SenType findSenTypeByUuid(String uuid) {
        if (limitData == null || limitData.getList() == null) {
            return null;
        }
        if (limitData != null) {
            List<SenType> getAll = limitData.getSenTypeList();
            for (int i = 0; i < getAll.size(); i++) {
                SenType data = getAll.get(i);
                if (TextUtils.equals(data.getUuid(), uuid)) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Scans type 3 rules in order and takes the first whose value appears anywhere in content,
     * e.g. rule "abc.com" matches "see abc.com now". The result comes from findSenTypeByUuid, so
     * it can be null even when a rule matched.
     */
    public SenType findSenTypeByContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        if (limitData == null || limitData.getList() == null) {
            return null;
        }
        if (limitData != null) {
            List<LimiteLinkData> getAll = limitData.getList();
            for (int i = 0; i < getAll.size(); i++) {
                LimiteLinkData data = getAll.get(i);
                if (data.getType() != 3) {
                    continue;
                }
                if (content.contains(data.getValue())) {
                    return findSenTypeByUuid(data.getSenTypeUuid());
                }
            }
        }

        return null;
    }

    /**
     * True only when a type 4 rule's value equals content exactly; a substring is not enough.
     */
    public boolean isExempt(String content) {
        if (limitData == null || limitData.getList() == null) {
            return false;
        }
        if (limitData != null) {
            List<LimiteLinkData> getAll = limitData.getList();
            for (int i = 0; i < getAll.size(); i++) {
                LimiteLinkData data = getAll.get(i);
                if (data.getType() != 4) {
                    continue;
                }
                if (TextUtils.equals(data.getValue(), content)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * onNumResult also carries how many messages remain; onPersonResult and onResult report the
     * per-person and QR checks.
     */
    public interface LimitCheckCallback {
        void onResult(boolean isLimit, String msg);

        void onNumResult(boolean isLimit, int num, String msg);

        void onPersonResult(boolean isLimit, String msg);
    }

    /**
     * No unit limit or a non-positive msgNum means no quota: the callback gets false and
     * Integer.MAX_VALUE as the remaining count.
     */
    public void checkMessageNumLimit(final LimitCheckCallback callback) {
        UnitLimit unitLimit = getUnitLimit();
        if (unitLimit == null) {
            if (callback != null) {
                callback.onNumResult(false, Integer.MAX_VALUE, "");
            }
            return;
        }
        int msgNum = unitLimit.getMsgNum();
        if (msgNum <= 0) {
            if (callback != null) {
                callback.onNumResult(false, Integer.MAX_VALUE, "");
            }
            return;
        }
        int msgNumTime = unitLimit.getMsgNumTime();
        String msgNumMsg = unitLimit.getMsgNumMsg();

        TaskExecutor.getInstance()
                .submit(new BackgroundTask<List<MessageLimiteEntity>>() {
                    @Override
                    public List<MessageLimiteEntity> doInBackground() {
                        // The window is msgNumTime minutes in milliseconds, e.g. 10 minutes gives
                        // 600000, computed in int arithmetic.
                        return MessageLimiteDatabase.getInstance(context)
                                .getMessageLimiteDao()
                                .queryMessages(AccountManager.getInstance().getCurrentAccount().getUid()
                                , System.currentTimeMillis(), msgNumTime * 60 * 1000);
                    }
                }).start(new TaskCallback<List<MessageLimiteEntity>>() {
            @Override
            public void onComplete(List<MessageLimiteEntity> list) {
                boolean isLimit = false;
                if (list != null) {
                    // With msgNum 20, 20 records in the window is limited with 0 remaining; 5
                    // records is not limited, with 15 remaining.
                    if (list.size() >= msgNum) {
                        isLimit = true;
                    }
                }
                if (callback != null) {
                    // The remaining count goes below zero when there are more records than the
                    // quota.
                    callback.onNumResult(isLimit, msgNum - list.size(), msgNumMsg);
                }
                // Old records are deleted only when the limit is hit.
                if (isLimit) {
                    clearExpiredMessages();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });


    }

    /**
     * Deletes this account's message records older than the longer of the two windows, so rows
     * still needed by either count stay; with 10 and 30 minutes the cutoff is 1,800,000 ms. maxMin
     * is a long, so that product is computed in long.
     */
    public void clearExpiredMessages() {
        TaskExecutor.getInstance()
                .submit(new BackgroundTask< Void>() {
                    @Override
                    public Void doInBackground() {
                        UnitLimit unitLimit = getUnitLimit();
                        long maxMin = 0;
                        if (unitLimit != null) {
                            maxMin = Math.max(unitLimit.getMsgNumTime(), unitLimit.getMsgPersonTime());
                        }
                        MessageLimiteDatabase.getInstance(context)
                                .getMessageLimiteDao()
                                .deleteExpired(System.currentTimeMillis(), AccountManager.getInstance().getCurrentAccount().getUid(),
                                        maxMin * 60 * 1000);
                        return null;
                    }
                }).execute();
    }

    /**
     * Reports onPersonResult first and, when not limited, runs checkMessageNumLimit, so one
     * callback can get both onPersonResult and onNumResult; nothing is reported if the database
     * task fails.
     */
    public void checkPersonMessage(String toUid, final LimitCheckCallback callback) {
        UnitLimit unitLimit = getUnitLimit();
        if (unitLimit == null) {
            if (callback != null) {
                callback.onPersonResult(false, "");
            }
            checkMessageNumLimit(callback);
            return;
        }
        int msgPerson = unitLimit.getMsgPerson();
        if (msgPerson <= 0) {
            if (callback != null) {
                callback.onPersonResult(false,  "");
            }
            checkMessageNumLimit(callback);
            return;
        }
        int msgPersonTime = unitLimit.getMsgPersonTime();
        String msgPersonMsg = unitLimit.getMsgPersonMsg();
        TaskExecutor.getInstance()
                .submit(new BackgroundTask< List<String>>() {
                    @Override
                    public List<String> doInBackground() {
                        return MessageLimiteDatabase.getInstance(context)
                                .getMessageLimiteDao()
                                .queryToUids(System.currentTimeMillis(), AccountManager.getInstance().getCurrentAccount().getUid(),
                                        msgPersonTime * 60 * 1000);
                    }
                }).start(new TaskCallback<List<String>>() {
            @Override
            public void onComplete(List<String> list) {
                boolean isLimit = false;
                if (list != null) {
                    // A recipient already in the window is never blocked; a new one is blocked
                    // once the list holds msgPerson entries. With msgPerson 3 and list [a, b, c],
                    // sending to b passes and sending to d is limited.
                    if (!list.contains(toUid) && list.size() >= msgPerson) {
                        isLimit = true;
                    }
                }
                if (callback != null) {
                    callback.onPersonResult(isLimit,  msgPersonMsg);
                }
                // The total count is checked only after the per-person check passes; when it
                // fails, old records are deleted instead.
                if (!isLimit) {//私聊数没超过，检查总消息条数
                    checkMessageNumLimit(callback);
                }else{
                    clearExpiredMessages();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });

    }


    /**
     * Unlike the per-person check, every row in the window counts, including repeats of the same
     * toUid, and an allowed contact is stored as a new row so later checks count it.
     */
    public void checkQrMessage(String toUid, final LimitCheckCallback callback) {
        UnitLimit unitLimit = getUnitLimit();
        if (unitLimit == null) {
            if (callback != null) {
                callback.onResult(false, "");
            }
            return;
        }
        int msgQR = unitLimit.getMsgQR();
        if (msgQR <= 0) {
            if (callback != null) {
                callback.onResult(false, "");
            }
            return;
        }
        int msgQRTime = unitLimit.getMsgQRTime();
        String msgQRMsg = unitLimit.getMsgQRMsg();
        TaskExecutor.getInstance()
                .submit(new BackgroundTask<List<String>>() {
                    @Override
                    public List<String> doInBackground() {
                        return QRcodeToChatLimiteDatabase.getInstance(context)
                                .getQRcodeToChatLimiteDao()
                                .queryToUids(System.currentTimeMillis(), AccountManager.getInstance().getCurrentAccount().getUid(),
                                        msgQRTime * 60 * 1000);
                    }
                }).start(new TaskCallback<List<String>>() {
            @Override
            public void onComplete(List<String> list) {
                boolean isLimit = false;
                if (list != null) {
                    if (list.size() >= msgQR) {
                        isLimit = true;
                    }
                }
                if (callback != null) {
                    callback.onResult(isLimit, msgQRMsg);
                }
                if (isLimit) {
                    clearExpiredQrRecords();
                }else{
                    // Stored only when not limited, so a blocked attempt does not count toward
                    // later checks.
                    QRcodeToChatLimiteEntity entity = new QRcodeToChatLimiteEntity();
                    entity.setUid(AccountManager.getInstance().getCurrentAccount().getUid());
                    entity.setToUid(toUid);
                    entity.setSendTime(System.currentTimeMillis());
                    QRcodeToChatLimiteDatabase.getInstance(context)
                            .getQRcodeToChatLimiteDao()
                            .insert(entity);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });

    }

    /**
     * Uses msgQRTime alone as the window, or 0 when no unit limit is loaded.
     */
    public void clearExpiredQrRecords() {
        TaskExecutor.getInstance()
                .submit(new BackgroundTask< Void>() {
                    @Override
                    public Void doInBackground() {
                        UnitLimit unitLimit = getUnitLimit();
                        long msgQRTime = 0;
                        if (unitLimit != null) {
                            msgQRTime =unitLimit.getMsgQRTime();
                        }
                        QRcodeToChatLimiteDatabase.getInstance(context)
                                .getQRcodeToChatLimiteDao().deleteExpired(System.currentTimeMillis(), AccountManager.getInstance().getCurrentAccount().getUid(),
                                        msgQRTime * 60 * 1000);
                        return null;
                    }
                }).execute();
    }

}
