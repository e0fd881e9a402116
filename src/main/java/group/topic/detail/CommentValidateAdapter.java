package group.topic.detail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.downloadcenter.ui.SwipeLeftDeleteItem;
import com.elnoren.mobile.group.bean.AttactionItem;
import com.elnoren.mobile.group.bean.CateBean;
import com.elnoren.mobile.group.bean.CommentValudateBean;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.group.widget.GroupCircleHead;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.model.Account;
import com.gartetor.R;
import com.gartetor.widget.CircleImageView;

import app.contacts.ContactManager2;
import app.group.listing.GroupUtils;
import app.mine.info.ProfileIntents;
import app.swipeback.view.ViewUtils2;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class CommentValidateAdapter extends BaseAdapter {
    public Context context;
    //源数组
    public ArrayList<CommentValudateBean> comments = new ArrayList<>();
    public ArrayList<CateBean> cateList = new ArrayList<>();
    public List<UserFlower> flowerList = new ArrayList<>();
    public List<AttactionItem> attentionList=new ArrayList<>();
    public int pendingState = 0;
    public CommentValudateBean selectedComment;
    public ValidateActionListener listener;
    public int def_people_img = R.drawable.default_content_center;
    public int filterMode = 0;
    public List<View> swipeItems = new ArrayList<>();
    public ContactManager2 mContactMgr2;
    public int ITEM_ICON_WIDTH;
    public int ITEM_ICON_HEIGHT;

    public void setFilterMode(int mode) {
        this.filterMode = mode;
    }

    public void setValidateActionListener(ValidateActionListener listener) {
        this.listener = listener;
    }

    public CommentValidateAdapter() {
    }

    public CommentValidateAdapter(ArrayList<CommentValudateBean> commentValudateBeans, ArrayList<CateBean> cateList, List<UserFlower> flowerList, Context context, List<AttactionItem> attactionItems) {
        this.comments = commentValudateBeans;
        this.cateList = cateList;//分组
        this.flowerList = flowerList;
        this.attentionList=attactionItems;
        this.mContactMgr2 = ContactManager2.getInstance(context);
        this.context = context;
        ITEM_ICON_WIDTH = context.getResources().getDimensionPixelSize(com.elnoren.mobile.R.dimen.validate_itemicon_width);
        ITEM_ICON_HEIGHT = context.getResources().getDimensionPixelSize(com.elnoren.mobile.R.dimen.validate_itemicon_height);
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, com.elnoren.mobile.R.layout.item_commentvalidatemsg, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (holder == null) {
            return convertView;
        }
        attachSwipeListener(convertView);
        final CommentValudateBean bean = comments.get(position);
        sanitizeBean(bean);

        resetHolder(holder);
        bindHolderClick(holder, bean);
        switch (bean.getCataid()) {
            case 2:
                bindApplyMessage(bean, holder);
                break;
            case 1:
                bindFriendMessage(bean, holder);
                break;
            case 3:
                bindCourseMessage(bean, holder);
                break;
            case 4:
                bindWechatMessage(bean, holder);
                break;
            case 5:
                bindContactMessage(bean, holder);
                break;
            case 6:
                bindInvitationMessage(bean, holder);
                break;
        }
        ViewHolder.getOrganizationView(holder).setText("");
        return convertView;
    }

    private void attachSwipeListener(View view) {
        if (view instanceof SwipeLeftDeleteItem) {
            ((SwipeLeftDeleteItem) view).setOnSwipeListener(new SwipeLeftDeleteItem.SwipeListener() {
                @Override
                public void onOpened(SwipeLeftDeleteItem view) {
                    swipeItems.add(view);
                }

                @Override
                public void onStartSwipeFromClosed(SwipeLeftDeleteItem view) {
                    for (View v : swipeItems) {
                        ((SwipeLeftDeleteItem) v).close(true);
                    }
                }

                @Override
                public void onStartSwipeFromOpen(SwipeLeftDeleteItem view) {

                }

                @Override
                public void onClosed(SwipeLeftDeleteItem view) {
                    swipeItems.remove(view);
                }
            });
        }
    }

    private void sanitizeBean(final CommentValudateBean bean) {
        if (bean.getCataid() != 4) {
            if (StringUtils3.isEmpty(bean.getGname())) {
                bean.setGname("");
            }
        }
        if (StringUtils3.isEmpty(bean.getName())) {
            bean.setName("");
        }
        if (StringUtils3.isEmpty(bean.getReceivename())) {
            bean.setReceivename("");
        }
        if (StringUtils3.isEmpty(bean.getSendername())) {
            bean.setSendername("");
        }
    }

    private void bindHolderClick(final ViewHolder holder, final CommentValudateBean bean) {
        if (listener != null) {
            ViewHolder.getDeleteView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemAction(bean);
                }
            });
        }
    }

    private void bindApplyGroup(final CommentValudateBean bean, final ViewHolder holder, boolean isDetailClick) {
        bindGroupApply(bean, holder, isDetailClick);
    }

    //申请群组
    private void bindGroupApply(final CommentValudateBean bean, final ViewHolder holder, boolean isClick) {
        //显示用户头像
        if (!TextUtils.isEmpty(bean.getSenderlogo())) {
            ViewHolder.getAvatar(holder).setVisibility(View.GONE);
            ViewHolder.getUserAvatar(holder).setVisibility(View.VISIBLE);
            CommonUtils2.loadImage(context, bean.getSenderlogo(), ViewHolder.getUserAvatar(holder), R.drawable.icon_user_head_portrait);
            ViewHolder.getUserAvatar(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openProfile(bean.getSender());
                }
            });
        } else if (bean.getLogos() != null && !bean.getLogos().isEmpty()) {
            ViewHolder.getAvatar(holder).setVisibility(View.GONE);
            ViewHolder.getUserAvatar(holder).setVisibility(View.VISIBLE);
            CommonUtils2.loadImage(context, bean.getLogos().get(0), ViewHolder.getUserAvatar(holder), R.drawable.icon_user_head_portrait);
            ViewHolder.getUserAvatar(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openProfile(bean.getSender());
                }
            });
        }
        ViewHolder.getRequestView(holder).setVisibility(View.VISIBLE);
        String command = context.getString(com.elnoren.mobile.R.string.validate_listview_Applyfor);
        String src = command + bean.getGname();
        if (isClick) {
            SpannableString s1;
            int start = context.getString(com.elnoren.mobile.R.string.validate_listview_Applyfor).length();
            int end = bean.getGname().length();
            s1 = new SpannableString(src);
            s1.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    GroupUtils.openGroup(context, bean.getGid() + "", null, null, bean.getId() + "");
                }

                //改变颜色
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#0099FF"));
                    ds.setUnderlineText(false);
                }
            }, start, start + end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ViewHolder.getRequestView(holder).setText(s1);
            ViewHolder.getRequestView(holder).setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            ViewHolder.getRequestView(holder).setText(src);
        }
        ViewHolder.getOrganizationView(holder).setText(bean.getFname());
        ViewHolder.getRequestTimeView(holder).setText(CommonUtils2.formatTimeWithDate(bean.getSendtime()));
        ViewHolder.getRequestContentView(holder).setVisibility(View.VISIBLE);
        ViewHolder.getRequestContentView(holder).setText(context.getString(com.elnoren.mobile.R.string.validate_listview_RequestInfo) + bean.getMsg());
    }

    /**
     * 加好友的申请验证数据
     *
     * @param bean
     * @param holder
     */
    private void bindFriendMessage(final CommentValudateBean bean, final ViewHolder holder) {
        bindRequestHeader(bean, holder);
        if (bean.getMsgtype() == 3) {
            ViewHolder.getRequestContentView(holder).setText(bean.getMsg());
            ViewHolder.getSecondaryButton(holder).setVisibility(View.GONE);
            ViewHolder.getActionButton(holder).setVisibility(View.GONE);
            ViewHolder.getCateListView(holder).setVisibility(View.GONE);
        } else {
            if (bean.getStatus() == 0) {
                bindAcceptRefuse(bean, holder);
            } else if (bean.getStatus() == 1) {
                showAccepted(holder);
            } else if (bean.getStatus() == -1) {
                showRefused(holder);
            } else if (bean.getStatus() == 4) {
                ViewHolder.getSecondaryButton(holder).setVisibility(View.GONE);
                ViewHolder.getCateListView(holder).setVisibility(View.GONE);
                ViewHolder.getActionButton(holder).setVisibility(View.GONE);
                ViewHolder.getRequestContentView(holder).setText(bean.getMsg());
            }
        }
        bindAttentionStats(bean, holder);
    }

    private void bindCourseMessage(final CommentValudateBean bean, final ViewHolder holder) {
        bindCommonHeader(bean, holder);
        if (bean.getMsgtype() == 2) {
            bindApplyGroup(bean, holder, false);
            if (bean.getStatus() == 0) {
                bindAcceptRefuse(bean, holder);
            } else if (bean.getStatus() == -1) {
                showRefused(holder);
            } else if (bean.getStatus() == 1) {
                ViewHolder.getAuthorView(holder).setText(bean.getSendername());
                showAccepted(holder);
            } else if (bean.getStatus() == 2) {
                ViewHolder.getAuthorView(holder).setText(bean.getSendername());
                showAccepted(holder);
            } else if (bean.getStatus() == -2) {
                showRefused(holder);
            }
            bindAttentionStats(bean, holder);
        } else if (bean.getMsgtype() == 1) {
            bindCourseRequest(bean, holder);
            if (bean.getStatus() == 3) {//课程解散
                ViewHolder.getAvatar(holder).setOnClickListener(null);
                showDismissed(holder);
            } else if (bean.getStatus() == 0) {
                bindAcceptRefuse(bean, holder);
            } else if (bean.getStatus() == 1) {
                showAccepted(holder);
                ViewHolder.getAuthorView(holder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openProfile(bean.getSender());
                    }
                });

            } else if (bean.getStatus() == -1) {
                showRefused(holder);
            }
            bindAttentionStats(bean, holder);
        } else if (bean.getMsgtype() == 3) {
            bindLogoMessage(bean, holder);
        } else if (bean.getMsgtype() == 4) {
            bindNoticeMessage(bean, holder);
        }
    }

    private void bindNoticeMessage(final CommentValudateBean bean, final ViewHolder holder) {
        ViewHolder.getAuthorView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.getStatus() != 0 && bean.getStatus() != -1 && bean.getStatus() != -2) {
                    if (listener != null) {
                        listener.onStatusClick(bean);
                    }
                }
            }
        });
        ViewHolder.getCateListView(holder).setVisibility(View.GONE);
        ViewHolder.getAdminView(holder).setVisibility(View.GONE);
        ViewHolder.getOrganizationView(holder).setText(bean.getFname());
        ViewHolder.getSecondaryButton(holder).setVisibility(View.GONE);
        ViewHolder.getActionButton(holder).setVisibility(View.GONE);
        ViewHolder.getRequestView(holder).setVisibility(View.GONE);
        ViewHolder.getRequestTimeView(holder).setText(CommonUtils2.formatTimeWithDate(bean.getDisposetime()));
        ViewHolder.getRequestContentView(holder).setVisibility(View.VISIBLE);
        ViewHolder.getRequestContentView(holder).setText(bean.getMsg());
        ViewHolder.getAvatar(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.getStatus() != 0 && bean.getStatus() != -1 && bean.getStatus() != -2) {
                    if (listener != null) {
                        listener.onStatusClick(bean);
                    }
                }
            }
        });
    }

    private void bindGroupNotice(final CommentValudateBean bean, final ViewHolder holder) {
        ViewHolder.getAdminView(holder).setVisibility(View.GONE);
        ViewHolder.getCateListView(holder).setVisibility(View.GONE);
        ViewHolder.getOrganizationView(holder).setText(bean.getFname());
        ViewHolder.getSecondaryButton(holder).setVisibility(View.GONE);
        ViewHolder.getActionButton(holder).setVisibility(View.GONE);
        ViewHolder.getRequestView(holder).setVisibility(View.GONE);
        ViewHolder.getRequestTimeView(holder).setText(CommonUtils2.formatTimeWithDate(bean.getDisposetime()));
        ViewHolder.getRequestContentView(holder).setVisibility(View.VISIBLE);
        ViewHolder.getRequestContentView(holder).setText(bean.getMsg());
        ViewHolder.getRequestContentView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupUtils.openGroupTopicsById(context, bean.getGid() + "", "",
                        bean.getGname());
            }
        });
        ViewHolder.getAuthorView(holder).setOnClickListener(null);
        ViewHolder.getAvatar(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupUtils.openGroupTopicsById(context, bean.getGid() + "", "",
                        bean.getGname());
            }
        });
    }

    private void bindMicroserviceHeader(CommentValudateBean bean, ViewHolder holder) {
        disableHolderActions(holder);
        ViewHolder.getAvatar(holder).setVisibility(View.VISIBLE);
        ViewHolder.getUserAvatar(holder).setVisibility(View.GONE);
        ViewHolder.getWechatAvatar(holder).setVisibility(View.GONE);
        if (!TextUtils.isEmpty(bean.getSenderlogo())) {
            List<String> photoUlrs = new ArrayList<>();
            photoUlrs.add(bean.getSenderlogo());
            ViewHolder.getAvatar(holder).setImage(photoUlrs);
        } else if (bean.getLogos() != null) {
            ViewHolder.getAvatar(holder).setImage(bean.getLogos());
        }

        if (bean.getMsg() == null) {
            bean.setMsg("");
        }
        ViewHolder.getCateListView(holder).setVisibility(View.VISIBLE);
        ViewHolder.getCateListView(holder).setText(bean.getCataname());
        ViewHolder.getCateListView(holder).setBackgroundResource(com.elnoren.mobile.R.drawable.bg_validate_microservice);

        if (StringUtils3.isEmpty(bean.getName())) {
            bean.setName("未知");
        }

        ViewHolder.getAuthorView(holder).setText(context.getString(com.elnoren.mobile.R.string.validatemsg_microservice));
        ViewHolder.getStatisView(holder).setVisibility(View.GONE);
        ViewHolder.getAdminView(holder).setVisibility(View.GONE);
        if (bean.getIsread() == 0) {
            ViewHolder.getCircleRead(holder).setVisibility(View.VISIBLE);
        } else {
            ViewHolder.getCircleRead(holder).setVisibility(View.GONE);
        }
    }

    private void bindCommonHeader(final CommentValudateBean bean, final ViewHolder holder) {
        disableHolderActions(holder);
        ViewHolder.getAvatar(holder).setVisibility(View.VISIBLE);
        ViewHolder.getWechatAvatar(holder).setVisibility(View.GONE);
        ViewHolder.getUserAvatar(holder).setVisibility(View.GONE);
        if (bean.getMsg() == null) {
            bean.setMsg("");
        }
        if (!TextUtils.isEmpty(bean.getSenderlogo())) {
            List<String> photoUlrs = new ArrayList<>();
            photoUlrs.add(bean.getSenderlogo());
            ViewHolder.getAvatar(holder).setImage(photoUlrs);
        } else if (bean.getLogos() != null) {
            ViewHolder.getAvatar(holder).setImage(bean.getLogos());
        }
        ViewHolder.getCateListView(holder).setVisibility(View.VISIBLE);
        ViewHolder.getCateListView(holder).setText(bean.getCataname());
        ViewHolder.getCateListView(holder).setBackgroundResource(com.elnoren.mobile.R.drawable.bg_validate_course);
        ViewHolder.getAuthorView(holder).setText(bean.getName());
        ViewHolder.getAuthorView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile(bean.getSender());
            }
        });
        ViewHolder.getStatisView(holder).setVisibility(View.GONE);
        ViewHolder.getAdminView(holder).setVisibility(View.GONE);
        ViewHolder.getContainer(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.getStatus() != 0 && bean.getStatus() != -1 && bean.getStatus() != -2) {
                    if (listener != null) {
                        listener.onStatusClick(bean);
                    }
                }
            }
        });
        if (bean.getIsread() == 0) {
            ViewHolder.getCircleRead(holder).setVisibility(View.VISIBLE);
        } else {
            ViewHolder.getCircleRead(holder).setVisibility(View.GONE);
        }
    }

    private void bindCourseRequest(final CommentValudateBean bean, final ViewHolder holder) {
        ViewHolder.getOrganizationView(holder).setText(CommonUtils2.formatTimeWithDate(bean.getSendtime()));
        ViewHolder.getRequestTimeView(holder).setVisibility(View.GONE);
        ViewHolder.getRequestView(holder).setVisibility(View.VISIBLE);
        String command = context.getString(com.elnoren.mobile.R.string.validate_course_content);
        ViewHolder.getAuthorView(holder).setText(bean.getSendername());
        if (!StringUtils3.isEmpty(bean.getMsg())) {
            ViewHolder.getRequestContentView(holder).setText(context.getString(com.elnoren.mobile.R.string.validate_listview_CourseRequestInfo) + bean.getMsg());
            ViewHolder.getRequestContentView(holder).setVisibility(View.VISIBLE);
        }
        ViewHolder.getAvatar(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.getStatus() != 0 && bean.getStatus() != -1 && bean.getStatus() != -2) {
                    if (listener != null) {
                        listener.onStatusClick(bean);
                    }
                }
            }
        });
        String src = command + ": " + bean.getGname();
        SpannableString spannable = new SpannableString(src);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), 0, command.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF333333")), bean.getGname().length(), src.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ViewHolder.getRequestView(holder).setVisibility(View.VISIBLE);
        ViewHolder.getRequestView(holder).setText(spannable);
        ViewHolder.getRequestView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.getStatus() != 0 && bean.getStatus() != -1 && bean.getStatus() != -2) {
                    if (listener != null) {
                        listener.onStatusClick(bean);
                    }
                }
            }
        });
    }


    private void bindGroupHeader(final CommentValudateBean bean, final ViewHolder holder) {
        disableHolderActions(holder);
        ViewHolder.getAvatar(holder).setVisibility(View.VISIBLE);
        ViewHolder.getUserAvatar(holder).setVisibility(View.GONE);
        ViewHolder.getWechatAvatar(holder).setVisibility(View.GONE);
        if (!TextUtils.isEmpty(bean.getSenderlogo())) {
            List<String> photoUlrs = new ArrayList<>();
            photoUlrs.add(bean.getSenderlogo());
            ViewHolder.getAvatar(holder).setImage(photoUlrs);
        } else if (bean.getLogos() != null) {
            ViewHolder.getAvatar(holder).setImage(bean.getLogos());
        }
        if (bean.getMsg() == null) {
            bean.setMsg("");
        }
        ViewHolder.getCateListView(holder).setVisibility(View.VISIBLE);
        ViewHolder.getCateListView(holder).setText(bean.getCataname());
        ViewHolder.getCateListView(holder).setBackgroundResource(com.elnoren.mobile.R.drawable.bg_validate_group);
        if (StringUtils3.isEmpty(bean.getName())) {
            bean.setName("未知");
        }
        ViewHolder.getAuthorView(holder).setText(bean.getName());
        ViewHolder.getAuthorView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile(bean.getSender());
            }
        });

        ViewHolder.getStatisView(holder).setVisibility(View.GONE);
        ViewHolder.getAdminView(holder).setVisibility(View.GONE);
        if (bean.getIsread() == 0) {
            ViewHolder.getCircleRead(holder).setVisibility(View.VISIBLE);
        } else {
            ViewHolder.getCircleRead(holder).setVisibility(View.GONE);
        }
    }

    private void bindInviteMessage(final CommentValudateBean bean, final ViewHolder holder) {
        ViewHolder.getOrganizationView(holder).setText(bean.getFname());
        ViewHolder.getRequestTimeView(holder).setText(CommonUtils2.formatTimeWithDate(bean.getSendtime()));
        ViewHolder.getRequestView(holder).setVisibility(View.GONE);
        ViewHolder.getAdminView(holder).setVisibility(View.GONE);
        ViewHolder.getAvatar(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        String command = context.getString(com.elnoren.mobile.R.string.validate_group_wfwmang);
        ViewHolder.getRequestView(holder).setVisibility(View.VISIBLE);
        bindNameSpan(bean, command + bean.getSendername() + "邀请你加入" + bean.getName(), holder);
        ViewHolder.getRequestContentView(holder).setVisibility(View.GONE);
    }

    private void bindLogoMessage(final CommentValudateBean bean, final ViewHolder holder) {
        if (!TextUtils.isEmpty(bean.getSenderlogo())) {
            ViewHolder.getAvatar(holder).setVisibility(View.GONE);
            ViewHolder.getUserAvatar(holder).setVisibility(View.VISIBLE);
            CommonUtils2.loadImage(context, bean.getSenderlogo(), ViewHolder.getUserAvatar(holder), def_people_img);
            ViewHolder.getUserAvatar(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfile(bean.getSender());
                }
            });
        } else if (bean.getLogos() != null && !bean.getLogos().isEmpty()) {
            ViewHolder.getAvatar(holder).setVisibility(View.GONE);
            ViewHolder.getUserAvatar(holder).setVisibility(View.VISIBLE);
            CommonUtils2.loadImage(context, bean.getLogos().get(0), ViewHolder.getUserAvatar(holder), def_people_img);
            ViewHolder.getUserAvatar(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfile(bean.getSender());
                }
            });
        }
        ViewHolder.getCateListView(holder).setVisibility(View.GONE);
        ViewHolder.getAdminView(holder).setVisibility(View.GONE);
        ViewHolder.getOrganizationView(holder).setText(bean.getFname());
        ViewHolder.getSecondaryButton(holder).setVisibility(View.GONE);
        ViewHolder.getActionButton(holder).setVisibility(View.GONE);
        ViewHolder.getRequestView(holder).setVisibility(View.GONE);
        ViewHolder.getRequestTimeView(holder).setText(CommonUtils2.formatTimeWithDate(bean.getDisposetime()));
        ViewHolder.getRequestContentView(holder).setVisibility(View.VISIBLE);
        ViewHolder.getRequestContentView(holder).setText(bean.getMsg());
        bindAttentionStats(bean, holder);
    }

    private void bindWechatHeader(final CommentValudateBean bean, final ViewHolder holder) {
        ViewHolder.getCateListView(holder).setVisibility(View.VISIBLE);
        ViewHolder.getCateListView(holder).setText(bean.getCataname());
        ViewHolder.getCateListView(holder).setBackgroundResource(com.elnoren.mobile.R.drawable.bg_validate_wechat);
        ViewHolder.getAvatar(holder).setVisibility(View.GONE);
        ViewHolder.getUserAvatar(holder).setVisibility(View.GONE);
        disableHolderActions(holder);
        if (bean.getMsg() == null) {
            bean.setMsg("");
        }
        //加载公众号图标
        ViewHolder.getWechatAvatar(holder).setImageResource(def_people_img);
        ViewHolder.getWechatRound(holder).setVisibility(View.VISIBLE);
        ViewHolder.getWechatAvatar(holder).setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(bean.getSenderlogo())) {
            List<String> photoUlrs = new ArrayList<>();
            photoUlrs.add(bean.getSenderlogo());
            ViewHolder.getWechatAvatar(holder).setPhotoList(photoUlrs);
        } else if (bean.getLogos() != null) {
            ViewHolder.getWechatAvatar(holder).setPhotoList(bean.getLogos());
        }
        ViewHolder.getWechatAvatar(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAttentionChanged(bean.getSender(), null);
                }
            }
        });
        if (StringUtils3.isEmpty(bean.getSendername())) {
            bean.setSendername("未知");
        }
        ViewHolder.getAuthorView(holder).setText(bean.getSendername());
        ViewHolder.getAuthorView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAttentionChanged(bean.getSender(), null);
                }
            }
        });
        ViewHolder.getOrganizationView(holder).setText(bean.getFname());
        ViewHolder.getRequestTimeView(holder).setText(CommonUtils2.formatTimeWithDate(bean.getSendtime()));
        if (StringUtils3.isEmpty(bean.getGname())) {
            ViewHolder.getRequestContentView(holder).setVisibility(View.GONE);
        } else {
            ViewHolder.getRequestContentView(holder).setVisibility(View.VISIBLE);
            ViewHolder.getRequestContentView(holder).setText(bean.getGname());
            ViewHolder.getRequestContentView(holder).setTextColor(Color.parseColor("#0099FF"));
            ViewHolder.getRequestContentView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDetailClick(bean);
                    }
                }
            });
        }
        ViewHolder.getAdminView(holder).setVisibility(View.GONE);
        if (bean.getIsread() == 0) {
            ViewHolder.getCircleRead(holder).setVisibility(View.VISIBLE);
        } else {
            ViewHolder.getCircleRead(holder).setVisibility(View.GONE);
        }
        ViewHolder.getRequestContentView(holder).setVisibility(View.GONE);
    }


    private void bindRequestHeader(final CommentValudateBean bean, final ViewHolder holder) {
        ViewHolder.getAvatar(holder).setVisibility(View.GONE);
        ViewHolder.getWechatAvatar(holder).setVisibility(View.GONE);
        ViewHolder.getUserAvatar(holder).setVisibility(View.VISIBLE);
        ViewHolder.getCateListView(holder).setVisibility(View.VISIBLE);
        ViewHolder.getCateListView(holder).setText(bean.getCataname());
        ViewHolder.getCateListView(holder).setBackgroundResource(com.elnoren.mobile.R.drawable.bg_validate_firend);
        ViewHolder.getRequestView(holder).setVisibility(View.GONE);
        disableHolderActions(holder);
        if (bean.getMsg() == null) {
            bean.setMsg("");
        }
        if (!TextUtils.isEmpty(bean.getSenderlogo())) {
            CommonUtils2.loadImage(context, bean.getSenderlogo(), ViewHolder.getUserAvatar(holder), def_people_img);
        } else if (bean.getLogos() != null && !bean.getLogos().isEmpty()) {
            CommonUtils2.loadImage(context, bean.getLogos().get(0), ViewHolder.getUserAvatar(holder), def_people_img);
        }
        ViewHolder.getUserAvatar(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAttentionChanged(bean.getSender(), bean);
                }

            }
        });
        if (StringUtils3.isEmpty(bean.getSendername())) {
            bean.setSendername("未知");
        }
        ViewHolder.getAuthorView(holder).setText(bean.getSendername());
        ViewHolder.getAuthorView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAttentionChanged(bean.getSender(), bean);
                }
            }
        });
        ViewHolder.getOrganizationView(holder).setText(bean.getFname());
        ViewHolder.getRequestTimeView(holder).setText(CommonUtils2.formatTimeWithDate(bean.getSendtime()));
        ViewHolder.getRequestContentView(holder).setText(context.getString(com.elnoren.mobile.R.string.validate_listview_RequestInfo) + bean.getMsg());
        ViewHolder.getAdminView(holder).setVisibility(View.GONE);
        if (bean.getIsread() == 0) {
            ViewHolder.getCircleRead(holder).setVisibility(View.VISIBLE);
        } else {
            ViewHolder.getCircleRead(holder).setVisibility(View.GONE);
        }
    }

    /**
     * 申请验证数据
     *
     * @param bean
     * @param holder
     */
    private void bindApplyMessage(final CommentValudateBean bean, final ViewHolder holder) {
        bindGroupHeader(bean, holder);
        if (bean.getMsgtype() == 2) {
            bindGroupApply(bean, holder, true);
            if (bean.getStatus() == 3) {
                ViewHolder.getAvatar(holder).setOnClickListener(null);
                showDismissed(holder);
                bindApplyText(bean, holder);
            } else if (bean.getStatus() == 0) {
                bindAcceptRefuse(bean, holder);
            } else if (bean.getStatus() == -1) {
                showRefused(holder);
            } else if (bean.getStatus() == 1) {
                showAccepted(holder);
            } else if (bean.getStatus() == 2) {
                showAccepted(holder);
            } else if (bean.getStatus() == -2) {
                showRefused(holder);
            }
            bindAttentionStats(bean, holder);
        } else if (bean.getMsgtype() == 1) {
            bindSenderInfo(bean, holder);
            String receiveStr = ViewHolder.getRequestView(holder).getText().toString();
            if (bean.getStatus() == 3) {//群解散
                showDismissed(holder);
                bindNameClick(bean, holder, receiveStr);
            } else if (bean.getStatus() == 0) {//待审核，显示操作按钮
                bindAcceptRefuse(bean, holder);
                bindNameClick(bean, holder, receiveStr);
                bindEmpty(bean, holder);
            } else if (bean.getStatus() == 1) {
                showAccepted(holder);
                bindNameClick(bean, holder, receiveStr);
            } else if (bean.getStatus() == -1) {
                showRefused(holder);
                bindNameClick(bean, holder, receiveStr);
            }
            bindAttentionStats(bean, holder);
        } else if (bean.getMsgtype() == 3) {
            bindLogoNotice(bean, holder);
        } else if (bean.getMsgtype() == 4) {
            bindGroupNotice(bean, holder);
        }
    }

    //公众号消息UI
    private void bindWechatMessage(final CommentValudateBean bean, final ViewHolder holder) {
        bindWechatHeader(bean, holder);
        if (bean.getMsgtype() == 3) {
            bindWechatContent(bean, holder);
        } else if (bean.getMsgtype() == 1) {
            String message = context.getString(com.elnoren.mobile.R.string.validate_wechat_content);
            ViewHolder.getRequestView(holder).setVisibility(View.VISIBLE);
            ViewHolder.getRequestView(holder).setText(message);
            if (bean.getStatus() == 0) {
                bindAcceptRefuse(bean, holder);
                bindGroupName(bean, holder, message);
            } else if (bean.getStatus() == 1) {
                showAccepted(holder);
                bindGroupName(bean, holder, message);
            } else if (bean.getStatus() == -1) {
                showRefused(holder);
                bindGroupName(bean, holder, message);
            } else if (bean.getStatus() == 4) {
                ViewHolder.getSecondaryButton(holder).setVisibility(View.GONE);
                ViewHolder.getCateListView(holder).setVisibility(View.GONE);
                ViewHolder.getActionButton(holder).setVisibility(View.GONE);
                bindGroupName(bean, holder, message);
            } else if (bean.getStatus() == 3) {
                showDismissed(holder);
            }
        } else if (bean.getMsgtype() == 2) {
            String message = context.getString(com.elnoren.mobile.R.string.validate_wechat_content_apply);
            ViewHolder.getRequestView(holder).setVisibility(View.VISIBLE);
            ViewHolder.getRequestView(holder).setText(message);
            ViewHolder.getWechatAvatar(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAttentionChanged(bean.getSender(), null);
                    }
                }
            });
            if (bean.getStatus() == 0) {
                bindAcceptRefuse(bean, holder);
                bindGroupName(bean, holder, message);
            } else if (bean.getStatus() == 1) {
                showAccepted(holder);
                bindGroupName(bean, holder, message);
            } else if (bean.getStatus() == -1) {
                showRefused(holder);
                bindGroupName(bean, holder, message);
            } else if (bean.getStatus() == 4) {
                ViewHolder.getSecondaryButton(holder).setVisibility(View.GONE);
                ViewHolder.getCateListView(holder).setVisibility(View.GONE);
                ViewHolder.getActionButton(holder).setVisibility(View.GONE);
            } else if (bean.getStatus() == 3) {
                showDismissed(holder);
            }
        } else if (bean.getMsgtype() == 4) {
            bindWechatApply(bean, holder);
        }
        bindAttentionStats(bean, holder);
    }

    private void bindWechatContent(CommentValudateBean bean, ViewHolder holder) {
        ViewHolder.getRequestView(holder).setVisibility(View.VISIBLE);
        ViewHolder.getRequestView(holder).setText(context.getString(com.elnoren.mobile.R.string.validate_wechat_content));
        ViewHolder.getRequestContentView(holder).setText(bean.getMsg());
        ViewHolder.getSecondaryButton(holder).setVisibility(View.GONE);
        ViewHolder.getActionButton(holder).setVisibility(View.GONE);
        ViewHolder.getCateListView(holder).setVisibility(View.GONE);
    }

    private void bindWechatApply(CommentValudateBean bean, ViewHolder holder) {
        ViewHolder.getRequestView(holder).setVisibility(View.VISIBLE);
        ViewHolder.getRequestView(holder).setText(context.getString(com.elnoren.mobile.R.string.validate_wechat_content_apply));
        ViewHolder.getRequestContentView(holder).setText(bean.getMsg());
        ViewHolder.getSecondaryButton(holder).setVisibility(View.GONE);
        ViewHolder.getActionButton(holder).setVisibility(View.GONE);
        ViewHolder.getCateListView(holder).setVisibility(View.GONE);
    }

    private void bindGroupName(CommentValudateBean bean, ViewHolder holder, String message) {
        String gname = bean.getGname();
        if (StringUtils3.isEmpty(gname)) {
            return;
        }
        ViewHolder.getRequestView(holder).setVisibility(View.VISIBLE);
        String sb = message + ":";
        String src = sb + gname;
        SpannableString s1 = new SpannableString(src);
        s1.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), sb.length(), src.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ViewHolder.getRequestView(holder).setText(s1);
        ViewHolder.getRequestView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDetailClick(bean);
                }
            }
        });
    }

    public void bindNameClick(final CommentValudateBean bean, final ViewHolder holder, String receiveStr) {
        String name = bean.getName();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        receiveStr = receiveStr + name;
        SpannableString spannable = new SpannableString(receiveStr);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), receiveStr.length() - name.length(), receiveStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ViewHolder.getRequestView(holder).setVisibility(View.VISIBLE);
        ViewHolder.getRequestView(holder).setText(spannable);
        ViewHolder.getRequestView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.getIscheck() == 1) {
                    CustomerDialog dialog = new CustomerDialog(context);
                    dialog.setMessage(context.getString(com.elnoren.mobile.R.string.commentvalidate_isprivateg_group));
                    dialog.setOkButton(context.getString(com.elnoren.mobile.R.string.validate_listview_Sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                disableHolderActions(holder);
                                listener.onRequestAccepted(bean, 1);
                            }
                        }
                    }).setCancelButton(context.getString(com.elnoren.mobile.R.string.validate_listview_Cancel), null);
                    dialog.show();
                } else {
                    GroupUtils.openGroup(context, bean.getGid() + "", null, null, bean.getId() + "");
                }
            }
        });
    }

    public void bindApplyText(final CommentValudateBean bean, final ViewHolder holder) {
        ViewHolder.getRequestView(holder).setVisibility(View.VISIBLE);
        String command = context.getString(com.elnoren.mobile.R.string.validate_listview_Applyfor);
        String src = command + bean.getGname();
        SpannableString s1;
        s1 = new SpannableString(src);
        int start = context.getString(com.elnoren.mobile.R.string.validate_listview_Applyfor).length();
        int end = bean.getGname().length();
        String name = bean.getName();
        if (!TextUtils.isEmpty(name)) {
            src += name;
            s1 = new SpannableString(src);
        }
        s1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                GroupUtils.openGroup(context, bean.getGid() + "", null, null, bean.getId() + "");
            }

            //改变颜色
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#0099FF"));
                ds.setUnderlineText(false);
            }
        }, start, start +
                end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        if (!TextUtils.isEmpty(name)) {
            s1.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), (command + bean.getGname()).length(), (src).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ViewHolder.getRequestView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.getIscheck() == 1) {
                        CustomerDialog dialog = new CustomerDialog(context);
                        dialog.setMessage(context.getString(com.elnoren.mobile.R.string.commentvalidate_isprivateg_group));
                        dialog.setOkButton(context.getString(com.elnoren.mobile.R.string.validate_listview_Sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    disableHolderActions(holder);
                                    listener.onRequestAccepted(bean, 1);
                                }
                            }
                        }).setCancelButton(context.getString(com.elnoren.mobile.R.string.validate_listview_Cancel), null);
                        dialog.show();
                    } else {
                        GroupUtils.openGroup(context, bean.getGid() + "", null, null, bean.getId() + "");
                    }
                }
            });
        }
        ViewHolder.getRequestView(holder).setText(s1);
        ViewHolder.getRequestView(holder).setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void bindNameSpan(CommentValudateBean bean, String receiveStr, ViewHolder holder) {
        if (receiveStr != null) {
            SpannableString spannable = new SpannableString(receiveStr);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), 0, bean.getSendername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF333333")), bean.getSendername().length(), receiveStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ViewHolder.getRequestView(holder).setVisibility(View.VISIBLE);
            ViewHolder.getRequestView(holder).setText(spannable);
            ViewHolder.getRequestView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfile(bean.getSender());
                }
            });
        }
    }

    //发送者信息
    private void bindSenderInfo(CommentValudateBean bean, ViewHolder holder) {
        ViewHolder.getOrganizationView(holder).setText(bean.getFname());
        ViewHolder.getRequestTimeView(holder).setText(CommonUtils2.formatTimeWithDate(bean.getSendtime()));
        ViewHolder.getRequestView(holder).setVisibility(View.GONE);
        ViewHolder.getAdminView(holder).setVisibility(View.GONE);
        ViewHolder.getAuthorView(holder).setText(bean.getSendername());
        ViewHolder.getAuthorView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile(bean.getSender());
            }
        });
        ViewHolder.getAvatar(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile(bean.getSender());
            }
        });
        ViewUtils2.setVisible(ViewHolder.getCateListView(holder), false);
        String command = context.getString(com.elnoren.mobile.R.string.validate_group_content);
        ViewHolder.getRequestView(holder).setText(command);
        ViewHolder.getRequestView(holder).setVisibility(View.VISIBLE);
        String lc = context.getString(com.elnoren.mobile.R.string.validate_listview_CourseRequestInfo);
        if (StringUtils3.isBlank(bean.getMsg()) || bean.getMsg().equals("null")) {
            lc = lc + context.getString(com.elnoren.mobile.R.string.validate_listview_Null);
        } else {
            lc = lc + bean.getMsg();
        }
        ViewHolder.getRequestContentView(holder).setText(lc);
        ViewHolder.getRequestContentView(holder).setVisibility(View.VISIBLE);
    }

    private void bindLogoNotice(final CommentValudateBean bean, final ViewHolder holder) {
        if (!TextUtils.isEmpty(bean.getSenderlogo())) {
            ViewHolder.getUserAvatar(holder).setVisibility(View.VISIBLE);
            ViewHolder.getAvatar(holder).setVisibility(View.GONE);
            CommonUtils2.loadImage(context, bean.getSenderlogo(), ViewHolder.getUserAvatar(holder), def_people_img);
            ViewHolder.getUserAvatar(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfile(bean.getSender());
                }
            });
        } else if (bean.getLogos() != null && !bean.getLogos().isEmpty()) {
            ViewHolder.getUserAvatar(holder).setVisibility(View.VISIBLE);
            ViewHolder.getAvatar(holder).setVisibility(View.GONE);
            CommonUtils2.loadImage(context, bean.getLogos().get(0), ViewHolder.getUserAvatar(holder), def_people_img);
            ViewHolder.getUserAvatar(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfile(bean.getSender());
                }
            });
        }
        ViewHolder.getAdminView(holder).setVisibility(View.GONE);
        ViewHolder.getOrganizationView(holder).setText(bean.getFname());
        ViewHolder.getSecondaryButton(holder).setVisibility(View.GONE);
        ViewHolder.getActionButton(holder).setVisibility(View.GONE);
        ViewHolder.getRequestView(holder).setVisibility(View.GONE);
        ViewHolder.getRequestTimeView(holder).setText(CommonUtils2.formatTimeWithDate(bean.getDisposetime()));
        ViewHolder.getRequestContentView(holder).setVisibility(View.VISIBLE);
        ViewHolder.getRequestContentView(holder).setText(bean.getMsg());
        ViewHolder.getRequestContentView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupUtils.openGroupTopicsById(context, bean.getGid() + "", "",
                        bean.getGname());
            }
        });
        ViewHolder.getCateListView(holder).setVisibility(View.GONE);
        ViewHolder.getAuthorView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile(bean.getSender());
            }
        });
        bindAttentionStats(bean, holder);
    }

    private void openProfile(int actorId) {
        Intent intent = ProfileIntents.createProfileIntent(context, "" + actorId);
        intent.putExtra("puid", "" + actorId);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void updateAttention(AttactionItem item, int state) {
        for (AttactionItem attention : attentionList) {
            if (attention.getPuid().equals(item.getPuid())) {
                attention.setState(state);
                break;
            }
        }
    }

    private int getAttentionState(String puid) {
        if (attentionList.isEmpty()) {
            int relationshipByPuid = ContactManager2.getInstance(context).getRelationshipByPuid(puid);
            return (relationshipByPuid == 0 ? 1 : 2);
        }
        for (int i = 0; i < attentionList.size(); i++) {
            AttactionItem item = attentionList.get(i);
            if (item.getPuid().equals(puid)) {
                return item.getState();
            }
        }
        return 0;
    }

    private void bindFollowButtons(ViewHolder holder, final int attentionState,
                                   final CommentValudateBean bean) {
        ViewHolder.getAttachmentButton(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFocusChanged(bean, attentionState);
                    selectedComment = bean;
                    switch (attentionState) {
                        case 1:
                            pendingState = 3;
                            break;
                        case 2:
                            pendingState = 4;
                            break;
                        case 3:
                            pendingState = 1;
                            break;
                        case 4:
                            pendingState = 2;
                            break;
                    }
                }
            }
        });

        ViewHolder.getAttentionLayout(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFocusChanged(bean, attentionState);
                    selectedComment = bean;
                    switch (attentionState) {
                        case 1:
                            pendingState = 3;
                            break;
                        case 2:
                            pendingState = 4;
                            break;
                        case 3:
                            pendingState = 1;
                            break;
                        case 4:
                            pendingState = 2;
                            break;
                    }
                }
            }
        });
    }

    private void bindAttentionButton(ViewHolder holder, int state) {
        switch (state) {
            case 0:
                ViewHolder.getAttachmentButton(holder).setVisibility(View.GONE);
                break;
            case 1:
                ViewHolder.getAttachmentButton(holder).setVisibility(View.VISIBLE);
                ViewHolder.getAttachmentButton(holder).setText(R.string.pcenter_contents_addFocus);
                ViewHolder.getAttachmentButton(holder).setBackgroundResource(R.drawable.blue_btn_border_5);
                ViewHolder.getAttachmentButton(holder).setTextColor(Color.parseColor("#FF0099FF"));
                break;
            case 2:
                ViewHolder.getAttachmentButton(holder).setVisibility(View.VISIBLE);
                ViewHolder.getAttachmentButton(holder).setText(R.string.pcenter_contents_RemoveFocus);
                ViewHolder.getAttachmentButton(holder).setBackgroundResource(com.elnoren.mobile.R.drawable.gray_btn_border_5_validate);
                ViewHolder.getAttachmentButton(holder).setTextColor(Color.parseColor("#FF999999"));
                break;
            case 3:
                ViewHolder.getAttachmentButton(holder).setVisibility(View.VISIBLE);
                ViewHolder.getAttachmentButton(holder).setText(R.string.pcenter_contents_focus_each);
                ViewHolder.getAttachmentButton(holder).setBackgroundResource(com.elnoren.mobile.R.drawable.gray_btn_border_5_validate);
                ViewHolder.getAttachmentButton(holder).setTextColor(Color.parseColor("#FF999999"));
                break;
            case 4:
                ViewHolder.getAttachmentButton(holder).setVisibility(View.VISIBLE);
                ViewHolder.getAttachmentButton(holder).setText(R.string.pcenter_contents_addFocus);
                ViewHolder.getAttachmentButton(holder).setBackgroundResource(R.drawable.blue_btn_border_5);
                ViewHolder.getAttachmentButton(holder).setTextColor(Color.parseColor("#FF0099FF"));
                break;
            default:
                ViewHolder.getAttachmentButton(holder).setVisibility(View.GONE);
                break;
        }
    }

    private void showAccepted(ViewHolder holder) {
        ViewHolder.getSecondaryButton(holder).setVisibility(View.GONE);
        ViewHolder.getCateListView(holder).setVisibility(View.GONE);
        ViewHolder.getActionButton(holder).setText(context.getString(com.elnoren.mobile.R.string.validate_listview_Accepted));
        ViewHolder.getActionButton(holder).setTextColor(Color.parseColor("#FF999999"));
        ViewHolder.getActionButton(holder).setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        ViewHolder.getActionButton(holder).setVisibility(View.VISIBLE);
    }

    private void showRefused(ViewHolder holder) {
        ViewHolder.getSecondaryButton(holder).setVisibility(View.GONE);
        ViewHolder.getActionButton(holder).setText(context.getString(com.elnoren.mobile.R.string.validate_listview_Refuseed));
        ViewHolder.getCateListView(holder).setVisibility(View.GONE);
        ViewHolder.getActionButton(holder).setTextColor(Color.parseColor("#FF999999"));
        ViewHolder.getActionButton(holder).setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        ViewHolder.getActionButton(holder).setVisibility(View.VISIBLE);
    }

    private void bindAcceptRefuse(final CommentValudateBean bean, final ViewHolder holder) {
        enableHolderActions(holder);
        ViewHolder.getActionButton(holder).setVisibility(View.VISIBLE);
        ViewHolder.getActionButton(holder).setText(context.getString(com.elnoren.mobile.R.string.validate_listview_Refuse));
        ViewHolder.getActionButton(holder).setTextColor(Color.parseColor("#FF999999"));
        ViewHolder.getActionButton(holder).setBackgroundResource(com.elnoren.mobile.R.drawable.bg_btn_common_border_white_with3dp);
        ViewHolder.getActionButton(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    disableHolderActions(holder);
                    listener.onRequestHandled(bean, -1);
                }
            }
        });

        ViewHolder.getSecondaryButton(holder).setVisibility(View.VISIBLE);
        ViewHolder.getSecondaryButton(holder).setText(context.getString(com.elnoren.mobile.R.string.validate_listview_Accept));
        ViewHolder.getSecondaryButton(holder).setTextColor(Color.parseColor("#FF0099FF"));
        ViewHolder.getSecondaryButton(holder).setBackgroundResource(com.elnoren.mobile.R.drawable.bg_btn_common_border_white_with3dp);
        ViewHolder.getSecondaryButton(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    disableHolderActions(holder);
                    listener.onRequestAccepted(bean, 1);
                }
            }
        });

        ViewHolder.getAttentionLayout(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    disableHolderActions(holder);
                    listener.onRequestAccepted(bean, 1);
                }
            }
        });
    }

    private void disableHolderActions(ViewHolder holder) {
        ViewHolder.getSecondaryButton(holder).setClickable(false);
        ViewHolder.getActionButton(holder).setClickable(false);
    }

    public void enableHolderActions(ViewHolder holder) {
        ViewHolder.getSecondaryButton(holder).setClickable(true);
        ViewHolder.getActionButton(holder).setClickable(true);
    }

    private void showDismissed(ViewHolder holder) {
        ViewHolder.getActionButton(holder).setText(context.getString(com.elnoren.mobile.R.string.validate_listview_Dissmissed));
        ViewHolder.getCateListView(holder).setVisibility(View.GONE);
        ViewHolder.getActionButton(holder).setTextColor(Color.parseColor("#FF999999"));
        ViewHolder.getActionButton(holder).setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        ViewHolder.getActionButton(holder).setVisibility(View.VISIBLE);
        ViewHolder.getSecondaryButton(holder).setVisibility(View.GONE);
    }

    private void bindAttentionStats(CommentValudateBean bean, ViewHolder holder) {
        UserFlower userFlower = findFlower(bean.getSender() + "");
        if (userFlower != null) {
            ViewHolder.getStatisView(holder).setFlowerData(userFlower.getCount(), toAccount(bean));
            ViewHolder.getStatisView(holder).setVisibility(View.VISIBLE);
        }
        ViewHolder.getStatisView(holder).setVisibility(View.GONE);
    }

    private UserFlower findFlower(String userid) {
        for (int i = 0; i < flowerList.size(); i++) {
            if (StringUtils3.isEqual(flowerList.get(i).getPuid(), userid)) {
                return flowerList.get(i);
            }
        }
        return null;
    }

    private Account toAccount(CommentValudateBean bean) {
        if (bean == null) {
            return null;
        }
        Account account = new Account();
        if (bean.getMsgtype() == 0) {
            account.setPuid(bean.getSender() + "");
            account.setName(bean.getSendername());
        } else if (bean.getMsgtype() == 2) {
            account.setPuid(bean.getSender() + "");
            account.setName(bean.getSendername());
        } else if (bean.getMsgtype() == 3) {
            account.setPuid(bean.getSender() + "");
            account.setName(bean.getSendername());
        } else if (bean.getCataid() == 1) {
            account.setPuid(bean.getSender() + "");
            account.setName(bean.getSendername());
        } else if (bean.getMsgtype() == 1) {
            account.setPuid(bean.getSender() + "");
            account.setName(bean.getSendername());
        } else if (bean.getCataid() == 4) {
            account.setPuid(bean.getSender() + "");
            account.setName(bean.getSendername());
        }
        return account;
    }

    private void bindEmpty(CommentValudateBean bean, ViewHolder holder) {
    }

    public void resetHolder(ViewHolder holder) {
        /*头像*/
        ViewHolder.getUserAvatar(holder).setVisibility(View.GONE);
        ViewHolder.getUserAvatar(holder).setOnClickListener(null);
        ViewHolder.getAvatar(holder).setVisibility(View.GONE);
        ViewHolder.getAuthorView(holder).setOnClickListener(null);
        ViewHolder.getAvatar(holder).setOnClickListener(null);
        ViewHolder.getWechatAvatar(holder).setVisibility(View.GONE);
        ViewHolder.getWechatAvatar(holder).setOnClickListener(null);
        ViewHolder.getWechatRound(holder).setVisibility(View.GONE);
        ViewHolder.getRequestContentView(holder).setOnClickListener(null);
        ViewHolder.getSecondaryButton(holder).setText(context.getString(com.elnoren.mobile.R.string.validate_listview_Accept));
        ViewHolder.getSecondaryButton(holder).setTextColor(Color.parseColor("#FF999999"));
        ViewHolder.getSecondaryButton(holder).setBackgroundResource(com.elnoren.mobile.R.drawable.bg_btn_common_border_white_with3dp);
        ViewHolder.getCircleRead(holder).setVisibility(View.GONE);
        ViewHolder.getContainer(holder).setOnClickListener(null);
        /*加关注*/
        ViewHolder.getAttachmentButton(holder).setVisibility(View.GONE);
        ViewHolder.getAttachmentAvatar(holder).setVisibility(View.GONE);
        ViewHolder.getAttentionLayout(holder).setVisibility(View.GONE);
        /*消息*/
        ViewHolder.getRequestContentView(holder).setTextColor(Color.parseColor("#FF333333"));
        ViewHolder.getRequestContentView(holder).setVisibility(View.VISIBLE);
        ViewHolder.getRequestTimeView(holder).setVisibility(View.VISIBLE);

    }

    private void bindContactMessage(final CommentValudateBean bean, final ViewHolder holder) {
        ViewHolder.getAvatar(holder).setVisibility(View.GONE);
        ViewHolder.getUserAvatar(holder).setVisibility(View.INVISIBLE);//占位，不能消失
        ViewHolder.getWechatAvatar(holder).setVisibility(View.GONE);
        ViewHolder.getAttachmentAvatar(holder).setVisibility(View.VISIBLE);
        ViewHolder.getCateListView(holder).setVisibility(View.VISIBLE);
        ViewHolder.getCateListView(holder).setText(bean.getCataname());
        ViewHolder.getCateListView(holder).setBackgroundResource(com.elnoren.mobile.R.drawable.bg_validate_firend);
        ViewHolder.getRequestView(holder).setVisibility(View.GONE);
        ViewHolder.getAttentionLayout(holder).setVisibility(View.VISIBLE);
        disableHolderActions(holder);
        if (bean.getMsg() == null) {
            bean.setMsg("");
        }
        if (!TextUtils.isEmpty(bean.getSenderlogo())) {
            CommonUtils2.loadImage(context, bean.getSenderlogo(), ViewHolder.getAttachmentAvatar(holder), R.drawable.icon_user_head_portrait);
        } else if (bean.getLogos() != null && !bean.getLogos().isEmpty()) {
            CommonUtils2.loadImage(context, bean.getLogos().get(0), ViewHolder.getAttachmentAvatar(holder), R.drawable.icon_user_head_portrait);
        }
        ViewHolder.getAttachmentAvatar(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAttentionChanged(bean.getSender(), bean);
                }
            }
        });
        if (StringUtils3.isEmpty(bean.getSendername())) {
            bean.setSendername("未知");
        }
        //添加备注
        String senderName = mContactMgr2.getRemarkByPuidOr("" + bean.getSender(), bean.getSendername());
        ViewHolder.getAuthorView(holder).setText(senderName);
        ViewHolder.getAuthorView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAttentionChanged(bean.getSender(), bean);
                }
            }
        });
        ViewHolder.getOrganizationView(holder).setText(bean.getFname());
        ViewHolder.getRequestTimeView(holder).setText(CommonUtils2.formatTimeWithDate(bean.getSendtime()));
        ViewHolder.getAdminView(holder).setVisibility(View.GONE);
        ViewHolder.getRequestContentView(holder).setText(bean.getMsg());
        ViewHolder.getSecondaryButton(holder).setVisibility(View.GONE);
        ViewHolder.getActionButton(holder).setVisibility(View.GONE);
        ViewHolder.getCateListView(holder).setVisibility(View.GONE);
        if (bean.getIsread() == 0) {
            ViewHolder.getCircleRead(holder).setVisibility(View.VISIBLE);
        } else {
            ViewHolder.getCircleRead(holder).setVisibility(View.GONE);
        }
        bindAttentionStats(bean, holder);
        int state = getAttentionState("" + bean.getSender());
        bindFollowButtons(holder, state, bean);
        bindAttentionButton(holder, state);
        // 宽度不足时收窄左侧区域
        int width = ViewHolder.getUserLeft(holder).getWidth();
        int width1 = ViewHolder.getUserInfo(holder).getWidth();
        int px2 = DensityUtils.dp2px(context, 14.0F);
        if (width + px2 > width1) {
            ViewGroup.LayoutParams layoutParams = ViewHolder.getUserLeft(holder).getLayoutParams();
            layoutParams.width = width1 - px2;
            ViewHolder.getUserLeft(holder).setLayoutParams(layoutParams);
        }

    }

    private void bindInvitationMessage(final CommentValudateBean bean, final ViewHolder holder) {
        bindMicroserviceHeader(bean, holder);
        if (bean.getMsgtype() == 2) {
            bindGroupApply(bean, holder, true);
            if (bean.getStatus() == 3) {
                ViewHolder.getAvatar(holder).setOnClickListener(null);
                showDismissed(holder);
            } else if (bean.getStatus() == 0) {
                bindAcceptRefuse(bean, holder);
            } else if (bean.getStatus() == -1) {
                showRefused(holder);
            } else if (bean.getStatus() == 1) {
                showAccepted(holder);
            } else if (bean.getStatus() == 2) {
                showAccepted(holder);
            } else if (bean.getStatus() == -2) {
                showRefused(holder);
            }
        } else if (bean.getMsgtype() == 1) {
            bindInviteMessage(bean, holder);
            if (bean.getStatus() == 3) {
                showDismissed(holder);
            } else if (bean.getStatus() == 0) {
                bindAcceptRefuse(bean, holder);
                bindEmpty(bean, holder);
            } else if (bean.getStatus() == 1) {
                showAccepted(holder);
            } else if (bean.getStatus() == -1) {
                showRefused(holder);
            }
        } else if (bean.getMsgtype() == 3) {
            bindLogoNotice(bean, holder);
        } else if (bean.getMsgtype() == 4) {
            bindGroupNotice(bean, holder);
        }
    }

    public void commitReadState() {
        if (selectedComment == null) {
            return;
        }
        for (AttactionItem attention : attentionList) {
            if (attention.getPuid().equals("" + selectedComment.getSender())) {
                attention.setState(pendingState);
                selectedComment.setIsread(1);
                return;
            }
        }
        pendingState = 0;
        selectedComment = null;
    }

    public interface ValidateActionListener {
        void onAttentionChanged(int puid, CommentValudateBean bean);

        void onDetailClick(CommentValudateBean bean);

        void onRequestHandled(CommentValudateBean bean, int status);

        void onRequestAccepted(CommentValudateBean bean, int status);

        void onFocusChanged(CommentValudateBean bean, int focus);

        void onItemAction(CommentValudateBean bean);

        void onStatusClick(CommentValudateBean bean);

        void onAvatarClick(CommentValudateBean bean);
    }

    public class ViewHolder {
        public final TextView adminView;
        public final TextView deleteView;
        public final CircleImageView userAvatar;
        public final GroupCircleHead wechatAvatar;
        public final View wechatRound;
        public ImageView circleRead;
        public final RelativeLayout container;
        public GroupAvatar avatar;
        public TextView authorView;
        public StatisUserDataView statisView;
        public TextView organizationView;
        public TextView requestTimeView;
        public TextView requestView;
        public TextView cateListView;
        public TextView requestContentView;
        public TextView actionButton;
        public TextView secondaryButton;
        public LinearLayout attentionLayout;
        public TextView attachmentButton;
        public RelativeLayout userLeft;
        public RelativeLayout imgRoom;
        public RelativeLayout userInfo;
        public CircleImageView attachmentAvatar;

        public ViewHolder(View view) {
            avatar = view.findViewById(com.elnoren.mobile.R.id.ivAvatar);
            authorView = view.findViewById(com.elnoren.mobile.R.id.tvAuthor);
            statisView = view.findViewById(com.elnoren.mobile.R.id.statisDataView);
            organizationView = view.findViewById(com.elnoren.mobile.R.id.tvOrganization);
            requestTimeView = view.findViewById(com.elnoren.mobile.R.id.tvRequestTime);
            requestView = view.findViewById(com.elnoren.mobile.R.id.tvRequest);
            cateListView = view.findViewById(com.elnoren.mobile.R.id.tvCateList);
            requestContentView = view.findViewById(com.elnoren.mobile.R.id.tvRequestContent);
            actionButton = view.findViewById(com.elnoren.mobile.R.id.button);
            secondaryButton = view.findViewById(com.elnoren.mobile.R.id.button2);
            attentionLayout = view.findViewById(com.elnoren.mobile.R.id.linearl_attention);
            adminView = view.findViewById(com.elnoren.mobile.R.id.tvAdmin);
            deleteView = view.findViewById(com.elnoren.mobile.R.id.tvDelete);
            userAvatar = view.findViewById(com.elnoren.mobile.R.id.ivUserAvatar);
            wechatAvatar = view.findViewById(com.elnoren.mobile.R.id.ivWeChatAvatar);
            wechatRound = view.findViewById(com.elnoren.mobile.R.id.ivWechatRound);
            circleRead = view.findViewById(com.elnoren.mobile.R.id.tvCircleRead);
            userLeft = view.findViewById(com.elnoren.mobile.R.id.rlUserLeft);
            userInfo = view.findViewById(com.elnoren.mobile.R.id.rlUserInfo);
            container = view.findViewById(R.id.rlContainer);
            attachmentButton = view.findViewById(com.elnoren.mobile.R.id.btnAttachment);
            imgRoom = view.findViewById(com.elnoren.mobile.R.id.rlImgRoom);
            attachmentAvatar = view.findViewById(com.elnoren.mobile.R.id.ivAttachmentUserAvatar);
        }

        public static TextView getOrganizationView(final ViewHolder holder) {
            return holder.organizationView;
        }

        public static ImageView getCircleRead(final ViewHolder holder) {
            return holder.circleRead;
        }

        public static RelativeLayout getContainer(final ViewHolder holder) {
            return holder.container;
        }

        public static TextView getAttachmentButton(final ViewHolder holder) {
            return holder.attachmentButton;
        }

        public static CircleImageView getAttachmentAvatar(final ViewHolder holder) {
            return holder.attachmentAvatar;
        }

        public static LinearLayout getAttentionLayout(final ViewHolder holder) {
            return holder.attentionLayout;
        }

        public static TextView getRequestTimeView(final ViewHolder holder) {
            return holder.requestTimeView;
        }

        public static TextView getCateListView(final ViewHolder holder) {
            return holder.cateListView;
        }

        public static TextView getRequestView(final ViewHolder holder) {
            return holder.requestView;
        }

        public static TextView getAdminView(final ViewHolder holder) {
            return holder.adminView;
        }

        public static TextView getActionButton(final ViewHolder holder) {
            return holder.actionButton;
        }

        public static TextView getDeleteView(final ViewHolder holder) {
            return holder.deleteView;
        }

        public static RelativeLayout getUserLeft(final ViewHolder holder) {
            return holder.userLeft;
        }

        public static RelativeLayout getUserInfo(final ViewHolder holder) {
            return holder.userInfo;
        }

        public static StatisUserDataView getStatisView(final ViewHolder holder) {
            return holder.statisView;
        }

        public static CircleImageView getUserAvatar(final ViewHolder holder) {
            return holder.userAvatar;
        }

        public static GroupAvatar getAvatar(final ViewHolder holder) {
            return holder.avatar;
        }

        public static TextView getAuthorView(final ViewHolder holder) {
            return holder.authorView;
        }

        public static GroupCircleHead getWechatAvatar(final ViewHolder holder) {
            return holder.wechatAvatar;
        }

        public static View getWechatRound(final ViewHolder holder) {
            return holder.wechatRound;
        }

        public static TextView getRequestContentView(final ViewHolder holder) {
            return holder.requestContentView;
        }

        public static TextView getSecondaryButton(final ViewHolder holder) {
            return holder.secondaryButton;
        }
    }
}
