/*
 * Deletes learning records at the web page's request, always behind a confirmation dialog. invoke
 * picks the path. A clearAll of 1 shows a clear-all dialog whose confirm runs RecentManager's
 * deletion of unpinned logs. Anything else shows a single-delete dialog whose confirm runs
 * doDelete for the given cataid and key. Replies go back through callJs: clear-all answers
 * {"clearAll":1 or 0}, while single deletes echo the page's own JSON with a status field added.
 * Results are observed on the protocol's lifecycle owner.
 */
package app.webapp.protocol2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import app.util2.StringUtils3;
import async.Async;
import app.base2.util.StringUtils2;
import app.datalist.ThreadPools;
import d.g.w.l2.j.recent.RecentManager;
import course.resource.store.ResourceLogDao;
import app.resource.sync.RecentResourceSync;
import d.g.w.filepicker.bridge.BaseProtocol;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除学习记录
 */
@Protocol(name = "CLIENT_DEL_RECENTLY")
public class RecentDeleteProtocol extends BaseProtocol {
    /**
     * One executor from ThreadPools, shared by every instance, runs the single-record deletion off
     * the main thread.
     */
    public static final Executor executor = ThreadPools.getExecutor();

    public RecentDeleteProtocol(Activity context, WebClient webClient) {
        super(context, webClient);
    }

    @Override
    public void invoke(String json) {
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(json);
            // Only exactly 1 means clear all; absent, 0 or any other number takes the
            // single-delete path.
            int cleanAll = obj.optInt("clearAll", 0);
            String cataId = obj.optString("cataid");
            String key = obj.optString("key");
            if (cleanAll == 1) {
                showClearAllDialog();
            } else {
                showDeleteDialog(json, cataId, key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 回传 clearAll 结果
     */
    private void observeClearAll() {
        // The application context is passed to the deletion so the work does not hold the activity
        // itself.
        Context context = getActivity().getApplicationContext();
        RecentManager.getInstance().deleteUnpinnedLogs(context).observe(this.getLifecycleOwner(), aBoolean -> {
            try {
                JSONObject jsonObject2 = new JSONObject();
                // A true result reports 1; false or null reports 0.
                jsonObject2.put("clearAll", aBoolean == Boolean.TRUE ? 1 : 0);
                callJs(jsonObject2.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 是否清空记录对话框
     */
    private void showClearAllDialog() {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage("是否清空记录");
        // The dialog is not cancelable, so it closes only through its buttons.
        dialog.setCancelable(false);
        dialog.setOkButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                observeClearAll();
            }
        }).setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining is reported to the page as {"clearAll":0}, the same answer a false
                // clear-all result gives.
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("clearAll", 0);
                    callJs(obj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.show();
    }

    /**
     * 删除对话框
     */
    private void showDeleteDialog(String json, String cataId, String key) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage("");
        dialog.setCancelable(false);
        dialog.setOkButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doDelete(json, cataId, key);
            }
        }).setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel echoes the original request with "status":0 added, for example
                // {"cataid":"c1","key":"k1","status":0}.
                try {
                    JSONObject obj = new JSONObject(json);
                    obj.put("status", 0);
                    callJs(obj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    /**
     * 删除学习记录
     */
    private void doDelete(String json, String cataId, String key) {
        // When cataid or key is empty, nothing is deleted and no reply is sent to the page.
        if (!StringUtils2.isEmpty(cataId) && !StringUtils2.isEmpty(key)) {
            Context context = getActivity().getApplicationContext();
            Async.<String>newTask(() -> {
                //从本地记录搜索相同的单个资源并删除
                ResourceLogDao resourceLogDao = ResourceLogDao.getInstance(context);
                // Deletion is scoped to the signed-in account's uid, and the returned count
                // decides the reply status.
                int status = resourceLogDao.deleteResource(AccountManager.getInstance().getCurrentAccount().getUid(), cataId, key);
                //同步删除记录
                RecentResourceSync.getInstance().handleLegacyCall(cataId, key);
                JSONObject jsonObject = new JSONObject(json);
                // For example, one deleted row gives status 1 and zero rows gives 0.
                jsonObject.put("status", status > 0 ? 1 : 0);
                return jsonObject.toString();
            }, executor).execute().observe(this.getLifecycleOwner(), (data) -> {
                // A null or unsuccessful result still answers the page, with status 0.
                if (data != null && data.isSuccess()) {
                    callJs(data.getData());
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        jsonObject.put("status", 0);
                        callJs(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
