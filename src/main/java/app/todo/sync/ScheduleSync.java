/*
 * Sends local to-do and label changes to the server and applies server data to the local database.
 * Every request pairs a millisecond timestamp string with a token from ToastUtils2.encode over
 * that timestamp and the account, and every call is enqueued asynchronously through Retrofit. The
 * success paths need a successful HTTP response whose body result is 1; the callbacks then write
 * server ids (sid) and marks back through ScheduleDao, keyed by local cid or, for labels, by name
 * and account. Only pushAllLabels and pullSchedules post their SyncCallback through a main-looper
 * Handler.
 */
package app.todo.sync;

import android.content.Context;
import android.os.Handler;

import com.elnoren.mobile.mobileoa.schedule.LabelActionParm;
import com.elnoren.mobile.mobileoa.schedule.PushLabelActionParm;
import com.elnoren.mobile.mobileoa.schedule.ScheduleActionParm;
import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.elnoren.mobile.mobileoa.schedule.ScheduleLabelInfo;
import com.elnoren.mobile.mobileoa.schedule.ScheduleServerResult;
import com.elnoren.mobile.mobileoa.schedule.ServerLabelData;
import com.elnoren.mobile.mobileoa.schedule.ServerScheduleData;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.image3.CollectionUtils;
import app.image3.PreferenceUtils;
import app.base2.util.StringUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.net.ApiClient;
import com.android.common.utils.NetworkUtils;
import app.json.GsonFactory;
import app.network.api.TodoApi;
import com.google.gson.reflect.TypeToken;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 代办同步服务器
 */
@NBSInstrumented
public class ScheduleSync {

    /**
     * Zero plays three roles here: a sid meaning the row has no server id, the mark written after
     * a successful sync, and the isDeleted value of a live server entry.
     */
    public static final int NO_FLAG = 0;

    /**
     * 推送代办
     */
    public static void pushSchedule(final Context context, ScheduleInfo scheduleInfo) {
        String todoTime = System.currentTimeMillis() + "";
        String todoAccount = scheduleInfo.getAccount();
        String token = ToastUtils2.encode(todoTime, todoAccount);
        // The cid goes as a string and the whole ScheduleInfo as JSON, together with the account,
        // the current user's puid and two fixed "0" values.
        ApiClient.getRetrofit("https://todo.service.example/").a(TodoApi.class).addTodo(scheduleInfo.getCid() + "", NBSGsonInstrumentation.toJson(new Gson(), scheduleInfo), "0", scheduleInfo.getAccount(), "0", token, todoTime, todoAccount, AccountManager.getInstance().getAccount().getPuid()).enqueue(new Callback<ScheduleServerResult>() {
            @Override
            public void onResponse(Call<ScheduleServerResult> call, Response<ScheduleServerResult> response) {
                if (response.isSuccessful()) {
                    ScheduleServerResult scheduleResult = response.body();
                    int result = 0;
                    if (scheduleResult != null) {
                        result = (scheduleResult.getResult() == 1) ? 1 : 0;
                    }
                    if (result > 0) {
                        // A null body counts as result 0. On result 1 the data field is read as
                        // the new server id and stored as sid, and the mark is reset to NO_FLAG;
                        // from then on removeSchedule takes its remote-delete path for this row.
                        // Another result, an HTTP error or a network failure leaves sid at 0 and
                        // the mark unchanged.
                        int sid = StringUtils2.toInt((Object) scheduleResult.getData());
                        ScheduleDao.getInstance(context).updateScheduleSid(scheduleInfo.getCid(), sid);
                        ScheduleDao.getInstance(context).updateScheduleMark(scheduleInfo.getCid(), NO_FLAG);
                    }
                }
            }

            @Override
            public void onFailure(Call<ScheduleServerResult> call, Throwable t) {

            }
        });

    }

