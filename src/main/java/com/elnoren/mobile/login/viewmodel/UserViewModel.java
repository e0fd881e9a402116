package com.elnoren.mobile.login.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.model.ResponseStatus;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.mobile.main.branch.model.UserUnitItem;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.mine.PersonalInfoViewModel;
import com.gartetor.to.TMsg;

import app.attachment.videoupload.ChatCourseInfoManager;
import app.attachment.videoupload.GroupChatCreator;
import app.async.TaskCallback;
import app.base2.util.StringUtils2;
import app.contacts.dao.ContactPersonInfoDao;
import app.datalist.ListRequestCodes;
import app.mine.info.UserRepository;
import app.net.Resource2;
import app.subject.UnitUtils;
import errors.ErrorMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Data of another user's info page: the profile, the units and classes the user belongs to, the
 * remark name, and the follow, shield and freeze requests sent from the page.
 */
public class UserViewModel extends AndroidViewModel {

    public UserRepository repository = new UserRepository();

    public MediatorLiveData<TMsg<UserProfile>> profileData = new MediatorLiveData<>();
    public MediatorLiveData<List<UserUnitItem>> unitData = new MediatorLiveData<>();
    public MediatorLiveData<ResponseStatus<List<UserUnitClass>>> unitClassStatus = new MediatorLiveData<>();

    public UserProfile profile;
    public UserFlower userFlower;
    public ArrayList<UserUnitItem> units = new ArrayList<>();
    public HashMap<String, List<UserUnitClass>> unitClassMap = new HashMap<>();
    public String remark;
    public boolean follower;
    public boolean followed;

    public UserViewModel(@NonNull Application application) {
        super(application);
    }

    private String myPuid() {
        return AccountManager.getInstance().getCurrentAccount().getPuid();
    }

    public MediatorLiveData<TMsg<UserProfile>> getProfileData() {
        return profileData;
    }

    public MediatorLiveData<List<UserUnitItem>> getUnitData() {
        return unitData;
    }

    public MediatorLiveData<ResponseStatus<List<UserUnitClass>>> getUnitClassStatus() {
        return unitClassStatus;
    }

    public UserProfile getProfile() {
        return profile;
    }

    public void setProfile(UserProfile profile) {
        this.profile = profile;
    }

    public UserFlower getUserFlower() {
        return userFlower;
    }

    public void setUserFlower(UserFlower userFlower) {
        this.userFlower = userFlower;
    }

    public ArrayList<UserUnitItem> getUnits() {
        return units;
    }

    public HashMap<String, List<UserUnitClass>> getUnitClassMap() {
        return unitClassMap;
    }

