/*
 * Supplies one image row per ExpressionInfo to a list or grid, reusing recycled rows and drawing
 * each item's own image id when it has one.
 */
package chat.conversation.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ExpressionInfo;

import java.util.List;

public class ExpressionAdapter extends ArrayAdapter<ExpressionInfo> {

    public ExpressionAdapter(Context context, int resource, List<ExpressionInfo> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in; a recycled row just has its
        // image replaced.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.row_elnoren_expression, null);
        }
        ImageView expressionView = (ImageView) convertView.findViewById(R.id.iv_expression);
        ExpressionInfo item = getItem(position);
        // A positive item resource id wins; zero or a negative value falls back to getResId(), so
        // an item with itemResId 0 draws its resId.
        if (item.getItemResId() > 0) {
            expressionView.setImageResource(item.getItemResId());
        } else {
            expressionView.setImageResource(item.getResId());
        }
        return convertView;
    }

}
