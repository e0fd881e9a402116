package app.contacts.person;

import android.content.Context;
import android.view.View;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.widget.PersonItemView;

/**
 * 关注列表数据适配器：在联系人列表上加关注按钮。<br/>
 * follower 为 1 时是我关注的人，按钮显示“已关注”；否则是关注我的人，互相关注时显示“互相关注”，
 * 其他人按 defaultState 显示。选择模式下不显示关注按钮。
 */
public class AttentionListAdapter extends ContactsListAdapter {

    // 1: 我关注的人；0: 关注我的人
    public int follower;
    // 关注按钮的默认状态：2 已关注，3 互相关注，其他值 加关注
    public int defaultState;
    public boolean showCheckBox = true;
    public boolean choiceMode;

    public AttentionListAdapter(Context context, int follower, int defaultState) {
        super(context);
        this.follower = follower;
        this.defaultState = defaultState;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    @Override
    public void setMultiSelect(boolean multiSelect) {
        super.setMultiSelect(multiSelect);
        this.choiceMode = multiSelect;
    }

    @Override
    public View getPersonView(ContactPersonInfo cp, View convertView) {
        PersonItemView view = (PersonItemView) super.getPersonView(cp, convertView);
        if (choiceMode) {
            view.attentionLayout.setVisibility(View.GONE);
            if (!showCheckBox) {
                view.selectBox.setVisibility(View.GONE);
            }
        } else {
            view.attentionLayout.setVisibility(View.VISIBLE);
            bindPersonButtons(view, cp, getAttentionState(cp));
        }
        return view;
    }

    public int getAttentionState(ContactPersonInfo cp) {
        if (follower == 1) {
            return 2;
        }
        if (cp.getEachother() == 1) {
            return 3;
        }
        return defaultState;
    }
}
