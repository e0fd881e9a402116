package note.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicGroup;
import com.elnoren.mobile.group.DynamicNote;
import com.elnoren.mobile.group.DynamicPersonInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.DynamicTopic;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.DynamicSwipeRecyclerView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.util2.StringUtils3;
import app.base.BaseFragment;
import app.startup.api.AttachmentConverter;
import app.datalist.ListRequestCodes;
import app.mobile.study.event.ActivityResumeRegistry;
import app.group.listing.GroupUtils;
import app.group.listing.TopicNavigator;
import app.attachment.menu.AttachmentActions;
import app.attachment.menu.NoteLoadCallback;
import app.note.draft.NoteBookDao;
import app.search.history.SearchBaseView;
import app.search.history.SearchCallback;
import app.contacts.ContactManager2;
import app.mine.info.ProfileIntents;
import app.mobile.widget.util.DensityUtil;
import app.swipeback.PopupManager;
import java.util.List;

@NBSInstrumented
public class DynamicNoteFragment extends BaseFragment implements View.OnClickListener,
        NoteListTitleBar.TitleBarListener,
        ActivityResumeRegistry.DynamicEventListener,
        SearchBaseView,
        ShareDynamicRecommendItemView.ShareRecommendListener,
        DynamicItemHelper.ItemActionListener,
        SwipeRecyclerView.LoadMoreListener,
        NoteLoadCallback
{
    public Activity activity;
    public View rootView;

    public LoaderManager loaderManager;
    public NoteBookDao dataLoader;
    public TextView emptyText;
    public int page = 1;
    public int loadedCount = 0;

    public int dynamicType = 1;

    public boolean isBatchEdit;
    public ContactManager2 shieldManager;

    public String keyword;
    public String defaultKeyword = "";
    public View anchorView;
    public SearchCallback batchEditor;
    public Button leftButton;
    public boolean batchMode;
    public int itemCount;

    public DynamicSwipeRecyclerView recyclerView;
    public View emptyView2;

    /**
     * Shows the action popup for one list item. type22 selects the button set: 1 for topics, 2 for
     * notes.
     */
    private void showItemPopup(DynamicDataInfo dataInfo, final View root, final int type22) {
        if (dataInfo == null) {
            return;
        }
        // No popup is shown while batch editing.
        if (isBatchEdit) {
            return;
        }

        // The cover on the row stays visible while the popup is open; the dismiss listener hides
        // it again on every dismissal path.
        final View coverView = root.findViewById(R.id.cover);
        coverView.setVisibility(View.VISIBLE);

        View contentView = LayoutInflater.from(activity).inflate(R.layout.pw_toolbar_3_2, null);
        final PopupWindow window = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                coverView.setVisibility(View.GONE);
            }
        });

        // 转发
        Button btn0_0 = contentView.findViewById(R.id.btn0_0);
        btn0_0.setVisibility(View.VISIBLE);
        View line0_0 = contentView.findViewById(R.id.line0_0);
        line0_0.setVisibility(View.VISIBLE);
        btn0_0.setText(getString(R.string.forward_copy));
        btn0_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                // Type 1 items are topics. The circle is copied into a fresh Group on the topic
                // before conversion, so the copied attachment names its group. Other types are
                // copied as notes.
                if (type22 == 1) {
                    Topic topic = dataInfo.getTopic();
                    Group4Newest circle = dataInfo.getCircle();
                    Group group = new Group();
                    group.setId(circle.getId());
                    group.setLogo(circle.getLogo());
                    group.setName(circle.getName());
                    group.setIsCheck(circle.getIsCheck());
                    topic.setGroup(group);
                    Attachment copTopic = AttachmentConverter.fromTopic(topic);
                    AttachmentActions.copyAttachment(getHostActivity(DynamicNoteFragment.this), copTopic);
                } else {
                    Attachment att = AttachmentConverter.fromNote(getHostActivity(DynamicNoteFragment.this), dataInfo.getNote());
                    AttachmentActions.copyAttachment(getHostActivity(DynamicNoteFragment.this), att);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 移动
        Button btn0 = contentView.findViewById(R.id.btn0);
        btn0.setText(getString(com.gartetor.R.string.common_move));
        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                moveNote(dataInfo);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        View line0 = contentView.findViewById(R.id.line0);

        // 删除
        View line1 = contentView.findViewById(com.gartetor.R.id.line1);
        Button btn1 = contentView.findViewById(R.id.btn1);
        btn1.setText(getString(R.string.common_delete));
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                showDeleteDialogFor(DynamicNoteFragment.this, dataInfo);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // 待办
        Button btn2 = contentView.findViewById(R.id.btn2);
        btn2.setText(getString(R.string.pcenter_notice_daiban));
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                sendNoteAttachmentFor(DynamicNoteFragment.this, dataInfo.getNote());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        View line2 = contentView.findViewById(R.id.line2);
        // 批量编辑
        Button btn3 = contentView.findViewById(R.id.btn3);
        btn3.setText(getString(com.gartetor.R.string.common_batch_edit));
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                startBatchEditStatic(DynamicNoteFragment.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        if (type22 == 2) {
            // 移动，删除
            btn0.setVisibility(View.VISIBLE);
            btn1.setVisibility(View.VISIBLE);
            line0.setVisibility(View.VISIBLE);
            // 不显示 “待办”、“批量编辑”
            btn2.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            btn3.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);

            // Batch edit is offered only while no batch editor is attached, which overrides the
            // hiding done just above.
            if (batchEditor == null) {
                btn3.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
            }


            NoteInfo noteInfo = dataInfo.getNote();
            if (noteInfo != null) {
                // Move, delete and the forward divider are hidden only when neither the puid nor
                // the uid of the current account matches the note's creator; a match on either
                // keeps them.
                if (!StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), noteInfo.getCreaterPuid()))
                    if (!StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getUid(), noteInfo.getCreaterId())) {
                        btn0.setVisibility(View.GONE);
                        btn1.setVisibility(View.GONE);
                        line0.setVisibility(View.GONE);
                        line1.setVisibility(View.GONE);
                        line0_0.setVisibility(View.GONE);
                    }
            }
        } else if (type22 == 1) {
            btn0.setVisibility(View.GONE);
            // For topics, delete is offered only when dynamicType is 21; otherwise the forward
            // divider is hidden together with it.
            if (dynamicType != 21) {
                btn1.setVisibility(View.GONE);
                line0_0.setVisibility(View.GONE);
            } else {
                btn1.setVisibility(View.VISIBLE);
            }

            line0.setVisibility(View.GONE);
            btn2.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);

            btn3.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        }

        Note info = dataInfo.getNote();
        NoteBook book = null;
        if (info != null) {
            // The notebook is looked up only when the note carries a notebook cid; without one the
            // type rules alone decide the buttons.
            if (!StringUtils3.isEmpty(info.getNotebookCid())) {
                book = dataLoader.queryNoteBook(info.getNotebookCid());
            }

            // A notebook whose operable flag is 0 blocks move and delete for every item type; this
            // runs after the type rules, so it wins over them.
            if (book != null && book.getOperable() == 0) {
                btn0.setVisibility(View.GONE);
                btn1.setVisibility(View.GONE);

                line0.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
            }
        }

        // Measure with unspecified specs so the popup reports its natural size before it is shown;
        // the width and height are needed for the touch bounds and the vertical offset.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final int popupWidth = contentView.getMeasuredWidth();    //  获取测量后的宽度
        final int popupHeight = contentView.getMeasuredHeight();    //获取测量后的高度

        // The listener copies the measured size once; if the visible buttons changed after
        // measuring, the touch bounds would no longer match.
        window.setTouchInterceptor(new View.OnTouchListener() {
            private int x;
            private int y;
            private int width = popupWidth;
            private int height = popupHeight;

            public boolean onTouch(View view, MotionEvent event) {
                this.x = ((int) event.getX());
                this.y = ((int) event.getY());
                // A down event outside the measured content box closes the popup and consumes the
                // event, so the tap does not reach the list underneath.
                if ((event.getAction() == MotionEvent.ACTION_DOWN) && ((this.x < 0) || (this.x >= this.width) || (this.y < 0) || (this.y >= this.height))) {
                    if (window != null && window.isShowing()) {
                        window.dismiss();
                    }
                    return true;
                }
                // Outside touch is enabled on the window, so touches beyond the popup arrive here
                // as ACTION_OUTSIDE and also close it.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (window != null && window.isShowing()) {
                        window.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });

        Rect rect = new Rect();
        if (root.getVisibility() == View.VISIBLE) {
            root.getGlobalVisibleRect(rect);
        }
        // The popup is placed above the pressed row: its top sits popupHeight above the row's top.
        // If the row is not visible the rect stays zero and the offset goes negative. Example: row
        // top at 400 px and popup height 150 px gives 250.
        int moveOffset = -popupHeight + rect.top;
        int minOffset = DensityUtil.dip2px(getContext(), 30f);
        // Clamp so the popup never sits closer than 30 dp to the top of the window, which also
        // covers rows near or above the top edge and the zero rect case.
        if (moveOffset < minOffset) {
            moveOffset = minOffset;
        }

        window.showAtLocation(root, // 要在那个View显示
                Gravity.TOP, // 所在容器位置
                0,  // X轴的位置（正数靠右，负数靠左）
                moveOffset); // Y轴的位置（正数靠下，负数靠上）
        PopupManager.getInstance().register(window);
    }

    private void openShareNoteList(String noteBookCid,String noteBookName,String noteId) {
        Intent intent = new Intent(activity, ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", noteBookCid);
        intent.putExtra("noteBookName", noteBookName);
        intent.putExtra("enterMarkType", 3);
        intent.putExtra("noteCid", noteId);
        startActivity(intent);

    }

    /**
     * Opens the screen for a recommended item by its type: 1 topic, 4 note, 5 group, 100000001 and
     * 100000006 subjects, 200000001 a person. Other types do nothing, as does a type whose payload
     * is null, except a person, which is not checked.
     */
    private void openRecommend(DynamicRecommend recommend) {
        int type22 = recommend.getType();
        if (type22 == 1) {
            DynamicTopic topic = recommend.getDynamicTopic();
            if (topic == null) {
                return;
            }
            Topic topic1 = new Topic();
            topic1.setId(topic.getId());
            Group group = new Group();
            // Group ids are strings here, so the numeric circle id is turned into text by
            // concatenation.
            group.setId("" + topic.getCircleId());
            group.setName(topic.getCircleName());
            TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic1, 5);
            topicArgsBean.setExtraFrom(ListRequestCodes.fromDynamic);
            TopicNavigator.getInstance().openTopic(getActivity(), topicArgsBean);
            Bundle args = new Bundle();
            args.putLong("topicId", topic.getId());
            args.putString("groupId", "" + topic.getCircleId());
            args.putString("groupName", topic.getCircleName());
            args.putInt("from", 5);
            args.putInt(ListRequestCodes.extraFrom, ListRequestCodes.fromDynamic);
            Intent intent = new Intent(activity, TopicBodyActivity.class);
            intent.putExtra("args", args);
            // 62228 is the request code for the topic body screen; the result comes back through
            // onActivityResult.
            startActivityForResult(intent, 62228);
        } else if (type22 == 4) {
            DynamicNote dynamicNote = recommend.getDynamicNote();
            if (dynamicNote == null) {
                return;
            }
            Intent intent = new Intent(activity, ShowNoteActivity.class);
            intent.putExtra("enterMarkType", 3);
            intent.putExtra("noteId", "" + dynamicNote.getCid());
            intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.fromDynamic);
            intent.putExtra("createrPuId", recommend.getPuid());
            intent.putExtra("notebookCid", dynamicNote.getNotebookCid());
            // An empty notebook name is replaced with the root folder label before it is passed
            // on, so the detail screen always receives a name.
            if (TextUtils.isEmpty(dynamicNote.getNotebookName())) {
                dynamicNote.setNotebookName(getString(R.string.comment_root_folder));
            }

            // Only dynamicType 3 asks the note screen to open with the detail shown.
            if (dynamicType == 3) {
                intent.putExtra("showNoteDetail", true);
            }
            intent.putExtra("notebookName", dynamicNote.getNotebookName());
            startActivity(intent);

        } else if (type22 == 5) {
            DynamicGroup dynamicGroup = recommend.getDynamicGroup();
            if (dynamicGroup == null) return;
            int bbsId = dynamicGroup.getId();
            // Groups with a non-positive id are not opened.
            if (bbsId <= 0) return;
            GroupUtils.openGroupTopicsById(getActivity(), "" + bbsId,
                    null, dynamicGroup.getName());
        } else if (type22 == 100000001) {
            DynamicSubject dynamicSubject = recommend.getDynamicSubject();
            if (dynamicSubject == null) return;
            openSubjectWebPage(dynamicSubject);
        } else if (type22 == 100000006) {
            DynamicSubject dynamicSubject = recommend.getDynamicSubject();
            if (dynamicSubject == null) return;
            openSubjectWebPage(dynamicSubject);
        } else if (type22 == 200000001) {
            DynamicPersonInfo personInfo = recommend.getDynamicPersonInfo();
            startActivity(ProfileIntents.createProfileIntent(getContext(), "" + personInfo.getPuid()));
        }
    }


    /**
     * Removes entries in place from a recommendation list. For people, entries with no person info
     * or with a relationship of 1 or more by puid or uid are dropped. For groups, entries with no
     * group or already joined are dropped, and the rest are marked as not joined.
     */
    private void filterRecommendList(List<DynamicRecommend> list, int type22) {
        if (list == null || list.isEmpty()) return;
        if (type22 == 200000001) {
            for (int i = 0; i < list.size(); i++) {
                DynamicPersonInfo personInfo = list.get(i).getDynamicPersonInfo();
                if (personInfo == null) {
                    // After removing at i, stepping i back makes the next pass look at the item
                    // that moved into slot i, so no entry is skipped.
                    list.remove(i);
                    i--;
                    continue;
                }
                // Concatenation with an empty string never yields null, so this check passes
                // unless the id itself turns into empty text.
                String acId = "" + personInfo.getPuid();
                if (!StringUtils3.isEmpty(acId)) {
                    int relationship = shieldManager.getRelationshipByPuid(acId);
                    if (relationship >= 1) {
                        list.remove(i);
                        i--;
                        continue;
                    }
                }

                acId = "" + personInfo.getUid();
                if (!StringUtils3.isEmpty(acId)) {
                    int relationship = shieldManager.getRelationshipByUid(acId);
                    if (relationship >= 1) {
                        list.remove(i);
                        i--;
                        continue;
                    }
                }

            }

        } else if (type22 == 5) {
            for (int i = 0; i < list.size(); i++) {
                DynamicGroup dynamicGroup = list.get(i).getDynamicGroup();
                if (dynamicGroup == null) {
                    list.remove(i);
                    i--;
                    continue;
                } else {
                    String bbsId = "" + dynamicGroup.getId();
                    boolean isJoin = GroupManager.getInstance(activity).isJoined(bbsId);
                    if (isJoin) {
                        list.remove(i);
                        i--;
                        continue;
                    } else {
                        dynamicGroup.setJoin(false);
                    }
                }

            }

        }
    }

    /**
     * The page opens through the host activity, not the fragment, so no result comes back to this
     * fragment.
     */
    private void openSubjectWebPage(DynamicSubject dynamicSubject) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(dynamicSubject.getResUrl());
        params.setTitle(dynamicSubject.getResTitle());
        params.setUseClientTool(1);
        params.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }
}
