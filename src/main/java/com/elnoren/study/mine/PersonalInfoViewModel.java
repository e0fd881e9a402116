/*
 * ViewModel for a user profile page that shows one target user, named by targetUid and targetPuid,
 * and exposes that user's data as MediatorLiveData fields. Most load methods follow one pattern:
 * ask the repository for a LiveData, add it as a source of the matching field, remove the source
 * once the result is no longer loading, and post the unwrapped data only on success with a result
 * code of 1 or a true status. Most loaders, getters and actions read the current value of
 * userProfile, so the profile has to be set before they are called; loadUserProfile returns its
 * response to the caller rather than writing that field. updateCanMessage combines the profile,
 * attentionState, userUnit and the current account's unit configuration, so its answer depends on
 * which of these have already arrived. Boolean busy flags stop overlapping requests for the class,
 * statistic, count and unit loads.
 */
package com.elnoren.study.mine;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.group.DeptDesc;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.Unit;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.mobile.main.branch.model.UserUnitItem;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.to.TDataList;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;

import app.util.ClipboardUtils;
import app.util.UserSessionHolder;
import app.contacts.dao.ContactPersonInfoDao;
import app.mine.info.UserRepository;
import app.net.Resource2;
import app.image3.ImageUrlUtils;
import app.base2.util.StringUtils2;
import app.util2.ToastUtils2;
import app.attachment.videoupload.GroupChatCreator;
import app.attachment.videoupload.ChatCourseInfoManager;
import app.invitecode.ProfileNavigator;
import app.main.home.UserAuthManager;
import app.window.controller.ServiceHub;
import app.datalist.ListRequestCodes;
import app.subject.UnitUtils;
import app.async.AsyncCallback;
import app.async.TaskCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * 个人信息页面的 ViewModel。
 */
public class PersonalInfoViewModel extends AndroidViewModel {

    /**
     * Every network, preference and string lookup in this class goes through this repository,
     * which the constructor creates.
     */
    public UserRepository repository;

    /**
     * Current profile of the target user. Nearly every getter and action reads it. loadUserProfile
     * does not fill it; that method returns the response LiveData to its caller instead.
     */
    public MediatorLiveData<UserProfile> userProfile = new MediatorLiveData<>();

    /**
     * Identify the user that loadUserProfile requests. getVisiblePuid falls back to targetPuid
     * while no profile is loaded.
     */
    public String targetUid;
    public String targetPuid;

    /**
     * Each field below is fed by its matching load method through postValue, so values arrive
     * asynchronously and may still be null when a getter reads them.
     */
    public MediatorLiveData<UserUnit> userUnit = new MediatorLiveData<>();
    public MediatorLiveData<List<UserUnitClass>> userUnitClasses = new MediatorLiveData<>();
    public MediatorLiveData<String> cachedNickname = new MediatorLiveData<>();
    public MediatorLiveData<Integer> friendCount = new MediatorLiveData<>();
    public MediatorLiveData<Integer> followCount = new MediatorLiveData<>();
    public MediatorLiveData<UserStatistic> userStatistic = new MediatorLiveData<>();
    public MediatorLiveData<StatisticCount> statisticCount = new MediatorLiveData<>();
    public MediatorLiveData<AttentionState> attentionState = new MediatorLiveData<>();
    public MediatorLiveData<Boolean> canMessage = new MediatorLiveData<>();
    public MediatorLiveData<String> remarkName = new MediatorLiveData<>();

    /**
     * Busy flags are set to true when a request starts and back to false when its result stops
     * loading. A second call while a flag is true returns without starting another request.
     */
    public boolean classLoading;
    public boolean statisticLoading;
    public boolean statisticCountLoading;
    public boolean unitLoading;
    /**
     * Cached answer from the course-role check in updateCanMessage. Null means no answer is known
     * yet. It is stored only when the role response has a true status.
     */
    public Boolean sendMessageAllowed;
    /**
     * True while the create path of handleAction is running. It is cleared in the callback's
     * onPostExecute, which stops repeated taps from starting a second creation.
     */
    public boolean actionPending;

    public PersonalInfoViewModel(@NonNull Application application) {
        super(application);
        repository = new UserRepository();
    }

    // ── 状态查询 ──────────────────────────────────────────────────

    public boolean isRealNameSigned() {
        // These flag checks return false when no profile is loaded, and only the exact value 1
        // counts as set.
        UserProfile p = userProfile.getValue();
        return p != null && p.getSign_rname() == 1;
    }

    public boolean isSignBanned() {
        UserProfile p = userProfile.getValue();
        return p != null && p.getSign_ban() == 1;
    }

    public boolean isShielded() {
        UserProfile p = userProfile.getValue();
        return p != null && p.getIsShield() == 1;
    }

    public boolean isDeleted() {
        UserProfile p = userProfile.getValue();
        // Only a status of -1 counts as deleted. A missing profile gives false.
        return p != null && p.getStatus() == -1;
    }

