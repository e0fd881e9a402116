/*
 * Shows the screen that follows group creation: the group's invite code, its QR code and an expiry
 * line, with actions to save a QR card to the album, change the expiry, share the group or open
 * its topic list. onCreate binds the views, reads Params from the intent and, when Params carries
 * a group, calls loadGroupInfo. loadGroupInfo observes a GroupModel resource, replaces the group
 * field with the loaded copy and fills two sets of views: the visible code and QR image, and the
 * logo, name and second QR image. Picking an expiry in the sheet computes a new time from the
 * group and posts it through requestExpireTime, which rewrites the expiry text on success. Saving
 * first asks for storage permission, then renders saveView to a bitmap on a background task and
 * writes it to the media store.
 */
package com.elnoren.mobile.group.ui;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.DateUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.gartetor.to.TData;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.media.store.MediaStoreUtils;
import app.book.util.ClickUtils;
import app.base.lifecycle.BaseActivity;
import app.base2.task.TaskExecutor;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.net.Resource2;
import app.util2.ToastUtils2;
import app.startup.api.AttachmentConverter;
import app.group.listing.GroupUtils;
import app.ui.common.ActionSheet;
import app.course.track.GroupLogger;
import app.cache.store.Logger2;
import app.util2.CommonUtils2;

import com.tbruyelle.rxpermissions2.RxPermissions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@NBSInstrumented
public class CreateNewGroupCompleteActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for Params: putParams and start write under it, and onCreate reads it back
     * with getParcelableExtra.
     */
    public static final String PARAMS_KEY = "params";
    public final String tag = CreateNewGroupCompleteActivity.class.getSimpleName();
    //view
    public CToolbar toolbar;

    /**
     * Null until onCreate copies it from Params, then replaced by the group that loadGroupInfo
     * receives; loadGroupInfoIfSet, shareGroup and showQrCodeValidityDialog return early while it
     * is null.
     */
    public Group group;
    public TopicDetailViewModel topicDetailViewModel;
    public GroupModel groupModel;
    public View progressBar;
    /**
     * The Params from the launching intent, or null if none were put; initToolbar reads groupName
     * from it.
     */
    public Params extras;

    public TextView inviteCodeText;
    public ImageView qrCodeImage;
    public TextView effectiveTimeText;
    public TextView reviseText;
    public View bottomTimeLayout;
    public Button saveAlbumButton;
    public Button quitButton;

    /**
     * The view that captureView renders when the user saves to the album, so its contents at that
     * moment are what ends up in the image.
     */
    public View saveView;
    public CircleImageView groupLogo;
    public TextView groupNameText;
    public ImageView qrCodeImage2;
    public TextView reloadQrCodeText;

    /**
     * Guard used from onCreate so a screen opened without a group makes no load request;
     * loadGroupInfo itself dereferences group without checking.
     */
    private void loadGroupInfoIfSet() {
        if (group == null) {
            return;
        }
        loadGroupInfo();
    }

    /**
     * Must run after setContentView, since every lookup reads the inflated layout; the four click
     * targets registered here all land in onClick.
     */
    private void initViews() {
        toolbar = findViewById(R.id.title_bar);
        progressBar = findViewById(R.id.pbWait);

        inviteCodeText = findViewById(R.id.tvInvitCode);
        qrCodeImage = findViewById(R.id.ivQRCode);
        effectiveTimeText = findViewById(R.id.tv_effectiveTime);
        reviseText = findViewById(R.id.tv_revised_);
        reviseText.setOnClickListener(this);

        saveAlbumButton = findViewById(R.id.btn_save_album);
        saveAlbumButton.setOnClickListener(this);
        quitButton = findViewById(R.id.btnQuit);
        quitButton.setOnClickListener(this);

        bottomTimeLayout = findViewById(R.id.ll_buttom_time);
        bottomTimeLayout.setVisibility(View.VISIBLE);
        saveView = findViewById(R.id.rl_save_vew);

        groupLogo = findViewById(R.id.iv_group2);
        groupNameText = findViewById(R.id.tv_g_name2);
        qrCodeImage2 = findViewById(R.id.ivQRCode_2);
        reloadQrCodeText = findViewById(R.id.tvReloadQRCode);
        reloadQrCodeText.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The task returns true only if both the capture and the media store write finish without
     * throwing; the callback shows the toast only for true, and a false result or onError shows
     * nothing.
     */
    private void saveQrCodeToAlbum() {
        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    // createBitmap throws for a zero width or height, so a saveView that has not
                    // been laid out ends here as a caught exception and a false result.
                    Bitmap bitmap = captureView(saveView);
                    MediaStoreUtils.saveBitmap(CreateNewGroupCompleteActivity.this, bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
        }).observe(this, new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                if (result) {
                    ToastUtils2.showToast(CreateNewGroupCompleteActivity.this, getString(R.string.preview_image_save));
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Remembers the index (0, 1 or 2) of the last expiry option chosen so the sheet opens with it
     * checked; it is set before the request is sent, so it changes even if the request fails.
     */
    public TopicReplyOrder replyOrder = new TopicReplyOrder();

    private void showQrCodeValidityDialog() {
        // There is no expiry to change until a group is known.
        if (group == null) {
            return;
        }
        ActionSheet actionSheet = new ActionSheet();
        actionSheet.setMode(1);
        actionSheet.setCheckedPosition(replyOrder.getOrders());
        actionSheet.addItem(new ActionSheet.ActionItem() {
            @Override
            public void onItemClick(int id, int position) {
                GroupLogger.logEvent(1);
                replyOrder.setOrders(0);

                // 90 days is 90 × 86,400,000 = 7,776,000,000 ms added to the group's getNowTime
                // value rather than the device clock.
                long expireTime = group.getNowTime() + daysToMillis(90);
                requestExpireTime(group, expireTime);
            }

            @Override
            public int getTitleRes() {
                return R.string.topic_list_qrcode_modification_time90;
            }
        }).setPosition(0).setTextColor(getResources().getColor(R.color.color_333333)).setCheckedTextColor(getResources().getColor(R.color.elnoren_blue));

        actionSheet.addItem(new ActionSheet.ActionItem() {
            @Override
            public void onItemClick(int id, int position) {
                GroupLogger.logEvent(2);
                replyOrder.setOrders(1);

                long expireTime = group.getNowTime() + daysToMillis(180);
                requestExpireTime(group, expireTime);
            }

            @Override
            public int getTitleRes() {
                return R.string.topic_list_qrcode_modification_time180;
            }
        }).setPosition(1).setTextColor(getResources().getColor(R.color.color_333333)).setCheckedTextColor(getResources().getColor(R.color.elnoren_blue));

        actionSheet.addItem(new ActionSheet.ActionItem() {
            @Override
            public void onItemClick(int id, int position) {
                GroupLogger.logEvent(3);
                replyOrder.setOrders(2);

                // 365 days adds 31,536,000,000 ms, a value that only fits because daysToMillis
                // works in long.
                long expireTime = group.getNowTime() + daysToMillis(365);
                requestExpireTime(group, expireTime);
            }

            @Override
            public int getTitleRes() {
                return R.string.topic_list_qrcode_modification_time365;
            }
        }).setPosition(2).setTextColor(getResources().getColor(R.color.color_333333)).setCheckedTextColor(getResources().getColor(R.color.elnoren_blue));
        // The sheet is anchored to the toolbar; the three positions set above match the indexes
        // stored in replyOrder.
        actionSheet.show(this, toolbar);
    }

    /**
     * requestEach emits one result for the single permission; both denial branches show the same
     * toast and then leave the screen through onBackPressed, so a denial never returns to the save
     * flow.
     */
    private void checkStoragePermissionAndSave() {
        new RxPermissions(this)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(result -> {
                    if (result.granted) {
                        saveQrCodeToAlbum();
                    } else if (result.shouldShowRequestPermissionRationale) {
                        ToastUtils2.show(this,
                                R.string.public_permission_external_storage_failed);
                        onBackPressed();
                    } else {
                        ToastUtils2.show(this,
                                R.string.public_permission_external_storage_failed);
                        onBackPressed();
                    }
                });
    }

    /**
     * Wraps the current group in a SourceData of type 7 and passes it to
     * AttachmentConverter.forward; reached from the toolbar's right action.
     */
    private void shareGroup() {
        if (group == null) {
            return;
        }

        SourceData sourceData = new SourceData();
        sourceData.setSourceType(7);
        sourceData.setGroup(group);
        AttachmentConverter.forward(this, sourceData);
    }

    /**
     * Requests the group by bbsid and id with the flag 256 and an empty parameter map, then reacts
     * to each state: loading shows the progress bar, error hides it and shows the reload text,
     * success hides it and fills the views only when the payload's result is 1.
     */
    private void loadGroupInfo() {
        final Map<String, Object> params = new HashMap<>();
        groupModel.loadGroups(group.getBbsid(), group.getId(), 256, params)
                .observe(this, new Observer<Resource2<TData<Group>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<Group>> groupResource2) {
                        if (groupResource2.isSuccessful()) {
                            progressBar.setVisibility(View.GONE);
                            // A result of 1 is treated as success here and in requestExpireTime;
                            // any other value leaves the views as they were.
                            if ((groupResource2.data != null) && (groupResource2.data.getResult() == 1)) {
                                Logger2.getLogger().printer().d(tag, "getGroupInfo" + " getResult = 1");
                                // The loaded group replaces the one from Params, so later expiry
                                // changes, sharing and the quit button use the loaded copy; if it
                                // is null the group field becomes null too.
                                group = groupResource2.data.getData();
                                if (group != null) {
                                    inviteCodeText.setText(group.getInviteCode());
                                    String url = group.getQrcode_img();
                                    Logger2.getLogger().printer().d(tag, url);
                                    CommonUtils2.loadImage(CreateNewGroupCompleteActivity.this, url, qrCodeImage);
                                    // This format has no year, unlike requestExpireTime, which
                                    // adds the year when the date is not in the current year.
                                    String timeTxt = new SimpleDateFormat("MM月dd日", Locale.getDefault()).format(new Date(group.getExpireTime()));
                                    effectiveTimeText.setVisibility(View.VISIBLE);
                                    effectiveTimeText.setText(String.format("该邀请码%s前有效", ""+timeTxt));
                                    CommonUtils2.loadImage(CreateNewGroupCompleteActivity.this, group.getLogo(),
                                            groupLogo, R.drawable.icon_user_head_portrait);
                                    groupNameText.setText("" + group.getName());
                                    // The same QR url goes into the second image, with the head
                                    // portrait drawable as its fallback.
                                    CommonUtils2.loadImage(CreateNewGroupCompleteActivity.this, url,
                                            qrCodeImage2, R.drawable.icon_user_head_portrait);
                                }
                            }
                            // Logged for every successful response, including one whose result is
                            // not 1.
                            Logger2.getLogger().printer().d(tag, "getGroupInfo" + " isSuccessful");
                        } else if (groupResource2.isError()) {
                            progressBar.setVisibility(View.GONE);
                            Logger2.getLogger().printer().d(tag, groupResource2.error.getMessage());
                            reloadQrCodeText.setVisibility(View.VISIBLE);
                        } else if (groupResource2.isLoading()) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Needs both the toolbar view and extras, so onCreate calls it after initViews and after
     * reading Params; the left action is hidden, which leaves share as the only toolbar action the
     * user can tap.
     */
    private void initToolbar() {
        if (extras != null && !TextUtils.isEmpty(extras.groupName)) {
            toolbar.getTitleView().setText(extras.groupName);
        } else {
            toolbar.getTitleView().setText("设置");
        }
        toolbar.getLeftAction().setVisibility(View.GONE);
        toolbar.getRightAction().setVisibility(View.VISIBLE);

        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.public_ic_share_blue_24dp, 0, 0, 0);
        setRightActionEnabled(true);
    }

    /**
     * The listener's own parameter is also named toolbar, so the comparisons go through the outer
     * field explicitly; a second tap within 500 ms of the last is dropped before shareGroup.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == CreateNewGroupCompleteActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            } else if (view == CreateNewGroupCompleteActivity.this.toolbar.getRightAction()) {
                // 防止快速点击
                if (ClickUtils.isFastClick(500L)) {
                    return;
                }
                shareGroup();
            }
        }
    };

    /**
     * Order matters: the layout must exist before initViews, extras must be read before
     * initToolbar, and groupModel plus the views must be ready before loadGroupInfoIfSet starts
     * the request.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CreateNewGroupCompleteActivity.class.getName());
        super.onCreate(savedInstanceState);

        //View和相关变量的实例化
        setContentView(R.layout.activity_create_newgroupcomplete);
        groupModel = ViewModelProviders.of(this).get(GroupModel.class);
        initViews();
        extras = getIntent().getParcelableExtra(PARAMS_KEY);
        if (extras != null) {
            group = extras.group;
        }
        topicDetailViewModel = ViewModelProviders.of(this).get(TopicDetailViewModel.class);
        initToolbar();

        loadGroupInfoIfSet();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * The quit branch opens the group's topic list and finishes this activity, so Back from there
     * does not return here; the reload branch calls loadGroupInfo directly, with no null check on
     * group.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.btn_save_album) {
            checkStoragePermissionAndSave();
        } else if (id == R.id.btnQuit) {
            startActivity(GroupUtils.buildGroupTopicIntent(this, group));
            finish();
        } else if (id == R.id.tv_revised_) {
            showQrCodeValidityDialog();
        } else if (id == R.id.tvReloadQRCode) {
            loadGroupInfo();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Draws the view at its current laid-out size into an ARGB_8888 bitmap, keeping transparency;
     * the caller owns the returned bitmap.
     */
    public Bitmap captureView(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);
        return b;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The 3600L literal makes the whole product long: 365 days gives 31,536,000,000, which is past
     * the int maximum of 2,147,483,647 and would wrap in int arithmetic.
     */
    private long daysToMillis(int days) {
        return 24 * 3600L * 1000 * days;
    }

    /**
     * Enabled state and text color change together, blue when enabled and grey when disabled;
     * initToolbar only ever passes true.
     */
    private void setRightActionEnabled(boolean enabled) {
        if (enabled) {
            toolbar.getRightAction().setEnabled(true);
            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
        } else {
            toolbar.getRightAction().setEnabled(false);
            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.color_999999));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void noop() {

    }

    /**
     * Puts the caret after the last character; if the editable is not Spannable the selection is
     * left unchanged.
     */
    public void moveCursorToEnd(EditText textView) {
        Editable etext = textView.getText();
        if (etext instanceof Spannable) {
            Selection.setSelection((Spannable) etext, etext.length());
        }
    }

    /**
     * Intent payload for this screen; writeToParcel, readFromParcel and the Parcel constructor
     * must all keep the order group, from, groupName, or the fields are read from the wrong
     * positions.
     */
    public static class Params implements Parcelable {
        public Group group;
        public int from;
        public String groupName;

        public Params() {

        }

        public void readFromParcel(Parcel source) {
            group = source.readParcelable(Group.class.getClassLoader());
            from = source.readInt();
            groupName = source.readString();
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(group, flags);
            dest.writeInt(from);
            dest.writeString(groupName);
        }

        public static final Parcelable.Creator<Params> CREATOR = new Parcelable.Creator<Params>() {
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            public Params[] newArray(int size) {
                return new Params[size];
            }
        };

        public Params(Parcel source) {
            group = source.readParcelable(Group.class.getClassLoader());
            from = source.readInt();
            groupName = source.readString();
        }
    }

    public static void putParams(Intent intent, Params params) {
        intent.putExtra(PARAMS_KEY, params);
    }

    /**
     * Starts the screen for a result under requestCode, putting params under PARAMS_KEY the same
     * way putParams does.
     */
    public static void start(Activity act, Params params, int requestCode) {
        Intent intent = new Intent(act, CreateNewGroupCompleteActivity.class);
        intent.putExtra(PARAMS_KEY, params);
        if (!Activity.class.isInstance(act)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        act.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CreateNewGroupCompleteActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CreateNewGroupCompleteActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Each lifecycle override reports to the NBS agent around the super call and adds no other
     * behavior.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CreateNewGroupCompleteActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CreateNewGroupCompleteActivity.class.getName());
        super.onStop();
    }

    /**
     * Sends bbsid and the new expiry as a decimal string through the view model's deleteTopic,
     * with the progress bar shown until a response arrives; only a result of 1 updates the expiry
     * text, and any other response just hides the progress bar.
     */
    private void requestExpireTime(Group group, long expireTime) {
        final Map<String, Object> params = new HashMap<>();
        params.put("bbsid", group.getBbsid());
        params.put("expireTime", "" + expireTime);
        progressBar.setVisibility(View.VISIBLE);
        topicDetailViewModel.deleteTopic(params).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> dataRes) {
                progressBar.setVisibility(View.GONE);
                if (dataRes.getResult() == 1) {
                    String timeTxt;
                    // Example: a date in the current year prints as "MM月dd日", while one a year out
                    // prints with the year as "yyyy年MM月dd日".
                    if (!DateUtils.isThisTime(new Date(expireTime), "yyyy")) {
                        timeTxt = new SimpleDateFormat("yyyy年MM月dd日",
                                Locale.getDefault()).format(new Date(expireTime));
                    } else {
                        timeTxt = new SimpleDateFormat("MM月dd日",
                                Locale.getDefault()).format(new Date(expireTime));
                    }
                    effectiveTimeText.setVisibility(View.VISIBLE);
                    effectiveTimeText.setText(String.format("该邀请码%s前有效", ""+timeTxt));
                }
            }
        });
    }

    //    NBS
    public NBSTraceUnit _nbs_trace;
}
