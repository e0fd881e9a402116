package app.attention.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.personalinfo.dynamic.DynamicFragment;

import app.base.BaseFragment;

/**
 * A user's actions (动态) as a page of its own: arguments "isShowTitle" (show a toolbar with "title"
 * and a back action), "uid" and "puid" of the user. The records themselves are the user's dynamic tabs
 * (DynamicFragment for the puid).
 */
public class ActionRecordFragment extends BaseFragment {

    public CToolbar toolbar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        if (args.getBoolean("isShowTitle", false)) {
            toolbar = new CToolbar(getContext());
            toolbar.setTitle(args.getString("title", ""));
            toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
                @Override
                public void onActionClick(CToolbar bar, View v) {
                    if (v == toolbar.getLeftAction() && getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
            root.addView(toolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        FrameLayout content = new FrameLayout(getContext());
        // A fixed id, so the restored DynamicFragment finds its container again after recreation.
        content.setId(android.R.id.tabcontent);
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(content.getId(), DynamicFragment.newInstance(DynamicFragment.Params.create(args.getString("puid"))))
                    .commit();
        }
        return root;
    }
}
