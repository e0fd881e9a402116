/*
 * Shows remembered login accounts in a drop-down PopupWindow under an anchor view and reports
 * picks, deletions and visibility to a CacheListener. The class is its own LifecycleOwner. The
 * constructor marks it CREATED and subscribes to LoginCacheRepository's LiveData. Showing the
 * popup marks it RESUMED, which lets LiveData deliver the loaded list. Dismissing marks it
 * DESTROYED, which makes LiveData drop the observer. cacheList feeds the adapter: LiveData fills
 * it, and deletes shrink it locally while the repository removes the stored entry in the
 * background.
 */
package d.g.w.l2.login.cache;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.account.cache.LoginCache;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.core.base.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginCacheDropdown implements LifecycleOwner {

    private Context context;
    private PopupWindow popupWindow;
    /**
     * The registry state decides whether the LiveData observer is active. Nothing is delivered
     * until toggle marks it RESUMED.
     */
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private CacheAdapter adapter;
    private List<LoginCache> cacheList = new ArrayList<>();
    private CacheListener listener;

    public LoginCacheDropdown(Context context) {
        this.context = context;
        // setupPopup runs first so that adapter exists before onChanged can call
        // notifyDataSetChanged on it.
        setupPopup();
        observeCaches();
    }

    private void observeCaches() {
        LoginCacheRepository.getInstance().getCachesLiveData().observe(this, new Observer<List<LoginCache>>() {
            @Override
            public void onChanged(@Nullable List<LoginCache> caches) {
                // A null list keeps the current entries, but the adapter is still refreshed.
                if(caches != null){
                    cacheList.clear();
                    cacheList.addAll(caches);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void setupPopup() {
        LinearLayout container = new LinearLayout(context);
        container.setBackgroundResource(R.drawable.bg_login_cache);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView recyclerView = new CacheRecyclerView(context);
        ((CacheRecyclerView) recyclerView).setMaxHeight(DisplayUtils.dpToPx(context, 132));
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setScrollBarSize(DisplayUtils.dpToPx(context, 2));
        recyclerView.setVerticalScrollBarEnabled(true);
        adapter = new CacheAdapter(context);
        recyclerView.setAdapter(adapter);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DisplayUtils.dpToPx(context, 10);
        params.bottomMargin = DisplayUtils.dpToPx(context, 10);
        recyclerView.setLayoutParams(params);
        container.addView(recyclerView);
        popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // The width is 20 px more than the screen width minus 52dp, and toggle moves the popup 10
        // px left, so the extra width falls 10 px on each side. For example, a 1080 px screen
        // where 52dp is 156 px gives 1080 - 156 + 20 = 944 px.
        popupWindow.setWidth(DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context, 52) + 20);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // DESTROYED makes LiveData remove the observer registered in observeCaches.
                lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
                if(listener != null){
                    listener.onDismiss();
                }
            }
        });
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
    }

    /**
     * Alternates between showing and dismissing the popup. A dismissal runs the dismiss listener
     * set in setupPopup.
     */
    public void toggle(View anchor, int xoffMargin, int yoffMargin) {
        if(popupWindow.isShowing()){
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(anchor, xoffMargin - 10, yoffMargin);
            // Marking RESUMED activates the LiveData observer, so the cached accounts arrive once
            // the popup is on screen.
            lifecycleRegistry.markState(Lifecycle.State.RESUMED);
            if (listener != null) {
                listener.onPopupShown();
            }
        }
    }

    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    /**
     * The dialog cannot be cancelled by back or outside taps, and its cancel button does nothing,
     * so only the delete button changes state.
     */
    private void showDeleteDialog(final LoginCache cache) {
        CustomerDialog dialog = new CustomerDialog(context)
                .setMessage(context.getString(R.string.delete_account_login_cache))
                .setOkButton(context.getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The local list and the adapter update at once, while removeCache
                        // rewrites storage on a background thread, so the row disappears before
                        // the stored entry is gone.
                        cacheList.remove(cache);
                        adapter.notifyDataSetChanged();
                        if(listener != null){
                            listener.onAccountRemoved(cache.getMobile());
                        }
                        LoginCacheRepository.getInstance().removeCache(cache.getMobile());
                        // Removing the last entry dismisses the popup. dismiss runs the dismiss
                        // listener first, so the listener receives onDismiss before
                        // onCacheCleared.
                        if(cacheList.isEmpty()){
                            popupWindow.dismiss();
                            if(listener != null){
                                listener.onCacheCleared();
                            }
                        }
                    }
                })
                .setCancelButton(context.getString(R.string.validate_listview_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 取消
                    }
                });
        dialog.setCancelable(false);
        dialog.show();
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * onCacheSelected receives the mobile and the password field as stored. onAccountRemoved fires
     * before the repository removal starts, and onCacheCleared fires after the last entry is
     * deleted. onPopupShown and onDismiss track visibility.
     */
    public interface CacheListener {
        void onCacheSelected(String mobile, String pwd);

        void onCacheCleared();

        void onAccountRemoved(String mobile);

        void onPopupShown();

        void onDismiss();
    }

    public static class CacheRecyclerView extends RecyclerView {

        private int maxHeight;

        public CacheRecyclerView(@NonNull Context context) {
            this(context, null);
        }

        public CacheRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public CacheRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public void setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
        }

        @Override
        public void onMeasure(int widthSpec, int heightSpec) {
            // A positive maxHeight replaces the parent's height spec with AT_MOST maxHeight, so
            // the view never measures taller than the cap. A maxHeight of 0 keeps the parent's
            // spec.
            heightSpec = maxHeight > 0 ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightSpec;
            super.onMeasure(widthSpec, heightSpec);
        }
    }

    public static class CacheViewHolder extends RecyclerView.ViewHolder {

        public TextView mobileText;
        public ImageView deleteButton;

        public CacheViewHolder(View view) {
            super(view);
            mobileText = view.findViewById(R.id.tv_login_cache_mobile);
            deleteButton = view.findViewById(R.id.iv_login_cache_delete);
        }
    }

    /**
     * This is an inner class so that it can read the outer cacheList, listener and popupWindow.
     */
    public class CacheAdapter extends RecyclerView.Adapter<CacheViewHolder> {

        private Context context;

        public CacheAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void onBindViewHolder(@NonNull CacheViewHolder holder, int position) {
            // The final capture makes both click handlers act on the entry bound at this position,
            // even if cacheList changes before the click.
            final LoginCache cache = cacheList.get(position);
            holder.mobileText.setText(cache.getMobile());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    if(listener != null){
                        // Passes the password field exactly as LoginCacheRepository.saveCache
                        // stored it, then closes the popup.
                        listener.onCacheSelected(cache.getMobile(), cache.getEncryptPwd());
                    }
                    if(popupWindow != null){
                        popupWindow.dismiss();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The instrumentation enter and exit calls bracket the handler. Deletion waits
                    // for confirmation in the dialog.
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    showDeleteDialog(cache);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        @Override
        public int getItemCount() {
            return cacheList == null ? 0 : cacheList.size();
        }

        @NonNull
        @Override
        public CacheViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CacheViewHolder(LayoutInflater.from(context).inflate(R.layout.item_login_cache, parent, false));
        }
    }
}
