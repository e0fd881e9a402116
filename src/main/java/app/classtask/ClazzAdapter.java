/*
 * Binds a list of Clazz objects into RecyclerView rows that all use one item layout. Each row
 * shows the class name, with case-insensitive keyword matches colored, a student-count label, and
 * chat, discuss, statistic and invite-code icons. Clicks are forwarded with the row's Clazz to an
 * optional ClazzActionListener. setKeyword, setAuthority and setListener only store fields that
 * are read during binding, so rows already on screen change only after the adapter is notified and
 * rebinds them. findMatchPositions collects every match start, and highlightKeyword turns those
 * starts into color spans.
 */
package app.classtask;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class ClazzAdapter extends RecyclerView.Adapter {

    public LayoutInflater inflater;
    public Context context;
    /**
     * Held by reference, not copied: item count and positions come straight from this list, so any
     * outside change needs an adapter notification before the next layout.
     */
    public List<Clazz> clazzes;
    /**
     * Null or empty disables highlighting entirely.
     */
    public String keyword;
    public int mode;
    /**
     * Optional; every click handler and the invite-code visibility check test it for null first.
     */
    public ClazzActionListener listener;
    /**
     * May be null; it is consulted for the discuss and statistic entries during each bind.
     */
    public CourseAuthority authority;

    public ClazzAdapter(Context context, List<Clazz> clazzes) {
        this.context = context;
        this.clazzes = clazzes;
        inflater = LayoutInflater.from(context);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        return clazzes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates ClazzViewHolder, so this check always passes for
        // holders this adapter made.
        if (holder instanceof ClazzViewHolder) {
            Clazz clazz = clazzes.get(position);
            bindItem((ClazzViewHolder) holder, clazz);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params resolve.
        View convertView = inflater.inflate(R.layout.item_teacher_clazz, parent, false);
        return new ClazzViewHolder(convertView);
    }

    private void bindItem(ClazzViewHolder holder, final Clazz clazz) {
        String clazzName = clazz.name;
        // The count is appended directly after the localized label text, e.g. label + 25, with no
        // separator added here.
        holder.memberCountView.setText(context.getResources().getString(R.string.course_teacher_tag_student) + clazz.studentcount);
        holder.memberCountView.setVisibility(View.VISIBLE);

        SpannableString ss = new SpannableString(clazzName);
        // 高亮显示
        if (!StringUtils3.isEmpty(keyword)) {
            // contains is case-sensitive while findMatchPositions is not, so name "Class A" with
            // keyword "class" takes the plain-text branch and shows no highlight.
            if (clazzName.contains(keyword)) {
                ss = highlightKeyword(clazzName, keyword, ss);
                holder.nameView.setText(ss);
            } else {
                holder.nameView.setText(clazzName);
            }
        } else {
            holder.nameView.setText(clazzName);
        }
        // The chat icon is always hidden here, though its click listener is still attached.
        holder.chatView.setVisibility(View.GONE);
        holder.chatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onChatClick(clazz);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        holder.discussView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onDiscussClick(clazz);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // 讨论入口在两种情况下都隐藏
        if (authority!=null&&authority.getDiscuss()==0){
            holder.discussView.setVisibility(View.GONE);
        }else {
            holder.discussView.setVisibility(View.GONE);
        }
        holder.statisticView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onStatisticClick(clazz);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // 统计入口在两种情况下都隐藏
        if (authority!=null&&authority.getStatistics()==0){
            holder.statisticView.setVisibility(View.GONE);
        }else {
            holder.statisticView.setVisibility(View.GONE);
        }
        // A listener answering true to isInviteCodeVisible hides the invite code; false, or no
        // listener at all, shows it.
        if (listener != null) {
            if (listener.isInviteCodeVisible()) {
                holder.inviteCodeView.setVisibility(View.GONE);
            } else {
                holder.inviteCodeView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.inviteCodeView.setVisibility(View.VISIBLE);
        }
        holder.inviteCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onInviteCodeClick(clazz);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    //文字匹配高亮
    private SpannableString highlightKeyword(String ziFull, String ziSearch,
                                             SpannableString spanStr) {
        // A null name becomes empty so findMatchPositions can call toUpperCase on it.
        if (ziFull == null) {
            ziFull = "";
        }
        if (StringUtils3.isEmpty(ziSearch)) {
            return spanStr;
        }
        List<Integer> matchPositions = new ArrayList<>();
        // The search starts at index 0 and fills a fresh list.
        findMatchPositions(ziFull, ziSearch, 0, matchPositions);

        for (Integer position : matchPositions) {
            // Span length uses the keyword with spaces removed, matching what was searched:
            // keyword "a b" on "xabx" matches at 1, giving span 1 to 3. A new span object is
            // created for each match.
            spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")),
                    position,
                    position + ziSearch.replaceAll(" ", "").length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanStr;
    }

    //递归找到所有匹配的位置（忽略大小写）
    public static List<Integer> findMatchPositions(String source, String target,
                                                   int startPosition, List<Integer> matchPositions) {
        // 过滤掉目标字符串中的所有空格
        target = target.replaceAll(" ", "").toUpperCase();
        String upperSource = source.toUpperCase();
        // Each call searches from startPosition, and the recursion resumes one past the last
        // match, so overlaps are found: "aaa" with "aa" yields 0 and 1, and the search from 2
        // returns -1.
        int matchIndex = upperSource.indexOf(target, startPosition);

        if (matchIndex >= 0) {
            matchPositions.add(matchIndex);
        }

        // Stops on no match or on a match at the last character; the recursion depth is the number
        // of matches plus one.
        if (matchIndex < 0 || matchIndex == source.length() - 1) {
            return matchPositions;
        }

        return findMatchPositions(upperSource, target, matchIndex + 1, matchPositions);
    }

    /**
     * Looks up the row's child views once per inflated row so binding does no view searches.
     */
    public class ClazzViewHolder extends RecyclerView.ViewHolder {

        public TextView inviteCodeView;
        public TextView nameView;
        public TextView memberCountView;
        public ImageView chatView;
        public ImageView discussView;
        public ImageView statisticView;

        public ClazzViewHolder(View convertView) {
            super(convertView);
            nameView = (TextView) convertView.findViewById(R.id.tv_name);
            memberCountView = (TextView) convertView.findViewById(R.id.tv_member_count);
            inviteCodeView = (TextView) convertView.findViewById(R.id.invite_code);
            chatView = (ImageView) convertView.findViewById(R.id.iv_chat);
            discussView = (ImageView) convertView.findViewById(R.id.iv_discuss);
            statisticView = (ImageView) convertView.findViewById(R.id.iv_statistic);
        }
    }

    /**
     * Applied on the next bind only.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setAuthority(CourseAuthority authority) {
        this.authority = authority;
    }
    /**
     * Callbacks for row actions; each click method receives the Clazz bound to the clicked row.
     */
    public interface ClazzActionListener {

        void onInviteCodeClick(Clazz clazz);

        /**
         * True hides the invite-code view; the name reads the opposite way.
         */
        boolean isInviteCodeVisible();

        void onDiscussClick(Clazz clazz);

        void onChatClick(Clazz clazz);

        void onStatisticClick(Clazz clazz);
    }

    public void setListener(ClazzActionListener listener) {
        this.listener = listener;
    }
}
