/*
 * Hosts the draggable button strip and a rocker view, and turns the strip's touch events into
 * calls on an OptionListener. A tap on one of six numbered areas makes a single call. A long press
 * hands that area's action to the ControlDispatcher singleton as its repeat listener and starts
 * it. Every touch end stops the dispatcher and reports onDragEnd. A tap counter shared by the zoom
 * taps decides when the rocker is shown or hidden. Hosting code supplies the listener, the shake
 * listener and the mode flags that are passed through to the strip.
 */
package com.elnoren.study.screencast.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.elnoren.study.screencast.R;

import app.util2.ToastUtils2;
import app.screencast.util.ControlDispatcher;
import app.screencast.util.VibrationHelper;
import app.screencast.util.VibrationSettings;

/**
 * 投屏画面的操作控制条，包含放大、缩小、旋转、对比、激光笔、聚光灯等操作
 */
public class ScreenCastImageController extends FrameLayout {
    /**
     * Net count of zoom-in taps minus zoom-out taps, changed only while a listener is set. The
     * rocker is shown while it is above zero and hidden once it falls to zero or below.
     */
    private int showCount;
    private ScreenCastImageDragView dragView;
    private RockerView rockerView;
    private RockerView.OnShakeListener shakeListener;

    /**
     * Receives the actions picked on the strip. Areas 1 and 2 share onOptionTap and
     * onOptionLongPress, and the argument tells a tap (1) apart from a long-press repeat (2).
     */
    public interface OptionListener {
        void onOptionTap(int option);
        void onOptionLongPress(int option);
        void onZoomIn();
        void onZoomOut();
        void onRotate();
        void onDragEnd ();
        void onCompare();
    }

    private OptionListener optionListener;

    public ScreenCastImageController(@NonNull Context context) {
        this(context, null);
    }

    public void setOnOptionListener(OptionListener listener) {
        optionListener = listener;
    }

    public ScreenCastImageController(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view, then looks up both children before wiring touches,
     * because initTouchListener calls into dragView at once.
     */
    private void initViews(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.study_screencast_image_controller, this, true);

        dragView = rootView.findViewById(R.id.screen_cast_image_control);
        rockerView = rootView.findViewById(R.id.rocker_view);
        initTouchListener();
    }

    private void initTouchListener() {
        // Read once when the view is built, so a vibration setting changed later has no effect on
        // this instance.
        boolean openedVibrateEffect = VibrationSettings.isVibrateEnabled(getContext());
        dragView.setOnTouchListener(new ScreenCastImageDragView.DragListener() {
            @Override
            public void onAreaSelected(int area) {
                // A tap on area 1 reports onOptionTap(1) and area 2 reports onOptionLongPress(1),
                // each with a hint toast. The toast is skipped when no listener is set, but the
                // vibration still happens.
                if (area == 1) {
                    if (openedVibrateEffect) {
                        VibrationHelper.vibrate(getContext(), 50L);
                    }
                    if (optionListener != null) {
                        optionListener.onOptionTap(1);
                        ToastUtils2.showText(getContext(), "长按启用激光笔");
                    }
                } else if (area == 2) {
                    if (openedVibrateEffect) {
                        VibrationHelper.vibrate(getContext(), 50L);
                    }
                    if (optionListener != null) {
                        optionListener.onOptionLongPress(1);
                        ToastUtils2.showText(getContext(), "长按启用聚光灯");
                    }

                } else if (area == 3) {
                    // Example: two zoom-in taps raise the count to 2 and show the rocker. One
                    // zoom-out leaves 1, so it stays visible, and a second brings 0 and hides it.
                    if (optionListener != null) {
                        showCount = showCount + 1;
                        optionListener.onZoomIn();
                    }
                    if (rockerView.getVisibility() == GONE && showCount > 0) {
                        rockerView.setVisibility(VISIBLE);
                    }

                } else if (area == 4) {
                    if (optionListener != null) {
                        showCount = showCount - 1;
                        optionListener.onZoomOut();
                    }

                    if (showCount <= 0) {
                        rockerView.setVisibility(GONE);
                    }
                } else if (area == 5) {
                    if (optionListener != null) {
                        optionListener.onRotate();
                    }
                } else if (area == 6) {
                    if (optionListener != null) {
                        optionListener.onCompare();
                    }
                }
            }

            @Override
            public void onAreaLongPress(int area) {
                if (openedVibrateEffect) {
                    VibrationHelper.vibrate(getContext(), 50L);
                }

                // The long-pressed area is captured by this listener, so every repeat performs the
                // same action until onTouchEnd stops the dispatcher. Each long press replaces any
                // earlier repeat listener, and area 0 vibrates but repeats nothing.
                ControlDispatcher.getInstance().setOnRepeatListener(new ControlDispatcher.OnRepeatListener() {
                    @Override
                    public void onRepeat(int command) {
                        if (area == 1) {
                            if (optionListener != null) {
                                optionListener.onOptionTap(2);
                            }
                        } else if (area == 2) {
                            if (optionListener != null) {
                                optionListener.onOptionLongPress(2);
                            }
                        } else if (area == 3) {
                            if (optionListener != null) {
                                optionListener.onZoomIn();

                            }

                            // Repeated zooms leave showCount alone and show the rocker in both
                            // zoom directions. Only a later zoom-out tap can hide it again.
                            if (rockerView.getVisibility() == GONE) {
                                rockerView.setVisibility(VISIBLE);
                            }

                        } else if (area == 4) {
                            if (optionListener != null) {
                                optionListener.onZoomOut();

                            }

                            if (rockerView.getVisibility() == GONE) {
                                rockerView.setVisibility(VISIBLE);
                            }
                        } else if (area == 5) {
                            if (optionListener != null) {
                                optionListener.onRotate();
                            }
                        } else if (area == 6) {
                            if (optionListener != null) {
                                optionListener.onCompare();
                            }
                        }
                    }
                });
                ControlDispatcher.getInstance().start();
            }

            @Override
            public void onTouchEnd() {
                // Runs on every up or cancel, whether the gesture was a tap, long press or drag.
                // The dispatcher stops first, so no repeat lands after onDragEnd.
                ControlDispatcher.getInstance().stop();
                if (optionListener != null) {
                    optionListener.onDragEnd();
                }
            }
        });
    }

    /**
     * The shorter constructors all end here, so the children are inflated and the touch handling
     * is wired whichever constructor is used.
     */
    public ScreenCastImageController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setBottomMargin(int bottomMargin) {
        // The cast needs dragView's layout parameters to be RelativeLayout ones; any other type
        // throws ClassCastException. Setting them again makes the new margin take effect.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dragView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.bottomMargin = bottomMargin;
            dragView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 隐藏拖动view中的放大、缩小、旋转、对比按钮
     */
    public void hideDragControls() {
        dragView.hideControls();
    }

    /**
     * 重置拖动view中控制按钮的显示状态和背景图
     */
    public void resetDragView() {
        dragView.resetControls();
    }

    public void setOnShakeListener(RockerView.OnShakeListener listener) {
        this.shakeListener = listener;
        if (rockerView != null) {
            // The listener is stored and registered in eight-direction mode. rockerView comes from
            // the layout inflated in the constructor.
            rockerView.setOnShakeListener(RockerView.DirectionMode.DIRECTION_8, shakeListener);
        }
    }

    public RockerView getRockerView() {
        return rockerView;
    }

    public void setCompare(boolean isCompare) {
        this.dragView.setCompare(isCompare);
    }

    public void setPreview(boolean isPreview) {
        this.dragView.setPreview(isPreview);
    }
}
