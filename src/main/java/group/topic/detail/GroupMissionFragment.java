/*
 * Shows a group's missions as an expandable list, with one group row per MissionGroup and its
 * attachments as child rows, and lets the user open, start or end, edit and delete those
 * activities. Each server call runs through a DataLoader under a fixed loader ID. The loader's
 * completion listener parses the raw JSON in the background into the Result's status, message and
 * data, and the matching LoaderCallbacks applies it on the UI thread. The adapter displays
 * missionData directly, so both the reload and the delete change that one list and then call
 * notifyDataSetChanged. Submitting stores the chosen attachment in selectedAttachment before its
 * loader starts, because DetailCompleteListener reads it to decide how to parse the reply.
 */
package group.topic.detail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.fanya.MissionListData;
import com.elnoren.mobile.fanya.ui.EditMissionActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupMissionActivity;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.refresh.PullToRefreshBase;
import com.gartetor.refresh.PullToRefreshExpandableListView;
import com.gartetor.widget.SlideExpandableListView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.cache.store.Logger2;
import app.swipeback.BaseFragment;
import app.mooc.course.net.api.ApiUrls;
import app.popup2.CacheManager;
import app.attachment.videoupload.AttachmentSender;
import app.live.push.CastHelper;
import app.live.push.LiveManager;
import app.live.push.LiveLauncher;
import editor.html.ChatCourseDetailActivity;
import app.attachment.AttachmentParser;
import group.topic.model.TopicListQuery;
import app.imaging.GsonProvider;
import app.util2.ToastUtils2;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class GroupMissionFragment extends BaseFragment implements MissionAdapter.MissionItemListener {
    /**
     * Request codes for EditMissionActivity; onActivityResult reloads the list when either one
     * returns RESULT_OK. Only the create path (long-press on a group row) and the group attachment
     * editor use startActivityForResult; openEditMission starts the editor without asking for a
     * result.
     */
    public static final int REQUEST_EDIT_MISSION = 0x9110;
    public static final int REQUEST_ADD_MISSION = 0x9111;

    /**
     * One loader ID per request kind, so a mission reload, a delete and a submit can be in flight
     * at once without replacing each other. Each caller destroys its own ID before initLoader so
     * that the new arguments take effect.
     */
    public static final int LOADER_ID_MISSIONS = 0x8111;
    public static final int LOADER_ID_COURSE = 0x8112;
    public static final int LOADER_ID_SUBMIT = 0x8113;

    /**
     * Set in onAttach; used as the Context for loaders, the adapter, the launchers and several
     * Intents.
     */
    public Context context;
    /**
     * Backing list shared with the adapter by reference. It is cleared and refilled in place
     * rather than replaced, so the adapter keeps seeing the same instance.
     */
    public ArrayList<MissionListData> missionData = new ArrayList<>();
    public MissionAdapter adapter;
    public PullToRefreshExpandableListView missionListView;
    public Group group;
    /**
     * Read from the fragment arguments. 0 enables starting, editing and the ishtml shortcut, while
     * other values enable the live and topic click branches. It is sent to the server as status +
     * 1 on submit.
     */
    public int status;

    public View loadingView;
    public View reloadView;
    public TextView emptyView;

    /**
     * Attachment being submitted; set before the submit loader starts and read by
     * DetailCompleteListener and SubmitLoaderCallbacks to choose how the reply is handled.
     */
    public Attachment selectedAttachment;

    public NBSTraceUnit _nbs_trace;

    public GroupMissionFragment() {
    }

    /**
     * The arguments must carry the Parcelable groupInfo and the int status that onCreateView
     * reads.
     */
    public static GroupMissionFragment newInstance(Bundle bd) {
        GroupMissionFragment fragment = new GroupMissionFragment();
        fragment.setArguments(bd);
        return fragment;
    }

    /**
     * Wires the list, adapter and state views. It needs context and status already set, because
     * the adapter is built with them; onAttach and onCreateView ensure this order.
     */
    private void initView(View view) {
        missionListView = (PullToRefreshExpandableListView) view.findViewById(R.id.lvMission);

        // A null group indicator removes the default expand arrow; the list can only be pulled
        // from the top.
        missionListView.getRefreshableView().setGroupIndicator(null);
        missionListView.setOnRefreshListener(refreshListener);

        missionListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        missionListView.getRefreshableView().setOnItemLongClickListener(itemLongClickListener);
        missionListView.getRefreshableView().setOnChildClickListener(childClickListener);
        // The adapter holds missionData itself, so later refills only need notifyDataSetChanged.
        adapter = new MissionAdapter(missionData, context, status);

        ((SlideExpandableListView) missionListView.getRefreshableView()).setSlideMode(SlideExpandableListView.MODE_RIGHT);
        adapter.setMissionItemListener(this);
        missionListView.getRefreshableView().setAdapter(adapter);

        loadingView = view.findViewById(R.id.viewLoading);
        // The loading view starts visible and is hidden by the first mission reply, whether it
        // succeeds or fails; reloadView retries the same loadMissions call.
        loadingView.setVisibility(View.VISIBLE);
        reloadView = view.findViewById(R.id.viewReload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                loadMissions();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        emptyView = (TextView) view.findViewById(R.id.showEmpty);
    }

    public void loadMissions() {
        // initLoader reuses an existing loader with the same ID and ignores a new Bundle, so the
        // old loader is destroyed first to force a fresh request with the current URL.
        getLoaderManager().destroyLoader(LOADER_ID_MISSIONS);
        Bundle bd = new Bundle();
        // The URL template is filled with the group id, the current account's puid, the fragment
        // status and three zeros.
        bd.putString("apiUrl", String.format(ApiUrls.groupListUrl(), group.getId(),
                AccountManager.getInstance().getCurrentAccount().getPuid(), status, 0, 0, 0));
        getLoaderManager().initLoader(LOADER_ID_MISSIONS, bd, new MissionLoaderCallbacks());
    }

    public ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView expandListView, View view, int groupPosition, int childPosition, long id) {
            // A rapid repeat click returns false, leaving the event unhandled so that nothing
            // opens.
            if (CommonUtils.isFastClick()) {
                return false;
            }
            Attachment attachment = (Attachment) adapter.getChild(groupPosition, childPosition);
            handleAttachmentClick(attachment);
            return true;
        }
    };

    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Converts the flat adapter position into a packed group/child position so the row
            // kind can be told apart.
            long pos = missionListView.getRefreshableView().getExpandableListPosition(position);
            int groupPosition = 0;
            int childPosition = 0;
            int itemType = ExpandableListView.getPackedPositionType(pos);
            switch (itemType) {
                case ExpandableListView.PACKED_POSITION_TYPE_NULL:
                    return false;
                case ExpandableListView.PACKED_POSITION_TYPE_GROUP:
                    groupPosition = ExpandableListView.getPackedPositionGroup(pos);
                    // A long-press on a group row opens the create screen but still returns false,
                    // so the event is not consumed.
                    openCreateMission();
                    return false;
                case ExpandableListView.PACKED_POSITION_TYPE_CHILD:
                    groupPosition = ExpandableListView.getPackedPositionGroup(pos);
                    childPosition = ExpandableListView.getPackedPositionChild(pos);
                    // Child rows are editable only when status is 0. The item handed to
                    // openEditMission is the list's first visible item, which findMissionPosition
                    // then turns into a flat index.
                    if (status == 0) {
                        Object o = missionListView.getRefreshableView().getItemAtPosition(missionListView.getRefreshableView().getFirstVisiblePosition());
                        openEditMission(o);
                    } else {
                        return false;
                    }
                    return true;
            }
            return false;
        }
    };

    public PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // Pull-to-refresh asks the host activity to refresh. With any other host nothing is
            // requested and the indicator is not reset here.
            if (getActivity() instanceof GroupMissionActivity) {
                ((GroupMissionActivity) getActivity()).refreshMissions(true);
            }
        }
    };

    private void deleteCourseAttachment(final int groupPosition, final int childPosition, final Attachment attachment) {
        ((SlideExpandableListView) missionListView.getRefreshableView()).hideSlideButtons();
        getLoaderManager().destroyLoader(LOADER_ID_COURSE);
        Bundle bd = new Bundle();
        // Only type-15 attachments send a delete request; for any other type the method just hides
        // the buttons. The row positions travel with the callbacks so that the reply can remove
        // the same child.
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse course = attachment.getAtt_chat_course();
            bd.putString("apiUrl", String.format(ApiUrls.groupSetDelUrl(), course.getAid(), 1));
            getLoaderManager().initLoader(LOADER_ID_COURSE, bd, new DeleteLoaderCallbacks(groupPosition, childPosition));
        }
    }

    private void openCreateMission() {
        // EditMissionActivity receives the mission list through CacheManager under the key data,
        // not through the Intent.
        CacheManager.getInstance().put("data", missionData);
        Intent intent = buildEditMissionIntent(0, 0, null);
        startActivityForResult(intent, REQUEST_ADD_MISSION);
    }

    /**
     * Builds the shared editor Intent. editMode is 0 for create, 1 for edit and 3 for add-to-group
     * as called here. The status extra is always 0, whatever this fragment's status is.
     */
    private Intent buildEditMissionIntent(int editMode, int position, MissionGroup missionGroup) {
        Bundle bd = new Bundle();
        bd.putInt("editMode", editMode);
        bd.putParcelable("groupInfo", group);
        bd.putInt("position", position);
        bd.putInt("status", 0);
        bd.putParcelable("group", missionGroup);
        bd.putInt("type", 1);
        Intent intent = new Intent(getActivity(), EditMissionActivity.class);
        intent.putExtras(bd);
        return intent;
    }

    private void openEditMission(Object o) {
        CacheManager.getInstance().put("data", missionData);
        // The Intent position is the flat index from findMissionPosition, which counts group rows
        // and children together.
        int position = findMissionPosition(o);
        Intent intent = buildEditMissionIntent(1, position, null);
        getActivity().startActivity(intent);
    }

    private void openChatCourseActivity(AttChatCourse course, int from) {
        Intent intent = new Intent(getActivity(), ChatCourseDetailActivity.class);
        Bundle bd = new Bundle();
        // from records the caller: 0 when opened from a list click and 2 when opened from the
        // detail action.
        bd.putInt("mode", 1);
        bd.putInt("from", from);
        bd.putString("aid", "" + course.getAid());
        intent.putExtras(bd);
        startFragment(intent);
    }

    private void openGroupAttachmentEditor(MissionGroup missionGroup, Attachment attachment) {
        ((SlideExpandableListView) missionListView.getRefreshableView()).hideSlideButtons();

        // The selected attachment is passed as a one-element list under attachments, alongside the
        // full mission data. The target group goes in the Intent.
        CacheManager.getInstance().put("data", missionData);
        List<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        CacheManager.getInstance().put("attachments", attachments);
        Intent intent = buildEditMissionIntent(3, 0, missionGroup);
        startActivityForResult(intent, REQUEST_EDIT_MISSION);
    }

    private void openAttachmentDetail(Attachment attachment) {
        // Only type-15 attachments open anything. Active type 35 goes to the chat course screen;
        // every other active type opens its curl in the web viewer.
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse course = attachment.getAtt_chat_course();
            if (course.getActiveType() == 35) {
                openChatCourseActivity(course, 2);
            } else {
                WebViewerParams params = new WebViewerParams();
                params.setUrl(course.getCurl());
                params.setUseClientTool(1);
                params.setToolbarType(2);
                Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
            }
        }
    }

    @Override
    public void confirmSubmitAttachment(final Attachment attachment) {
        if (attachment.getAttachmentType() == 15) {
            final AttChatCourse course = attachment.getAtt_chat_course();
            // With ishtml set to 1 and status 0, the page at sendurl is opened directly. No dialog
            // appears and no submit request is sent.
            if (course.getIshtml() == 1 && status == 0) {
                WebViewerParams params = new WebViewerParams();
                params.setUrl(course.getSendurl());
                params.setUseClientTool(1);
                params.setToolbarType(2);
                Intent intent = new Intent(context, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
                return;
            }
            // The dialog text depends on status: with 0 it asks whether to start and appends the
            // course's getTimeLongch text; otherwise it asks whether to end.
            String msg = status == 0 ? "确认开始此活动？\n" + course.getTimeLongch() : "确认结束此活动？";
            CustomerDialog dialog = new CustomerDialog(activity);
            dialog.setMessage(msg)
                    .setPositiveButton(com.gartetor.R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request runs only after the user confirms; cancel just closes
                            // the dialog.
                            submitAttachment(attachment);
                        }
                    }).setNegativeButton(com.gartetor.R.string.dialog_cancel_button, null);
            dialog.show();
        }
    }

    private void submitAttachment(Attachment attachment) {
        // Destroyed before init for the same reason as in loadMissions; a second submit replaces
        // the first one's loader.
        getLoaderManager().destroyLoader(LOADER_ID_SUBMIT);
        Bundle bd = new Bundle();
        if (attachment.getAttachmentType() == 15) {
            // Stored before the loader starts because DetailCompleteListener reads it on a
            // background thread.
            this.selectedAttachment = attachment;
            AttChatCourse course = attachment.getAtt_chat_course();
            HashMap<String, String> fields = new HashMap<>();
            fields.put("aid", "" + course.getAid());
            fields.put("uid", AccountManager.getInstance().getCurrentAccount().getPuid());
            fields.put("tuid", AccountManager.getInstance().getCurrentAccount().getUid());
            // The server status is one more than the fragment's status; for example, fragment
            // status 0 sends "1".
            fields.put("status", "" + (status + 1));
            fields.put("jurl", course.getUrl());
            fields.put("title", course.getTitle());
            fields.put("circleId", group.getId());
            fields.put("alogo", course.getLogo());
            // The form fields reach the loader through SubmitLoaderCallbacks, which adds them to
            // this Bundle as fieldsMap in onCreateLoader.
            bd.putString("apiUrl", ApiUrls.groupSetStatusUrl());
            getLoaderManager().initLoader(LOADER_ID_SUBMIT, bd, new SubmitLoaderCallbacks(fields));
        }
    }

    @Override
    public void confirmDeleteAttachment(final int groupPosition, final int childPosition, final Attachment attachment) {
        // The delete runs only after confirmation. The positions are captured now and used when
        // the reply arrives, so they point at the intended row only if missionData is unchanged in
        // between.
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage("确定删除此活动？")
                .setPositiveButton(com.gartetor.R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCourseAttachment(groupPosition, childPosition, attachment);
                    }
                }).setNegativeButton(com.gartetor.R.string.dialog_cancel_button, null);
        dialog.show();
    }

    private void handleAttachmentClick(Attachment attachment) {
        // Dispatches on the course's active type and the fragment status; attachments that are not
        // type 15 are ignored. The branch order matters: 35 with status 0 opens the chat course,
        // 17 and 5 act only when status is not 0, and 34 ignores status. Anything else, including
        // 35 with a nonzero status or 17 with status 0, opens the course url.
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse course = attachment.getAtt_chat_course();
            if (course.getActiveType() == 35 && status == 0) {
                openChatCourseActivity(course, 0);
            } else if (course.getActiveType() == 17 && status != 0) { // 直播
                String d = course.getExtraInfo();
                boolean isCanViewLink = true;
                // This local status shadows the fragment field for the rest of the live branch. It
                // holds the stream state from extraInfo and stays 0 when the JSON cannot be
                // parsed.
                int status = 0;
                try {
                    JSONObject json = new JSONObject(d);
                    status = json.optInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Gson gson = GsonProvider.get();
                HashMap<String, String> descriptionMap = course.getDescription();

                // The description map is serialised back to a JSON string. For any non-null Gson,
                // the instanceof test selects the NBSGsonInstrumentation call.
                String description = !(gson instanceof Gson) ? gson.toJson(descriptionMap) : NBSGsonInstrumentation.toJson(gson, descriptionMap);

                // An extra status of 1 or 3 skips the normal viewing path and sends the click to
                // the cast or JSON branches below. For example, status 2 or unparsable extra text
                // keeps isCanViewLink true.
                if (status == 1 || status == 3) {
                    isCanViewLink = false;
                }
                if (isCanViewLink) {
                    // An ifReview value of 1 shows a notice dialog instead of launching the
                    // stream.
                    if (course.getIfReview() == 1) {
                        CustomerDialog dialog = new CustomerDialog(getActivity());
                        dialog.setTitleText("此直播不支持回看")
                                .setPositiveButton(getString(com.gartetor.R.string.comment_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                    } else {
                        // While a cast session is active, launching is refused with a tip.
                        if (CastHelper.isActive()) {
                            CastHelper.showActiveTip(context);
                            return;
                        }
                        // The description text is parsed twice: JSONObject checks that it is valid
                        // JSON, then Gson maps the re-serialised text into LiveParams. Any failure
                        // is only printed, and nothing opens.
                        try {
                            JSONObject json = new JSONObject(description);
                            Gson gson2 = GsonProvider.get();
                            String jsonText = NBSJSONObjectInstrumentation.toString(json);
                            LiveParams params = !(gson2 instanceof Gson) ? gson2.fromJson(jsonText,
                                    LiveParams.class) : NBSGsonInstrumentation.fromJson(
                                    gson2, jsonText,
                                    LiveParams.class);
                            if (params == null) {
                                return;
                            }
                            // getIsYunShi equal to 1 uses the params-based launcher; otherwise the
                            // raw description string goes to openLiveDefault.
                            if (params.getIsYunShi() == 1) {
                                app.course.LiveLauncher.launchLive(context, params, course.getSubTitle());
                            } else {
                                LiveLauncher.openLiveDefault(context, description, course.getSubTitle());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (CastHelper.isActive()) {
                    if (CastHelper.getActiveType() == 1) {
                        LiveParams liveParams = course.getLiveParams(LiveParams.class);
                        if (liveParams == null) {
                            return;
                        }
                        if (liveParams.equals(LiveManager.getInstance().getLiveController().getLiveParams())) {
                            CustomerDialog dialog = new CustomerDialog(getContext());
                            dialog.setTitleText("此直播正在观看")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            dialog.show();
                        } else {
                            try {
                                LiveManager.getInstance().getLiveController().play(liveParams, course.getSubTitle());
                            } catch (LiveException e) {
                                // A playback failure is logged under live_tag and the click ends
                                // there.
                                Logger2.getLogger().e("live_tag", Log.getStackTraceString(e));
                            }
                        }
                    } else {
                        CastHelper.showActiveTip(context);
                    }
                } else {
                    // Blocked stream with no cast: parsing works as above, but when getIsYunShi is
                    // not 1 the description goes to openLiveFromJson instead of openLiveDefault.
                    try {
                        JSONObject json = new JSONObject(description);
                        Gson gson2 = GsonProvider.get();
                        String jsonText = NBSJSONObjectInstrumentation.toString(json);
                        LiveParams params = !(gson2 instanceof Gson) ? gson2.fromJson(jsonText,
                                LiveParams.class) : NBSGsonInstrumentation.fromJson(
                                gson2, jsonText,
                                LiveParams.class);
                        if (params == null) {
                            return;
                        }
                        if (params.getIsYunShi() == 1) {
                            app.course.LiveLauncher.launchLive(context, params, course.getSubTitle());
                        } else {
                            LiveLauncher.openLiveFromJson(context, description, course.getSubTitle());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (course.getActiveType() == 5 && status != 0) { // 话题
                try {
                    // topicId and groupId come from extraInfo. An empty extra does nothing, and
                    // optString passes a missing groupId on as an empty string.
                    String extra = course.getExtraInfo();
                    if (!StringUtils3.isEmpty(extra)) {
                        JSONObject json1 = new JSONObject(extra);
                        String topicId = json1.optString("topicId");
                        String gid = json1.optString("groupId");
                        // The request is rejected when topicId is blank, since Integer.valueOf
                        // needs it below.
                        if (StringUtils3.isBlank(topicId)) {
                            ToastUtils2.showToast(getActivity(), "小组id不能为空");
                            return;
                        }
                        TopicBodyFragment.start(getActivity(), gid, "", "", Integer.valueOf(topicId));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (course.getActiveType() == 34) {
                // optInt returns 0 when noticeId is missing or not numeric, so 0 is treated as no
                // notice and nothing opens.
                String d = course.getExtraInfo();
                if (StringUtils3.isEmpty(d)) {
                    return;
                }
                try {
                    int noticeId = new JSONObject(d).optInt("noticeId");
                    if (noticeId != 0) {
                        Intent intent = new Intent(getActivity(), NoticeBodyActivity.class);
                        Bundle bd = new Bundle();
                        bd.putInt("noticeId", noticeId);
                        intent.putExtras(bd);
                        getActivity().startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // The fallback opens the course url with client tool 2 and the viewer's default
                // toolbar.
                WebViewerParams params = new WebViewerParams();
                params.setUrl(course.getUrl());
                params.setUseClientTool(2);
                Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
            }
        }

    }

    /**
     * Computes the flat index of a group or attachment in the order the adapter lays out rows:
     * each group row counts one, followed by one per child. For example, with group A holding two
     * attachments and group B next, B gives 3 and A's second attachment gives 2. An object matched
     * nowhere, or of another type, gives the total row count.
     */
    private int findMissionPosition(Object obj) {
        MissionGroup group = null;
        Attachment attachment = null;
        if (obj instanceof MissionGroup) {
            group = (MissionGroup) obj;
        } else if (obj instanceof Attachment) {
            attachment = (Attachment) obj;
        }
        int position = 0;
        for (int i = 0; i < missionData.size(); i++) {
            // Groups are matched by reference and attachments by their course aid. The list
            // entries always have a course, because buildMissionData skips attachments without
            // one.
            if (group != null && group == missionData.get(i).getMissionGroup()) {
                return position;
            }
            position++;
            List<Attachment> list = missionData.get(i).getMissionList();
            if (list != null) {
                for (int j = 0; j < list.size(); j++) {
                    if (attachment != null && StringUtils3.isEqual(attachment.getAtt_chat_course().getAid(),
                            list.get(j).getAtt_chat_course().getAid())) {
                        return position;
                    }
                    position++;
                }
            }
        }
        return position;
    }

    /**
     * Groups each attachment under the MissionGroup whose id equals its course planId. For
     * example, groups g1 and g2 with attachments whose planIds are g2 and g9 give g1 an empty list
     * and g2 one attachment, and the g9 attachment is dropped. Every group gets a list, possibly
     * empty, and group order follows taskList.
     */
    private List<MissionListData> buildMissionData(List<Attachment> attachments, List<MissionGroup> missionGroups) {
        List<MissionListData> list = new ArrayList<>();
        for (MissionGroup mg : missionGroups) {
            MissionListData data = new MissionListData();
            data.setMissionGroup(mg);

            List<Attachment> tpList = new ArrayList<>();
            for (Attachment atta : attachments) {
                AttChatCourse course = atta.getAtt_chat_course();
                // Attachments without a chat course are skipped, so later code can call
                // getAtt_chat_course on list entries without a null check.
                if (course == null) {
                    continue;
                }
                if (StringUtils3.isEqual(mg.getId(), course.getPlanId())) {
                    tpList.add(atta);
                }
            }
            data.setMissionList(tpList);
            list.add(data);
        }

        return list;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the Activity as context before onCreateView runs, because initView and the loaders
        // need it.
        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(GroupMissionFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupMissionFragment", container);
        // With no container, no view is built and nothing loads; the tracing end call still runs
        // to close the begin call above.
        if (container == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(GroupMissionFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupMissionFragment");
            return null;
        }
        Bundle bd = getArguments();
        // The arguments must be present. group and status must be set before initView builds the
        // adapter and before loadMissions formats the URL.
        group = bd.getParcelable("groupInfo");
        status = bd.getInt("status");
        View view = inflater.inflate(R.layout.group_mission_list, container, false);
        initView(view);
        loadMissions();
        NBSFragmentSession.fragmentOnCreateViewEnd(GroupMissionFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupMissionFragment");
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Either editor returning RESULT_OK reloads the whole list; any other result leaves the
        // list as it is.
        if (requestCode == REQUEST_EDIT_MISSION || requestCode == REQUEST_ADD_MISSION) {
            if (resultCode == Activity.RESULT_OK) {
                loadMissions();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        // Tracing calls bracket super.onResume, as they do in the other lifecycle methods below.
        NBSFragmentSession.fragmentSessionResumeBegin(GroupMissionFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupMissionFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(GroupMissionFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupMissionFragment");
    }

    @Override
    public void onAttachmentDetailOpen(final int groupPosition, final int childPosition, final Attachment attachment) {
        ((SlideExpandableListView) missionListView.getRefreshableView()).hideSlideButtons();
        openAttachmentDetail(attachment);
    }

    @Override
    public void onAddAttachmentToGroup(final MissionGroup missionGroup, final Attachment selItem) {
        openGroupAttachmentEditor(missionGroup, selItem);
    }

    @Override
    public boolean onEditRequested(final Attachment attachment) {
        if (status == 0) {
            Object o = missionListView.getRefreshableView().getItemAtPosition(missionListView.getRefreshableView().getFirstVisiblePosition());
            openEditMission(o);
            return true;
        }
        return false;
    }


    @Override
    public void onAttachmentOpen(Attachment attachment) {
        handleAttachmentClick(attachment);
    }

    @Override
    public void onAttachmentSelectionChanged(Attachment attachment) {

    }

    /**
     * Handles the mission list request. MissionCompleteListener parses the JSON into
     * MissionListData in the background, so onLoadFinished only swaps the list in.
     */
    public class MissionLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader missionLoader = new DataLoader(context, args);
            missionLoader.setOnCompleteListener(new MissionCompleteListener());

            return missionLoader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result rs) {
            // Ends the pull-to-refresh animation whatever the outcome.
            missionListView.onRefreshComplete();

            // The loader is destroyed after each reply so that a later loadMissions always starts
            // a new one.
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            // Only status 1 is treated as success; any other status shows the reload view and
            // keeps the old rows.
            if (rs.getStatus() == 1) {
                List<MissionListData> data = (List<MissionListData>) rs.getData();
                missionData.clear();
                missionData.addAll(data);
                if (missionData != null) {
                    // Every group is expanded so that all children are visible after a load.
                    for (int i = 0; i < missionData.size(); i++) {
                        missionListView.getRefreshableView().expandGroup(i);
                    }
                    updateEmptyView();
                    adapter.notifyDataSetChanged();
                }
            } else {
                reloadView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Handles the delete reply, holding the group and child index of the row to remove.
     */
    public class DeleteLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public int groupPosition;
        public int childPosition;

        public DeleteLoaderCallbacks(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result rs) {
            getLoaderManager().destroyLoader(loader.getId());

            // On success the row is removed locally instead of reloading the list. Status 1 or 2
            // also posts a TopicListQuery on the default EventBus.
            if (rs.getStatus() == 1) {
                if (status == 1 || status == 2) {
                    EventBus.getDefault().post(new TopicListQuery());
                }

                (missionData.get(groupPosition)).getMissionList().remove(childPosition);
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader deleteLoader = new DataLoader(activity, args);
            // StatusCompleteListener fills only the status and message, which is all this reply
            // needs.
            deleteLoader.setOnCompleteListener(new StatusCompleteListener());

            return deleteLoader;
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    @NBSInstrumented
    public class SubmitLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        /**
         * Form fields for the status request, added to the loader's Bundle when it is created.
         */
        public HashMap<String, String> fields;

        public SubmitLoaderCallbacks(HashMap<String, String> fields) {
            this.fields = fields;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result rs) {
            getLoaderManager().destroyLoader(loader.getId());

            // On success a TopicListQuery is posted and the host's tab for the current status is
            // refreshed. The host must be a GroupMissionActivity, because the cast is unchecked.
            if (rs.getStatus() == 1) {
                EventBus.getDefault().post(new TopicListQuery());
                ((GroupMissionActivity) getActivity()).refreshTab(status);

                if (status == 0) {
                    // When the first group held exactly one mission, the list is reloaded and tab
                    // 1 is refreshed as well.
                    if (hasSingleMission()) {
                        loadMissions();
                        ((GroupMissionActivity) getActivity()).refreshTab(1);
                    }
                    new AttachmentSender(context);
                    AttChatCourse course = selectedAttachment.getAtt_chat_course();
                    List<Attachment> attList = new ArrayList<>();
                    // For type 27, the reply data is the jurl string stored by
                    // DetailCompleteListener, and it is opened in the web viewer.
                    if (course.getActiveType() == 27) {
                        String url = (String) rs.getData();
                        WebViewerParams params = new WebViewerParams();
                        params.setUrl(url);
                        params.setUseClientTool(1);
                        params.setToolbarType(2);
                        Intent intent = new Intent(context, WebAppViewerActivity.class);
                        intent.putExtra("webViewerParams", params);
                        startActivity(intent);
                    } else {
                        // For type 17, the reply data is the description JSON text, which is
                        // stored on the course as a map.
                        if (course.getActiveType() == 17) {
                            String description = (String) rs.getData();
                            Gson gson = GsonProvider.get();
                            HashMap<String, String> map = !(gson instanceof Gson) ? gson.fromJson(description,
                                    HashMap.class) : NBSGsonInstrumentation.fromJson(
                                    gson, description,
                                    HashMap.class);
                            course.setDescription(map);
                        } else if (course.getActiveType() == 5 ||
                                course.getActiveType() == 31) {
                            course.setSubTitle(course.getSubTitle());
                        } else {
                            String s = course.getSubTitle();
                            if (StringUtils3.isEmpty(s)) {
                                s += rs.getData();
                            }
                            course.setSubTitle(s);
                        }
                        // An ifSendMessage of 1 in extraInfo adds the attachment to attList;
                        // missing or bad extra text is only printed.
                        try {
                            String extra = course.getExtraInfo();
                            JSONObject json = new JSONObject(extra);
                            int ifSendMessage = json.optInt("ifSendMessage");
                            if (ifSendMessage == 1) {
                                selectedAttachment.setAtt_chat_course(course);
                                attList.add(selectedAttachment);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // After a type-17 start the stream opens at once. An active cast is handled as
                    // in handleAttachmentClick and then returns; otherwise the returned
                    // description is parsed into LiveParams and launched.
                    if (course.getActiveType() == 17) {
                        if (CastHelper.isActive()) {
                            if (CastHelper.getActiveType() == 1) {
                                LiveParams liveParams = course.getLiveParams(LiveParams.class);
                                if (liveParams == null) {
                                    return;
                                }
                                if (liveParams.equals(LiveManager.getInstance().getLiveController().getLiveParams())) {
                                    CustomerDialog dialog = new CustomerDialog(getContext());
                                    dialog.setTitleText("此直播正在观看")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    dialog.show();
                                } else {
                                    try {
                                        LiveManager.getInstance().getLiveController().play(liveParams, course.getSubTitle());
                                    } catch (LiveException e) {
                                        Logger2.getLogger().e("live_tag", Log.getStackTraceString(e));
                                    }
                                }
                            } else {
                                CastHelper.showActiveTip(context);
                            }
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject((String) rs.getData());
                            Gson gson = GsonProvider.get();
                            String jsonText = NBSJSONObjectInstrumentation.toString(json);
                            LiveParams params = !(gson instanceof Gson) ? gson.fromJson(jsonText,
                                    LiveParams.class) : NBSGsonInstrumentation.fromJson(
                                    gson, jsonText,
                                    LiveParams.class);
                            if (params == null) {
                                return;
                            }
                            if (params.getIsYunShi() == 1) {
                                app.course.LiveLauncher.launchLive(context, params, course.getSubTitle());
                            } else {
                                LiveLauncher.openLiveFromJson(context, (String) rs.getData(), course.getSubTitle());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            } else {
                // On failure, a message is shown with the text DetailCompleteListener took from
                // the messages key.
                ToastUtils2.showMessage(context, rs.getMessage());
            }
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Adds the form fields to the loader arguments under fieldsMap before the DataLoader
            // is built from them.
            args.putSerializable("fieldsMap", fields);
            DataLoader submitLoader = new DataLoader(context, args);
            submitLoader.setOnCompleteListener(new DetailCompleteListener());

            return submitLoader;
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Runs on the loader's background thread. It reads attachments from message and groups from
     * taskList, then replaces the Result's data with the grouped list. A blank reply or bad JSON
     * leaves the Result as the loader produced it.
     */
    @NBSInstrumented
    public class MissionCompleteListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result rs) {
            String data = rs.getRawData();

            if (StringUtils3.isBlank(data)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(data);
                int status = json.optInt("status");
                JSONArray attachArray = json.optJSONArray("message");
                JSONArray missionArray = json.optJSONArray("taskList");
                List<Attachment> attList = new ArrayList<>();
                List<MissionGroup> mgList = new ArrayList<>();
                if (attachArray != null) {
                    // parseAttachmentList receives the array's JSON text rather than the JSONArray
                    // itself.
                    attList = AttachmentParser.parseAttachmentList(!(attachArray instanceof JSONArray) ? attachArray.toString() : NBSJSONArrayInstrumentation.toString(attachArray));
                }
                if (missionArray != null) {
                    for (int i = 0; i < missionArray.length(); i++) {
                        JSONObject json2 = missionArray.getJSONObject(i);
                        Gson gson = GsonProvider.get();
                        // Each taskList entry is re-serialised and mapped by Gson into a
                        // MissionGroup, in server order.
                        MissionGroup missionGroup = !(gson instanceof Gson) ? gson.fromJson(!(json2 instanceof JSONObject) ? json2.toString() : NBSJSONObjectInstrumentation.toString(json2),
                                MissionGroup.class) : NBSGsonInstrumentation.fromJson(
                                gson,
                                !(json2 instanceof JSONObject) ? json2.toString() : NBSJSONObjectInstrumentation.toString(json2),
                                MissionGroup.class);
                        mgList.add(missionGroup);
                    }
                }
                // Both lists may be empty here; buildMissionData then returns an empty list, and
                // the UI shows the empty label.
                List<MissionListData> dataList = buildMissionData(attList, mgList);
                rs.setStatus(status);
                rs.setData(dataList);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Copies status and message from the delete reply; no data is set.
     */
    public class StatusCompleteListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result rs) {

            String data = rs.getRawData();

            if (StringUtils3.isBlank(data)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(data);
                int status = json.optInt("status");
                String message = json.optString("message");
                rs.setStatus(status);
                rs.setMessage(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the submit reply. The data it stores depends on the selected attachment's active type
     * and matches what SubmitLoaderCallbacks casts it to: description JSON text for 17, a parsed
     * infos object for 5 and 31, jurl for 27, and startTime for all others.
     */
    @NBSInstrumented
    public class DetailCompleteListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id,
                                           Result rs) {
            String data = rs.getRawData();
            if (StringUtils3.isBlank(data)) {
                return;
            }
            try {
                // Reads selectedAttachment, which submitAttachment sets before starting the
                // loader.
                AttChatCourse course = selectedAttachment.getAtt_chat_course();

                JSONObject json = new JSONObject(data);
                int status = json.optInt("status");
                // The message comes from the messages key; the fallback branch passes startTime as
                // the data.
                String message = json.optString("messages");
                String o = json.optString("startTime");

                rs.setStatus(status);
                rs.setMessage(message);

                if (course.getActiveType() == 17) {
                    JSONObject description = json.optJSONObject("description");
                    // A missing description yields null data.
                    rs.setData(description == null ? null : (description instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(description) : description.toString()));
                } else if (course.getActiveType() == 5 ||
                        course.getActiveType() == 31) {
                    JSONObject json2 = json.optJSONObject("infos");
                    rs.setData(AttachmentParser.fromJsonObject(json2));
                } else if (course.getActiveType() == 27) {
                    String jurl = json.optString("jurl");
                    rs.setData(jurl);
                } else {
                    rs.setData(o);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    // 判断第一个分组中是否只有一个任务
    private boolean hasSingleMission() {
        // Requires at least one loaded group; it is only called after a successful submit with
        // status 0.
        List<Attachment> list = missionData.get(0).getMissionList();

        return list != null && list.size() == 1;
    }

    /**
     * The empty label is shown when there are no groups or when every group has an empty or null
     * attachment list. For example, two groups with zero attachments each give a count of 0, so
     * the label shows.
     */
    private void updateEmptyView() {
        if (!missionData.isEmpty()) {
            int count = 0;
            for (MissionListData missionListData : missionData) {
                List<Attachment> attachmentList = missionListData.getMissionList();
                if (attachmentList != null && attachmentList.size() > 0) {
                    count += 1;
                }
            }
            if (count > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fragment tracing starts before super.onCreate and ends after it.
        NBSTraceEngine.startTracingInFragment(GroupMissionFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(GroupMissionFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(GroupMissionFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(GroupMissionFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupMissionFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(GroupMissionFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupMissionFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility hint is reported to the tracing session before the base class handles it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, GroupMissionFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
