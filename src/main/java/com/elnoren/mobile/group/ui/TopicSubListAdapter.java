/*
 * Backs a ListView of a group's topics in three sections: pinned top topics first, then topic
 * folders, then ordinary topics. getCount, getItem and getItemViewType all map a position using
 * the sizes of those three lists. getView reuses or inflates a row layout for each view type,
 * caches its child views in a holder stored as the view's tag, and passes the holder to a bind
 * method that fills it from the model. Because rows are recycled, the bind methods mostly set both
 * the shown and the hidden case of each view and listener. Clicks go to three optional listeners
 * that are assigned after construction and checked for null when the event fires, and edit and
 * delete rights come from the folder listener's GroupAuth or else from the group passed to
 * setGroup.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.ManagersBean;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.widget.TopicListFooter;
import com.elnoren.mobile.group.widget.TopicRootItemView;
import com.elnoren.mobile.note.widget.DynamicItemImageAndVideoLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.gartetor.widget.CircleImageView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import app.contacts.ContactManager2;
import app.image3.ImageUrlUtils;
import app.live.push.AttachmentManager;
import app.group.listing.GroupUtils;
import app.attachment.convert.format.CountFormatter;
import app.datalist.ListRequestCodes;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import common.imageloader.ImageLoadListener;
import common.imageloader.ImageLoadOptions;
import common.imageloader.ImageLoader2;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import com.zhy.view.flowlayout.TagAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class TopicSubListAdapter extends BaseAdapter {

    /**
     * The ordinals serve as the adapter's view type ids, so getItemViewType and getViewTypeCount
     * stay consistent as long as constants are only returned through ordinal(). The row order used
     * by getItem is top topics, folders, topics, which differs from the declaration order here.
     */
    public enum ViewType {FOLDER, TOP_TOPIC, TOPIC}

    /**
     * The three backing lists are kept by reference as passed in, so the caller's list changes
     * show up on the next layout pass. None of them may be null, because getCount calls size() on
     * each.
     */
    public List<TopicFolder> folders;
    public List<String> keywords;
    public ContactManager2 nameResolver;
    public Context context;
    /**
     * Compared against ListRequestCodes.requestCode58. In that mode every regular topic row keeps
     * its bottom divider and hides its bottom action bar.
     */
    public int mode;
    public Group group;
    /**
     * Read at bind time to show the checkboxes and to set the choice model of TopicRootItemView
     * rows, so a change affects only rows bound afterwards.
     */
    public boolean choiceMode;
    public List<Topic> topics;
    public List<Topic> topTopics;
    public ImageLoader2 imageLoader = ImageLoader2.getInstance();
    public List<String> syncList = Collections.synchronizedList(new LinkedList<String>());
    public ImageLoadOptions avatarSize;
    /**
     * Side length of a square grid cell, computed once in the constructor from the screen width.
     * resetImageView sizes an ImageView to it.
     */
    public int gridItemWidth;
    public DisplayImageOptions displayOptions;
    public Handler handler;
    public TopicListFooter footer;
    public AttachmentManager helper;
    public TopicActionListener topicListener;
    public FolderActionListener folderListener;
    public TopicItemListener topicItemListener;

    /**
     * Keeps the given lists and collaborators by reference and precomputes the sizes and image
     * options that all rows share. The listeners, group, mode and footer are set later through
     * setters.
     */
    public TopicSubListAdapter(Context context, List<Topic> topTopics, List<Topic> topics, List<TopicFolder> folders, ContactManager2 nameResolver, AttachmentManager helper, List<String> keywords) {
        this.context = context;
        this.topTopics = topTopics;
        this.topics = topics;
        this.folders = folders;

        // The avatar target size comes from integer resources and is wrapped in ImageLoadOptions
        // for loadAvatar.
        int avatarWidth = getContext().getResources().getInteger(R.integer.avatar_width);
        int avatarHeight = getContext().getResources().getInteger(R.integer.avatar_height);
        avatarSize = new ImageLoadOptions(avatarWidth, avatarHeight);

        // Three columns share the width left after 89 dp is taken off. For example, a 1080 px
        // screen at density 3 loses 267 px, giving (1080 - 267) / 3 = 271 px per cell, and the
        // integer division drops any remainder.
        gridItemWidth = (DensityUtils.getScreenWidth(context) - DensityUtils.dipToPx(context, 89f)) / 3;
        // RGB_565 decodes bitmaps at two bytes per pixel with no alpha channel. The options built
        // here cache decoded images in memory only, never on disk.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .decodingOptions(options)
                .build();
        // The no-argument Handler binds to the constructing thread's Looper, so the adapter must
        // be created on a thread that has one, normally the main thread.
        handler = new Handler();

        this.nameResolver = nameResolver;
        this.helper = helper;
        this.keywords = keywords;
    }

    private Context getContext() {
        return context;
    }

    public boolean isChoiceMode() {
        return choiceMode;
    }

    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    /**
     * The view passed in must be a TopicListFooter; any other view makes this cast throw
     * ClassCastException.
     */
    public void setFooter(View footer) {
        this.footer = (TopicListFooter) footer;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // Sum of the three section sizes: for 2 top topics, 3 folders and 10 topics the list has
        // 15 rows.
        return topTopics.size() + topics.size() + folders.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions map in section order. With 2 top topics and 3 folders, positions 0 to 1 are
        // top topics, 2 to 4 are folders (folder index is position minus 2), and from 5 on they
        // are topics (topic index is position minus 5).
        if (position < topTopics.size()) return topTopics.get(position);
        if (position < topTopics.size() + folders.size())
            return folders.get(position - topTopics.size());
        return topics.get(position - topTopics.size() - folders.size());
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the data changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same boundaries as getItem, so each cast in getView matches the object returned
        // for that position.
        if (position < topTopics.size()) return ViewType.TOP_TOPIC.ordinal();
        if (position < topTopics.size() + folders.size()) return ViewType.FOLDER.ordinal();
        return ViewType.TOPIC.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // One view type per enum constant. ListView requires every value from getItemViewType to
        // be below this count, and the ordinals 0 to 2 meet that.
        return ViewType.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);

        if (itemViewType == ViewType.TOP_TOPIC.ordinal()) {
            TopTopicViewHolder holder = null;

            // ListView only hands back a convertView from a row of the same view type, so its tag
            // can be cast to the matching holder class.
            if (convertView == null) {
                // Inflating with a null parent drops the layout root's own layout params. The
                // holder is stored as the tag so later reuse skips the findViewById lookups.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_sub_top_topic, null);
                holder = new TopTopicViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TopTopicViewHolder) convertView.getTag();
            }

            Topic topic = (Topic) getItem(position);
            bindTopTopic(holder, topic, position);
        } else if (itemViewType == ViewType.FOLDER.ordinal()) {
            FolderViewHolder holder = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_sub_topic_folder, null);
                holder = new FolderViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (FolderViewHolder) convertView.getTag();
            }

            TopicFolder folder = (TopicFolder) getItem(position);
            bindFolder(holder, folder);
        } else {
            TopicViewHolder holder = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_sub_topic, null);
                ((TopicRootItemView) convertView).setChoiceModel(choiceMode);
                holder = new TopicViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                ((TopicRootItemView) convertView).setChoiceModel(choiceMode);
                holder = (TopicViewHolder) convertView.getTag();
            }

            // Only the first ordinary topic, the row right after the last folder, shows the top
            // divider. With 2 top topics and 3 folders that is position 5.
            if (position == topTopics.size() + folders.size()) {
                holder.topDivider.setVisibility(View.VISIBLE);
            } else {
                holder.topDivider.setVisibility(View.GONE);
            }
            // The last row of the whole list drops its bottom divider, except in mode
            // requestCode58, where every topic row keeps it.
            if (mode == ListRequestCodes.requestCode58) {
                holder.bottomDivider.setVisibility(View.VISIBLE);
            } else if (position == getCount() - 1) {
                holder.bottomDivider.setVisibility(View.GONE);
            } else {
                holder.bottomDivider.setVisibility(View.VISIBLE);
            }

            Topic topic = (Topic) getItem(position);
            bindTopic(holder, topic);
        }

        return convertView;
    }

    private void bindCheckBox(CheckBox checkBox, final Topic topic, final TopicFolder folder) {
        // The old listener is removed first, so that setChecked below on a recycled box does not
        // report a change to the item the box showed before.
        checkBox.setOnCheckedChangeListener(null);
        if (choiceMode) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        // A topic takes precedence over a folder, and the two bind methods each pass only one of
        // them. With no matching listener the box ends up disabled and unchecked.
        boolean enable = false;

        if (topic != null && topic instanceof Topic && topicListener != null) {
            enable = topicListener.canSelectTopic(topic);
        } else if (folder != null && folder instanceof TopicFolder && folderListener != null) {
            enable = folderListener.isFolderSelectable(folder);
        }

        // The box reflects the stored checked state. It is enabled only when the listener reports
        // the item as selectable.
        checkBox.setEnabled(enable);
        boolean checked = false;
        if (topic != null && topic instanceof Topic && topicListener != null) {
            checked = topicListener.isTopicChecked(topic);
        } else if (folder != null && folder instanceof TopicFolder && folderListener != null) {
            checked = folderListener.isFolderChecked(folder);
        }
        checkBox.setChecked(checked);

        // The drawable and the change listener depend on the view's enabled flag, set above from
        // the listener.
        if (checkBox.isEnabled()) {
            checkBox.setButtonDrawable(R.drawable.checkbox_group_member);
            // The listener tests both items, but only the one that is non-null, topic or folder,
            // gets reported.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (folderListener != null && folder != null) {
                        folderListener.onFolderChecked(folder, isChecked);
                    }

                    if (topicListener != null && topic != null) {
                        topicListener.onTopicChecked(topic, isChecked);
                    }
                }
            });
        } else {
            checkBox.setButtonDrawable(R.drawable.checkbox_unnable);
        }
    }

    /**
     * Fills a regular topic row: checkbox, avatar and author, text, counters, time, images,
     * attachments, last reply, read tag, labels and manager badge, plus every click and long-click
     * hook. The digest labels and image container are hidden first so a recycled row starts from a
     * known state.
     */
    private void bindTopic(final TopicViewHolder holder, final Topic topic) {
        bindCheckBox(holder.checkBox, topic, null);

        holder.imageContainer.setVisibility(View.GONE);
        holder.titleDigest.setVisibility(View.GONE);
        holder.contentDigest.setVisibility(View.GONE);

        // The avatar URL is requested at size 120 through ImageUrlUtils, with the default portrait
        // drawable as placeholder. Avatar and author clicks both report the creator's puid.
        CommonUtils2.loadImage(
                getContext(),
                ImageUrlUtils.getSizedUrl(topic.getPhoto(), 120),
                holder.avatar,
                R.drawable.icon_user_head_portrait);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicListener != null) {
                    topicListener.onUserClick(topic.getCreate_puid());
                }
            }
        });

        // With a name resolver, the author shows the contact remark looked up by creator id,
        // falling back to the creator name passed along. Without a resolver the raw creator name
        // is used.
        if (nameResolver != null) {
            String name = nameResolver.getRemarkByUidOr(topic.getCreaterId() + "", topic.getCreaterName());
            holder.author.setText(name);
        } else {
            holder.author.setText(topic.getCreaterName());
        }

        holder.author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicListener != null) {
                    topicListener.onUserClick(topic.getCreate_puid());
                }
            }
        });

        bindContent(holder, topic);

        holder.praiseContainer.setVisibility(View.VISIBLE);
        holder.replyContainer.setVisibility(View.VISIBLE);
        // The reply and praise counters show a text label instead of a number when the count is
        // zero or negative. The reply counter also shows its label whenever shouldShowReplyByClass
        // is true, whatever the count. Positive numbers are formatted by CountFormatter.
        if (topic.getReply_count() <= 0 || shouldShowReplyByClass(topic)) {
            holder.replyButton.setText(context.getString(R.string.topic_review));
        } else {
            holder.replyButton.setText(CountFormatter.format(topic.getReply_count()));
        }
        if (topic.getPraise_count() <= 0) {
            holder.praiseCount.setText(context.getString(R.string.topic_like));
        } else {
            holder.praiseCount.setText(CountFormatter.format(topic.getPraise_count()));
        }
        // An isPraise of 0 selects the unpraised icon; any other value counts as praised.
        if (topic.getIsPraise() == 0) {
            holder.praiseIcon.setImageResource(R.drawable.dynamic_prise);
        } else {
            holder.praiseIcon.setImageResource(R.drawable.dynamic_prised);
        }

        holder.praiseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicListener != null) {
                    topicListener.onPraiseClick(topic);
                }
            }
        });
        // Tapping the reply area opens the topic through onTopicClick rather than onReplyClick.
        holder.replyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicListener != null) {
                    topicListener.onTopicClick(topic);
                }
            }
        });

        // The organisation text is set and then hidden, so it does not show on this row.
        holder.organization.setText(topic.getCreaterFacility());
        holder.organization.setVisibility(View.GONE);

        bindPublishTime(holder, topic);

        List<TopicImage> topicContentImg = topic.getContent_imgs();
        bindImages(holder, topic);
        bindAttachments(holder, topic);
        hideUserFlower(holder, topic);
        bindLastReply(holder, topic);
        hideFriendsButton(holder, topic);
        bindReadTag(holder.unreadTag, topic);
        bindShareClick(holder, topic);

        if (mode == ListRequestCodes.requestCode58) {
            holder.bottomLayout.setVisibility(View.GONE);
        }

        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicListener != null) {
                    topicListener.onTopicImageClick(topic, holder.itemView);
                }
            }
        });

        // The folder listener's GroupAuth wins. When that listener is absent or returns null, the
        // adapter's group supplies the rights, so group must be non-null here or this line throws
        // NullPointerException.
        GroupAuth groupAuth = folderListener != null ? folderListener.getGroupAuth() : null;
        if (groupAuth == null) {
            groupAuth = group.getGroupAuth();
        }

        // With either modify or delete folder rights, both the row and its content text open the
        // long-click menu. Without them the row's long click is consumed and does nothing.
        if (groupAuth.getModifyTopicFolder() == 1 || groupAuth.getDelTopicFolder() == 1) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // In choice mode the row's long click is swallowed. Returning true keeps it
                    // from also being performed as a normal click.
                    if (topicListener == null || isChoiceMode()) {
                        return true;
                    }

                    topicListener.onTopicCoverLongClick(holder.itemView, holder.coverView, topic);
                    return true;
                }
            });

            // The content TextView has its own click and long-click handling, so it needs its own
            // long-click hook. Unlike the row's hook, this one does not check choice mode.
            holder.content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (topicListener == null) {
                        return true;
                    }
                    topicListener.onTopicCoverLongClick(holder.itemView, holder.coverView, topic);
                    return true;
                }
            });
        } else {
            // Returning true consumes the long press, so it does nothing and no click follows.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }

        bindLabels(holder, topic);
        bindManagerTag(holder, topic);
    }

    /**
     * The badge uses the topic's own group, not the adapter's group. It is shown only when that
     * group's showManager is 1 and the creator matches a manager entry at level 5 or 1.
     */
    private void bindManagerTag(final TopicViewHolder holder, Topic topic) {
        if (topic == null) {
            return;
        }

        Group group = topic.getGroup();

        if (group != null) {
            if (group.getShowManager() == 1) {
                holder.memberTag.setVisibility(View.VISIBLE);
                int isManager = 0;
                List<ManagersBean> managersBeen = group.getManagers();
                if (managersBeen != null && !managersBeen.isEmpty()) {
                    String puid = topic.getCreate_puid();
                    // The creator's puid is compared as text with each manager's puid, and the
                    // first match supplies the manager level. With no match the level stays 0 and
                    // the badge is hidden.
                    for (ManagersBean managersBean : managersBeen) {
                        String rpuid = managersBean.getPuid();
                        if (TextUtils.equals(puid + "", rpuid)) {
                            isManager = managersBean.getManager();
                            break;
                        }
                    }
                }

                // Level 5 picks the topiclist_code_Owner string and level 1 the
                // topiclist_code_Admin string, each with its own background drawable.
                if (isManager == 5) {//圈主
                    holder.memberTag.setText(context.getString(R.string.topiclist_code_Owner));
                    holder.memberTag.setBackgroundResource(R.drawable.bg_circular_bead_ff0099ff);
                    holder.memberTag.setVisibility(View.VISIBLE);
                } else if (isManager == 1) {//管理员
                    holder.memberTag.setText(context.getString(R.string.topiclist_code_Admin));
                    holder.memberTag.setBackgroundResource(R.drawable.bg_circular_administrators_flag);
                    holder.memberTag.setVisibility(View.VISIBLE);
                } else {
                    holder.memberTag.setVisibility(View.GONE);
                }
            } else {
                holder.memberTag.setVisibility(View.GONE);
            }
        } else {
            holder.memberTag.setVisibility(View.GONE);
        }
    }

    /**
     * A new TagAdapter is built on each bind, so a recycled row never keeps an earlier topic's
     * labels. A null or empty label list hides the whole tag area.
     */
    private void bindLabels(TopicViewHolder holder, Topic topic) {
        if (topic == null) {
            return;
        }
        List<TopicTagsInfo> list = topic.getLabel();
        if (list != null && !list.isEmpty()) {
            holder.tabsView.setVisibility(View.VISIBLE);
            TagAdapter adapter = new TagAdapter(list) {
                @Override
                public View getView(FlowLayout parent, int position, Object o) {
                    View view = LayoutInflater.from(TopicSubListAdapter.this.getContext())
                            .inflate(R.layout.layout_topic_list_tabs, null);
                    // Concatenating with "" turns a null label name into the text "null" instead
                    // of throwing.
                    TextView tv = view.findViewById(R.id.tv_tab_name);
                    if (o instanceof TopicTagsInfo) {
                        tv.setText("" + ((TopicTagsInfo) o).getName());
                    }
                    return view;
                }
            };
            holder.tagsLayout.setAdapter(adapter);
        } else {
            holder.tabsView.setVisibility(View.GONE);
        }
    }

    private void hideUserFlower(final TopicViewHolder holder, Topic topic) {
        holder.userFlower.setVisibility(View.GONE);
    }

    private void hideFriendsButton(final TopicViewHolder holder, Topic topic) {
        holder.friendsButton.setVisibility(View.GONE);
    }

    /**
     * A zero or negative count shows "0" without touching visibility. A positive count is
     * formatted by CountFormatter and forces the view visible.
     */
    private void bindReadCount(TopicViewHolder holder, Topic topic) {
        if (topic.getReadPersonCount() <= 0) {
            holder.readCount.setText("0");
        } else {
            int readPersonCount = topic.getReadPersonCount();
            holder.readCount.setText(CountFormatter.format(readPersonCount));
            holder.readCount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Top rows start with the top line shown and the bottom line hidden. The end of this method
     * then settles both lines by the row's position within the top section.
     */
    private void bindTopTopic(TopTopicViewHolder holder, final Topic topic, final int position) {
        holder.redTag.setVisibility(View.GONE);
        holder.topLine.setVisibility(View.VISIBLE);
        holder.bottomLine.setVisibility(View.GONE);

        if (topic.getChoice() == 1) {
            holder.digestText.setVisibility(View.VISIBLE);
        } else {
            holder.digestText.setVisibility(View.GONE);
        }
        bindTopTopicData(holder, topic);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicItemListener != null) {
                    topicItemListener.onTopicClick(topic);
                }
            }
        });
        // Without an item listener the long click returns false, leaving the event unconsumed.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (topicItemListener != null) {
                    topicItemListener.onTopicLongClick(holder.itemView, holder.cover, topic);
                    return true;
                }
                return false;
            }
        });

        // Only the last top topic shows its top line; every earlier one shows its bottom line
        // instead. For three top topics, positions 0 and 1 get bottom lines and position 2 gets a
        // top line.
        if (topTopics != null && !topTopics.isEmpty()) {
            if (topTopics.size() - 1 == position) {
                holder.topLine.setVisibility(View.VISIBLE);
                holder.bottomLine.setVisibility(View.GONE);
            } else {
                holder.topLine.setVisibility(View.GONE);
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a pinned topic's title by falling back step by step: the title, then the content,
     * then a bracketed placeholder for images or attachments. After that come overrides from the
     * first attachment's mission or from a matching course attachment.
     */
    public void bindTopTopicData(final TopTopicViewHolder holder, Topic topic) {
        String title = topic.getTitle();

        // The red tag needs both alreadlyRead and remind to equal 1.
        if (topic.getAlreadlyRead() == 1 && topic.getRemind() == 1) {
            holder.redTag.setVisibility(View.VISIBLE);
        } else {
            holder.redTag.setVisibility(View.GONE);
        }
        List<Attachment> atts = topic.getAttachment();

        // An empty title falls back to the content. When both are empty, the image placeholder is
        // tried before the attachment placeholder, so a topic with images and attachments gets the
        // image placeholder.
        if (StringUtils3.isEmpty(title)) {
            title = topic.getContent();
        }

        /**
         * 当标题和内容为空时，展示对应的类型
         * topic.getContent_imgs()
         * topic.getAttachment()
         */
        if (StringUtils3.isEmpty(title) && topic.getContent_imgs() != null && !topic.getContent_imgs().isEmpty()) {//图片
            title = "[图片]";
        }
        if (StringUtils3.isEmpty(title) && atts != null && !atts.isEmpty()) {//附件
            title = "[附件]";
        }
        // For active topics, the first attachment's mission atype chooses a bracketed prefix.
        // Atypes 2 and 34 add the mission title, 37 adds the chat group name when a chat group
        // exists, and any other atype leaves the title as it was.
        if (atts != null && !atts.isEmpty()) {
            if (topic.isActiveTopic()) {
                if (atts.get(0).getAtt_mission() != null) {
                    AttMission attMission = atts.get(0).getAtt_mission();
                    int atype = attMission.getAtype();
                    if (atype == 2) {//签到
                        title = "[签到]" + attMission.getTitle();
                    } else if (atype == 37) {//群聊
                        AttChatGroup attChatGroup = atts.get(0).getAtt_chat_group();
                        if (attChatGroup != null) {
                            title = "[群聊]" + attChatGroup.getGroupName();
                        }
                    } else if (atype == 34) {//通知
                        title = "[通知]" + attMission.getTitle();
                    }
                }
            }

            // Any type-15 attachment whose course type is 1 overrides the title built so far. The
            // new text is the topic title, or the content when the title is empty, or the course
            // title when that is blank too, behind a bracketed prefix. The loop stops at the first
            // such attachment.
            if (atts != null && !atts.isEmpty()) {
                for (Attachment att : atts) {
                    if (att.getAttachmentType() == 15) {
                        AttChatCourse attChatCourse = att.getAtt_chat_course();
                        if (attChatCourse != null && attChatCourse.getType() == 1) {
                            title = topic.getTitle();
                            if (StringUtils3.isEmpty(title)) {
                                title = topic.getContent();
                            }
                            title = "[签到]" + (StringUtils3.isBlank(title) ? attChatCourse.getTitle() : title);
                            break;
                        }
                    }
                }
            }
        }

        holder.titleText.setText(title);
    }

    /**
     * Fills a folder row: checkbox, unread tag, name and count. It then sets the edit, delete and
     * move controls and sliding, which all depend on the resolved GroupAuth.
     */
    private void bindFolder(final FolderViewHolder holder, final TopicFolder folder) {
        bindCheckBox(holder.checkBox, null, folder);
        holder.editButton.setVisibility(View.GONE);
        holder.deleteButton.setVisibility(View.GONE);
        // The tag is hidden first and shown only when the folder has unread topics, so a recycled
        // row never keeps a stale tag.
        holder.redTag.setVisibility(View.GONE);
        if (folder.getUnReadCount() > 0) {
            holder.redTag.setVisibility(View.VISIBLE);
        }
        holder.nameText.setText(folder.getName());

        // Same lookup order as in bindTopic: the folder listener's GroupAuth first, then the
        // adapter's group, which must then be non-null.
        GroupAuth groupAuth = null;
        if (folderListener != null) {
            folderListener.hasFolderSelection();
            groupAuth = folderListener.getGroupAuth();
        }
        if (groupAuth == null) {
            groupAuth = group.getGroupAuth();
        }

        // A count of zero or below shows "0".
        int count = folder.getCount();
        if (count > 0) {
            holder.countText.setText("" + folder.getCount());
        } else {
            holder.countText.setText("0");
        }

        // Modify rights reveal the edit button, and delete rights reveal both the delete and move
        // buttons. Either right enables sliding and the long-click menu; with neither right,
        // sliding is disabled and the long-click listener is cleared.
        if (groupAuth.getModifyTopicFolder() == 1 || groupAuth.getDelTopicFolder() == 1) {
            if (groupAuth.getModifyTopicFolder() == 1) {
                holder.editButton.setVisibility(View.VISIBLE);
            }

            if (groupAuth.getDelTopicFolder() == 1) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.moveButton.setVisibility(View.VISIBLE);
            }
            holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (folderListener != null) {
                        folderListener.onFolderLongClick(holder.folderItem, folder);
                    }
                    return true;
                }
            });
            holder.folderItem.setCanSlide(true);
        } else {
            holder.contentView.setOnLongClickListener(null);
            holder.folderItem.setCanSlide(false);
        }

        // These click listeners are set whatever the rights, so only the button visibility set
        // above limits what can be tapped.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folderListener != null) {
                    folderListener.onFolderDelete(holder.folderItem, folder);
                }
            }
        });
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folderListener != null) {
                    folderListener.onFolderEdit(holder.folderItem, folder);
                }
            }
        });
        holder.moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folderListener != null) {
                    folderListener.onFolderMove(folder);
                }
            }
        });

        holder.contentView.setTag(holder);
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folderListener != null) {
                    folderListener.onFolderItemClick(folder, holder.contentView);
                }
            }
        });
    }

    /**
     * Shown when alreadlyRead is 1, hidden otherwise.
     */
    private void bindReadTag(ImageView imageView, Topic topic) {
        if (topic.getAlreadlyRead() == 1) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the title and content text, the digest labels, the folder link and the keyword colour.
     * It then shares four lines between title and content.
     */
    private void bindContent(final TopicViewHolder holder, final Topic topic) {
        holder.title.setMaxLines(4);
        holder.content.setMaxLines(4);
        String title = topic.getTitle();
        String content = topic.getContent();
        List<PrefixItem> prefix = topic.getPrefix();

        final PrefixItem.PrefixFolder prefixFolder;
        // When the first prefix has type 1 and a folder, the folder name is put in front of the
        // content. The same PrefixFolder later becomes a clickable span over that name.
        if (prefix != null && !topic.getPrefix().isEmpty()) {
            PrefixItem prefixItem = topic.getPrefix().get(0);
            if (prefixItem != null && prefixItem.getPrefixType() == 1
                    && prefixItem.getPrefixFolder() != null) {
                prefixFolder = prefixItem.getPrefixFolder();
                content = prefixFolder.folderName + content;
            } else {
                prefixFolder = null;
            }
        } else {
            prefixFolder = null;
        }
        // Active topics hide both title and content. Otherwise each shows only when its text is
        // non-empty, and the content here already includes any folder prefix.
        if (!StringUtils3.isEmpty(title) && !topic.isActiveTopic()) {
            holder.title.setVisibility(View.VISIBLE);
        } else {
            holder.title.setVisibility(View.GONE);
        }
        if (!StringUtils3.isEmpty(content) && !topic.isActiveTopic()) {
            holder.content.setVisibility(View.VISIBLE);
        } else {
            holder.content.setVisibility(View.GONE);
        }
        // For digest topics, six spaces are put in front of the first visible text and the digest
        // label beside it is shown. When neither text is visible, the title's digest label is
        // shown alone.
        if (topic.getChoice() == 1) {
            if (holder.title.getVisibility() == View.VISIBLE) {
                title = "      " + title;
                holder.titleDigest.setVisibility(View.VISIBLE);
            } else if (holder.content.getVisibility() == View.VISIBLE) {
                content = "      " + content;
                holder.contentDigest.setVisibility(View.VISIBLE);
            } else {
                holder.titleDigest.setVisibility(View.VISIBLE);
            }
        }
        // Spans are built from the padded and prefixed strings, so the offsets found below in
        // title and content line up with the span text.
        SpannableString titleSpan = new SpannableString(title == null ? "" : title);
        SpannableString contentSpans = new SpannableString(content == null ? "" : content);

        applyFolderLink(titleSpan, null);
        applyFolderLink(contentSpans, prefixFolder);

        // A LinkMovementMethod is needed for the ClickableSpan from applyFolderLink to receive
        // taps on the content text.
        holder.content.setMovementMethod(LinkMovementMethod.getInstance());
        //高亮title中的关键字
        if (keywords != null) {
            if (!StringUtils3.isBlank(title)) {
                for (int i = 0; i < keywords.size(); i++) {
                    String keyword = keywords.get(i);
                    if (title.contains(keyword)) {
                        highlightKeyword(title, keyword, titleSpan);
                    }
                }
            }
            //高亮content中的关键字
            if (!StringUtils3.isBlank(content)) {
                for (int i = 0; i < keywords.size(); i++) {
                    String keyword = keywords.get(i);
                    if (content.contains(keyword)) {
                        highlightKeyword(content, keyword, contentSpans);
                    }
                }
            }
        }

        holder.title.setText(titleSpan);
        holder.content.setText(contentSpans);
        // The title is measured without constraints, and its height divided by 18 sp in pixels
        // gives an estimated line count. For example, a measured height of 108 px at 54 px per
        // line gives a count of 2, leaving 4 - 2 = 2 lines for the content; a count of 4 or more
        // hides the content.
        int count = 0;
        if (holder.title.getVisibility() == View.VISIBLE) {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            holder.title.measure(w, h);
            count = holder.title.getMeasuredHeight() / DensityUtils.spToPx(getContext(), 18);
        }
        if (count < 4) {
            holder.content.setMaxLines(4 - count);
        } else {
            holder.content.setVisibility(View.GONE);
        }
        // A content click opens the topic through onTopicImageClick, passing the content view
        // instead of the row.
        holder.content.setTag(holder);
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicListener != null) {
                    topicListener.onTopicImageClick(topic, holder.content);
                }

            }
        });
    }

    /**
     * 高亮关键字
     *
     * @param s       文本内容
     * @param keyword 关键字
     * @param builder span可以编辑的字符串
     */
    private void highlightKeyword(String s, String keyword, SpannableString builder) {
        // Each pass colours one match and continues searching after its end, so matches never
        // overlap. For example, keyword "ab" in "abab" yields spans at 0 to 2 and 2 to 4.
        int pos = s.indexOf(keyword);
        while (pos != -1) {
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#0099FF"));//0xff0099ff
            builder.setSpan(span, pos, pos + keyword.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            pos += keyword.length();
            pos = s.indexOf(keyword, pos);
        }
    }

    /**
     * A creation time of zero or less clears and hides the time view.
     */
    private void bindPublishTime(final TopicViewHolder holder, final Topic topic) {
        if (topic.getCreate_time() > 0) {
            holder.publishTime.setText(formatTime(topic.getCreate_time()));
            holder.publishTime.setVisibility(View.VISIBLE);
        } else {
            holder.publishTime.setText("");
            holder.publishTime.setVisibility(View.GONE);
        }
    }

    /**
     * Content images and type-29 attachments go to imagesLayout together. With no content images,
     * the type-29 attachments are shown alone, and with neither the image area is hidden.
     */
    private void bindImages(final TopicViewHolder holder, final Topic topic) {
        List<TopicImage> imgList = topic.getContent_imgs();
        List<Attachment> topicAttachMent = topic.getAttachment();
        ArrayList<Attachment> imgAttachment = filterImageAttachments(topicAttachMent);

        if (imgList != null && !imgList.isEmpty()) {
            holder.imageContainer.setVisibility(View.VISIBLE);
            holder.imagesLayout.setVisibility(View.VISIBLE);
            if (imgList.size() > 0) {
                if (imgAttachment != null && !imgAttachment.isEmpty()) {
                    holder.imagesLayout.setItems(imgList, imgAttachment);
                } else {
                    holder.imagesLayout.setItems(imgList, null);
                }
            }
        } else if (topicAttachMent != null && !topicAttachMent.isEmpty()) {
            if (imgAttachment != null && !imgAttachment.isEmpty()) {
                holder.imagesLayout.setItems(null, imgAttachment);
                holder.imageContainer.setVisibility(View.VISIBLE);
                holder.imagesLayout.setVisibility(View.VISIBLE);
            } else {
                holder.imageContainer.setVisibility(View.GONE);
                holder.imagesLayout.setVisibility(View.GONE);
            }
        } else {
            holder.imageContainer.setVisibility(View.GONE);
            holder.imagesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the given images without attachments, or hides the image area for a null or empty
     * list.
     */
    private void bindImageList(TopicViewHolder holder, List<TopicImage> images, Topic topic) {
        if (images != null && !images.isEmpty()) {
            holder.imagesLayout.setItems(images, null);
            holder.imageContainer.setVisibility(View.VISIBLE);
            holder.imagesLayout.setVisibility(View.VISIBLE);
        } else {
            holder.imagesLayout.setVisibility(View.GONE);
            holder.imageContainer.setVisibility(View.GONE);
        }
    }


    /**
     * Puts an ImageView back into its blank state: a square of gridItemWidth, centre crop, the
     * default image, a transparent background, hidden, and with no click listener.
     */
    private void resetImageView(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = params.height = gridItemWidth;
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setVisibility(View.GONE);
        imageView.setImageResource(R.drawable.ic_default_image);
        imageView.setBackgroundResource(android.R.color.transparent);
        imageView.setOnClickListener(null);
    }

    /**
     * Returns the index of the first attachment whose type is not 29, or -1 for null or empty
     * input.
     */
    private int findFirstNonImageIndex(List<Attachment> attachments) {
        if (attachments == null || attachments.isEmpty()) return -1;

        for (int i = 0; i < attachments.size(); i++) {
            Attachment att = attachments.get(i);
            if (att.getAttachmentType() != 29) {
                return i;
            }
        }

        // When every attachment is of type 29, the result is 6 if there are more than six of them
        // and -1 otherwise. For eight such attachments it returns 6, which makes bindAttachments
        // show the attachment view.
        if (attachments.size() > 6) return 6;
        return -1;
    }

    /**
     * 过滤出图片文件
     *
     * @param attachments
     * @return ArrayList<Attachment>
     */
    private ArrayList<Attachment> filterImageAttachments(List<Attachment> attachments) {
        // Returns null for null or empty input. Otherwise it returns a new list of the type-29
        // attachments in their original order, which may itself be empty.
        if (attachments == null || attachments.isEmpty()) return null;
        ArrayList<Attachment> imageList = new ArrayList<>();
        for (int i = 0; i < attachments.size(); i++) {
            Attachment att = attachments.get(i);
            if (att.getAttachmentType() == 29) {
                imageList.add(att);
            }
        }
        return imageList;
    }

    /**
     * With no attachments, the attachment view is hidden and no listener is set. Otherwise the
     * long-click hook is attached before visibility is decided.
     */
    private void bindAttachments(final TopicViewHolder holder, final Topic topic) {
        if (topic.getAttachment() == null || topic.getAttachment().isEmpty()) {
            holder.attachmentView.setVisibility(View.GONE);
            return;
        }

        holder.attachmentView.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(boolean hasAudio, AttachmentView att) {
                if (topicListener != null) {
                    topicListener.onAttachmentLongClick(holder.attachmentContainer, topic, att.getAttachment());
                    return true;
                } else {
                    return false;
                }
            }
        });

        List<Attachment> atts = topic.getAttachment();

        // The view is shown only when findFirstNonImageIndex returns an index. It then gets the
        // full list, type-29 entries included, and starts at the topic's first attachment.
        if (findFirstNonImageIndex(atts) != -1) {
            holder.attachmentView.setVisibility(View.VISIBLE);
            int focusIndex = indexOfAttachment(atts, topic.getFirstAttachment());
            holder.attachmentView.setAttachments(atts, focusIndex);
        } else {
            holder.attachmentView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the index of the first entry that compareTo reports as matching. It returns 0 when
     * any input is missing or nothing matches, so a non-empty list always gets a valid starting
     * index.
     */
    private int indexOfAttachment(List<Attachment> attachments, Attachment attachment) {
        if (attachments == null || attachments.isEmpty() || attachment == null) return 0;

        for (int i = 0; i < attachments.size(); i++) {
            Attachment att = attachments.get(i);
            if (att.compareTo(attachment)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * A missing reply or a uid of 0 hides the reply area and removes both listeners, so a recycled
     * row does not keep a previous topic's handlers.
     */
    private void bindLastReply(TopicViewHolder holder, final Topic topic) {
        final LastReply reply = topic.getLastReply();
        if (reply == null || reply.getUid() == 0) {
            holder.lastReplyContainer.setVisibility(View.GONE);
            holder.lastReplier.setOnClickListener(null);
            holder.lastReplyText.setOnClickListener(null);
            return;
        }
        // The display name falls back from name to nick to the empty string, and it always ends
        // with a full-width colon before the reply text.
        String name = reply.getName();
        if (StringUtils3.isEmpty(name)) {
            name = reply.getNick();
        }
        if (name == null) {
            name = "";
        }
        name += "：";
        holder.lastReplier.setText(name);

        String content = reply.getContent();
        if (content == null) {
            content = "";
        }
        content += " ";

        // SmileUtils converts the text into a Spannable; when it returns null, the plain text is
        // shown instead.
        Spannable smileContent = SmileUtils.getSmiledText(getContext(), content);
        if (smileContent != null) {
            holder.lastReplyText.setText(smileContent);
        } else {
            holder.lastReplyText.setText(content);
        }

        String time = formatTime(reply.getTime());
        holder.lastReplyTime.setText(time);
        holder.lastReplyContainer.setVisibility(View.VISIBLE);

        // Tapping the replier reports the reply's puid as a string, while tapping the reply text
        // opens the topic menu.
        holder.lastReplier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicListener != null) {
                    topicListener.onUserClick(reply.getPuid() + "");
                }
            }
        });
        holder.lastReplyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicListener != null) {
                    topicListener.onTopicMenuClick(topic);
                }
            }
        });
    }

    /**
     * Only the share click is wired here; the share container's visibility is left to the layout.
     */
    private void bindShareClick(final TopicViewHolder holder, final Topic topic) {
        holder.shareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (topicListener != null) {
                    topicListener.onShareClick(topic);
                }
            }
        });
    }


    /**
     * Loads an avatar through ImageLoader2 with the avatar size and memory-only options. The
     * bitmap is set only if the view's tag still equals the requested URL, which stops a recycled
     * view from showing an older request's image. Any non-null bitmap is saved as a PNG at path
     * either way.
     */
    private void loadAvatar(final ImageView avatarView, final String avatarUrl, final String path) {
        imageLoader.loadImage(avatarUrl, avatarSize, displayOptions,
                new ImageLoadListener() {
                    @Override
                    public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            if (("" + avatarUrl).equals(avatarView.getTag())) {
                                avatarView.setImageBitmap(loadedImage);
                            }
                            CommonUtils2.saveBitmapAsPng(loadedImage, path);
                        }
                    }
                }, null);
    }

    /**
     * Returns an empty string for non-positive times. Times in the current year use the pattern
     * MM-dd HH:mm, and any other year uses yyyy-MM-dd HH:mm. The years are compared as four-digit
     * strings in the default time zone.
     */
    private String formatTime(long time) {
        if (time <= 0) {
            return "";
        }

        // 把yyyy的日期转化为String的yyyy格式
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        String currentYear = format.format(new Date()).toString();
        String date = format.format(new Date(time)).toString();
        // 今年的日期不显示年份
        if (currentYear.equals(date)) {
            format = new SimpleDateFormat("MM-dd HH:mm");
        } else {
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
        // 输出结果
        return format.format(time).toString();
    }

    public void setTopicListener(TopicActionListener listener) {
        this.topicListener = listener;
    }

    /**
     * Supplies GroupAuth for topic and folder rows whenever the folder listener gives none, so it
     * has to be set before those rows are bound in that case.
     */
    public void setGroup(Group group) {
        this.group = group;
    }


    /**
     * Caches the child views of item_sub_topic. Every id looked up here must exist in that layout,
     * because the bind methods use these fields directly.
     */
    public static class TopicViewHolder {

        public TextView titleDigest;
        public TextView contentDigest;
        public View itemView;
        public View cover;
        public CircleImageView avatar;
        public TextView author;
        public RelativeLayout contentBody;
        public TextView title;
        public TextView content;
        public RelativeLayout imageContainer;
        public RelativeLayout praiseContainer;
        public ImageView praiseIcon;
        public TextView praiseCount;
        public RelativeLayout replyContainer;
        public TextView replyButton;
        public RelativeLayout shareContainer;
        public ImageView readIcon;
        public FrameLayout attachmentContainer;
        public AttachmentViewLayout attachmentView;
        public LinearLayout lastReplyContainer;
        public TextView lastReplier;
        public TextView lastReplyText;
        public TextView lastReplyTime;
        public ImageView unreadTag;
        public TextView publishTime;
        public StatisUserDataView userFlower;
        public Button friendsButton;
        public TextView organization;
        public TextView readCount;
        public TextView memberTag;
        public DynamicItemImageAndVideoLayout imagesLayout;
        public View coverView;
        public View topDivider;
        public View bottomDivider;
        public CheckBox checkBox;
        public View bottomLayout;
        public View  tabsView;
        public TagFlowLayout tagsLayout;

        public TopicViewHolder(View itemView) {
            this.itemView = itemView;
            avatar = (CircleImageView) itemView.findViewById(R.id.ivAvatar);
            author = (TextView) itemView.findViewById(R.id.tvAuthor);
            publishTime = (TextView) itemView.findViewById(R.id.tvPublishTime);
            organization = (TextView) itemView.findViewById(R.id.tvOrganization);
            memberTag = (TextView) itemView.findViewById(R.id.tvMemberTag);
            contentBody = (RelativeLayout) itemView.findViewById(R.id.rlContentBody);
            title = (TextView) itemView.findViewById(R.id.tvTitle);
            content = (TextView) itemView.findViewById(R.id.tvContent);
            imageContainer = (RelativeLayout) itemView.findViewById(R.id.rlImage);
            praiseContainer = (RelativeLayout) itemView.findViewById(R.id.rlPraise);
            praiseIcon = (ImageView) itemView.findViewById(R.id.ivPraise);
            praiseCount = (TextView) itemView.findViewById(R.id.tvPraise);
            replyContainer = (RelativeLayout) itemView.findViewById(R.id.rlReply);
            replyButton = (TextView) itemView.findViewById(R.id.tvReply);
            readCount = (TextView) itemView.findViewById(R.id.tvReadCount);

            lastReplyContainer = (LinearLayout) itemView.findViewById(R.id.rlLastReply);
            lastReplyTime = (TextView) itemView.findViewById(R.id.tvLastReplyTime);
            lastReplier = (TextView) itemView.findViewById(R.id.tvLastReplier);
            lastReplyText = (TextView) itemView.findViewById(R.id.tvLastReply);
            attachmentContainer = (FrameLayout) itemView.findViewById(R.id.flAttachment);
            attachmentView = (AttachmentViewLayout) itemView.findViewById(R.id.viewAttachment);

            cover = itemView.findViewById(R.id.viewCover);
            userFlower = (StatisUserDataView) itemView.findViewById(R.id.userFlower);
            friendsButton = (Button) itemView.findViewById(R.id.btnFriends);
            titleDigest = itemView.findViewById(R.id.tvTitleDigest);
            contentDigest = itemView.findViewById(R.id.tvContentDigest);
            unreadTag = (ImageView) itemView.findViewById(R.id.ivUnreadTag);
            shareContainer = itemView.findViewById(R.id.rlShare);
            readIcon = itemView.findViewById(R.id.ivReadcount);

            imagesLayout = (DynamicItemImageAndVideoLayout) itemView.findViewById(R.id.vg_images);
            coverView = itemView.findViewById(R.id.view_cover);
            topDivider = itemView.findViewById(R.id.top_divler);
            bottomDivider = itemView.findViewById(R.id.bottom_divler);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_selector);
            bottomLayout = itemView.findViewById(R.id.ll_bottom);
            tabsView = itemView.findViewById(R.id.ll_tabs_view);
            tagsLayout = itemView.findViewById(R.id.id_flowlayout_tags);
        }
    }

    /**
     * Receives actions from regular topic rows. The adapter also asks it whether a topic can be
     * selected or is checked, and for the course class item used by the reply label and folder
     * links.
     */
    public interface TopicActionListener {
        void onAttachmentLongClick(View attachmentContainer, Topic topic, Attachment attachment);

        void onUserClick(String uid);

        UserFlower getTopicFlower(Topic topic);

        void onReplyClick(Topic topic);

        void onTopicClick(Topic topic);

        void onTopicImageClick(Topic topic, View view);

        void onTopicMenuClick(Topic topic);

        boolean canSelectTopic(Topic topic);

        void onTopicChecked(Topic topic, boolean checked);

        boolean isTopicChecked(Topic topic);

        void onPraiseClick(Topic topic);

        void onShareClick(Topic topic);

        CourseGroupClassItem getCourseClassItem();

        void onTopicCoverLongClick(View itemView, View coverView, Topic topic);

    }

    /**
     * Handles folder row actions and answers selection queries. When its getGroupAuth returns
     * non-null, that result overrides the group's rights for both folder and topic rows.
     */
    public interface FolderActionListener {
        void onFolderLongClick(TopicFolderListItem folderListItem, TopicFolder folder);

        boolean isFolderSelectable(TopicFolder folder);

        boolean hasFolderSelection();

        void onFolderChecked(TopicFolder folder, boolean checked);

        boolean isFolderChecked(TopicFolder folder);

        GroupAuth getGroupAuth();

        void onFolderDelete(TopicFolderListItem folderListItem, TopicFolder folder);

        void onFolderEdit(TopicFolderListItem folderListItem, TopicFolder folder);

        void onFolderItemClick(TopicFolder folder, View view);

        void onFolderMove(TopicFolder folder);
    }



    /**
     * Opens the prefixed folder through GroupUtils, passing the course class item when a topic
     * listener exists. The folder id is narrowed to int on the way.
     */
    private void openFolder(final PrefixItem.PrefixFolder tempPrefix) {
        CourseGroupClassItem courseGroupClassItem = topicListener != null ?
                topicListener.getCourseClassItem() : null;
        GroupUtils.openTopicInFolder(context, tempPrefix.circleId, (int) tempPrefix.folderId, tempPrefix.folderName, courseGroupClassItem);
    }

    /**
     * Makes the first occurrence of the folder name clickable, coloured and not underlined. A null
     * folder, a blank name, or a name not found in the text leaves the text unchanged, and any
     * exception during span setup is printed and swallowed.
     */
    private void applyFolderLink(SpannableString spannableString, final PrefixItem.PrefixFolder prefixFolder) {
        try {
            if (prefixFolder == null || StringUtils3.isBlank(prefixFolder.folderName)) {
                return;
            }
            int start = String.valueOf(spannableString).indexOf(prefixFolder.folderName);
            if (start < 0) return;
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view1) {
                    openFolder(prefixFolder);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(Color.parseColor("#0099FF"));//0xff0099ff
                }
            }, start, start + prefixFolder.folderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the topic's group has showReplyByClass equal to 1 and the topic listener
     * gives a course class item whose classId is not "-1". A true result makes the reply counter
     * show its label.
     */
    private boolean shouldShowReplyByClass(Topic topic) {
        CourseGroupClassItem cgci = topicListener != null ? topicListener.getCourseClassItem() : null;
        Group group = topic.getGroup();
        return group != null
                && group.getGroupAuth() != null
                && group.getGroupAuth().getShowReplyByClass() == 1
                && cgci != null && !StringUtils3.isEqual(cgci.getClassId(), "-1");
    }

    /**
     * The root view of item_sub_topic_folder must be a TopicFolderListItem, since the constructor
     * casts it; the other fields are its children.
     */
    public static class FolderViewHolder {
        public TopicFolderListItem folderItem;
        public ImageView folderIcon;
        public TextView nameText;
        public ImageView redTag;
        public TextView countText;
        public View contentView;
        public View cover;
        public CheckBox checkBox;
        public TextView editButton;
        public TextView deleteButton;
        public TextView moveButton;

        public FolderViewHolder(View combineView) {
            folderItem = (TopicFolderListItem) combineView;
            contentView = combineView.findViewById(R.id.content_view);
            folderIcon = (ImageView) combineView.findViewById(R.id.iv_folder);
            nameText = (TextView) combineView.findViewById(R.id.tv_name);
            redTag = (ImageView) combineView.findViewById(R.id.iv_red_tag);
            editButton = (TextView) combineView.findViewById(R.id.tv_edit);
            deleteButton = (TextView) combineView.findViewById(R.id.tv_delete);
            moveButton = combineView.findViewById(R.id.tv_topicfolder_move);
            countText = (TextView) combineView.findViewById(R.id.tv_group_count);
            cover = combineView.findViewById(R.id.view_cover);
            checkBox = (CheckBox) combineView.findViewById(R.id.cb_selector);
        }
    }

    /**
     * Caches the children of item_sub_top_topic that bindTopTopic and bindTopTopicData use.
     */
    public static class TopTopicViewHolder {
        public View itemView;
        public View cover;
        public TextView tagText;
        public TextView titleText;
        public TextView redTag;
        public View coverImage;
        public View topLine;
        public View bottomLine;
        public View digestText;

        public TopTopicViewHolder(View itemView) {
            this.itemView = itemView;
            cover = itemView.findViewById(R.id.view_cover);
            tagText = (TextView) itemView.findViewById(R.id.tv_tag);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            redTag = (TextView) itemView.findViewById(R.id.tv_red_tag);
            coverImage = itemView.findViewById(R.id.cover);
            topLine = itemView.findViewById(R.id.viewLine);
            bottomLine = itemView.findViewById(R.id.viewLine2);
            digestText = itemView.findViewById(R.id.tvDigest);
        }
    }

    /**
     * Receives taps and long presses on pinned top-topic rows only; regular topic rows report to
     * TopicActionListener.
     */
    public interface TopicItemListener {
        void onTopicLongClick(View itemView, View coverView, Topic topic);

        void onTopicClick(Topic topic);
    }

    public void setItemListener(TopicItemListener itemListener) {
        this.topicItemListener = itemListener;
    }

    public void setFolderListener(FolderActionListener listener) {
        this.folderListener = listener;
    }
}