    /**
     * 当前登录用户是否为管理员（角色 1、2、5）。
     */
    public boolean isCurrentUserManager() {
        // If the auth object has not been loaded, the current user is treated as a non-manager.
        CurrentUserAuth auth = UserAuthManager.getInstance().getUserAuth();
        if (auth == null) return false;
        int role = auth.getRole();
        return role == 1 || role == 2 || role == 5;
    }

    /**
     * 判断用户是否隶属多个组织单位。
     * 管理员查看 fidDetailList，普通用户查看按配置过滤后的单位列表。
     */
    public boolean hasMultipleUnits() {
        // Managers count the entries of fidDetailList and everyone else counts the config-filtered
        // items. Either way, fewer than two entries or a missing list gives false. For example,
        // two detail units for a manager give true.
        if (isCurrentUserManager()) {
            UserUnit uu = userUnit.getValue();
            List<Unit> units = uu != null ? uu.getFidDetailList() : null;
            if (units == null || units.size() <= 1) return false;
        } else {
            List<UserUnitItem> items = UnitUtils.filterConfigItems(userUnit.getValue());
            if (items == null || items.size() <= 1) return false;
        }
        return true;
    }

    public boolean isSmartServiceUser() {
        // Reads the same userProfile field through its accessor and returns false until a profile
        // exists.
        LiveData<UserProfile> lv = getUserProfileData();
        if (lv == null || lv.getValue() == null) return false;
        UserProfile p = lv.getValue();
        return p.isSmartService();
    }

    // ── 数据加载 ──────────────────────────────────────────────────

