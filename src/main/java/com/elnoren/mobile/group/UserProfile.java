/*
 * Holds a user's profile as returned for display: identity, contact fields with per-field hide
 * flags, counters, rights and certification status. Java serialization lets it be stored or passed
 * whole. The avatar is kept as a raw URL plus a lazily derived thumbnail URL, and setPic
 * invalidates the thumbnail. The role is not stored as its own field; it is parsed on each request
 * from the operationAuth JSON, and isSmartService builds on that parse.
 */
package com.elnoren.mobile.group;

import android.text.TextUtils;

import app.util2.CommonUtils2;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * Java serialization writes every non-transient field, including the cached pic120. The elements
 * of deptDesc must also be Serializable, or writing the object throws NotSerializableException.
 */
public class UserProfile implements Serializable {

    public String puid;
    public String fid;
    public String dept;
    public String schoolname;
    public int sign_rname;
    public String name;
    public String email;
    public String phone;
    public int sign_ban;

    /**
     * This is the cached thumbnail URL that getPic120 derives from pic. setPic resets it to null
     * so it is derived again.
     */
    public String pic120;
    /**
     * This is the raw avatar URL, which only getPicRaw returns; getPic returns the thumbnail
     * instead.
     */
    public String pic;
    public String nick;
    public String uid;
    public int sex;
    public String certification;//认证信息
    public int hiddenName;//0显示姓名，1不显示
    public int hiddenEmail;//0显示邮箱，1不显示
    public int hiddenPhone;//0显示手机号，1不显示
    public int hiddenSchoolName;//0显示学校名称，1不显示
    public int hiddenDept;//0显示部门/专业，1不显示
    public List<DeptDesc> deptDesc;//部门/专业
    public String inviteCode;//我的邀请码
    public int myReplyCount;//我的回复数
    public int topicCount;//我的发帖数
    public int replyCount;//新的留言数
    public long rights;//权限
    public long expireTime;//vip到期时间
    public float myStarCount;//我的积分
    public int myFriendCount;//我的好友
    public int status;//认证状态：0未认证；1认证成功；2认证失败;3认证中
    public String inviteCodeUrl;//邀请码地址url
    public int subScribeCount;//我关注的专题数目
    public int mySpecialCount;//专题数
    public int mySpecialsSubCount;//专题订阅数
    public int openedNoteCount;//公开笔记本数
    public int isShield;//和该用户屏蔽的状态，0:不屏蔽，1:双向屏蔽，2:单向屏蔽，即对方屏蔽了我
    public int showQrcode;//是否显示二维码，0:不显示，1:显示
    public String operationAuth;//json串，其中role为用户角色

    public int getIsShield() {
        return isShield;
    }

    public void setIsShield(int isShield) {
        this.isShield = isShield;
    }

    public int getMySpecialsSubCount() {
        return mySpecialsSubCount;
    }

    public void setMySpecialsSubCount(int mySpecialsSubCount) {
        this.mySpecialsSubCount = mySpecialsSubCount;
    }

    public int getMySpecialCount() {
        return mySpecialCount;
    }

