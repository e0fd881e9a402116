/*
 * Popup listing call applicants in a RecyclerView, with a count label and a close button. The
 * constructor inflates the content before sizing the window, because initPopup measures that
 * content. showAtAnchor later uses the measured size to place the popup above the anchor.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.course.agora.CallApplyAdapter;

import java.util.List;

public class LessonCallApplyPopup extends PopupWindow {

    public Context context;
    public View contentView;
    public TextView countView;

    public int popupWidth;
    public int popupHeight;

    public CallApplyAdapter adapter;

    public LessonCallApplyPopup(Context context, CallApplyAdapter.CallApplyClickListener listener) {
        super(context);
        this.context = context;
        initContent(listener);
        initPopup();
    }

    private void initContent(CallApplyAdapter.CallApplyClickListener listener) {
        contentView = View.inflate(context, R.layout.popup_lesson_call_apply, null);
        setContentView(contentView);
        countView = contentView.findViewById(R.id.tv_apply_count);
        RecyclerView rvApplyList = contentView.findViewById(R.id.rv_apply_list);
        rvApplyList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CallApplyAdapter(context);
        adapter.setClickListener(listener);
        rvApplyList.setAdapter(adapter);
        contentView.findViewById(R.id.iv_close).setOnClickListener(view -> dismiss());
    }

    public void showAtAnchor(View anchor) {
        int anchorLocation[] = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        // Places the popup's left edge half its measured width left of the anchor's left edge,
        // with its bottom at the anchor's top. For example, an anchor at (300, 800) with a 200×400
        // measurement shows the popup at (200, 400).
        showAtLocation(anchor, Gravity.NO_GRAVITY, anchorLocation[0] - popupWidth/2 , anchorLocation[1] - popupHeight);
    }

    private void initPopup() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        ColorDrawable backgroundDrawable = new ColorDrawable(context.getResources().getColor(android.R.color.white));
        setBackgroundDrawable(null);
        setOutsideTouchable(true);

        // Measured once, unconstrained, at construction before any applicants are set, so later
        // list changes do not update popupWidth or popupHeight.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupHeight = contentView.getMeasuredHeight();
        popupWidth = contentView.getMeasuredWidth();
    }

    public void setApplicants(List<ContactPersonInfo> list) {
        if (adapter != null) {
            adapter.setContacts(list);
        }
        // A null or empty list clears the count; otherwise it shows as (n), e.g. (3).
        if (list != null && list.size() > 0) {
            countView.setText("(" + list.size() + ")");
        } else {
            countView.setText("");
        }
    }
}
