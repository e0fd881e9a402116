// Stand-in for the Huawei scan kit (com.huawei.hms.ml.scan.HmsBuildBitmapOption): how a code picture is drawn.
package com.huawei.hms.ml.scan;

import android.graphics.Bitmap;

public class HmsBuildBitmapOption {

    public final int bitmapMargin;
    public final int bitmapColor;
    public final int bitmapBackgroundColor;
    public final Bitmap qrLogoBitmap;

    private HmsBuildBitmapOption(Creator creator) {
        this.bitmapMargin = creator.bitmapMargin;
        this.bitmapColor = creator.bitmapColor;
        this.bitmapBackgroundColor = creator.bitmapBackgroundColor;
        this.qrLogoBitmap = creator.qrLogoBitmap;
    }

    public static class Creator {
        private int bitmapMargin = 1;
        private int bitmapColor = 0xFF000000;
        private int bitmapBackgroundColor = 0xFFFFFFFF;
        private Bitmap qrLogoBitmap;

        public Creator setBitmapMargin(int margin) {
            this.bitmapMargin = margin;
            return this;
        }

        public Creator setBitmapColor(int color) {
            this.bitmapColor = color;
            return this;
        }

        public Creator setBitmapBackgroundColor(int color) {
            this.bitmapBackgroundColor = color;
            return this;
        }

        public Creator setQRLogoBitmap(Bitmap logo) {
            this.qrLogoBitmap = logo;
            return this;
        }

        public HmsBuildBitmapOption create() {
            return new HmsBuildBitmapOption(this);
        }
    }
}
