/*
 * Keeps two per-account records in a preferences file: the last invite code entered, stored with
 * its save time and handed back only while still within a lifetime read from cached splash
 * promotion data, and a most-recent-first list of up to three joined invite codes. Accounts are
 * told apart by puid, which is read from the current account on the calling thread before any
 * background work starts. Reads that feed the UI return LiveData filled from a worker thread or an
 * async task. The synchronous load and parse helpers turn empty or unparsable data into an empty
 * string or an empty list.
 */
package app.invite;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.content.Context;

import com.elnoren.library.async2.CallData;
import com.elnoren.mobile.login.model.InviteHistory;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import async.Async;
import async.Work;
import app.base.lifecycle.AppLifecycleManager;
import app.image3.PreferenceUtils;
import app.base2.util.StringUtils2;
import app.clipboard.PrefsHelper;
import app.imaging.GsonProvider;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请码相关数据处理
 */
@NBSInstrumented
public class InviteRepository {
    /**
     * Preference file name passed to both preference helpers; keys inside it are built from the
     * prefixes below plus the account puid.
     */
    public static final String CACHE_FILE = "cx_invite_code_cache";
    // 会议、课程邀请码
    public static final String MEETING_KEY_PREFIX = "meeting_invite_code_";
    // 最近加入信息
    public static final String RECENT_KEY_PREFIX = "recent_invite_code_";

    /**
     * 清理缓存
     */
    public static void clearCache() {
        AppLifecycleManager lifecycleManager = AppLifecycleManager.getInstance();
        Application application = lifecycleManager.getApplication();
        Account account = AccountManager.getInstance().getCurrentAccount();
        String puid = account.getPuid();
        // Only the recent-history entry of the current account is removed; the invite code saved
        // under MEETING_KEY_PREFIX stays in place.
        PrefsHelper.getPreferences(application, CACHE_FILE).edit().remove(getRecentKey(puid))
                .apply();
    }

