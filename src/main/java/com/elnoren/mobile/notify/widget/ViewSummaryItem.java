/*
 * Renders one summary note as a list row inflated from item_notice, showing its update time, a
 * derived title and a line of receiver names. setNote is the entry point: it sets the visibility
 * of each optional part, fills the texts, shifts the container with a negative margin and rebinds
 * the delete click to the given note. setNote reads keyword and choiceMode, so setKeyword and
 * setChoiceModel must be called before it to take effect.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;

import app.common.util.tools.DensityUtil;
import app.json.GsonFactory;
import app.base2.util.StringUtils2;
import app.image3.TimeFormatter2;
import app.image3.TextHighlighter;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewSummaryItem extends LinearLayout {

    public Context         context;
    public LayoutInflater  inflater;

    public CheckBox        selectedBox;
    public GroupAvatar     avatar;
    public TextView        nameView;
    public TextView        contentView;
    public TextView        searchContentView;
    public TextView        unreadView;
    public TextView        timeView;
    public TextView        topTagView;

    public ImageView       signView;
    public TextView        unreadCountView;
    public TextView        deleteView;
    public TextView        recallView; // 撤回
    public TextView        stickView; // 置顶
    public TextView        readView;   // 标记为已读
    public TextView        moveView;   // 移动到

    public LinearLayout    rewardLayout;
    public TextView        rewardUserNameView;
    public TextView        subjectNameView;
    public TextView        rewardMoneyView;
    public TextView        rewardTimeView;

    /**
     * When true, the checkbox is shown and delete clicks are ignored.
     */
    public boolean         choiceMode;

    public LinearLayout    itemContainer;

    public View bodyView;

    /**
     * A non-empty keyword replaces the content-based fallback title with a fixed placeholder.
     */
    public String      keyword;

    public int         from;

    public interface DeleteItemListener {
        void onDelete(Note note);
    }

    public DeleteItemListener deleteItemListener;

    public ViewSummaryItem(Context context) {
        super(context);
        initViews(context);
    }

    public ViewSummaryItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Looks up every child once; item_notice must contain all these ids, including the four reward
     * views inside vReward.
     */
    private void initViews(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_notice, this);
        avatar = findViewById(R.id.iv_icon);
        itemContainer = findViewById(R.id.itemContainer);
        nameView = findViewById(R.id.tvName);
        topTagView = findViewById(R.id.tv_top);
        timeView = findViewById(R.id.tvTime);
        contentView = findViewById(R.id.tvContent);
        searchContentView = findViewById(R.id.search_content);
        unreadView = findViewById(R.id.tvUnread);
        deleteView = findViewById(R.id.tvDelete);
        recallView = findViewById(R.id.tvRecall);
        stickView = findViewById(R.id.tvStick);
        unreadCountView= findViewById(R.id.tv_unread_count);
        bodyView = findViewById(R.id.vNoticeBody);
        signView = findViewById(R.id.iv_sign);
        selectedBox = findViewById(R.id.cb_selected);
        moveView = findViewById(R.id.tvMove);
        readView = findViewById(R.id.tvRead);

        rewardLayout = findViewById(R.id.vReward);
        rewardUserNameView = rewardLayout.findViewById(R.id.tvRewardUserName);
        subjectNameView = rewardLayout.findViewById(R.id.tvSubjectName);
        rewardMoneyView = rewardLayout.findViewById(R.id.tvRewardMoney);
        rewardTimeView = rewardLayout.findViewById(R.id.tvRewardTime);

        avatar.applyStyle(1);
    }

    public void setChoiceModel(boolean isChoice) {
        choiceMode = isChoice;
    }

    /**
     * Delete is the only action button left visible; the negative right margin of 56dp plus 1
     * pixel lets the container extend past the row's right edge by that amount.
     */
    private void adjustLayout() {
        LinearLayout.LayoutParams params = (LayoutParams) itemContainer.getLayoutParams();
        stickView.setVisibility(View.GONE);
        recallView.setVisibility(View.GONE);
        moveView.setVisibility(View.GONE);
        deleteView.setVisibility(View.VISIBLE);
        params.rightMargin = -DensityUtil.dp2px(context, 56) - 1;
        itemContainer.setLayoutParams(params);
    }

    /**
     * Every optional part gets an explicit visibility, so the row's look depends only on this call
     * and choiceMode.
     */
    public void setNote(Note note) {

        if (choiceMode) {
            selectedBox.setVisibility(View.VISIBLE);
        } else {
            selectedBox.setVisibility(View.GONE);
        }

        unreadCountView.setVisibility(View.GONE);
        rewardLayout.setVisibility(View.GONE);
        bodyView.setVisibility(View.VISIBLE);

        timeView.setText(TimeFormatter2.formatRelativeDateTime(note.getUpdateTime(), context));
        String title = trimTitle(note);
        TextHighlighter.setText(nameView, title);

        contentView.setVisibility(View.VISIBLE);
        unreadView.setVisibility(View.GONE);
        avatar.setImageResource(R.drawable.icon_summary);
        StringBuilder builder = new StringBuilder();
        // The content line is shown only when at least one type 1 receiver name was found; a null
        // or empty result hides it.
        String receivers = extractReceiverNames(note.getExtension());
        if (!TextUtils.isEmpty(receivers)) {
            builder.append(context.getString(R.string.pcenter_message_Tosomeone_d)).append(receivers);
            contentView.setText(builder.toString());
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
        }

        unreadCountView.setVisibility(View.GONE);

        adjustLayout();
        topTagView.setVisibility(View.GONE);
        signView.setVisibility(View.GONE);

        // Rebinds the delete click so that it refers to this note.
        setListener(note);
    }

    /**
     * Chooses the title in this order: the trimmed title if it has any non-whitespace; otherwise a
     * fixed placeholder when a keyword is set; otherwise the trimmed content; otherwise an image
     * label, an attachment label or an unnamed label.
     */
    private String trimTitle(Note note) {
        String title = "";
        if (isBlank(note.getTitle())) {
            if(!TextUtils.isEmpty(keyword)){
                title = "无标题";
            }else{
                if (!isBlank(note.getContent())) {
                    title = note.getContent().trim();
                } else {
                    // && binds tighter than ||, so images count when the list is non-empty, or
                    // when the string form is non-empty and is neither "[]" nor "null".
                    if (note.getImgs() != null && !note.getImgs().isEmpty() || !TextUtils.isEmpty(note.getImgsStr()) && !"[]".equals(note.getImgsStr()) && !"null".equals(note.getImgsStr())) {
                        title = "【图片】";
                    } else if (!TextUtils.isEmpty(note.getAttachments()) && !"[]".equals(note.getAttachments())) {
                        title = "【附件】";
                    } else {
                        title = "【未命名】";
                    }
                }
            }
        } else {
            title = note.getTitle().trim();
        }

        return title;
    }

    /**
     * True for null, empty or whitespace-only text, for example "  \n".
     */
    private boolean isBlank(String text) {
        return (text == null || text.length() == 0 || !Pattern.compile("\\S")
                .matcher(text)
                .find());
    }

    /**
     * Reads the receiveParams string from the extension JSON, parses it as a list and joins the
     * names of type 1 entries with "、". Example: entries (type 1, A), (type 2, B), (type 1, C)
     * give "A、C". Returns null for empty input, a missing field, an empty list or malformed JSON,
     * and an empty string when no entry has type 1.
     */
    private String extractReceiverNames(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        try {
            JSONObject obj = new JSONObject(jsonStr);
            String receiver = obj.optString("receiveParams");
            if (TextUtils.isEmpty(receiver)) {
                return null;
            }

            ArrayList<NoticePersonnelInfo> personnelInfos = (ArrayList<NoticePersonnelInfo>) GsonFactory.fromJson(
                    receiver,
                    new TypeToken<ArrayList<NoticePersonnelInfo>>() {
                    }.getType());

            if (StringUtils2.isEmpty(personnelInfos)) {
                return null;
            }

            StringBuilder names = new StringBuilder();
            for (NoticePersonnelInfo info : personnelInfos) {
                if (info.getType() == 1) {
                    names.append(info.getName()).append("、");
                }
            }

            // Removes the trailing separator, which is a single character.
            if (names.length() > 0) {
                names.deleteCharAt(names.length() - 1);
            }


            return names.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void setListener(Note note) {
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps within the fast-click window are ignored, and deletion is blocked
                // in choice mode.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (deleteItemListener != null && !choiceMode) {
                    deleteItemListener.onDelete(note);
                }
            }
        });
    }

    public void setDeleteItemListener(DeleteItemListener deleteItemListener) {
        this.deleteItemListener = deleteItemListener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}
