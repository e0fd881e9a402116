/*
 * A custom RelativeLayout that inflates a group profile header, binds its child views and fills
 * them from a Group and that group's GroupAuth permission flags. The host builds the view and
 * registers a ProfileActionListener. It sets the name and introduction flags, then calls
 * updateProfile, which runs a fixed chain of update and bind steps that set each row's visibility,
 * text, checked state and handlers. The group and groupAuth fields set there are shared by every
 * later step and every click, so updateProfile must run before any user interaction. User actions
 * are only reported to the listener, which is expected to apply them; several handlers call it
 * without a null check, so it should be set before the view is shown.
 */
package com.elnoren.mobile.group.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.settings.VersionUpgradActivity;
import com.gartetor.widget.Switch;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.group.cache.GroupUnreadCache;
import common.imageloader.ImageLoader2;
import app.common.file.PathUtils;
import app.util2.ToastUtils2;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.io.File;
import java.util.Calendar;

public class HeaderGroupProfile extends RelativeLayout {
    // Data
    public boolean introduceVisible = true;
    /**
     * Read only inside updateProfile, through updateGroupName; introduceVisible works the same way
     * for updateIntroduct. Both default to true, so the rows appear unless a setter turns them off
     * before the update.
     */
    public boolean nameVisible = true;
    public Context context;
    /**
     * Null until updateProfile assigns it. Every update method and several click handlers
     * dereference it, so none of them may run before the first update.
     */
    public Group group;
    public ImageLoader2 helper = ImageLoader2.getInstance();
    /**
     * Never null once updateProfile has run, because a missing GroupAuth is replaced with a
     * default instance. Most visibility decisions compare its integer flags with 0 or 1.
     */
    public GroupAuth groupAuth;
    /**
     * The inflated header layout added as this view's only child here. Every view field is looked
     * up inside it.
     */
    public View profileView;
    /**
     * Receives every user action from this header; a later setOnChangedListener call replaces it.
     */
    public ProfileActionListener listener;
    public GroupUnreadCache callback;
    // Views
    public RelativeLayout nameLayout;
    public TextView nameText;
    public GroupAvatar avatar;
    public RelativeLayout qrCodeSwitchLayout;
    public SwitchButton qrCodeSwitch;
    public RelativeLayout qrCodeSlideLayout;
    public TextView qrCodeSlideText;
    public RelativeLayout qrCodeLayout;
    public TextView reloadQrCodeText;
    public ProgressBar loadingBar;
    public ImageView qrCodeImage;
    public Button shareButton;
    public TextView scanHintText;
    public RelativeLayout codeLayout;
    public TextView codeText;
    public TextView instructionsText;
    public RelativeLayout qrCodeVisibleLayout;
    public Switch showSwitch;
    public View showLayout;
    public Switch validateSwitch;
    public RelativeLayout validateLayout;
    public Switch qrCodeVisibleSwitch;
    public RelativeLayout redHintLayout;
    public Switch redHintSwitch;
    public RelativeLayout addMemberLayout;
    public RelativeLayout lockAddLayout;
    public Switch lockAddSwitch;
    public RelativeLayout attentionLayout;
    public Switch attentionSwitch;
    public View groupChatLayout;
    public Switch groupChatSwitch;
    public RelativeLayout groupSettingLayout;
    public RelativeLayout groupDynamicLayout;
    public Switch groupDynamicSwitch;
    public TextView introductTabText;
    public TextView introductContentText;
    public RelativeLayout introductLayout;
    public TextView introductText;
    public RelativeLayout topicSettingLayout;
    public TextView adminIntroductText;
    public TextView nameArrowText;
    public TextView qrCodeHintText;
    public ImageView extraImage;
    public RelativeLayout extraLayout;
    public TextView extraText;
    public View qrCodeHintLayout;
    public TextView switchQrCodeText;
    public RelativeLayout groupChatEntryLayout;
    public View topicCheckLayout;
    public TextView topicCheckCountText;
    public RelativeLayout chatNotifyLayout;
    public Switch picSwitch;
    public RelativeLayout groupSettingTjLayout;
    public RelativeLayout groupSettingTagLayout;