    /**
     * 保存邀请码
     */
    public static void saveInviteCode(String inviteCode) {
        Account account = AccountManager.getInstance().getCurrentAccount();
        String puid = account.getPuid();
        // Nothing is stored without a puid or a code, so an empty input leaves any earlier saved
        // code untouched.
        if (StringUtils2.isEmpty(puid)) {
            return;
        }
        if (StringUtils2.isEmpty(inviteCode)) {
            return;
        }
        try {
            // The value is a one-element JSON array holding invite_code and create_time in epoch
            // ms; writing it replaces any earlier code for this puid, and getValidInviteCode reads
            // only element 0.
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("invite_code", inviteCode);
            jsonObject.put("create_time", System.currentTimeMillis());
            jsonArray.put(jsonObject);
            String value = NBSJSONArrayInstrumentation.toString(jsonArray);
            PreferenceUtils.putString(AppLifecycleManager.getInstance().getApplication(), CACHE_FILE,
                    MEETING_KEY_PREFIX + puid, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns LiveData that receives the still-valid invite code for the current account, or an
     * empty string. With no puid it posts the empty string at once; otherwise a new thread reads
     * the lifetime and the stored code, and postValue hands the result to observers.
     */
    public static LiveData<String> loadLatestInviteCode() {
        MutableLiveData<String> data = new MutableLiveData<>();
        Account account = AccountManager.getInstance().getCurrentAccount();
        String puid = account.getPuid();
        if (StringUtils2.isEmpty(puid)) {
            data.postValue("");
            return data;
        }
        new Thread(() -> {
            long duration = getInviteCodeDuration();
            String value = getValidInviteCode(puid, duration);
            data.postValue(value);
        }).start();
        return data;
    }

    /**
     * 获取有效时间内的邀请码
     *
     * @param puid     用户id
     * @param duration 邀请码有效时长，毫秒值，0表示不使用邀请码，小于0表示一直有效
     */
    public static String getValidInviteCode(String puid, long duration) {
        // A zero lifetime disables invite codes, so the stored value is not even read.
        if (duration == 0) {
            return "";
        }
        try {
            String value = PreferenceUtils.getString(AppLifecycleManager.getInstance().getApplication(),
                    CACHE_FILE, MEETING_KEY_PREFIX + puid, "");
            if (StringUtils2.isEmpty(value)) {
                return "";
            }
            JSONArray jsonArray = new JSONArray(value);
            if (jsonArray.length() > 0) {
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                if (jsonObject != null) {
                    String code = jsonObject.optString("invite_code");
                    long time = jsonObject.optLong("create_time");
                    // Example: a lifetime of 8 h is 28,800,000 ms; a code saved 9 h ago has an age
                    // of 32,400,000 ms and yields an empty string, while one saved 1 h ago is
                    // returned. A negative lifetime skips the age check entirely.
                    if (duration > 0) {
                        if ((System.currentTimeMillis() - time) < duration) {
                            return code;
                        } else {
                            return "";
                        }
                    } else {
                        return code;
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON lands here and falls through to the empty result.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The prefix already ends in an underscore and another one is added, so puid "42" gives
     * "recent_invite_code__42".
     */
    public static String getRecentKey(String puid) {
        return RECENT_KEY_PREFIX + "_" + puid;
    }

    /**
     * Reads the invite code lifetime in ms from cached splash promotion JSON in the default
     * preferences, keyed by the account fid for signed-in users and by a fixed key for guests. The
     * field data.inviteCodeDuration is in hours: 2 gives 2 × 3,600,000 = 7,200,000 ms, and 0 gives
     * 0, which getValidInviteCode treats as disabled.
     */
    public static long getInviteCodeDuration() {
        try {
            String splashPromotionKey;
            boolean guest = AccountManager.getInstance().isGuest();
            if (!guest) {
                Account account = AccountManager.getInstance().getCurrentAccount();
                splashPromotionKey = account.getFid() + "_splash_promotion_data";
            } else {
                splashPromotionKey = "splash_promotion_data";
            }
            String splashPromotionData = PreferenceUtils.getDefaultString(
                    AppLifecycleManager.getInstance().getApplication(),
                    splashPromotionKey, (String) null);
            if (StringUtils2.isNotEmpty(splashPromotionData)) {
                JSONObject jsonObject = new JSONObject(splashPromotionData);
                JSONObject data = jsonObject.optJSONObject("data");
                int covalidTime = data.optInt("inviteCodeDuration", -1);
                // A negative value, including the -1 used when the field is absent, falls through
                // to the default.
                if (covalidTime >= 0) {
                    return covalidTime * 60 * 60 * 1000L;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Default of 8 h (28,800,000 ms), also used when nothing is cached, when the JSON fails to
        // parse, or when the data object is absent and the optInt call throws inside the try.
        return 8 * 60 * 60 * 1000L;
    }

    /**
     * 添加最近加入的课程或会议记录
     */
    public static LiveData<Boolean> addInviteHistory(String inviteCode) {
        boolean guest = AccountManager.getInstance().isGuest();
        // Guests and empty codes get an already-set false without touching storage.
        if (guest || StringUtils2.isEmpty(inviteCode)) {
            MutableLiveData<Boolean> data = new MutableLiveData<>();
            data.setValue(false);
            return data;
        }
        Context context = AppLifecycleManager.getInstance().getApplication();
        Account account = AccountManager.getInstance().getCurrentAccount();
        // The puid is read here, before the task starts, so the write goes to the account that was
        // current at call time.
        String puid = account.getPuid();
        // The returned LiveData carries the task's data, true once the write has been queued,
        // unwrapped by CallData::getData.
        return Transformations.map(Async.newRxTask(() -> {
            List<InviteHistory> list = loadInviteHistory(context, puid);
            InviteHistory inviteHistory = new InviteHistory(inviteCode);
            // Removing an entry equal to the new one first (by InviteHistory.equals) moves a
            // repeated code to the front instead of listing it twice; the list is then cut to the
            // three newest.
            list.remove(inviteHistory);
            list.add(0, inviteHistory);
            // Example: history [A, B, C] plus D becomes [D, A, B, C] and is trimmed to [D, A, B];
            // adding B instead gives [B, A, C].
            if (list.size() > 3) {
                list = list.subList(0, 3);
            }
            String value = NBSGsonInstrumentation.toJson(GsonProvider.getGson(), list);
            PrefsHelper.getPreferences(context, CACHE_FILE).edit()
                    .putString(getRecentKey(puid), value).apply();
            return true;
        }).execute(), CallData::getData);
    }

    /**
     * Loads the current account's history on an async task; a null result from the task is
     * replaced by an empty list, so observers never receive null.
     */
    public static LiveData<List<InviteHistory>> getInviteHistory() {
        Context context = AppLifecycleManager.getInstance().getApplication();
        Account account = AccountManager.getInstance().getCurrentAccount();
        String puid = account.getPuid();
        return Transformations.map(Async.newRxTask(new Work<List<InviteHistory>>() {
            @Override
            public List<InviteHistory> doInBackground() throws Throwable {
                return loadInviteHistory(context, puid);
            }
        }).execute(), data -> {
            if (data.getData() == null) {
                return new ArrayList<>();
            }
            return data.getData();
        });
    }

    /**
     * 加载最近加入的课程和会议记录
     */
    public static List<InviteHistory> loadInviteHistory(Context context, String puid) {
        // Runs synchronously, and the shown callers call it inside async tasks; an empty entry or
        // JSON that fails to deserialize yields a new empty list.
        String value = PrefsHelper.getPreferences(context, CACHE_FILE)
                .getString(getRecentKey(puid), "");
        if (StringUtils2.isNotEmpty(value)) {
            try {
                Type type = new TypeToken<List<InviteHistory>>() {
                }.getType();
                return (List<InviteHistory>) NBSGsonInstrumentation.fromJson(GsonProvider.getGson(), value, type);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }
}
