/*
 * Shows a panel of chat-record search entries (date, picture, video, file and, optionally,
 * member), each of which opens a dedicated search screen. onCreateView inflates the layout and
 * caches the entry views through bindViews, and onActivityCreated then attaches this fragment as
 * their click listener, so that order is required. onClick maps the tapped view to an opener. Most
 * openers forward the host activity's intent extras unchanged, while member search builds its own
 * bundle. The lifecycle overrides only wrap the superclass calls with performance-instrumentation
 * session calls.
 */
package chat.conversation.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.base.lifecycle.ActivityLauncher;
import app.datalist.ListRequestCodes;

@NBSInstrumented
public class ChatRecordSearchPanelFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Entry views assigned in bindViews; they stay null until onCreateView has run, so nothing may
     * touch them earlier.
     */
    public TextView dateView;
    public TextView picView;
    public TextView videoView;
    public TextView fileView;
    public TextView nameView;
	public NBSTraceUnit _nbs_trace;


    /**
     * Each cast throws ClassCastException if the found view is not a TextView, and a missing ID
     * leaves the field null, which fails later in onActivityCreated. The video ID comes from a
     * different generated R class than the others.
     */
    private void bindViews(View rootView) {
        dateView = (TextView) rootView.findViewById(R.id.tvDate);
        picView = (TextView) rootView.findViewById(R.id.tvPic);
        videoView = (TextView) rootView.findViewById(com.gartetor.R.id.tvVideo);
        fileView = (TextView) rootView.findViewById(R.id.tvFile);
        nameView = (TextView) rootView.findViewById(R.id.tvName);
    }

    /**
     * Passes the host activity's extras unchanged, or null if the intent had none, so the file
     * search receives the same keys this panel was opened with. The date, picture and video
     * openers below work the same way.
     */
    private void openFileList() {
        Bundle bundle = getActivity().getIntent().getExtras();
        ActivityLauncher.startFragment(getContext(), FileSearchFragment.class, bundle);
    }

    private void openDateList() {
        Bundle bundle = getActivity().getIntent().getExtras();
        ActivityLauncher.startFragment(getContext(), ChatRecordSearchByDateFragment.class, bundle);
    }

    /**
     * Builds a new bundle instead of forwarding the extras. If the intent has no extras,
     * conversationId stays null and null is stored under "imGroupName". extraFrom set to
     * requestCode64 marks which caller opened the group detail screen.
     */
    private void openMemberSearch() {
        String conversationId = null;
        Bundle oldBundle = getActivity().getIntent().getExtras();
        if (oldBundle != null) {
            conversationId = oldBundle.getString("conversationId");
        }
        Bundle bundle = new Bundle();
        bundle.putString("imGroupName", conversationId);
        bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode64);
        ActivityLauncher.startFragment(getContext(), MyGroupChatDetailFragment.class, bundle);
    }

    private void openPicList() {
        Bundle bundle = getActivity().getIntent().getExtras();
        ActivityLauncher.startFragment(getContext(), ChatRecordSearchByPicFragment.class, bundle);
    }

    private void openVideoList() {
        Bundle bundle = getActivity().getIntent().getExtras();
        ActivityLauncher.startFragment(getContext(), VideoSearchFragment.class, bundle);
    }

    /**
     * Runs after onCreateView, so the fields cached by bindViews are already set.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dateView.setOnClickListener(this);
        picView.setOnClickListener(this);
        videoView.setOnClickListener(this);
        fileView.setOnClickListener(this);
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            // getBoolean returns false when the key is absent. In that case nameView keeps its
            // layout visibility and gets no listener, so taps on it do nothing.
            boolean searchByMember = bundle.getBoolean("searchByMember");
            if (searchByMember) {
                nameView.setOnClickListener(this);
                nameView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
        // Compares views by identity against the cached fields. A click from any other view
        // matches no branch and opens nothing.
        if (v == dateView) {
            openDateList();
        } else if (v == picView) {
            openPicList();
        } else if (v == videoView) {
            openVideoList();
        } else if (v == fileView) {
            openFileList();
        } else if (v == nameView) {
            openMemberSearch();
        }
		NBSActionInstrumentation.onClickEventExit();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(ChatRecordSearchPanelFragment.class.getName(), "com.elnoren.mobile.chat.ui.ChatRecordSearchPanelFragment", container);
        // Inflated without a parent, so the layout_* attributes on the layout's root are not
        // applied. bindViews caches the child views before the view is returned.
        View view = inflater.inflate(R.layout.fragment_chat_record_search_panel, null);
        bindViews(view);
		NBSFragmentSession.fragmentOnCreateViewEnd(ChatRecordSearchPanelFragment.class.getName(), "com.elnoren.mobile.chat.ui.ChatRecordSearchPanelFragment");
        return view;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate so that the superclass work falls inside the traced
		// span.
		NBSTraceEngine.startTracingInFragment(ChatRecordSearchPanelFragment.class.getName());
		super.onCreate(savedInstanceState);
		NBSFragmentSession.fragmentOnCreateEnd(ChatRecordSearchPanelFragment.class.getName());
	}

	@Override
	public void onPause() {
		// The pause is recorded before the superclass pause runs.
		NBSFragmentSession.getInstance().fragmentSessionPause(ChatRecordSearchPanelFragment.class.getName(), this);
		super.onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(ChatRecordSearchPanelFragment.class.getName(), "com.elnoren.mobile.chat.ui.ChatRecordSearchPanelFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(ChatRecordSearchPanelFragment.class.getName(), "com.elnoren.mobile.chat.ui.ChatRecordSearchPanelFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(ChatRecordSearchPanelFragment.class.getName(), "com.elnoren.mobile.chat.ui.ChatRecordSearchPanelFragment", this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(ChatRecordSearchPanelFragment.class.getName(), "com.elnoren.mobile.chat.ui.ChatRecordSearchPanelFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, ChatRecordSearchPanelFragment.class.getName());
		super.setUserVisibleHint(isVisibleToUser);
	}

}
