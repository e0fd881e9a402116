/*
 * Shows a one-month summary header for one user's late arrivals or early departures, sized as a
 * RecyclerView item. bind stores an ASLateEarlyParams and fills in the month, avatar, name, count
 * and total duration, coloring the numbers with elnorenBlue spans. The stored params let setCount
 * and setDuration choose late or early wording, and let a click on the name or avatar open that
 * user's profile. setLoadState separately shows or hides the error or no-data layout and switches
 * the item between wrapping its content and filling its parent.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.ASLateEarlyParams;
import com.makeramen.roundedimageview.RoundedImageView;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.invitecode.ActivityLauncher;
import app.punch.quick.TimeUtils;
import app.util2.StringUtils3;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

@NBSInstrumented
public class MonthlyUserLateEarlyHeader extends RelativeLayout implements View.OnClickListener {

    public ASErrorLayout errorLayout;

    public TextView dateView;

    public TextView userNameView;

    public TextView countView;

    public TextView durationView;

    public RoundedImageView headerIcon;

    /**
     * Built once in initViews and applied as the default for every avatar request, so the stock
     * head portrait shows while loading and on failure.
     */
    public RequestOptions imageOptions;

    /**
     * Set only by bind. onClick checks it for null, but setCount and setDuration read it directly,
     * so they need bind to have run first.
     */
    public ASLateEarlyParams lateEarlyParams;

    public MonthlyUserLateEarlyHeader(Context context) {
        this(context, null);
    }

    public MonthlyUserLateEarlyHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthlyUserLateEarlyHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public MonthlyUserLateEarlyHeader bind(ASLateEarlyParams params) {
        // Assigned before the chain runs because setCount and setDuration read isLateEntry from
        // this field.
        lateEarlyParams = params;
        setDate(TimeUtils.formatYearMonth(params.getTime()))
                .loadAvatar(params.getUid())
                .setUserName(params.getuName())
                .setCount(params.getCount())
                .setDuration(params.getHour(), params.getMin());
        return this;
    }

    public MonthlyUserLateEarlyHeader setDate(String date) {
        dateView.setText(date);
        return this;
    }

    public MonthlyUserLateEarlyHeader loadAvatar(String uid) {
        // The avatar URL is the uid followed by a "_50" suffix on a fixed photo host.
        String url = "http://photo.example/p/" + uid + "_50";
        Glide.with(this)
                .applyDefaultRequestOptions(imageOptions)
                .load(url)
                .into(headerIcon);
        return this;
    }

    public MonthlyUserLateEarlyHeader setUserName(String userName) {
        userNameView.setText(userName);
        return this;
    }

    public MonthlyUserLateEarlyHeader setCount(int count) {
        String stringType = lateEarlyParams.isLateEntry() ?
                getResources().getString(R.string.late_count, count) : getResources().getString(R.string.early_count, count);
        String countString = stringType;
        // The colored run starts where the count's digits first appear and ends two characters
        // before the end, so the last two characters keep the default color. For count 3 in a
        // 10-character text with "3" at index 5, indexes 5 to 7 turn blue. If the digits never
        // appear, indexOf returns -1, which setSpan does not accept.
        int colorStart = countString.indexOf(String.valueOf(count));
        SpannableString countSpan = new SpannableString(countString);
        countSpan.setSpan(new ForegroundColorSpan(getContext().
                getResources().getColor(R.color.elnorenBlue)),
                colorStart, countString.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        countView.setText(countSpan);
        return this;
    }

    public MonthlyUserLateEarlyHeader setDuration(int hour, int min) {
        String durationTime = "";
        // Uses only the nonzero units. Hour 2 and min 30 use hour_min, hour 2 and min 0 use
        // only_hour, and when neither is positive the time part stays empty.
        if (hour > 0 && min > 0) {
            durationTime = getContext().getResources().getString(R.string.hour_min, hour, min);
        } else if (hour > 0) {
            durationTime = getContext().getResources().getString(R.string.only_hour, hour);
        } else if (min > 0) {
            durationTime = getContext().getResources().getString(R.string.only_min, min);
        }
        String durationString = lateEarlyParams.isLateEntry() ?
                getContext().getResources().getString(R.string.late_duration, durationTime) :
                getContext().getResources().getString(R.string.early_duration, durationTime);

        SpannableString durationSpan = new SpannableString(durationString);
        // Colors the time part plus the one character before it, running to the end, so the time
        // is fully colored only when the template puts it last. With an empty time part, only the
        // final character is colored.
        durationSpan.setSpan(new ForegroundColorSpan(getContext().
                        getResources().getColor(R.color.elnorenBlue)),
                durationString.length() - durationTime.length() - 1, durationString.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        durationView.setText(durationSpan);
        return this;
    }

    /**
     * nodata shows the error layout with the data-error message if isError is set, or the no-data
     * message if not. Otherwise the error layout is hidden.
     */
    public MonthlyUserLateEarlyHeader setLoadState(boolean wrapContent, boolean nodata, boolean isError) {
        if (nodata) {
            if (isError) {
                errorLayout.setIconRes(R.drawable.as_nodata_icon).setMessageRes(R.string.wf_data_error).setVisibility(VISIBLE);
            } else {
                errorLayout.setIconRes(R.drawable.as_nodata_icon).setMessageRes(R.string.wf_no_data).setVisibility(VISIBLE);
            }
        } else {
            errorLayout.setVisibility(GONE);
        }

        // The cast needs the RecyclerView.LayoutParams installed in initViews. If a parent
        // replaces them with another type, this throws ClassCastException.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = wrapContent ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT;
        setLayoutParams(layoutParams);

        return this;
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_user_late_early_monthly_header, this);
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        dateView = findViewById(R.id.dateTv);
        userNameView = findViewById(R.id.userNameTv);
        headerIcon = findViewById(R.id.userHeaderIcon);
        errorLayout = findViewById(R.id.errorLayout);
        countView = findViewById(R.id.countTv);
        durationView = findViewById(R.id.durationTv);

        imageOptions = new RequestOptions()
                .error(R.drawable.icon_user_head_portrait)
                .placeholder(R.drawable.icon_user_head_portrait);

        userNameView.setOnClickListener(this);
        headerIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == userNameView || v == headerIcon) {
            // Nothing happens before bind has run, or when the uid is empty.
            if (lateEarlyParams != null && !StringUtils3.isEmpty(lateEarlyParams.getUid())) {
                String uid = lateEarlyParams.getUid();
                openUserProfile(getContext(), uid);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void openUserProfile(Context context, String uid) {
        // Guest accounts get no profile page. The uid is passed with null as the second argument.
        if (!AccountManager.getInstance().isGuest()) {
            ActivityLauncher.launchPageWithExtraAlt(context, null,uid);
        }
    }

}
