package app.course.student;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.StudentClassMember;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.flower.UserFlower;

import app.media.image.ImageLoader2;
import app.popup2.BaseRecyclerAdapter;

import java.util.List;

/**
 * 班级成员列表：教师、助教、学生三段，每段以一个 type 为 1 的成员作为段标题
 */
public class StudentClassAdapter extends BaseRecyclerAdapter {

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_MEMBER = 1;
    // The section a row is in; students are type 0 for MemberClickListener.onMemberClick.
    private static final int SECTION_STUDENT = 0;
    private static final int SECTION_TEACHER = 1;
    private static final int SECTION_ASSISTANT = 2;

    public Context context;
    public List<StudentClassMember> teachers;
    public List<StudentClassMember> assistants;
    public List<StudentClassMember> students;
    public MemberClickListener memberClickListener;

    public StudentClassAdapter(Context context, List<StudentClassMember> teachers,
                               List<StudentClassMember> assistants, List<StudentClassMember> students) {
        this.context = context;
        this.teachers = teachers;
        this.assistants = assistants;
        this.students = students;
    }

    public void setMemberClickListener(MemberClickListener memberClickListener) {
        this.memberClickListener = memberClickListener;
    }

    @Override
    public int getDataItemCount() {
        return teachers.size() + assistants.size() + students.size();
    }

    private int sectionOf(int position) {
        if (position < teachers.size()) {
            return SECTION_TEACHER;
        }
        if (position < teachers.size() + assistants.size()) {
            return SECTION_ASSISTANT;
        }
        return SECTION_STUDENT;
    }

    private StudentClassMember getItem(int position) {
        if (position < teachers.size()) {
            return teachers.get(position);
        }
        position -= teachers.size();
        if (position < assistants.size()) {
            return assistants.get(position);
        }
        return students.get(position - assistants.size());
    }

    @Override
    public int getDataItemViewType(int position) {
        return getItem(position).getType() == 1 ? TYPE_TITLE : TYPE_MEMBER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_TITLE) {
            return new TitleHolder(inflater.inflate(R.layout.item_student_class_title, parent, false));
        }
        return new MemberHolder(inflater.inflate(R.layout.item_student_class_member, parent, false));
    }

    @Override
    public void onBindDataViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final int section = sectionOf(position);
        final StudentClassMember member = getItem(position);
        if (holder instanceof TitleHolder) {
            TitleHolder titleHolder = (TitleHolder) holder;
            if (section == SECTION_TEACHER) {
                titleHolder.titleView.setText(R.string.student_class_teachers);
                titleHolder.sortView.setVisibility(View.GONE);
            } else if (section == SECTION_ASSISTANT) {
                titleHolder.titleView.setText(R.string.student_class_assistants);
                titleHolder.sortView.setVisibility(View.GONE);
            } else {
                int total = memberClickListener == null ? students.size() - 1 : memberClickListener.getTotalCount();
                titleHolder.titleView.setText(context.getString(R.string.student_class_students, total));
                titleHolder.sortView.setVisibility(View.VISIBLE);
                titleHolder.sortView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (memberClickListener != null) {
                            memberClickListener.onSortClick();
                        }
                    }
                });
            }
            return;
        }
        MemberHolder memberHolder = (MemberHolder) holder;
        memberHolder.nameView.setText(member.getName());
        ImageLoader2.load(context, member.getImg(), memberHolder.avatarView, R.drawable.default_head);
        UserFlower flower = memberClickListener == null ? null : memberClickListener.getFlower(member);
        if (flower != null && flower.getCount() != null) {
            memberHolder.flowerView.setText(String.valueOf(flower.getCount().getPv()));
            memberHolder.flowerView.setVisibility(View.VISIBLE);
        } else {
            memberHolder.flowerView.setVisibility(View.GONE);
        }
        memberHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberClickListener != null) {
                    memberClickListener.onMemberClick(member, section == SECTION_STUDENT ? 0 : 1);
                }
            }
        });
        memberHolder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberClickListener != null) {
                    memberClickListener.onMemberAvatarClick(member);
                }
            }
        });
    }

    public static class TitleHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView sortView;

        public TitleHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_section_title);
            sortView = (TextView) itemView.findViewById(R.id.tv_section_sort);
        }
    }

    public static class MemberHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public TextView flowerView;

        public MemberHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_member_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_member_name);
            flowerView = (TextView) itemView.findViewById(R.id.tv_member_flower);
        }
    }

    public interface MemberClickListener {
        void onMemberClick(StudentClassMember member, int type);

        void onSortClick();

        int getTotalCount();

        UserFlower getFlower(StudentClassMember member);

        void onMemberAvatarClick(StudentClassMember member);
    }
}
