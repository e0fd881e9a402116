/*
 * Shows a single video, given by a Uri, in a lazily loaded fragment. newInstance stores a Params
 * in the argument Bundle. onViewCreated binds the player view and reads the Params back, placing a
 * centred thumbnail over the player. The player is configured and given the video address only
 * when onLazyLoad runs. It is paused when the page is hidden and released when the view is
 * destroyed, while the other lifecycle overrides wrap each super call in the tracing agent's begin
 * and end hooks.
 */
package com.elnoren.mobile.components.gallery;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.videoplayer.player.StandardVideoPlayer;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import lib.image.loader.ImageLoader2;
import gallery.widget.LazyLoadFragment;
import media.model.PlayerOptionsBuilder;

@NBSInstrumented
public class AlbumPreviewVideoFragment extends LazyLoadFragment {
    /**
     * Bundle key used both by newInstance to store the Params and by readParams to look them up,
     * so the two must agree.
     */
    public static final String ARG_PARAMS = "params";

    public NBSTraceUnit traceUnit;
    public StandardVideoPlayer player;

    /**
     * Read from the arguments in onViewCreated; stays null when the fragment has no arguments or
     * no entry under ARG_PARAMS, and then onLazyLoad skips player setup.
     */
    public Params params;

    /**
     * Parcelable holder for the video Uri so it can travel in the fragment's argument Bundle,
     * which the framework keeps when it recreates the fragment.
     */
    public static class Params implements Parcelable {
        public Uri uri;

        public Params() {
        }

        public static Params create(Uri uri) {
            Params result = new Params();
            result.uri = uri;
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.uri, flags);
        }

        /**
         * Reads back the single Uri that writeToParcel writes; the Uri class loader is passed so
         * the nested Parcelable can be rebuilt.
         */
        public Params(Parcel in) {
            this.uri = in.readParcelable(Uri.class.getClassLoader());
        }

        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel in) {
                return new Params(in);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }

    /**
     * The Params go into the arguments rather than straight into a field, so they are still
     * available after the framework recreates the fragment.
     */
    public static AlbumPreviewVideoFragment newInstance(Params params) {
        AlbumPreviewVideoFragment fragment = new AlbumPreviewVideoFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAMS, params);
        fragment.setArguments(args);
        return fragment;
    }

    private void readParams() {
        if (getArguments() == null) {
            return;
        }

        // A thumbnail is loaded only when a Uri is present; without one the player shows no cover
        // image.
        this.params = getArguments().getParcelable(ARG_PARAMS);
        if (params != null && this.params.uri != null) {
            loadThumbnail(this.params.uri);
        }
    }

    /**
     * Deferred setup: touch, auto-rotation and the full-screen animation are turned off and
     * landscape is locked before the video address is passed to the player. It reads both player
     * and params, so it relies on onViewCreated having run first.
     */
    @Override
    public void onLazyLoad() {
        if (this.params != null) {
            new PlayerOptionsBuilder()
                    .setTouchEnabled(false)
                    .setAutoRotate(false)
                    .setLockLandscape(true)
                    .setShowFullAnimation(false)
                    .setNeedLockFull(false)
                    .applyTo(player);
            player.setUp(this.params.uri.toString(), false, null, null, "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(AlbumPreviewVideoFragment.class.getName(), "com.elnoren.mobile.components.gallery.AlbumPreviewVideoFragment", container);
        View view = inflater.inflate(R.layout.cx_gallery_fragment_album_preview_video, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(AlbumPreviewVideoFragment.class.getName(), "com.elnoren.mobile.components.gallery.AlbumPreviewVideoFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        player.onReleaseVideo();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The player must be bound before readParams, because loadThumbnail attaches its cover
        // view to this player.
        player = view.findViewById(R.id.player);
        readParams();
    }

    @Override
    public void onUserVisibleChanged(boolean isVisibleToUser) {
        // Only hiding is handled: the video pauses, and becoming visible again does not resume it.
        if (!isVisibleToUser) {
            this.player.pause();
        }
    }

    /**
     * Builds the cover shown before playback: a wrap-content ImageView centred in a
     * RelativeLayout, so the image keeps its own size in the middle of the player area. The layout
     * then becomes the player's thumbnail and is made visible.
     */
    private void loadThumbnail(Uri uri) {
        RelativeLayout rl = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rlc = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlc.addRule(RelativeLayout.CENTER_IN_PARENT);
        final ImageView iv = new ImageView(getContext());

        ImageLoader2.with(this).request().load(uri).into(iv);
        rl.addView(iv, rlc);
        player.setThumbImageView(rl);
        player.getThumbImageViewLayout().setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each tracing hook brackets the super call so the measured span includes the framework's
        // own work, and the lifecycle methods below repeat this pattern.
        NBSTraceEngine.startTracingInFragment(AlbumPreviewVideoFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(AlbumPreviewVideoFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(AlbumPreviewVideoFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(AlbumPreviewVideoFragment.class.getName(), "com.elnoren.mobile.components.gallery.AlbumPreviewVideoFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(AlbumPreviewVideoFragment.class.getName(), "com.elnoren.mobile.components.gallery.AlbumPreviewVideoFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(AlbumPreviewVideoFragment.class.getName(), "com.elnoren.mobile.components.gallery.AlbumPreviewVideoFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(AlbumPreviewVideoFragment.class.getName(), "com.elnoren.mobile.components.gallery.AlbumPreviewVideoFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, AlbumPreviewVideoFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