    /**
     * Passes null attributes on to the two-argument constructor, which in turn passes a default
     * style of 0.
     */
    public HeaderGroupProfile(Context context) {
        this(context, null);
    }

    public HeaderGroupProfile(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated in the constructor, so every bound view field is ready before any
     * public method can be called. The context is kept for string lookup, toasts, clipboard access
     * and Glide.
     */
    public HeaderGroupProfile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflateLayout();
    }

    /**
     * Callbacks for actions on the header. Switch callbacks receive the new checked state; the
     * header does not write that state back into Group, so the host must persist it and refresh
     * the header through updateProfile.
     */
    public interface ProfileActionListener {
        void onNameClick();

        void onAvatarClick();

        void onInstructionsClick();

        void onScanHintClick();

        void onShareClick();

        void onQrCodeClick();

        void onIntroductClick();

        void onShowChanged(boolean isChecked);

        void onQrCodeSwitchChanged(boolean isChecked);

        void onQrCodeVisibleChanged(boolean isChecked);

        void onAddMemberClick();

        void onLockAddChanged(boolean isChecked);

        void onAttentionChanged(boolean isChecked);

        void onGroupChatChanged(boolean isChecked);

        void onPicChanged(boolean isChecked);

        void onGroupChatClick();

        void onGroupDynamicChanged(boolean isChecked);

        void onGroupSettingClick();

        void onTopicFolderClick();

        void onTopicCheckClick();

        void onChatNotifyClick();

        /**
         * Gets the epoch milliseconds built by DatePickerListener, which are 23:59:00 local time
         * on the chosen day.
         */
        void onDateSet2(long startTime);

        void onValidateChanged(boolean isChecked);

        void onGroupSettingTjClick();

        void onGroupSettingTagClick();
    }

    public void setOnChangedListener(ProfileActionListener listener) {
        this.listener = listener;
    }

    /**
     * Order matters here. updateQrCodeSlide runs after updateQrCodeSwitch so it can hide the
     * switch row that the switch step prepared. hideQrCode hides the QR panels, and only
     * bindCodeView shows them again. Rows that depend on membership rather than ownership (the red
     * hint listener, group dynamic and group settings) are refreshed only when myCreate is false.
     * bindChatNotify runs last.
     */
    public void updateProfile(Group group, boolean myCreate) {
        // Uses only the flag, so it can run before group and groupAuth are assigned.
        hideGroupDynamic(myCreate);
        this.group = group;
        // getGroupAuth may return null. Swapping in a default GroupAuth lets every later step call
        // its getters without a null test.
        groupAuth = group.getGroupAuth();
        if (groupAuth == null) {
            groupAuth = new GroupAuth();
        }
        updateGroupName();
        updateIntroduct();
        updateAvatar();
        updateQrCodeSwitch();
        hideQrCode();
        updateQrCodeSlide();
        updateAddMember();
        updateTopicCheck();
        if (!myCreate) {
            clearRedHintListener();
            updateGroupDynamicSwitch();
            bindGroupSetting();
        }
        // The tj settings row is shown only when getShowRank2 returns exactly 1; any other value,
        // including 2, hides it.
        if (groupAuth.getShowRank2() == 1) {
            groupSettingTjLayout.setVisibility(View.VISIBLE);
        } else {
            groupSettingTjLayout.setVisibility(View.GONE);
        }
        bindChatNotify();
    }

