/*
 * Lets the user edit a group's name, introduction and logo, starting from the Group parcelable
 * passed under the "group" argument. initView fills the form and installs watchers that cap the
 * name at 16 characters and the introduction at 200. The save button runs submitChanges, which
 * sends only the changed text through a DataLoader keyed by groupLoaderId and uploads a picked
 * image through TopicListViewModel. The flags infoSaveDone and logoSaveDone start true and are
 * cleared when their request starts. Whichever success handler runs last returns the updated group
 * to the activity with RESULT_OK and finishes it, while a failed text save shows a toast and
 * leaves the screen open.
 */
package group.topic.detail;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.android.file.UriFile;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupImage;
import com.elnoren.mobile.group.LearningCommunity;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.group.viewmodel.TopicListViewModel;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.view.ViewUtils2;
import app.attachment.videoupload.GroupChatInfoManager;
import app.api.ApiUrls;
import app.util2.ToastUtils2;
import app.base2.util.StringUtils2;
import app.util2.StringUtils3;
import app.cache.store.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@NBSInstrumented
public class GroupNameEditFragment extends AvatarPickerFragment implements View.OnClickListener {
    /**
     * Loader ids for the text update and the logo; onCreateLoader and onLoadFinished branch on
     * these values.
     */
    public static final int groupLoaderId = 6;
    public static final int logoLoaderId = 65456;
    public TextView titleView;
    public EditText nameEdit;
    public Activity activity;
    public Button leftButton;
    public int maxNameLength = 16;
    public Button rightButton;
    public LoaderManager loaderManager;
    public Bundle arguments;
    public Group group;
    public GroupAvatar avatarView;
    public View avatarLayout;
    /**
     * Trimmed edits from the last save. submitChanges nulls each one that matches the group, and
     * onLoadFinished copies only the non-null values back into group.
     */
    public String newName;
    public String newIntroduce;
    public InputMethodManager inputMethodManager;
    public EditText introduceEdit;
    public ImageView introduceClearButton;
    public View progressView;
    public ImageView nameClearButton;
    /**
     * Image chosen in the avatar picker and not yet uploaded; when it is non-null, save uploads it
     * even if the text is unchanged.
     */
    public Uri pendingImageUri;
    /**
     * Completion flags for the two save requests. Both start true, so a save that sends only one
     * request can finish as soon as that one succeeds; each is set false when its request starts
     * and true when its result arrives.
     */
    public boolean infoSaveDone = true;
    public boolean logoSaveDone = true;
    public TopicListViewModel viewModel;
    public NBSTraceUnit traceUnit;
    /**
     * Both loader ids get the same treatment: the result is handed to DataParser.parseResultStatus
     * in the loader's background callback. Other ids are ignored.
     */
    public DataLoader.OnCompleteListener loadListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case groupLoaderId:
                    DataParser.parseResultStatus(context, result);
                    break;
                case logoLoaderId:
                    DataParser.parseResultStatus(context, result);
                    break;
            }
        }
    };

    // Builds a GroupImage for the logo URL, taking its size from the first two query parameters
    private GroupImage downloadAndCrop(String url) {
        // A null or empty URL yields no image, so callers leave the group's logo as it was.
        if (StringUtils3.isEmpty(url)) return null;
        int width;
        int height = 1024;
        GroupImage groupImg = new GroupImage();
        // Takes everything from the last '?' on, so the URL is expected to contain one. For
        // x.png?w=300&h=200 this gives "?w=300&h=200", which is split into "?w=300" and "h=200".
        String argStr = url.substring(url.lastIndexOf("?"));
        String[] args = argStr.split("&");
        String val;
        String[] sp;
        if (argStr != null) {
            if (args.length > 0) {
                // Only the value after '=' is used, not the key, so the first parameter is always
                // read as the width: "?w=300" gives 300. A missing or empty value falls back to
                // 1024, and a non-numeric one throws NumberFormatException to the caller.
                sp = args[0].split("=");
                if (sp != null && sp.length > 1) {
                    val = sp[1];
                    if (!StringUtils3.isEmpty(val)) {
                        width = Integer.parseInt(val);
                    } else {
                        width = 1024;
                    }
                } else {
                    width = 1024;
                }
            } else {
                width = 1024;
            }
            // The second parameter, if present with a value, gives the height ("h=200" gives 200);
            // otherwise height keeps its 1024 default.
            if (args.length > 1) {
                sp = args[1].split("=");
                if (sp != null && sp.length > 1) {
                    val = sp[1];
                    if (!StringUtils3.isEmpty(val)) {
                        height = Integer.parseInt(val);
                    }
                }
            }
        } else {
            width = height;
        }
        // Full image and thumbnail get the same URL and the same size.
        groupImg.setImgUrl(url);
        groupImg.setWidth(width);
        groupImg.setHeight(height);
        groupImg.setLitimg(url);
        groupImg.setLitWidth(width);
        groupImg.setLitHeight(height);
        return groupImg;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the host activity, loader manager and input method service; hideKeyboard, the
        // loaders and the toasts all depend on these being set here.
        this.activity = activity;
        loaderManager = getLoaderManager();
        inputMethodManager = (InputMethodManager) this.activity.getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(GroupNameEditFragment.class.getName(),
                "com.elnoren.mobile.group.ui.GroupNameEditFragment", container);
        View parentView = inflater.inflate(R.layout.fragment_group_edite, container,
                false);
        // Without arguments or a "group" entry, group stays null: the form starts empty and the
        // save button only shows an error toast.
        arguments = getArguments();
        if (arguments != null) {
            group = arguments.getParcelable("group");
        }
        // The view model is scoped to this fragment and is used only by uploadPendingImage.
        viewModel = ViewModelProviders.of(this).get(TopicListViewModel.class);
        initView(parentView);
        NBSFragmentSession.fragmentOnCreateViewEnd(GroupNameEditFragment.class.getName(),
                "com.elnoren.mobile.group.ui.GroupNameEditFragment");
        return parentView;
    }

    private void initView(View view) {
        titleView = view.findViewById(com.elnoren.ocr.R.id.tvTitle);
        titleView.setText("修改小组信息");
        nameEdit = view.findViewById(R.id.editGroupName);
        // The name field takes the initial focus, which is why the introduction's clear button is
        // forced hidden at the end of this method.
        nameEdit.requestFocus();
        nameClearButton = view.findViewById(R.id.iv_delete);
        nameClearButton.setOnClickListener(this);
        leftButton = view.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        rightButton = view.findViewById(R.id.btnRight);
        rightButton.setText(R.string.btn_right_save);
        rightButton.setTextColor(getResources().getColor(com.gartetor.R.color.user_change_btn));
        rightButton.setTextSize(16);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        progressView = view.findViewById(R.id.pbWait);
        progressView.setVisibility(View.GONE);
        introduceEdit = view.findViewById(R.id.groupIntroduct);
        avatarLayout = view.findViewById(R.id.rlAvatar);
        avatarLayout.setOnClickListener(this);
        avatarView = view.findViewById(R.id.ivAvatar);
        avatarView.setImageResource(R.drawable.default_group_head);
        introduceClearButton = view.findViewById(R.id.ivIntroductlear);
        introduceClearButton.setOnClickListener(this);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String content = editable.toString().trim();
                //限制输入字符
                if (content.length() > 16) {
                    // Writing the text back re-enters this watcher, but the new text is exactly 16
                    // characters, so it stops there; the cursor is then moved to the end. Example:
                    // typing a 17th character keeps the first 16 and shows the limit toast.
                    // Because content is trimmed first, outer spaces are also dropped when this
                    // cuts.
                    nameEdit.setText(content.substring(0, 16));
                    nameEdit.setSelection(16);
                    ToastUtils2.show(activity,
                            String.format(getString(R.string.group_interduce_message),
                                    16));
                }
                // A blank name hides the clear button. Non-blank text shows it only if it was
                // GONE, which leaves an INVISIBLE state set by the focus listener untouched.
                if (StringUtils2.isBlank(content)) {
                    nameClearButton.setVisibility(View.GONE);
                } else {
                    if (nameClearButton.getVisibility() == View.GONE) {
                        nameClearButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        introduceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before,
                                      int count) {
                // The introduction is capped in onTextChanged rather than afterTextChanged. The
                // setText below re-enters this method with 200 characters, so the cut happens only
                // once.
                String content = s.toString().trim();
                //限制输入字符
                if (content.length() > 200) {
                    introduceEdit.setText(content.substring(0, 200));
                    introduceEdit.setSelection(200);

                    ToastUtils2.show(activity,
                            String.format(getString(R.string.group_interduce_message),
                                    200));
                }
                // Blank text hides the clear button as INVISIBLE; the VISIBLE branch acts only
                // when the button is GONE.
                if (StringUtils2.isBlank(content)) {
                    introduceClearButton.setVisibility(View.INVISIBLE);
                } else {
                    if (introduceClearButton.getVisibility() == View.GONE) {
                        introduceClearButton.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });
        // Filling the fields fires the watchers above, so a stored name over 16 characters is cut
        // and the toast shown right away; the cursor is then put after the name.
        if (group != null) {
            nameEdit.setText(group.getName());
            nameEdit.setSelection(nameEdit.getText().length());
            if (!StringUtils3.isEmpty(group.getIntroduce())) {
                introduceEdit.setText(group.getIntroduce());
            }
            updateLogoDisplay();
        }
        // Focus overrides the watchers: the focused field shows its clear button even when it is
        // empty, and losing focus hides it.
        nameEdit.setOnFocusChangeListener((v, hasFocus) -> {
            ViewUtils2.setVisibility((View) nameClearButton, hasFocus ? View.VISIBLE : View.INVISIBLE);
        });
        introduceEdit.setOnFocusChangeListener((v, hasFocus) -> {
            ViewUtils2.setVisibility((View) introduceClearButton, hasFocus ? View.VISIBLE : View.INVISIBLE);
        });
        // Starts hidden because the name field holds the initial focus.
        introduceClearButton.setVisibility(View.INVISIBLE);
    }

    private void updateLogoDisplay() {
        // Prefers the logo thumbnail URL and falls back to the group's photo list. Callers must
        // ensure group is not null.
        if (group.getLogo_img() != null) {
            avatarView.setImage(group.getLogo_img().getLitimg());
        } else {
            avatarView.setImage(group.getPhotoList());
        }
    }

    @Override
    public void onClick(View view) {
        // Every path leaves through onClickEventExit, including the early return below, so the
        // instrumentation enter and exit calls stay paired.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (view.equals(leftButton)) {
            hideKeyboard();
            // Back closes without saving and without setting a result.
            activity.finish();
        } else if (view.equals(rightButton)) {
            if (null == group) {
                ToastUtils2.show(activity, "获取小组信息失败");
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            hideKeyboard();
            submitChanges();
        } else if (view.equals(nameClearButton)) {
            nameEdit.setText("");
        } else if (view.equals(avatarLayout)) {
            hideKeyboard();
            // Passes the current logo thumbnail, or null when there is none, to the avatar picker options.
            showAvatarOptions(group != null && group.getLogo_img() != null
                    ? group.getLogo_img().getLitimg() : null);
        } else if (view.equals(introduceClearButton)) {
            introduceEdit.setText("");
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void submitChanges() {
        // Both inputs are trimmed before comparing, and a null introduction counts as empty, so
        // adding or removing only outer spaces is not a change.
        newName = nameEdit.getText().toString().trim();
        newIntroduce = introduceEdit.getText().toString().trim();
        String oldIntroduce = group.getIntroduce() == null ? "" : group.getIntroduce();
        boolean nameNotChanged = StringUtils3.isEqual(newName, group.getName());
        boolean introduceNotChanged = StringUtils3.isEqual(newIntroduce, oldIntroduce);
        // Nothing to save: close at once without an activity result.
        if (nameNotChanged && introduceNotChanged && pendingImageUri == null) {
            hideKeyboard();
            activity.finish();
            return;
        }
        // Checked after the no-change case, so an unchanged group is never blocked here. A blank
        // name stops both the text save and any image upload.
        if (StringUtils2.isBlank(newName)) {
            ToastUtils2.show(activity, "小组名不能为空");
            return;
        }
        // Unchanged fields become null, so they are neither sent nor copied back in
        // onLoadFinished. Example: if only the introduction is edited, name is null and the
        // request carries just introduce.
        if (nameNotChanged) {
            newName = null;
        }
        if (introduceNotChanged) {
            newIntroduce = null;
        }
        // Text and image requests can run at the same time; the flags decide which completion
        // finishes the activity.
        if (newName != null || newIntroduce != null) submitGroupInfo(newName, newIntroduce);
        if (pendingImageUri != null) uploadPendingImage();
    }

    private void submitGroupInfo(String name, String introduce) {
        // Clearing the flag before the request starts makes a logo result that arrives first wait
        // for this one.
        infoSaveDone = false;
        // Destroying any earlier loader with this id makes initLoader below create a new loader
        // with the new arguments instead of reusing the old loader and its result.
        loaderManager.destroyLoader(groupLoaderId);
        progressView.setVisibility(View.VISIBLE);
        Bundle data = new Bundle();
        ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // The group is addressed by bbsid when it has one, otherwise by id.
        if (group != null) {
            if (!TextUtils.isEmpty(group.getBbsid())) {
                String bbsid = group.getBbsid();
                nvps.add(new BasicNameValuePair("bbsid", bbsid));
            } else {
                nvps.add(new BasicNameValuePair("id", group.getId()));
            }
        }
        if (name != null) {
            nvps.add(new BasicNameValuePair("name", name));
        }
        if (introduce != null) {
            nvps.add(new BasicNameValuePair("introduce", introduce));
        }
        // The current account's puid is always appended, and the whole list is encoded into the
        // request URL by ApiUrls.updateCircleUrl.
        nvps.add(new BasicNameValuePair("puid", AccountManager.getInstance().getCurrentAccount().getPuid()));
        data.putString("apiUrl", ApiUrls.updateCircleUrl(nvps));
        // Uses the no-argument callbacks, so fieldsMap and filesMap stay null; they are read only
        // for logoLoaderId.
        loaderManager.initLoader(groupLoaderId, data, new GroupEditLoaderCallbacks());
    }

    private void uploadPendingImage() {
        // The upload goes through the view model, not a loader; logoLoaderId is only destroyed
        // here.
        logoSaveDone = false;
        loaderManager.destroyLoader(logoLoaderId);
        progressView.setVisibility(View.VISIBLE);
        // Empty string when the group has no bbsid; group.getId() is passed to the upload as well.
        String bbsid = group != null && !TextUtils.isEmpty(group.getBbsid()) ? group.getBbsid() : "";
        // Two-step chain: the picked Uri is first turned into a File asynchronously, then that
        // file is uploaded. Both observers are tied to this fragment's lifecycle.
        UriFile.factory().createLoader()
                .loadUriFile(getContext(), pendingImageUri)
                .observe(this, file -> viewModel.uploadLogo(getContext(), file, bbsid, group.getId()));
        viewModel.getUploadResult().observe(this, this::onSaveResult);
    }

    private void onSaveResult(@Nullable Result result) {
        // Marks the logo done before parsing, so a malformed or empty response still lets the
        // screen finish once the text save is done.
        logoSaveDone = true;
        try {
            // Expects a response shaped like {"data":{"logo":url}}. Any failure here, including a
            // null result, is caught and ignored, which leaves the old logo in group.
            JSONObject response = new JSONObject(result.getRawData());
            JSONObject dataObj = response.optJSONObject("data");
            String logoUrl = dataObj.getString("logo");
            GroupImage image = downloadAndCrop(logoUrl);
            if (image != null) {
                // The new logo is set on the local group and passed to GroupManager.updateGroup.
                // The merge callback copies only the logo from its second group into its first and
                // returns false when the first is null.
                group.setLogo_img(image);
                GroupManager.getInstance(activity).updateGroup(activity, group, new GroupManager.GroupMergeCallback() {
                    @Override
                    public boolean merge(Group g, Group gf) {
                        if (g != null) {
                            g.setLogo_img(gf.getLogo_img());
                            return true;
                        }
                        return false;
                    }
                });
            }
        } catch (Exception e) {
        }

        // Finishes only when the text save has also succeeded. The edited group is returned under
        // the extra "data", a Bundle holding "group".
        if (infoSaveDone && logoSaveDone) {
            Intent data = new Intent();
            Bundle bd = new Bundle();
            bd.putParcelable("group", group);
            data.putExtra("data", bd);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    /**
     * LoaderManager callbacks for the save requests. The two-argument constructor carries form
     * fields and files for the logo loader; the no-argument one leaves both maps null.
     */
    public class GroupEditLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public HashMap<String, String> fieldsMap;
        public HashMap<String, File> filesMap;

        public GroupEditLoaderCallbacks(HashMap<String, String> fieldsMap, HashMap<String, File> filesMap) {
            this.fieldsMap = fieldsMap;
            this.filesMap = filesMap;
        }

        public GroupEditLoaderCallbacks() {
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = null;
            // Any id other than the two known ones yields a null loader.
            if (id == groupLoaderId) {
                loader = new DataLoader(activity, args);
                loader.setOnCompleteListener(loadListener);
            } else if (id == logoLoaderId) {
                // The maps are added to the same args Bundle that was passed to initLoader, before
                // the loader is built.
                args.putSerializable("fieldsMap", fieldsMap);
                args.putSerializable("filesMap", filesMap);
                loader = new DataLoader(activity, args);
                loader.setOnCompleteListener(loadListener);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int loaderId = loader.getId();
            // Destroys the finished loader so its cached result is not delivered again, and hides
            // the progress view whatever the outcome.
            loaderManager.destroyLoader(loaderId);
            progressView.setVisibility(View.GONE);
            // Status 1 means success. Any other status shows the server message or a fixed
            // fallback and leaves the flags unchanged, so the screen stays open for another try.
            if (result.getStatus() == 1) {
                if (loaderId == groupLoaderId) {
                    infoSaveDone = true;
                    // Only the fields that were sent are copied back, since unchanged ones were
                    // nulled in submitChanges.
                    if (newName != null)
                        group.setName(newName);
                    if (newIntroduce != null)
                        group.setIntroduce(newIntroduce);
                    boolean isBranch = false;
                    // The group counts as a branch if any extended item has type 6; that marker is
                    // passed to GroupChatInfoManager together with the new name.
                    List<LearningCommunity> learningCommunities = group.getExtendItem();
                    if (learningCommunities != null) {
                        for (LearningCommunity l : learningCommunities) {
                            int type = l.getType();
                            Logger2.getLogger().log("l = " + l.toString());
                            if (type == 6) {
                                isBranch = true;
                                break;
                            }
                        }
                    }
                    GroupChatInfoManager.getInstance(activity).updateGroupChatInfo(group.getId(), group.getName(), isBranch ? "6" : "");
                    ToastUtils2.show(activity, result.getMessage());
                } else if (loaderId == logoLoaderId) {
                    // Parses the logo response the same way onSaveResult does.
                    logoSaveDone = true;
                    try {
                        JSONObject response = new JSONObject(result.getRawData());
                        JSONObject dataObj = response.optJSONObject("data");
                        String logoUrl = dataObj.getString("logo");
                        GroupImage image = downloadAndCrop(logoUrl);
                        if (image != null) {
                            group.setLogo_img(image);
                            GroupManager.getInstance(activity).updateGroup(activity, group, new GroupManager.GroupMergeCallback() {
                                @Override
                                public boolean merge(Group g, Group gf) {
                                    if (g != null) {
                                        g.setLogo_img(gf.getLogo_img());
                                        return true;
                                    }
                                    return false;
                                }
                            });
                        }
                    } catch (Exception e) {
                    }
                }
                // Same completion rule as in onSaveResult: the last successful request returns the
                // group and closes the screen.
                if (infoSaveDone && logoSaveDone) {
                    Intent data = new Intent();
                    Bundle bd = new Bundle();
                    bd.putParcelable("group", group);
                    data.putExtra("data", bd);
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }
            } else {
                String message = result.getMessage();
                if (StringUtils3.isEmpty(message)) {
                    message = "抱歉，小组信息修改失败~~(>_<)~~，请稍后再试";
                }
                ToastUtils2.show(activity, message);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    public void hideKeyboard() {
        // Uses the name field's window token, which hides the keyboard for the window that both
        // fields share. It needs inputMethodManager to be set in onAttach.
        inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    public void handleSelectedUri(Uri uri) {
        // A null Uri leaves the preview as it was.
        if (uri == null) {
            return;
        }

        avatarView.setImage(uri);
    }

    @Override
    public void onImageSelected(Uri uri) {
        handleSelectedUri(uri);
        // Stored even when null, so a null selection drops any earlier pick and save then skips
        // the upload.
        pendingImageUri = uri;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // This and the lifecycle overrides below only wrap the superclass calls with
        // performance-tracing session calls; they change no fragment state.
        NBSTraceEngine.startTracingInFragment(GroupNameEditFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(GroupNameEditFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(GroupNameEditFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(GroupNameEditFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupNameEditFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(GroupNameEditFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupNameEditFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(GroupNameEditFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupNameEditFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(GroupNameEditFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupNameEditFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, GroupNameEditFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
