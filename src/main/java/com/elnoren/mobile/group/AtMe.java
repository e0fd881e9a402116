package com.elnoren.mobile.group;

import java.util.List;

/**
 * One entry of the "@我的" list: where the current user was named. atType 1 (or 0) is a topic or
 * reply in a group, 2 a note, 3 a notice; only the matching one of circle, note and notice is set.
 */
public class AtMe {

    /**
     * The group of a topic mention.
     */
    public static class Circle {
        public int id;
        public String name;
        public String bbsid;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getBbsid() {
            return bbsid;
        }
    }

    /**
     * The note of a note mention.
     */
    public static class Note {
        public String cid;
        public String title;

        public String getCid() {
            return cid;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * The notice of a notice mention.
     */
    public static class Notice {
        public int id;
        public String title;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }

    public int id;
    public int atType;
    public int isRead;
    public String content;
    public long create_time;
    public int creater_id;
    public String creater_name;
    public String photo;
    public long topic_id;
    public String topic_title;
    public int replyCurNum;
    public Circle circle;
    public String noteCid;
    public Note note;
    public int noticeId;
    public Notice notice;
    public List<User4AtMe> users;

    public int getId() {
        return id;
    }

    public int getAtType() {
        return atType;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getContent() {
        return content;
    }

    public long getCreate_time() {
        return create_time;
    }

    public int getCreater_id() {
        return creater_id;
    }

    public String getCreater_name() {
        return creater_name;
    }

    public String getPhoto() {
        return photo;
    }

    public long getTopic_id() {
        return topic_id;
    }

    public String getTopic_title() {
        return topic_title;
    }

    public int getReplyCurNum() {
        return replyCurNum;
    }

    public Circle getCircle() {
        return circle;
    }

    public String getNoteCid() {
        return noteCid;
    }

    public Note getNote() {
        return note;
    }

    public int getNoticeId() {
        return noticeId;
    }

    public Notice getNotice() {
        return notice;
    }

    public List<User4AtMe> getUsers() {
        return users;
    }
}
