/*
 * Base for drawables whose render draws and then sets done; subclasses supply draw, prepare and
 * isReady.
 */
package app.animation;

import javax.microedition.khronos.opengles.GL10;

public abstract class GlDrawable {

   public boolean done;

   public boolean isDone() {
      return this.done;
   }

   public abstract void draw(GL10 gl);

   public abstract void prepare(GL10 gl);

   public abstract boolean isReady();

   public void render(GL10 gl) {
      this.draw(gl);
      this.done = true;
   }
}
