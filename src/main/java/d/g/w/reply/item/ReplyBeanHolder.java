package d.g.w.reply.item;

import com.elnoren.mobile.group.zhi.bean.ReplyInfoBean;

/**
 * Wraps one ReplyInfoBean and returns that same reference from getReply.
 */
public class ReplyBeanHolder {
    public ReplyInfoBean reply;

    public ReplyBeanHolder(ReplyInfoBean reply) {
        this.reply = reply;
    }

    public ReplyInfoBean getReply() {
        return reply;
    }

}
