/*
 * Backs the "mine" page. It keeps the current user's profile in a MediatorLiveData and offers
 * navigation to courses, groups, notes, settings, cloud drive, mirror drive, bookshelf and
 * schedule. loadUserProfile fetches the profile through UserRepository and posts a successful
 * result into profileData. openAppSettings later reads that value for the invite code, and
 * clearProfile resets it to null. Every navigation method first checks AccountManager for a guest
 * session and passes that case to handleNotLoggedIn instead of navigating. Most of them also
 * report the click through MineReporter, and several add a recent-record entry when
 * HubAppResources returns a resource.
 */
package com.elnoren.study.mine;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.elnoren.bookshelf.BookshelfActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.group.HomeGroupContainerActivity;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.main.branch.AppSettingActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.to.TMsg;

import com.alibaba.android.arouter.launcher.ARouter;
import app.insets.ContainerInterface;
import app.insets.FragmentHubHolder;
import app.cache.store.Logger2;
import app.mine.info.UserRepository;
import app.net.Resource2;
import app.launch.HubAppResources;
import app.launch.CourseLauncher;
import app.course.track.MineReporter;
import app.dalnetia.mirror.MirrorResolver;
import app.todo.sync.ChatMessageSender;
import note.detail.NoteListFragment;
import app.group.listing.HomeGroupFragment;
import app.resource.sync.RecentRecordManager;
import app.base.lifecycle.ActivityLauncher;
import app.image3.ImageUrlUtils;

/**
 * 我的页面ViewModel
 */
public class MineViewModel extends AndroidViewModel {

    // 头像缩放尺寸
    public static final int AVATAR_SIZE = 320;

    // 是否正在请求用户信息
    public boolean fetching;
    
    // 用户信息
    public UserRepository profileRepository;
    /**
     * Exposed read-only through getUserProfile. Values arrive only through postValue, so they are
     * delivered on the main thread, and getValue can still return the old value just after a post.
     */
    public MediatorLiveData<UserProfile> profileData;

    /**
     * The mediator starts empty, so observers see no profile until a load succeeds.
     */
    public MineViewModel(@NonNull Application application) {
        super(application);
        profileData = new MediatorLiveData<>();
        profileRepository = new UserRepository();
    }

    /**
     * 获取用户信息Observable
     */
    public LiveData<UserProfile> getUserProfile() {
        return profileData;
    }

