/*
 * Renders a meeting note attachment as a card, showing an icon chosen by note type, a title,
 * optional subtitle and source text, and a remove button. bindData takes the attachment stored by
 * the base class and fills the inflated child views. Its source text gets keyword highlighting,
 * computed by a recursive case-insensitive search. The card is wired to three actions: tapping the
 * source opens a chat with the note's user, the remove button notifies the base class's listeners,
 * and tapping the card hands the attachment to the operation callback.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.bean.CardInfo;
import com.elnoren.mobile.attachment.model.MeetingNote;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.attachment.AttachmentManagerHolder;
import app.base2.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class AttachmentMeetingNote extends AttachmentView {

    public RoundedImageView logoView;
    public View meetingNoteView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView groupView;
    public ImageView removeView;
    public ViewGroup contentContainer;

    public AttachmentMeetingNote(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentMeetingNote(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this FrameLayout. The
     * lookups that follow rely on that, and every field is ready before bindData runs.
     */
    public AttachmentMeetingNote(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_meeting_note, this, true);
        meetingNoteView = findViewById(R.id.meeting_note);
        logoView = (RoundedImageView) findViewById(R.id.iv_logo);
        titleView = (TextView) findViewById(R.id.tv_title);
        subtitleView = (TextView) findViewById(R.id.tv_subtitle);
        groupView = (TextView) findViewById(R.id.tvGroup);
        removeView = (ImageView) findViewById(R.id.iv_remove);
        contentContainer = (ViewGroup) findViewById(R.id.llContentContainer);
    }

    @Override
    public void bindData() {
        // With no attachment or no card info, reset drops listeners and click handlers so the view
        // keeps no actions from earlier data. This check does not cover the meeting note object
        // read below.
        if (attachment == null || attachment.getCardInfo() == null) {
            reset();
            return;
        }
        CardInfo cardInfo = attachment.getCardInfo();
        final MeetingNote meetingNote = attachment.getAtt_meeting_note();
        // A note type of 2 selects the meeting note icon, and every other value falls back to the
        // comment icon.
        if (meetingNote.getNotetype()==2) {
            logoView.setImageResource(R.drawable.lib_attachment_icon_meeting_note);
        }else {
            logoView.setImageResource(R.drawable.lib_attachment_icon_meeting_comment);
        }
        titleView.setText(meetingNote.getTitle());
        // The subtitle is hidden when the content is null, empty or whitespace only. Making it
        // visible again in the other branch matters when a view is rebound.
        if(StringUtils2.isBlank(cardInfo.getContent())){
            subtitleView.setVisibility(View.GONE);
        }else{
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(cardInfo.getContent());
        }
        if (StringUtils2.isBlank(cardInfo.getSource())) {
            groupView.setVisibility(View.GONE);
        } else {
            groupView.setVisibility(View.VISIBLE);
            // The span is built on the source text. highlightKeyword then colours each
            // case-insensitive occurrence of the source key.
            SpannableString s = new SpannableString(cardInfo.getSource());
            s = highlightKeyword(cardInfo.getSource(), cardInfo.getSourcekey(), s);
            groupView.setText(s);
            groupView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    chatWithUser(meetingNote);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        // Only the editable status shows the remove button. In the other branch the button's
        // handler is cleared as well as hidden, so a rebound view cannot fire a stale removal.
        if (status == STATUS_EDITABLE) {
            removeView.setVisibility(View.VISIBLE);
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    notifyListeners();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            removeView.setVisibility(View.GONE);
            removeView.setOnClickListener(null);
        }
        // This must run after the remove button's visibility is set, because the right margin
        // depends on that visibility.
        adjustMargin(removeView, contentContainer);
        setupClickListener();
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    /**
     * A new listener replaces any earlier one on each bind. It reads operationCallback when the
     * tap happens, so a callback set after binding still takes effect.
     */
    private void setupClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (operationCallback != null) {
                    operationCallback.onOperation(attachment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * The URL argument is empty and only the note's user id is passed to the manager.
     */
    private void chatWithUser(MeetingNote meetingNote) {
        AttachmentManagerHolder.getManager().openActivityByUrl(getContext(), "", meetingNote.getUserid());
    }

    /**
     * Content that is null is treated as empty, so the search gets no matches. An empty keyword
     * returns the given spannable unchanged.
     */
    private SpannableString highlightKeyword(String content, String keyword, SpannableString spannableString) {
        String Content = content;
        List<Integer> indexList = new ArrayList<Integer>();
        if (Content == null) {
            Content = "";
        }
        if (StringUtils2.isEmpty(keyword)) {//关键字为空则不需要设置内容
            return spannableString;
        }
        // Indexes are found in the upper-cased text with spaces stripped from the keyword, so each
        // span covers the length of the stripped keyword.
        int keywordLength = keyword.replaceAll(" ", "").length();
        findKeywordIndexes(Content, keyword, 0, indexList);
        for (Integer index : indexList) {
            // All matches share one fixed blue colour. Each span gets a new object because one
            // span instance can only cover one range.
            ForegroundColorSpan foreSpan0 = new ForegroundColorSpan(Color.parseColor("#FF0099FF"));
            spannableString.setSpan(foreSpan0,
                    index, index + keywordLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置局部颜色标题
        }
        return spannableString;
    }

    /**
     * Finds every start index of the keyword in the text. The keyword has spaces removed, and both
     * strings are compared in upper case. Each recursive call searches from location + 1, so
     * overlapping matches count: "AAA" with "aa" gives [0, 1]. For "Team meet MEETING" and "meet",
     * the searches find 5 and 10, then get -1. Recursion also stops when a match starts at the
     * last character. The results are appended to the indexList passed in, and that same list is
     * returned.
     */
    public static List<Integer> findKeywordIndexes(String originalStr, String keyword, int fromIndex, List<Integer> indexList) {
        int originalLength = originalStr.length();
        keyword = keyword.replaceAll(" ", "");
        keyword = keyword.toUpperCase();
        originalStr = originalStr.toUpperCase();
        int location = originalStr.indexOf(keyword, fromIndex);
        if (location >= 0) {//location为-1 说明没有下一个相关关键字
            indexList.add(location);
        }
        if (location < 0 || location == originalLength - 1) {
            return indexList;
        }
        return findKeywordIndexes(originalStr, keyword, location + 1, indexList);
    }
}
