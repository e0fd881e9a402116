package app.attachment.menu;

import android.view.View;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.NoteInfo;

/**
 * 动态列表项的操作回调。列表项视图调用onXxxClick,子类实现具体操作(点赞、转发、打开来源等)。
 */
public abstract class BaseDynamicHandler {

    public abstract void onPraise(DynamicDataInfo dynamicInfo);

    public abstract void onFollow(DynamicDataInfo dynamicInfo);

    public abstract void onForward(DynamicDataInfo dynamicInfo);

    public abstract void onReply(DynamicDataInfo dynamicInfo);

    public abstract void onHide(DynamicDataInfo dynamicInfo);

    public abstract void onDelete(DynamicDataInfo dynamicInfo);

    public abstract void onRequestFriend(DynamicDataInfo dynamicInfo);

    public abstract void onViewAttached(DynamicDataInfo dynamicInfo, View itemView);

    public abstract void onOpenNotebook(DynamicDataInfo dynamicInfo);

    public abstract void onOpenCircle(DynamicDataInfo dynamicInfo);

    public abstract void onOpenSource(DynamicDataInfo dynamicInfo);

    public abstract void onOpenLastReply(DynamicDataInfo dynamicInfo);

    public abstract void onOpenShareNoteList(String notebookCid, String notebookName);

    public abstract void onPraiseNote(NoteInfo note);

    /**
     * 点赞按钮
     */
    public void onPraiseClick(DynamicDataInfo dynamicInfo) {
        onPraise(dynamicInfo);
    }

    /**
     * 评论按钮
     */
    public void onReplyClick(DynamicDataInfo dynamicInfo) {
        onReply(dynamicInfo);
    }

    /**
     * 分享按钮
     */
    public void onShareClick(DynamicDataInfo dynamicInfo) {
        onForward(dynamicInfo);
    }

    /**
     * 列表项下方显示的最新评论
     */
    public void onCommentClick(DynamicDataInfo dynamicInfo) {
        onOpenLastReply(dynamicInfo);
    }

    /**
     * 右上角的下拉按钮:隐藏、屏蔽等选项
     */
    public void onMoreClick(DynamicDataInfo dynamicInfo, View anchor) {
        onHide(dynamicInfo);
    }

    /**
     * 小组(圈子)名称
     */
    public void onCircleClick(DynamicDataInfo dynamicInfo) {
        onOpenCircle(dynamicInfo);
    }

    /**
     * 自己笔记所在的笔记本
     */
    public void onOwnNoteClick(DynamicDataInfo dynamicInfo) {
        onOpenNotebook(dynamicInfo);
    }

    public void onOwnNotebookClick(DynamicDataInfo dynamicInfo) {
        onOpenNotebook(dynamicInfo);
    }

    /**
     * 动态的来源(小组或笔记本)
     */
    public void onSourceClick(DynamicDataInfo dynamicInfo) {
        onOpenSource(dynamicInfo);
    }

    /**
     * 关注作者
     */
    public void onAddFocus(DynamicDataInfo dynamicInfo) {
        onFollow(dynamicInfo);
    }

    /**
     * 内容区域(图片、视频、附件)
     */
    public void onContentClick(DynamicDataInfo dynamicInfo, View container) {
        onViewAttached(dynamicInfo, container);
    }
}
