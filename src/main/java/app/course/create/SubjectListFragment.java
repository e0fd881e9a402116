package app.course.create;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.TitleBarView;

import app.base.BaseFragment;

/**
 * The specials (专题) of a user opened from the profile: a title bar naming whose specials they
 * are ("titleNamed", empty for the user's own) with their count ("subjectCount"), over the
 * special list of the user "userPuid".
 */
public class SubjectListFragment extends BaseFragment {

    public TitleBarView titleBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_subject_list, container, false);
        titleBar = view.findViewById(R.id.viewTitleBar);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String label = args.getString("titleNamed");
        String title = (TextUtils.isEmpty(label) ? "我" : label) + "的专题";
        if (args.containsKey("subjectCount")) {
            title += "(" + args.getInt("subjectCount") + ")";
        }
        titleBar.btnLeft.setVisibility(View.VISIBLE);
        titleBar.btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        titleBar.tvTitle.setText(title);
        if (savedInstanceState == null) {
            com.elnoren.mobile.personalinfo.dynamic.SubjectListFragment list =
                    com.elnoren.mobile.personalinfo.dynamic.SubjectListFragment.newInstance(
                            com.elnoren.mobile.personalinfo.dynamic.SubjectListFragment.Params.create(args.getString("userPuid")));
            getChildFragmentManager().beginTransaction().replace(R.id.flSubjectList, list).commit();
        }
    }
}
