/*
 * Backs a profile screen with four MediatorLiveData streams: the user profile, the avatar URL, a
 * user statistic and a praise-count statistic. Each stream is filled by a load method that
 * attaches a UserRepository LiveData as a source and unwraps the Resource2 wrapper. Most loads
 * post only payloads whose result code is 1, while the user-statistic load posts any successful
 * payload. The constructor starts all four loads and each load detaches its source once the
 * resource stops loading. The remaining methods read the current Account and these streams to
 * build display strings, such as puid visibility, school and department, counts shortened past
 * 10000, and sized avatar URLs.
 */
package com.elnoren.study.mine;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.group.DeptDesc;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;

import app.net.Resource2;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.image3.ImageUrlUtils;
import app.base2.util.StringUtils2;
import app.core.common.DisplayConfig;
import app.main.home.UserAuthManager;
import app.note.draft.NoteBookDao;
import app.mine.info.UserRepository;
import app.contacts.dao.ContactPersonInfoDao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MyInfoViewModel extends AndroidViewModel {

    /**
     * Each flag is set while its request is in flight and cleared when the resource stops loading,
     * so repeat calls to loadStatisticCount or loadUserStatistic start no second request
     * meanwhile; loadUserProfile and loadCachedAvatar have no such guard.
     */
    public boolean statisticCountRequested;
    public boolean userStatisticRequested;

    public UserRepository repository = new UserRepository();
    public MediatorLiveData<UserProfile> userProfile = new MediatorLiveData<>();
    public MediatorLiveData<String> avatarUrl = new MediatorLiveData<>();
    public MediatorLiveData<UserStatistic> userStatistic = new MediatorLiveData<>();
    public MediatorLiveData<StatisticCount> statisticCount = new MediatorLiveData<>();

    /**
     * Runs loadCachedAvatar, whose setValue delivers synchronously, so the view model has to be
     * created on the main thread.
     */
    public MyInfoViewModel(@NonNull Application application) {
        super(application);
        loadUserProfile();
        loadCachedAvatar();
        loadUserStatistic();
        loadStatisticCount();
    }

    public MediatorLiveData<StatisticCount> getStatisticCount() {
        return statisticCount;
    }

    /**
     * Returns the current account's puid when DisplayConfig allows it or the user's role permits
     * it, and null otherwise, for example null for role 3 with the display switch off.
     */
    public String getDisplayPuid() {
        String puid = null;
        if (DisplayConfig.isShowPuid()) {
            puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        }
        CurrentUserAuth currentUserAuth = UserAuthManager.getInstance().getUserAuth();
        if (currentUserAuth != null) {
            // roles 1, 2 and 5 always see the puid
            int role = currentUserAuth.getRole();
            if (role == 1 || role == 2 || role == 5) {
                puid = AccountManager.getInstance().getCurrentAccount().getPuid();
            }
        }
        return puid;
    }

    /**
     * Returns null until both a school name and a loaded profile exist; otherwise returns the
     * school name, followed by " | " and the matching department when its description is
     * non-empty: school "A" with department "B" gives "A | B", and no match gives just "A".
     */
    public String getSchoolAndDept() {
        String schoolName = AccountManager.getInstance().getCurrentAccount().getSchoolname();
        if (StringUtils2.isEmpty(schoolName)) {
            return null;
        }
        UserProfile userProfile = getUserProfile().getValue();
        if (userProfile == null) {
            return null;
        }
        List<DeptDesc> deptDescList = getUserProfile().getValue().getDeptDesc();
        if (deptDescList == null) {
            // A null list is treated as empty so findDeptByFid simply finds nothing.
            deptDescList = new ArrayList<>();
        }
        DeptDesc deptDesc = findDeptByFid(userProfile.getFid(), deptDescList);
        String deptName = deptDesc != null && !StringUtils2.isEmpty(deptDesc.getDeptDesc()) ? " | " + deptDesc.getDeptDesc() : "";
        return schoolName + deptName;
    }

    public MediatorLiveData<UserStatistic> getUserStatistic() {
        return userStatistic;
    }

    /**
     * Only the value 1 counts as certified; any other value returns false.
     */
    public boolean isCertified() {
        return AccountManager.getInstance().getCurrentAccount().getIsCertify() == 1;
    }

    /**
     * Shows the avatar URL cached in preferences for this puid at once, then replaces it with the
     * server's URL when the request succeeds with result 1, writing that URL back to the cache so
     * the next call starts from it.
     */
    public void loadCachedAvatar() {
        final String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String cachedUrl = repository.readPreference(getApplication(), puid);
        avatarUrl.setValue(cachedUrl);
        final LiveData<Resource2<Result<String>>> liveData = repository.fetchAvatarUrl(puid);
        avatarUrl.addSource(liveData, new Observer<Resource2<Result<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<String>> resultResource) {
                // stop observing once the request is no longer loading
                if (!resultResource.isLoading()) {
                    avatarUrl.removeSource(liveData);
                }
                if (resultResource.isSuccess()) {
                    Result<String> remoteUrl = resultResource.data;
                    if (remoteUrl.getResult() == 1) {
                        String url = remoteUrl.getData();
                        repository.savePreference(getApplication(), puid, url);
                        avatarUrl.postValue(url);
                    }
                }
            }
        });
    }

    /**
     * Requests the profile by puid and uid; a successful result-1 profile is written to the
     * contact table on a new thread and posted to userProfile without waiting for that write, so
     * observers may see it before it is stored.
     */
    public void loadUserProfile() {
        Account account = AccountManager.getInstance().getCurrentAccount();
        final LiveData<Resource2<TMsg<UserProfile>>> profileLiveData =
                repository.getUserProfile(account.getPuid(), account.getPuid(), account.getUid());
        userProfile.addSource(profileLiveData, new Observer<Resource2<TMsg<UserProfile>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<UserProfile>> profileResource) {
                if (!profileResource.isLoading()) {
                    userProfile.removeSource(profileLiveData);
                }
                if (profileResource.isSuccess()) {
                    TMsg<UserProfile> profileTMsg = profileResource.data;
                    if (profileTMsg != null && profileTMsg.getResult() == 1) {
                        final UserProfile profile = profileTMsg.getMsg();
                        if (profile != null) {
                            final ContactPersonInfoDao contactDao = ContactPersonInfoDao.getInstance(getApplication());
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    contactDao.insertOrUpdateProfile(profile);
                                }
                            }).start();
                            userProfile.postValue(profile);
                        }
                    }
                }
            }
        });
    }

    public void loadStatisticCount() {
        if (statisticCountRequested) {
            return;
        }
        // Set before the request starts so that a call made while it is still loading returns at
        // the guard above.
        statisticCountRequested = true;
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        final LiveData<Resource2<TData<StatisticCount>>> liveData = repository.getStatisticCount(puid, null);
        statisticCount.addSource(liveData, new Observer<Resource2<TData<StatisticCount>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<StatisticCount>> tDataResource) {
                if (!tDataResource.isLoading()) {
                    // Cleared here so a later call can fetch fresh counts once this request has
                    // finished, whether it succeeded or failed.
                    statisticCountRequested = false;
                    statisticCount.removeSource(liveData);
                }
                if (tDataResource.isSuccess()) {
                    TData<StatisticCount> statisticCountData = tDataResource.data;
                    if (statisticCountData.getResult() == 1) {
                        final StatisticCount data = statisticCountData.getData();
                        if (data != null) {
                            statisticCount.postValue(data);
                        }
                    }
                }
            }
        });
    }

    public void loadUserStatistic() {
        if (userStatisticRequested) {
            return;
        }
        userStatisticRequested = true;
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        final LiveData<Resource2<UserStatistic>> liveData = repository.getUserStatistic(puid);
        userStatistic.addSource(liveData, new Observer<Resource2<UserStatistic>>() {
            @Override
            public void onChanged(@Nullable Resource2<UserStatistic> userStatisticResource) {
                if (!userStatisticResource.isLoading()) {
                    userStatisticRequested = false;
                    userStatistic.removeSource(liveData);
                }
                // Unlike the other loads, the payload is posted without a result-code or null
                // check.
                if (userStatisticResource.isSuccess()) {
                    UserStatistic data = userStatisticResource.data;
                    userStatistic.postValue(data);
                }
            }
        });
    }

    /**
     * Shows "-" until statisticCount has a value, then the total praise count in the shortened
     * form from formatCount.
     */
    public String getPraiseCountText() {
        StatisticCount statisticCountData = statisticCount.getValue();
        if (statisticCountData == null) {
            return "-";
        }
        return formatCount(statisticCountData.getTotalPraiseCount());
    }

    /**
     * Returns "-" before the first statistic arrives; otherwise the value runs through
     * formatCount, as in getFormattedNum17.
     */
    public String getFormattedNum16() {
        UserStatistic data = userStatistic.getValue();
        if (data == null) {
            return "-";
        }
        return formatCount(data.getNum16());
    }

    public String getFormattedNum17() {
        UserStatistic data = userStatistic.getValue();
        if (data == null) {
            return "-";
        }
        return formatCount(data.getNum17());
    }

    /**
     * Counts below 10000 print as is; larger ones are divided by 10000 via a scale-4 BigDecimal,
     * truncated rather than rounded to one decimal, and given the 万 suffix: 123456 becomes
     * 12.3456, then 12.3, giving "12.3万", and exactly 10000 gives "1.0万".
     */
    private String formatCount(long count) {
        String countStr = count + "";
        if (count >= 10000) {
            countStr = BigDecimal.valueOf(count, 4).setScale(1, BigDecimal.ROUND_DOWN).floatValue() + "万";
        }
        return countStr;
    }

    public MediatorLiveData<String> getAvatarUrl() {
        return avatarUrl;
    }

    public MediatorLiveData<UserProfile> getUserProfile() {
        return userProfile;
    }

    public LiveData<Result<String>> uploadAvatar(Uri path) {
        return repository.uploadUri(getApplication(), path);
    }

    /**
     * Linear search returning the first entry whose fid equals the given one (Objects.equals, so a
     * null fid matches a null entry fid), or null when none matches or the list is empty.
     */
    public DeptDesc findDeptByFid(String fid, List<DeptDesc> allDeptDesc) {
        for (DeptDesc deptDesc : allDeptDesc) {
            if (Objects.equals(deptDesc.getFid(), fid)) {
                return deptDesc;
            }
        }
        return null;
    }

    /**
     * Reads the note book off the main thread through TaskExecutor and posts it into a fresh
     * LiveData; the callback is observed with lifecycleOwner, and on error the returned LiveData
     * never gets a value.
     */
    public LiveData<NoteBook> loadNoteBook(LifecycleOwner lifecycleOwner) {
        final MediatorLiveData<NoteBook> noteBookLiveData = new MediatorLiveData<>();
        TaskExecutor.getInstance().execute(new BackgroundTask<NoteBook>() {
            @Override
            public NoteBook doInBackground() {
                return new NoteBookDao(getApplication()).getNoteBook();
            }
        }).observe(lifecycleOwner, new TaskCallback<NoteBook>() {
            @Override
            public void onComplete(NoteBook noteBook) {
                noteBookLiveData.postValue(noteBook);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
        return noteBookLiveData;
    }

    /**
     * Guests get null because no account picture is read, and buildSizedUrl passes null through
     * unchanged.
     */
    public String getSizedAvatarUrl(int width, int height) {
        String avatarUrl = null;
        if (!AccountManager.getInstance().isGuest()) {
            avatarUrl = AccountManager.getInstance().getCurrentAccount().getPic();
        }
        return buildSizedUrl(avatarUrl, width, height);
    }

    private String buildSizedUrl(String avatarUrl, int width, int height) {
        if (avatarUrl != null) {
            // Hosts matching this pattern are resized to a fixed 120 through ImageUrlUtils, and
            // the width and height arguments are ignored. Other URLs get "w=…&h=…" appended
            // after a "?" or "&" separator.
            if (avatarUrl.contains("photo.example")) {
                avatarUrl = ImageUrlUtils.resize(avatarUrl, 120);
            } else {
                // For example "a.jpg?v=2" at 80 by 80 becomes "a.jpg?v=2&w=80&h=80", and "a.jpg"
                // becomes "a.jpg?w=80&h=80".
                avatarUrl += (avatarUrl.contains("?") ? "&" : "?") + String.format("w=%d&h=%d", width, height);
            }
        }
        return avatarUrl;
    }

    /**
     * With showPuid true, appends the puid in full-width parentheses under the same rules as
     * getDisplayPuid, so name "N" and puid "123" give "N（123）"; with showPuid false the bare name
     * is returned.
     */
    public String getDisplayName(boolean showPuid) {
        Account account = AccountManager.getInstance().getCurrentAccount();
        String realName = account.getName();
        if (showPuid) {
            String puid = "";
            if (DisplayConfig.isShowPuid()) {
                puid = account.getPuid();
            }
            CurrentUserAuth currentUserAuth = UserAuthManager.getInstance().getUserAuth();
            if (currentUserAuth != null) {
                int role = currentUserAuth.getRole();
                if (role == 1 || role == 2 || role == 5) {
                    puid = account.getPuid();
                }
            }
            String numText = !StringUtils2.isEmpty(puid) ? "（" + puid + "）" : puid;
            realName += numText;
        }
        return realName;
    }
}
