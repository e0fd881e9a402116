/*
 * Supplies expression icons to a list or grid. Each row is inflated from row_expression the first
 * time and reused afterwards, and its image is set from the item's resId. textViewResourceId is
 * only passed to the superclass and is not used by this getView.
 */
package chat.conversation.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;

import java.util.List;

public class ExpressionAdapter2 extends ArrayAdapter<SmileUtils.SmileData> {

    public ExpressionAdapter2(Context context, int textViewResourceId, List<SmileUtils.SmileData> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.row_expression, null);
        }
        ((ImageView) convertView.findViewById(R.id.iv_expression)).setImageResource(getItem(position).resId);
        return convertView;
    }

}
