package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.List;

/**
 * One validate / notice message of the message center: a friend request, a group or course join request, an invitation or a notice, with its sender and handling state.
 */
public class CommentValudateBean implements Parcelable {
    public int id;
    public String gid;
    public String gname;
    public String fname;
    public String name;
    public String msg;
    public int msgtype;
    public int cataid;
    public String cataname;
    public int status;
    public int sender;
    public String sendername;
    public String senderlogo;
    public String receivename;
    public long sendtime;
    public long disposetime;
    public int isread;
    public int ischeck;
    public List<String> logos = new ArrayList<>();

    public CommentValudateBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getGname() {
        return gname;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public int getCataid() {
        return cataid;
    }

    public void setCataid(int cataid) {
        this.cataid = cataid;
    }

    public String getCataname() {
        return cataname;
    }

    public void setCataname(String cataname) {
        this.cataname = cataname;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSender() {
        return sender;
    }

    public void setSender(int sender) {
        this.sender = sender;
    }

    public String getSendername() {
        return sendername;
    }

    public void setSendername(String sendername) {
        this.sendername = sendername;
    }

    public String getSenderlogo() {
        return senderlogo;
    }

    public void setSenderlogo(String senderlogo) {
        this.senderlogo = senderlogo;
    }

    public String getReceivename() {
        return receivename;
    }

    public void setReceivename(String receivename) {
        this.receivename = receivename;
    }

    public long getSendtime() {
        return sendtime;
    }

    public void setSendtime(long sendtime) {
        this.sendtime = sendtime;
    }

    public long getDisposetime() {
        return disposetime;
    }

    public void setDisposetime(long disposetime) {
        this.disposetime = disposetime;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public int getIscheck() {
        return ischeck;
    }

    public void setIscheck(int ischeck) {
        this.ischeck = ischeck;
    }

    public List<String> getLogos() {
        return logos;
    }

    public void setLogos(List<String> logos) {
        this.logos = logos;
    }

    public CommentValudateBean(Parcel in) {
        id = in.readInt();
        gid = in.readString();
        gname = in.readString();
        fname = in.readString();
        name = in.readString();
        msg = in.readString();
        msgtype = in.readInt();
        cataid = in.readInt();
        cataname = in.readString();
        status = in.readInt();
        sender = in.readInt();
        sendername = in.readString();
        senderlogo = in.readString();
        receivename = in.readString();
        sendtime = in.readLong();
        disposetime = in.readLong();
        isread = in.readInt();
        ischeck = in.readInt();
        logos = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(gid);
        dest.writeString(gname);
        dest.writeString(fname);
        dest.writeString(name);
        dest.writeString(msg);
        dest.writeInt(msgtype);
        dest.writeInt(cataid);
        dest.writeString(cataname);
        dest.writeInt(status);
        dest.writeInt(sender);
        dest.writeString(sendername);
        dest.writeString(senderlogo);
        dest.writeString(receivename);
        dest.writeLong(sendtime);
        dest.writeLong(disposetime);
        dest.writeInt(isread);
        dest.writeInt(ischeck);
        dest.writeStringList(logos);
    }

    public static final Creator<CommentValudateBean> CREATOR = new Creator<CommentValudateBean>() {
        @Override
        public CommentValudateBean createFromParcel(Parcel in) {
            return new CommentValudateBean(in);
        }

        @Override
        public CommentValudateBean[] newArray(int size) {
            return new CommentValudateBean[size];
        }
    };
}
