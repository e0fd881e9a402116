/*
 * Lists share participants in a RecyclerView with an avatar, the real name and the school name.
 * getItemViewType marks the signed-in account's row as VIEW_TYPE_SELF by comparing puids.
 * onCreateViewHolder inflates the same layout and holder for both types, so the two kinds of row
 * look alike. Binding reads everything from each person's user info, and it hides the attention
 * label and the flower view on every row.
 */
package app.dalnetia.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.dalnetia.bean.SharePerson;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.makeramen.roundedimageview.RoundedImageView;

import app.contacts.ContactManager2;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.util.List;

public class SharePersonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<SharePerson> persons;
    public ContactManager2 personCache;
    public SharePersonListener listener;
    /**
     * Used only to tell the signed-in user's own row apart, as decided in getItemViewType.
     */
    public final static int VIEW_TYPE_SELF = 1;
    public final static int VIEW_TYPE_NORMAL = 0;

    public SharePersonAdapter(Context context, List<SharePerson> personInfoList) {
        this.context = context;
        this.persons = personInfoList;
        this.personCache = ContactManager2.getInstance(context);
    }

    @Override
    public int getItemCount() {
        return persons.size();
    }

    @Override
    public int getItemViewType(int position) {
        SharePerson person = persons.get(position);
        // Reads the current account on every call, so a signed-in account must exist whenever the
        // list is laid out.
        if (StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), person.getPuid())) {
            return VIEW_TYPE_SELF;
        }
        return VIEW_TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SharePerson person = persons.get(position);
        if (holder instanceof SharePersonViewHolder) {
            bindPerson((SharePersonViewHolder) holder, person, position);
        }

    }

    private void bindPerson(SharePersonViewHolder holder, SharePerson sharePerson, int position) {
        // getUserInfo() is dereferenced several times here, so every SharePerson in the list needs
        // its user info set.
        CommonUtils2.loadImage(context, sharePerson.getUserInfo().getPhoto(), holder.avatar, R.drawable.icon_user_head_portrait, R.drawable.icon_user_head_portrait);
        holder.nameView.setText(sharePerson.getUserInfo().getRealname());
        // An empty school name hides the line. VISIBLE must be set again because a recycled row
        // may have been hidden.
        if (!StringUtils3.isEmpty(sharePerson.getUserInfo().getSchoolname())) {
            holder.schoolView.setVisibility(View.VISIBLE);
            holder.schoolView.setText(sharePerson.getUserInfo().getSchoolname());
        } else {
            holder.schoolView.setVisibility(View.GONE);
        }
        // Both helpers ignore the person and position and hide their view on every bind.
        hideAttention(holder, sharePerson, position);
        hideFlower(holder, sharePerson, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == VIEW_TYPE_NORMAL || viewType == VIEW_TYPE_SELF) {
            View view = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_rv_share_person, viewGroup, false);
            return new SharePersonViewHolder(view);
        }
        return null;
    }


    /**
     * Looks up the five views once per row. tvContent is resolved from a different R class than
     * the other ids.
     */
    public class SharePersonViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView avatar;
        public TextView nameView;
        public TextView schoolView;
        public TextView attentionView;
        public StatisUserDataView flowerView;
        public SharePersonViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(com.elnoren.mobile.R.id.ivLogo);
            nameView = itemView.findViewById(com.elnoren.mobile.R.id.tvName);
            schoolView = itemView.findViewById(R.id.tvContent);
            attentionView = itemView.findViewById(com.elnoren.mobile.R.id.tv_attention);
            flowerView = itemView.findViewById(com.elnoren.mobile.R.id.flower);
        }
    }

    private void hideAttention(SharePersonViewHolder holder, SharePerson sharePerson, int position) {
        holder.attentionView.setVisibility(View.GONE);
    }

    private void hideFlower(SharePersonViewHolder holder, SharePerson sharePerson, int position) {
        holder.flowerView.setVisibility(View.GONE);
    }

    public void setListener(SharePersonListener listener) {
        this.listener = listener;
    }

    public interface SharePersonListener {
        void onPersonSelected(SharePerson person);
        void onPersonRemoved(SharePerson person);
        UserFlower getPersonFlower(SharePerson person);
    }
}
