/*
 * Shows a single album image in a zoomable PhotoView for one page of the preview pager.
 * newInstance puts a Parcelable Params holding the Album into the fragment arguments.
 * onViewCreated finds the PhotoView, registers the fragment for view and photo taps, and loads the
 * album URI as a bitmap with Glide. Either tap is forwarded to the host activity's onPreviewReady
 * when that activity implements PreviewCallback. The remaining lifecycle overrides wrap the
 * superclass calls with performance tracing.
 */
package com.elnoren.gallery.album;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.gallery.R;
import com.elnoren.gallery.album.bean.Album;
import com.elnoren.gallery.album.widget.photoview.PhotoView;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import app.base.BaseFragment;
import app.gallery.preview.PreviewCallback;
import com.elnoren.gallery.album.widget.photoview.PhotoViewAttacher;

/**
 * 相册图片预览
 */

@NBSInstrumented
public class AlbumPreviewImageFragment extends BaseFragment implements PhotoViewAttacher.OnViewTapListener, PhotoViewAttacher.OnPhotoTapListener {
    /**
     * The arguments key under which newInstance stores the Params and loadImage reads them back.
     */
    public static final String PARAMS_KEY = "params";

    public PhotoView photoView;
    public NBSTraceUnit traceUnit;

    private void loadImage() {
        // When there are no arguments, no Params, or no album, the method returns and the view
        // keeps no image.
        Params params = null;
        if (getArguments() != null) {
            params = getArguments().getParcelable(PARAMS_KEY);
        }

        if (params == null || params.album == null) {
            return;
        }

        // Glide.with(this) ties the request to this fragment's lifecycle. The placeholder is shown
        // until the bitmap arrives, and dontAnimate skips the transition when it does.
        Glide.with(this)
                .asBitmap()
                .load(params.album.getUri())
                .apply(
                        new RequestOptions()
                                .placeholder(R.drawable.cx_gallery_ic_album_default_image)
                                .dontAnimate()
                )
                .into(photoView);
    }

    /**
     * The Params go into the arguments Bundle instead of a field, so they are restored when the
     * fragment is recreated.
     */
    public static AlbumPreviewImageFragment newInstance(Params params) {
        AlbumPreviewImageFragment fragment = new AlbumPreviewImageFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PARAMS_KEY, params);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(AlbumPreviewImageFragment.class.getName(),
                "com.elnoren.gallery.album.AlbumPreviewImageFragment", container);
        View view = inflater.inflate(R.layout.cx_gallery_fragment_album_preview_image, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(AlbumPreviewImageFragment.class.getName(),
                "com.elnoren.gallery.album.AlbumPreviewImageFragment");
        return view;
    }

    /**
     * Like onPhotoTap, this calls the host's onPreviewReady, so a tap anywhere on the view toggles
     * the activity's bars.
     */
    @Override
    public void onViewTap(View view, float x, float y) {
        if (getActivity() instanceof PreviewCallback) {
            ((PreviewCallback) getActivity()).onPreviewReady();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        photoView = view.findViewById(R.id.iv_preview);
        // Listeners are registered before the image loads, so taps work while the placeholder is
        // still showing.
        photoView.setOnViewTapListener(this);
        photoView.setOnPhotoTapListener(this);
        loadImage();
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        if (getActivity() instanceof PreviewCallback) {
            ((PreviewCallback) getActivity()).onPreviewReady();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(AlbumPreviewImageFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(AlbumPreviewImageFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(AlbumPreviewImageFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(AlbumPreviewImageFragment.class.getName(),
                "com.elnoren.gallery.album.AlbumPreviewImageFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(AlbumPreviewImageFragment.class.getName(),
                "com.elnoren.gallery.album.AlbumPreviewImageFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(AlbumPreviewImageFragment.class.getName(),
                        "com.elnoren.gallery.album.AlbumPreviewImageFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(AlbumPreviewImageFragment.class.getName(),
                "com.elnoren.gallery.album.AlbumPreviewImageFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, AlbumPreviewImageFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 传入参数包装类
     */
    public static class Params implements Parcelable {
        /**
         * The only state written to the parcel, so it is the only value carried into a recreated
         * fragment.
         */
        public Album album;

        public Params() {
        }

        public static Params create(Album album) {
            Params params = new Params();
            params.album = album;
            return params;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the album as a nested Parcelable. The constructor below must read it back in
            // the same order.
            dest.writeParcelable(album, flags);
        }

        public Params(Parcel src) {
            // Album's class loader is passed so that the nested Parcelable can be recreated when
            // the arguments are restored.
            album = src.readParcelable(Album.class.getClassLoader());
        }

        /**
         * The Parcelable machinery uses this creator to rebuild Params from the arguments Bundle.
         */
        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }
}
