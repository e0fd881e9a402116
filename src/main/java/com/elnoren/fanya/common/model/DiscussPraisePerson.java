package com.elnoren.fanya.common.model;

/**
 * A person who praised a discussion, one entry of the discussion's praise list.
 */
public class DiscussPraisePerson extends BaseGearBean {
    public static final long serialVersionUID = 1L;

    public String creatorid;
    public String creatorname;
    public String creatorphoto;
    public long createtime;
}
