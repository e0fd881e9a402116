/*
 * Draws a rectangle centred on the origin from four 2D corner vertices kept in a float buffer
 * built by GlContext.createBuffer.
 */
package app.animation;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Quad extends GlContext {

   public FloatBuffer vertices;

   /**
    * Leaves vertices null, so buildVertices must run before draw.
    */
   public Quad() {}

   public Quad(float halfWidth, float halfHeight) {
      this.buildVertices(halfWidth, halfHeight);
   }

   public void buildVertices(float halfWidth, float halfHeight) {
      // Corners run top-right, top-left, bottom-left, bottom-right.
      float[] coords = new float[]{halfWidth, halfHeight, -halfWidth, halfHeight, -halfWidth, -halfHeight, halfWidth, -halfHeight};
      this.vertices = GlContext.createBuffer(coords);
   }

   @Override
   public void draw(GL10 gl) {
      // Superclass drawing runs first; the vertex array state is enabled only around the
      // four-vertex draw.
      super.draw(gl);
      gl.glEnableClientState(32884);
      gl.glVertexPointer(2, 5126, 0, this.vertices);
      this.drawFan(gl);
      gl.glDisableClientState(32884);
   }

   public void drawFan(GL10 gl) {
      gl.glDrawArrays(6, 0, 4);
   }
}
