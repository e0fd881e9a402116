/*
 * Groups child animations and runs them together. startWith can push the set's duration,
 * interpolator and start delay onto each child before starting it, and update advances all
 * children with the same time. Bits in flags record which settings to push. The set's own start
 * and end callbacks follow its children's started and ended states rather than its own clock.
 */
package app.animation;

import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class AnimationSet extends Animation2 {
   /**
    * These bit values match the literals 32, 16 and 8 tested in getDuration and startWith.
    */
   public static final int FLAG_DURATION = 32;
   public static final int FLAG_INTERPOLATOR = 16;
   public static final int FLAG_START_DELAY = 8;
   public ArrayList<Animation2> animations;
   public long[] childStartOffsets;
   public int flags;
   public long totalDuration;

   public AnimationSet(boolean shareInterpolator) {
      this.flags = 0;
      this.animations = new ArrayList<Animation2>();
      this.setFlag(16, shareInterpolator);
      // Replaces the inherited 600 default and -1 start time with zero; addAnimation then derives
      // duration from the children.
      this.initTiming();
   }

   private void setFlag(int flag, boolean enabled) {
      if(enabled) {
         this.flags |= flag;
      } else {
         this.flags &= ~flag;
      }
   }

   private void initTiming() {
      this.startTime = 0L;
      this.duration = 0L;
   }

   @Override
   public void setStartDelay(long startDelay) {
      // Marks the delay so startWith adds it onto every child's own delay.
      this.flags |= 8;
      super.setStartDelay(startDelay);
   }

   @Override
   public void setStartTime(long startTime) {
      // The super call also clears started and ended on the set, so a restarted set can report its
      // start again.
      super.setStartTime(startTime);
      int size = this.animations.size();
      ArrayList<Animation2> animations = this.animations;

      for(int i = 0; i < size; ++i) {
         animations.get(i).setStartTime(startTime);
      }

   }

   @Override
   public long getDuration() {
      ArrayList<Animation2> animations = this.animations;
      int size = animations.size();
      long duration;
      // Only an explicit setDuration counts; the value addAnimation writes into duration is
      // ignored here. Otherwise the longest child duration wins, not counting delays, and an empty
      // set reports 0.
      if((this.flags & 32) == 32) {
         duration = this.duration;
      } else {
         duration = 0L;

         for(int i = 0; i < size; ++i) {
            duration = Math.max(duration, animations.get(i).getDuration());
         }
      }

      return duration;
   }

   @Override
   public long getStartTime() {
      int size = this.animations.size();
      ArrayList<Animation2> animations = this.animations;
      // An empty set reports Long.MAX_VALUE, and any child still at -1 makes the result -1.
      long earliest = Long.MAX_VALUE;

      for(int i = 0; i < size; ++i) {
         earliest = Math.min(earliest, animations.get(i).getStartTime());
      }

      return earliest;
   }

   @Override
   public void reset() {
      super.reset();
      // Runs inside the inherited startWith before the delays are shifted again. Example: child
      // delay 100 with set delay 50 becomes 150 on the first start; on the next start this
      // restores 100, so it becomes 150 again rather than 200.
      this.applyStartOffsets();
   }

   public List<Animation2> getAnimations() {
      return this.animations;
   }

   // Restores each child's own start delay as saved by startWith.
   public void applyStartOffsets() {
      long[] offsets = this.childStartOffsets;
      if(offsets == null) {
         // Stays null until a startWith with the delay bit set has run.
         return;
      }

      ArrayList<Animation2> animations = this.animations;
      int size = animations.size();

      for(int i = 0; i < size; ++i) {
         animations.get(i).setStartDelay(offsets[i]);
      }
   }

   @Override
   public void setDuration(long duration) {
      this.flags |= 32;
      super.setDuration(duration);
   }

   public void addAnimation(Animation2 animation) {
      this.animations.add(animation);
      if(this.animations.size() == 1) {
         // Example: with set delay 0, a first child with delay 100 and duration 600 gives 700; a
         // second child with delay 0 and duration 900 raises both totalDuration and duration to
         // 900. These writes bypass setDuration, so the duration bit stays unset.
         this.duration = animation.getStartDelay() + animation.getDuration();
         this.totalDuration = this.startDelay + this.duration;
      } else {
         this.totalDuration = Math.max(this.totalDuration, animation.getStartDelay() + animation.getDuration());
         this.duration = this.totalDuration - this.startDelay;
      }

   }

   @Override
   public boolean update(long time, GlContext context) {
      int size = this.animations.size();
      ArrayList<Animation2> animations = this.animations;
      boolean moreToRun = false;
      boolean anyStarted = false;
      boolean allEnded = true;

      // Walks from the last child to the first, so later children apply their transforms first
      // within a frame.
      for(int i = size - 1; i >= 0; --i) {
         Animation2 child = animations.get(i);
         // The child call comes first, so every child is updated each frame even after another has
         // reported more to run.
         moreToRun = child.update(time, context) || moreToRun;
         anyStarted = anyStarted || child.isStarted();
         allEnded = child.isEnded() && allEnded;
      }

      if(anyStarted && !this.started) {
         AnimationListener startListener = this.listener;
         if(startListener != null) {
            startListener.onAnimationStart(this);
         }

         this.started = true;
      }

      // Fires on every change of allEnded in either direction, so a child restarted after the set
      // ended also triggers onAnimationEnd as ended drops back to false. An empty set counts as
      // ended on its first update.
      if(allEnded != this.ended) {
         AnimationListener endListener = this.listener;
         if(endListener != null) {
            endListener.onAnimationEnd(this);
         }

         this.ended = allEnded;
      }

      // Returns the children's combined result; the set's own unfinished flag plays no part.
      return moreToRun;
   }

   @Override
   public void startWith(GlContext context) {
      super.startWith(context);
      boolean shareDuration;
      if((this.flags & 32) == 32) {
         shareDuration = true;
      } else {
         shareDuration = false;
      }

      boolean shareInterpolator;
      if((this.flags & 16) == 16) {
         shareInterpolator = true;
      } else {
         shareInterpolator = false;
      }

      boolean shiftStartDelay;
      if((this.flags & 8) == 8) {
         shiftStartDelay = true;
      } else {
         shiftStartDelay = false;
      }

      if(shareInterpolator) {
         this.ensureInterpolator();
      }

      ArrayList<Animation2> animations = this.animations;
      int size = animations.size();
      long sharedDuration = this.duration;
      Interpolator sharedInterpolator = this.interpolator;
      long delay = this.startDelay;
      long[] offsets = this.childStartOffsets;
      if(shiftStartDelay) {
         // Reallocated only when the child count changed, and dropped when the delay bit is off so
         // reset leaves the children's delays alone.
         if(offsets == null || offsets.length != size) {
            offsets = new long[size];
            this.childStartOffsets = offsets;
         }
      } else if(offsets != null) {
         offsets = null;
         this.childStartOffsets = null;
      }

      for(int i = 0; i < size; ++i) {
         Animation2 child = animations.get(i);
         if(shareDuration) {
            child.setDuration(sharedDuration);
         }

         if(shareInterpolator) {
            child.setInterpolator(sharedInterpolator);
         }

         if(shiftStartDelay) {
            long childDelay = child.getStartDelay();
            child.setStartDelay(childDelay + delay);
            // Saves the child's delay before the shift so reset can undo it.
            offsets[i] = childDelay;
         }

         child.startWith(context);
      }

   }
}
