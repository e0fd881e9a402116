/*
 * Models an answer payload with its text, an answer-type string and a list of item entries, and
 * lets it travel between Android components as a Parcelable. Each of the three types here
 * (AnswerInfoBean, AnswerItemBean and RobotInfoBean) writes its string fields in a fixed order in
 * writeToParcel. Its Parcel constructor reads them back in that same order, so the two sequences
 * must always be edited together. The nested types each carry their own CREATOR, and two of them
 * build brace-delimited text forms in toString.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AnswerInfoBean implements Parcelable {
    public String answer;
    public String answerType;
    public List<AnswerItemBean> items;

    /**
     * Reads answer and then answerType, the same order writeToParcel writes them. Parcel reads are
     * purely positional, so swapping the two lines would put each value in the other field without
     * any error.
     */
    public AnswerInfoBean(Parcel in) {
        answer = in.readString();
        answerType = in.readString();
    }

    public String getAnswer() {
        return answer;
    }

    public String getAnswerType() {
        return answerType;
    }

    public List<AnswerItemBean> getItems() {
        return items;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAnswerType(String answerType) {
        this.answerType = answerType;
    }

    public void setItems(List<AnswerItemBean> items) {
        this.items = items;
    }

    /**
     * The Android framework finds this static field by the name CREATOR when it rebuilds objects.
     * createFromParcel delegates to the Parcel constructor, and newArray supplies correctly typed
     * arrays.
     */
    public static final Creator<AnswerInfoBean> CREATOR = new Creator<AnswerInfoBean>() {
        @Override
        public AnswerInfoBean createFromParcel(Parcel in) {
            return new AnswerInfoBean(in);
        }

        @Override
        public AnswerInfoBean[] newArray(int size) {
            return new AnswerInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no special content such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(answer);
        dest.writeString(answerType);
    }

    /**
     * One answer entry: its content text, an id, a url and an attached RobotInfoBean reachable
     * through getRobot and setRobot.
     */
    public static class AnswerItemBean implements Parcelable {
        public String content;
        public String id;

        public RobotInfoBean getRobot() {
            return robot;
        }

        public void setRobot(RobotInfoBean robot) {
            this.robot = robot;
        }

        public RobotInfoBean robot;
        public String url;

        /**
         * Reads content, id and url in the order writeToParcel emits them.
         */
        public AnswerItemBean(Parcel in) {
            content = in.readString();
            id = in.readString();
            url = in.readString();
        }

        public String getContent() {
            return content;
        }

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public static final Creator<AnswerItemBean> CREATOR = new Creator<AnswerItemBean>() {
            @Override
            public AnswerItemBean createFromParcel(Parcel in) {
                return new AnswerItemBean(in);
            }

            @Override
            public AnswerItemBean[] newArray(int size) {
                return new AnswerItemBean[size];
            }
        };

        @Override
        public String toString() {
            // Produces text such as {content:'hi', id:'7', robot:{payload:'...', ...}}. The robot
            // part comes from RobotInfoBean.toString, and a null robot is concatenated as the word
            // null.
            return "{content:'" + content + "', id:'" + id + "', robot:" + robot + "}";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(content);
            dest.writeString(id);
            dest.writeString(url);
        }

        /**
         * Five string fields carried inside an answer item: payload, scene, spage, subject and
         * type.
         */
        public static class RobotInfoBean implements Parcelable {
            public String payload;
            public String scene;
            public String spage;
            public String subject;
            public String type;

            /**
             * The read order payload, scene, spage, subject, type mirrors writeToParcel line for
             * line.
             */
            public RobotInfoBean(Parcel in) {
                payload = in.readString();
                scene = in.readString();
                spage = in.readString();
                subject = in.readString();
                type = in.readString();
            }

            public String getPayload() {
                return payload;
            }

            public String getScene() {
                return scene;
            }

            public String getSpage() {
                return spage;
            }

            public String getSubject() {
                return subject;
            }

            public String getType() {
                return type;
            }

            public static final Creator<RobotInfoBean> CREATOR = new Creator<RobotInfoBean>() {
                @Override
                public RobotInfoBean createFromParcel(Parcel in) {
                    return new RobotInfoBean(in);
                }

                @Override
                public RobotInfoBean[] newArray(int size) {
                    return new RobotInfoBean[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(payload);
                dest.writeString(scene);
                dest.writeString(spage);
                dest.writeString(subject);
                dest.writeString(type);
            }

            @Override
            public String toString() {
                // Each value is wrapped in single quotes. A null field therefore prints as 'null',
                // which cannot be told apart from the literal string "null".
                return "{payload:'" + payload + "', scene:'" + scene + "', spage:'" + spage + "', subject:'" + subject + "', type:'" + type + "'}";
            }
        }
    }
}