    /**
     * Only hides the row; when myCreate is false the visibility is left to whatever the layout or
     * updateGroupDynamicSwitch set.
     */
    private void hideGroupDynamic(boolean myCreate) {
        if (myCreate) {
            groupDynamicLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds each view by id inside the inflated layout. A cast throws ClassCastException if the
     * layout declares a different widget type for an id. The tj and tag rows get their click
     * handlers here, once, rather than on each updateProfile.
     */
    private void bindViews(View view) {
        nameLayout = (RelativeLayout) view.findViewById(R.id.rlName);
        nameText = (TextView) view.findViewById(R.id.tvName);
        avatar = (GroupAvatar) view.findViewById(R.id.ivAvatar);
        qrCodeSwitchLayout = (RelativeLayout) view.findViewById(R.id.rlQRCodeSwitch);
        qrCodeSwitch = (SwitchButton) view.findViewById(R.id.cbQRCodeSwitch);
        qrCodeSlideLayout = (RelativeLayout) view.findViewById(R.id.rlQRCodeSlide);
        qrCodeSlideText = (TextView) view.findViewById(R.id.tvQRCodeSlide);
        qrCodeLayout = (RelativeLayout) view.findViewById(R.id.rlQRCode);
        reloadQrCodeText = (TextView) view.findViewById(R.id.tvReloadQRCode);
        loadingBar = (ProgressBar) view.findViewById(R.id.pbLoading);
        qrCodeImage = (ImageView) view.findViewById(R.id.ivQRCode);
        shareButton = (Button) view.findViewById(R.id.btnShare);
        scanHintText = (TextView) view.findViewById(R.id.tvScanHint);
        codeLayout = (RelativeLayout) view.findViewById(R.id.rlCode);
        codeText = (TextView) view.findViewById(R.id.tvCode);
        instructionsText = (TextView) view.findViewById(R.id.tvInstructions);
        qrCodeVisibleLayout = (RelativeLayout) view.findViewById(R.id.rlQRCodeVisible);
        validateSwitch = (Switch) view.findViewById(R.id.cbValidateSwitch);
        validateLayout = (RelativeLayout) view.findViewById(R.id.rlValidate);
        qrCodeVisibleSwitch = (Switch) view.findViewById(R.id.cbQRCodeVisibleSwitch);
        redHintLayout = (RelativeLayout) view.findViewById(R.id.rlRedHint);
        redHintSwitch = (Switch) view.findViewById(R.id.cbRedHint);
        addMemberLayout = (RelativeLayout) view.findViewById(R.id.rlAddMember);
        groupSettingLayout = (RelativeLayout) view.findViewById(R.id.rlGroupSetting);
        groupDynamicLayout = (RelativeLayout) view.findViewById(R.id.rlGroupDynamic);
        groupDynamicSwitch = (Switch) view.findViewById(R.id.cbGroupDynamic);
        introductTabText = (TextView) view.findViewById(R.id.tvIntroductTab);
        introductContentText = (TextView) view.findViewById(R.id.tvIntroductContent);
        introductLayout = (RelativeLayout) view.findViewById(R.id.rlIntroduct);
        introductText = (TextView) view.findViewById(R.id.tvIntroduct);
        topicSettingLayout = (RelativeLayout) view.findViewById(R.id.rlGroupTopicSetting);
        adminIntroductText = (TextView) view.findViewById(R.id.tvGroupIntroduct_admin);
        nameArrowText = (TextView) view.findViewById(R.id.tvNameArrow);
        qrCodeHintText = (TextView) view.findViewById(R.id.tvSlideQRCodeText);
        switchQrCodeText = (TextView) view.findViewById(R.id.tvSwitchQRCodeText);
        topicCheckLayout = view.findViewById(R.id.rlTopicCheck);
        topicCheckCountText = (TextView) view.findViewById(R.id.tv_topic_check_count);
        chatNotifyLayout = (RelativeLayout) view.findViewById(R.id.rlGroupChating_notify);
        groupSettingTjLayout = (RelativeLayout) view.findViewById(R.id.rlGroupSetting_tj);
        groupSettingTjLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGroupSettingTjClick();
                }
            }
        });
        groupSettingTagLayout = (RelativeLayout) view.findViewById(R.id.rlGroupSetting_tag);
        // The tag row starts hidden; nothing in this class makes it visible.
        groupSettingTagLayout.setVisibility(GONE);
        groupSettingTagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGroupSettingTagClick();
                }
            }
        });
    }

    /**
     * When the name row is disabled it is hidden and the method returns before any text is set.
     * Otherwise the name is shown, and getModifyName decides between an editable row (a click
     * handler plus an arrow) and a read-only one. In the read-only case the compound drawables are
     * also cleared.
     */
    private void updateGroupName() {
        if (!nameVisible) {
            nameLayout.setVisibility(GONE);
            return;
        }

        nameText.setText(group.getName());
        if (groupAuth.getModifyName() != 1) {
            // 没有权限可修改
            nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            nameArrowText.setVisibility(GONE);
        } else {
            nameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No null check here, so tapping the name before a listener is set throws
                    // NullPointerException.
                    listener.onNameClick();
                }
            });
            nameArrowText.setVisibility(VISIBLE);
        }
    }

    /**
     * Both introduction views are hidden first, so a blank introduction ends with neither shown.
     * getAddMem equal to 1 selects the admin text view; any other value selects the visitor
     * layout. For example, AddMem 1 with a non-blank introduction shows only adminIntroductText,
     * while AddMem 0 with the same text shows only introductLayout.
     */
    private void updateIntroduct() {
        if (!introduceVisible) {
            introductLayout.setVisibility(GONE);
            return;
        }
        introductLayout.setVisibility(GONE);
        adminIntroductText.setVisibility(GONE);
        String introduce = group.getIntroduce();
        if (groupAuth.getAddMem() == 1) { // 表示可以修改
            if (!StringUtils3.isBlank(introduce)) {
                adminIntroductText.setText(group.getIntroduce());
                adminIntroductText.setVisibility(VISIBLE);
            }
        } else {  // 表示访客模式
            if (!StringUtils3.isBlank(introduce)) {
                introductContentText.setText("" + group.getIntroduce());
                introductLayout.setVisibility(VISIBLE);
            }
        }
    }


    /**
     * A logo object, when present, supplies its getLitimg value. Otherwise the group's photo list
     * goes to the avatar's list overload.
     */
    private void updateAvatar() {
        if (group.getLogo_img() != null) {
            avatar.setImage(group.getLogo_img().getLitimg());
        } else {
            avatar.setImage(group.getPhotoList());
        }
        // The avatar gets a click handler only when getModifyName is not 1. ProfileClickListener
        // routes the ivAvatar id to onAvatarClick.
        if (groupAuth.getModifyName() != 1) {
            avatar.setOnClickListener(new ProfileClickListener());
        }
    }

    /**
     * Shows a local image through its file URI string. A null or non-existent file is ignored, and
     * the current image stays.
     */
    public void setAvatar(File avatarFile) {
        if (avatarFile != null && avatarFile.exists()) {
            avatar.setImage(Uri.fromFile(avatarFile).toString());
        }
    }

    /**
     * Detaching the checked-change listener first keeps the setChecked calls below from firing
     * onQrCodeSwitchChanged for state that came from the server. With getShowBarcode at 0 the row
     * is hidden and nothing else is set. Otherwise getShowQrcode drives the checked state and
     * whether the invite code text appears. The row itself ends hidden in both branches, while its
     * state and handlers are still prepared.
     */
    private void updateQrCodeSwitch() {
        qrCodeSwitch.setOnCheckedChangeListener(null);
        qrCodeSwitchLayout.setOnClickListener(null);
        if (groupAuth.getShowBarcode() == 0) {
            qrCodeSwitchLayout.setVisibility(GONE);
        } else {
            if (group.getShowQrcode() == 0) {
                qrCodeSwitch.setChecked(false);
                switchQrCodeText.setVisibility(GONE);
            } else {
                switchQrCodeText.setText(group.getInviteCode());
                switchQrCodeText.setVisibility(VISIBLE);
                qrCodeSwitch.setChecked(true);
            }
            // Returns true to consume the event when CommonUtils.isFastClick reports a rapid
            // repeat, and false otherwise so default handling goes on. The other switches in this
            // class use the same guard.
            qrCodeSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) return true;
                    return false;
                }

            });
            qrCodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onQrCodeSwitchChanged(isChecked);
                }
            });

            qrCodeSwitchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onQrCodeClick();
                    }
                }
            });
            qrCodeSwitchLayout.setVisibility(GONE);
        }
    }

    /**
     * The same pattern as the QR switch: detach, return early on no permission
     * (getModifyVisibleState 0), then set the state from getMemberVisible, where any non-zero
     * value means checked, reattach and show the row.
     */
    private void updateQrCodeVisibleSwitch() {
        qrCodeVisibleSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getModifyVisibleState() == 0) {
            qrCodeVisibleLayout.setVisibility(GONE);
        } else {
            if (group.getMemberVisible() == 0) {
                qrCodeVisibleSwitch.setChecked(false);
            } else {
                qrCodeVisibleSwitch.setChecked(true);
            }
            qrCodeVisibleSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) return true;
                    return false;
                }
            });
            qrCodeVisibleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onQrCodeVisibleChanged(isChecked);
                }
            });
            qrCodeVisibleLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Unlike most switches here, the checked state requires getIsShow to equal 1 exactly. A value
     * of 2 leaves this switch unchecked, while the same value would check the switches that
     * compare against 0.
     */
    private void updateShowExposeSwitch() {
        showSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getModifyExpose() == 0) {
            showLayout.setVisibility(GONE);
        } else {
            if (group.getIsShow() == 1) {
                showSwitch.setChecked(true);
            } else {
                showSwitch.setChecked(false);
            }
            showSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) return true;
                    return false;
                }

            });
            showSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.onShowChanged(isChecked);
                    }
                }
            });
            showLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Gated by getModifyExpose, the same flag as the expose switch, so both rows appear or hide
     * together. Any non-zero getIsCheck value checks the switch.
     */
    private void updateValidateSwitch() {
        validateSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getModifyExpose() == 0) {
            validateLayout.setVisibility(GONE);
        } else {
            if (group.getIsCheck() == 0) {
                validateSwitch.setChecked(false);
            } else {
                validateSwitch.setChecked(true);
            }
            validateSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) return true;
                    return false;
                }

            });
            validateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onValidateChanged(isChecked);
                }
            });
            validateLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * DatePicker months are zero-based, as Calendar expects, so month is passed straight through;
     * month 0 is January. Calendar.set does not clear the millisecond field, so the result keeps
     * the current time's milliseconds and can differ by up to 999 ms between calls for the same
     * day.
     */
    public class DatePickerListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            Calendar ca = Calendar.getInstance();
            ca.set(year, month, day, 23, 59, 0);
            listener.onDateSet2(ca.getTimeInMillis());
        }
    }

    /**
     * Hides the QR image panel and the invite code panel. updateProfile calls this on every
     * refresh, so they reappear only after bindCodeView.
     */
    private void hideQrCode() {
        qrCodeLayout.setVisibility(GONE);
        codeLayout.setVisibility(GONE);
    }

    /**
     * The slide row replaces the switch row only when all three hold: no rename permission,
     * add-member permission, and a non-zero QR flag. For example, ModifyName 0, AddMem 1 and
     * ShowQrcode 1 show the slide row with the invite code. Changing AddMem to 0 hides the slide
     * row and leaves the switch row as updateQrCodeSwitch set it.
     */
    private void updateQrCodeSlide() {
        if (groupAuth.getModifyName() != 1 && groupAuth.getAddMem() == 1 && group.getShowQrcode() != 0) {
            this.qrCodeSwitchLayout.setVisibility(GONE);
            this.qrCodeSlideLayout.setVisibility(VISIBLE);
            this.qrCodeHintText.setText(group.getInviteCode());
            this.qrCodeSlideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onQrCodeClick();
                    }
                }
            });
        } else {
            this.qrCodeSlideLayout.setVisibility(GONE);
        }
    }

    /**
     * Starts the asynchronous QR load, then wires the hint text and share button through
     * ProfileClickListener, which dispatches by view id.
     */
    private void bindCodeView() {
        loadQrCode();
        scanHintText.setText(context.getString(R.string.something_xuexitong_users));
        scanHintText.setOnClickListener(new ProfileClickListener());
        shareButton.setOnClickListener(new ProfileClickListener());
        // The invite code is replaced with an empty string when StringUtils3.isEmpty reports it
        // empty. setText and the clipboard copy below then read the value back from the group.
        if (StringUtils3.isEmpty(group.getInviteCode())) {
            group.setInviteCode("");
        }
        codeText.setText(group.getInviteCode());
        // Returning true consumes the long press, so no regular click follows the copy and toast.
        codeText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                StringUtils3.copyToClipboard(context, group.getInviteCode());
                ToastUtils2.showToast(context, "邀请码已复制到粘贴板");
                return true;
            }
        });
        // This only ever shows the panels; hiding them again depends on hideQrCode during the next
        // updateProfile.
        if (groupAuth.getShowBarcode() != 0 || group.getShowQrcode_img() != 1) {
            qrCodeLayout.setVisibility(VISIBLE);
            codeLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Without a QR URL, the failure text and default image are shown and no load starts. Otherwise
     * a local file for the URL, when PathUtils finds one that exists, is loaded through its file
     * URI instead of the remote address. Glide reports back through the target below, and a
     * successful bitmap is written to that same path so later loads can use the file.
     */
    private void loadQrCode() {
        String url = group.getQrcode_img();
        if (StringUtils3.isEmpty(url)) {
            loadingBar.setVisibility(GONE);
            reloadQrCodeText.setText("二维码加载失败");
            reloadQrCodeText.setVisibility(VISIBLE);
            qrCodeImage.setImageResource(R.drawable.ic_default_image);
            qrCodeImage.setOnClickListener(null);
            return;
        }

        // The path is final because the anonymous target below reads it after this method returns.
        final String path = PathUtils.getLocalPath(url);
        if (!StringUtils3.isEmpty(path) && new File(path).exists()) {
            url = Uri.fromFile(new File(path)).toString();
        }
        reloadQrCodeText.setVisibility(GONE);
        // 异步加载二维码图片
        Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                loadingBar.setVisibility(GONE);
                reloadQrCodeText.setVisibility(VISIBLE);
                qrCodeImage.setVisibility(INVISIBLE);
                reloadQrCodeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadQrCode();
                    }
                });

                if (!StringUtils3.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                qrCodeImage.setImageResource(R.drawable.ic_default_image);
                loadingBar.setVisibility(VISIBLE);
                qrCodeImage.setOnClickListener(null);
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                loadingBar.setVisibility(GONE);
                if (resource == null) {
                    reloadQrCodeText.setVisibility(VISIBLE);
                    qrCodeImage.setVisibility(INVISIBLE);
                    reloadQrCodeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadQrCode();
                        }
                    });
                } else {
                    reloadQrCodeText.setVisibility(GONE);
                    qrCodeImage.setImageBitmap(resource);
                    qrCodeImage.setVisibility(VISIBLE);
                    // Saves the bitmap to the local path, so the next loadQrCode finds an existing
                    // file and loads it from disk.
                    CommonUtils2.saveBitmapAsPng(resource, path);
                }
            }
        });
    }

    /**
     * With getShowTopicCheck at 1, the pending count and a click handler are set up. The row
     * itself is hidden in both branches.
     */
    private void updateTopicCheck() {
        if (groupAuth.getShowTopicCheck() == 1) {
            topicCheckLayout.setVisibility(GONE);
            topicCheckCountText.setText("" + group.getTopicNeedCheckCount());
            topicCheckLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTopicCheckClick();
                    }
                }
            });
        } else {
            topicCheckLayout.setVisibility(GONE);
        }
    }

    /**
     * Not gated by any GroupAuth flag; the checked state follows getShowPic, where any non-zero
     * value means checked.
     */
    private void updateShowPicSwitch() {
        picSwitch.setOnCheckedChangeListener(null);
        if (group.getShowPic() == 0) {
            picSwitch.setChecked(false);
        } else {
            picSwitch.setChecked(true);
        }
        picSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (CommonUtils.isFastClick()) return true;
                return false;
            }

        });
        picSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onPicChanged(isChecked);
            }
        });
    }


    /**
     * Detaches the red hint switch's listener so programmatic state changes on it report nothing.
     * It runs on each updateProfile when myCreate is false.
     */
    private void clearRedHintListener() {
        redHintSwitch.setOnCheckedChangeListener(null);
    }

    /**
     * Without permission the handler is removed as well as the row hidden, so a handler from an
     * earlier update cannot fire.
     */
    private void updateAddMember() {
        if (groupAuth.getAddMem() == 1) {
            addMemberLayout.setOnClickListener(new ProfileClickListener());
            addMemberLayout.setVisibility(View.VISIBLE);
        } else {
            addMemberLayout.setOnClickListener(null);
            addMemberLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The same detach, set and reattach pattern, gated by getShowLockAddSet. The listener call is
     * null-checked here.
     */
    private void updateLockAddSwitch() {
        lockAddSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getShowLockAddSet() == 0) {
            lockAddLayout.setVisibility(GONE);
        } else {
            if (group.getLockAdd() == 0) {
                lockAddSwitch.setChecked(false);
            } else {
                lockAddSwitch.setChecked(true);
            }
            lockAddSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) return true;
                    return false;
                }

            });
            lockAddSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.onLockAddChanged(isChecked);
                    }
                }
            });
            lockAddLayout.setVisibility(VISIBLE);
        }

    }

    /**
     * Here the row is made visible before its state is set. The checked state requires
     * getAttention to equal exactly 1.
     */
    private void updateAttentionSwitch() {
        attentionSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getShowAttentionSet() == 0) {
            attentionLayout.setVisibility(GONE);
        } else {
            attentionLayout.setVisibility(VISIBLE);

            if (group.getAttention() == 1) {
                attentionSwitch.setChecked(true);
            } else {
                attentionSwitch.setChecked(false);
            }

            attentionSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) return true;
                    return false;
                }
            });

            attentionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onAttentionChanged(isChecked);
                }
            });
        }
    }

    /**
     * Gated by getShowGroupChatSet. Any non-zero getShowGroupChat value checks the switch.
     */
    private void updateGroupChatSwitch() {
        groupChatSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getShowGroupChatSet() == 0) {
            groupChatLayout.setVisibility(GONE);
        } else {
            if (group.getShowGroupChat() == 0) {
                groupChatSwitch.setChecked(false);
            } else {
                groupChatSwitch.setChecked(true);
            }

            groupChatSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) return true;
                    return false;
                }
            });

            groupChatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onGroupChatChanged(isChecked);
                }
            });

            groupChatLayout.setVisibility(VISIBLE);
        }

    }

    /**
     * When the settings row is shown, the red hint row is hidden, so the two never appear together
     * from this step. Otherwise only the settings row is hidden, and the red hint row keeps its
     * current visibility.
     */
    private void bindGroupSetting() {
        if (groupAuth.getShowCircleSet() == 1) {
            groupSettingLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onGroupSettingClick();
                }
            });
            groupSettingLayout.setVisibility(VISIBLE);
            redHintLayout.setVisibility(GONE);
        } else {
            groupSettingLayout.setVisibility(GONE);
        }
    }

    /**
     * Shows the topic folder row with its click handler only when getAddTopicFolder is 1.
     */
    private void bindTopicFolder() {
        if (groupAuth.getAddTopicFolder() == 1) {
            topicSettingLayout.setVisibility(VISIBLE);
            topicSettingLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTopicFolderClick();
                }
            });
        } else {
            topicSettingLayout.setVisibility(GONE);
        }
    }

    /**
     * Shows the group chat entry only when getGroupChat is 1; its click handler is null-checked.
     */
    private void bindGroupChatEntry() {
        if (groupAuth.getGroupChat() == 1) {
            groupChatEntryLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGroupChatClick();
                    }
                }
            });
            groupChatEntryLayout.setVisibility(VISIBLE);
        } else {
            groupChatEntryLayout.setVisibility(GONE);
        }
    }

    /**
     * Whatever the flags say, the row ends hidden, while the click handler is attached in every
     * case. The null test on groupAuth is the only one in the class; updateProfile has already
     * replaced a null value.
     */
    private void bindChatNotify() {
        if (groupAuth != null && groupAuth.getShowActivityManage() == 1 && groupAuth.getModifyName() != 1 && groupAuth.getAddMem() == 1) {
            chatNotifyLayout.setVisibility(GONE);
        } else {
            chatNotifyLayout.setVisibility(GONE);
        }
        chatNotifyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChatNotifyClick();
                }
            }
        });
    }

    /**
     * The row is hidden when activity settings are off or when the user has add-member permission.
     * Otherwise only the checked state and handlers change, and visibility stays as the layout or
     * hideGroupDynamic left it.
     */
    private void updateGroupDynamicSwitch() {
        groupDynamicSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getShowActivitySet() == 0 || groupAuth.getAddMem() == 1) {
            groupDynamicLayout.setVisibility(GONE);
        } else {
            if (group.getShowActivity() == 1) {
                groupDynamicSwitch.setChecked(true);
            } else {
                groupDynamicSwitch.setChecked(false);
            }
            groupDynamicSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) return true;
                    return false;
                }
            });

            groupDynamicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onGroupDynamicChanged(isChecked);
                }
            });
        }
    }

    /**
     * 打开版本升级界面
     */
    private void openVersionUpgrade() {
        // Uses this view's context, so the page opens on top of whichever screen hosts the header.
        VersionUpgradActivity.openDownloadPage(context);
    }

    /**
     * Stored only; it takes effect at the next updateProfile.
     */
    public void setShowGroupName(boolean visible) {
        nameVisible = visible;
    }

    /**
     * Stored only; updateIntroduct reads it at the next updateProfile.
     */
    public void setShowIntroduce(boolean visible) {
        introduceVisible = visible;
    }

    /**
     * Inflating with a null root ignores the layout's own root parameters. The explicit
     * MATCH_PARENT width and WRAP_CONTENT height passed to addView decide the size instead. Views
     * are bound only after the child is attached.
     */
    private void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(context);
        profileView = inflater.inflate(R.layout.header_group_profile, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(profileView, params);

        bindViews(profileView);
    }

    /**
     * One instance type is shared by several views and dispatches by view id. An id not listed,
     * for example one from another layout, is silently ignored.
     */
    @NBSInstrumented
    public class ProfileClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.btnShare) {
                listener.onShareClick();
            } else if (viewId == R.id.tvScanHint) {
                listener.onScanHintClick();
            } else if (viewId == R.id.tvInstructions) {
                listener.onInstructionsClick();
            } else if (viewId == R.id.rlAddMember) {
                listener.onAddMemberClick();
            } else if (viewId == R.id.rlCode) {
                listener.onQrCodeClick();
            } else if (viewId == R.id.rlIntroduct) {
                listener.onIntroductClick();
            } else if (viewId == R.id.ivAvatar) {
                listener.onAvatarClick();
            }
        }
    }

}
