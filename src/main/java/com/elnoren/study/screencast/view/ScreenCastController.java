package com.elnoren.study.screencast.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.elnoren.study.screencast.R;

/**
 * 投屏控制面板：课件投屏时为推送、拉取、上一页、下一页、结束；媒体投屏时为进度、音量、关闭。
 * 设置哪种监听就显示哪组控件。type 为 1 表示点击（或松手），为 2 表示长按。
 */
public class ScreenCastController extends FrameLayout {

    public static final int TYPE_TAP = 1;
    public static final int TYPE_HOLD = 2;

    /**
     * Events of the courseware panel. Screens name the same five events in two ways; each event
     * calls both names, so a screen overrides the set it uses.
     */
    public interface OnOptionListener {
        default void onPushSelected(int deliver) {
        }

        default void onPullSelected(int deliver) {
        }

        default void onCastPrevious(int serverType) {
        }

        default void onCastNext(int serverType) {
        }

        default void onCastStop() {
        }

        default void onLeftAction(int type) {
        }

        default void onRightAction(int type) {
        }

        default void onPageUp(int type) {
        }

        default void onPageDown(int type) {
        }

        default void onExit() {
        }
    }

    /**
     * Events of the media panel: a drag on progress or volume starts with type 2 and ends with
     * type 1, then the new value follows.
     */
    public interface OptionListener {
        void onProgressTouch(int type);

        void onVolumeTouch(int type);

        void onProgressChanged(int progress);

        void onVolumeChanged(int volume);

        void onClose();
    }

    private View pptPanel;
    private View mediaPanel;
    private OnOptionListener onOptionListener;
    private OptionListener optionListener;

    public ScreenCastController(@NonNull Context context) {
        this(context, null);
    }

    public ScreenCastController(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenCastController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.study_screencast_controller, this, true);
        pptPanel = rootView.findViewById(R.id.cast_ppt_panel);
        mediaPanel = rootView.findViewById(R.id.cast_media_panel);

        bindHold(rootView.findViewById(R.id.iv_cast_push), true);
        bindHold(rootView.findViewById(R.id.iv_cast_pull), false);
        bindPage(rootView.findViewById(R.id.iv_cast_previous), true);
        bindPage(rootView.findViewById(R.id.iv_cast_next), false);
        rootView.findViewById(R.id.iv_cast_stop).setOnClickListener(v -> {
            if (onOptionListener != null) {
                onOptionListener.onCastStop();
                onOptionListener.onExit();
            }
        });

        bindSeekBar((SeekBar) rootView.findViewById(R.id.sb_cast_progress), true);
        bindSeekBar((SeekBar) rootView.findViewById(R.id.sb_cast_volume), false);
        rootView.findViewById(R.id.iv_cast_close).setOnClickListener(v -> {
            if (optionListener != null) {
                optionListener.onClose();
            }
        });
    }

    /**
     * Push and pull: a tap gives 1, a long press gives 2 and its release 1 again.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindHold(View view, final boolean push) {
        final boolean[] holding = {false};
        view.setOnClickListener(v -> dispatchHold(push, TYPE_TAP));
        view.setOnLongClickListener(v -> {
            holding[0] = true;
            dispatchHold(push, TYPE_HOLD);
            return true;
        });
        view.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            if (holding[0] && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                holding[0] = false;
                dispatchHold(push, TYPE_TAP);
            }
            return false;
        });
    }

    private void dispatchHold(boolean push, int type) {
        if (onOptionListener == null) {
            return;
        }
        if (push) {
            onOptionListener.onPushSelected(type);
            onOptionListener.onLeftAction(type);
        } else {
            onOptionListener.onPullSelected(type);
            onOptionListener.onRightAction(type);
        }
    }

    /**
     * Previous and next page: a tap gives 1, a long press 2.
     */
    private void bindPage(View view, final boolean previous) {
        view.setOnClickListener(v -> dispatchPage(previous, TYPE_TAP));
        view.setOnLongClickListener(v -> {
            dispatchPage(previous, TYPE_HOLD);
            return true;
        });
    }

    private void dispatchPage(boolean previous, int type) {
        if (onOptionListener == null) {
            return;
        }
        if (previous) {
            onOptionListener.onCastPrevious(type);
            onOptionListener.onPageUp(type);
        } else {
            onOptionListener.onCastNext(type);
            onOptionListener.onPageDown(type);
        }
    }

    private void bindSeekBar(SeekBar seekBar, final boolean progress) {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (optionListener == null) {
                    return;
                }
                if (progress) {
                    optionListener.onProgressTouch(TYPE_HOLD);
                } else {
                    optionListener.onVolumeTouch(TYPE_HOLD);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (optionListener == null) {
                    return;
                }
                if (progress) {
                    optionListener.onProgressTouch(TYPE_TAP);
                    optionListener.onProgressChanged(bar.getProgress());
                } else {
                    optionListener.onVolumeTouch(TYPE_TAP);
                    optionListener.onVolumeChanged(bar.getProgress());
                }
            }
        });
    }

    /**
     * Shows the courseware controls.
     */
    public void setOnOptionListener(OnOptionListener listener) {
        onOptionListener = listener;
        pptPanel.setVisibility(VISIBLE);
        mediaPanel.setVisibility(GONE);
    }

    /**
     * Shows the media controls.
     */
    public void setOnOptionListener(OptionListener listener) {
        optionListener = listener;
        mediaPanel.setVisibility(VISIBLE);
        pptPanel.setVisibility(GONE);
    }
}
