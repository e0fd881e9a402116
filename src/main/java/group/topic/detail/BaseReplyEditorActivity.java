/*
 * Hosts a reply editor fragment inside an activity and turns its callbacks into overridable hooks.
 * onCreate picks the keyboard mode from the "args" extra, inflates the layout, creates the
 * AttachmentManager and finds the loading views. A subclass then calls setupReplyFragment, which
 * places a ReplyEditorFragment wired to fragmentListener. Plain submits reach onReplyPrepared and
 * menu submits reach the abstract onReplySubmit. On every finish the fragment's current content is
 * handed to saveDraft before the activity closes. Back presses are sent through the fragment when
 * there is one.
 */
package group.topic.detail;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.google.gson.Gson;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.attachment.menu.AttachmentManager;
import app.list.KeyboardAwareActivity;
import app.group.recyclebin.ReplyEditorFragment;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 回复编辑基类：管理ReplyEditorFragment
 */
public abstract class BaseReplyEditorActivity extends KeyboardAwareActivity {

    public static final int MAX_IMAGE_WIDTH = 1920;

    /**
     * Null until setupReplyFragment runs. onPublishFailed and onPublishSucceeded use it without a
     * null check, so it must be set before they are called.
     */
    public ReplyEditorFragment replyFragment;
    public AttachmentManager statusBarHelper;

    /**
     * Assigned in initViews from onCreate, so showLoading and hideLoading need onCreate to have
     * run with a layout holding these ids.
     */
    public View loadingView;
    public TextView loadingText;

    private void initViews() {
        loadingView = findViewById(R.id.viewLoading);
        loadingText = findViewById(R.id.tvLoading);
    }

