package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVideo;

import java.io.File;

/**
 * 动态列表中的视频项:显示视频封面,中间画播放标记
 */
public class DynamicItemVideoView extends BorderImageView {

    public AttVideo attVideo;
    public Attachment attachment;
    public int displayType;
    public Paint playBgPaint;
    public Paint playPaint;
    public Path playPath = new Path();

    public DynamicItemVideoView(Context context) {
        this(context, null);
    }

    public DynamicItemVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        playBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        playBgPaint.setColor(0x66000000);
        playPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        playPaint.setColor(Color.WHITE);
    }

    public AttVideo getAttVideo() {
        return attVideo;
    }

    /**
     * 封面取coverUrl,没有时用本地视频文件(压缩后的或原文件)
     */
    public void setAttVideo(AttVideo attVideo) {
        this.attVideo = attVideo;
        if (attVideo == null) {
            setImageResource(R.drawable.bg_img_default);
            return;
        }
        Object source = attVideo.getCoverUrl();
        if (TextUtils.isEmpty(attVideo.getCoverUrl())) {
            String path = !TextUtils.isEmpty(attVideo.getCompressPath()) ? attVideo.getCompressPath() : attVideo.getFile_path();
            source = TextUtils.isEmpty(path) ? null : new File(path);
        }
        RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.bg_img_default)
                .fallback(R.drawable.bg_img_default)
                .error(R.drawable.bg_img_default);
        try {
            Glide.with(getContext()).load(source).apply(options).into(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public int getType() {
        return displayType;
    }

    public void setType(int displayType) {
        this.displayType = displayType;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 8f;
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, playBgPaint);
        float side = radius * 0.9f;
        playPath.reset();
        playPath.moveTo(cx - side * 0.4f, cy - side * 0.55f);
        playPath.lineTo(cx - side * 0.4f, cy + side * 0.55f);
        playPath.lineTo(cx + side * 0.6f, cy);
        playPath.close();
        canvas.drawPath(playPath, playPaint);
    }
}
