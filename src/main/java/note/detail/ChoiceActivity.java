package note.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.MicroCourse;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import app.base.BaseFragment;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.imaging.GsonProvider;
import course.resource.store.ResourceDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择微课
 * Lists the micro courses (cataid 100000026) saved among the current user's resources and lets
 * the user pick some. "choiceModel" true allows several picks, otherwise one. Confirming returns
 * RESULT_OK with the picks as type-41 attachments under "attachmentList"; entries of
 * "selectedItems" (attachments) start checked.
 */
public class ChoiceActivity extends BaseFragment {

    public static final String CATAID_MICRO_COURSE = "100000026";

    public ListView listView;
    public TextView emptyView;
    public ArrayAdapter<String> adapter;
    public final List<MicroCourse> microCourses = new ArrayList<>();
    public boolean multiChoice;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(getContext());
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(Activity.RESULT_CANCELED, null);
            }
        });
        TextView title = new TextView(getContext());
        title.setText("选择微课");
        Button ok = new Button(getContext());
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        emptyView = new TextView(getContext());
        emptyView.setText("暂无微课");
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        listView = new ListView(getContext());
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        multiChoice = args == null || args.getBoolean("choiceModel", true);
        listView.setChoiceMode(multiChoice ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<>(getContext(), multiChoice
                ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        listView.setAdapter(adapter);
        loadMicroCourses();
    }

    public void loadMicroCourses() {
        final String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        final android.content.Context context = getContext().getApplicationContext();
        TaskExecutor.getInstance().execute(new BackgroundTask<List<MicroCourse>>() {
            @Override
            public List<MicroCourse> doInBackground() {
                List<MicroCourse> result = new ArrayList<>();
                List<Resource> resources = ResourceDao.getInstance(context).queryAll(uid);
                if (resources != null) {
                    for (Resource resource : resources) {
                        if (CATAID_MICRO_COURSE.equals(resource.getCataid()) && resource.getContent() != null) {
                            // The content is the micro course's JSON, with the same field names.
                            MicroCourse microCourse = GsonProvider.getGson().fromJson(resource.getContent(), MicroCourse.class);
                            if (microCourse != null) {
                                result.add(microCourse);
                            }
                        }
                    }
                }
                return result;
            }
        }).observe(this, new TaskCallback<List<MicroCourse>>() {
            @Override
            public void onComplete(List<MicroCourse> result) {
                showMicroCourses(result);
            }

            @Override
            public void onError(Throwable t) {
                showMicroCourses(new ArrayList<MicroCourse>());
            }
        });
    }

    public void showMicroCourses(List<MicroCourse> list) {
        microCourses.clear();
        microCourses.addAll(list);
        adapter.clear();
        for (MicroCourse microCourse : microCourses) {
            adapter.add(microCourse.getTitle());
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(microCourses.isEmpty() ? View.VISIBLE : View.GONE);

        // Items passed in as already selected start checked, matched on the micro course uuid.
        Bundle args = getArguments();
        ArrayList<Attachment> selected = args != null ? args.<Attachment>getParcelableArrayList("selectedItems") : null;
        if (selected != null) {
            for (Attachment attachment : selected) {
                MicroCourse att = attachment.getAtt_micro_course();
                if (att == null) {
                    continue;
                }
                for (int i = 0; i < microCourses.size(); i++) {
                    if (att.getUuid() != null && att.getUuid().equals(microCourses.get(i).getUuid())) {
                        listView.setItemChecked(i, true);
                    }
                }
            }
        }
    }

    public void confirm() {
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (int i = 0; i < microCourses.size(); i++) {
            if (listView.isItemChecked(i)) {
                Attachment attachment = new Attachment();
                attachment.setAttachmentType(41);
                attachment.setAtt_micro_course(microCourses.get(i));
                attachments.add(attachment);
            }
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra("attachmentList", attachments);
        finishWith(Activity.RESULT_OK, data);
    }

    public void finishWith(int resultCode, Intent data) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.setResult(resultCode, data);
        activity.finish();
    }
}
