package app.animation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Something drawn with OpenGL ES 1.0, and the context animations apply to: it keeps the GL of
 * the frame it last drew in, which the animations set their values on.
 */
public class GlContext {

   public GL10 gl;

   public GL10 getGl() {
      return this.gl;
   }

   public void setGl(GL10 gl) {
      this.gl = gl;
   }

   /**
    * Remembers gl as the GL of the current frame; subclasses draw after calling this.
    */
   public void draw(GL10 gl) {
      this.gl = gl;
   }

   /**
    * A direct buffer in native byte order holding values, positioned at 0, as GL vertex pointers
    * need.
    */
   public static FloatBuffer createBuffer(float[] values) {
      ByteBuffer bytes = ByteBuffer.allocateDirect(values.length * 4);
      bytes.order(ByteOrder.nativeOrder());
      FloatBuffer buffer = bytes.asFloatBuffer();
      buffer.put(values);
      buffer.position(0);
      return buffer;
   }
}
