package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The cloud disk's answer to a file's copyright (belonger) lookup: who owns the file, with the
 * owner's profile and introduction.
 */
public class CloudCopyRightResponse extends CloudBaseResponse {

    public CopyRight data;

    public CopyRight getData() {
        return data;
    }

    public void setData(CopyRight data) {
        this.data = data;
    }

    /**
     * The owner of a file, passed between screens as an intent extra.
     */
    public static class CopyRight implements Parcelable {
        public String objectid;
        public String puid;
        public String intro;
        public UserInfo userInfo;

        public CopyRight() {
        }

        public String getObjectid() {
            return objectid;
        }

        public void setObjectid(String objectid) {
            this.objectid = objectid;
        }

        public String getPuid() {
            return puid;
        }

        public void setPuid(String puid) {
            this.puid = puid;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }

        public static class UserInfo implements Parcelable {
            public String puid;
            public String realname;
            public String photo;
            public String schoolname;

            public UserInfo() {
            }

            public String getPuid() {
                return puid;
            }

            public void setPuid(String puid) {
                this.puid = puid;
            }

            public String getRealname() {
                return realname;
            }

            public void setRealname(String realname) {
                this.realname = realname;
            }

            public String getPhoto() {
                return photo;
            }

            public void setPhoto(String photo) {
                this.photo = photo;
            }

            public String getSchoolname() {
                return schoolname;
            }

            public void setSchoolname(String schoolname) {
                this.schoolname = schoolname;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.puid);
                dest.writeString(this.realname);
                dest.writeString(this.photo);
                dest.writeString(this.schoolname);
            }

            protected UserInfo(Parcel in) {
                this.puid = in.readString();
                this.realname = in.readString();
                this.photo = in.readString();
                this.schoolname = in.readString();
            }

            public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
                @Override
                public UserInfo createFromParcel(Parcel source) {
                    return new UserInfo(source);
                }

                @Override
                public UserInfo[] newArray(int size) {
                    return new UserInfo[size];
                }
            };
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.objectid);
            dest.writeString(this.puid);
            dest.writeString(this.intro);
            dest.writeParcelable(this.userInfo, flags);
        }

        protected CopyRight(Parcel in) {
            this.objectid = in.readString();
            this.puid = in.readString();
            this.intro = in.readString();
            this.userInfo = in.readParcelable(UserInfo.class.getClassLoader());
        }

        public static final Creator<CopyRight> CREATOR = new Creator<CopyRight>() {
            @Override
            public CopyRight createFromParcel(Parcel source) {
                return new CopyRight(source);
            }

            @Override
            public CopyRight[] newArray(int size) {
                return new CopyRight[size];
            }
        };
    }
}
