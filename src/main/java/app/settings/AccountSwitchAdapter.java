/*
 * Binds a RecyclerView list for switching accounts. dataSource marks each position as an account
 * row (getEnd == -1) or an add-account row. Both kinds share one layout and holder, and each bind
 * resets every view's visibility and click listener because holders are recycled across row kinds.
 * Current, syncing, restricted and editing state all come from the AccountActions listener, which
 * must be set before the first bind.
 */
package app.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.settings.SwitchAccountActivity;
import com.elnoren.mobile.settings.account.LocalAccount;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.book.util.ClickUtils;
import d.g.result.DataSource2;
import app.util2.CommonUtils2;
import com.bumptech.glide.Glide;

/**
 * 账号切换Adapter
 */
public class AccountSwitchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplied by the constructor as the activity's item source; the row count and each position's
     * lookup both come from it.
     */
    public DataSource2 dataSource;
    public AccountActions listener;

    /**
     * Callbacks the host implements; isSyncing and isRestricted are asked with null for the
     * add-account row.
     */
    public interface AccountActions {
        boolean isCurrentAccount(LocalAccount account);

        boolean isSyncing(@Nullable LocalAccount account);

        String getAccountLabel(LocalAccount account);

        void onDeleteClick(RecyclerView.ViewHolder viewHolder);

        boolean isEditing();

        void onAccountClick(LocalAccount account);

        boolean isRestricted(@Nullable LocalAccount account);

        void onAddAccountClick();
    }

    public AccountSwitchAdapter(SwitchAccountActivity.AccountItemsAdapter dataSource) {
        this.dataSource = dataSource;
    }

    public void setListener(AccountActions listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // -1 表示账号
        if (dataSource.getEnd(position) == -1) {
            // Account rows hold LocalAccount objects; any other end value is treated as the
            // add-account row.
            LocalAccount account = (LocalAccount) dataSource.get(position);
            bindAccount((AccountViewHolder) holder, account);
        } else {
            bindAddAccount((AccountViewHolder) holder);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_account, parent, false);
        return new AccountViewHolder(view);
    }

    private void bindAccount(AccountViewHolder holder, LocalAccount account) {
        CommonUtils2.loadImage(holder.itemView.getContext(), account.getAvatar(), holder.avatarView, R.drawable.ic_avatar_75dp);
        holder.nameView.setText(account.getName());
        holder.accountView.setText(maskPhone(account.getAccount()));
        holder.accountView.setVisibility(View.VISIBLE);
        // The current-account tag shows only for the current account, and only when it is neither
        // syncing nor restricted.
        holder.currentTagView.setVisibility(!listener.isCurrentAccount(account) || listener.isSyncing(account)
                || listener.isRestricted(account)
                ? View.GONE : View.VISIBLE);
        String label = listener.getAccountLabel(account);
        holder.loadingTextView.setText(label);
        // A non-null label from the host turns on the loading indicator with that text; null hides
        // it.
        holder.loadingView.setVisibility(label != null ? View.VISIBLE : View.GONE);
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Hands the holder to the host, which decides what to delete.
                listener.onDeleteClick(holder);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // In edit mode every account except the current one gets a delete button, and only the
        // current one gets the cover.
        holder.deleteView.setVisibility(!listener.isEditing() || listener.isCurrentAccount(account)
                ? View.GONE : View.VISIBLE);
        holder.coverView.setVisibility(!listener.isEditing() || !listener.isCurrentAccount(account)
                ? View.GONE : View.VISIBLE);
        // A null listener disables clicks for the current account, while syncing or restricted,
        // and during editing; otherwise a fast-click guard drops rapid repeats before
        // onAccountClick.
        holder.itemView.setOnClickListener(listener.isCurrentAccount(account)
                || listener.isSyncing(account) || listener.isRestricted(account)
                || listener.isEditing()
                ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (ClickUtils.isFastClick()) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                listener.onAccountClick(account);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void bindAddAccount(AccountViewHolder holder) {
        // The add-row icon is a local drawable loaded through Glide, so it replaces any avatar
        // left from a recycled account row.
        Glide.with(holder.avatarView)
                .load(Integer.valueOf(R.drawable.ic_add_50dp))
                .into(holder.avatarView);
        holder.nameView.setText(R.string.settings_add_account);
        holder.accountView.setText(null);
        holder.accountView.setVisibility(View.GONE);
        holder.currentTagView.setVisibility(View.GONE);
        holder.loadingView.setVisibility(View.GONE);
        holder.deleteView.setVisibility(View.GONE);
        holder.coverView.setVisibility(View.GONE);
        // Adding is blocked while the host reports syncing or restricted for no particular
        // account.
        holder.itemView.setOnClickListener(listener.isSyncing(null)
                || listener.isRestricted(null)
                ? null :
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        listener.onAddAccountClick();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
    }

    /**
     * Masks the characters at indices 3 to 6. A string comes back unchanged only when its length
     * isn't 11 and it contains a non-digit. So "13812345678" becomes "138****5678", the 10-digit
     * "1381234567" becomes "138****567", and "12345" becomes "123**".
     */
    private String maskPhone(String phone) {
        if (phone == null) {
            return null;
        }

        // 长度不为11且不全为数字，不处理
        if (phone.length() != 11 && !TextUtils.isDigitsOnly(phone)) {
            return phone;
        }

        StringBuilder result = new StringBuilder();
        char mask = '*';
        for (int i = 0; i < phone.length(); i++) {
            char c = phone.charAt(i);
            // 3-6是中间四位
            if (i >= 3 && i <= 6) {
                c = mask;
            }
            result.append(c);
        }
        return result.toString();
    }

    /**
     * Looks up the row's views once per holder; the loading view id comes from a different R class
     * than the rest.
     */
    public static class AccountViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatarView;
        public TextView nameView;
        public TextView accountView;
        public TextView currentTagView;
        public View loadingView;
        public TextView loadingTextView;
        public TextView deleteView;
        public View coverView;

        public AccountViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            nameView = itemView.findViewById(R.id.tv_name);
            accountView = itemView.findViewById(R.id.tv_account);
            currentTagView = itemView.findViewById(R.id.tv_current_account);
            loadingView = itemView.findViewById(com.gartetor.R.id.loading_view);
            loadingTextView = itemView.findViewById(R.id.tv_loading_text);
            deleteView = itemView.findViewById(R.id.tv_delete);
            coverView = itemView.findViewById(R.id.cover_view);
        }
    }
}
