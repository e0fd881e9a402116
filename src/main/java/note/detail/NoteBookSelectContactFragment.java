/*
 * Lets the user choose to share with a group or with persons, then hands the chosen receivers back
 * to the hosting activity. The arguments carry the previous selection and a users group id.
 * onActivityCreated folds persons, groups and departments into one SelPersonInfo, which each row
 * passes to SelReceiverActivity in group-only or person-only mode. A successful pick is copied to
 * the host as RESULT_OK and the host finishes, while the back button finishes it with
 * RESULT_CANCELED. The host reference comes from onAttach and must be set before any click or
 * result arrives.
 */
package note.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.ui.SelReceiverActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.datalist.ListRequestCodes;

import java.util.ArrayList;

@NBSInstrumented
public class NoteBookSelectContactFragment extends BaseFragment implements View.OnClickListener {
    public TextView titleView;
    public Button rightButton;
    public Button leftButton;
    public View personGroupLayout;
    public TextView personGroupText;
    public View groupLayout;
    public TextView groupText;
    public View personLayout;
    public TextView personText;
    public View lineView;
    public View line1View;
    public View line2View;

    /**
     * These request codes tell onActivityResult which picker returned.
     */
    public static final int REQUEST_CODE_GROUP = 9814;
    public static final int REQUEST_CODE_DEPARTMENT = 9815;
    public static final int REQUEST_CODE_PERSON = 9816;


    public ArrayList<ContactPersonInfo> selectedPersons = null;
    public ArrayList<Group> selectedGroups = null;
    public ArrayList<ContactsDepartmentInfo> selectedDepartments = null;

    /**
     * Created once per fragment and filled from the arguments; the same object is sent to both
     * pickers.
     */
    public SelPersonInfo selectedInfo = new SelPersonInfo();
    /**
     * Host activity stored in onAttach; all results and finishing go through it.
     */
    public Activity activity;

    /**
     * Passed on only to the person picker.
     */
    public String usersGroupId;

    private void initView(View view) {
        rightButton = (Button) view.findViewById(R.id.btnRight);
        titleView = (TextView) view.findViewById(com.elnoren.ocr.R.id.tvTitle);
        titleView.setText(R.string.pcenter_notes_share);
        titleView.setVisibility(View.VISIBLE);
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        personGroupLayout = view.findViewById(R.id.rlpersonGroup);
        groupLayout = view.findViewById(R.id.rlGroup);
        personLayout = view.findViewById(R.id.rlPerson);
        lineView = view.findViewById(com.gartetor.R.id.line);
        line1View = view.findViewById(com.gartetor.R.id.line1);
        line2View = view.findViewById(R.id.line2);
        personGroupText = (TextView) view.findViewById(R.id.tv_personGroup);
        groupText = (TextView) view.findViewById(com.gartetor.R.id.tv_group);
        personText = (TextView) view.findViewById(R.id.tv_person);
        groupLayout.setOnClickListener(this);
        personLayout.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        // The combined person-and-group row and its divider are hidden. The group row, the person
        // row and the back button are the only views wired to onClick.
        personGroupLayout.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);
        groupText.setText(R.string.pcenter_notes_share_to_group);
        personText.setText(R.string.pcenter_notes_share_to_person);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing lists stay null and are skipped, so an empty or absent argument bundle
            // leaves selectedInfo empty.
            usersGroupId = bundle.getString("usersGroupId", null);
            selectedPersons = bundle.getParcelableArrayList("selectedItems");
            selectedGroups = bundle.getParcelableArrayList("selectedGroupItems");
            selectedDepartments = bundle.getParcelableArrayList("selectedDeptItems");

            if (selectedPersons != null) {
                selectedInfo.addPersonList(selectedPersons);
            }
            if (selectedGroups != null) {
                selectedInfo.addGroupList(selectedGroups);
            }
            if (selectedDepartments != null) {
                selectedInfo.addDepartmentInfoList(selectedDepartments, false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with data finishes the host; a cancelled or empty pick returns to this
        // screen.
        if (requestCode == REQUEST_CODE_GROUP) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        } else if (requestCode == REQUEST_CODE_PERSON) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Person results are tagged with isFromGroup 3, while group results are forwarded
                // unchanged.
                data.putExtra("isFromGroup", 3);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        }
        // super runs last, for every request code, including ones this fragment does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        // Back cancels the whole flow by finishing the host, not by popping the fragment.
        if (id == R.id.btnLeft) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        } else if (id == R.id.rlGroup) {
            Bundle bundle = new Bundle();
            // Both pickers get extraFrom requestCode1 and the current selection. They differ in
            // the only-choice flag, and only the person picker also gets usersGroupId.
            bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode1);
            bundle.putBoolean("onlyChoiceGroup", true);
            bundle.putParcelable("selPersonInfo", selectedInfo);
            Intent intent = new Intent(activity, SelReceiverActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_GROUP);
        } else if (id == R.id.rlPerson) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("selPersonInfo", selectedInfo);
            bundle.putString("usersGroupId", usersGroupId);
            bundle.putBoolean("onlyChoicePerson", true);
            bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode1);
            Intent intent = new Intent(activity, SelReceiverActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_PERSON);

        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(NoteBookSelectContactFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteBookSelectContactFragment", container);
        // Inflated without a parent, so the root element's layout parameters from the XML are not
        // applied.
        View view = inflater.inflate(R.layout.notebook_select_contact_fragment, null);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(NoteBookSelectContactFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteBookSelectContactFragment");
        return view;
    }

    /**
     * Trace unit used by the instrumentation agent.
     */
    public NBSTraceUnit _nbs_trace;

    public NoteBookSelectContactFragment() {
    }

    @Override
    public void onCreate(Bundle b) {
        // Tracing starts before super.onCreate so that the creation step is inside the traced
        // span.
        NBSTraceEngine.startTracingInFragment(NoteBookSelectContactFragment.class.getName());
        super.onCreate(b);
        NBSFragmentSession.fragmentOnCreateEnd(NoteBookSelectContactFragment.class.getName());
    }

    @Override
    public void onPause() {
        // The pause hook runs before super, while the start and resume hooks below put begin and
        // end calls around super.
        NBSFragmentSession.getInstance().fragmentSessionPause(NoteBookSelectContactFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(NoteBookSelectContactFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteBookSelectContactFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(NoteBookSelectContactFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteBookSelectContactFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(NoteBookSelectContactFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteBookSelectContactFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(NoteBookSelectContactFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteBookSelectContactFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, NoteBookSelectContactFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
