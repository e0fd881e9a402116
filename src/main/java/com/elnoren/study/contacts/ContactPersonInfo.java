/*
 * A contact or person record passed between Android components as a Parcelable. It carries
 * identity, profile, grouping and display state. Identity uses numeric forms of puid and uid,
 * parsed once and cached, and these drive equals and hashCode. Sorting goes by a key that
 * interleaves pinyin syllables with the characters of the name. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them. Helpers derive a display name, a section
 * letter, search matches and thumbnail URLs, and convert to and from Account and PraiseUser.
 */
package com.elnoren.study.contacts;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.AccountInfo;

import app.util2.CommonUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * 单个联系人bean
 */
public class ContactPersonInfo implements Parcelable, Comparable {
    /**
     * Values for the type and showType fields. The numbers are not contiguous: 16 and 18 are
     * absent, and TYPE_PHONE (2) is declared after TYPE_EMAIL (3).
     */
    public static final int TYPE_INNER_CONTACT = 0;
    public static final int TYPE_DEPTMENT = 1;
    public static final int TYPE_EMAIL = 3;
    public static final int TYPE_PHONE = 2;

    public static final int TYPE_SYS_CONTACT = 4;
    public static final int TYPE_GROUP = 5;
    public static final int TYPE_GROUP_PERSON = 6;
    public static final int TYPE_CLAZZ_PERSON = 7;//class_member
    public static final int TYPE_SELF_DEPTMENT = 8;//用来显示用户本身的部门对象
    public static final int TYPE_SELF_PERSON = 9;

    public static final int TYPE_ALL_SEARCH = 11;

    public static final int TYPE_SUBJECT = 10;
    public static final int TYPE_MY_FRIEND = 12;
    public static final int TYPE_PERSON_GROUP = 13; // 个人群组
    public static final int TYPE_MY_ATTENTION = 14; // 我的好友
    public static final int TYPE_ATTENTION_MY = 15; // 关注我的人
    public static final int TYPE_CHAT_GOURP = 17; // 群聊的群
    public static final int TYPE_CHAT_SINGLE = 19; // 群聊的用户

    /**
     * The cata values are distinct powers of two (1, 2, 4, 8, 16, 32), so each category has its
     * own bit.
     */
    public static final int CATA_ATTENTION = 32;//我的好友和关注我的人是一类
    public static final int CATA_MY_FRIEND = 16;//好友s
    public static final int CATA_IM_USERS = 8;//所有IM下面的好友分类，包括我的好友， 关注我的人，以及群发的人都是这种类型
    public static final int CATA_OTHER_USERS = 4;//普通用户
    public static final int CATA_OWNER_USERS = 2;//自己的消息内容
    public static final int CATA_INNER_USERS = 1;//联系人
    //智能客服Int 类型。本身返回的rule_type 为String类型，自己换算成 Int类型
    public static final int ROLE_TYPE_SMART_SERVICE_INT = 3;
    //智能客服的角色
    public static final String ROLE_TYPE_SMART_SERVICE = "3";

    public AccountInfo accountInfo; //用来存储云通道返回的相关用户信息
    public int id;
    public String uid;// 原uid
    public String puid;// 超星的puid
    public String fid;// 单位fid
    public String dxfid;// 群fid

    public String ppfid;// 班级群fid，班辑群时有值

    public String name;// 姓名
    public String uname;// 用户名(账号)
    public String nick;// 昵称
    public String phone;// 电话
    public String email;// email

    public String fullpinyin;
    public String simplepinyin;// 用户名简拼

    public String dept;// 部门
    public String deptID;// 部门id

    public String rights;// 权限rights=0表示普通用户，rights=1表示教师

    public String pic;// 用户头像
    public String pic120;// 缩放头像

    /**
     * Defaults to -1 until a value is set, so code reading it must handle -1 as well as real
     * values.
     */
    public int sex = -1;// 性别

    public String schoolname;
    public int status;//status=2表示是好友不需要看好友备注名，明文显示name

    /**
     * New instances start in the inner-contacts category and with the inner-contact display type.
     */
    public int cata = CATA_INNER_USERS;//类别
    public int type = 0;//微信联系人时内部多种用户的区分
    public int showType = TYPE_INNER_CONTACT;//微信联系人界面显示的类型。

    public boolean canDel;
    /**
     * Defaults to -1 rather than 0 until a count is assigned.
     */
    public int resCount = -1;  //人的各种资源/动态/群发总数，主要是通知，和查看资量有关
    public long readerTime;
    public UserFlowerData userFlowerData; //保存送花信息

