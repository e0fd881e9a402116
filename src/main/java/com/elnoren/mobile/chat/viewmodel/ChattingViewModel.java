/*
 * Holds the current chat's id and contact so a screen can read that contact without a repository
 * lookup, and passes chat app requests on to ChatRepository. setChatInfo must run first for the
 * cached path to be used; chatId starts as an empty string, so until then every contact lookup
 * goes to the repository.
 */
package com.elnoren.mobile.chat.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elnoren.mobile.chat.bean.ChatAppBean;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TDataList;

import app.cache.store.Logger2;
import app.net.Resource2;
import chat.data.repository.ChatRepository;

public class ChattingViewModel extends AndroidViewModel {

    public String chatId;
    public ContactPersonInfo contactPerson;

    public ChattingViewModel(@NonNull Application application) {
        super(application);
        chatId = "";
    }

    public void setChatInfo(String uid, ContactPersonInfo person) {
        this.chatId = uid;
        this.contactPerson = person;
    }

    public LiveData<ContactPersonInfo> loadContactPerson(String uid) {
        // An empty uid never matches, even though chatId starts empty, so the cached contact is
        // returned only after setChatInfo stored a non-empty id equal to uid; setValue must be
        // called on the main thread.
        if (!TextUtils.isEmpty(uid) && TextUtils.equals(uid, chatId)) {
            MutableLiveData<ContactPersonInfo> liveData = new MediatorLiveData<>();
            liveData.setValue(contactPerson);
            return liveData;
        }
        return ChatRepository.getInstance().loadContactPerson(getApplication(), uid);
    }

    public LiveData<Resource2<TDataList<ChatAppBean>>> loadChatApps(String chatId) {
        Logger2.getLogger().log("getChatApp");
        return ChatRepository.getInstance().getChatApps(chatId);
    }
}
