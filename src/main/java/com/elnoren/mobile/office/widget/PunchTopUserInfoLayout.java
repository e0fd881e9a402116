/*
 * A user header for the punch screens, showing an avatar, a name, an attendance group row and a
 * right-hand text, configured through chained setters. Tapping the avatar or the name opens a user
 * page, using the stored uid or, if that is empty, the current account's puid; guests are not
 * navigated. Tapping the group name or the label shows a rules dialog for the stored
 * AttendanceRulesBean. The right text opens the punch record page only after enableRecordClick has
 * run, and only while type is not 1. Setting the rules either fills the group row or hides it.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttWifiCard;
import com.elnoren.mobile.office.UserPunchRecordActivity;
import com.elnoren.mobile.office.apiresponse.AttendanceRulesBean;
import com.makeramen.roundedimageview.RoundedImageView;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.image3.CollectionUtils;
import app.punch.quick.PunchDialogHelper;
import app.invitecode.ActivityLauncher;
import app.image3.ImageUrlUtils;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

@NBSInstrumented
public class PunchTopUserInfoLayout extends RelativeLayout implements View.OnClickListener{
    public RoundedImageView headerIcon;
    public TextView nameTv;
    public TextView attendanceNameTv;
    public TextView labelTv;
    public TextView textTv;

    public String uid;//用户uid
    /**
     * The listener from enableRecordClick reads this on every tap. A value of 1 blocks the record
     * page; any other value lets it open.
     */
    public int type = 0;
    public LinearLayout attInfoLayout;
    /**
     * This stays null until setAttendanceRulesBean runs, and is handed to the rules dialog exactly
     * as stored.
     */
    public AttendanceRulesBean attendanceRules;

    public PunchTopUserInfoLayout(Context context) {
        this(context,null);
    }

    public TextView getRightTextView(){
        return textTv;
    }

    public PunchTopUserInfoLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PunchTopUserInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate();
    }

    private void inflate() {
        inflate(getContext(), R.layout.view_punch_top_userinfo,this);
        headerIcon = (RoundedImageView) findViewById(R.id.userHeaderIcon);
        nameTv = (TextView) findViewById(R.id.userNameTv);
        attendanceNameTv = (TextView) findViewById(R.id.attendanceNameTv);
        attInfoLayout = (LinearLayout) findViewById(R.id.attInfoLayout);
        labelTv = (TextView) findViewById(R.id.labelTv);
        textTv = (TextView) findViewById(R.id.textTv);

        // The avatar, name, group name and label all route to onClick. The right text gets a
        // listener only through enableRecordClick.
        headerIcon.setOnClickListener(this);
        nameTv.setOnClickListener(this);
        attendanceNameTv.setOnClickListener(this);
        labelTv.setOnClickListener(this);
    }

    public PunchTopUserInfoLayout setWifiCard(AttWifiCard attWifiCard) {
        // A null card leaves the current uid unchanged.
        if (attWifiCard != null) {
            uid = attWifiCard.getUid();
        }
        return this;
    }

    public PunchTopUserInfoLayout setRightText(String text) {
        textTv.setText(text);
        return this;
    }

    public PunchTopUserInfoLayout setRightTextSize(int textSize) {
        textTv.setTextSize(textSize);
        return this;
    }

    public PunchTopUserInfoLayout setRightTextColor(int textColor) {
        textTv.setTextColor(textColor);
        return this;
    }

    public PunchTopUserInfoLayout clearRightDrawables() {
        textTv.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        return this;
    }

    public PunchTopUserInfoLayout setHeaderSize(int dp) {
        LayoutParams params = (LayoutParams) headerIcon.getLayoutParams();
        // Unlike the title bar's icon sizing, there is no WRAP_CONTENT fallback. The size is dp
        // times density, truncated, so 40 dp at density 2.75 gives 110 px and 0 dp gives 0 px.
        params.height = (int) (dp * getContext().getResources().getDisplayMetrics().density);//转换成px
        params.width = (int) (dp * getContext().getResources().getDisplayMetrics().density);
        headerIcon.setLayoutParams(params);
        return this;
    }

    //1: clicking the right text does not open the punch record page
    public PunchTopUserInfoLayout setType(int type) {
        this.type = type;
        return this;
    }

    public PunchTopUserInfoLayout enableRecordClick() {
        // This replaces any earlier listener on the right text. Because type is checked on each
        // tap, setType may be called before or after this.
        textTv.setOnClickListener(v -> {
            if(type!=1){
                Intent intent = new Intent(getContext(),UserPunchRecordActivity.class);
                getContext().startActivity(intent);
            }
        });
        return this;
    }

    public PunchTopUserInfoLayout setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public PunchTopUserInfoLayout setHeaderUrl(String url) {
        // The URL is passed through ImageUrlUtils.getSizedUrl with 120, and the default head
        // portrait drawable is given as the placeholder argument.
        CommonUtils2.loadImage(getContext(), ImageUrlUtils.getSizedUrl(url, 120),headerIcon,R.drawable.icon_user_head_portrait);
        return this;
    }

    public PunchTopUserInfoLayout setName(String nameText) {
        nameTv.setText(nameText);
        return this;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if(v==headerIcon||v==nameTv){
            // When StringUtils3.isEmpty reports the uid empty, the current account's puid is used
            // instead, so a header never given a uid opens the signed-in user's page.
            openUserPage(getContext(),StringUtils3.isEmpty(uid) ? AccountManager.getInstance().getCurrentAccount().getPuid() : uid);
        }else if(v==attendanceNameTv||v==labelTv){
            // The dialog receives attendanceRules as stored, which is null if
            // setAttendanceRulesBean has not run.
            PunchDialogHelper.getInstance().showRulesDialog(getContext(),attendanceRules);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void openUserPage(Context context, String uid) {
        // Guests get no navigation. Otherwise the launcher receives null as its second argument
        // and the uid chosen by the caller.
        if(!AccountManager.getInstance().isGuest()){
            ActivityLauncher.launchPageWithExtraAlt(context, null, uid);
        }
    }

    @Override
    public void onFinishInflate() {
        // This adds nothing to the superclass; the constructor has already bound the children.
        super.onFinishInflate();
    }

    public void setAttendanceRulesBean(AttendanceRulesBean rules) {
        this.attendanceRules = rules;
        // The rules are stored first so that the refresh below reads the new value.
        updateAttendanceInfo();
    }
    private void updateAttendanceInfo() {
        // Only the first schedule group's name is shown, so with two groups the second is ignored.
        // A null bean or an empty group list hides the whole row.
        if (attendanceRules != null && !CollectionUtils.isEmpty(attendanceRules.getAttendScheduleGroup())) {
            attInfoLayout.setVisibility(View.VISIBLE);
            attendanceNameTv.setText(attendanceRules.getAttendScheduleGroup().get(0).getGroupName());
        } else {
            attInfoLayout.setVisibility(View.GONE);
        }
    }

    public PunchTopUserInfoLayout setViewMode(int viewMode) {
        // setViewMode maps onto setType, so passing 1 also blocks the record page. The name,
        // avatar and text setters below forward unchanged.
        return setType(viewMode);
    }

    public PunchTopUserInfoLayout setUserName(String name) {
        return setName(name);
    }

    public PunchTopUserInfoLayout setAvatarUrl(String url) {
        return setHeaderUrl(url);
    }

    public PunchTopUserInfoLayout setAvatarSize(int dp) {
        return setHeaderSize(dp);
    }

    public PunchTopUserInfoLayout setSubtitle(String text) {
        return setRightText(text);
    }

    /**
     * Gravity of the right text, e.g. Gravity.CENTER (17).
     */
    public PunchTopUserInfoLayout setTextGravity(int gravity) {
        getRightTextView().setGravity(gravity);
        return this;
    }

    public PunchTopUserInfoLayout setDateText(String text) {
        // This, setSubtitle and setRightText all write the same right text, so the last call wins.
        return setRightText(text);
    }

    public PunchTopUserInfoLayout setInfoTextColor(int textColor) {
        return setRightTextColor(textColor);
    }

    public PunchTopUserInfoLayout setTextColor(int textColor) {
        return setRightTextColor(textColor);
    }

    /**
     * Ends a setter chain on the record page: the right text then opens the punch records.
     */
    public PunchTopUserInfoLayout applyRecordStyle() {
        return enableRecordClick();
    }

    public PunchTopUserInfoLayout enableRecordLink() {
        return enableRecordClick();
    }
}
