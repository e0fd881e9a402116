/*
 * Loads Wi-Fi reminders for the logged-in account: refresh posts the account's puid into
 * refreshTrigger, and the switchMap turns each posted value into a new WiFiReminderLoader request
 * whose LiveData backs reminders. Nothing loads until refresh is first called.
 */
package com.elnoren.mobile.office.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;

import com.elnoren.mobile.office.apiresponse.WiFiReminder;
import com.elnoren.study.account.AccountManager;

import app.net.Resource2;
import app.office.attendance.WiFiReminderLoader;

import io.reactivex.annotations.NonNull;

public class RemindModel extends AndroidViewModel {
    public final WiFiReminderLoader reminderRepository;
    public final MutableLiveData<String> refreshTrigger = new MutableLiveData<>();
    public final LiveData<Resource2<WiFiReminder>> reminders;
    public final String puid;

    public RemindModel(@NonNull Application application) {
        super(application);
        reminderRepository = new WiFiReminderLoader();
        puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // The puid is read once at construction, so every refresh uses the account that was
        // current at that time.
        reminders = Transformations.switchMap(refreshTrigger, input -> reminderRepository.loadReminders(getApplication(), input));
    }

    public void refresh() {
        // postValue may be called from any thread and delivers the value later on the main thread.
        refreshTrigger.postValue(puid);
    }

    public LiveData<Resource2<WiFiReminder>> getReminders() {
        return reminders;
    }
}