    /**
     * 删除代办
     *
     * @param context
     * @param scheduleInfo
     */
    public static void deleteSchedule(final Context context, final ScheduleInfo scheduleInfo) {
        // A null argument is ignored. A row without a server id is deleted locally and no request
        // is sent.
        if (scheduleInfo == null) {
            return;
        }
        if (scheduleInfo.getSid() == NO_FLAG) {
            //说明还没有推送到服务器 从本地数据库删除
            ScheduleDao.getInstance(context).deleteSchedule(scheduleInfo.getCid());
            return;
        }
        ScheduleActionParm actionParm = new ScheduleActionParm();
        actionParm.setAccount(scheduleInfo.getAccount());
        actionParm.setPuid(AccountManager.getInstance().getAccount().getPuid());
        actionParm.setClientSource(0);
        List<ServerScheduleData> serverScheduleDatas = new ArrayList<>();
        ServerScheduleData serverScheduleData = new ServerScheduleData();
        serverScheduleData.setId(scheduleInfo.getSid());
        serverScheduleData.setContent(NBSGsonInstrumentation.toJson(new Gson(), scheduleInfo));
        serverScheduleData.setIsFinished(scheduleInfo.getDonestate());
        serverScheduleDatas.add(serverScheduleData);
        actionParm.setTodos(serverScheduleDatas);
        String todoTime = System.currentTimeMillis() + "";
        String token = ToastUtils2.encode(todoTime, scheduleInfo.getAccount());
        ApiClient.getRetrofit("https://todo.service.example/").a(TodoApi.class).deleteTodo(
                RequestBody.create(MediaType.parse("text/json; charset=utf-8"), NBSGsonInstrumentation.toJson(new Gson(), actionParm)),
                token, todoTime, scheduleInfo.getAccount()).enqueue(new Callback<ScheduleServerResult>() {
            @Override
            public void onResponse(Call<ScheduleServerResult> call, Response<ScheduleServerResult> response) {
                if (response.isSuccessful()) {
                    ScheduleServerResult result = response.body();
                    boolean success = false;
                    if (result != null) {
                        success = (result.result == 1) ? true : false;
                    }
                    // The local row is removed only after result 1; on any other outcome it stays
                    // with whatever mark it had, such as the 3 that removeSchedule sets before
                    // calling this.
                    if (success) {
                        ScheduleDao.getInstance(context).deleteSchedule(scheduleInfo.getCid());
                    }
                }
            }

            @Override
            public void onFailure(Call<ScheduleServerResult> call, Throwable t) {

            }
        });

    }

    /**
     * 修改代办内容
     *
     * @param context
     * @param scheduleInfo
     */
    public static void updateSchedule(final Context context, final ScheduleInfo scheduleInfo) {
        // Builds the same one-entry payload as deleteSchedule but sends it to editTodo. There is
        // no null or sid check here, so scheduleInfo must not be null, because it is dereferenced
        // at once.
        ScheduleActionParm actionParm = new ScheduleActionParm();
        actionParm.setAccount(scheduleInfo.getAccount());
        actionParm.setPuid(AccountManager.getInstance().getAccount().getPuid());
        actionParm.setClientSource(0);
        List<ServerScheduleData> serverScheduleDatas = new ArrayList<>();
        ServerScheduleData serverScheduleData = new ServerScheduleData();
        serverScheduleData.setId(scheduleInfo.getSid());
        serverScheduleData.setContent(NBSGsonInstrumentation.toJson(new Gson(), scheduleInfo));
        serverScheduleData.setIsFinished(scheduleInfo.getDonestate());
        serverScheduleDatas.add(serverScheduleData);
        actionParm.setTodos(serverScheduleDatas);
        String todoTime = System.currentTimeMillis() + "";
        String token = ToastUtils2.encode(todoTime, scheduleInfo.getAccount());
        ApiClient.getRetrofit("https://todo.service.example/").a(TodoApi.class).editTodo(
                RequestBody.create(MediaType.parse("text/json; charset=utf-8"),
                        NBSGsonInstrumentation.toJson(new Gson(), actionParm)), token, todoTime, scheduleInfo.getAccount()).enqueue(new Callback<ScheduleServerResult>() {
            @Override
            public void onResponse(Call<ScheduleServerResult> call, Response<ScheduleServerResult> response) {
                if (response.isSuccessful()) {
                    ScheduleServerResult result = response.body();
                    boolean success = false;
                    if (result != null) {
                        success = (result.result == 1) ? true : false;
                    }
                    // Result 1 resets the mark to 0, the same value as NO_FLAG; on any other
                    // outcome the row keeps the mark 2 that modifySchedule set.
                    if (success) {
                        ScheduleDao.getInstance(context).updateScheduleMark(scheduleInfo.getCid(), 0);
                    }
                }
            }

            @Override
            public void onFailure(Call<ScheduleServerResult> call, Throwable t) {

            }
        });

    }

