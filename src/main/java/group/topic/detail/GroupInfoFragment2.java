package group.topic.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.widget.GroupHead;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;

import app.api.ApiUrls;

/**
 * Group info page of NewGroupInfoActivity. Shows the "groupInfo" group of the arguments at once,
 * then refreshes it from the server.
 */
public class GroupInfoFragment2 extends Fragment {

    public static final int LOADER_GROUP_INFO = 6;

    private Group group;
    private GroupHead logoView;
    private TextView nameView;
    private TextView memberCountView;
    private TextView introView;
    private View reloadView;

    public static GroupInfoFragment2 newInstance(Bundle bundle) {
        GroupInfoFragment2 fragment = new GroupInfoFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_info2, container, false);
        logoView = view.findViewById(R.id.gi2_logo);
        nameView = view.findViewById(R.id.gi2_name);
        memberCountView = view.findViewById(R.id.gi2_member_count);
        introView = view.findViewById(R.id.gi2_intro);
        reloadView = view.findViewById(R.id.gi2_reload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGroupInfo();
            }
        });
        if (getArguments() != null) {
            group = getArguments().getParcelable("groupInfo");
        }
        // Without a group there is nothing to show or to ask for.
        if (group == null) {
            Toast.makeText(getActivity(), R.string.gi2_load_failed, Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return view;
        }
        bindGroup();
        loadGroupInfo();
        return view;
    }

    private void bindGroup() {
        logoView.setUrl(group.getLogo());
        nameView.setText(group.getName());
        memberCountView.setText(getString(R.string.gi2_member_count, group.getMem_count()));
        introView.setText(group.getIntroduce());
    }

    private void loadGroupInfo() {
        getLoaderManager().destroyLoader(LOADER_GROUP_INFO);
        reloadView.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        bundle.putString("url", ApiUrls.getGroupInfoUrl(group.getId(), group.getBbsid(),
                AccountManager.getInstance().getAccount().getPuid(), 256));
        getLoaderManager().initLoader(LOADER_GROUP_INFO, bundle, new GroupInfoCallback());
    }

    /**
     * Called by the host after it has handled back; a pending refresh is dropped.
     */
    public void onBackPressed() {
        getLoaderManager().destroyLoader(LOADER_GROUP_INFO);
    }

    private final class GroupInfoCallback implements LoaderManager.LoaderCallbacks<TData<Group>> {
        @Override
        public Loader<TData<Group>> onCreateLoader(int id, Bundle args) {
            return new DepDataLoader<Group>(getActivity(), args, Group.class);
        }

        @Override
        public void onLoadFinished(Loader<TData<Group>> loader, TData<Group> data) {
            getLoaderManager().destroyLoader(LOADER_GROUP_INFO);
            if (data != null && data.getResult() == 1 && data.getData() != null) {
                Group groupInfo = data.getData();
                // The refreshed group keeps the permissions of the group it replaces.
                groupInfo.setGroupAuth(group.getGroupAuth());
                group = groupInfo;
                bindGroup();
            } else {
                reloadView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<Group>> loader) {
        }
    }
}