    /**
     * 加载用户详情，结果（失败时为带错误信息的 TMsg）写入 profileData
     */
    public void requestProfile(String puid, String uid) {
        final LiveData<Resource2<TMsg<UserProfile>>> source = repository.getUserProfile(myPuid(), puid, uid);
        profileData.addSource(source, new Observer<Resource2<TMsg<UserProfile>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<UserProfile>> result) {
                if (result == null || result.isLoading()) {
                    return;
                }
                profileData.removeSource(source);
                if (result.isSuccess()) {
                    profileData.setValue(result.data);
                } else {
                    TMsg<UserProfile> msg = new TMsg<>();
                    msg.setResult(0);
                    msg.setErrorMsg(ErrorMessages.toUserMessage(result.error));
                    profileData.setValue(msg);
                }
            }
        });
    }

    /**
     * 加载用户所属单位，只保留当前账号配置过的单位
     */
    public void loadUnits(String puid) {
        final LiveData<Resource2<ResponseResult<UserUnit>>> source = repository.getUserUnit(myPuid(), puid);
        unitData.addSource(source, new Observer<Resource2<ResponseResult<UserUnit>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult<UserUnit>> result) {
                if (result == null || result.isLoading()) {
                    return;
                }
                unitData.removeSource(source);
                UserUnit userUnit = null;
                if (result.isSuccess() && result.data != null && result.data.getResult() == 1) {
                    userUnit = result.data.getData();
                }
                units = new ArrayList<>(UnitUtils.filterConfigItems(userUnit));
                unitData.setValue(units);
            }
        });
    }

    /**
     * 加载用户的班级，按学校分组后通知界面
     */
    public void loadUnitClasses(String puid) {
        final LiveData<Resource2<ResponseResult<List<UserUnitClass>>>> source = repository.getUserUnitClasses(puid);
        unitClassStatus.addSource(source, new Observer<Resource2<ResponseResult<List<UserUnitClass>>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult<List<UserUnitClass>>> result) {
                if (result == null || result.isLoading()) {
                    return;
                }
                unitClassStatus.removeSource(source);
                ResponseStatus<List<UserUnitClass>> status = new ResponseStatus<>();
                if (result.isSuccess() && result.data != null && result.data.isStatus()) {
                    List<UserUnitClass> classes = result.data.getData();
                    unitClassMap = new HashMap<>(UnitUtils.groupBySchool(classes));
                    status.setStatus(true);
                    status.setData(classes);
                } else if (result.data != null) {
                    status.setMsg(result.data.getMsg());
                }
                unitClassStatus.setValue(status);
            }
        });
    }

    /**
     * 查询当前用户与对方的关注关系
     */
    public LiveData<Resource2<ResponseResult<AttentionState>>> requestAttentionState(String uid, String puid) {
        return repository.getAttentionState(puid, uid);
    }

    public void updateAttentionState(Context context, boolean follower, boolean followed) {
        this.follower = follower;
        this.followed = followed;
    }

    /**
     * 屏蔽/取消屏蔽对方
     */
    public LiveData<Resource2<TMsg<String>>> postShieldState(String puid, String state) {
        return repository.getGroupMessage(myPuid(), puid, Integer.parseInt(state));
    }

    /**
     * 冻结/解冻对方账号
     */
    @SuppressWarnings("unchecked")
    public LiveData<Resource2<ResponseResult>> postFreezeState(String puid, String signBan) {
        return (LiveData) repository.setUserSetting(myPuid(), puid, Integer.parseInt(signBan));
    }

    /**
     * 没有 uid 的用户：先在通讯录中创建联系人，再发起会话
     */
    public void requestUserInfo(Activity activity, TaskCallback callback) {
        GroupChatCreator creator = new GroupChatCreator(activity, getMailReceiver(profile), callback);
        creator.startCreate();
    }

    public SelPersonInfo getMailReceiver(UserProfile profile) {
        return PersonalInfoViewModel.buildSelPersonInfo(profile);
    }

    /**
     * 由对方资料生成统计控件所用的账号
     */
    public Account getAccount(UserProfile profile) {
        Account account = new Account();
        account.setUid(profile.getUid());
        account.setPuid(profile.getPuid());
        account.setFid(profile.getFid());
        account.setName(profile.getName());
        account.setPic(profile.getPic());
        return account;
    }

    public int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 控件宽度，隐藏的控件为 0，未布局的控件先测量
     */
    public int getViewWidth(View view) {
        if (view == null || view.getVisibility() == View.GONE) {
            return 0;
        }
        if (view.getWidth() > 0) {
            return view.getWidth();
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    /**
     * 从课程进入时保存课程信息，聊天页发送给对方
     */
    public void saveCourseInfo(Context context, int id, ChatCourseInfo courseInfo) {
        if (id != ListRequestCodes.SEND_COURSE_INFO || courseInfo == null) {
            return;
        }
        ChatCourseInfoManager.getInstance(context).saveCourseInfo(profile.getUid(), profile.getPuid(), courseInfo);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 备注名
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 通讯录中保存的备注名
     */
    public String getRemark(UserProfile profile) {
        if (profile == null) {
            return null;
        }
        return ContactPersonInfoDao.getInstance(getApplication()).findAliasByPuid(profile.getPuid());
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * 编辑页的初始备注：本页改过的优先，否则取通讯录中的
     */
    public String getEditRemark() {
        if (remark != null) {
            return remark;
        }
        return getRemark(profile);
    }

    /**
     * 备注栏文字：未关注时不能设置备注，整行置灰
     */
    public SpannableString buildRemarkText(Context context, boolean enableRemark, boolean follower) {
        String remarkName = enableRemark ? getEditRemark() : null;
        return formatRemark(context, remarkName, enableRemark && follower);
    }

    /**
     * 编辑备注后的备注栏文字，新备注为空时只显示标签
     */
    public SpannableString buildChangedRemarkText(Context context, boolean follower, String remark, String remarkOld) {
        String remarkName = StringUtils2.isEmpty(remark) ? null : remark;
        return formatRemark(context, remarkName, follower);
    }

    private SpannableString formatRemark(Context context, String remarkName, boolean enabled) {
        String label = context.getString(R.string.remark_label);
        String text = StringUtils2.isEmpty(remarkName) ? label : label + "  " + remarkName;
        SpannableString spannable = new SpannableString(text);
        if (!enabled) {
            int gray = context.getResources().getColor(com.gartetor.R.color.account_gray);
            spannable.setSpan(new ForegroundColorSpan(gray), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
