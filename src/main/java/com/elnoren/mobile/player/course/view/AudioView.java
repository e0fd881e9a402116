/*
 * Inflates a layout into this RelativeLayout and relays taps on one of its text views to an
 * optional OnChangeListener. The shorter constructors chain into the three-argument one, so the
 * layout is inflated once whichever constructor is used.
 */
package com.elnoren.mobile.player.course.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class AudioView extends RelativeLayout {

    private TextView changeText;
    private OnChangeListener clickListener;

    public interface OnChangeListener {
        void onChange();
    }

    public AudioView(Context context) {
        this(context, null);
    }

    public void setClickListener(OnChangeListener clickListener) {
        this.clickListener = clickListener;
    }

    public AudioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_audio, this);
        changeText = (TextView) findViewById(R.id.tv_video_change);
        changeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The listener is optional and may be set or replaced at any time after
                // construction, so it is read at tap time rather than captured when the click
                // handler is created.
                if (clickListener != null) {
                    clickListener.onChange();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }
}
