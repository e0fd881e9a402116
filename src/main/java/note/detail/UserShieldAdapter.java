/*
 * Fills a ListView with contacts, each row showing an avatar, a name and a school name. Taps on a
 * row's attention view go to an optional listener. A row is built from a layout on first use and
 * afterwards reused through a ViewHolder kept in the view's tag. The flower statistics view is
 * always hidden.
 */
package note.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.contacts.ContactManager2;
import app.util2.CommonUtils2;

import java.util.List;

/**
 * 屏蔽用户
 */
public class UserShieldAdapter extends BaseAdapter {
    /**
     * Holds one row's child views after lookup, so a reused row skips findViewById.
     */
    public class ViewHolder {
        public CircleImageView avatarView;//用户图标
        public TextView nameView;//用户名字
        public TextView unitView;//所属单位

        public StatisUserDataView flowerView;//获赞信息
        public TextView attentionView;//关注
    }

    /**
     * Receives the contact of the row whose attention view was tapped.
     */
    public interface OnContactClickListener {
        void onContactClick(ContactPersonInfo contact);
    }

    public List<ContactPersonInfo> contacts;
    public Context context;
    public OnContactClickListener listener;
    public ContactManager2 contactManager;


    public UserShieldAdapter(List<ContactPersonInfo> contacts,Context context) {
        this.contacts = contacts;
        this.context = context;
        this.contactManager = ContactManager2.getInstance(context);
    }

    @Override
    public int getCount() {
        // A null list shows as empty, so the list never asks getView for a row.
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts == null ? null : contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout once and caches its child views in the tag; recycled rows
        // take them back from the tag instead of searching again.
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null parent, the root layout parameters from the XML are not resolved against
            // the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dynamic_user_shield, null);
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.unitView = (TextView) convertView.findViewById(R.id.tv_unit);
            holder.flowerView = (StatisUserDataView)convertView.findViewById(R.id.userFlower);
            holder.attentionView = (TextView)convertView.findViewById(R.id.tv_attention);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // contacts is read here without a null check; getView is reached only when getCount is
        // above zero.
        final ContactPersonInfo contact = contacts.get(position);
        loadAvatar(contact, holder.avatarView);
        holder.nameView.setText(contact.getName());
        holder.unitView.setText(contact.getSchoolname());

        //获赞获粉丝信息也要隐藏
        holder.flowerView.setVisibility(View.GONE);
        // A new click handler is set on each bind and replaces the one from the row's previous
        // use, so a tap reports the contact now shown. listener is read at click time, so a
        // listener set after binding still receives the tap.
        holder.attentionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null)
                    listener.onContactClick(contact);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        holder.flowerView.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private void loadAvatar(ContactPersonInfo contact, CircleImageView view)
    {
        // The avatar url goes to the loader together with a default head-portrait drawable.
        String url = contact.getPic();
        CommonUtils2.loadImage(context,url,view, com.gartetor.R.drawable.icon_user_head_portrait);
    }

    /**
     * The listener can be set or replaced at any time, because rows read it only when tapped.
     */
    public void setListener(OnContactClickListener listener) {
        this.listener = listener;
    }
}