    /**
     * Reads a JSON array of strings into AlbumItems, keeping their order. Strings accepted by
     * StringUtils3.isHttpUrl become server items with mediaUrl set; any other non-empty string
     * becomes a mediaPath. For example, a three-element array whose middle element is "" yields
     * two items. A parse failure is caught and logged, and the method returns the items built so
     * far, which is an empty list when fromJson itself fails.
     */
    public List<AlbumItem> parseAlbumItems(String images) {
        List<AlbumItem> imageList = new ArrayList<>();
        if (!StringUtils3.isEmpty(images)) {
            try {
                Gson gson = GsonProvider.getGson();
                // The anonymous TypeToken subclass keeps the List<String> generic type at runtime,
                // which Gson needs because of type erasure.
                Type type = new TypeToken<List<String>>() {

                }.getType();
                List<String> imageUrlList = gson.fromJson(images, type);
                if (imageUrlList != null && !imageUrlList.isEmpty()) {
                    for (String imageUrl : imageUrlList) {
                        if (StringUtils3.isEmpty(imageUrl)) {
                            continue;
                        }

                        AlbumItem item = new AlbumItem();
                        if (StringUtils3.isHttpUrl(imageUrl)) {
                            item.setFromServer(true);
                            item.setMediaUrl(imageUrl);
                        } else {
                            item.setMediaPath(imageUrl);
                        }
                        imageList.add(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imageList;
    }

    /**
     * Default hook that does nothing, called by fragmentListener.onSubmit. Subclasses override it
     * to act on a plain submit.
     */
    public void onReplyPrepared(String replyContent,
                                String toInfo,
                                List<AtToInfo> atToInfoList,
                                List<AlbumItem> imageList,
                                List<Attachment> attachmentList) {
        // no-op
    }

    /**
     * Reached through fragmentListener.onSubmitWithMenuType, with the fragment's menuId passed
     * through unchanged.
     */
    public abstract void onReplySubmit(int menuId,
                                       String replyContent,
                                       String toInfo,
                                       List<AtToInfo> atToInfoList,
                                       List<AlbumItem> imageList,
                                       List<Attachment> attachmentList);

    /**
     * Every TopicImage becomes a server-side AlbumItem carrying its image URL, in the same order.
     * A null list gives an empty list.
     */
    public List<AlbumItem> convertTopicImages(List<TopicImage> images) {
        List<AlbumItem> imageList = new ArrayList<>();
        if (images == null) {
            return imageList;
        }
        for (TopicImage img : images) {
            AlbumItem item = new AlbumItem();
            item.setFromServer(true);
            item.setMediaUrl(img.getImgUrl());
            imageList.add(item);
        }
        return imageList;
    }

    public void onImagesChanged(String replyContent,
                                List<AlbumItem> imageList) {
        // no-op
    }

    /**
     * Called from finish with the fragment's content, or with empty strings and an empty list when
     * no fragment is attached. The default keeps nothing.
     */
    public void saveDraft(String replyContent,
                          String toInfo,
                          List<AlbumItem> imageList) {
        // no-op
    }

    /**
     * Compares the two lists by index, using only mediaUrl and mediaPath, so order matters and
     * fromServer is ignored. For example, [A, B] against [B, A] returns false. Two null lists
     * count as equal, and one null list counts as different.
     */
    public boolean isSameAlbumList(List<AlbumItem> list1, List<AlbumItem> list2) {
        if (list1 == null && list2 == null) {
            return true;
        }

        if (list1 == null || list2 == null) {
            return false;
        }

        if (list1.size() != list2.size()) {
            return false;
        }

        for (int i = 0; i < list1.size(); i++) {
            AlbumItem item1 = list1.get(i);
            AlbumItem item2 = list2.get(i);
            if (!StringUtils3.equals(item1.getMediaUrl(), item2.getMediaUrl())) {
                return false;
            }
            if (!StringUtils3.equals(item1.getMediaPath(), item2.getMediaPath())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reopens the keyboard, but only while the fragment is attached.
     */
    public void showReplyKeyboard() {
        if (replyFragment != null && replyFragment.isAdded()) {
            replyFragment.showKeyboard();
        }
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.note_repley_isending);
    }

    public void onPublishFailed(String message) {
        // Calls enableSubmit on the fragment before the optional toast. An empty message shows no
        // toast.
        replyFragment.enableSubmit();
        if (!StringUtils3.isEmpty(message)) {
            ToastUtils2.show(this, message);
        }
    }

    public void onPublishSucceeded(String message) {
        // On success the fragment's input is cleared. The toast again depends on the message being
        // non-empty.
        replyFragment.clearInput();
        if (!StringUtils3.isEmpty(message)) {
            ToastUtils2.show(this, message);
        }
    }

    /**
     * Sets RESULT_CANCELED before finish, which still passes the current content to saveDraft.
     */
    public void cancelEditing() {
        hideKeyboard2();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Created with the activity, so it already exists when setupReplyFragment hands it to the
     * fragment.
     */
    public ReplyEditorFragment.ReplySubmitListener fragmentListener =
            new ReplyEditorFragment.ReplySubmitListener() {

                @Override
                public void onSubmit(String replyContent,
                                     String toInfo,
                                     List<AtToInfo> atToInfoList,
                                     List<AlbumItem> imageList,
                                     List<Attachment> attachmentList) {
                    onReplyPrepared(replyContent, toInfo, atToInfoList, imageList, attachmentList);
                }

                @Override
                public void onSubmitWithMenuType(int menuId,
                                                 String replyContent,
                                                 String toInfo,
                                                 List<AtToInfo> atToInfoList,
                                                 List<AlbumItem> imageList,
                                                 List<Attachment> attachmentList) {
                    onReplySubmit(menuId, replyContent, toInfo, atToInfoList, imageList, attachmentList);
                }
            };

    /**
     * Must run after onCreate's setContentView, because the transaction puts the fragment into the
     * flReplyEditor container of that layout. Calling it again replaces both the shown fragment
     * and the replyFragment field.
     */
    public void setupReplyFragment(Bundle args) {
        replyFragment = ReplyEditorFragment.newInstance(args);
        replyFragment.setReplySubmitListener(fragmentListener);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.flReplyEditor, replyFragment)
                .commit();
    }

    public boolean isEditingReply() {
        return false;
    }

    @Override
    public void finish() {
        // The keyboard is hidden before the activity closes.
        hideKeyboard2();

        String replyContent = "";
        String toInfo = "";
        List<AlbumItem> imageList = new ArrayList<>();
        // Content is read only from an attached fragment. Otherwise saveDraft receives empty
        // strings and an empty list.
        if (replyFragment != null && replyFragment.isAdded()) {
            replyContent = replyFragment.getReplyContent();
            toInfo = replyFragment.getAtToNameJson();
            imageList = replyFragment.getSelectedImages();
        }

        saveDraft(replyContent, toInfo, imageList);

        super.finish();
        // Passing 0, 0 turns off the closing animation for this finish.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here. With a fragment present the activity does not finish
        // itself; closing is left to callbackWithContent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (replyFragment != null) {
                replyFragment.callbackWithContent();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getBaseStatusBarColor() {
        return 0xFFA2A4A2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The soft input mode is set before super.onCreate and setContentView. inputType defaults
        // to 0 when the "args" bundle is missing. Values 1 and 3 start with the keyboard hidden
        // and any other value starts with it visible; both use resize mode.
        Bundle bundle = getIntent().getBundleExtra("args");
        int inputType = 0;
        if (bundle != null) {
            inputType = bundle.getInt("inputType");
        }
        if (inputType == 1 || inputType == 3) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                            | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                            | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_editor);

        statusBarHelper = new AttachmentManager(this);

        // Runs after setContentView, since findViewById needs the inflated layout.
        initViews();
    }

}
