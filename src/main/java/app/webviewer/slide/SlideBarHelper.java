/*
 * Moves a bar vertically through translationY between 0, fully shown, and minus its measured
 * height, fully hidden. onDrag shifts the bar by each drag delta within that range, and snapBar
 * animates a partly moved bar to whichever end is nearer. Both do nothing while an animation runs.
 * The shared SlideAnimatorListener sets isAnimating at the start and clears it at end or cancel.
 * slideState goes to the listener only when it changes, as 1 for visible and 0 for hidden.
 */
package app.webviewer.slide;

import android.animation.Animator;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * 滑动Bar管理器：负责Bar的拖动、吸附动画和状态管理
 * <p>
 * 用途：统一管理可拖动Bar的滑动逻辑
 *
 */
public class SlideBarHelper {
    
    public static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    private static final int SLIDE_STATE_VISIBLE = 1;
    private static final int SLIDE_STATE_HIDDEN = 0;
    
    public View barView;
    /**
     * Set and cleared only by SlideAnimatorListener; while true it blocks drags and new snaps.
     */
    public boolean isAnimating;
    /**
     * Starts as visible, matching a translationY of 0.
     */
    public int slideState = SLIDE_STATE_VISIBLE;
    public SlideStateListener stateListener;
    public SlideAnimatorListener slideListener;
    
    public interface SlideStateListener {
        void onStateChanged(int slideState);
    }
    
    public SlideBarHelper(View barView) {
        this.barView = barView;
    }
    
    public void setStateListener(SlideStateListener listener) {
        this.stateListener = listener;
    }
    
    /**
     * 拖动Bar
     * @param dy 滑动距离（负数使Bar展开，正数使Bar收起）
     */
    public void onDrag(float dy) {
        if (barView == null || isAnimating) {
            return;
        }
        
        float y = barView.getTranslationY();
        
        // Negative dy moves the bar down towards 0: y = -80 and dy = -30 give -50. A dy of zero
        // falls to the collapse branch and leaves y unchanged.
        if (dy < 0) {
            // 展开
            if (y <= 0) {
                float newY = Math.min(0.0f, y - dy);
                if (newY != y) {
                    barView.setTranslationY(newY);
                    // The state turns hidden only when the bar reaches -height.
                    updateSlideState(newY <= -barView.getMeasuredHeight() ? 0 : 1);
                }
            }
        } else {
            // 收起
            float limit = -barView.getMeasuredHeight();
            // Positive dy moves the bar up, clamped at -height: with height 100, y = -50 and dy =
            // 20 give -70.
            if (y >= limit) {
                float newY = Math.max(limit, y - dy);
                if (newY != y) {
                    barView.setTranslationY(newY);
                    updateSlideState(newY <= limit ? 0 : 1);
                }
            }
        }
    }
    
    /**
     * 吸附动画
     */
    public void snapBar() {
        if (barView == null || isAnimating) {
            return;
        }
        
        float y = barView.getTranslationY();
        int height = barView.getMeasuredHeight();
        
        // Only a partly hidden bar snaps; at exactly 0 or -height nothing animates.
        if (y < 0 && y > -height) {
            // 判断是显示还是隐藏
            boolean visible = Math.abs(y) < height / 2f;
            float endY = visible ? 0 : -height;
            
            // One listener is created lazily and reused; its target is set before each animation
            // so the end callback reports the right state.
            if (slideListener == null) {
                slideListener = new SlideAnimatorListener();
            }
            slideListener.setVisibleTarget(visible);
            
            barView.animate()
                    .setInterpolator(LINEAR_INTERPOLATOR)
                    .setDuration(300)
                    .translationY(endY)
                    .setListener(slideListener)
                    .start();
        }
    }
    
    /**
     * Notifies only on an actual change, so repeated drags within one state fire no callbacks.
     */
    private void updateSlideState(int newState) {
        if (newState != slideState) {
            slideState = newState;
            if (stateListener != null) {
                stateListener.onStateChanged(slideState);
            }
        }
    }
    
    public int getSlideState() {
        return slideState;
    }
    
    /**
     * 动画监听器
     */
    public class SlideAnimatorListener implements Animator.AnimatorListener {
        public boolean isVisibleTarget;
        
        public void setVisibleTarget(boolean isVisible) {
            this.isVisibleTarget = isVisible;
        }
        
        @Override
        public void onAnimationStart(Animator animation) {
            isAnimating = true;
        }
        
        @Override
        public void onAnimationEnd(Animator animation) {
            isAnimating = false;
            updateSlideState(isVisibleTarget ? SLIDE_STATE_VISIBLE : SLIDE_STATE_HIDDEN);
        }
        
        @Override
        public void onAnimationCancel(Animator animation) {
            // Cancel is treated like end: animating stops and the target state is reported.
            isAnimating = false;
            updateSlideState(isVisibleTarget ? SLIDE_STATE_VISIBLE : SLIDE_STATE_HIDDEN);
        }
        
        @Override
        public void onAnimationRepeat(Animator animation) {
            // NO OP
        }
    }
}
