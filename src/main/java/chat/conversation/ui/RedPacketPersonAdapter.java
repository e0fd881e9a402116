/*
 * Feeds a RecyclerView with one row per ContactPersonInfo, each row showing the person's picture
 * (falling back to the default head drawable) and display name, with views looked up once per
 * holder.
 */
package chat.conversation.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.R;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.CommonUtils2;

import java.util.List;

public class RedPacketPersonAdapter extends RecyclerView.Adapter<RedPacketPersonAdapter.PersonViewHolder> {

    public Context context;
    /**
     * Kept by reference as passed in; the adapter only reads it and checks it for null.
     */
    public List<ContactPersonInfo> persons;


    public RedPacketPersonAdapter(Context context, List<ContactPersonInfo> persons) {
        this.context = context;
        this.persons = persons;
    }

    @Override
    public void onBindViewHolder(PersonViewHolder holder, int position) {
        ContactPersonInfo person = persons.get(position);

        CommonUtils2.loadImage(context, person.getPic(), holder.avatar, R.drawable.icon_user_head_portrait);
        holder.nameView.setText(person.getShowName());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before any data arrives.
        if (persons == null) {
            return 0;
        }
        return persons.size();
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the row layout's layout_* attributes from its root are
        // not applied by the inflater.
        View view = LayoutInflater.from(parent.getContext()).inflate(com.elnoren.mobile.R.layout.item_face_to_face_person, null);
        PersonViewHolder viewHolder = new PersonViewHolder(view);
        return viewHolder;
    }


    /**
     * Looks up the avatar and name views once when the holder is created, so binding a row only
     * sets their content.
     */
    public static class PersonViewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView avatar;
        public TextView nameView;

        public PersonViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(com.elnoren.mobile.R.id.ivPhoto);
            nameView = itemView.findViewById(com.elnoren.mobile.R.id.tvPersonName);
        }

    }

}
