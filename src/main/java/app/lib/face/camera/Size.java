// app.lib.face.camera.Size of the app's face capture flow: a preview/picture size.
package app.lib.face.camera;

public class Size {

    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
