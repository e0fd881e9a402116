/*
 * A title bar for the punch screens, with a back button, a title, a right icon and a red dot. It
 * is inflated from a layout and set up through chained setters. Tapping the right icon opens a
 * popup menu. The menu can lead to Wi-Fi attendance setup, sharing today's punch record to chat,
 * reminder settings and attendance statistics. Three boolean fields decide which menu entries show
 * or respond, and they are read each time the menu opens. The back button only responds once
 * enableBackButton or apply has run.
 */
package com.elnoren.mobile.office.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.AddAttendanceWiFiActivity;
import com.elnoren.mobile.office.WiFiRemindActivity;
import com.elnoren.mobile.office.attendance.statistics.AttendanceStatisticsActivity;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.punch.quick.PunchSettings;
import app.punch.quick.WifiUtils;
import app.punch.quick.TimeUtils;
import app.core.base.util.DisplayUtils;

@NBSInstrumented
public class PunchTopTitleLayout extends RelativeLayout implements View.OnClickListener{
    /**
     * These are public so callers can reach the inflated children directly; inflate() binds them
     * once during construction.
     */
    public Button leftButton;
    public TextView titleTv;
    public ImageView rightIv;
    public ImageView redDotIv;
    /**
     * The three flags are read only inside showMenuPopup, at the moment the menu is built, so a
     * change takes effect at the next opening and never alters a popup already on screen.
     */
    public boolean showSettings;
    public boolean remindEnabled;
    public boolean hasAttendanceRules;

    public PunchTopTitleLayout(Context context) {
        this(context,null);
    }

