/*
 * Fallback video preview page: a lazy-loading fragment that only inflates a fixed default layout,
 * with each lifecycle callback wrapped in NBS tracing calls. Each call reports the class name plus
 * a fixed qualified name string. The begin and end pairs bracket the super call, so the traced
 * span covers the framework's own work.
 */
package app.gallery.preview;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.gallery.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import gallery.widget.LazyLoadFragment;

@NBSInstrumented
public class DefaultAlbumPreviewVideoFragment extends LazyLoadFragment {

    public NBSTraceUnit traceUnit;

    /**
     * Factory with no arguments: the fragment takes no Bundle, so every instance shows the same
     * default layout.
     */
    public static DefaultAlbumPreviewVideoFragment newInstance() {
        return new DefaultAlbumPreviewVideoFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(DefaultAlbumPreviewVideoFragment.class.getName(),
                "com.elnoren.gallery.album.DefaultAlbumPreviewVideoFragment", container);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.cx_gallery_fragment_album_preview_video_default, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(DefaultAlbumPreviewVideoFragment.class.getName(),
                "com.elnoren.gallery.album.DefaultAlbumPreviewVideoFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        // Only defers to the base class; this fragment holds no view references of its own to
        // release.
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the framework's create work falls inside the
        // traced span, and the end marker follows it.
        NBSTraceEngine.startTracingInFragment(DefaultAlbumPreviewVideoFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(DefaultAlbumPreviewVideoFragment.class.getName());
    }

    @Override
    public void onPause() {
        // The pause is reported before super.onPause, whereas resume and start put begin and end
        // markers around their super call.
        NBSFragmentSession.getInstance().fragmentSessionPause(DefaultAlbumPreviewVideoFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(DefaultAlbumPreviewVideoFragment.class.getName(),
                "com.elnoren.gallery.album.DefaultAlbumPreviewVideoFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(DefaultAlbumPreviewVideoFragment.class.getName(),
                "com.elnoren.gallery.album.DefaultAlbumPreviewVideoFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(DefaultAlbumPreviewVideoFragment.class.getName(),
                        "com.elnoren.gallery.album.DefaultAlbumPreviewVideoFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(DefaultAlbumPreviewVideoFragment.class.getName(),
                "com.elnoren.gallery.album.DefaultAlbumPreviewVideoFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility change is reported to the session tracker before the LazyLoadFragment
        // base class handles it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, DefaultAlbumPreviewVideoFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
