/*
 * Holds a set of twelve string domain settings and carries them through a Parcel, including when
 * it is nested inside UnitConfigInfo. Every field is a nullable String, written with writeString
 * and read back with readString in the same fixed sequence, so writeToParcel and the Parcel
 * constructor must change in step. Getters and setters give bean-style access to the public
 * fields, and CREATOR rebuilds instances when the framework unparcels one.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Mirror implements Parcelable {
    /**
     * Most fields start with a capital letter but csDomain does not, yet the getters and setters
     * capitalise both the same way, so getCsDomain and getCourseDomain look alike despite the
     * different field casing.
     */
    public String XxtClassDomain;
    public String StatisticalWebDomain;
    public String Passport2Domain;
    public String CourseDomain;
    public String FanyaAppDomain;
    public String MirrorDomain;
    public String StudyStatisticalDomain;
    public String StudyApiDomain;
    public String MoocDomain;
    public String csDomain;
    public String YunPanDomain;
    public String MobilelearnDomain;

    public String getCourseDomain() {
        return CourseDomain;
    }

    public String getCsDomain() {
        return csDomain;
    }

    public String getFanyaAppDomain() {
        return FanyaAppDomain;
    }

    public String getMirrorDomain() {
        return MirrorDomain;
    }

    public String getMobilelearnDomain() {
        return MobilelearnDomain;
    }

    public String getMoocDomain() {
        return MoocDomain;
    }

    public String getPassport2Domain() {
        return Passport2Domain;
    }

    public String getStatisticalWebDomain() {
        return StatisticalWebDomain;
    }

    public String getStudyApiDomain() {
        return StudyApiDomain;
    }

    public String getStudyStatisticalDomain() {
        return StudyStatisticalDomain;
    }

    public String getXxtClassDomain() {
        return XxtClassDomain;
    }

    public String getYunPanDomain() {
        return YunPanDomain;
    }

    public void setCourseDomain(String courseDomain) {
        // No this. is needed because the parameter courseDomain differs in case from the field
        // CourseDomain, so the bare name resolves to the field. The same holds for every setter
        // here except setCsDomain.
        CourseDomain = courseDomain;
    }

    public void setCsDomain(String csDomain) {
        // Here the parameter and the field share the name csDomain, so this. is required. Without
        // it the parameter would be assigned to itself and the field left unchanged.
        this.csDomain = csDomain;
    }

    public void setFanyaAppDomain(String fanyaAppDomain) {
        FanyaAppDomain = fanyaAppDomain;
    }

    public void setMirrorDomain(String mirrorDomain) {
        MirrorDomain = mirrorDomain;
    }

    public void setMobilelearnDomain(String mobilelearnDomain) {
        MobilelearnDomain = mobilelearnDomain;
    }

    public void setMoocDomain(String moocDomain) {
        MoocDomain = moocDomain;
    }

    public void setPassport2Domain(String passport2Domain) {
        Passport2Domain = passport2Domain;
    }

    public void setStatisticalWebDomain(String statisticalWebDomain) {
        StatisticalWebDomain = statisticalWebDomain;
    }

    public void setStudyApiDomain(String studyApiDomain) {
        StudyApiDomain = studyApiDomain;
    }

    public void setStudyStatisticalDomain(String studyStatisticalDomain) {
        StudyStatisticalDomain = studyStatisticalDomain;
    }

    public void setXxtClassDomain(String xxtClassDomain) {
        XxtClassDomain = xxtClassDomain;
    }

    public void setYunPanDomain(String yunPanDomain) {
        YunPanDomain = yunPanDomain;
    }

    @Override
    public int describeContents() {
        // Zero because only strings are written, so the contents carry no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence defines the parcel layout, with Passport2Domain as the third string, for
        // example. Mirror(Parcel) reads by position, so reordering in only one place silently
        // swaps values. Nothing would fail to signal it, since all twelve values have the same
        // type.
        dest.writeString(this.XxtClassDomain);
        dest.writeString(this.StatisticalWebDomain);
        dest.writeString(this.Passport2Domain);
        dest.writeString(this.CourseDomain);
        dest.writeString(this.FanyaAppDomain);
        dest.writeString(this.MirrorDomain);
        dest.writeString(this.StudyStatisticalDomain);
        dest.writeString(this.StudyApiDomain);
        dest.writeString(this.MoocDomain);
        dest.writeString(this.csDomain);
        dest.writeString(this.YunPanDomain);
        dest.writeString(this.MobilelearnDomain);
    }

    public Mirror() {
    }

    public Mirror(Parcel in) {
        this.XxtClassDomain = in.readString();
        this.StatisticalWebDomain = in.readString();
        this.Passport2Domain = in.readString();
        this.CourseDomain = in.readString();
        this.FanyaAppDomain = in.readString();
        this.MirrorDomain = in.readString();
        this.StudyStatisticalDomain = in.readString();
        this.StudyApiDomain = in.readString();
        this.MoocDomain = in.readString();
        this.csDomain = in.readString();
        this.YunPanDomain = in.readString();
        this.MobilelearnDomain = in.readString();
    }

    public static final Creator<Mirror> CREATOR = new Creator<Mirror>() {
        @Override
        public Mirror createFromParcel(Parcel source) {
            return new Mirror(source);
        }

        @Override
        public Mirror[] newArray(int size) {
            // Parcel uses this to allocate arrays when unparcelling a Mirror[], and every slot
            // starts as null.
            return new Mirror[size];
        }
    };
}
