/*
 * Slides a top view up out of sight and a bottom view down past its parent's bottom edge, and back
 * again, switching their visibility to match. Each of the four ObjectAnimators is built lazily on
 * first use, and the distance measured from layout at that moment is reused later. hide cancels
 * running slide-ins and show cancels running slide-outs; the listeners make a view VISIBLE when it
 * starts sliding in, GONE when it finishes sliding out, and reset translationY to 0 at every end.
 * The views need to be laid out before the first call, since distances come from their bounds and
 * the parent's height.
 */
package gallery.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

public class ViewSlideAnimator {

    public View topView;
    public View bottomView;

    public ViewSlideAnimator(View topView, View bottomView) {
        this.topView = topView;
        this.bottomView = bottomView;
    }

    public ObjectAnimator topInAnimator;
    public ObjectAnimator topOutAnimator;

    public ObjectAnimator bottomInAnimator;
    public ObjectAnimator bottomOutAnimator;

    public void hide() {
        if (topInAnimator != null) {
            // Cancelling also fires onAnimationEnd, which puts the view back at translation 0 and
            // VISIBLE, so the slide-out below starts from its resting place.
            topInAnimator.cancel();
        }
        if (bottomInAnimator != null) {
            bottomInAnimator.cancel();
        }
        if (topView.getVisibility() == View.VISIBLE) {
            if (topOutAnimator == null) {
                // Moving up by the view's bottom puts its bottom edge at the parent's top; e.g.
                // bottom 120 slides to -120.
                topOutAnimator = ObjectAnimator.ofFloat(topView, "translationY", 0, -topView.getBottom());
                topOutAnimator.setDuration(100);
                topOutAnimator.addListener(topOutListener);
            }
            // A slide already in progress is left to finish rather than restarted.
            if (!topOutAnimator.isRunning()) {
                topOutAnimator.start();
            }
        }
        if (bottomView.getVisibility() == View.VISIBLE) {
            if (bottomOutAnimator == null) {
                // Parent height minus the view's top moves its top edge to the parent's bottom;
                // e.g. 1920 - 1760 = 160.
                int distance = ((ViewGroup) bottomView.getParent()).getHeight() - bottomView.getTop();
                bottomOutAnimator = ObjectAnimator.ofFloat(bottomView, "translationY", 0, distance);
                bottomOutAnimator.setDuration(200);
                bottomOutAnimator.addListener(bottomOutListener);
            }
            if (!bottomOutAnimator.isRunning()) {
                bottomOutAnimator.start();
            }
        }

    }

    public void show() {
        if (topOutAnimator != null) {
            // A cancelled slide-out still runs its end callback and sets the view GONE, so the
            // visibility check below then starts the slide-in.
            topOutAnimator.cancel();
        }
        if (bottomOutAnimator != null) {
            bottomOutAnimator.cancel();
        }
        if (topView.getVisibility() != View.VISIBLE) {
            if (topInAnimator == null) {
                // Same as getBottom, so the slide-in mirrors the slide-out distance.
                int height = topView.getTop() + topView.getHeight();
                topInAnimator = ObjectAnimator.ofFloat(topView, "translationY", -height, 0);
                topInAnimator.setDuration(100);
                topInAnimator.addListener(topInListener);
            }
            if (!topInAnimator.isRunning()) {
                topInAnimator.start();
            }
        }
        if (bottomView.getVisibility() != View.VISIBLE) {
            if (bottomInAnimator == null) {
                int height = ((ViewGroup) bottomView.getParent()).getHeight() - bottomView.getTop();
                bottomInAnimator = ObjectAnimator.ofFloat(bottomView, "translationY", height, 0);
                bottomInAnimator.setDuration(200);
                bottomInAnimator.addListener(bottomInListener);
            }
            if (!bottomInAnimator.isRunning()) {
                bottomInAnimator.start();
            }
        }
    }

    public void toggle() {
        // If either view is showing, both are hidden; hide only animates those that are visible.
        if (topView.getVisibility() == View.VISIBLE || bottomView.getVisibility() == View.VISIBLE) {
            hide();
        } else {
            show();
        }
    }

    /**
     * No-op base so each listener overrides only the callbacks it needs.
     */
    public static class EmptyAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

    }

    public final Animator.AnimatorListener topInListener = new EmptyAnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // Made visible at the start so the slide from off screen can be seen.
            topView.setVisibility(View.VISIBLE);
            if (topOutAnimator != null && topOutAnimator.isRunning()) {
                topOutAnimator.cancel();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            topView.setTranslationY(0);
            topView.setVisibility(View.VISIBLE);
        }
    };

    public final Animator.AnimatorListener topOutListener = new EmptyAnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // Stops an opposing slide-in so the two never run together.
            if (topInAnimator != null && topInAnimator.isRunning()) {
                topInAnimator.cancel();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Hidden first and then moved back to translation 0, so the next show starts from the
            // layout position.
            topView.setVisibility(View.GONE);
            topView.setTranslationY(0);
        }
    };

    public final Animator.AnimatorListener bottomInListener = new EmptyAnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            bottomView.setVisibility(View.VISIBLE);
            if (bottomOutAnimator != null && bottomOutAnimator.isRunning()) {
                bottomOutAnimator.cancel();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            bottomView.setTranslationY(0);
            bottomView.setVisibility(View.VISIBLE);
        }
    };

    public final Animator.AnimatorListener bottomOutListener = new EmptyAnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // Stops an opposing slide-in so the two never run together.
            if (bottomInAnimator != null && bottomInAnimator.isRunning()) {
                bottomInAnimator.cancel();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            bottomView.setVisibility(View.GONE);
            bottomView.setTranslationY(0);
        }
    };

}
