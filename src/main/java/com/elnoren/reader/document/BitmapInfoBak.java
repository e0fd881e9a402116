/*
 * Holds one page image with its PageWordInfo, page index, page type, header and footer strings and
 * an end record. When the static BITMAP_USE_BYTE flag is on (the default), setBmp compresses the
 * incoming bitmap to PNG bytes and recycles it, and getBitmap decodes those bytes into a new
 * RGB_565 bitmap on each call. When the flag is off, the Bitmap object itself is kept and
 * returned. Width and height are captured in setBmp so they survive the source bitmap being
 * recycled. setBitmapInfo shares another instance's image and page fields, and recycle drops them.
 */
package com.elnoren.reader.document;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.util2.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *
 * 类描述：图片和PageWordInfo的封装，增加页类型
 *
 */
@NBSInstrumented
public class BitmapInfoBak {
    /**
     * Static, so one value covers every instance. It picks the field that setBmp fills and that
     * getBitmap and getByte read, so flipping it after images are stored makes readers look at the
     * empty field.
     */
    public static boolean BITMAP_USE_BYTE = true;
    public Bitmap bmp = null;
    /**
     * PNG bytes of the page image, filled by setBmp in byte mode, or set directly by setByteArray
     * or setBitmapInfo.
     */
    public byte[] datas;
    public PageWordInfo pwi = null;
    public int index = 0;
    /**
     * Page type, 6 by default and again after setBitmapInfo(null); getFileId and setFileId read
     * and write this same field.
     */
    public int type = 6;
    public String endRecord = "";//记录最后一个字的记录 rect start 开始
    public String header, footer;
    public String mSaveDir = "";
    /**
     * Width and height are taken from the bitmap in setBmp before it may be recycled, so they stay
     * valid when only bytes are kept.
     */
    public int width = 0;
    public int height = 0;

    public BitmapInfoBak() {
        super();
    }

    public BitmapInfoBak(Bitmap bmp, PageWordInfo pageInfo, int index) {
        this.pwi = pageInfo;
        this.index = index;
        // In byte mode setBmp recycles the bitmap passed here, so the caller must not draw it
        // afterwards.
        setBmp(bmp);
    }

    public String endRecord() {
        return endRecord;
    }

    public Bitmap getBitmap() {
        if (BITMAP_USE_BYTE) {
            // Each call decodes a fresh Bitmap from datas at 2 bytes per pixel, so every call
            // returns a separate object owned by the caller.
            Bitmap b = decodeBitmapByArray(datas, Bitmap.Config.RGB_565);
            return b;
        }
        return this.bmp;
    }

    public Bitmap getBitmapFile() {
        // mSaveDir is treated as a full file path; the result is null when it is empty or when no
        // regular file exists there.
        if (TextUtils.isEmpty(mSaveDir))
            return null;
        else
            return loadFile(mSaveDir);
    }

    public byte[] getByte() {
        // Byte mode returns the stored array itself, the same one getByteArray returns.
        if (BITMAP_USE_BYTE) {
            return datas;
        }
        // Otherwise the held bitmap is PNG-encoded on every call; PNG is lossless, so the quality
        // value 80 does not change the output.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 80, baos);
        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public byte[] getByteArray() {
        return datas;
    }

    public int getFileId() {
        return type;
    }

    public String getFooter() {
        return footer;
    }

    public String getHeader() {
        return header;
    }

    public int getHeight() {
        return height;
    }

    public int getIndex() {
        return index;
    }

    public int getPageType() {
        return type;
    }

    public PageWordInfo getPageWordInfo() {
        return pwi;
    }

    public String getSaveDirectory() {
        return mSaveDir;
    }

    public int getWidth() {
        return width;
    }

    /**
     * 读取图片
     */
    private Bitmap loadFile(String filename) {
        Bitmap bm = null;
        File file = new File(filename);
        // Directories and missing paths skip decoding and yield null.
        if (file.exists() && file.isFile()) {
            FileInputStream fos = null;
            try {
                fos = new FileInputStream(filename);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            bm = NBSBitmapFactoryInstrumentation.decodeStream(fos);
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bm;
    }

    public void recycle() {
        // Resets index to 0 and drops bytes, bitmap and word info, recycling the bitmap only if it
        // is not already recycled; type, header, footer, width and height keep their values.
        datas = null;
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
            bmp = null;
        }
        if (pwi != null) {
            pwi = null;
        }
        index = 0;
        System.gc();
    }

    /**
     * 关联BitmapInfoBak
     */
    public void setBitmapInfo(BitmapInfoBak bi) {
        // The non-null branch shares bi's bitmap, word info and byte array instead of copying
        // them, so recycling bi's bitmap also recycles the one held here; header, footer,
        // endRecord and the size fields are not copied.
        if (bi == null) {
            bmp = null;
            pwi = null;
            index = 0;
            type = 6;
        } else {
            bmp = bi.bmp;
            pwi = bi.pwi;
            index = bi.index;
            type = bi.type;
            datas = bi.datas;
        }
    }

    /**
     * 关联bitmap
     */
    public void setBmp(Bitmap b) {
        // A null bitmap leaves every field unchanged.
        if (b != null) {
            this.width = b.getWidth();
            this.height = b.getHeight();
            if (BITMAP_USE_BYTE) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                b.compress(Bitmap.CompressFormat.PNG, 80, baos);
                // Recycled right after compression, so from here on datas is the only copy of the
                // image.
                b.recycle();
                this.datas = baos.toByteArray();
                try {
                    baos.close();
                } catch (IOException e) {
                    Logger2.error("BitmapInfo", "OutputStream close error:" + e.toString());
                }
            } else {
                bmp = b;
            }
        }
    }

    public void setByteArray(byte[] datas) {
        this.datas = datas;
    }

    public void setEndRecord(String endRecord) {
        this.endRecord = endRecord;
    }

    public void setFileId(int type) {
        this.type = type;
    }

    public void setFooter(String f) {
        this.footer = f;
    }

    public void setHeader(String h) {
        this.header = h;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * 关联pageType
     */
    public void setPageType(int type) {
        this.type = type;
    }

    public void setPageWordInfo(PageWordInfo pwi) {
        this.pwi = pwi;
    }

    /**
     * 记录页面第一个字的标记信息
     */
    public String startRecord() {
        // With no word info the start record is an empty string.
        if (null == pwi) {
            return "";
        }
        return pwi.getFirstWordRecord();
    }

    private Bitmap decodeBitmapByArray(byte[] data, Bitmap.Config inPreferredConfig) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Despite its name this is the byte count, so the whole array is decoded.
        int outWidth = data.length;
        options.inJustDecodeBounds = false;
        // 不进行图片抖动处理
        options.inDither = false;
        // optimization
        options.inPurgeable = true;
        // A null config falls back to ARGB_8888; getBitmap always passes RGB_565.
        if (inPreferredConfig == null) {
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        } else {
            options.inPreferredConfig = inPreferredConfig;
        }

        return NBSBitmapFactoryInstrumentation.decodeByteArray(data, 0, outWidth, options);
    }

    public boolean deleteFile(String pathName) {
        File file = new File(pathName);
        // A missing path or a directory counts as success, so false only means an existing file
        // could not be deleted.
        if (file.exists() && file.isFile()) {
            return file.delete();
        } else {
            return true;
        }
    }

    private void saveBitmap(Bitmap bitmap, String fileName) throws IOException {
        File file = new File(fileName);
        file.createNewFile();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);

        if (out != null) {
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                if (out != null) {
                    out.close();
                }
                e.printStackTrace();
            }
        }
    }

}
