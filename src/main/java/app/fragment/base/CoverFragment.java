package app.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows one cover picture loaded from the URL in its arguments; subclasses give the layout and
 * handle a tap on the picture.
 */
public abstract class CoverFragment extends Fragment implements View.OnClickListener {

    public static final String KEY_COVER_URL = "coverUrl";

    public ImageView coverView;

    /**
     * Hands the cover URL to fragment through a fresh arguments bundle, so callers may add more
     * arguments to it.
     */
    public static Fragment newInstance(CoverFragment fragment, String coverUrl) {
        Bundle args = new Bundle();
        args.putString(KEY_COVER_URL, coverUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        coverView = (ImageView) view.findViewById(R.id.ivImage);
        coverView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String coverUrl = getArguments() == null ? null : getArguments().getString(KEY_COVER_URL);
        if (coverUrl != null) {
            ImageLoader.getInstance().displayImage(coverUrl, coverView);
        }
    }
}
