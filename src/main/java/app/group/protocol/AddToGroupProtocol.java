/*
 * Handles the page's CLIENT_ADDTO_GROUP request by parsing a Group from the JSON params, joining
 * it through GroupJoinHelper unless it is already marked joined, and returning the outcome as JSON
 * to the page's callback. handle registers groupListener on the GroupSelectorLauncher singleton,
 * and destory clears it, so the two calls bracket the protocol's use. The parsed group is kept in
 * a field because the join reports back later and sendJoinResult reads it then. Both the helper
 * callback and the chooser listener send a loaded result the same way: they hide the loading view,
 * then call sendJoinResult.
 */
package app.group.protocol;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.group.listing.GroupSelectorLauncher;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import group.topic.detail.ChooserAction;
import group.topic.detail.GroupJoinHelper;

import java.util.List;

import org.json.JSONObject;

@Protocol(name = "CLIENT_ADDTO_GROUP")
public class AddToGroupProtocol extends BaseProtocol {
    /**
     * Request code handed to GroupJoinHelper.create together with the activity and the loader
     * manager.
     */
    public static final int REQUEST_CODE = 65365;

    /**
     * Taken from the activity's support loader manager, which is why the constructor needs a
     * FragmentActivity rather than a plain Activity.
     */
    public LoaderManager loaderManager;
    /**
     * Holds the last group parsed in handle, so the asynchronous join callbacks can still read it
     * when they fire.
     */
    public Group group;

    public AddToGroupProtocol(FragmentActivity activity, WebClient client) {
        super(activity, client);
        loaderManager = activity.getSupportLoaderManager();
    }

    @Override
    public void handle(String params) {
        // Empty params return before the listener is registered, so in that case destory has
        // nothing of this call's to clear.
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        // Registered before parsing, so the listener stays set even when the JSON below fails to
        // parse.
        GroupSelectorLauncher.getInstance().setSelectListener(groupListener);
        try {
            JSONObject json = new JSONObject(params);
            // optString gives "" for a missing key, so a request without groupInfo stops here
            // without a reply.
            String groupInfo = json.optString("groupInfo");
            if (StringUtils3.isEmpty(groupInfo)) {
                return;
            }
            // groupInfo is itself a JSON string that Gson maps onto Group; any parse failure lands
            // in the catch below.
            group = GsonProvider.get().fromJson(groupInfo, Group.class);

            joinGroup();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void joinGroup(){
        // A missing group or id, or a status_join of 1, skips the join entirely, and no result is
        // sent to the page.
        if (group != null && group.getId() != null && group.getStatus_join() != 1){
            GroupJoinHelper groupJoinHelper = GroupJoinHelper.create(activity, group, loaderManager, REQUEST_CODE);
            groupJoinHelper.setCallback(new GroupJoinHelper.GroupJoinCallback() {
                @Override
                public void onStart() {
                    // The loading view shown here is hidden only in the onDataLoaded paths, so a
                    // join that ends without loaded data leaves it showing.
                    client.showLoading("正在加入小组...");
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess() {

                }

                @Override
                public void onDataLoaded(TData<String> result) {
                    client.hideLoading();
                    sendJoinResult(group, result);
                }

                @Override
                public void onTextAction(String errorMsg) {

                }
            });


            // The chooser is anchored to the root view of the activity's content view.
            groupJoinHelper.startJoin(
                    activity.getWindow().getDecorView().findViewById(android.R.id.content).getRootView(),
                    new ChooserAction.ChooserListener() {
                        @Override
                        public void onRequestStart() {

                        }

                        @Override
                        public void onDataLoaded(TData<String> result) {
                            // Drops the result when the client is gone or the activity is
                            // finishing, so neither the loading view nor the callback is touched
                            // after teardown.
                            if (client == null || getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            client.hideLoading();
                            sendJoinResult(group, result);
                        }

                        @Override
                        public void onMessage(String path) {

                        }

                        @Override
                        public void onGroupAction(Group g, String message) {

                        }

                        @Override
                        public void onEmpty() {

                        }
                    });
        }
    }


    @Override
    public void destory() {
        super.destory();
        // Clears the singleton's listener so the launcher no longer refers to this protocol once
        // it is torn down.
        GroupSelectorLauncher.getInstance().clearSelectListener();
    }

    public GroupSelectorLauncher.GroupSelectListener groupListener = new GroupSelectorLauncher.GroupSelectListener() {
        @Override
        public void onGroupsSelected(List<Group> groups) {
            if (!groups.isEmpty() && groups.get(0).getIsFolder() == 1) {
                groups.get(0).getId();
            }
        }

        @Override
        public void onTopicsSelected(List<Group> group, List<Topic> topics1, List<TopicFolder> topicFolders, List<Group> subGroups) {
            if (!group.isEmpty() && group.get(0).getIsFolder() == 1) {
                group.get(0).getId();
            }
        }
    };

    /**
     * Always writes "result"; a result of 1 adds the success message, the group id, the current
     * account's puid and, when non-empty, bbsid, while any other code adds only the error message
     * as resultMsg. For example, result 1 with an empty bbsid yields result, resultMsg, groupId
     * and puid only.
     */
    private void sendJoinResult(Group group, TData<String> result) {
        try {
            JSONObject json = new JSONObject();
            int resultCode = result.getResult();
            json.put("result", result.getResult());
            if (resultCode == 1) {
                json.put("resultMsg", result.getMsg());
                json.put("groupId", group.getId());
                json.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
                if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
                    json.put("bbsid", group.getBbsid());
                }
            } else {
                json.put("resultMsg", result.getErrorMsg());
            }
            client.invokeCallback(callbackId, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
