/*
 * Shows a group's topic folders and topics in one RecyclerView, optionally preceded by a header of
 * check, recycle-bin, label and folder entries and followed by footer views. Positions run header,
 * folders, topics, footers, and getItemViewType, getItemItemCount-style counting in getItemCount
 * and getItem all apply the same offsets, so a change to that order has to be made in all three.
 * Selection lives with the TopicListener, which answers whether a folder or topic is selected and
 * receives each toggle, while the adapter refuses new selections once the owner's selectedFolders
 * and selectedTopics together reach maxCount. Share, praise and reply taps and the prefix folder
 * links of topic rows go to the TopicActionListener instead. Apart from setHeaderShown, the
 * setters do not notify, so their effect shows when rows are rebound or the owner refreshes the
 * list.
 */
package app.group.recyclebin;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.branch.TopicRootAdapter;
import com.elnoren.mobile.group.widget.EditTopicItemView;
import com.elnoren.mobile.note.widget.DynamicItemImageAndVideoLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.gartetor.R;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.ListFooter;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import app.image3.TimeFormatter2;
import app.group.listing.GroupUtils;
import app.util2.ToastUtils2;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.DensityUtils;
import app.contacts.ContactManager2;
import app.image3.ImageUrlUtils;
import app.datalist.ListItemHolder;
import app.attachment.convert.format.CountFormatter;
import app.swipeback.view.ViewUtils2;

import java.util.ArrayList;
import java.util.List;

