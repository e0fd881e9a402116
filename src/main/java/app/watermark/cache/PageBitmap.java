/*
 * Holds a bitmap with two integer offsets and releases the bitmap on request.
 */
package app.watermark.cache;

import android.graphics.Bitmap;

/**
 * 记录位图信息
 */
public class PageBitmap {

    public Bitmap bitmap;
    public int offsetY;
    public int offsetX;

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void recycle(){
        // Skips a bitmap that is already recycled, and clearing the field afterwards makes later
        // calls do nothing.
        if (bitmap!=null&&!bitmap.isRecycled()){
            bitmap.recycle();
            bitmap=null;
        }
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getBitmapWidth(){
        // Returns 1 when there is no bitmap, so callers that divide by the size, such as
        // ImageSticker's fit scale, never divide by zero.
        return bitmap==null?1:bitmap.getWidth();
    }

    public int getBitmapHeight(){
        return bitmap==null?1:bitmap.getHeight();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

}
