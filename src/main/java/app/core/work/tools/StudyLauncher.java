package app.core.work.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.BottomTool;

import java.util.List;

/**
 * Grid cells of the tools of an editor panel page: each tool's logo above its name.
 */
public class StudyLauncher extends BaseAdapter {

    public Context context;
    /**
     * Number of text lines a tool name may take.
     */
    public int nameLines;
    public List<BottomTool> tools;

    public StudyLauncher(Context context, int nameLines, List<BottomTool> tools) {
        this.context = context;
        this.nameLines = nameLines;
        this.tools = tools;
    }

    @Override
    public int getCount() {
        return tools == null ? 0 : tools.size();
    }

    @Override
    public Object getItem(int position) {
        return tools.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_study_launcher, parent, false);
        }
        ImageView ivLogo = (ImageView) convertView.findViewById(R.id.iv_tool_logo);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_tool_name);
        BottomTool tool = tools.get(position);
        tvName.setMaxLines(nameLines);
        tvName.setText(tool.getName());
        String logo = tool.getInfo() == null ? null : tool.getInfo().logo;
        Glide.with(context).load(logo).into(ivLogo);
        return convertView;
    }
}
