/*
 * Binds ConversationFolder rows: each row shows the folder name, greys it when its id matches
 * selectedId, and shows a silence icon when the folder's ignored flag is 1. getView reuses rows
 * through ViewHolder tags and calls updateLayout only after the silence icon's visibility is set,
 * because the spacing is derived from it. Taps on a row's next button pass the folder to
 * FolderClickListener.
 */
package chat.conversation.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.common.adapter.BaseListAdapter;
import app.util2.DensityUtils;

import java.util.List;

public class ConversationFolderAdapter extends BaseListAdapter<ConversationFolder> {

    /**
     * Child views of one row, stored as the row's tag so recycled rows skip findViewById.
     */
    public class ViewHolder {
        public TextView nameView;
        public Button nextButton;
        public ImageView silenceView;
        public ImageView iconView;
    }

    public String selectedId = null;
    public FolderClickListener listener;
    public Context context;
    public int position;

    public ConversationFolderAdapter(Context context, List<ConversationFolder> objects) {
        super(context, objects);
        this.context = context;
    }

    @Override
    public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {


        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.move_conversation_folder_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.nextButton = (Button) convertView.findViewById(com.gartetor.R.id.btnNext);
            viewHolder.silenceView = (ImageView) convertView.findViewById(R.id.ivSilence);
            // The next button is hidden once, when the row is first inflated, yet its click
            // handler is reattached on every bind.
            viewHolder.nextButton.setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the visibility because a recycled row keeps whatever its last bind
        // left; only the row at position 0 hides its icon.
        if(position == 0){
            viewHolder.iconView.setVisibility(View.GONE);
        }else{
            viewHolder.iconView.setVisibility(View.VISIBLE);
        }

        final ConversationFolder folder = items.get(position);
        viewHolder.nameView.setText(folder.getName());

        // isSameId treats null and empty as equal, so while selectedId is unset, any folder with a
        // null or empty id is drawn in the grey color.
        if (isSameId(selectedId, folder.getId())) {
            viewHolder.nameView.setTextColor(context.getResources().getColor(com.gartetor.R.color.gray_999999));
        } else {
            viewHolder.nameView.setTextColor(context.getResources().getColor(com.gartetor.R.color.color_333333));
        }

        if (folder.getIgnored() == 1) {
            viewHolder.silenceView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.silenceView.setVisibility(View.GONE);
        }
        // This must follow the silence visibility step above, since updateLayout reads that
        // visibility.
        updateLayout(viewHolder);
        viewHolder.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onFolderSelected(folder);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return convertView;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }


    public void setListener(FolderClickListener listener) {
        this.listener = listener;
    }

    private boolean isSameId(String a, String b) {
        if (TextUtils.isEmpty(a) && TextUtils.isEmpty(b)) {
            return true;
        }
        if (TextUtils.equals(a, b)) {
            return true;
        }
        return false;
    }

    /**
     * A silenced row gets 20 dp of right padding on the name (3 plus 17) and a -17 dp left margin
     * on the icon, which pulls the icon back into that padding. Other rows get 3 dp of padding and
     * a margin of 0.
     */
    private void updateLayout(ViewHolder view) {
        int isSilence = 0;
        if (view.silenceView.getVisibility() == View.VISIBLE) {
            isSilence = 17;
        }

        int countPaddingLeftPx = 3;

        view.nameView.setPadding(0, 0, DensityUtils.dipToPx(context, (float) (countPaddingLeftPx + isSilence)), 0);
        ((ViewGroup.MarginLayoutParams) view.silenceView.getLayoutParams()).leftMargin = -DensityUtils.dipToPx(context, (float) isSilence);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public static interface FolderClickListener {
        void onFolderSelected(ConversationFolder folder);
    }
}
