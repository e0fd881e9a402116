/*
 * Inflates the topic search layout as a fragment and keeps the activity it attaches to; arguments
 * given to newInstance are stored but not read here.
 */
package group.topic.detail;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;

import app.swipeback.BaseFragment;

/**
 * 话题搜索
 */
public class TopicSearchFragment extends BaseFragment {

    public Activity activity;

    public TopicSearchFragment() {
        // Required empty public constructor
    }

    public static TopicSearchFragment newInstance(Bundle args) {
        TopicSearchFragment fragment = new TopicSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept from onAttach so the fragment holds the activity without calling getActivity.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot set to false, because the fragment manager adds the view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_topic_search, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {


    }

}
