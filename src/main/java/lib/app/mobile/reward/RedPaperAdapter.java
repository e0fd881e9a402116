package lib.app.mobile.reward;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.redpaper.RedPaper;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.model.Account;

import app.util2.CommonUtils2;

import java.util.List;

/**
 * Rows of the reward list: who gave how much and when, with their flowers. Tapping a row opens
 * the giver's page; rows of other people carry an add-friend button.
 */
public class RedPaperAdapter extends BaseAdapter {

    public interface Callback {
        UserFlower getFlower(RedPaper redPaper);

        void openDetail(RedPaper redPaper);

        void validateFriend(RedPaper redPaper);

        void validateStranger(RedPaper redPaper);

        boolean isOwner(RedPaper redPaper);
    }

    private final Context context;
    private final List<RedPaper> redPapers;
    private Callback callback;

    public RedPaperAdapter(Context context, List<RedPaper> redPapers) {
        this.context = context;
        this.redPapers = redPapers;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return redPapers == null ? 0 : redPapers.size();
    }

    @Override
    public RedPaper getItem(int position) {
        return redPapers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_red_paper, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final RedPaper redPaper = getItem(position);
        CommonUtils2.loadImage(context, redPaper.getPic(), holder.avatarView, com.gartetor.R.drawable.icon_user_head_portrait);
        holder.nameView.setText(redPaper.getName());
        holder.moneyView.setText(redPaper.getMoney());
        holder.timeView.setText(DateFormat.format("yyyy-MM-dd HH:mm", redPaper.getTime()));
        bindFlower(holder, redPaper);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.openDetail(redPaper);
                }
            }
        });
        if (callback != null && !callback.isOwner(redPaper)) {
            holder.addFriendView.setVisibility(View.VISIBLE);
            holder.addFriendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.validateStranger(redPaper);
                }
            });
        } else {
            holder.addFriendView.setVisibility(View.GONE);
            holder.addFriendView.setOnClickListener(null);
        }
        return convertView;
    }

    private void bindFlower(ViewHolder holder, RedPaper redPaper) {
        holder.flowerView.setVisibility(View.GONE);
        if (callback == null) {
            return;
        }
        UserFlower flower = callback.getFlower(redPaper);
        if (flower == null) {
            return;
        }
        Account account = new Account();
        account.setUid(redPaper.getUid());
        account.setPuid(redPaper.getPuid());
        account.setName(redPaper.getName());
        if (holder.flowerView.setFlowerData(flower.getCount(), account) == 1) {
            holder.flowerView.setVisibility(View.VISIBLE);
        }
    }

    static class ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView moneyView;
        TextView timeView;
        StatisUserDataView flowerView;
        TextView addFriendView;

        ViewHolder(View view) {
            avatarView = view.findViewById(R.id.iv_avatar);
            nameView = view.findViewById(R.id.tv_name);
            moneyView = view.findViewById(R.id.tv_money);
            timeView = view.findViewById(R.id.tv_time);
            flowerView = view.findViewById(R.id.flower_view);
            addFriendView = view.findViewById(R.id.tv_add_friend);
        }
    }
}
