/*
 * Binds group members into list rows, each either a category header or a member row with avatar,
 * name, role tag, mute mark and a swipe-out operation panel. getView reuses one MemberViewHolder
 * per row. It first clears the row with resetItemView, then turns on only the parts that the
 * member's type, manager level and the GroupAuth permission flags allow. Taps on panel buttons go
 * to the MemberActionListener set through setListener, and do nothing while no listener is set.
 * Flower counts come from the userFlowers list, matched to each member by puid.
 */
package chat.conversation.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.fanya.flower.ViewMoocPetal;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.ViewSwipeListItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.contacts.ContactManager2;
import app.contacts.load.ChatCallback;
import app.mine.info.ProfileIntents;
import app.popup2.loader.ContactLoader;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.util.List;

/**
 * ArrayAdapter over ContactPersonInfo. The member list given to the constructors is handed to
 * ArrayAdapter, which serves getItem in getView.
 */
public class GroupMemberAdapter2 extends ArrayAdapter<ContactPersonInfo> {
    public Context context;
    public ContactManager2 sessionManager;
    public LayoutInflater inflater;

    public MemberActionListener listener;
    /**
     * Permission flags of the viewing user. This is never null after construction, because a
     * missing one is replaced by a default GroupAuth, so getView reads its getters without checks.
     */
    public GroupAuth groupAuth;
    /**
     * May be null. findFlowerByPuid treats null as having no flower data for anyone.
     */
    public List<UserFlower> userFlowers;
    public ChatCallback flowerListener;
    /**
     * When true, the manager tag and the appoint/revoke button use teacher wording instead of the
     * manager strings.
     */
    public boolean isTeacher;
    /**
     * Static, so it is shared by every adapter instance. It is used both for ArrayAdapter's
     * resource and for inflating rows in getView.
     */
    public static int itemLayoutRes = R.layout.item_mooc_cource_member;

    /**
     * Base constructor that the other constructors chain to. It substitutes an empty GroupAuth for
     * null and fetches the ContactManager2 instance for this context.
     */
    public GroupMemberAdapter2(Context context, List<ContactPersonInfo> memberList, GroupAuth groupAuth) {
        super(context, itemLayoutRes, memberList);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groupAuth = groupAuth;
        if (this.groupAuth == null) {
            this.groupAuth = new GroupAuth();
        }
        this.sessionManager = ContactManager2.getInstance(this.context);
    }

    public GroupMemberAdapter2(Context context, List<ContactPersonInfo> memberList, GroupAuth groupAuth, List<UserFlower> userFlowers) {
        this(context, memberList, groupAuth);
        this.userFlowers = userFlowers;
    }

    /**
     * Same as the four-argument constructor, but also sets isTeacher, which otherwise stays false.
     */
    public GroupMemberAdapter2(Context context, List<ContactPersonInfo> memberList, GroupAuth groupAuth, List<UserFlower> userFlowers, boolean isTeacher) {
        this(context, memberList, groupAuth);
        this.userFlowers = userFlowers;
        this.isTeacher = isTeacher;
    }