    /**
     * 加载用户信息
     */
    public void loadUserProfile() {
        // 防止重复请求
        if (fetching) {
            // The fetching flag blocks overlapping requests. It is cleared only by the guest
            // return or by a non-loading resource, so if the source never leaves the loading
            // state, every later call is ignored.
            return;
        }

        fetching = true;

        // 如果是游客登录，不允许请求数据
        if (AccountManager.getInstance().isGuest()) {
            // The flag is cleared right away for guests, so a call made after logging in can still
            // start a fetch.
            fetching = false;
            return;
        }

        Account acc = AccountManager.getInstance().getCurrentAccount();
        // The same puid value fills the first two arguments and the uid fills the third.
        LiveData<Resource2<TMsg<UserProfile>>> source = profileRepository.getUserProfile(
                acc.getPuid(),
                acc.getPuid(),
                acc.getUid()
        );
        // A MediatorLiveData only observes its sources while it has active observers of its own.
        // The fetch result is therefore only processed while something is observing profileData.
        profileData.addSource(source, new Observer<Resource2<TMsg<UserProfile>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<UserProfile>> resource) {
                // Any non-loading state, success or failure, ends the fetch and detaches this
                // source, so the mediator stops listening to the finished request and the next
                // call can attach a new one.
                if (!resource.isLoading()) {
                    fetching = false;
                    profileData.removeSource(source);
                }
                if (resource.isSuccess()) {
                    TMsg<UserProfile> data = resource.data;
                    if (data != null) {
                        // Only a result code of 1 with a non-null profile is posted. Failures,
                        // other result codes and null payloads leave the previous value in place.
                        if (data.getResult() == 1) {
                            UserProfile profile = data.getMsg();
                            if (profile != null) {
                                profileData.postValue(profile);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 打开课程列表
     */
    public void openCourses(Activity activity) {
        // 如果未登录
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().handleNotLoggedIn();
        } else {
            CourseLauncher.start(activity, 0);
            MineReporter.reportMineCourse();
            
            Resource courseResource = HubAppResources.courseResource();
            // The recent-record entry is written only when HubAppResources supplies a resource,
            // and it is added after navigation has already started.
            if (courseResource != null) {
                RecentRecordManager.getInstance().addRecordAsync(getApplication(), courseResource);
            }
        }
    }

    /**
     * 打开群组列表
     */
    public void openGroupList(Activity activity) {
        // 如果未登录
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().handleNotLoggedIn();
        } else {
            Logger2.getLogger().log("openGroupListActivity...");
            
            // 检查是否支持FragmentHub方式
            if (activity instanceof FragmentHubHolder && activity instanceof ContainerInterface) {
                Bundle args = new Bundle();
                args.putBoolean("backEnable", true);
                Fragment fragment = HomeGroupFragment.newInstanceWithArgs(args);
                ((FragmentHubHolder) activity).getFragmentHub().pushFragment(fragment);
            } else {
                Intent intent = new Intent(activity, HomeGroupContainerActivity.class);
                activity.startActivity(intent);
            }
            
            MineReporter.reportMineGroup();
            
            Resource groupResource = HubAppResources.groupListResource();
            if (groupResource != null) {
                RecentRecordManager.getInstance().addRecordAsync(getApplication(), groupResource);
            }
        }
    }

    /**
     * 打开笔记本
     */
    public void openDataPage(Activity activity) {
        // 如果未登录
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().handleNotLoggedIn();
        } else {
            ActivityLauncher.startFragment(activity, NoteListFragment.class, new Bundle());
            MineReporter.reportMineNotebook();
            
            Resource notebookResource = HubAppResources.noteBookResource();
            if (notebookResource != null) {
                RecentRecordManager.getInstance().addRecordAsync(getApplication(), notebookResource);
            }
        }
    }

    /**
     * 打开个人信息编辑页
     */
    public void openMyInfoEdit(Activity activity) {
        // 如果未登录
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().handleNotLoggedIn();
        } else {
            Intent intent = new Intent(activity, MyInfoEditActivity.class);
            activity.startActivity(intent);
            MineReporter.reportMineEditProfile();
        }
    }

    /**
     * 打开设置页面
     */
    public void openAppSettings(Activity activity) {
        // 如果未登录
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().handleNotLoggedIn();
        } else {
            MineReporter.reportMineSettings();
            
            Intent intent = new Intent(activity, AppSettingActivity.class);
            Bundle data = new Bundle();
            
            // 获取当前用户信息
            UserProfile profile = profileData.getValue();
            if (profile != null) {
                data.putString("myInviteCode", profile.getInviteCode());
            }
            intent.putExtra("args", data);
            activity.startActivity(intent);
        }
    }

    /**
     * 打开云盘
     */
    public void openDalneTia(Activity activity) {
        // 如果未登录
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().handleNotLoggedIn();
        } else {
            // 跳转云盘页面
            CloudParams cloudParams = new CloudParams();
            cloudParams.setFolderEnable(1);
            cloudParams.setTitleClickAble(0);
            cloudParams.setCloudType(0);
            
            // The service is looked up through ARouter on every call, and the returned instance is
            // used directly.
            IDalneTiaService dalneTiaService = ARouter.getInstance().navigation(IDalneTiaService.class);
            dalneTiaService.openDalneTia(activity, cloudParams);
            MineReporter.reportMineCloudDrive();
            
            Resource yunpanResource = HubAppResources.yunpanResource();
            if (yunpanResource != null) {
                RecentRecordManager.getInstance().addRecordAsync(getApplication(), yunpanResource);
            }
        }
    }

