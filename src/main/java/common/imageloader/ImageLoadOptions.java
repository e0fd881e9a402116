package common.imageloader;

import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * The size (in pixels) an image is decoded to.
 */
public class ImageLoadOptions extends ImageSize {

    public ImageLoadOptions(int width, int height) {
        super(width, height);
    }
}
