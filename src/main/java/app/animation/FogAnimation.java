/*
 * Animates one fog parameter of the GL context, blending linearly from startValue to endValue by
 * the interpolated fraction.
 */
package app.animation;

import javax.microedition.khronos.opengles.GL10;

public class FogAnimation extends Animation2 {

   public float endValue;
   public float startValue;

   public FogAnimation(float startValue, float endValue) {
      this.endValue = endValue;
      this.startValue = startValue;
   }

   @Override
   public void applyTransform(float interpolated, GlContext context) {
      GL10 gl = context.getGl();
      float start = this.startValue;
      // Example: start 2, end 10 at 0.25 gives 2 + 8 * 0.25 = 4.
      float delta = (this.endValue - start) * interpolated;
      gl.glFogf(2915, delta + start);
   }
}