    /**
     * 构建用户头像URL
     */
    public String buildAvatarUrl(String originUrl) {
        // 处理Url
        if (originUrl != null) {
            // Addresses on this host are resized to 120 by ImageUrlUtils; any other address gets
            // the query text "w=320&h=320" appended after a "?" or "&" separator.
            if (originUrl.contains("photo.elnoren.com")) {
                originUrl = ImageUrlUtils.resize(originUrl, 120);
            } else {
                // 追加宽高参数
                originUrl = originUrl + (originUrl.contains("?") ? "&" : "?")
                        + String.format("w=%d&h=%d", AVATAR_SIZE, AVATAR_SIZE);
            }
        }
        // A null input skips both branches and comes back as null. For addresses off the special
        // host, "a.png" becomes "a.png?w=320&h=320", and "a.png?v=2" becomes
        // "a.png?v=2&w=320&h=320".
        return originUrl;
    }

    /**
     * 获取用户显示名称
     */
    public String getDisplayName() {
        // Guests get the localized unlogin string; signed-in users get the account name, with no
        // fallback for a null name.
        boolean isGuest = AccountManager.getInstance().isGuest();
        if (isGuest) {
            Resources res = getApplication().getResources();
            return res.getString(R.string.unlogin);
        }
        Account acc = AccountManager.getInstance().getCurrentAccount();
        return acc.getName();
    }

    /**
     * 打开个人主页
     */
    public void openUserPage(Fragment fragment) {
        // 检查登录状态
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().handleNotLoggedIn();
        } else {
            // This path opens the schedule screen through ChatMessageSender with the fragment's
            // context. Unlike the other navigation methods, it sends no MineReporter event.
            ChatMessageSender.openSchedule(fragment.getContext());
            Resource scheduleResource = HubAppResources.scheduleResource();
            if (scheduleResource != null) {
                RecentRecordManager.getInstance().addRecordAsync(getApplication(), scheduleResource);
            }
        }
    }

    /**
     * 清除用户资料缓存
     */
    public void clearProfile() {
        // Observers receive null and must handle it. The fetching flag is not touched, so a load
        // already in progress can still post a profile afterward.
        profileData.postValue(null);
    }

    /**
     * 打开镜像云盘
     */
    public void openMirrorDalneTia(Activity activity) {
        // 如果未登录
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().handleNotLoggedIn();
        } else {
            // 构建云盘参数
            CloudParams cloudParams = new CloudParams();
            cloudParams.setFolderEnable(1);
            cloudParams.setTitleClickAble(0);
            cloudParams.setCloudType(0);
            // Same parameters as openDalneTia, plus the mirror flag and the folder id from
            // MirrorResolver.getFirstFid. No recent-record entry is added on this path.
            cloudParams.setIsMirror(1);
            cloudParams.setFid(MirrorResolver.getFirstFid());
            
            IDalneTiaService dalneTiaService = ARouter.getInstance().navigation(IDalneTiaService.class);
            dalneTiaService.openDalneTia(activity, cloudParams);
            MineReporter.reportMineCloudDrive();
        }
    }

    /**
     * 打开书架
     */
    public void openBookshelf(Activity activity) {
        // 如果未登录
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().handleNotLoggedIn();
        } else {
            // The bookshelf screen title comes from the mine_bookshelf string resource, resolved
            // against the calling activity.
            BookshelfActivity.openFromActivity(activity, activity.getString(R.string.mine_bookshelf));
            MineReporter.reportMineBookshelf();
            
            Resource bookshelfResource = HubAppResources.bookshelfResource();
            if (bookshelfResource != null) {
                RecentRecordManager.getInstance().addRecordAsync(getApplication(), bookshelfResource);
            }
        }
    }
}
