package app.client.mobile.webapp.protocol.contacts;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.async.AsyncCallback;
import app.contacts.ContactManager2;
import app.contacts.api.ContactApi;
import app.net.ApiClient;
import app.net.Resource2;
import app.util2.StringUtils3;

import org.json.JSONObject;

/**
 * Bridge handler for CLIENT_OPERATE_FRIEND: follows ("operate" 1) or unfollows ("operate" 0) the
 * person named by "puid"/"uid", then answers the page with "result" 1 on success, else 0 and the
 * server's "msg".
 */
@Protocol(name = "CLIENT_OPERATE_FRIEND")
public class OperateFriendProtocol extends BaseProtocol {

    public OperateFriendProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            answer(0, 0, null);
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            final String puid = json.optString("puid");
            final String uid = json.optString("uid");
            final int operate = json.optInt("operate", 1);
            if (operate == 1) {
                Account account = AccountManager.getInstance().getCurrentAccount();
                ApiClient.getClient("https://api.example/").create(ContactApi.class)
                        .addUserFollow(account.getUid(), account.getPuid(), uid, puid, "", "")
                        .observeForever(new Observer<Resource2<TDataList<ContactPersonInfo>>>() {
                            @Override
                            public void onChanged(@Nullable Resource2<TDataList<ContactPersonInfo>> resource) {
                                if (resource == null || resource.isLoading()) {
                                    return;
                                }
                                TDataList<ContactPersonInfo> data = resource.isSuccess() ? resource.data : null;
                                if (data != null && data.getResult() == 1) {
                                    if (data.getData() != null && data.getData().getList() != null) {
                                        ContactManager2.getInstance(activity).addFriendsIfAbsent(data.getData().getList());
                                    }
                                    answer(operate, 1, null);
                                } else {
                                    answer(operate, 0, data != null ? data.getMsg() : null);
                                }
                            }
                        });
            } else {
                ContactManager2.getInstance(activity).deleteFriend(uid, puid, new AsyncCallback() {
                    @Override
                    public void onPostExecute(Object result) {
                        TData<String> data = (TData<String>) result;
                        if (data != null && data.getResult() == 1) {
                            answer(operate, 1, null);
                        } else {
                            answer(operate, 0, data != null ? data.getMsg() : null);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void answer(int operate, int result, String msg) {
        try {
            JSONObject json = new JSONObject();
            json.put("operate", operate);
            json.put("result", result);
            if (!StringUtils3.isEmpty(msg)) {
                json.put("msg", msg);
            }
            sendResult(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
