/*
 * Shows invite codes in a RecyclerView, each row with a title, the code text and a delete button.
 * Binding takes one of two paths chosen at construction: a compact path that never shows delete
 * and uses fixed colors, and a full path that shows delete buttons in delete mode and highlights
 * one row. The highlighted row comes from selectedCode when set, otherwise from the entry flagged
 * active. Delete taps are passed out as the code string through CodeDeleteListener, and removing
 * the entry and refreshing the rows is left to the caller.
 */
package study.home.invitecode.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.base.lifecycle.AppLifecycleManager;
import app.core.base.util.DisplayUtils;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class InviteCodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list owned by the adapter; replaceCodes fills it by copying, and getCodes hands out
     * this same list.
     */
    public List<InviteCode> codes = new ArrayList<>();
    public boolean deleteMode;
    public CodeDeleteListener deleteListener;
    /**
     * When non-null, it replaces the active flag as the source of the highlighted row, matched by
     * code string rather than identity.
     */
    public InviteCode selectedCode;
    public boolean compact;
    /**
     * When false, selection highlights nothing; only the entry whose code is "000000" gets the
     * highlight colors.
     */
    public boolean markSelected = true;

    public InviteCodeAdapter(boolean compact) {
        this.compact = compact;
    }

    public InviteCodeAdapter() {
        this(false);
    }

    public static class InviteCodeViewHolder extends RecyclerView.ViewHolder {
        public ImageView deleteButton;
        public TextView titleView;
        public TextView codeView;

        public InviteCodeViewHolder(View itemView) {
            super(itemView);
            deleteButton = itemView.findViewById(R.id.iv_delete);
            titleView = itemView.findViewById(R.id.tv_title);
            codeView = itemView.findViewById(R.id.tv_code);
        }
    }

    /**
     * Returns null for any position outside 0..size-1 instead of throwing.
     */
    public InviteCode getCode(int position) {
        if (position >= 0 && position < codes.size()) {
            return codes.get(position);
        }
        return null;
    }

    public List<InviteCode> getCodes() {
        return codes;
    }

    public void setSelectedCode(InviteCode selectedCode) {
        this.selectedCode = selectedCode;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public void setMarkSelected(boolean markSelected) {
        this.markSelected = markSelected;
    }

    @Override
    public int getItemCount() {
        return codes.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (compact) {
            bindCompactHolder((InviteCodeViewHolder) holder, position);
        } else {
            bindHolder((InviteCodeViewHolder) holder, position);
        }
        // Runs after either bind path, so edge padding applies in both modes.
        applyPadding(holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(R.layout.item_pw_intive_code_list, parent, false);
        return new InviteCodeViewHolder(itemView);
    }

    /**
     * The first row gets 5dp top padding, the last row 5dp bottom padding, and all others none;
     * the reset to zero matters because recycled views keep earlier padding. With a single row,
     * the position 0 branch wins and only top padding is set.
     */
    private void applyPadding(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            final int pad = DisplayUtils.dp2px(AppLifecycleManager.getInstance().getApplication(), 5f);
            holder.itemView.setPadding(0, pad, 0, 0);
        } else if (position == codes.size() - 1) {
            final int pad = DisplayUtils.dp2px(AppLifecycleManager.getInstance().getApplication(), 5f);
            holder.itemView.setPadding(0, 0, 0, pad);
        } else {
            holder.itemView.setPadding(0, 0, 0, 0);
        }
    }

    private void bindCompactHolder(@NonNull InviteCodeViewHolder holder, int position) {
        final InviteCode code = getCode(position);
        final String dn = code.getDisplayname();
        holder.titleView.setText(dn);
        holder.codeView.setText(code.getDwcode());
        holder.titleView.setTextColor(0xff333333);
        holder.codeView.setTextColor(0xff999999);
        holder.codeView.setVisibility(code.getIsshowcode() == 1 ? View.VISIBLE : View.GONE);
        // Compact rows never offer delete, whatever deleteMode is.
        holder.deleteButton.setVisibility(View.GONE);
    }

    private void bindHolder(@NonNull InviteCodeViewHolder holder, int position) {
        final InviteCode code = getCode(position);
        // The button and its handler are set or cleared on every bind because a recycled holder
        // may still carry the handler of another row.
        if (deleteMode) {
            if (code.getCanDel() == 1) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Skips the callback when no listener is set or the tap follows the
                        // previous one too quickly.
                        if (deleteListener != null && !CommonUtils.isFastClick()) {
                            deleteListener.onCodeDelete(code.getDwcode());
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                holder.deleteButton.setVisibility(View.GONE);
                holder.deleteButton.setOnClickListener(null);
            }
        } else {
            holder.deleteButton.setVisibility(View.GONE);
            holder.deleteButton.setOnClickListener(null);
        }
        final String dn = code.getDisplayname();
        holder.titleView.setText(dn);
        holder.codeView.setText(code.getDwcode());
        // Example: with selectedCode null and markSelected true, the row whose isActive is 1 gets
        // the highlight pair on both texts; once selectedCode holds a code string, only the row
        // with that same string is highlighted, even if another row is active.
        if (selectedCode == null) {
            if (markSelected && code.getIsActive() == 1) {
                holder.titleView.setTextColor(0xff0099ff);
                holder.codeView.setTextColor(0xff0099ff);
            } else {
                holder.titleView.setTextColor(0xff333333);
                holder.codeView.setTextColor(0xff999999);
            }
        } else {
            if (markSelected && Objects.equals(code.getDwcode(), selectedCode.getDwcode())) {
                holder.titleView.setTextColor(0xff0099ff);
                holder.codeView.setTextColor(0xff0099ff);
            } else {
                holder.titleView.setTextColor(0xff333333);
                holder.codeView.setTextColor(0xff999999);
            }
        }
        // Runs after the selection branch so it overrides it: with markSelected false, every row
        // gets the default pair except this one.
        if (!markSelected && Objects.equals(code.getDwcode(), "000000")) {
            holder.titleView.setTextColor(0xff0099ff);
            holder.codeView.setTextColor(0xff0099ff);
        }
        if (code.getIsshowcode() == 1) {
            holder.codeView.setVisibility(View.VISIBLE);
        } else {
            holder.codeView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first entry flagged active, or null if there is none.
     */
    public InviteCode getActiveCode() {
        for (InviteCode code : codes) {
            if (code.getIsActive() == 1) {
                return code;
            }
        }
        return null;
    }

    /**
     * Removes only the first entry whose code matches and does not notify the RecyclerView, so the
     * caller must refresh the rows.
     */
    public void removeCode(String code) {
        for (Iterator<InviteCode> iterator = codes.iterator(); iterator.hasNext(); ) {
            InviteCode ic = iterator.next();
            if (StringUtils3.isEqual(code, ic.getDwcode())) {
                iterator.remove();
                break;
            }
        }
    }

    public interface CodeDeleteListener {
        void onCodeDelete(String code);
    }

    /**
     * Does not rebind; rows show the new mode only after the caller notifies the adapter.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public void setDeleteListener(CodeDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * Copies the given entries, so later changes to the argument do not reach the adapter; null
     * leaves the list empty. Every row is then rebound.
     */
    public void replaceCodes(List<InviteCode> codes) {
        this.codes.clear();
        if (codes != null) {
            this.codes.addAll(codes);
        }
        notifyDataSetChanged();
    }
}
