/*
 * Lists the members of a unit in a RecyclerView. Each row shows a name, a creator tag for the
 * creator role, and either a text label for unit and department entries or an avatar for everyone
 * else. setPersons copies the given items into the adapter's own list and redraws every row. Roles
 * are compared as ints against the ordinals of UnitPerson.RoleType, so stored role values must
 * follow that enum's order.
 */
package app.dalnetia.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.UnitPerson;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

public class UnitMemberAdapter extends RecyclerView.Adapter<UnitMemberAdapter.UnitMemberViewHolder> {

    public Context context;
    public List<UnitPerson> persons = new ArrayList<>();

    public UnitMemberAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull UnitMemberViewHolder holder, int position) {
        UnitPerson filed = persons.get(position);
        if (holder instanceof UnitMemberViewHolder) {
            bindPerson(filed, holder);
        }

    }

    /**
     * Returns null only when the list itself is null; a position out of range still throws.
     */
    public UnitPerson getPerson(int position) {
        return persons == null ? null : persons.get(position);
    }


    @Override
    public int getItemCount() {
        return persons == null ? 0 : persons.size();
    }

    @NonNull
    @Override
    public UnitMemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_auth_person, null);
        return new UnitMemberViewHolder(inflate);
    }

    private void bindPerson(UnitPerson filed, UnitMemberViewHolder viewHolder) {
        viewHolder.getNameView().setText(filed.getName());

        // The tag is set and shown for the creator, and cleared and hidden otherwise, so a
        // recycled row never keeps a stale tag.
        if (filed.getRole() == UnitPerson.RoleType.CREATOR.ordinal()) {
            viewHolder.getCreatorView().setVisibility(View.VISIBLE);
            viewHolder.getCreatorView().setText(context.getString(R.string.unit_cloud_creator));
        } else {
            viewHolder.getCreatorView().setText("");
            viewHolder.getCreatorView().setVisibility(View.GONE);
        }

        // Example: a role equal to DEPARTMENT.ordinal() shows the "department" label and hides the
        // avatar. Any role other than UNIT_MEMBER or DEPARTMENT, CREATOR included, loads the
        // profile picture with default_head as the fallback.
        if (filed.getRole() == UnitPerson.RoleType.UNIT_MEMBER.ordinal()) {
            viewHolder.getRoleView().setText("单位");
            viewHolder.getRoleView().setVisibility(View.VISIBLE);
            viewHolder.getAvatarView().setVisibility(View.GONE);
        } else if (filed.getRole() == UnitPerson.RoleType.DEPARTMENT.ordinal()) {
            viewHolder.getRoleView().setText("部门");
            viewHolder.getRoleView().setVisibility(View.VISIBLE);
            viewHolder.getAvatarView().setVisibility(View.GONE);
        } else {
            viewHolder.getAvatarView().setVisibility(View.VISIBLE);
            viewHolder.getRoleView().setVisibility(View.GONE);
            CommonUtils2.loadImage(context, filed.getProfilePic(), viewHolder.getAvatarView(), R.drawable.default_head);
        }
    }

    public void setPersons(List<UnitPerson> persons) {
        // The argument must be non-null, since addAll throws on null after the old items have
        // already been cleared.
        this.persons.clear();
        this.persons.addAll(persons);
        notifyDataSetChanged();
    }


    public class UnitMemberViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public RoundedImageView avatarView;
        public TextView roleView;
        public TextView creatorView;

        public UnitMemberViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(com.elnoren.ocr.R.id.tvTitle);
            avatarView = itemView.findViewById(R.id.ivLogo);
            roleView = itemView.findViewById(R.id.tvLogo);
            creatorView = itemView.findViewById(com.gartetor.R.id.tvTag);
        }

        public TextView getNameView() {
            return nameView;
        }

        public TextView getCreatorView() {
            return creatorView;
        }

        public TextView getRoleView() {
            return roleView;
        }

        public RoundedImageView getAvatarView() {
            return avatarView;
        }
    }
}