    /**
     * 添加标签
     *
     * @param context
     * @param labelInfo
     * @param labelCallback
     */
    public static void addLabel(final Context context, ScheduleLabelInfo labelInfo, final LabelCallback labelCallback) {
        // A null label returns without a request and without calling labelCallback.
        if (labelInfo == null) {
            return;
        }
        String todoTime = System.currentTimeMillis() + "";
        String todoAccount = labelInfo.getAccount();
        String token = ToastUtils2.encode(todoTime, todoAccount);
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Sends the label's cid as a string, the whole label as JSON, the label name and the
        // account, plus the current user's puid.
        ApiClient.getRetrofit("https://todo.service.example/").a(TodoApi.class).addLabel(labelInfo.getCid() + "", NBSGsonInstrumentation.toJson(new Gson(), labelInfo), labelInfo.getLabelname(), labelInfo.getAccount(), "0", token, todoTime, todoAccount, puid).enqueue(new Callback<ScheduleServerResult>() {
            @Override
            public void onResponse(Call<ScheduleServerResult> call, Response<ScheduleServerResult> response) {
                if (response.isSuccessful()) {
                    boolean success = false;
                    ScheduleServerResult result = response.body();
                    int sid = 0;
                    if (result != null) {
                        success = (result.result == 1) ? true : false;
                    }
                    if (success) {
                        // On result 1 the data field is parsed as a ServerLabelData whose id
                        // becomes the label's sid with mark NO_FLAG. labelCallback.onSuccess is
                        // called directly inside this Retrofit callback, not posted through a
                        // Handler, and it is not called on any other outcome.
                        ServerLabelData labelData = GsonFactory.fromJson(result.data, ServerLabelData.class);
                        sid = labelData.getId();
                        ScheduleDao.getInstance(context).updateLabelSid(labelInfo.getCid(), sid);
                        ScheduleDao.getInstance(context).updateLabelMark(labelInfo.getCid(), NO_FLAG);
                        labelCallback.onSuccess(sid);
                    }
                }
            }

            @Override
            public void onFailure(Call<ScheduleServerResult> call, Throwable t) {

            }
        });

    }

