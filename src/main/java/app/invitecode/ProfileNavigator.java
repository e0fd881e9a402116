package app.invitecode;

import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ScrollView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.group.ui.UserAvatarViewerActivity;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.login.ui.FreezePersonActivity;
import com.elnoren.mobile.login.ui.UserRemarkActivity;
import com.elnoren.mobile.login.ui.UserUnitView;
import com.elnoren.mobile.main.branch.model.UserUnitItem;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.mine.PersonalInfoViewModel;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;

import app.async.AsyncCallback;
import app.attachment.videoupload.GroupChatCreator;
import app.base2.util.StringUtils2;
import app.contacts.ContactManager2;
import app.contacts.api.ContactApi;
import app.net.ApiClient;
import app.net.Resource2;
import app.util2.ToastUtils2;
import app.window.controller.ServiceHub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Opens the screens reached from another user's profile: chat, report, remark, freeze, avatar,
 * mail, phone and unit list, and follows or unfollows the user.
 */
public class ProfileNavigator {

    public static void startChat(Context context, UserProfile profile) {
        openChat(context, profile);
    }

    public static void startChat(Fragment fragment, SelPersonInfo personInfo) {
        GroupChatCreator creator = new GroupChatCreator(fragment.getActivity(), personInfo, null);
        creator.startCreate();
    }

    /**
     * A single chat with the user of the profile.
     */
    public static void openChat(Context context, UserProfile profile) {
        GroupChatCreator creator = new GroupChatCreator(context, PersonalInfoViewModel.buildSelPersonInfo(profile), null);
        creator.startCreate();
    }

    public static void openChat(Activity activity, String type, int sourceId, String sourceContent) {
        openReport(activity, type, sourceId, sourceContent);
    }

    /**
     * Reports the source of the given type. uid and puid are the current account's.
     */
    public static void openReport(Activity activity, String type, int sourceId, String sourceContent) {
        Account account = AccountManager.getInstance().getCurrentAccount();
        Intent intent = new Intent(activity, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", account.getUid());
        bundle.putString("puid", account.getPuid());
        bundle.putString("type", type);
        bundle.putLong("sourceId", sourceId);
        bundle.putString("sourceContent", sourceContent);
        intent.putExtra("args", bundle);
        activity.startActivity(intent);
    }

    public static void openRemarkEditor(Fragment fragment, UserProfile profile, String remark, boolean isFollower, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), UserRemarkActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("userInfo", profile);
        bundle.putString("friendMark", remark);
        bundle.putBoolean("isMyAttent", isFollower);
        intent.putExtra("args", bundle);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void openRemarkForResult(Fragment fragment, UserProfile profile, String remark, boolean isFollower, int requestCode) {
        openRemarkEditor(fragment, profile, remark, isFollower, requestCode);
    }

    public static void openFreezeEditor(Fragment fragment, UserProfile profile, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), FreezePersonActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("puid", profile.getPuid());
        intent.putExtra("args", bundle);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void openFreezeForResult(Fragment fragment, UserProfile profile, int requestCode) {
        openFreezeEditor(fragment, profile, requestCode);
    }

    public static void showAvatar(Activity activity, UserProfile profile) {
        Intent intent = new Intent(activity, UserAvatarViewerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("imageUrl", profile.getPic());
        intent.putExtra("args", bundle);
        activity.startActivity(intent);
    }

    public static void callPhone(Activity activity, String phone) {
        if (StringUtils2.isEmpty(phone)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    public static void sendEmail(Activity activity, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + email));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            ToastUtils2.show(activity, R.string.profile_no_mail_app);
        }
    }

    /**
     * Opens the letter composer with the given receiver filled in.
     */
    public static void writeMail(Fragment fragment, SelPersonInfo receiver) {
        Intent intent = new Intent(fragment.getContext(), CreateNoticeActivity2.class);
        intent.putExtra("selPersonInfo", receiver);
        intent.putExtra("sourceType", 1);
        fragment.startActivity(intent);
    }

    public static void shareProfile(Activity activity, UserProfile profile) {
        ServiceHub.getAttachmentFactory().share(activity, profile);
    }

    /**
     * Lists every unit of the user with its classes; the profile page shows only the first few.
     */
    public static void openUnitList(Activity activity, ArrayList<UserUnitItem> units, HashMap<String, List<UserUnitClass>> unitClasses) {
        UserUnitView unitView = new UserUnitView(activity);
        unitView.setUnitLimit(0);
        unitView.setTitleVisible(false);
        unitView.showUnits(units, unitClasses);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(unitView);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.profile_unit_list)
                .setView(scrollView)
                .setPositiveButton(R.string.ok_button, null)
                .show();
    }

    /**
     * Follows (follow true) or unfollows the user; on success the fragment gets RESULT_OK for
     * requestCode, as from a screen started for result.
     */
    public static void startChatWithAttention(final Fragment fragment, UserProfile profile, boolean follow, final int requestCode) {
        updateAttention(fragment.getContext(), profile, follow, new AsyncCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (fragment.isAdded()) {
                    fragment.onActivityResult(requestCode, Activity.RESULT_OK, null);
                }
            }
        });
    }

    /**
     * Follows (follow true) or unfollows the user; on success the fragments of the activity get
     * RESULT_OK for requestCode, as from a screen started for result.
     */
    public static void openAttentionForResult(final Activity activity, UserProfile profile, boolean follow, final int requestCode) {
        updateAttention(activity, profile, follow, new AsyncCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (activity instanceof FragmentActivity && !activity.isFinishing()) {
                    for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                        fragment.onActivityResult(requestCode, Activity.RESULT_OK, null);
                    }
                }
            }
        });
    }

    /**
     * The callback's onPostExecute runs only when the server answers result 1; otherwise the
     * server's message, or a failure text, is shown.
     */
    private static void updateAttention(final Context context, UserProfile profile, boolean follow, final AsyncCallback callback) {
        if (follow) {
            Account account = AccountManager.getInstance().getCurrentAccount();
            ApiClient.getClient("https://api.example/").create(ContactApi.class)
                    .addUserFollow(account.getUid(), account.getPuid(), profile.getUid(), profile.getPuid(), "", "")
                    .observeForever(new Observer<Resource2<TDataList<ContactPersonInfo>>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<TDataList<ContactPersonInfo>> resource) {
                            if (resource.isSuccess()) {
                                TDataList<ContactPersonInfo> data = resource.data;
                                if (data != null && data.getResult() == 1) {
                                    callback.onPostExecute(data);
                                } else {
                                    showAttentionError(context, data != null ? data.getMsg() : null);
                                }
                            } else if (resource.isError()) {
                                showAttentionError(context, null);
                            }
                        }
                    });
        } else {
            ContactManager2.getInstance(context).deleteFriend(profile.getUid(), profile.getPuid(), new AsyncCallback() {
                @Override
                public void onPostExecute(Object result) {
                    TData<String> data = (TData<String>) result;
                    if (data != null && data.getResult() == 1) {
                        callback.onPostExecute(data);
                    } else {
                        showAttentionError(context, data != null ? data.getMsg() : null);
                    }
                }
            });
        }
    }

    private static void showAttentionError(Context context, String msg) {
        if (StringUtils2.isEmpty(msg)) {
            ToastUtils2.show(context, R.string.profile_attention_failed);
        } else {
            ToastUtils2.show(context, msg);
        }
    }
}
