/*
 * Builds a row of tappable labels for picking notice receivers. initView inflates a header layout
 * and keeps its two inner containers. The setData and setData2 overloads fill the first container
 * with one inflated item per label, and tapping an item passes that item's raw label string to the
 * registered OnHeaderClickListener. The two families differ only in the mapping that sets each
 * label's shown text: setData uses setLabelText and setData2 uses setContactsLabel. refreshLabels
 * runs setLabelText again over the texts already shown.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util2.StringUtils3;

import java.util.List;

/**
 * 发通知选择联系人的标签
 */
public class SelReceiverHeader extends LinearLayout {

    /**
     * Inflated with no parent, so its size comes from the params passed to addView in initView.
     */
    public View headerView;
    /**
     * Holds one item per label; each setData or setData2 call that gets past its early return
     * rebuilds it.
     */
    public LinearLayout itemContainer;
    /**
     * Found during initView; this class hands it out through getLlheader2 and does nothing else
     * with it.
     */
    public LinearLayout header2Layout;
    public OnHeaderClickListener clickListener;
    /**
     * Kept from initView so getResString can resolve strings.
     */
    public Context context;

    public SelReceiverHeader(Context context) {
        super(context);
        initView(context);
    }

    public SelReceiverHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SelReceiverHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // With a null root, the layout's own root params are dropped. The view gets match-parent
        // width and wrap-content height from the params below.
        headerView = LayoutInflater.from(context).inflate(R.layout.header_sel_receiver, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(headerView, params);
        itemContainer = (LinearLayout) headerView.findViewById(R.id.llheader1);
        header2Layout = (LinearLayout) headerView.findViewById(R.id.llheader2);
    }

    public LinearLayout getLlheader2(){
        return header2Layout;
    }

    /**
     * Resolves through the context saved in initView, so it uses that context's resources.
     */
    private String getResString(int stringId) {
        return context.getString(stringId);
    }

    /**
     * Re-applies the localized string when the label equals one of the known resource strings. An
     * unmatched label is shown as given.
     */
    public void setLabelText(String label, TextView tvLabel) {
        // Branches are tried in order and stop at the first match. Each matching branch looks up
        // the resource twice, once to compare and once to set. A label equal to the MyContacts
        // string fails the first two checks and is set by the third.
        if (StringUtils3.isEqual(getResString(R.string.pcenter_message_SendWeChat_SelectGroup), label)) {
            tvLabel.setText(getResString(R.string.pcenter_message_SendWeChat_SelectGroup));
        } else if (StringUtils3.isEqual(getResString(R.string.pcenter_message_SendWeChat_OrganizationContacts), label)) {
            tvLabel.setText(getResString(R.string.pcenter_message_SendWeChat_OrganizationContacts));
        } else if (StringUtils3.isEqual(getResString(R.string.pcenter_message_SendWeChat_MyContacts), label)) {
            tvLabel.setText(getResString(R.string.pcenter_message_SendWeChat_MyContacts));
        } else if (StringUtils3.isEqual(getResString(R.string.pcenter_message_SendWeChat_myclass), label)) {
            tvLabel.setText(getResString(R.string.pcenter_message_SendWeChat_myclass));
        } else if (StringUtils3.isEqual(getResString(R.string.pcenter_message_SendWeChat_MyFriends), label)) {
            tvLabel.setText(getResString(R.string.pcenter_message_SendWeChat_MyFriends));
        } else if (StringUtils3.isEqual(getResString(R.string.pcenter_notes_group_addmember_MyGrouChat), label)) {
            tvLabel.setText(getResString(R.string.pcenter_notes_group_addmember_MyGrouChat));
        } else if (StringUtils3.isEqual(getResString(R.string.pcenter_message_my_Persongroup), label)) {
            tvLabel.setText(getResString(R.string.pcenter_message_my_Persongroup));
        } else if (StringUtils3.isEqual(getResString(R.string.pcenter_message_my_attention), label)) {
            tvLabel.setText(getResString(R.string.pcenter_message_my_attention));
        } else if (StringUtils3.isEqual(getResString(R.string.pcenter_message_attention_my), label)) {
            tvLabel.setText(getResString(R.string.pcenter_message_attention_my));
        } else if (StringUtils3.isEqual(getResString(R.string.pcenter_message_SendWeChat_SelectGroup_gl), label)) {
            tvLabel.setText(getResString(R.string.pcenter_message_SendWeChat_SelectGroup_gl));
        } else if (StringUtils3.isEqual(getResString(R.string.pcenter_message_SendWeChat_myclass_gl), label)) {
            tvLabel.setText(getResString(R.string.pcenter_message_SendWeChat_myclass_gl));
        } else if (StringUtils3.isEqual(getResString(R.string.pcenter_message_root_contacts), label)) {
            tvLabel.setText(getResString(R.string.pcenter_message_root_contacts));
        }else if (StringUtils3.isEqual(getResString(R.string.pcenter_contents_myCourse), label)) {
            tvLabel.setText(getResString(R.string.pcenter_contents_myCourse));
        }else if (StringUtils3.isEqual(getResString(R.string.pcenter_message_root_jointeam), label)) {
            tvLabel.setText(getResString(R.string.pcenter_message_root_jointeam));
        } else {
            tvLabel.setText(label);
        }
    }

