package lib.core.feature.group.topic;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.elnoren.gallery.album.widget.photoview.PhotoView;

/**
 * One zoomable image page of a preview pager. A single tap and a double tap are both passed to
 * the tap listener; a double tap also switches between the fitted size and a 2x zoom.
 */
public class ImagePreviewFragment extends Fragment {

    public static final String KEY_URL = "url";

    /**
     * Taps on the image.
     */
    public interface ImageTapListener {
        void onSingleTap();

        void onDoubleTap();
    }

    public static final float ZOOM_SCALE = 2.0f;

    public PhotoView photoView;
    public ImageTapListener tapListener;

    /**
     * @param url a web address or a local file path
     */
    public static ImagePreviewFragment newInstance(String url) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    public void setTapListener(ImageTapListener tapListener) {
        this.tapListener = tapListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        photoView = new PhotoView(inflater.getContext());
        photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return photoView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        photoView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                photoView.setScale(photoView.getScale() > 1.01f ? 1.0f : ZOOM_SCALE);
                if (tapListener != null) {
                    tapListener.onDoubleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
        String url = getArguments() == null ? null : getArguments().getString(KEY_URL);
        Glide.with(this).load(url).into(photoView);
    }
}