    /**
     * 查询与目标用户的关注状态，并映射到 LiveData。
     */
    public void loadAttentionState() {
        // Needs a loaded profile, because its puid and uid are read without a null check. A failed
        // call or a result code other than 1 leaves the previous attentionState value in place.
        UserProfile profile = userProfile.getValue();
        LiveData<Resource2<ResponseResult<AttentionState>>> source =
                repository.getAttentionState(profile.getPuid(), profile.getUid());
        attentionState.addSource(source, new Observer<Resource2<ResponseResult<AttentionState>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult<AttentionState>> result) {
                // The source is detached as soon as it stops loading, so each call observes
                // exactly one request. Calling again starts a fresh request.
                if (!result.isLoading()) {
                    attentionState.removeSource(source);
                }
                if (result.isSuccess()) {
                    ResponseResult<AttentionState> response = result.data;
                    if (response != null && response.getResult() == 1) {
                        AttentionState as = response.getData();
                        if (as != null) attentionState.postValue(as);
                    }
                }
            }
        });
    }

    /**
     * 先读取本地缓存值，再异步获取最新值，成功后写回缓存。
     */
    public void loadNickname() {
        UserProfile profile = userProfile.getValue();
        // The preference value keyed by the profile puid is shown synchronously first, so
        // observers get a value at once. setValue here requires the main thread.
        String cached = repository.readPreference(getApplication(), profile.getPuid());
        cachedNickname.setValue(cached);
        // The value from fetchAvatarUrl replaces the cached value and is also written back to the
        // preference under the same puid key, so the next call starts from it.
        LiveData<Resource2<Result<String>>> source = repository.fetchAvatarUrl(profile.getPuid());
        cachedNickname.addSource(source, new Observer<Resource2<Result<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<String>> result) {
                if (!result.isLoading()) {
                    cachedNickname.removeSource(source);
                }
                if (result.isSuccess()) {
                    Result<String> data = result.data;
                    // On success the data object is read without a null check, and only result
                    // code 1 updates the preference and the LiveData.
                    if (data.getResult() == 1) {
                        String nicknameUrl = data.getData();
                        repository.savePreference(getApplication(), profile.getPuid(), nicknameUrl);
                        cachedNickname.postValue(nicknameUrl);
                    }
                }
            }
        });
    }

    /**
     * 从网络加载用户详情，同时写入本地联系人数据库。
     *
     * @return Resource<TMsg<UserProfile>> 的转发 LiveData
     */
    public LiveData<Resource2<TMsg<UserProfile>>> loadUserProfile() {
        final MediatorLiveData<Resource2<TMsg<UserProfile>>> result = new MediatorLiveData<>();
        // Sends the current account's puid along with the target ids. An account must be logged
        // in, because getCurrentAccount() is dereferenced directly.
        LiveData<Resource2<TMsg<UserProfile>>> source = repository.getUserProfile(
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                targetPuid, targetUid);
        result.addSource(source, new Observer<Resource2<TMsg<UserProfile>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<UserProfile>> res) {
                // Every emission, loading ones included, is forwarded through the setValue call at
                // the end of the observer. Only the source subscription ends when loading
                // finishes.
                if (!res.isLoading()) {
                    result.removeSource(source);
                }
                if (res.isSuccess()) {
                    TMsg<UserProfile> msg = res.data;
                    if (msg != null && msg.getResult() == 1) {
                        final UserProfile profile = msg.getMsg();
                        if (profile != null) {
                            final ContactPersonInfoDao contactDao =
                                    ContactPersonInfoDao.getInstance(getApplication());
                            // The database upsert runs on a new plain thread so the main-thread
                            // observer is not blocked. The thread is not awaited, so the forwarded
                            // result can reach observers before the row is written.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    contactDao.insertOrUpdateProfile(profile);
                                }
                            }).start();
                        }
                    }
                }
                // Forwarded whether the request failed, succeeded or is still loading, so callers
                // must check the Resource2 state themselves.
                result.setValue(res);
            }
        });
        return result;
    }

    /**
     * 异步加载备注名。
     */
    public void loadRemarkName() {
        // The source is removed on its first emission, so only one value is taken per call, and a
        // null value is posted as it is.
        LiveData<String> source = repository.loadStringAsync(getApplication(), targetPuid);
        remarkName.addSource(source, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String data) {
                remarkName.removeSource(source);
                remarkName.postValue(data);
            }
        });
    }

    /**
     * 计算消息按钮是否可用，并在结果异步就绪时更新 canMessage LiveData。
     */
    public void updateCanMessage() {
        // The starting value is false, so an account whose fid equals "0" never qualifies,
        // whatever else is loaded.
        boolean can = false;
        if (!Objects.equals(AccountManager.getInstance().getCurrentAccount().getFid(), "0")) {
            // 智能服务账号或管理员直接可用；权限位 0x80 置位时不可用
            if (isSmartServiceUser() || isCurrentUserManager()) {
                can = true;
            } else if (userProfile.getValue() == null
                    || (userProfile.getValue().getRights() & 0x80L) != 128L) {
                // 互相关注
                AttentionState as = attentionState.getValue();
                // Needs both directions of following, which means attentionState must already be
                // loaded. A null value counts as not mutual.
                can = as != null && as.isFollower() && as.isFollowed();
                // 存在当前账号已配置的共同单位
                if (!can) {
                    UserUnit uu = userUnit.getValue();
                    if (uu != null && uu.getFidList() != null) {
                        // Checks for a shared configured unit. For example, target fids [10, 20]
                        // with account configs for fid 20 give [20], which is not empty, so
                        // messaging is allowed.
                        can = !filterAccessibleFids(uu.getFidList()).isEmpty();
                    }
                }
            }
        }
        // There are three outcomes: not allowed, allowed subject to the forbid-between-students
        // check, or allowed outright.
        if (!can) {
            canMessage.postValue(false);
        } else if (isMessageForbidden()) {
            // A cached role answer is reused, which avoids a second network call for the same
            // page.
            if (sendMessageAllowed != null) {
                canMessage.postValue(sendMessageAllowed);
            } else {
                // Asks the server about course roles between the current account and the profile's
                // puid. This reads the profile directly, so the profile must be loaded on this
                // path.
                LiveData<Resource2<CourseUserRoles>> roles =
                        repository.getCourseUserRoles(
                                AccountManager.getInstance().getCurrentAccount().getPuid(),
                                userProfile.getValue().getPuid());
                // observeForever receives the answer without a lifecycle owner. Loading emissions
                // are skipped by the early return.
                roles.observeForever(new Observer<Resource2<CourseUserRoles>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseUserRoles> res) {
                        if (Objects.requireNonNull(res).isLoading()) return;
                        // Defaults to true, so a failed call or a false status allows messaging.
                        // Only a true status narrows the answer and caches it. For example, curUid
                        // false and targetUid true gives true.
                        boolean result = true;
                        if (res.isSuccess()) {
                            CourseUserRoles cur = res.data;
                            if (Objects.requireNonNull(cur).isStatus()) {
                                result = cur.isCurUid() || cur.isTargetUid();
                                sendMessageAllowed = result;
                            }
                        }
                        canMessage.postValue(result);
                    }
                });
            }
        } else {
            canMessage.postValue(true);
        }
    }

    /**
     * 加载统计计数（TData<StatisticCount>）。
     */
    public void loadStatisticCount() {
        // Returns early without a profile or while a count request is already running.
        UserProfile profile = userProfile.getValue();
        if (profile == null) return;
        if (statisticCountLoading) return;
        statisticCountLoading = true;
        Account account = AccountManager.getInstance().getCurrentAccount();
        LiveData<Resource2<TData<StatisticCount>>> source =
                repository.getStatisticCount(account.getPuid(), userProfile.getValue().getPuid());
        statisticCount.addSource(source, new Observer<Resource2<TData<StatisticCount>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<StatisticCount>> result) {
                if (!result.isLoading()) {
                    statisticCountLoading = false;
                    statisticCount.removeSource(source);
                }
                if (result.isSuccess()) {
                    TData<StatisticCount> response = result.data;
                    // On success the TData is read without a null check, and it must have result
                    // code 1 and non-null data to be posted.
                    if (response.getResult() == 1 && response.getData() != null) {
                        statisticCount.postValue(response.getData());
                    }
                }
            }
        });
    }

    /**
     * 加载用户所属班级列表。
     */
    public void loadUserUnitClasses() {
        // Unlike the other guarded loaders, this one has no profile null check, so it needs a
        // loaded profile.
        if (classLoading) return;
        classLoading = true;
        LiveData<Resource2<ResponseResult<List<UserUnitClass>>>> source =
                repository.getUserUnitClasses(userProfile.getValue().getPuid());
        userUnitClasses.addSource(source, new Observer<Resource2<ResponseResult<List<UserUnitClass>>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult<List<UserUnitClass>>> result) {
                if (!result.isLoading()) {
                    classLoading = false;
                    userUnitClasses.removeSource(source);
                }
                if (result.isSuccess()) {
                    ResponseResult<List<UserUnitClass>> response = result.data;
                    // Only a true status is posted. A null list is replaced by an empty one, so
                    // observers always receive a non-null list.
                    if (response != null && response.isStatus()) {
                        List<UserUnitClass> classes = response.getData();
                        if (classes == null) {
                            classes = new ArrayList<>();
                        }
                        userUnitClasses.postValue(classes);
                    }
                }
            }
        });
    }

    /**
     * 加载用户所属组织单位信息。
     */
    public void loadUserUnit() {
        // Returns early without a profile or while a unit request is already running. The flag
        // clears once the result stops loading.
        UserProfile profile = userProfile.getValue();
        if (profile == null) return;
        if (unitLoading) return;
        unitLoading = true;
        Account account = AccountManager.getInstance().getCurrentAccount();
        LiveData<Resource2<ResponseResult<UserUnit>>> source =
                repository.getUserUnit(account.getPuid(), profile.getPuid());
        userUnit.addSource(source, new Observer<Resource2<ResponseResult<UserUnit>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult<UserUnit>> result) {
                if (!result.isLoading()) {
                    unitLoading = false;
                }
                if (result.isSuccess()) {
                    ResponseResult<UserUnit> response = result.data;
                    if (response != null && response.getResult() == 1) {
                        UserUnit info = response.getData();
                        // Missing data becomes an empty UserUnit, and missing configuration and
                        // detail lists become empty lists, so getters such as hasMultipleUnits can
                        // iterate without more checks.
                        if (info == null) {
                            info = new UserUnit();
                        }
                        if (info.getFidList() == null) {
                            info.setConfigList(new ArrayList<>());
                        }
                        if (info.getConfigList() == null) {
                            info.setConfigList(new ArrayList<>());
                        }
                        if (info.getFidDetailList() == null) {
                            info.setFidDetailList(new ArrayList<>());
                        }
                        userUnit.postValue(info);
                    }
                }
            }
        });
    }

    /**
     * 从服务端加载用户统计数据。
     */
    public void loadUserStatistic() {
        UserProfile profile = userProfile.getValue();
        if (profile == null) return;
        if (statisticLoading) return;
        statisticLoading = true;
        // The puid is read again from the field after the null check above. This assumes nothing
        // changes the profile between the two reads on this thread.
        String puid = userProfile.getValue().getPuid();
        LiveData<Resource2<UserStatistic>> source = repository.getUserStatistic(puid);
        userStatistic.addSource(source, new Observer<Resource2<UserStatistic>>() {
            @Override
            public void onChanged(@Nullable Resource2<UserStatistic> result) {
                if (!result.isLoading()) {
                    statisticLoading = false;
                    userStatistic.removeSource(source);
                }
                // On success the payload is posted even when it is null. There is no result-code
                // check here, unlike the other loaders.
                if (result.isSuccess()) {
                    UserStatistic response = result.data;
                    userStatistic.postValue(response);
                }
            }
        });
    }

    // ── 属性访问 ───────────────────────────────────────────────────

    /**
     * 手机号是否未被隐藏。
     */
    public boolean isPhoneVisible() {
        UserProfile profile = userProfile.getValue();
        // Visible unless hiddenPhone is exactly 1. A missing profile counts as not visible.
        return profile != null && profile.getHiddenPhone() != 1;
    }

    public String getDisplayName() {
        UserProfile profile = userProfile.getValue();
        if (profile == null) return null;
        // Builds the name, adding the puid in full-width parentheses for VIP sessions and manager
        // roles 1, 2 and 5. For example, name "A" and puid "123" give "A（123）" for a VIP and "A"
        // otherwise. A null name becomes an empty prefix.
        String name = getName() == null ? "" : getName();
        String puid = "";
        if (UserSessionHolder.isVip()) {
            puid = profile.getPuid();
        } else {
            CurrentUserAuth auth = UserAuthManager.getInstance().getUserAuth();
            if (auth != null) {
                int role = auth.getRole();
                if (role == 1 || role == 2 || role == 5) {
                    puid = profile.getPuid();
                }
            }
        }
        if (!StringUtils2.isEmpty(puid)) {
            puid = "（" + puid + "）";
        }
        return name + puid;
    }

    public String getPhone() {
        UserProfile profile = userProfile.getValue();
        return profile != null ? profile.getPhone() : null;
    }

    public String getDept() {
        UserProfile profile = userProfile.getValue();
        return profile != null ? profile.getDept() : null;
    }

    public String getName() {
        UserProfile profile = userProfile.getValue();
        return profile != null ? profile.getName() : null;
    }

    public int getSex() {
        UserProfile profile = userProfile.getValue();
        // Returns -1 as the unknown sex when no profile is loaded.
        return profile != null ? profile.getSex() : -1;
    }

    public String getTargetUid() { return targetUid; }
    public String getTargetPuid() { return targetPuid; }

    // ── 派生数据获取器 ────────────────────────────────────────────

    /** 已加载资料中的 puid。 */
    public String getProfilePuid() {
        UserProfile p = userProfile.getValue();
        return p != null ? p.getPuid() : null;
    }

    /** VIP 或管理员可见的 puid，资料未加载时回退到目标 puid。 */
    public String getVisiblePuid() {
        UserProfile p = userProfile.getValue();
        if (p != null) {
            // Gives the puid only to VIP sessions or managers and null to everyone else. Before
            // the profile loads, targetPuid stands in.
            return (UserSessionHolder.isVip() || isCurrentUserManager()) ? p.getPuid() : null;
        }
        return (UserSessionHolder.isVip() || isCurrentUserManager()) ? getTargetPuid() : null;
    }

    /** 格式化后的 NUM17 统计计数，供 UI 直接显示。 */
    public String getFormattedNum17() {
        UserStatistic us = userStatistic.getValue();
        // Missing statistics are formatted as 0, so the UI always gets a string.
        return formatCount(us != null ? us.getNum17() : 0);
    }

    /** 格式化后的 NUM16 统计计数，供 UI 直接显示。 */
    public String getFormattedNum16() {
        UserStatistic us = userStatistic.getValue();
        return formatCount(us != null ? us.getNum16() : 0);
    }

    /** 格式化后的总点赞数，供 UI 直接显示。 */
    public String getFormattedPraiseCount() {
        StatisticCount sc = statisticCount.getValue();
        return formatCount(sc != null ? sc.getTotalPraiseCount() : 0);
    }

    /** 组织单位描述文本（单位名，附带部门描述）。 */
    public String getUnitDescription() {
        UserProfile profile = userProfile.getValue();
        if (profile == null) return null;
        // 非管理员使用 filterConfigItems（按配置项过滤）；管理员使用 fidDetailList 搜索
        List<UserUnitItem> unitItemList = null;
        if (!isCurrentUserManager()) {
            unitItemList = UnitUtils.filterConfigItems(userUnit.getValue());
        }
        // The preferred fid comes from the profile and falls back to the account fid when the
        // profile fid is absent, unparsable or 0. A parse error is logged and leaves the value at
        // 0.
        int profileFid = 0;
        if (userProfile.getValue().getFid() != null) {
            try {
                profileFid = Integer.parseInt(userProfile.getValue().getFid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (profileFid == 0 && AccountManager.getInstance().getCurrentAccount().getFid() != null) {
            try {
                profileFid = Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getFid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        UserUnitItem profileUnitItem = null;
        // Takes the item whose fid equals the preferred fid. Otherwise the list is sorted by fid
        // in place and the smallest is taken. For example, fids [30, 10] with preferred 20 become
        // [10, 30] and yield 10.
        if (unitItemList != null && !unitItemList.isEmpty()) {
            for (UserUnitItem item : unitItemList) {
                if (item.getFid() == profileFid) {
                    profileUnitItem = item;
                    break;
                }
            }
            if (profileUnitItem == null) {
                Collections.sort(unitItemList, new Comparator<UserUnitItem>() {
                    @Override
                    public int compare(UserUnitItem uui1, UserUnitItem uui2) {
                        return Integer.compare(uui1.getFid(), uui2.getFid());
                    }
                });
                profileUnitItem = unitItemList.get(0);
            }
            // An item with an empty name is dropped, so a non-manager gets null here rather than a
            // blank name.
            if (profileUnitItem != null && StringUtils2.isEmpty(profileUnitItem.getName())) {
                profileUnitItem = null;
            }
        }
        // 管理员：使用 fidDetailList 中的组织单位
        Unit manageItem = null;
        // Only managers reach the fidDetailList fallback. The matching step is skipped when the
        // preferred fid is 0.
        if (profileUnitItem == null && isCurrentUserManager()) {
            UserUnit uu = userUnit.getValue();
            List<Unit> unitItems = uu != null ? uu.getFidDetailList() : null;
            if (unitItems != null && !unitItems.isEmpty()) {
                if (profileFid != 0) {
                    for (Unit i : unitItems) {
                        if (i.getFid() == profileFid) {
                            manageItem = i;
                            break;
                        }
                    }
                }
                if (manageItem == null) {
                    // Sorting in place reorders the detail list held inside userUnit's current
                    // value, which other readers of that list will then see.
                    Collections.sort(unitItems, new Comparator<Unit>() {
                        @Override
                        public int compare(Unit unit1, Unit unit2) {
                            return Integer.compare(unit1.getFid(), unit2.getFid());
                        }
                    });
                    manageItem = unitItems.get(0);
                }
            }
        }
        String unitName = null;
        // Joins the unit name with its department description, looked up by fid as a string. For
        // example, fid 10, name "X" and a DeptDesc for "10" with text "Y" give "X | Y". Without a
        // description it gives just "X".
        if (profileUnitItem != null) {
            List<DeptDesc> deptDescList = profile.getDeptDesc();
            if (deptDescList == null) deptDescList = new ArrayList<>();
            DeptDesc descInfo = findDeptDesc("" + profileUnitItem.getFid(), deptDescList);
            unitName = (StringUtils2.isEmpty(profileUnitItem.getName()) ? "" : profileUnitItem.getName())
                    + (descInfo == null || StringUtils2.isEmpty(descInfo.getDeptDesc()) ? "" : " | " + descInfo.getDeptDesc());
        }
        // The manager fallback uses the school name of the chosen detail unit in the same "name |
        // desc" format.
        if (unitName == null && manageItem != null) {
            List<DeptDesc> deptDescList = profile.getDeptDesc();
            if (deptDescList == null) deptDescList = new ArrayList<>();
            DeptDesc descInfo = findDeptDesc("" + manageItem.getFid(), deptDescList);
            unitName = (StringUtils2.isEmpty(manageItem.getSchoolname()) ? "" : manageItem.getSchoolname())
                    + (descInfo == null || StringUtils2.isEmpty(descInfo.getDeptDesc()) ? "" : " | " + descInfo.getDeptDesc());
        }
        return unitName;
    }

    // ── LiveData 访问器 ──────────────────────────────────────────

    public MediatorLiveData<UserProfile> getUserProfileData() { return userProfile; }
    public MediatorLiveData<UserUnit> getUserUnitData() { return userUnit; }
    public MediatorLiveData<List<UserUnitClass>> getUserUnitClassesData() { return userUnitClasses; }
    public MediatorLiveData<String> getCachedNicknameData() { return cachedNickname; }
    public MediatorLiveData<Integer> getFriendCountData() { return friendCount; }
    public MediatorLiveData<Integer> getFollowCountData() { return followCount; }
    public MediatorLiveData<UserStatistic> getUserStatisticData() { return userStatistic; }
    public MediatorLiveData<StatisticCount> getStatisticCountData() { return statisticCount; }
    public MediatorLiveData<AttentionState> getAttentionStateData() { return attentionState; }
    public MediatorLiveData<String> getRemarkNameData() { return remarkName; }

    /**
     * Exposed only as read-only LiveData, so only updateCanMessage posts to it.
     */
    public LiveData<Boolean> getCanMessage() { return canMessage; }

    // ── 联系人统计（好友数、关注数）──────────────────────────────

    /**
     * 加载好友数或关注数统计。
     * @param type 0=关注数，1=好友数
     */
    public void loadContactCount(int type) {
        // Requests page 1 with 20 entries but uses getAllCount, the total count, so the page size
        // does not limit the number shown. The profile must be loaded.
        UserProfile profile = userProfile.getValue();
        LiveData<Resource2<TDataList<ContactPersonInfo>>> source =
                repository.getContactPersons(profile.getPuid(), profile.getUid(), type, -1, 1, 20);
        // Any type other than 0 or 1 still creates the request LiveData but attaches no observer
        // to it.
        if (type == 1) {
            friendCount.addSource(source, new Observer<Resource2<TDataList<ContactPersonInfo>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TDataList<ContactPersonInfo>> result) {
                    if (!result.isLoading()) {
                        friendCount.removeSource(source);
                    }
                    if (result.isSuccess()) {
                        TDataList<ContactPersonInfo> response = result.data;
                        if (response.getResult() == 1) {
                            // Missing data gives a count of 0. A result code other than 1 leaves
                            // the previous count.
                            int count = response.getData() != null ? response.getData().getAllCount() : 0;
                            friendCount.postValue(count);
                        }
                    }
                }
            });
        } else if (type == 0) {
            followCount.addSource(source, new Observer<Resource2<TDataList<ContactPersonInfo>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TDataList<ContactPersonInfo>> result) {
                    if (!result.isLoading()) {
                        followCount.removeSource(source);
                    }
                    if (result.isSuccess()) {
                        TDataList<ContactPersonInfo> response = result.data;
                        if (response.getResult() == 1) {
                            int count = response.getData() != null ? response.getData().getAllCount() : 0;
                            followCount.postValue(count);
                        }
                    }
                }
            });
        }
    }

    // ── 目标标识设置 ─────────────────────────────────────────────

    public void setTargetUid(String uid) { targetUid = uid; }
    public void setTargetPuid(String puid) { targetPuid = puid; }

    // ── 关系操作 ──────────────────────────────────────────────────

    /**
     * 提交当前用户对目标用户的设置。
     * @param reid 设置类型编码
     */
    public LiveData<Resource2<ResponseResult<String>>> loadRelationship(int reid) {
        // Uses the loaded profile's puid rather than targetPuid, so the profile must be set. The
        // caller observes the returned request.
        String myPuid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String targetPuid = userProfile.getValue().getPuid();
        return repository.setUserSetting(myPuid, targetPuid, reid);
    }

    /** 在部门描述列表中按部门 ID 查找对应的 DeptDesc。 */
    public DeptDesc findDeptDesc(String deptId, List<DeptDesc> deptDescList) {
        // Matches on string equality against a fid built with "" + int, so "10" matches "10" but
        // not "010". The list must not be null, which is why the callers pass an empty list
        // instead.
        for (DeptDesc deptDesc : deptDescList) {
            if (Objects.equals(deptDesc.getFid(), deptId)) {
                return deptDesc;
            }
        }
        return null;
    }

    /**
     * 为目标用户保存课程聊天信息。
     */
    public void sendCourseInfo(ChatCourseInfo courseInfo) {
        // A null courseInfo is ignored. Otherwise the info is stored under the profile's uid and
        // puid, so the profile must be loaded.
        UserProfile profile = userProfile.getValue();
        if (courseInfo != null) {
            ChatCourseInfoManager.getInstance(getApplication()).saveCourseInfo(profile.getUid(), profile.getPuid(), courseInfo);
        }
    }

    // ── 操作方法（数据加载完成后由 Fragment 调用）───────────────

    public void startChat(Fragment fragment) {
        UserProfile profile = userProfile.getValue();
        if (profile == null) return;
        // Does nothing until a profile is loaded, then opens chat with a single-person selection
        // built from it.
        ProfileNavigator.startChat(fragment, buildSelPersonInfo(profile));
    }

    public void shareProfile(Fragment fragment) {
        UserProfile profile = userProfile.getValue();
        if (profile != null) {
            // The whole profile object is handed to the attachment factory for sharing.
            ServiceHub.getAttachmentFactory().share(fragment.getContext(), profile);
        }
    }

    public void sendToContacts(Context context, AsyncCallback task) {
        UserProfile profile = userProfile.getValue();
        // Builds a one-person selection of type 2 from email, phone and name only, with no uid.
        // This is the path handleAction takes when the profile has no uid.
        SelPersonInfo info = new SelPersonInfo();
        ContactPersonInfo cpi = new ContactPersonInfo();
        cpi.setEmail(profile.getEmail());
        cpi.setPhone(profile.getPhone());
        cpi.setName(profile.getName());
        cpi.setType(2);
        info.list_person.add(cpi);
        GroupChatCreator creator = new GroupChatCreator(context, info, task);
        creator.startCreate();
    }

    /**
     * 切换用户关注状态。
     */
    public LiveData<Resource2<TMsg<String>>> updateAttention(int type) {
        // Passes the type through unchanged, together with both puids, and returns the request for
        // the caller to observe.
        Account account = AccountManager.getInstance().getCurrentAccount();
        UserProfile profile = userProfile.getValue();
        return repository.getGroupMessage(account.getPuid(), profile.getPuid(), type);
    }

    /**
     * 将 UserProfile 转换为 SelPersonInfo（用于聊天）。
     */
    public static SelPersonInfo buildSelPersonInfo(UserProfile profile) {
        // Copies the identity and contact fields into one ContactPersonInfo. The profile's fid
        // becomes its dept ID.
        SelPersonInfo info = new SelPersonInfo();
        ContactPersonInfo cpi = new ContactPersonInfo();
        List<ContactPersonInfo> list = new ArrayList<>();
        cpi.setUid(profile.getUid());
        cpi.setPuid(profile.getPuid());
        cpi.setName(profile.getName());
        cpi.setDeptID(profile.getFid());
        cpi.setDept(profile.getDept());
        cpi.setPhone(profile.getPhone());
        cpi.setEmail(profile.getEmail());
        list.add(cpi);
        info.addPersonList(list);
        return info;
    }

    /**
     * 保留在当前账号单位配置中出现的单位 ID。
     */
    public List<Integer> filterAccessibleFids(List<Integer> userFids) {
        // Keeps the order of userFids and any duplicates in it. A missing account config list
        // gives an empty result, which updateCanMessage reads as no shared unit.
        List<Integer> result = new ArrayList<>();
        List<UnitConfigInfo> unitConfigInfos = AccountManager.getInstance().getCurrentAccount().getUnitConfigInfos();
        if (unitConfigInfos == null) return result;
        for (Integer fid : userFids) {
            for (UnitConfigInfo info : unitConfigInfos) {
                if (Objects.equals(info.getFid(), fid)) {
                    result.add(fid);
                    break;
                }
            }
        }
        return result;
    }

    // ── 辅助方法 ──────────────────────────────────────────────────

    /**
     * 检查目标用户所在单位中是否有单位禁止学生之间互发消息。
     */
    private boolean isMessageForbidden() {
        // Returns false until userUnit has loaded. A missing account config list also returns
        // false, as in filterAccessibleFids.
        UserUnit uu = userUnit.getValue();
        if (uu == null) return false;
        List<UnitConfigInfo> configInfos = AccountManager.getInstance().getCurrentAccount().getUnitConfigInfos();
        if (configInfos == null) return false;
        List<Integer> fidList = userUnit.getValue().getFidList();
        if (fidList == null) fidList = new ArrayList<>();
        boolean isForbidden = false;
        // Forbidden when any config with the forbid flag set to 1 has a fid in the target's
        // fidList. For example, config fid 5 with flag 1 and fidList [3, 5] gives true.
        for (UnitConfigInfo configInfo : configInfos) {
            if (configInfo.getForbidSendMessageBetweenStu() == 1) {
                for (Integer fid : fidList) {
                    if (fid == configInfo.getFid()) {
                        isForbidden = true;
                        break;
                    }
                }
            }
            if (isForbidden) break;
        }
        return isForbidden;
    }

    /**
     * 获取头像 URL，可选按显示尺寸缩放。
     */
    public String getScaledPicUrl(int width, int height) {
        UserProfile profile = userProfile.getValue();
        String picUrl = profile != null ? profile.getPic() : null;
        // Scales only a non-empty URL and only when both sizes are positive. Otherwise the stored
        // URL is returned unchanged, or null without a profile.
        if (!StringUtils2.isEmpty(picUrl) && width > 0 && height > 0) {
            picUrl = scaleImageUrl(picUrl, width, height);
        }
        return picUrl;
    }

    /**
     * 为图片 URL 追加尺寸参数。
     */
    public String scaleImageUrl(String imgUrl, int id, int maxSpec) {
        if (imgUrl != null) {
            // These hosts get a fixed size of 120 and ignore the requested dimensions. Other URLs
            // get "w=..&h=.." appended after a "?" or "&" separator.
            if (imgUrl.contains("photo.example")) {
                imgUrl = ImageUrlUtils.resizeUrl(imgUrl, 120);
            } else {
                // The parameter id is used as the width and maxSpec as the height. For example,
                // "a.png" with 100 and 80 becomes "a.png?w=100&h=80", and "a.png?x=1" becomes
                // "a.png?x=1&w=100&h=80".
                imgUrl += (imgUrl.contains("?") ? "&" : "?") + String.format("w=%d&h=%d", id, maxSpec);
            }
        }
        return imgUrl;
    }

    /**
     * 携带当前关注状态跳转。
     */
    public void startChatFollowed(Fragment fragment, int showFriendRequestInfo) {
        UserProfile profile = userProfile.getValue();
        AttentionState as = attentionState.getValue();
        // Needs both the profile and the attention state. The navigator receives the inverse of
        // isFollower along with the request flag.
        if (profile == null || as == null) return;
        ProfileNavigator.startChatWithAttention(fragment, profile, !as.isFollower(), showFriendRequestInfo);
    }

    // ── 按钮事件处理 ───────────────────────────────────────────────

    /**
     * 处理按钮操作：
     * - 指定来源 → 直接关闭页面
     * - 有 uid → 打开聊天
     * - 无 uid → 发起创建（防止重复触发）
     */
    public void handleAction(Fragment fragment, int requestCode, int requestCodeAttachment, ChatCourseInfo courseInfo) {
        UserProfile profile = userProfile.getValue();
        if (profile == null) return;
        // The close-page request code wins over everything else, and the page finishes without
        // opening a chat.
        if (requestCode == ListRequestCodes.CLOSE_PAGE) {
            fragment.getActivity().finish();
        } else if (!StringUtils2.isEmpty(profile.getUid())) {
            // Course info is saved only for the matching attachment request code, and it is saved
            // before the chat opens.
            if (requestCodeAttachment == ListRequestCodes.SEND_COURSE_INFO) {
                sendCourseInfo(courseInfo);
            }
            ProfileNavigator.openChat(fragment.getContext(), profile);
        } else if (!actionPending) {
            // Set before the creation starts and cleared only in onPostExecute, so further taps do
            // nothing in between.
            actionPending = true;
            sendToContacts(fragment.getContext(), new TaskCallback() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute(Object task) {
                    actionPending = false;
                }
            });
        }
    }

    // ── 复制电话 ─────────────────────────────────────────

    public void copyPhone(Fragment fragment) {
        UserProfile p = userProfile.getValue();
        String phone = p != null ? p.getPhone() : null;
        // Nothing is copied and no toast is shown when the phone number is null or empty.
        if (!StringUtils2.isEmpty(phone)) {
            ClipboardUtils.copyToClipboard(getApplication(), phone);
            ToastUtils2.showToast(fragment.getContext(), R.string.copy_success);
        }
    }

    private String formatCount(long count) {
        String num = "" + count;
        // Values of 10000 or more are divided by 10000 and rounded down to one decimal, then
        // suffixed with 万. For example, 123456 gives "12.3万" and 10000 gives "1.0万". Smaller
        // values print unchanged, so 9999 gives "9999".
        if (count >= 10000) {
            return BigDecimal.valueOf(count).divide(BigDecimal.valueOf(10000), 1, BigDecimal.ROUND_DOWN).floatValue() + "万";
        }
        return num;
    }
}