public class TopicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * Receives the share, praise and reply taps of topic rows and supplies getClassItem for prefix
     * folder links; these calls have no null check, so it must be set before topic rows can be
     * tapped.
     */
    public TopicRootAdapter.TopicActionListener rootListener;
    /**
     * Source of selection state and target of header and folder events; bindTopic and selectTopic
     * call it directly, so it must be set before any topic row is bound.
     */
    public TopicListener listener;
    public int folderType = 0;
    /**
     * View type ids are derived from one another: folder 0, topic 1, header 2, footers 5 and up. They only
     * need to stay distinct.
     */
    public int topicType = folderType + 1;
    public int headerType = topicType + 1;
    public int footerType = headerType + 3;
    /**
     * Kept by reference from the constructor; their sizes are read for every position, so they
     * must not be null and changes to them need a notify from the owner.
     */
    public List<TopicFolder> folders;
    public List<Topic> topics;
    /**
     * A footer's index here equals both its offset from footerType and its position after the last
     * topic.
     */
    public List<View> footerViews;
    public boolean editable;
    /**
     * While true, and the mode is not 3, folder rows show a gray unchecked box and ignore taps;
     * topic rows are not affected.
     */
    public boolean selectMode;
    public boolean headerShown = false;
    /**
     * Cap on folders and topics selected together, checked on each tap that would add a selection.
     */
    public int maxCount = 100;

    /**
     * Only their sizes are read, for the cap; the adapter never adds to them, so the owner must
     * keep them in step with what the listener reports as selected.
     */
    public ArrayList<TopicFolder> selectedFolders = new ArrayList<>();
    public ArrayList<Topic> selectedTopics = new ArrayList<>();
    public ContactManager2 topicActions;
    /**
     * Compared with 0, 1 and 3 below: 1 and 3 hide the header's allLayout and keep setHeaderShown
     * from showing the header, 0 hides the header's folder entry, 1 turns folder rows into
     * tappable entries with counts, and 3 keeps folder boxes usable in selectMode.
     */
    public int mode;
    /**
     * The header is bound only while this is non-null.
     */
    public Group group;
    /**
     * Read only while a row is bound, so a change shows once the rows are rebound.
     */
    public boolean allSelected;
    /** While false the footer row is left out of the list. */
    public boolean paging = true;
    /**
     * Both lists are kept by reference, not copied, so the owner's later edits show after a
     * notify.
     */
    public TopicListAdapter(Context context, List<TopicFolder> folders, List<Topic> topics) {
        this.footerViews = new ArrayList<>();
        this.context = context;
        this.folders = folders;
        this.topics = topics;
        topicActions = ContactManager2.getInstance(context);
    }

    /**
     * contentLayout is the check entry, with its count in labelView and its description in
     * checkDescView; label1Layout carries the recycle count, labelLayout the circle label count
     * with its caption in labelTextView, folderLayout the folder entry, and allLayout wraps the
     * block hidden in modes 1 and 3.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final View allLayout;
        public final View contentLayout;
        public final TextView checkDescView;
        public final TextView labelView;
        public final View label1Layout;
        public final TextView label1View;
        public final View labelLayout;
        public final TextView manageLabelView;
        public final TextView labelTextView;
        public final View folderLayout;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            allLayout = itemView.findViewById(com.elnoren.mobile.R.id.ll_all_layout);
            contentLayout = itemView.findViewById(com.elnoren.mobile.R.id.ll_view);
            checkDescView = itemView.findViewById(com.elnoren.mobile.R.id.tv_check_des);
            labelView = itemView.findViewById(com.elnoren.mobile.R.id.tv_label);

            label1Layout = itemView.findViewById(com.elnoren.mobile.R.id.ll_view1);
            label1View = itemView.findViewById(com.elnoren.mobile.R.id.tv_label1);

            labelLayout = itemView.findViewById(com.elnoren.mobile.R.id.ll_viewLabel);
            manageLabelView = itemView.findViewById(com.elnoren.mobile.R.id.tv_mangeLabel);
            labelTextView = itemView.findViewById(com.elnoren.mobile.R.id.tv_labelText);

            folderLayout = itemView.findViewById(com.elnoren.mobile.R.id.ll_folder_view);

        }
    }

    /**
     * sortView is the drag handle whose touches go to onFolderTouch; countView is filled and shown
     * only in mode 1.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final CheckBox checkBox;
        public final ImageView sortView;
        public final TextView countView;
        public final View container;

        public FolderViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(com.elnoren.mobile.R.id.tvName);
            sortView = itemView.findViewById(com.elnoren.mobile.R.id.iv_sort);
            checkBox = itemView.findViewById(com.elnoren.mobile.R.id.cbSelect);
            container = itemView.findViewById(R.id.rlContainer);
            countView = itemView.findViewById(com.elnoren.mobile.R.id.tv_group_count);
        }
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public CheckBox selectBox;
        public CircleImageView avatar;
        public TextView authorView;
        public StatisUserDataView flowerView;
        public Button attentionButton;
        public TextView unitView;
        public View titleLayout;
        public TextView titleView;
        public TextView titleTag;
        public View textLayout;
        public TextView contentView;
        public TextView contentTag;
        public View imageLayout;
        public DynamicItemImageAndVideoLayout imageVideoLayout;
        public AttachmentViewLayout attachmentLayout;
        public View replyLayout;
        public TextView replierView;
        public TextView replyTextView;
        public TextView publishTimeView;
        public TextView shareButton;
        public TextView praiseButton;
        public TextView replyButton;
        public View contentCover;
        public View attachmentCover;
        public ImageView unreadTag;

        public FrameLayout praiseContainer, shareContainer, replyContainer;
        public View divider, bottomDivider;
        public View viewCover;
        public RelativeLayout countLayout;
        public LinearLayout replyBar;
        public View tabsView;
        public TagFlowLayout tagsLayout;

        public TopicViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            selectBox = itemView.findViewById(com.elnoren.mobile.R.id.cb_selector);
            avatar = itemView.findViewById(com.elnoren.mobile.R.id.iv_avatar);
            authorView = itemView.findViewById(com.elnoren.mobile.R.id.tv_author);
            flowerView = itemView.findViewById(com.elnoren.mobile.R.id.flower);
            attentionButton = itemView.findViewById(com.elnoren.mobile.R.id.btn_attention);
            unitView = itemView.findViewById(com.elnoren.mobile.R.id.tv_unit);
            titleLayout = itemView.findViewById(com.elnoren.ocr.R.id.title);
            titleView = itemView.findViewById(com.elnoren.mobile.R.id.tv_title);
            titleTag = itemView.findViewById(com.elnoren.mobile.R.id.tv_title_tag);
            textLayout = itemView.findViewById(com.elnoren.ocr.R.id.text);
            contentView = itemView.findViewById(R.id.tv_text);
            contentTag = itemView.findViewById(com.elnoren.mobile.R.id.tv_text_tag);
            imageLayout = itemView.findViewById(com.elnoren.ocr.R.id.image);
            imageVideoLayout = itemView.findViewById(com.elnoren.mobile.R.id.vg_images);
            attachmentLayout = itemView.findViewById(com.elnoren.mobile.R.id.attachment);
            replyLayout = itemView.findViewById(com.elnoren.mobile.R.id.reply);
            replierView = itemView.findViewById(com.elnoren.mobile.R.id.tv_replier);
            replyTextView = itemView.findViewById(com.elnoren.mobile.R.id.tv_reply_text);
            publishTimeView = itemView.findViewById(com.elnoren.mobile.R.id.tv_publish_time);
            shareButton = itemView.findViewById(com.elnoren.mobile.R.id.btn_share);
            praiseButton = itemView.findViewById(com.elnoren.mobile.R.id.btn_praise);
            replyButton = itemView.findViewById(com.elnoren.mobile.R.id.btn_reply);
            contentCover = itemView.findViewById(com.elnoren.mobile.R.id.content_cover);
            attachmentCover = itemView.findViewById(com.elnoren.mobile.R.id.attachment_cover);
            unreadTag = itemView.findViewById(com.elnoren.mobile.R.id.ivUnreadTag);
            praiseContainer = itemView.findViewById(com.elnoren.mobile.R.id.flPraise);
            shareContainer = itemView.findViewById(com.elnoren.mobile.R.id.flShare);
            replyContainer = itemView.findViewById(com.elnoren.mobile.R.id.flReply);
            divider = itemView.findViewById(com.elnoren.mobile.R.id.dliver);
            bottomDivider = itemView.findViewById(com.elnoren.mobile.R.id.bottom_dliver);
            viewCover = itemView.findViewById(com.elnoren.mobile.R.id.view_cover);
            countLayout = itemView.findViewById(com.elnoren.mobile.R.id.count);
            // Looks up the same id as replyLayout, so both fields refer to one view, which
            // onBindViewHolder hides on each topic row.
            replyBar = itemView.findViewById(com.elnoren.mobile.R.id.reply);
            tabsView = itemView.findViewById(com.elnoren.mobile.R.id.ll_tabs_view);
            tagsLayout = itemView.findViewById(com.elnoren.mobile.R.id.id_flowlayout_tags);
        }


    }

    /**
     * Example with the header shown, 2 folders, 3 topics and one footer: position 0 is the header,
     * 1 and 2 map to folders 0 and 1, 3 to 5 to topics, and 6 becomes 5 after the decrement, so 5
     * - 2 - 3 = 0 and the type is footerType + 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (headerShown) {
            if (position == 0){
                return headerType;
            } else {
                position --;
            }
        }
        if (position < folders.size()) {
            return folderType;
        } else if (position < folders.size() + topics.size()) {
            return topicType;
        }
        // Anything past folders and topics is a footer. Each footer gets its own view type, so
        // onCreateViewHolder can pick the matching entry of footerViews.
        return footerType + (position - folders.size() - topics.size());
    }

    @Override
    public int getItemCount() {
        // Footers count only while paging is on; getItemViewType does not look at paging, but with
        // it off no footer position is ever asked for. The example above gives 2 + 3 + 1 + 1 = 7
        // rows, or 6 with paging off.
        return folders.size() + topics.size() + (hasHeader() ? 1 : 0) + (paging ? footerViews.size() : 0);
    }

    /**
     * Header rows are inflated against the parent without attaching, folder rows with no parent,
     * topic rows built in code, footers reused from footerViews.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == headerType) {
            View view = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.header_label_edit_recycle, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == folderType) {
            View view = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.layout_edit_topicfolder, null);
            return new FolderViewHolder(view);
        } else if (viewType == topicType) {
            // Topic rows are not inflated; TopicViewHolder finds its children by id inside this
            // view.
            EditTopicItemView view = new EditTopicItemView(context);
            return new TopicViewHolder(view);
        } else if (viewType >= footerType) {
            // Each footer position uses the footer view with the same index in footerViews.
            return new ListItemHolder(footerViews.get(viewType - footerType));
        }
        // Reached only for a type none of the branches match, such as 3 or 4, which
        // getItemViewType never returns; such a type gets a topic row.
        EditTopicItemView view = new EditTopicItemView(context);
        return new TopicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position to pick the branch and the holder cast, so it
        // must agree with what onCreateViewHolder built for that position.
        int type = getItemViewType(position);
        if (type == headerType) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // Only the wrapper is hidden in modes 1 and 3; the entries inside are still bound
            // below.
            if (mode == 1 || mode == 3) {
                headerViewHolder.allLayout.setVisibility(View.GONE);
            } else {
                headerViewHolder.allLayout.setVisibility(View.VISIBLE);

            }
            // With no group nothing further in the header is bound.
            if (group != null) {
                GroupAuth groupAuth = group.getGroupAuth();
                if (groupAuth != null) {
                    int topicCheckCount = group.getTopicNeedCheckCount();
                    int replyCheckCount = group.getReplyNeedCheckCount();
                    boolean isOpenReplyCheck = group.getReplyNeedCheck() == 1;
                    // Topic checking needs getShowTopicCheck() of 1, pending topics, and
                    // getModifyName() or getAddMem() of 1; the same two rights gate the label
                    // entry further down.
                    boolean isCanCheckTopics = groupAuth.getShowTopicCheck() == 1 && topicCheckCount > 0 && (groupAuth.getModifyName() == 1 || groupAuth.getAddMem() == 1);
                    // Cleared first so a recycled header shows no stale count when none of the
                    // branches below sets one.
                    headerViewHolder.labelView.setText("");
                    // Branches are tried in order, so with both topic and reply checks pending the
                    // combined entry wins and shows their sum: 3 topics and 2 replies show 5 and
                    // tapping sends onHeaderAction(1, 2). Topics alone send (1, 0) and replies
                    // alone (1, 1).
                    if (isOpenReplyCheck && isCanCheckTopics && topicCheckCount > 0 && replyCheckCount > 0) {
                        headerViewHolder.contentLayout.setVisibility(View.VISIBLE);
                        headerViewHolder.labelView.setText("" + (replyCheckCount + topicCheckCount));
                        headerViewHolder.checkDescView.setText("话题/评论审核");
                        headerViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onHeaderAction(1, 2);
                                }
                            }
                        });
                    } else if (isCanCheckTopics && topicCheckCount > 0) {
                        headerViewHolder.contentLayout.setVisibility(View.VISIBLE);
                        headerViewHolder.checkDescView.setText(context.getString(com.elnoren.mobile.R.string.topic_audit_in));
                        headerViewHolder.labelView.setText("" + topicCheckCount);
                        headerViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onHeaderAction(1, 0);
                                }
                            }
                        });
                    } else if (isOpenReplyCheck && replyCheckCount > 0) {
                        headerViewHolder.contentLayout.setVisibility(View.VISIBLE);
                        headerViewHolder.checkDescView.setText("评论审核");
                        headerViewHolder.labelView.setText("" + replyCheckCount);
                        headerViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onHeaderAction(1, 1);
                                }
                            }
                        });
                    }
                    // The recycle-bin entry appears only when getShowRecycleBin() is 1, showing
                    // getRecycleCount(), and its taps send (2, 0).
                    if (groupAuth.getShowRecycleBin() == 1) {
                        headerViewHolder.label1Layout.setVisibility(View.VISIBLE);
                        headerViewHolder.label1View.setText("" + group.getRecycleCount());
                        headerViewHolder.label1Layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onHeaderAction(2, 0);
                                }
                            }
                        });
                    } else {
                        headerViewHolder.label1Layout.setVisibility(View.GONE);
                    }
                    // Long presses on the check, recycle and label entries all go to
                    // onHeaderLongPress and return false, leaving the event unconsumed.
                    headerViewHolder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onHeaderLongPress();
                            }
                            return false;
                        }
                    });
                    headerViewHolder.label1Layout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onHeaderLongPress();
                            }
                            return false;
                        }
                    });
                    // The label entry's count is the size of getCircleLabel(), or 0 when that list
                    // is null or empty, and its taps send (3, 0).
                    if (groupAuth.getModifyName() == 1 || groupAuth.getAddMem() == 1) {
                        headerViewHolder.labelLayout.setVisibility(View.VISIBLE);
                        if (group.getCircleLabel() != null && !group.getCircleLabel().isEmpty()) {
                            headerViewHolder.manageLabelView.setText("" + group.getCircleLabel().size());

                        } else {
                            headerViewHolder.manageLabelView.setText("0");
                        }
                        headerViewHolder.labelLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onHeaderAction(3, 0);
                                }
                            }
                        });
                        headerViewHolder.labelLayout.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (listener != null) {
                                    listener.onHeaderLongPress();
                                }
                                return false;
                            }
                        });
                        // A dept id of exactly 10000 picks the
                        // pcenter_group_topic_groupsetting_classtag caption; any other id uses
                        // pcenter_group_topic_groupsetting_tag.
                        if (group != null && group.getDeptId() == 10000) {
                            headerViewHolder.labelTextView.setText(com.elnoren.mobile.R.string.pcenter_group_topic_groupsetting_classtag);
                        } else {
                            headerViewHolder.labelTextView.setText(com.elnoren.mobile.R.string.pcenter_group_topic_groupsetting_tag);
                        }
                    } else {
                        headerViewHolder.labelLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Without auth data all three entries are hidden.
                    headerViewHolder.contentLayout.setVisibility(View.GONE);
                    headerViewHolder.label1Layout.setVisibility(View.GONE);
                    headerViewHolder.labelLayout.setVisibility(View.GONE);
                }
                // Runs whether or not auth data exists: mode 0 hides the folder entry, any other
                // mode shows it, and its taps send (4, 0).
                if (mode == 0) {
                    headerViewHolder.folderLayout.setVisibility(View.GONE);
                } else {
                    headerViewHolder.folderLayout.setVisibility(View.VISIBLE);
                }
                headerViewHolder.folderLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener!=null) {
                            listener.onHeaderAction(4, 0);
                        }
                    }
                });
            }
        } else if (type == folderType) {
            FolderViewHolder folderViewHolder = (FolderViewHolder)holder;
            // The cast holds because getItem uses the same offsets that made this position a
            // folder.
            TopicFolder folder = (TopicFolder)getItem(position);
            folderViewHolder.nameView.setText(folder.getName());
            // Without a listener only the name is bound and the rest of the row is left as it is.
            if (listener == null)return;
            // Mode 1 shows the folder's count in place of the box and handle, and a tap opens the
            // folder.
            if (mode == 1) {
                folderViewHolder.checkBox.setVisibility(View.GONE);
                folderViewHolder.sortView.setVisibility(View.GONE);
                folderViewHolder.countView.setText("" + folder.getCount());
                folderViewHolder.countView.setVisibility(View.VISIBLE);

                ((ViewUtils2) null).setSingleClickListener(folderViewHolder.container, v -> {
                    if (listener != null) {
                        // Goes to onFolderClick, which by default forwards to
                        // onFolderBatchEditClick.
                        listener.onFolderClick(folder);
                    }
                });
            } else {
                // In selectMode outside mode 3 folders cannot be picked: the tap handler is
                // removed and the box is forced unchecked with the gray drawable.
                if (selectMode && mode != 3) {
                    folderViewHolder.container.setOnClickListener(null);
                    folderViewHolder.checkBox.setChecked(false);
                    folderViewHolder.checkBox.setButtonDrawable(com.elnoren.mobile.R.drawable.checkbox_group_member_gray);
                } else {
                    // In this branch allSelected overrides the listener, so each folder shows
                    // checked while it is set.
                    folderViewHolder.checkBox.setChecked(allSelected || listener.isFolderSelected(folder));
                    folderViewHolder.checkBox.setButtonDrawable(R.drawable.checkbox_group_member);
                    folderViewHolder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Selection is read from the listener at tap time, not from the box,
                            // which only mirrors it.
                            boolean selected = listener.isFolderSelected(folder);
                            // Selected topics and folders are counted together and only adding is
                            // refused. With maxCount 100 and 70 topics plus 30 folders selected,
                            // tapping an unchecked folder shows the toast and changes nothing,
                            // while tapping a checked one still unchecks it.
                            if (selectedTopics.size() + selectedFolders.size() >=
                                    maxCount && !selected) {
                                ToastUtils2.showToast(context, context.getString(com.elnoren.mobile.R.string.group_choose_max_count, maxCount));
                                return;
                            }
                            folderViewHolder.checkBox.setChecked(!selected);
                            listener.onFolderSelected(folder, !selected);
                        }
                    });
                }
                // The box itself ignores taps, so the container's handler is the one place that
                // toggles a folder.
                folderViewHolder.checkBox.setClickable(false);
                folderViewHolder.sortView.setVisibility(View.VISIBLE);
                // Any touch on the handle, not only a press, calls onFolderTouch, which by default
                // calls startDrag; returning false leaves the touch unconsumed.
                folderViewHolder.sortView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (listener != null) {
                            listener.onFolderTouch(folderViewHolder);
                        }
                        return false;
                    }
                });
            }
        } else if (type == topicType) {
            TopicViewHolder topicViewHolder = (TopicViewHolder)holder;
            // The reply bar and bottom divider are hidden on each topic row before the shared
            // topic binding runs.
            topicViewHolder.replyBar.setVisibility(View.GONE);
            topicViewHolder.bottomDivider.setVisibility(View.GONE);
            bindTopic(topicViewHolder, (Topic) getItem(position));
        } else if (type >= footerType) {
            // For footer positions getItem returns the footer View itself; only a ListFooter is
            // refreshed, other footers are left untouched.
            Object object = getItem(position);
            if (object instanceof ListFooter) {
                ((ListFooter)object).refresh();
            }
        }
    }

    /**
     * Modes 1 and 3 force the header off, so setMode has to come first for this check to see the
     * right mode; with the order reversed a header shown earlier stays. Only a real change
     * notifies, since showing or hiding the header shifts every other position by one.
     */
    public void setHeaderShown(boolean headerShown) {
        if (mode == 1 || mode == 3) {
            headerShown = false;
        }
        if (this.headerShown != headerShown) {
            this.headerShown = headerShown;
            notifyDataSetChanged();
        }
    }

    public boolean hasHeader() {
        return headerShown;
    }

    public List<View> getFooterViews() {
        return footerViews;
    }

    /**
     * Mirrors getItemViewType's offsets: with the header shown, 2 folders and 3 topics, position 0
     * gives null, 3 becomes 2 and gives topics.get(0), and 6 becomes 5 and gives
     * footerViews.get(0).
     */
    public Object getItem(int position) {
        if (hasHeader()) {
            if (position == 0) {
                return null;
            }
            position--;
        }
        if (position < folders.size()) {
            return folders.get(position);
        } else if (position < folders.size() + topics.size()) {
            return topics.get(position - folders.size());
        }
        return footerViews.get(position - folders.size() - topics.size());
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * The box shows allSelected or the listener's answer and ignores taps, so a tap anywhere on
     * the row goes through selectTopic; a long press goes to onTopicLongPress and returns false,
     * leaving the event unconsumed.
     */
    private void bindTopic(TopicViewHolder holder, Topic topic) {
        holder.selectBox.setChecked(allSelected || listener.isTopicSelected(topic));
        holder.selectBox.setClickable(false);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTopic(holder, topic);
            }
        });
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onTopicLongPress(topic);
                }
                return false;
            }
        });

        // The avatar URL is built from the topic's photo with a size argument of 120.
        String photoUrl = ((ImageUrlUtils) null).getImageUrl(topic.getPhoto(), 120);
        CommonUtils2.loadImage(context, photoUrl, holder.avatar, R.drawable.icon_user_head_portrait);
        holder.authorView.setText(topic.getCreaterName());

        // The flower statistics view and the attention button are hidden on every topic row.
        hideStatistics(holder, topic);
        bindActions(holder, topic);
        hideNewTag(holder, topic);
        bindReadTag(holder.unreadTag, topic);

        // The unit text is filled but its view is hidden straight after.
        holder.unitView.setText(topic.getCreaterFacility());
        holder.unitView.setVisibility(View.GONE);
        bindContent(holder, topic);
        bindImages(holder, topic);
        bindAttachments(holder, topic);
        bindLabels(holder, topic);
    }

    /**
     * 隐藏花瓣信息
     */
    private void hideStatistics(TopicViewHolder topicViewHolder, Topic topic) {
        topicViewHolder.flowerView.setVisibility(View.GONE);
    }
    /**
     * Only a getAlreadlyRead() value of exactly 1 shows the unreadTag icon; any other value hides
     * it.
     */
    private void bindReadTag(ImageView ivUnreadTag, Topic topic) {
        if (topic.getAlreadlyRead() == 1) {
            ivUnreadTag.setVisibility(View.VISIBLE);
        } else {
            ivUnreadTag.setVisibility(View.GONE);
        }
    }

    private void hideNewTag(TopicViewHolder topicViewHolder, Topic topic) {
        topicViewHolder.attentionButton.setVisibility(View.GONE);
    }

    /**
     * 显示标题内容
     */
    private void bindContent(TopicViewHolder holder, Topic topic) {
        // Content starts at 4 lines and is cut back below once the title's line count is known.
        holder.contentView.setMaxLines(4);

        String text = topic.getContent();
        holder.contentView.setText(text);

        holder.titleView.setMaxLines(4);

        String title = topic.getTitle();
        // A title for which isBlank holds becomes an empty string, so the isEmpty test below hides
        // the title layout.
        title = StringUtils3.isBlank(title) ? "" : title;
        holder.titleView.setText(title);

        // title layout is hidden if the title is empty or the topic is an active topic.
        if (StringUtils3.isEmpty(title) || topic.isActiveTopic()) {
            holder.titleLayout.setVisibility(View.GONE);
        } else {
            holder.titleLayout.setVisibility(View.VISIBLE);
        }
        PrefixItem.PrefixFolder prefixFolder = null;
        //字符串前缀文件夹链接
        if (topic.getPrefix() != null && !topic.getPrefix().isEmpty()) {
            // Only the first prefix item is used, and only with type 1 and a folder; its folder
            // name is then put in front of the content, so name F and content body give Fbody,
            // used both for the visibility test and for the shown text.
            PrefixItem prefixItem = topic.getPrefix().get(0);
            if (prefixItem != null && prefixItem.getPrefixType() == 1 && prefixItem.getPrefixFolder() != null) {
                prefixFolder = prefixItem.getPrefixFolder();
                text = prefixFolder.folderName + text;
            }
        }
        // The prefix counts as text, so a topic with empty content but a folder prefix still shows
        // the text layout.
        if (StringUtils3.isEmpty(text) || topic.isActiveTopic()) {
            holder.textLayout.setVisibility(View.GONE);
        } else {
            holder.textLayout.setVisibility(View.VISIBLE);
        }

        int lines = 0;
        if (holder.titleLayout.getVisibility() == View.VISIBLE) {
            // The title is measured with no size limit, and its height divided by 18dp in pixels
            // gives its line count, rounded down; at 2 px per dp 18dp is 36 px, so a title
            // measuring 80 px counts as 2 lines and leaves the content 2 lines.
            final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // measure title content only.
            holder.titleView.measure(widthMeasureSpec, heightMeasureSpec);
            lines = holder.titleView.getMeasuredHeight() / DensityUtils.dp2px(context, 18);
        }
        // From 4 title lines on, the content is hidden entirely instead of getting a line limit.
        if (lines < 4) {
            holder.contentView.setMaxLines(4 - lines);
        } else {
            holder.textLayout.setVisibility(View.GONE);
        }

        // Both tags are reset before deciding, because holders are reused across topics.
        holder.titleTag.setVisibility(View.GONE);
        holder.contentTag.setVisibility(View.GONE);
        // For getChoice() of 1 the tag goes on the title when the title shows, or when neither
        // title nor text shows, in which case the title layout is made visible to carry the tag
        // alone; otherwise it goes on the visible content.
        if (topic.getChoice() == 1) {
            if ((holder.titleLayout.getVisibility() == View.VISIBLE) ||
                    (holder.titleLayout.getVisibility() == View.GONE && holder.textLayout.getVisibility() == View.GONE)) {
                holder.titleTag.setVisibility(View.VISIBLE);
                holder.contentTag.setVisibility(View.GONE);
                holder.titleLayout.setVisibility(View.VISIBLE);
            } else if (holder.textLayout.getVisibility() == View.VISIBLE) {
                holder.contentTag.setVisibility(View.VISIBLE);
            }
        }

        // The text is set again here, replacing the plain text set above; only the content gets
        // the prefix folder link.
        bindHighlightedText(title, holder.titleView, null);
        bindHighlightedText(text, holder.contentView, prefixFolder);
    }

    private void bindImages(TopicViewHolder holder, Topic topic) {
        // Hidden first so a topic without images does not keep a reused image grid.
        holder.imageLayout.setVisibility(View.GONE);
        List<TopicImage> images = topic.getContent_imgs();
        if (images != null && !images.isEmpty()) {
            holder.imageVideoLayout.setItems(images, null);
            holder.imageVideoLayout.setVisibility(View.VISIBLE);
            holder.imageLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindAttachments(TopicViewHolder holder, Topic topic) {
        // Attachments show only for a non-empty list; otherwise the layout is hidden.
        if (topic.getAttachment() != null && !topic.getAttachment().isEmpty()) {
            holder.attachmentLayout.setOnItemClickListener(null);
            holder.attachmentLayout.setAttachments(topic.getAttachment(), 0);
            holder.attachmentLayout.setVisibility(View.VISIBLE);
        } else {
            holder.attachmentLayout.setVisibility(View.GONE);
        }
    }



    private void bindActions(TopicViewHolder holder, Topic topic) {
        long time = topic.getCreate_time();
        // The publish time shows only for a positive timestamp.
        if (time > 0) {
            holder.publishTimeView.setText(TimeFormatter2.formatTime(time));
            holder.publishTimeView.setVisibility(View.VISIBLE);
        } else {
            holder.publishTimeView.setVisibility(View.GONE);
        }
        holder.shareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootListener.onTopicShare(topic);
            }
        });
        holder.shareButton.setText(com.elnoren.mobile.R.string.topic_share);

        // A count of 0 or less shows the topic_like caption instead of a number; getIsPraise() of
        // 0 picks dynamic_prise and any other value dynamic_prised.
        if (topic.getPraise_count() <= 0) {
            holder.praiseButton.setText(com.elnoren.mobile.R.string.topic_like);
        } else {
            holder.praiseButton.setText(CountFormatter.formatCount(topic.getPraise_count()));
        }
        if (topic.getIsPraise() == 0) {
            holder.praiseButton.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.dynamic_prise, 0, 0, 0);
        } else {
            holder.praiseButton.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.dynamic_prised, 0, 0, 0);
        }

        holder.praiseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootListener.onTopicPraise(topic);
            }
        });

        // Same rule for replies: 0 or less shows the topic_review caption, and a tap on the reply
        // area goes to onTopicClick.
        if (topic.getReply_count() <= 0) {
            holder.replyButton.setText(context.getString(com.elnoren.mobile.R.string.topic_review));
        } else {
            holder.replyButton.setText(CountFormatter.formatCount(topic.getReply_count()));
        }
        holder.replyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootListener.onTopicClick(topic);
            }
        });
    }

    /**
     * A null topic or an empty tag list hides the tabs view.
     */
    private void bindLabels(TopicViewHolder topicViewHolder, Topic topic) {
        if (topic != null) {
            List<TopicTagsInfo> tags = topic.getLabel();
            if (tags != null && !tags.isEmpty()) {
                topicViewHolder.tabsView.setVisibility(View.VISIBLE);
                // A new TagAdapter is made on each bind, and each tag inflates its own
                // layout_topic_list_tabs view; joining with an empty string turns a null name into
                // the text null.
                TagAdapter tagAdapter = new TagAdapter(tags) {
                    @Override
                    public View getView(FlowLayout parent, int position, Object o) {
                        View view = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.layout_topic_list_tabs, null);
                        TextView tv_tab_name = view.findViewById(com.elnoren.mobile.R.id.tv_tab_name);
                        if (o instanceof TopicTagsInfo) {
                            tv_tab_name.setText("" + ((TopicTagsInfo) o).getName());
                        }
                        return view;
                    }
                };
                topicViewHolder.tagsLayout.setAdapter(tagAdapter);

            } else {
                topicViewHolder.tabsView.setVisibility(View.GONE);
            }
        } else {
            topicViewHolder.tabsView.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the first occurrence of the prefix folder's name clickable, opening that folder's
     * topics with its circle id, folder id narrowed to int, name and the root listener's class
     * item; without a folder or with a name for which isBlank holds, the plain text is set.
     */
    private void bindHighlightedText(final String text, final TextView view, final PrefixItem.PrefixFolder prefixFolder) {
        String t = StringUtils3.isEmpty(text) ? "" : text;
        try {
            if (prefixFolder != null && !StringUtils3.isBlank(prefixFolder.folderName)) {
                int start = t.indexOf(prefixFolder.folderName);
                // Returns without setting any text, so the view keeps what was set before, for the
                // content view the raw content from bindContent.
                if (start < 0) {
                    return;
                }
                SpannableString spannableString = new SpannableString(t);
                ClickableSpan clickableSpan = new ClickableSpan() {

                    @Override
                    public void onClick(View arg0) {
                        GroupUtils.openTopicInFolder(context, prefixFolder.circleId, (int)prefixFolder.folderId, prefixFolder.folderName, rootListener.getClassItem());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Drops the underline and paints the link in a fixed blue.
                        ds.setUnderlineText(false);
                        ds.setColor(Color.parseColor("#0099FF"));
                    }
                };
                spannableString.setSpan(clickableSpan, start, start + prefixFolder.folderName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // LinkMovementMethod is what passes taps on the text to the ClickableSpan; without
                // it the link would not respond.
                view.setMovementMethod(LinkMovementMethod.getInstance());
                view.setText(spannableString);
            } else {
                view.setText(t);
            }
        } catch (Exception ne) {
            ne.printStackTrace();
        }
    }

    /**
     * Same cap as folder taps: a new selection is refused with a toast once selected topics and
     * folders together reach maxCount, while unchecking is always allowed. The box is flipped
     * right away and the listener gets the new state.
     */
    private void selectTopic(TopicViewHolder holder, Topic topic) {
        boolean selected = listener.isTopicSelected(topic);
        if (selectedTopics.size() + selectedFolders.size() >= maxCount && !selected) {
            ToastUtils2.showToast(context, context.getString(com.elnoren.mobile.R.string.group_choose_max_count, maxCount));
            return;
        }
        holder.selectBox.setChecked(!selected);
        listener.onTopicSelected(topic, !selected);
    }

    /**
     * The id is the position itself, so it follows the row slot, not the item, and changes when
     * rows shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Row events of the list. The batch-edit screen handles them under its own names (startDrag,
     * onFolderChecked, onTopicChecked, onFolderBatchEditClick, onEntryClick), so each event
     * passes to that name unless it is overridden.
     */
    public interface TopicListener {
        /**
         * Must be implemented; read on each topic bind and tap, with allSelected taking precedence
         * for the box.
         */
        boolean isTopicSelected(Topic topic);

        default void onTopicSelected(Topic topic, boolean select) {
            onTopicChecked(topic, select);
        }

        default void onTopicLongPress(Topic topic) {}

        /**
         * Must be implemented; read when a folder row is bound outside mode 1 and on each folder
         * tap.
         */
        boolean isFolderSelected(TopicFolder folder);

        default void onFolderSelected(TopicFolder folder, boolean select) {
            onFolderChecked(folder, select);
        }

        default void onFolderClick(TopicFolder folder) {
            onFolderBatchEditClick(folder);
        }

        default void onHeaderLongPress() {}

        /**
         * Flags sent by the header: 1 for the check entry with 0, 1 or 2 as the second value, 2
         * for the recycle-bin entry, 3 for the label entry and 4 for the folder entry, each of the
         * last three with 0.
         */
        default void onHeaderAction(int actionFlag, int viewType) {
            onEntryClick(actionFlag, viewType);
        }

        default void onFolderTouch(FolderViewHolder folderViewHolder) {
            startDrag(folderViewHolder);
        }

        default void startDrag(FolderViewHolder holder) {}

        default void onDragFinished() {}

        default void onTopicDragFinished(Topic topic) {}

        default void onFolderChecked(TopicFolder folder, boolean checked) {}

        default void onFolderBatchEditClick(TopicFolder folder) {}

        default void onTopicChecked(Topic topic, boolean checked) {}

        default void onEntryClick(int type, int routingType) {}
    }

    public void setListener(TopicListener listener) {
        this.listener = listener;
    }

    public void setRootListener(TopicRootAdapter.TopicActionListener listener) {
        this.rootListener = listener;
    }

    /**
     * Appends without notifying; the new footer gets the next footer type, one past the last.
     */
    public void addFooter(View footerView) {
        footerViews.add(footerView);
    }

    /**
     * No notify here; folder rows pick up the change when rebound.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * No notify here; call it before setHeaderShown, which reads the mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
    public void setGroup(Group group) {
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }

    /**
     * Replaces the list the cap reads from; the adapter keeps the reference and never changes it.
     */
    public void setSelectedFolders(ArrayList<TopicFolder> selectedFolders) {
        this.selectedFolders = selectedFolders;
    }

    /**
     * Same as for folders: the adapter only reads the size of this list.
     */
    public void setSelectedTopics(ArrayList<Topic> selectedTopics) {
        this.selectedTopics = selectedTopics;
    }

    /**
     * Alias of setListener.
     */
    public void setTopicListener(TopicListener listener) {
        setListener(listener);
    }

    /**
     * Alias of setRootListener.
     */
    public void setTopicActionListener(TopicRootAdapter.TopicActionListener listener) {
        setRootListener(listener);
    }

    /**
     * With true every row shows checked, whatever the listener answers.
     */
    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }

    /**
     * Shows the view as the list's only footer.
     */
    public void setFooter(View footerView) {
        // Clears first so the given view is the one at index 0, and no notify is sent.
        footerViews.clear();
        footerViews.add(footerView);
    }

    /**
     * No notify is sent here, so the owner has to refresh the list after switching.
     */
    public void setPaging(boolean paging) {
        this.paging = paging;
    }

    /**
     * The positions of the header rows: 0 while the header is shown, else none.
     */
    public List<Integer> getHeaderItems() {
        List<Integer> items = new ArrayList<>();
        if (hasHeader()) {
            items.add(0);
        }
        return items;
    }
}