    public void setMySpecialCount(int mySpecialCount) {
        this.mySpecialCount = mySpecialCount;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public int getSign_rname() {
        return sign_rname;
    }

    public void setSign_rname(int sign_rname) {
        this.sign_rname = sign_rname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getSign_ban() {
        return sign_ban;
    }

    public void setSign_ban(int sign_ban) {
        this.sign_ban = sign_ban;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Returns the thumbnail URL, not the raw pic. Callers that need the original image must use
     * getPicRaw.
     */
    public String getPic() {
        return getPic120();
    }

    public String getPicRaw(){
        return pic;
    }

    /**
     * Clearing pic120 forces the next getPic120 to derive the thumbnail from the new pic instead
     * of returning the previous user's image.
     */
    public void setPic(String pic) {
        this.pic = pic;
        this.pic120 = null;
    }

    /**
     * Derives the URL only when the cache is null or empty. A non-empty pic120 that was filled
     * directly or by deserialization wins over pic. If CommonUtils2 returns an empty string, the
     * lookup repeats on every call.
     */
    public String getPic120() {
        if (TextUtils.isEmpty(pic120)) {
            pic120 = CommonUtils2.getThumbnailUrl(pic);
        }
        return pic120;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getCertification() {
        return certification;
    }

    public void setCertification(String certification) {
        this.certification = certification;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getHiddenName() {
        return hiddenName;
    }

    public void setHiddenName(int hiddenName) {
        this.hiddenName = hiddenName;
    }

    public int getHiddenEmail() {
        return hiddenEmail;
    }

    public void setHiddenEmail(int hiddenEmail) {
        this.hiddenEmail = hiddenEmail;
    }

    public int getHiddenPhone() {
        return hiddenPhone;
    }

    public void setHiddenPhone(int hiddenPhone) {
        this.hiddenPhone = hiddenPhone;
    }

    public int getHiddenSchoolName() {
        return hiddenSchoolName;
    }

    public void setHiddenSchoolName(int hiddenSchoolName) {
        this.hiddenSchoolName = hiddenSchoolName;
    }

    public int getHiddenDept() {
        return hiddenDept;
    }

    public void setHiddenDept(int hiddenDept) {
        this.hiddenDept = hiddenDept;
    }

    public List<DeptDesc> getDeptDesc() {
        return deptDesc;
    }

    public void setDeptDesc(List<DeptDesc> deptDesc) {
        this.deptDesc = deptDesc;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public int getMyReplyCount() {
        return myReplyCount;
    }

    public void setMyReplyCount(int myReplyCount) {
        this.myReplyCount = myReplyCount;
    }

    public int getTopicCount() {
        return topicCount;
    }

    public void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    public long getRights() {
        return rights;
    }

    public void setRights(long rights) {
        this.rights = rights;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public float getMyStarCount() {
        return myStarCount;
    }

    public void setMyStarCount(float myStarCount) {
        this.myStarCount = myStarCount;
    }

    public int getMyFriendCount() {
        return myFriendCount;
    }

    public void setMyFriendCount(int myFriendCount) {
        this.myFriendCount = myFriendCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getInviteCodeUrl() {
        return inviteCodeUrl;
    }

    public void setInviteCodeUrl(String inviteCodeUrl) {
        this.inviteCodeUrl = inviteCodeUrl;
    }

    public int getSubScribeCount() {
        return subScribeCount;
    }

    public void setSubScribeCount(int subScribeCount) {
        this.subScribeCount = subScribeCount;
    }

    public int getOpenedNoteCount() {
        return openedNoteCount;
    }

    public void setOpenedNoteCount(int openedNoteCount) {
        this.openedNoteCount = openedNoteCount;
    }

    public int getShowQrcode() {
        return showQrcode;
    }

    public void setShowQrcode(int showQrcode) {
        this.showQrcode = showQrcode;
    }

    public String getOperationAuth() {
        return operationAuth;
    }

    public void setOperationAuth(String operationAuth) {
        this.operationAuth = operationAuth;
    }

    /**
     * Parses operationAuth on every call, and nothing is cached. Any exception while parsing, such
     * as from malformed JSON, yields null rather than propagating.
     */
    public String getRole(){
        try {
            // This local shadows the operationAuth field but holds the same value.
            String operationAuth = getOperationAuth();
            JSONObject jsonObject = new JSONObject(operationAuth);
            // optString returns an empty string when the key is absent. It converts a numeric
            // value to text, so {"role":3} and {"role":"3"} both give "3".
            String role =  jsonObject.optString("role");
            return role;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * TextUtils.equals accepts null, so a missing or unparsable operationAuth gives false. For
     * example, {"role":"3"} returns true, and {"role":"2"} or {} returns false.
     */
    public boolean isSmartService() {
        String role = getRole();
        return TextUtils.equals(role, "3");
    }
}