    public long insertTime; // 插入数据库的时间
    public long attentionTime; // 关注人是时候的该人被关注的时间

    public long lastReadTime;//最后已读时间

    public int topsign;//置顶标记位
    public String alias;//好友备注名

    public int gid; // 所谓的群id
    public int eachother; //是否是互相关注

    public int memberType;//成员类型 -1 创建者 0成员 1管理员

    public int mute;

    public int manager;//是否是管理员 0是成员 1是管理员

    public String showDesc;
    public String classId; //学习通的班级

    public String ppath;//临时文件夹fid
    public String unitFid;//临时文件夹单位fid
    public int opt;//允许加我为好友
    public String description;//个人简介
    public String role;//用来判断返回role的值，ROLE_TYPE:3代表智能客服

    /**
     * Starts as an empty map, but setDeptMap or unparceling can replace it with null; getDeptMap
     * restores an empty map in that case.
     */
    public Map<String, String> deptMap = new HashMap<>();

    public String deptDesc;

    public ContactPersonInfo() {

    }

    /**
     * Reads fields in the same sequence writeToParcel writes them. Adding, removing or reordering
     * a field on one side only shifts every later read and corrupts the object.
     */
    public ContactPersonInfo(Parcel in) {
        id = in.readInt();
        uid = in.readString();
        puid = in.readString();
        fid = in.readString();
        dxfid = in.readString();
        ppfid = in.readString();
        name = in.readString();
        uname = in.readString();
        nick = in.readString();
        phone = in.readString();
        email = in.readString();
        fullpinyin = in.readString();
        simplepinyin = in.readString();
        dept = in.readString();
        deptID = in.readString();
        rights = in.readString();
        pic = in.readString();
        pic120 = in.readString();
        sex = in.readInt();
        schoolname = in.readString();
        status = in.readInt();
        cata = in.readInt();
        type = in.readInt();
        showType = in.readInt();
        // canDel travels as a single byte, 1 for true and 0 for false, matching the write side.
        canDel = in.readByte() != 0;
        resCount = in.readInt();
        readerTime = in.readLong();
        // Nested parcelables need their own class loader, or the platform cannot rebuild the
        // concrete type.
        userFlowerData = in.readParcelable(UserFlowerData.class.getClassLoader());
        insertTime = in.readLong();
        attentionTime = in.readLong();
        lastReadTime = in.readLong();
        topsign = in.readInt();
        alias = in.readString();
        gid = in.readInt();
        eachother = in.readInt();
        memberType = in.readInt();
        mute = in.readInt();
        manager = in.readInt();
        showDesc = in.readString();
        classId = in.readString();
        ppath = in.readString();
        unitFid = in.readString();
        opt = in.readInt();
        description = in.readString();
        role = in.readString();
        // The map is rebuilt through the HashMap class loader, so the department map comes back as
        // a new HashMap instance.
        deptMap = in.readHashMap(HashMap.class.getClassLoader());
        accountInfo = in.readParcelable(AccountInfo.class.getClassLoader());
        deptDesc = in.readString();
    }

