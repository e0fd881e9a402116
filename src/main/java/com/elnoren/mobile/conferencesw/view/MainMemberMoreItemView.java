/*
 * A "more" tile that shows a member count and, when tapped, opens LessonMemberSwActivity with the
 * currentPage extra set to 1. MainMemberView creates it once and appends it after the member tiles
 * whenever it passes a nonzero count.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonMemberSwActivity;

import app.util2.CommonUtils2;

public class MainMemberMoreItemView extends RelativeLayout {
    public TextView countView;
    public ViewGroup moreContainer;

    public MainMemberMoreItemView(Context context) {
        super(context);
        initViews();
    }

    public MainMemberMoreItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MainMemberMoreItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.course_online_mian_more_item, null);
        moreContainer = rootView.findViewById(R.id.rl_member);
        countView = rootView.findViewById(R.id.tvMember);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RIGHT_OF);
        addView(rootView, layoutParams);
    }

    public void setMember(int count) {
        // A zero count hides the tile; a GONE view receives no taps, so an older listener has no
        // effect.
        if (count == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // The count is passed to the format string as text, so 12 becomes "12".
        countView.setText(String.format(getContext().getString(R.string.course_online_many_people), count + ""));
        // Each call replaces the previous listener, so only one stays attached.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No activity is started when the hosting activity is already destroyed.
                if(CommonUtils2.isActivityDestroyed(getContext())){
                    return;
                }
                Intent intent = new Intent(getContext(),LessonMemberSwActivity.class);
                intent.putExtra("currentPage",1);
                getContext().startActivity(intent);
            }
        });
    }


}
