/*
 * Rate-limits message sending: six sends within one second lock the current account for a minute.
 * The last six send times sit in a ring buffer. When a lock starts, a record with the account's
 * puid and the time is saved to preferences, so a new instance created within that minute still
 * reports the lock for the time left. A Timer clears the in-memory flag when the minute ends.
 * Every checkSendLimit call made while not limited counts as a send.
 */
package app.attachment.videoupload;

import android.annotation.SuppressLint;
import android.content.Context;

import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.datalist.BaseManager;
import app.image3.PreferenceUtils;
import app.util2.StringUtils3;
import app.imaging.GsonProvider;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName MsgSendLimiter
 * @Description 消息发送限制器
 */
@NBSInstrumented
public class MsgSendLimiter extends BaseManager {

    private static final String SEND_LIMIT_KEY = "msg_send_limit_key";
    @SuppressLint("StaticFieldLeak")
    private static MsgSendLimiter instance;

    public static MsgSendLimiter getInstance(Context context) {
        if (instance == null) instance = new MsgSendLimiter(context.getApplicationContext());
        return instance;
    }

    /**
     * Number of counted sends since creation. index % 6 is the ring slot for the next send time.
     */
    private int index;
    private long[] sendTimes = new long[6];

    /**
     * One entry per account puid, holding the time its last lock started. Entries are updated but
     * never removed here.
     */
    private ArrayList<SendRecord> records;//被限制时增加或更新该账号的一条记录

    /**
     * While true, checkSendLimit returns at once without counting the attempt.
     */
    private boolean limited;

    private Timer timer = new Timer();

    public MsgSendLimiter(Context context) {
        super(context);
        loadRecords();
    }

    /**
     * Reads the saved JSON list once. A null parse result leaves the list empty.
     */
    private void loadRecords() {
        if (records == null) {
            records = new ArrayList<>();
            String s = PreferenceUtils.getString(context, SEND_LIMIT_KEY, "");
            Type type = new TypeToken<ArrayList<SendRecord>>() {
            }.getType();

            Gson gson = GsonProvider.getGson();
            ArrayList<SendRecord> temp = !(gson instanceof Gson) ? gson.fromJson(s, type) : NBSGsonInstrumentation.fromJson(gson, s, type);
            if (temp != null) records.addAll(temp);
        }
    }

    private void saveRecords() {
        Gson gson = GsonProvider.getGson();
        String s = !(gson instanceof Gson) ? gson.toJson(records) : NBSGsonInstrumentation.toJson(gson, records);
        PreferenceUtils.putString(context, SEND_LIMIT_KEY, s);
    }

    /**
     * Updates the time of the existing record for this puid, or appends a new one, and saves the
     * whole list either way.
     */
    private void addRecord(String selfPuid, long time) {
        if (records != null) {
            for (SendRecord record : records) {
                if (StringUtils3.isEqual(selfPuid, record.getPuid())) {
                    record.setTime(time);
                    saveRecords();
                    return;
                }
            }
            SendRecord record = new SendRecord(selfPuid, time);
            records.add(record);
            saveRecords();
        }
    }

    /**
     * Returns 0 when there is no record for this puid.
     */
    private long getLastSendTime(String selfPuid) {
        if (records != null) {
            for (SendRecord record : records) {
                if (StringUtils3.isEqual(selfPuid, record.getPuid())) {
                    return record.getTime();
                }
            }
        }
        return 0;
    }

    public boolean checkSendLimit() {
        if (limited) {
            return true;
        }

        long now = System.currentTimeMillis();
        String selfPuid = AccountManager.getInstance().getCurrentAccount().getPuid();

        //刚好超过1分钟就取消掉禁言
        long lastTime = getLastSendTime(selfPuid);
        // Restores a saved lock. For example, a lock started 20000 ms ago gives lastDiff 40000, so
        // the flag clears 40 s from now. A record older than a minute is ignored and counting goes
        // on.
        if (lastTime != 0) {
            if (now - lastTime < 60 * 1000) {
                limited = true;

                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        limited = false;
                    }
                };
                //记录剩余时间，只差不到1分钟
                long lastDiff = 60 * 1000 - (now - lastTime);
                timer.schedule(task, lastDiff);
                return true;
            }
        }

        // Stores now in the ring. From the sixth send on, compares it with the time of the send
        // five calls earlier, which is the oldest of the last six, this one included. Example:
        // sends at 0, 100, ..., 500 ms make the sixth call read slot 0 (time 0); 500 < 1000, so
        // the account is locked.
        sendTimes[index % 6] = now;
        index++;
        if (index < 6) {
            limited = false;
        }
        else {
            long start = sendTimes[(index - 6) % 6];
            //1秒内发送6条
            if (now - start < 1000) {
                addRecord(selfPuid, now);//加入记录锁一段时间
                limited = true;

                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        //1分钟后禁言取消
                        limited = false;
                    }
                };
                // The flag clears after a full minute. After a restart within that minute, only
                // the saved record keeps the lock.
                timer.schedule(task, 60 * 1000);
            } else {
                limited = false;
            }
        }
        // True when this call tripped the limit, false otherwise.
        return limited;

    }

    /**
     * 限制期间的记录
     */
    private class SendRecord {
        private String puid;
        private long time;

        public SendRecord(String puid, long time) {
            this.puid = puid;
            this.time = time;
        }

        public String getPuid() {
            return puid;
        }

        public void setPuid(String puid) {
            this.puid = puid;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}