    /**
     * Receives the raw label string the item was built from, not the TextView's text.
     */
    public interface OnHeaderClickListener {
        void onHeaderClick(final String headerName);
    }

    public OnHeaderClickListener getOnHeaderClickListener(){
        return clickListener;
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        clickListener = listener;
    }

    /**
     * A null array returns at once. An empty array still clears the container, leaving it empty.
     */
    public void setData(final String[] headerList) {
        if (headerList == null) return;
        itemContainer.removeAllViews();
        for (final String label : headerList) {
            // Each item is inflated without a parent, its icon is hidden, and its text is set
            // through the mapping. Its click handler forwards the label captured from the loop.
            View headerItem = LayoutInflater.from(getContext()).inflate(R.layout.sel_receiver_item, null);
            TextView tvLabel = (TextView) headerItem.findViewById(R.id.tvName);
            View icon = headerItem.findViewById(R.id.iv_icon);
            icon.setVisibility(GONE);
            setLabelText(label, tvLabel);
            headerItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The listener is read at click time, so one registered after setData still
                    // receives clicks.
                    if (clickListener != null) {
                        clickListener.onHeaderClick(label);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            itemContainer.addView(headerItem);
        }
    }

    public void setData(final List<String> headerList) {
        // Unlike the array overload, an empty list returns before clearing, so the previous items
        // stay on screen.
        if (headerList == null || headerList.isEmpty()) return;
        itemContainer.removeAllViews();
        for (final String label : headerList) {
            View headerItem = LayoutInflater.from(getContext()).inflate(R.layout.sel_receiver_item, null);
            TextView tvLabel = (TextView) headerItem.findViewById(R.id.tvName);
            View icon = headerItem.findViewById(R.id.iv_icon);
            icon.setVisibility(GONE);
            setLabelText(label, tvLabel);
            headerItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (clickListener != null) {
                        clickListener.onHeaderClick(label);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            itemContainer.addView(headerItem);
        }
    }

    /**
     * Same as the list form of setData, but each item's text goes through setContactsLabel. An
     * empty list keeps the old items.
     */
    public void setData2(final List<String> headerList) {
        if (headerList == null || headerList.isEmpty()) return;
        itemContainer.removeAllViews();
        for (final String label : headerList) {
            View headerItem = LayoutInflater.from(getContext()).inflate(R.layout.sel_receiver_item, null);
            TextView tvLabel = (TextView) headerItem.findViewById(R.id.tvName);
            View icon = headerItem.findViewById(R.id.iv_icon);
            icon.setVisibility(GONE);
            setContactsLabel(label, tvLabel);
            headerItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (clickListener != null) {
                        clickListener.onHeaderClick(label);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            itemContainer.addView(headerItem);
        }
    }

    public void setData2(final String[] headerList) {
        // A null array returns. An empty array clears the container.
        if (headerList == null) return;
        itemContainer.removeAllViews();
        for (final String label : headerList) {
            View headerItem = LayoutInflater.from(getContext()).inflate(R.layout.sel_receiver_item, null);
            TextView tvLabel = (TextView) headerItem.findViewById(R.id.tvName);
            View icon = headerItem.findViewById(R.id.iv_icon);
            icon.setVisibility(GONE);
            setContactsLabel(label, tvLabel);
            headerItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (clickListener != null) {
                        clickListener.onHeaderClick(label);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            itemContainer.addView(headerItem);
        }
    }

    /**
     * Uses the same first-match scheme as setLabelText over a different set of strings. It checks
     * the myGroup and myChat strings, and leaves out SelectGroup, MyGrouChat and myclass_gl. A
     * label that matches nothing is shown unchanged.
     */
    public void setContactsLabel(String label, TextView tvLabel) {
        if (StringUtils3.isEqual(getResString(R.string.pcenter_contents_myGroup), label)) {
            tvLabel.setText(getResString(R.string.pcenter_contents_myGroup));
        } else if (StringUtils3.isEqual(getResString(R.string.pcenter_message_SendWeChat_OrganizationContacts), label)) {
            tvLabel.setText(getResString(R.string.pcenter_message_SendWeChat_OrganizationContacts));
        } else if (StringUtils3.isEqual(getResString(R.string.pcenter_message_SendWeChat_MyContacts), label)) {
            tvLabel.setText(getResString(R.string.pcenter_message_SendWeChat_MyContacts));
        } else if (StringUtils3.isEqual(getResString(R.string.pcenter_message_SendWeChat_myclass), label)) {
            tvLabel.setText(getResString(R.string.pcenter_message_SendWeChat_myclass));
        } else if (StringUtils3.isEqual(getResString(R.string.pcenter_message_SendWeChat_MyFriends), label)) {
            tvLabel.setText(getResString(R.string.pcenter_message_SendWeChat_MyFriends));
        } else if (StringUtils3.isEqual(getResString(R.string.pcenter_contents_myChat), label)) {
            tvLabel.setText(getResString(R.string.pcenter_contents_myChat));
        } else if (StringUtils3.isEqual(getResString(R.string.pcenter_message_my_Persongroup), label)) {
            tvLabel.setText(getResString(R.string.pcenter_message_my_Persongroup));
        } else if (StringUtils3.isEqual(getResString(R.string.pcenter_message_my_attention), label)) {
            tvLabel.setText(getResString(R.string.pcenter_message_my_attention));
        } else if (StringUtils3.isEqual(getResString(R.string.pcenter_message_attention_my), label)) {
            tvLabel.setText(getResString(R.string.pcenter_message_attention_my));
        } else if (StringUtils3.isEqual(getResString(R.string.pcenter_message_SendWeChat_SelectGroup_gl), label)) {
            tvLabel.setText(getResString(R.string.pcenter_message_SendWeChat_SelectGroup_gl));
        } else if (StringUtils3.isEqual(getResString(R.string.pcenter_contents_myCourse), label)) {
            tvLabel.setText(getResString(R.string.pcenter_contents_myCourse));
        } else if (StringUtils3.isEqual(getResString(R.string.pcenter_message_root_contacts), label)) {
            tvLabel.setText(getResString(R.string.pcenter_message_root_contacts));
        } else if (StringUtils3.isEqual(getResString(R.string.pcenter_contents_myCourse), label)) {
            tvLabel.setText(getResString(R.string.pcenter_contents_myCourse));
        } else if (StringUtils3.isEqual(getResString(R.string.pcenter_message_root_jointeam), label)) {
            tvLabel.setText(getResString(R.string.pcenter_message_root_jointeam));
        } else {
            tvLabel.setText(label);
        }
    }
    /**
     * For each item it finds tvName and skips items with no such view or with empty text. It then
     * runs setLabelText on the current text, even for items first built by setData2. Each child is
     * cast to ViewGroup, so the item layout's root must be a ViewGroup.
     */
    public void refreshLabels(){
        if(itemContainer != null){
            ViewGroup vgItem = null;
            TextView tvName = null;
            for (int i = 0;i < itemContainer.getChildCount();i++){
                vgItem = (ViewGroup) itemContainer.getChildAt(i);
                if(vgItem == null) continue;
                tvName = (TextView) vgItem.findViewById(R.id.tvName);
                if(tvName == null) continue;
                String strName = tvName.getText().toString();
                if(StringUtils3.isEmpty(strName)) continue;
                setLabelText(strName,tvName);
            }
        }
    }
}
