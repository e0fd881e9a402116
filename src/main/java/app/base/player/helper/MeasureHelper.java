package app.base.player.helper;

import android.content.res.Configuration;
import android.view.View;

/**
 * 按视频宽高比计算渲染控件尺寸
 */
public class MeasureHelper {

    public View renderView;
    public VideoParamsListener videoParamsListener;
    public int measuredWidth;
    public int measuredHeight;

    public MeasureHelper(View renderView, VideoParamsListener listener) {
        this.renderView = renderView;
        this.videoParamsListener = listener;
    }

    /**
     * 计算尺寸：在父控件给出的区域内保持视频宽高比（含像素宽高比）居中适配
     */
    public void measure(int widthMeasureSpec, int heightMeasureSpec, int rotation, int screenWidth,
                        int screenHeight, int orientation) {
        if (rotation == 90 || rotation == 270) {
            int tempSpec = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = tempSpec;
        }
        int videoWidth = 0;
        int videoHeight = 0;
        int sarNum = 0;
        int sarDen = 0;
        if (videoParamsListener != null) {
            videoWidth = videoParamsListener.getCurrentVideoWidth();
            videoHeight = videoParamsListener.getCurrentVideoHeight();
            sarNum = videoParamsListener.getVideoSarNum();
            sarDen = videoParamsListener.getVideoSarDen();
        }
        if (sarNum > 0 && sarDen > 0) {
            videoWidth = videoWidth * sarNum / sarDen;
        }
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        if (width <= 0) {
            width = orientation == Configuration.ORIENTATION_LANDSCAPE ? screenHeight : screenWidth;
        }
        if (videoWidth > 0 && videoHeight > 0) {
            int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
            width = widthSpecSize > 0 ? widthSpecSize : width;
            height = heightSpecSize > 0 ? heightSpecSize : height;
            if (videoWidth * height < width * videoHeight) {
                // 区域偏宽，按高度适配
                width = height * videoWidth / videoHeight;
            } else if (videoWidth * height > width * videoHeight) {
                // 区域偏高，按宽度适配
                height = width * videoHeight / videoWidth;
            }
        }
        measuredWidth = width;
        measuredHeight = height;
    }

    public int getWidth() {
        return measuredWidth;
    }

    public int getHeight() {
        return measuredHeight;
    }

    /**
     * 视频参数来源
     */
    public interface VideoParamsListener {

        int getCurrentVideoWidth();

        int getCurrentVideoHeight();

        int getVideoSarNum();

        int getVideoSarDen();
    }
}
