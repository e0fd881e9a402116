/*
 * Shows the user's play records in a list and starts the video player when one is tapped. The list
 * is reloaded on every resume by a PlayRecordLoadTask whose callback clears the adapter, appends
 * records one at a time and redraws at the end, showing a toast when none came back. A long press
 * enters the adapter's edit mode and selects that row, and while edit mode is on, taps toggle
 * selection instead of playing. The adapter exists only from onActivityCreated on, so the delete,
 * edit mode and listener methods must not be called before then.
 */
package opencourse.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.video.document.VideoPlayRecordInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.async.TaskCallback;
import app.util2.ToastUtils2;
import app.api.ApiUrls2;
import course.task.PlayRecordLoadTask;

@NBSInstrumented
public class PlayRecordFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Set in onCreateView, which runs before onActivityCreated attaches the adapter to it.
     */
    public ListView listView;
    public PlayRecordAdapter adapter;
    public NBSTraceUnit traceUnit;

    private void loadRecords() {
        PlayRecordLoadTask task = new PlayRecordLoadTask(getActivity().getApplicationContext());
        task.setRecordType(1);
        task.setCallback(new TaskCallback() {

            @Override
            public void onUpdateProgress(Object object) {
                // Each progress update carries one record; it is appended without a redraw,
                // because onPostExecute redraws once all records are in.
                VideoPlayRecordInfo record = (VideoPlayRecordInfo) object;
                adapter.addRecord(record);
            }

            @Override
            public void onPreExecute() {
                // The list is cleared and the adapter notified at once. It is refreshed again in
                // onPostExecute, after every record has been added.
                adapter.getRecords().clear();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPostExecute(Object object) {
                adapter.notifyDataSetChanged();
                // The activity check skips the toast if the fragment was detached while loading.
                if (adapter.getCount() == 0 && PlayRecordFragment.this.getActivity() != null) {
                    ToastUtils2.showToast(PlayRecordFragment.this.getActivity(), R.string.no_play_record);
                }
            }
        });
        // No parameters are passed; the task is configured through its setters above.
        task.executeOnExecutor(new String[0]);
    }

    /**
     * Asks the adapter to confirm, then delete only the checked rows.
     */
    public void deleteSelected() {
        adapter.deleteRecords(false);
    }

    public void deleteAll() {
        adapter.deleteRecords(true);
    }

    public boolean isEditMode() {
        return adapter.isEditMode();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter gets the activity as its context, which it uses for its confirmation dialog,
        // string lookups and layout inflation.
        adapter = new PlayRecordAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(PlayRecordFragment.class.getName(),
                "com.elnoren.mobile.opencourse.ui.OpenCourseRecordFragment", container);
        View rootView = inflater.inflate(R.layout.fragment_nomal_list_opencourse, null);
        listView = (ListView) rootView.findViewById(R.id.lvRecord);
        NBSFragmentSession.fragmentOnCreateViewEnd(PlayRecordFragment.class.getName(),
                "com.elnoren.mobile.opencourse.ui.OpenCourseRecordFragment");
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every return path must call onItemClickExit to close the instrumentation event opened
        // here.
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // In edit mode a tap only toggles the row's selection and never opens the player.
        if (adapter.isEditMode()) {
            adapter.toggleSelection(position);
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        VideoPlayRecordInfo record = adapter.getRecords().get(position);
        // The player receives a series built from the record's series id and video name, and the
        // video list URL is formatted from the same series id.
        VideoSeriesInfo videoSeriesInfo = new VideoSeriesInfo();
        videoSeriesInfo.setSerid(record.getSeriesId());
        videoSeriesInfo.setTitle(record.getVideoName());

        Intent intent = new Intent();
        intent.setClass(getActivity(), SsvideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("SeriesInfo", videoSeriesInfo);
        bundle.putInt("videoType", 1);

        bundle.putBoolean("canTraceAfter", true);
        bundle.putString("from", "opencource");
        bundle.putInt("moduleId", 1);
        String videoListUrl = String.format(ApiUrls2.videoVoUrl, record.getSeriesId());
        bundle.putString("videoListUrl", videoListUrl);
        intent.putExtras(bundle);

        startActivity(intent);
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Edit mode is entered first, then the pressed row is toggled; setEditMode(true) keeps
        // existing selections, so the row ends up checked unless it was already. Returning true
        // consumes the press, so no click follows it.
        adapter.setEditMode(true);
        adapter.toggleSelection(position);
        return true;
    }


    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(PlayRecordFragment.class.getName(),
                "com.elnoren.mobile.opencourse.ui.OpenCourseRecordFragment");
        // Reloading on each resume replaces the list with freshly loaded records, so records
        // played on other screens show up when the user returns.
        loadRecords();
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(PlayRecordFragment.class.getName(),
                "com.elnoren.mobile.opencourse.ui.OpenCourseRecordFragment");
    }

    public void setEditMode(boolean inEditMode) {
        adapter.setEditMode(inEditMode);
    }

    public void setSelectionListener(PlayRecordAdapter.SelectionListener listner) {
        // The listener is kept by the adapter, so a new adapter made in a later onActivityCreated
        // starts without it.
        adapter.setSelectionListener(listner);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each lifecycle override wraps its super call in the instrumentation session's begin and
        // end calls, passing this class name and a fixed screen name.
        NBSTraceEngine.startTracingInFragment(PlayRecordFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(PlayRecordFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(PlayRecordFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(PlayRecordFragment.class.getName(),
                "com.elnoren.mobile.opencourse.ui.OpenCourseRecordFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(PlayRecordFragment.class.getName(),
                "com.elnoren.mobile.opencourse.ui.OpenCourseRecordFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, PlayRecordFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
