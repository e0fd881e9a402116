package com.elnoren.fanya.common.model;

/**
 * A second-level reply, answering a reply of a discussion.
 */
public class SecondDiscussReply extends BaseGearBean {
    public static final long serialVersionUID = 1L;

    public String content;
    public String creatorname;//创建人
    public long createtime;
    public String creatorid;
    public int role;
    public String chaoxingid;
}
