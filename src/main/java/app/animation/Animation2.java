/*
 * Drives a time-based animation frame by frame: the caller sets timing and an interpolator, calls
 * startWith, then calls update with the current time each frame until it returns false. update
 * turns the time into a fraction of the duration after the start delay, clamps it, optionally
 * reverses it, runs it through the interpolator and hands the result to applyTransform, which
 * subclasses override. The started, ended and unfinished flags guard the listener, so start and
 * end are each reported once per run, and setStartTime clears all three for another run.
 */
package app.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public abstract class Animation2 {

   public boolean ended;
   /**
    * True while update should keep computing frames; update clears it on the frame that reaches
    * the end and cancel clears it outright, after which update returns false at once.
    */
   public boolean unfinished;
   public boolean running;
   public boolean started;
   public boolean reversed;

   public long duration;
   public long startDelay;
   /**
    * A value of -1 means the first update call adopts its own time as the start.
    */
   public long startTime;
   public Interpolator interpolator;
   public AnimationListener listener;

   public Animation2() {
      this.unfinished = true;
      this.running = false;
      this.startTime = -1L;
      this.duration = 600L;
      this.ended = false;
      this.started = false;
      this.reversed = false;
      this.ensureInterpolator();
   }

   public void ensureInterpolator() {
      if(this.interpolator == null) {
         this.interpolator = new AccelerateDecelerateInterpolator();
      }

   }

   public AnimationListener getListener() {
      return this.listener;
   }

   public long getDuration() {
      return this.duration;
   }

   public Interpolator getInterpolator() {
      return this.interpolator;
   }

   public long getStartDelay() {
      return this.startDelay;
   }

   public long getStartTime() {
      return this.startTime;
   }

   public boolean isEnded() {
      return this.ended;
   }

   public boolean isStarted() {
      return this.started;
   }

   public boolean isRunning() {
      return this.running;
   }

   /**
    * Rearms update but leaves started and ended as they are, so the listener is not called again
    * unless setStartTime also runs.
    */
   public void reset() {
      this.unfinished = true;
      this.running = false;
   }

   public void startOnNextFrame() {
      this.setStartTime(-1L);
   }

   public void startNow() {
      this.setStartTime(AnimationUtils.currentAnimationTimeMillis());
   }

   public void setDuration(long duration) {
      if(duration < 0L) {
         throw new IllegalArgumentException("Animation duration cannot be negative");
      } else {
         this.duration = duration;
      }
   }

   /**
    * Applies a fraction without the clock: for example 1.4 clamps to 1, and with reversed set it
    * becomes 0 before interpolation. A NaN fraction fails the range test and applies nothing.
    */
   public void applyFraction(float fraction, GlContext context) {
      float clamped = Math.max(Math.min(fraction, 1.0F), 0.0F);
      float progress;
      if(this.reversed) {
         progress = 1.0F - clamped;
      } else {
         progress = clamped;
      }

      if(progress >= 0.0F && progress <= 1.0F) {
         float interpolated = this.interpolator.getInterpolation(progress);
         this.applyTransform(interpolated, context);
      }

   }

   public void setStartTime(long startTime) {
      this.startTime = startTime;
      this.ended = false;
      this.started = false;
      this.unfinished = true;
   }

   public boolean update(long time, GlContext context) {
      if(!this.unfinished) {
         return false;
      } else {
         if(this.startTime == -1L) {
            this.startTime = time;
         }

         long delay = this.getStartDelay();
         float fraction;
         // Example: start 1000, delay 200, duration 600 at time 1500 gives (1500 - 1200) / 600 =
         // 0.5; before 1200 the fraction is negative and is clamped to 0 below.
         if(this.duration != 0L) {
            fraction = (float)(time - (this.startTime + delay)) / (float)this.duration;
         } else if(time < this.startTime) {
            fraction = 0.0F;
         } else {
            fraction = 1.0F;
         }

         boolean finished;
         if(fraction >= 1.0F) {
            finished = true;
         } else {
            finished = false;
         }

         // Cleared before the end listener runs, so the finishing frame already returns false.
         this.unfinished = !finished;
         float progress = Math.max(Math.min(fraction, 1.0F), 0.0F);
         if(this.reversed) {
            progress = 1.0F - progress;
         }

         if(progress >= 0.0F && progress <= 1.0F) {
            float interpolated = this.interpolator.getInterpolation(progress);
            // The first frame always applies, even at progress 0, so the initial value is set
            // while the delay is still running; later frames at progress 0 are skipped.
            if(!this.started) {
               AnimationListener startListener = this.listener;
               if(startListener != null) {
                  startListener.onAnimationStart(this);
               }

               this.applyTransform(interpolated, context);
               this.started = true;
            } else if(progress > 0.0F) {
               this.applyTransform(interpolated, context);
            }
         }

         // Skips the callback when finish or cancel already reported the end.
         if(finished && !this.ended) {
            this.ended = true;
            AnimationListener endListener = this.listener;
            if(endListener != null) {
               endListener.onAnimationEnd(this);
               return this.unfinished;
            }
         }

         return this.unfinished;
      }
   }

   /**
    * Reports the end early without touching unfinished, so update keeps applying frames until the
    * time runs out.
    */
   public void finish() {
      if(this.started && !this.ended) {
         this.ended = true;
         AnimationListener endListener = this.listener;
         if(endListener != null) {
            endListener.onAnimationEnd(this);
         }
      }

   }

   public void applyTransform(float interpolated, GlContext context) {}

   public void setListener(AnimationListener listener) {
      this.listener = listener;
   }

   public void setStartDelay(long startDelay) {
      this.startDelay = startDelay;
   }

   /**
    * Does not touch startTime, so the run begins at the start time last set, or on the first
    * update if it is still -1.
    */
   public void startWith(GlContext context) {
      this.reset();
      this.running = true;
   }

   public void setInterpolator(Interpolator interpolator) {
      this.interpolator = interpolator;
   }

   /**
    * Reports the end only if the run had started and not yet ended, then stops update until
    * setStartTime or reset rearms it.
    */
   public void cancel() {
      if(this.started && !this.ended) {
         AnimationListener endListener = this.listener;
         if(endListener != null) {
            endListener.onAnimationEnd(this);
         }

         this.ended = true;
      }

      this.startTime = Long.MIN_VALUE;
      this.unfinished = false;
   }

   public void setReversed(boolean reversed) {
      this.reversed = reversed;
   }

   public interface AnimationListener {

      void onAnimationEnd(Animation2 animation);

      void onAnimationStart(Animation2 animation);
   }
}