    /**
     * 将所有没有同步到服务器的数据添加到服务器
     *
     * @param context
     * @param account
     * @param syncCallback
     */
    public static void pushAllSchedules(final Context context, final String account, final SyncCallback syncCallback) {
        // Sends all pending schedules of the account in one request; if CollectionUtils.isEmpty
        // reports the list empty, no request is made.
        List<ScheduleInfo> scheduleInfos = ScheduleDao.getInstance(context).getPendingSchedules(account);
        if (CollectionUtils.isEmpty(scheduleInfos)) {
            return;
        }
        ScheduleActionParm actionParm = new ScheduleActionParm();
        actionParm.setAccount(account);
        actionParm.setPuid(AccountManager.getInstance().getAccount().getPuid());
        actionParm.setClientSource(0);
        List<ServerScheduleData> serverScheduleDatas = new ArrayList<>();
        for (int i = 0; i < scheduleInfos.size(); i++) {
            ServerScheduleData serverScheduleData = new ServerScheduleData();
            // Each entry carries its local cid, which the response loop below uses to find the row
            // again.
            serverScheduleData.setDoType(scheduleInfos.get(i).getDoType());
            serverScheduleData.setContent(NBSGsonInstrumentation.toJson(new Gson(), scheduleInfos.get(i)));
            serverScheduleData.setcId(scheduleInfos.get(i).getCid());
            // An entry with doType 1 goes out with id 0 instead of its stored sid; any other
            // doType sends the stored sid. Example: cid 7, doType 1, sid 0 goes out as cId 7, id
            // 0.
            int sid = scheduleInfos.get(i).getDoType() == 1 ? 0 : scheduleInfos.get(i).getSid();
            serverScheduleData.setId(sid);
            serverScheduleData.setIsFinished(scheduleInfos.get(i).getDonestate());
            serverScheduleDatas.add(serverScheduleData);
        }
        actionParm.setTodos(serverScheduleDatas);
        String todoTime = System.currentTimeMillis() + "";
        String token = ToastUtils2.encode(todoTime, account);
        ApiClient.getRetrofit("https://todo.service.example/")
                .a(TodoApi.class)
                .pushTodo(RequestBody.create(MediaType.parse("text/json; charset=utf-8"),
                        NBSGsonInstrumentation.toJson(new Gson(), actionParm)), token, todoTime, account)
                .enqueue(new Callback<ScheduleServerResult>() {
                    @Override
                    public void onResponse(Call<ScheduleServerResult> call, Response<ScheduleServerResult> response) {
                        if (response.isSuccessful()) {
                            ScheduleServerResult result = response.body();
                            boolean success = false;
                            if (result != null) {
                                success = (result.getResult() == 1) ? true : false;
                            }
                            if (success) {
                                // The response data is parsed as a JSON list of
                                // ServerScheduleData; each entry's cId names the local row that
                                // receives the returned id as sid and mark NO_FLAG. Continuing the
                                // example, a returned entry with cId 7 and id 42 sets row 7 to sid
                                // 42 and mark 0. finishScheduleSync runs once, after every entry
                                // is applied, and only on result 1.
                                List<ServerScheduleData> serverScheduleDatas = GsonFactory.fromJson(result.getData(), new TypeToken<List<ServerScheduleData>>() {
                                }.getType());
                                for (ServerScheduleData scheduleData : serverScheduleDatas) {
                                    ScheduleDao.getInstance(context).updateScheduleSid(scheduleData.getcId(), scheduleData.getId());
                                    ScheduleDao.getInstance(context).updateScheduleMark(scheduleData.getcId(), NO_FLAG);
                                }
                                ScheduleDao.getInstance(context).finishScheduleSync(account);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ScheduleServerResult> call, Throwable t) {

                    }
                });
    }


    /**
     * 将所有标签推送到服务器
     *
     * @param context
     * @param account
     * @param callback
     */
    public static void pushAllLabels(final Context context, final String account, final SyncCallback callback) {
        // The Handler is bound to the main looper so that the onSuccess posted from the response
        // runs on the main thread.
        final Handler handler = new Handler(context.getMainLooper());
        List<ScheduleLabelInfo> labelInfos = ScheduleDao.getInstance(context).getPendingLabels(account);
        if (CollectionUtils.isEmpty(labelInfos)) {
            // With nothing pending, onSuccess runs at once on the calling thread, not through the
            // Handler, and no request is sent.
            callback.onSuccess();
            return;
        }
        PushLabelActionParm actionParm = new PushLabelActionParm();
        actionParm.setAccount(account);
        actionParm.setPuid(AccountManager.getInstance().getAccount().getPuid());
        actionParm.setClientSource(0);
        if (!CollectionUtils.isEmpty(labelInfos)) {
            List<ServerLabelData> serverLabelData = new ArrayList<>();
            for (int i = 0; i < labelInfos.size(); i++) {
                ServerLabelData temp = new ServerLabelData();
                temp.setDoType(labelInfos.get(i).getDoType());
                temp.setcId(labelInfos.get(i).getCid());
                // As in pushAllSchedules, doType 1 sends id 0 and other doTypes send the stored
                // sid. The label name is sent as well, because the response is matched back by
                // name rather than by cid.
                int sid = labelInfos.get(i).getDoType() == 1 ? 0 : labelInfos.get(i).getSid();
                temp.setId(sid);
                temp.setContent(NBSGsonInstrumentation.toJson(new Gson(), labelInfos.get(i)));
                temp.setLabelName(labelInfos.get(i).getLabelname());
                serverLabelData.add(temp);
            }
            actionParm.setLabels(serverLabelData);
        }
        String todoTime = System.currentTimeMillis() + "";
        String token = ToastUtils2.encode(todoTime, account);
        ApiClient.getRetrofit("https://todo.service.example/").a(TodoApi.class)
                .pushLabel(RequestBody.create(MediaType.parse("text/json; charset=utf-8"),
                        NBSGsonInstrumentation.toJson(new Gson(), actionParm)),
                        token, todoTime, account).enqueue(new Callback<ScheduleServerResult>() {
            @Override
            public void onResponse(Call<ScheduleServerResult> call, Response<ScheduleServerResult> response) {
                if (response.isSuccessful()) {
                    ScheduleServerResult result = response.body();
                    boolean success = false;
                    if (result != null) {
                        success = (result.getResult() == 1) ? true : false;
                    }
                    if (success) {
                        List<ServerLabelData> serverLabelData = GsonFactory.fromJson(result.getData(), new TypeToken<List<ServerLabelData>>() {
                        }.getType());
                        // Each returned entry is applied by label name and account: the label gets
                        // the returned id and mark NO_FLAG, and the account's schedules carrying
                        // that label name get the id as their label id. Example: an entry named
                        // Work with id 15 sets that label and each of the account's schedules
                        // labelled Work to label id 15.
                        for (ServerLabelData temp : serverLabelData) {
                            //将标签和待办下的标识 labelId 修改生效
                            ScheduleDao.getInstance(context).updateLabelId(temp.getLabelName(), account, temp.getId());
                            //更新标签的mark标识
                            ScheduleDao.getInstance(context).updateLabelMarkByName(temp.getLabelName(), account, NO_FLAG);
                            //根据标签更新
                            ScheduleDao.getInstance(context).updateSchedulesLabelId(temp.getLabelName(), temp.getId(), account);
                        }
                        // finishLabelSync and the posted onSuccess happen only on result 1; an
                        // HTTP error, another result or a network failure never calls the
                        // callback.
                        ScheduleDao.getInstance(context).finishLabelSync(account);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<ScheduleServerResult> call, Throwable t) {

            }
        });
    }


    /**
     * 获取下拉待办
     *
     * @param account
     */
    public static void pullSchedules(final Context context, final String account, final SyncCallback callback) {
        // The last pull time is kept per account in preferences under the account followed by
        // "-SchedulePullFlag", starts at "0", and is sent as modifyTime so the server can limit
        // the reply to later changes.
        String pullFlag = PreferenceUtils.getString(context, account + "-SchedulePullFlag", "0");
        final Handler handler = new Handler(context.getMainLooper());
        String todoTime = System.currentTimeMillis() + "";
        String todoAuth = ToastUtils2.encode(todoTime, account);
        String url = "https://todo.service.example/" + "interface/synchrodata/pulldata" + "?modifyTime=" + pullFlag +
                "&account=" + account +
                "&todo_enc=" + todoAuth +
                "&todo_time=" + todoTime +
                "&todo_acount=" + account +
                "&puid=" + AccountManager.getInstance().getAccount().getPuid();
        ApiClient.getRetrofit("https://todo.service.example/").a(TodoApi.class).fetchTodoList(url).enqueue(new Callback<ScheduleServerResult>() {
            @Override
            public void onResponse(Call<ScheduleServerResult> call, Response<ScheduleServerResult> response) {
                if (response.isSuccessful()) {
                    ScheduleServerResult result = response.body();
                    boolean success = false;
                    if (result != null) {
                        success = (result.getResult() == 1) ? true : false;
                    }
                    if (success) {
                        String dataStr = result.getData();
                        String todos = "";
                        String labels = "";
                        long updateTime = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(dataStr);
                            if (jsonObject.has("todos")) {
                                todos = jsonObject.getString("todos");
                            }
                            if (jsonObject.has("labels")) {
                                labels = jsonObject.getString("labels");
                            }
                            if (jsonObject.has("pullTime")) {
                                updateTime = jsonObject.getLong("pullTime");
                            }
                            //保存最新的拉取时间
                            PreferenceUtils.putString(context, account + "-SchedulePullFlag", "" + updateTime);
                        } catch (Exception e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure();
                                }
                            });
                            return;
                        }
                        // The pull flag is already saved at this point, before any entry is
                        // applied. A null list is treated as empty.
                        List<ServerScheduleData> serverScheduleDatas = GsonFactory.fromJson(todos, new TypeToken<List<ServerScheduleData>>() {
                        }.getType());
                        for (ServerScheduleData serverScheduleData : serverScheduleDatas != null ? serverScheduleDatas : new ArrayList<ServerScheduleData>()) {
                            // Any exception inside this block skips only the current entry, and
                            // the loop goes on with the next one.
                            try {
                                if (StringUtils3.isEmpty(serverScheduleData.getContent())) {
                                    continue;
                                }
                                ScheduleInfo scheduleInfo = new ScheduleInfo();
                                scheduleInfo = GsonFactory.fromJson(serverScheduleData.getContent(), ScheduleInfo.class);
                                // The server id is copied onto the parsed object, so saveSchedule
                                // stores it and, with a nonzero sid, does not push the entry back.
                                scheduleInfo.setSid(serverScheduleData.getId());
                                // The row is looked up by sid. New and live inserts it with its
                                // alarm and sets mark NO_FLAG; existing and deleted cancels the
                                // alarm and deletes the row; existing and live is applied only
                                // when the local doType is 0 and the server doType is 2.
                                // New-and-deleted entries, and existing live entries with other
                                // doTypes, change nothing.
                                boolean isExsit = ScheduleDao.getInstance(context).existsScheduleBySid(serverScheduleData.getId());
                                ScheduleInfo temp = ScheduleDao.getInstance(context).getScheduleBySid(serverScheduleData.getId());
                                //判断本地数据库中是否存在 如果不存在则是添加 如果存在并且 没有被删除 那么则执行更新操作
                                //如果存在并且已经被删除 那么则从 本地数据库中删除
                                if (!isExsit && serverScheduleData.getIsDeleted() == NO_FLAG) {
                                    ScheduleInfo scheduleInfo2 = ScheduleReminder.obtain(context).saveSchedule(context, scheduleInfo);
                                    ScheduleDao.getInstance(context).updateScheduleMark(scheduleInfo2.getCid(), NO_FLAG);
                                } else if (isExsit && serverScheduleData.getIsDeleted() == 1) {
                                    ScheduleReminder.obtain(context).deleteScheduleReminder(temp);
                                } else if (isExsit && serverScheduleData.getIsDeleted() == NO_FLAG) {
                                    if (temp.getDoType() == 0 && serverScheduleData.getDoType() == 2) {
                                        // The local cid is copied over so that refreshReminder
                                        // updates the existing row and re-arms or cancels its
                                        // alarm instead of inserting a new row.
                                        scheduleInfo.setCid(temp.getCid());
                                        //恢复alarm定时器
                                        ScheduleReminder.obtain(context).refreshReminder(scheduleInfo);
                                    }
                                }
                            } catch (Exception e) {
                                //消费异常 不再解析本条数据
                            }
                        }
                        List<ServerLabelData> serverLabelDatas = GsonFactory.fromJson(labels, new TypeToken<List<ServerLabelData>>() {
                        }.getType());
                        for (ServerLabelData scheduleLabelInfo : serverLabelDatas != null ? serverLabelDatas : new ArrayList<ServerLabelData>()) {
                            try {
                                if (StringUtils3.isEmpty(scheduleLabelInfo.getContent())) {
                                    continue;
                                }
                                ScheduleLabelInfo scheduleLabelInfo1 = new ScheduleLabelInfo();
                                //将content信息解析成 ScheduleLabelInfo
                                scheduleLabelInfo1 = GsonFactory.fromJson(scheduleLabelInfo.getContent(), ScheduleLabelInfo.class);
                                //修改sid
                                scheduleLabelInfo1.setSid(scheduleLabelInfo.getId());
                                // Labels are matched by account and name, not by server id. New
                                // and live inserts the label and sets mark NO_FLAG on the returned
                                // cid; existing and deleted removes it only when the local doType
                                // is not 1; existing and live stores the server id on the label
                                // and on the account's schedules with that label name.
                                boolean isExsit = ScheduleDao.getInstance(context).existsLabel(account, scheduleLabelInfo.getLabelName());
                                ScheduleLabelInfo labelInfo = ScheduleDao.getInstance(context).getLabel(scheduleLabelInfo.getLabelName(), account);
                                if (!isExsit && scheduleLabelInfo.getIsDeleted() == NO_FLAG) {
                                    int cid = ScheduleDao.getInstance(context).insertLabel(scheduleLabelInfo1);
                                    ScheduleDao.getInstance(context).updateLabelMark(cid, NO_FLAG);
                                } else if (isExsit && scheduleLabelInfo.getIsDeleted() == 1 && labelInfo.getDoType() != 1) {
                                    ScheduleDao.getInstance(context).removeLabel(labelInfo, account);
                                } else if (isExsit && scheduleLabelInfo.getIsDeleted() == 0) {
                                    ScheduleDao.getInstance(context).updateLabelId(scheduleLabelInfo.getLabelName(), account, scheduleLabelInfo.getId());
                                    ScheduleDao.getInstance(context).updateSchedulesLabelId(scheduleLabelInfo.getLabelName(), scheduleLabelInfo.getId(), account);
                                }
                            } catch (Exception e) {

                            }
                        }
                        // onSuccess is posted even when some entries failed, because those
                        // per-entry exceptions are swallowed above.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess();
                            }
                        });
                    } else {
                        // A missing body or a result other than 1 posts onFailure and leaves the
                        // pull flag as it was.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                    }
                } else {
                    // An HTTP error status also posts onFailure, and the pull flag is not touched.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<ScheduleServerResult> call, Throwable t) {
                // A network or conversion failure posts onFailure on the main thread as well.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }
        });
    }


