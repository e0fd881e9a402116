/*
 * Keeps one shared repository that hands out LiveData for chat data. Two methods return the
 * LiveData produced by a ChatApi client built against a fixed base URL. The third looks up a
 * contact on a background task and posts the result into a MediatorLiveData. Callers observe the
 * returned LiveData, and no state is kept between calls apart from the shared instance.
 */
package chat.data.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.chat.bean.ChatAppBean;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;

import app.cache.store.Logger2;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.net.ApiClient;
import app.net.Resource2;
import app.contacts.dao.ContactPersonInfoDao;
import chat.api.ChatApi;

public class ChatRepository {

    /**
     * Created when the class loads. The field is public and not final, so other code can replace
     * the object that getInstance returns.
     */
    public static ChatRepository instance = new ChatRepository();

    public static ChatRepository getInstance() {
        return instance;
    }

    /**
     * 同步群聊管理员
     */
    public LiveData<Resource2<TData<String>>> syncChatGroupAdmin(String chatId){
        Logger2.getLogger().inner().info("syncChatGroupAdmin...");
        // Builds a new ChatApi client for this base URL on each call and returns its LiveData as
        // is, so nothing is cached here.
        return ApiClient.withBaseUrl("https://learn.service.example/")
                .create(ChatApi.class)
                .syncChatGroupAdmin(chatId);
    }


    /**
     * 在后台加载"讨论组"中的联系人的具体信息
     *
     * @param puid 联系人的uid
     */
    public LiveData<ContactPersonInfo> loadContactPerson(Context context, String puid) {
        // Returned at once and filled later from the background task, so observers see no value
        // until the lookup finishes.
        final MediatorLiveData<ContactPersonInfo> data = new MediatorLiveData<>();


        TaskExecutor.getInstance().submit(new BackgroundTask<ContactPersonInfo>() {

            @Override
            public ContactPersonInfo doInBackground() {

                // A null or empty puid skips the DAO and returns null, the same result as a
                // contact that was not found.
                if (!TextUtils.isEmpty(puid)) {
                    ContactPersonInfo selectedPersonTemp = ContactPersonInfoDao.getInstance(context).findByUidOrCache(puid);

                    if (selectedPersonTemp != null) {
                        return selectedPersonTemp;
                    }
                }
                return null;
            }
        }).setCallback(
                new TaskCallback<ContactPersonInfo>() {

                    @Override
                    public void onComplete(ContactPersonInfo contactPersonInfo) {
                        if (data != null) {
                            // postValue may be called from any thread and hands the value to the
                            // main thread, so this works whichever thread runs the callback.
                            data.postValue(contactPersonInfo);
                        }
                    }

                    // On failure nothing is posted, so observers keep whatever value they already
                    // had.
                    @Override
                    public void onError(Throwable error) {

                    }
                }
        );
        return data;
    }
    public LiveData<Resource2<TDataList<ChatAppBean>>> getChatApps(String chatId){
        Logger2.getLogger().info("getChatApp");
        // Requires a signed-in account, because the result of getCurrentAccount is dereferenced
        // with no check. Its puid is sent along with chatId.
        String uid = AccountManager.getInstance().getCurrentAccount().getPuid();
        return ApiClient.withBaseUrl("https://im.service.example/")
                .create(ChatApi.class)
                .getChatApps(uid,chatId);
    }
}