    /**
     * Builds an Account from the identity and profile fields, going through the getters rather
     * than the raw fields.
     */
    public Account toUserInfo() {
        Account userInfo = new Account();
        userInfo.setUid(getUid());
        userInfo.setPuid(getPuid());
        userInfo.setName(getName());
        userInfo.setNick(getNick());
        userInfo.setSex(getSex());
        userInfo.setPhone(getPhone());
        userInfo.setEmail(getEmail());
        userInfo.setDept(getDept());
        // getPic returns the derived thumbnail URL, so the Account gets the pic120 value, not the
        // raw pic.
        userInfo.setPic(getPic());

        // rights is parsed only when non-empty. A non-numeric value such as "t" makes
        // Integer.parseInt throw NumberFormatException out of this method.
        if (!TextUtils.isEmpty(getRights())) {
            userInfo.setRights(Integer.parseInt(getRights()));
        }
        return userInfo;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getFullpinyin() {
        return fullpinyin;
    }

    public void setFullpinyin(String fullpinyin) {
        this.fullpinyin = fullpinyin;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getSimplepinyin() {
        return simplepinyin;
    }

    public void setSimplepinyin(String simplepinyin) {
        this.simplepinyin = simplepinyin;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    /**
     * Returns the first non-empty of name, nick, phone, email and uid, or "" when all are empty.
     * For example, a contact with only a phone number shows that number.
     */
    public String getShowName() {
        if (!TextUtils.isEmpty(name)) return name;
        // When status is 2 the nickname is skipped, so a status-2 contact with no name falls
        // through to phone, email or uid.
        if (status != 2 && !TextUtils.isEmpty(nick)) return nick;
        if (!TextUtils.isEmpty(phone)) return phone;
        if (!TextUtils.isEmpty(email)) return email;
        if (!TextUtils.isEmpty(uid)) return uid;
        return "";
    }

    public String getRights() {
        return rights;
    }

    public void setRights(String rights) {
        this.rights = rights;
    }

    /**
     * Always returns the thumbnail form; callers that need the stored URL use getPicRaw.
     */
    public String getPic() {
        return getPic120();
    }

    /**
     * Clearing pic120 makes the next getPic120 call derive a fresh thumbnail from the new picture
     * instead of returning one built from the old URL.
     */
    public void setPic(String picture) {
        this.pic = picture;
        pic120 = null;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDeptID() {
        return deptID;
    }

    public void setDeptID(String deptID) {
        this.deptID = deptID;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Lazy cache: when pic120 is empty, it is filled from pic through CommonUtils2.getThumbnailUrl
     * and kept, so later calls reuse the stored value.
     */
    public String getPic120() {
        if (TextUtils.isEmpty(pic120)) {
            pic120 = CommonUtils2.getThumbnailUrl(pic);
        }
        return pic120;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns false for an empty condition. Otherwise it tests name, full pinyin, short pinyin,
     * phone, email and alias in turn, and returns true on the first substring hit. Matching is
     * case-sensitive.
     */
    public boolean isSearchResult(String condition) {
        if (TextUtils.isEmpty(condition)) {
            return false;
        }
        if (containKey(getName(), condition)) {
            return true;
        }
        if (containKey(getFullpinyin(), condition)) {
            return true;
        }
        if (containKey(getSimplepinyin(), condition)) {
            return true;
        }
        // Phone and email are searched only when the condition has at least 4 characters. For
        // example, "1380" can match phone "13800001111", but "138" never checks the phone.
        if (condition.length() > 3 && containKey(getPhone(), condition)) {
            return true;
        }
        if (condition.length() > 3 && containKey(getEmail(), condition)) {
            return true;
        }
        if (containKey(getAlias(), condition)) {
            return true;
        }
        return false;
    }

    /**
     * Strips spaces from origin only, not from dest, before the substring test. So "zhangsan"
     * matches the full pinyin "zhang san", but "zhang san" does not match the name "zhangsan".
     */
    private boolean containKey(String origin, String dest) {
        if (TextUtils.isEmpty(origin))
            return false;

        if (origin.replaceAll(" ", "").contains(dest))
            return true;

        return false;
    }

    public String getDeptDesc() {
        return deptDesc;
    }

    public void setDeptDesc(String deptDesc) {
        this.deptDesc = deptDesc;
    }

    /**
     * 同时判断puid uid的逻辑不同。需要返回不同资源的时候需要对特定的值进行区分
     */
    @Override
    public boolean equals(Object obj) {


        // A null argument or a different runtime class is never equal, so subclasses never compare
        // equal to this class.
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        ContactPersonInfo other = (ContactPersonInfo) obj;
        //Puid不等于0 同时Puid相等
        if (getlPuid() != 0 && other.getlPuid() != 0) {
            return getlPuid() == other.getlPuid();
        }

        //Uid不等于0 同时Uid相等。Uid是学习通第三方登录
        if (getlUid() != 0 && getlUid() != 0) {
            return getlUid() == other.getlUid();
        }


        // Object.equals is an identity test, and identity was already checked above, so this path
        // returns false.
        return super.equals(obj);
    }

    public String getDxfid() {
        return dxfid;
    }

    public void setDxfid(String dxfid) {
        this.dxfid = dxfid;
    }

    public String getPpfid() {
        return ppfid;
    }

    public void setPpfid(String ppfid) {
        this.ppfid = ppfid;
    }

    public int getCata() {
        return cata;
    }

    public void setCata(int cata) {
        this.cata = cata;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getReaderTime() {
        return readerTime;
    }

    public void setReaderTime(long readerTime) {
        this.readerTime = readerTime;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * Compares role to the string "3" exactly, so a null or empty role is not treated as smart
     * service.
     */
    public boolean isSmartService() {
        return TextUtils.equals(role, ROLE_TYPE_SMART_SERVICE);
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public int getTopsign() {
        return topsign;
    }

    public void setTopsign(int topsign) {
        this.topsign = topsign;
    }

    public int getResCount() {
        return resCount;
    }

    public void setResCount(int resCount) {
        this.resCount = resCount;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public int getEachother() {
        return eachother;
    }

    public void setEachother(int eachother) {
        this.eachother = eachother;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public String getShowDesc() {
        return showDesc;
    }

    public void setShowDesc(String showDesc) {
        this.showDesc = showDesc;
    }

    public int getMute() {
        return mute;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public long getAttentionTime() {
        return attentionTime;
    }

    public void setAttentionTime(long attentionTime) {
        this.attentionTime = attentionTime;
    }

    public boolean isCanDel() {
        return canDel;
    }

    public void setCanDel(boolean canDel) {
        this.canDel = canDel;
    }

    public int getManager() {
        return manager;
    }

    public void setManager(int manager) {
        this.manager = manager;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public UserFlowerData getUserFlowerData() {
        return userFlowerData;
    }

    public void setUserFlowerData(UserFlowerData userFlowerData) {
        this.userFlowerData = userFlowerData;
    }

    /**
     * Returns the stored picture URL without the thumbnail conversion that getPic applies.
     */
    public String getPicRaw() {
        return pic;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public String getPpath() {
        return ppath;
    }

    public void setPpath(String ppath) {
        this.ppath = ppath;
    }

    public String getUnitFid() {
        return unitFid;
    }

    public void setUnitFid(String unitFid) {
        this.unitFid = unitFid;
    }

    public int getOpt() {
        return opt;
    }

    public void setOpt(int opt) {
        this.opt = opt;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Never returns null: a null map is replaced by an empty HashMap and kept, so callers can add
     * entries without a check.
     */
    public Map<String, String> getDeptMap() {
        if (deptMap == null)
            deptMap = new HashMap<>();
        return deptMap;
    }

    public void setDeptMap(Map<String, String> deptMap) {
        this.deptMap = deptMap;
    }

    /**
     * 将全拼的每个音节与名字（或昵称）的对应字交错拼接，用于排序
     */
    private String getCompareString() {
        // Without pinyin the key is "", which sorts before every non-empty key.
        if (TextUtils.isEmpty(fullpinyin)) {
            return "";
        }
        String name = this.name;
        if (TextUtils.isEmpty(name)) {
            name = this.nick;
        }
        if (TextUtils.isEmpty(name)) {
            return fullpinyin;
        }
        //汉字不存在大小写
        StringBuilder builder = new StringBuilder();
        // Lowercases the pinyin and splits it on single spaces. For example, fullpinyin "Zhang
        // San" with name "张三" gives "zhang张san三".
        String[] pinyins = fullpinyin.toLowerCase().split(" ");
        if (pinyins == null || pinyins.length == 0) {
            return fullpinyin;
        }
        int index = 0;
        for (String pinyin : pinyins) {
            if (TextUtils.isEmpty(pinyin)) {
                continue;
            }
            builder.append(pinyin);
            // Each non-empty syllable is followed by the next unused name character. Syllables
            // beyond the name's length are appended with no character, and name characters beyond
            // the syllable count are dropped.
            if (index < name.length()) {
                builder.append(name.charAt(index));
                index++;
            }
        }
        return builder.toString();
    }

    /**
     * 冗余数据
     */
    public transient long lPuid = -1;
    /**
     * Transient caches of the numeric puid and uid. -1 means not yet computed. They are not
     * written to the Parcel, so an unparceled copy recomputes them on first use.
     */
    public transient long lUid = -1;

    /**
     * Parses puid once and stores the result. Any puid that Long.parseLong rejects, including null
     * or empty, is stored as 0, which equals and hashCode read as having no puid.
     */
    public long getlPuid() {
        if (lPuid == -1) {
            if (TextUtils.isEmpty(puid)) {
                lPuid = 0;
            }
            try {
                lPuid = Long.parseLong(puid);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                lPuid = 0;
            }
        }
        return lPuid;
    }

    /**
     * Same caching as getlPuid, applied to uid. An unparseable uid becomes 0.
     */
    public long getlUid() {
        if (lUid == -1) {
            if (TextUtils.isEmpty(uid)) {
                lUid = 0;
            }
            try {
                lUid = Long.parseLong(uid);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                lUid = 0;
            }
        }
        return lUid;
    }

    public String getHeadPinyin() {
        //这里如果有特殊情况需要重新获取下全拼用来取字母,当前不需要
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        if (TextUtils.isEmpty(fullpinyin)) {
            return "#";
        }
        // Takes the first character of the trimmed pinyin and uppercases it. It returns that
        // letter only if it is A to Z. For example, "zhang san" gives "Z", and "1abc" gives "#".
        String source = fullpinyin.trim();
        if (!TextUtils.isEmpty(source)) {
            String pinyin = source.substring(0, 1).toUpperCase();
            if (pinyin.charAt(0) >= 'A' && pinyin.charAt(0) <= 'Z') {
                return pinyin;
            }
        }
        return "#";
    }

    /**
     * Orders contacts by the interleaved pinyin and name key, using plain String ordering. Passing
     * a non-ContactPersonInfo throws ClassCastException at the cast.
     */
    @Override
    public int compareTo(Object another) {
        ContactPersonInfo other = (ContactPersonInfo) another;
        return getCompareString().compareTo(other.getCompareString());
    }

    /**
     * Hashes on the numeric puid, or on the numeric uid when puid parses to 0, matching the
     * identifiers equals compares first.
     */
    @Override
    public int hashCode() {
        long key = getlPuid() != 0 ? getlPuid() : getlUid();
        // Folds the 64-bit key into an int by XORing its high half into its low half. For example,
        // key 5 gives hash 5.
        return (int) (key ^ (key >>> 32));
    }

    /**
     * Null-aware string comparison: two nulls are equal, one null is not, and otherwise lengths
     * and then each character are compared.
     */
    private boolean equalsString(String a, String b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        int length = a.length();
        if (length != b.length()) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (a.charAt(i) != b.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must stay identical to the reads in the Parcel constructor. userFlowerData and
     * accountInfo are written with their own flags and read back with class loaders.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.puid);
        dest.writeString(this.fid);
        dest.writeString(this.dxfid);
        dest.writeString(this.ppfid);
        dest.writeString(this.name);
        dest.writeString(this.uname);
        dest.writeString(this.nick);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        dest.writeString(this.fullpinyin);
        dest.writeString(this.simplepinyin);
        dest.writeString(this.dept);
        dest.writeString(this.deptID);
        dest.writeString(this.rights);
        dest.writeString(this.pic);
        dest.writeString(this.pic120);
        dest.writeInt(this.sex);
        dest.writeString(this.schoolname);
        dest.writeInt(this.status);
        dest.writeInt(this.cata);
        dest.writeInt(this.type);
        dest.writeInt(this.showType);
        dest.writeByte(this.canDel ? (byte) 1 : (byte) 0);
        dest.writeInt(this.resCount);
        dest.writeLong(this.readerTime);
        dest.writeParcelable(this.userFlowerData, flags);
        dest.writeLong(this.insertTime);
        dest.writeLong(this.attentionTime);
        dest.writeLong(this.lastReadTime);
        dest.writeInt(this.topsign);
        dest.writeString(this.alias);
        dest.writeInt(this.gid);
        dest.writeInt(this.eachother);
        dest.writeInt(this.memberType);
        dest.writeInt(this.mute);
        dest.writeInt(this.manager);
        dest.writeString(this.showDesc);
        dest.writeString(this.classId);
        dest.writeString(this.ppath);
        dest.writeString(this.unitFid);
        dest.writeInt(this.opt);
        dest.writeString(this.description);
        dest.writeString(this.role);
        dest.writeMap(this.deptMap);
        dest.writeParcelable(this.accountInfo, flags);
        dest.writeString(this.deptDesc);
    }

    /**
     * Creator required by the Parcelable contract; it delegates to the Parcel constructor.
     */
    public static final Creator<ContactPersonInfo> CREATOR = new Creator<ContactPersonInfo>() {
        @Override
        public ContactPersonInfo createFromParcel(Parcel source) {
            return new ContactPersonInfo(source);
        }

        @Override
        public ContactPersonInfo[] newArray(int size) {
            return new ContactPersonInfo[size];
        }
    };

    /**
     * Returns null for a null user. uid and fid are turned into strings by concatenation. setPic
     * is used, so the thumbnail is derived lazily from uphoto on first access.
     */
    public static ContactPersonInfo fromPraiseUser(PraiseUser user) {
        if (user == null) return null;
        ContactPersonInfo info = new ContactPersonInfo();
        info.setName(user.getUname());
        info.setUid(user.getUid() + "");
        info.setPic(user.getUphoto());
        info.setFid(user.getFid() + "");
        info.setInsertTime(user.getInsertTime());
        return info;
    }

    /**
     * Ignores the context and returns the same result as getShowName().
     */
    public String getShowName(Context context) {

        return getShowName();
    }
}