    /**
     * 删除标签
     *
     * @param context
     * @param labelInfos
     */
    public static boolean removeLabel(final Context context, ScheduleLabelInfo labelInfos) {
        //修改对应的标签下待办的labels标识
        //更新标签下可能存在的待办数据的 mark标识 对于需要更新 或者 记录的数据 再次做一下标记
        List<ScheduleInfo> scheduleInfos = ScheduleDao.getInstance(context).getSchedulesByLabel(labelInfos.getLabelname(), labelInfos.getAccount());
        // Before the label's own state is checked, each schedule carrying this label name and
        // account is cleared to label id 0 and an empty label.
        if (!CollectionUtils.isEmpty(scheduleInfos)) {
            for (int i = 0; i < scheduleInfos.size(); i++) {
                ScheduleDao.getInstance(context).updateScheduleLabel(scheduleInfos.get(i).getCid(), 0, "");
            }
        }
        // Mark 1 with sid 0 deletes the label row at once and returns true without a request. A
        // label with a server id and a mark other than 1 becomes mark 3. The mixed cases, mark 1
        // with a server id or another mark with sid 0, keep their mark and go on to the offline or
        // server step.
        int label_mark = ScheduleDao.getInstance(context).getLabelMark(labelInfos.getCid());
        //将本地标签删除
        if (label_mark == 1 && labelInfos.getSid() == NO_FLAG) {
            //说明没有推送过删除的标签数据
            ScheduleDao.getInstance(context).deleteLabel(labelInfos.getCid());
            return true;
        } else if (label_mark != 1 && labelInfos.getSid() != NO_FLAG) {
            //说明服务器端已经有了这条数据  那么对于删除 标识 需要是 3
            //更新删除标签mark标识
            ScheduleDao.getInstance(context).updateLabelMark(labelInfos.getCid(), 3);
        }
        // Offline, the label row is kept and each affected schedule whose stored mark is 0 is set
        // to 2; schedules with other marks keep theirs.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            //更新mark标识
            if (!CollectionUtils.isEmpty(scheduleInfos)) {
                for (int i = 0; i < scheduleInfos.size(); i++) {
                    int tempFlag = ScheduleDao.getInstance(context).getScheduleMark(scheduleInfos.get(i).getCid());
                    if (tempFlag == 0) {
                        ScheduleDao.getInstance(context).updateScheduleMark(scheduleInfos.get(i).getCid(), 2);
                    }
                }
            }
            return true;
        }
        //最后再同步到服务器端
        LabelActionParm actionParm = new LabelActionParm();
        // The request carries the label's server id, the account, the puid and client source 0.
        actionParm.setId(labelInfos.getSid());
        actionParm.setAccount(labelInfos.getAccount());
        actionParm.setPuid(AccountManager.getInstance().getAccount().getPuid());
        actionParm.setClientSource(0);
        List<ServerScheduleData> serverScheduleDatas = new ArrayList<>();
        if (!CollectionUtils.isEmpty(scheduleInfos)) {
            for (int i = 0; i < scheduleInfos.size(); i++) {
                int tempFlag = ScheduleDao.getInstance(context).getScheduleMark(scheduleInfos.get(i).getCid());
                // Only affected schedules whose stored mark is 0 are sent, each serialised after
                // its label id and label text are cleared on the in-memory object. Example: three
                // schedules with marks 0, 2 and 0 send two entries; if none qualify, an empty list
                // is sent.
                if (tempFlag == 0) {
                    ServerScheduleData temp = new ServerScheduleData();
                    temp.setId(scheduleInfos.get(i).getSid());
                    scheduleInfos.get(i).setLableId(0);
                    scheduleInfos.get(i).setLable("");
                    temp.setContent(NBSGsonInstrumentation.toJson(new Gson(), scheduleInfos.get(i)));
                    temp.setClientSource(0);
                    temp.setIsFinished(scheduleInfos.get(i).getDonestate());
                    serverScheduleDatas.add(temp);
                }
            }
        }
        actionParm.setTodos(serverScheduleDatas);
        String todoTime = System.currentTimeMillis() + "";
        String todoAccount = labelInfos.getAccount();
        String token = ToastUtils2.encode(todoTime, todoAccount);
        ApiClient.getRetrofit("https://todo.service.example/").a(TodoApi.class).deleteLabel(RequestBody.create(MediaType.parse("text/json; charset=utf-8"),
                NBSGsonInstrumentation.toJson(new Gson(), actionParm)), token, todoTime, todoAccount).enqueue(new Callback<ScheduleServerResult>() {
            @Override
            public void onResponse(Call<ScheduleServerResult> call, Response<ScheduleServerResult> response) {
                // Result 1 deletes the label row. Result 0 sets each affected schedule still at
                // mark 0 to 2. A null body, any other result or an HTTP error changes nothing.
                if (response.isSuccessful()) {
                    ScheduleServerResult result = response.body();
                    boolean success = false;
                    if (result != null) {
                        success = (result.result == 1) ? true : false;
                    }
                    if (success) {
                        //从数据库中删除标签
                        ScheduleDao.getInstance(context).deleteLabel(labelInfos.getCid());
                        //更新mark标识
                        if (!CollectionUtils.isEmpty(scheduleInfos)) {
                            for (int i = 0; i < scheduleInfos.size(); i++) {
                                int tempFlag = ScheduleDao.getInstance(context).getScheduleMark(scheduleInfos.get(i).getCid());
                                if (tempFlag == 0) {
                                    ScheduleDao.getInstance(context).updateScheduleMark(scheduleInfos.get(i).getCid(), NO_FLAG);
                                }
                            }
                        }
                    } else if (result != null && result.result == 0) {
                        //更新mark标识
                        if (!CollectionUtils.isEmpty(scheduleInfos)) {
                            // The same mark 2 is written here as in the offline branch, so these
                            // schedules carry mark 2 after a rejected delete too.
                            for (int i = 0; i < scheduleInfos.size(); i++) {
                                int tempFlag = ScheduleDao.getInstance(context).getScheduleMark(scheduleInfos.get(i).getCid());
                                if (tempFlag == 0) {
                                    ScheduleDao.getInstance(context).updateScheduleMark(scheduleInfos.get(i).getCid(), 2);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ScheduleServerResult> call, Throwable t) {
                //更新mark标识
                if (!CollectionUtils.isEmpty(scheduleInfos)) {
                    // A network failure writes the same mark 2 to the affected schedules still at
                    // mark 0 and leaves the label row in place.
                    for (int i = 0; i < scheduleInfos.size(); i++) {
                        int tempFlag = ScheduleDao.getInstance(context).getScheduleMark(scheduleInfos.get(i).getCid());
                        if (tempFlag == 0) {
                            ScheduleDao.getInstance(context).updateScheduleMark(scheduleInfos.get(i).getCid(), 2);
                        }
                    }
                }
            }
        });
        // false means the outcome is still to come in the callbacks; true is returned only for the
        // local-only delete and for the offline case.
        return false;
    }
}