    public PunchTopTitleLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The shorter constructors funnel here, so every way of building this view inflates the layout
     * exactly once.
     */
    public PunchTopTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate();
    }

    private void inflate() {
        // The layout is attached to this view as its parent. Only the right icon gets a listener
        // here; the back button stays inert until enableBackButton.
        inflate(getContext(), R.layout.view_punch_top_title,this);
        leftButton = (Button) findViewById(R.id.btnLeft);
        titleTv =  (TextView) findViewById(R.id.tvTitle);
        rightIv = (ImageView) findViewById(R.id.ivRight);
        redDotIv =(ImageView) findViewById(R.id.redDotIv);
        rightIv.setOnClickListener(this);
    }

    public PunchTopTitleLayout setRedDotVisibility(int visibility) {
        redDotIv.setVisibility(visibility);
        return this;
    }

    public PunchTopTitleLayout setRightImageResource(int id) {
        rightIv.setImageResource(id);
        return this;
    }

    public PunchTopTitleLayout setRightVisibility(int visibility) {
        rightIv.setVisibility(visibility);
        return this;
    }

    public PunchTopTitleLayout setTitle(int id) {
        titleTv.setText(getContext().getResources().getString(id));
        return this;
    }

    public PunchTopTitleLayout setTitle(String title) {
        titleTv.setText(title);
        return this;
    }

    public PunchTopTitleLayout setRightIconSize(int dp) {
        // The cast expects the icon's parent in the layout to hand out RelativeLayout params. A
        // positive dp is multiplied by the screen density and truncated, so 24 dp at density 3
        // gives 72 px. Zero or a negative value restores WRAP_CONTENT.
        LayoutParams params = (LayoutParams) rightIv.getLayoutParams();
        if (dp > 0) {//大于0才写入参数,否则采用默认大小
            params.height = (int) (dp * getContext().getResources().getDisplayMetrics().density);//转换成px
            params.width = (int) (dp * getContext().getResources().getDisplayMetrics().density);
        } else {
            params.height = LayoutParams.WRAP_CONTENT;
            params.width = LayoutParams.WRAP_CONTENT;
        }
        rightIv.setLayoutParams(params);
        return this;
    }

    public View getLeftView(){
        return leftButton;
    }

    public View getRightView(){
        return rightIv;
    }


    /**
     * Until this runs, this class sets no listener on the left button. Calling it again only sets
     * the same listener again.
     */
    public PunchTopTitleLayout enableBackButton() {
        leftButton.setOnClickListener(this);
        return this;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The back branch casts the context, so the view must be created with an Activity context,
        // or a ClassCastException is thrown on tap.
        if (v == leftButton) {
            ((Activity) getContext()).onBackPressed();
        } else if (v == rightIv) {
            showMenuPopup();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * A new popup is built on every call, so the flags and the red dot's read state are checked
     * again each time. Nothing here marks the dot as read.
     */
    public void showMenuPopup() {
        final View popupView = View.inflate(getContext(), R.layout.wifi_punch_menu_popupwindow, null);
        // The width is 119 dp when the settings entry is shown and 110 dp otherwise; the height
        // wraps the content.
        final PopupWindow popupWindow = new PopupWindow(popupView, DisplayUtils.dpToPx(getContext(),showSettings?119F:110F), ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView settings = (TextView) popupView.findViewById(R.id.settingTv);
        TextView share = (TextView) popupView.findViewById(R.id.shareTv);
        RelativeLayout remind = (RelativeLayout) popupView.findViewById(R.id.remindLayout);
        ImageView settingDividerIv = (ImageView) popupView.findViewById(R.id.settingDividerIv);
        ImageView redDotIv = (ImageView) popupView.findViewById(R.id.redDotIv);
        TextView empayAttendance=(TextView) popupView.findViewById(R.id.entry_attendance);
        // This dot belongs to the popup and shadows the title bar's redDotIv field; it shows until
        // PunchSettings reports the menu dot as read.
        redDotIv.setVisibility(PunchSettings.isMenuRedDotRead(getContext()) ? View.GONE : View.VISIBLE);
        // This only turns the settings row and its divider on. When showSettings is false, they
        // keep whatever visibility the popup layout gives them.
        if (showSettings) {
            settings.setVisibility(View.VISIBLE);
            settingDividerIv.setVisibility(View.VISIBLE);
        }
        settings.setOnClickListener(v -> {
            popupWindow.dismiss();
            Intent intent = new Intent(getContext(), AddAttendanceWiFiActivity.class);
            getContext().startActivity(intent);
        });
        share.setOnClickListener(v -> {
            popupWindow.dismiss();
            // The share sends the current account's punch record for the date that
            // TimeUtils.currentDate returns.
            WifiUtils.sendPunchRecordToChat(getContext(), AccountManager.getInstance().getCurrentAccount(), TimeUtils.currentDate());
        });
        remind.setOnClickListener(v -> {
            // When remindEnabled is false, a tap does nothing and the popup stays open.
            if (remindEnabled) {
                popupWindow.dismiss();
                Intent intent = new Intent(getContext(), WiFiRemindActivity.class);
                // The reminder screen receives hasAttendanceRules under the extra key
                // "attendanceRules".
                intent.putExtra("attendanceRules",hasAttendanceRules);
                getContext().startActivity(intent);
            }
        });
        empayAttendance.setOnClickListener(v -> {
            popupWindow.dismiss();
            Intent intent=new Intent(getContext(), AttendanceStatisticsActivity.class);
            getContext().startActivity(intent);
        });
        // A non-null background plus outside touchability lets a tap outside the popup dismiss it.
        // With focus off, the popup does not take key input.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        // rightIv only supplies the window to attach to. The popup is placed at the window's top
        // end corner, 70 dp down, not next to the icon.
        popupWindow.showAtLocation(rightIv, Gravity.END | Gravity.TOP,0, DisplayUtils.dpToPx(getContext(),70));
    }

    public PunchTopTitleLayout setShowSettings(boolean showSettings) {
        this.showSettings = showSettings;
        return this;
    }

    public PunchTopTitleLayout setRemindEnabled(boolean remindEnabled) {
        this.remindEnabled = remindEnabled;
        return this;
    }

    /**
     * Unlike the other setters, this returns nothing, so it cannot sit inside a chain.
     */
    public void setHasAttendanceRules(boolean hasAttendanceRules) {
        this.hasAttendanceRules = hasAttendanceRules;
    }

    /**
     * The setters from here down forward to the ones above and add no behaviour of their own.
     */
    public PunchTopTitleLayout setTitleRes(int id) {
        return setTitle(id);
    }

    public PunchTopTitleLayout setTitleText(String title) {
        return setTitle(title);
    }

    public PunchTopTitleLayout setRightImage(int id) {
        return setRightImageResource(id);
    }

    public PunchTopTitleLayout setRightImageVisibility(int visibility) {
        return setRightVisibility(visibility);
    }

    public PunchTopTitleLayout setRightEnabled(boolean enabled) {
        // A disabled icon does not deliver clicks, so the menu cannot be opened while it is
        // disabled.
        rightIv.setEnabled(enabled);
        return this;
    }

    /**
     * Managers get the settings entry in the menu.
     */
    public PunchTopTitleLayout setIsManager(boolean manager) {
        return setShowSettings(manager);
    }

    /**
     * Ends a chain of setters: the back button is made active.
     */
    public PunchTopTitleLayout apply() {
        return enableBackButton();
    }
}