    /**
     * Builds the same adapter as the three-argument constructor. loader and chat are not stored.
     */
    public GroupMemberAdapter2(Context context, List<ContactPersonInfo> memberList, GroupAuth groupAuth, ContactLoader loader, ChatCourseInfo chat) {
        this(context, memberList, groupAuth);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Only a row whose root is a ViewSwipeListItem can be swiped. For any other view the call does
     * nothing, so getView passes the row unconditionally.
     */
    public void setItemSlideable(View convertView, boolean slideable) {
        if (ViewSwipeListItem.class.isInstance(convertView)) {
            ((ViewSwipeListItem) convertView).setSlideable(slideable);
        }
    }

    /**
     * Returns a recycled row to a blank state: both sections hidden, default avatar, no tag, and
     * every panel button hidden with its click listener removed. This keeps a handler bound to a
     * previous person from firing on the new row. getView calls this before binding each position.
     */
    private void resetItemView(MemberViewHolder viewHolder) {
        viewHolder.categoryLayout.setVisibility(View.GONE);
        viewHolder.memberLayout.setVisibility(View.GONE);

        viewHolder.avatarView.setImageResource(com.gartetor.R.drawable.icon_user_head_portrait);
        viewHolder.memberTagText.setText("");
        viewHolder.memberTagText.setVisibility(View.GONE);
        viewHolder.muteSignView.setVisibility(View.GONE);

        viewHolder.addFriendButton.setVisibility(View.GONE);
        viewHolder.addFriendButton.setOnClickListener(null);

        viewHolder.muteButton.setOnClickListener(null);
        viewHolder.muteButton.setVisibility(View.GONE);

        viewHolder.rightButton.setOnClickListener(null);
        viewHolder.rightButton.setVisibility(View.GONE);

        viewHolder.rightButton2.setOnClickListener(null);
        viewHolder.rightButton2.setVisibility(View.GONE);

        // With every panel button now GONE, this collapses the panel offset to the empty panel's
        // width.
        offsetByPanelWidth(viewHolder);

        viewHolder.statisDataView.setVisibility(View.GONE);
        viewHolder.attentionMeText.setVisibility(View.GONE);
    }

    // hides the operation panel by shifting the container left by its width
    private void offsetByPanelWidth(MemberViewHolder viewHolder) {
        // A size 0 UNSPECIFIED spec lets the panel report its natural width while off screen.
        // Because the LinearLayout skips GONE children, the result depends on which buttons are
        // currently visible.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        viewHolder.operationPanel.measure(spec, spec);
        int panelWidth = viewHolder.operationPanel.getMeasuredWidth();
        // Assumes the container's layout params are MarginLayoutParams; the cast fails otherwise.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) viewHolder.itemContainer.getLayoutParams();
        // A negative right margin equal to the panel width pushes the panel past the row's right
        // edge. For example, a 160 px panel gives rightMargin -160, so the panel shows only when
        // the row is swiped.
        mlp.rightMargin = -panelWidth;
        viewHolder.itemContainer.setLayoutParams(mlp);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        MemberViewHolder viewHolder;
        // On first use the row is inflated and its child views are looked up once, then cached as
        // the view's tag. Recycled rows take the holder from the tag instead of searching again.
        if (view == null) {
            view = inflater.inflate(itemLayoutRes, null);
            viewHolder = new MemberViewHolder();

            viewHolder.itemContainer = (LinearLayout) view.findViewById(R.id.itemContainer);

            viewHolder.categoryLayout = (RelativeLayout) view.findViewById(R.id.rlCategory);
            viewHolder.categoryText = (TextView) view.findViewById(R.id.tvCategory);

            viewHolder.memberLayout = (RelativeLayout) view.findViewById(R.id.rlMember);
            viewHolder.avatarView = (CircleImageView) view.findViewById(R.id.ivAvatar);

            viewHolder.memberNameText = (TextView) view.findViewById(R.id.tvMemberName);
            viewHolder.memberTagText = (TextView) view.findViewById(R.id.tvMemberTag);
            viewHolder.muteSignView = (ImageView) view.findViewById(R.id.ivMuteSign);

            viewHolder.unitText = (TextView) view.findViewById(R.id.tvUnit);
            viewHolder.addFriendButton = (TextView) view.findViewById(R.id.tvAddFriend);
            //关注相关的动作。
            viewHolder.attentionLayout = (LinearLayout) view.findViewById(R.id.linearl_attention);
            viewHolder.attentionMeText = (TextView) view.findViewById(R.id.tvAttentionMe);

            viewHolder.operationPanel = (LinearLayout) view.findViewById(R.id.rlOperationPanel);
            viewHolder.muteButton = (TextView) view.findViewById(R.id.btnMute);
            viewHolder.rightButton = (TextView) view.findViewById(R.id.btnRight);
            viewHolder.rightButton2 = (TextView) view.findViewById(R.id.btnRight2);
            viewHolder.statisDataView = view.findViewById(R.id.statisDataView);
            viewHolder.userFlowerView = view.findViewById(R.id.userFlower);

            view.setTag(viewHolder);
        } else {
            viewHolder = (MemberViewHolder) view.getTag();
        }

        final ContactPersonInfo person = getItem(position);
        // Must run before any binding below, since each branch only turns parts on and relies on
        // this to turn the rest off.
        resetItemView(viewHolder);

        // When the URL is empty, the default head portrait set by resetItemView stays.
        loadAvatar(viewHolder.avatarView, person.getPic());

        // Member types 1 to 4 are header rows that only show a category title. They never get a
        // member section or buttons and are made non-swipeable.
        if (person.getMemberType() == 1) {
            viewHolder.categoryText.setText("创建者、管理员");
            viewHolder.categoryLayout.setVisibility(View.VISIBLE);
            setItemSlideable(view, false);
        } else if (person.getMemberType() == 2) {
            viewHolder.categoryText.setText("管理员");
            viewHolder.categoryLayout.setVisibility(View.VISIBLE);
            setItemSlideable(view, false);
        } else if (person.getMemberType() == 3) {
            viewHolder.categoryText.setText("成员（按最新加入排序）");
            viewHolder.categoryLayout.setVisibility(View.VISIBLE);
            setItemSlideable(view, false);
        } else if (person.getMemberType() == 4) {
            viewHolder.categoryText.setText(context.getString(R.string.pcenter_wechat_Owner));
            viewHolder.categoryLayout.setVisibility(View.VISIBLE);
            setItemSlideable(view, false);
        } else {
            // Any other member type is a real member row.
            viewHolder.memberNameText.setText(person.getShowName(context));
            viewHolder.unitText.setVisibility(View.GONE);
            // Tag priority: manager 5 gets the owner tag, manager 1 the teacher or manager tag,
            // and smart service accounts the customer-service tag and icon. Only rows matching
            // none of these show the mute mark, and only when getMute() is 1.
            if (person.getManager() == 5) {
                viewHolder.memberTagText.setText(context.getString(R.string.pcenter_wechat_Owner));
                viewHolder.memberTagText.setBackgroundResource(R.drawable.bg_circular_bead_ff0099ff);
                viewHolder.memberTagText.setVisibility(View.VISIBLE);
            } else if (person.getManager() == 1) {
                viewHolder.memberTagText
                        .setText(isTeacher
                                ? "教师"
                                : "管理员");
                viewHolder.memberTagText.setBackgroundResource(R.drawable.bg_circular_bead_ffecab2e);
                viewHolder.memberTagText.setVisibility(View.VISIBLE);
            } else if (person.isSmartService()) {
                viewHolder.memberTagText.setText(context.getString(R.string.pcenter_wechat_customer_service));
                viewHolder.memberTagText.setBackgroundResource(R.drawable.bg_validate_wechat);
                viewHolder.memberTagText.setVisibility(View.VISIBLE);
                viewHolder.avatarView.setImageResource(R.drawable.ic_chat_customer_service_header);
            } else {
                if (person.getMute() == 1) {
                    viewHolder.muteSignView.setVisibility(View.VISIBLE);
                }
            }

            //禁言与解除禁言
            if ((groupAuth.getShowSignbanSet() == 1) && (person.getManager() == 0)) {
                viewHolder.muteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (listener != null) {
                            if (person.getMute() == 0) {
                                listener.muteMember(person);
                            } else {
                                listener.unmuteMember(person);
                            }
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                // Label choice: the mute text when not muted. When muted, the unmute wording
                // depends on whether the viewer can also add managers.
                if (person.getMute() == 0) {
                    viewHolder.muteButton.setText(context.getString(R.string.message_tip_mute_person));
                } else if (groupAuth.getAddManager() == 1) {
                    viewHolder.muteButton.setText(context.getString(R.string.message_tip_unMute_person));
                } else {
                    viewHolder.muteButton.setText(context.getString(R.string.message_tip_unMute_person2));
                }
                viewHolder.muteButton.setVisibility(View.VISIBLE);
                setItemSlideable(view, true);
            }

            //设置或取消管理员（教师）
            if ((groupAuth.getAddManager() == 1)
                    && ((person.getManager() == 0) || (person.getManager() == 1))) {
                viewHolder.rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (listener != null) {
                            // Decided at tap time from the current manager level: level 0 is
                            // appointed, level 1 is revoked.
                            if (person.getManager() == 0) {
                                listener.appointManager(person);

                            } else {
                                listener.revokeManager(person);
                            }
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

                if (person.getManager() == 0) {
                    viewHolder.rightButton
                            .setText(isTeacher
                                    ? "设为教师"
                                    : context.getString(R.string.topiclist_code_Appoint));
                } else {
                    viewHolder.rightButton
                            .setText(isTeacher
                                    ? "取消教师"
                                    : context.getString(R.string.topiclist_code_DismissAppoint));
                }
                viewHolder.rightButton.setVisibility(View.VISIBLE);
                setItemSlideable(view, true);
            }

            //删除成员
            if ((groupAuth.getDelMem() == 1)
                    && ((person.getManager() == 0) || ((person.getManager() == 1) && (groupAuth
                    .getAddManager() == 1)))) {
                viewHolder.rightButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (listener != null) {
                            listener.removeMember(person);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                viewHolder.rightButton2.setVisibility(View.VISIBLE);
                setItemSlideable(view, true);
            }

            // Runs after the permission blocks, so it overrides any setItemSlideable(true) above.
            // The viewer's own row and smart service rows cannot be swiped, even if buttons were
            // made visible for them.
            if (AccountManager.getInstance().getCurrentAccount().getUid().equals(person.getUid())
                    || person.isSmartService()) {
                setItemSlideable(view, false);
            }

            // Measured again because the buttons made visible above change the panel width. The
            // offset applied in resetItemView used the width with every button hidden.
            offsetByPanelWidth(viewHolder);

            viewHolder.memberLayout.setVisibility(View.VISIBLE);
            bindFlower(viewHolder, person);
        }

        return view;
    }
    public void setFlowerListener(ChatCallback listener) {
        this.flowerListener = listener;
    }

    public void setUserFlowers(List<UserFlower> userFlowers) {
        this.userFlowers = userFlowers;
    }

    /**
     * Linear scan that returns the first entry whose puid matches. Returns null when the list is
     * null or nothing matches.
     */
    private UserFlower findFlowerByPuid(String puid) {
        if (userFlowers == null) {
            return null;
        }
        for (int i = 0; i < userFlowers.size(); ++i) {
            if (StringUtils3.isEqual(puid, userFlowers.get(i).getPuid())) {
                return userFlowers.get(i);
            }
        }
        return null;
    }

    /**
     * On a puid match, passes the flower count and the member converted to an Account to the
     * flower view.
     */
    public void bindFlower(MemberViewHolder viewHolder, final ContactPersonInfo person) {
        viewHolder.userFlowerView.setVisibility(View.GONE);
        UserFlower userFlower = findFlowerByPuid(person.getPuid());
        if (userFlower != null) {
            viewHolder.userFlowerView.setVisibility(View.VISIBLE);
            Account account = person.toUserInfo();
            viewHolder.userFlowerView.setFlowerData(userFlower.getCount(), account);
        }

        viewHolder.userFlowerView.setVisibility(View.GONE);
    }

    /**
     * Builds a profile intent from the given id, passing null as the other id. NEW_TASK is added
     * when the adapter's context is not an Activity, which Android requires for starting an
     * activity from such a context.
     */
    public void openChat(String cpi) {
        Intent intent = ProfileIntents.createProfileIntentForIds(getContext(), null,
                cpi);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }

    public void setListener(MemberActionListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is shown on the viewer's own row. friendType 2 or 3 shows an added state in gray and
     * sends taps on the button and the attention area to chatWithFriend. Any other value shows the
     * add-friend label in blue and sends both taps to addFriend. friendType 1 also shows the
     * attentionMe label.
     */
    private void bindFriendButton(final ContactPersonInfo person, MemberViewHolder viewHolder, int friendType) {
        if (!person.getUid().equals(AccountManager.getInstance().getCurrentAccount().getUid())) {
            viewHolder.addFriendButton.setVisibility(View.VISIBLE);
            // The inner check only picks between the two "added" strings; both cases get the same
            // listeners and gray style.
            if (friendType == 2 || friendType == 3) {
                if (friendType == 2) {
                    viewHolder.addFriendButton.setText(context.getString(com.gartetor.R.string.pcenter_message_addfirend_Added));
                } else {
                    viewHolder.addFriendButton.setText(com.gartetor.R.string.persioninfo_added_friend);
                }
                viewHolder.addFriendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (listener != null) {
                            listener.chatWithFriend(person);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                viewHolder.attentionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (listener != null) {
                            listener.chatWithFriend(person);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                viewHolder.addFriendButton.setBackgroundResource(com.gartetor.R.drawable.gray_btn_border_5);
                viewHolder.addFriendButton.setTextColor(context.getResources().getColor(com.gartetor.R.color.account_gray));
            } else {
                viewHolder.addFriendButton.setText(context.getString(com.gartetor.R.string.pcenter_message_addfirend_addFriend));
                viewHolder.addFriendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (listener != null) {
                            listener.addFriend(person);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                viewHolder.attentionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (listener != null) {
                            listener.addFriend(person);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                viewHolder.addFriendButton.setBackgroundResource(com.gartetor.R.drawable.blue_btn_border_5);
                viewHolder.addFriendButton.setTextColor(context.getResources().getColor(R.color.normal_blue));
            }
            // Set in both branches so a recycled row never keeps a stale attentionMe label.
            if (friendType == 1) {
                viewHolder.attentionMeText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.attentionMeText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Empty URLs are skipped. Otherwise the image loads with the head portrait as its placeholder
     * resource.
     */
    private void loadAvatar(CircleImageView imageView, String url) {
        if (StringUtils3.isEmpty(url)) {
            return;
        }
        CommonUtils2.loadImage(context, url, imageView, com.gartetor.R.drawable.icon_user_head_portrait);
    }

    /**
     * Per-row cache of child views, stored as the row view's tag in getView.
     */
    public static class MemberViewHolder {
        public LinearLayout itemContainer;

        public RelativeLayout categoryLayout;
        public TextView categoryText;

        public RelativeLayout memberLayout;
        public CircleImageView avatarView;

        public TextView memberNameText;
        public TextView memberTagText;
        public ImageView muteSignView;

        public TextView unitText;
        public TextView addFriendButton;

        public LinearLayout attentionLayout;
        public TextView attentionMeText;

        /**
         * Swipe-revealed panel holding the mute, appoint/revoke and remove buttons. Its width
         * drives the container's negative right margin.
         */
        public LinearLayout operationPanel;
        public TextView muteButton;

        public TextView rightButton;
        public TextView rightButton2;
        public ViewMoocPetal statisDataView;
        public StatisUserDataView userFlowerView;
    }

    /**
     * Row action callbacks. Each receives the ContactPersonInfo that was bound when the row was
     * last drawn.
     */
    public interface MemberActionListener {
        public void removeMember(ContactPersonInfo person);

        public void chatWithFriend(ContactPersonInfo person);

        public void muteMember(ContactPersonInfo person);

        public void addFriend(ContactPersonInfo person);

        public void revokeManager(ContactPersonInfo person);

        public void unmuteMember(ContactPersonInfo person);

        public void appointManager(ContactPersonInfo person);
    }
}
