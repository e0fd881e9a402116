/*
 * Holds the measurements of one page access (address, status code, IPs, method, timing values and
 * a response size) and flattens them to a Parcel. The sixteen fields are written by writeToParcel
 * as a fixed sequence of strings, one int and longs, and the Parcel constructor and readFromParcel
 * read the same sequence back. Otherwise only the no-argument constructor and setters fill it, so
 * unset numbers stay 0 and unset strings stay null.
 */
package com.elnoren.monitor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PageInfo implements Parcelable {

    public String pn; // 上一个页面名
    public String url; // 页面 URL
    public long visitTime; // 访问时间
    public String domain; // 页面访问的域名
    /**
     * Stored as an int and written with writeInt while the timing fields use writeLong, so
     * changing its type means changing the write and both reads.
     */
    public int code; // 页面响应码
    public String clientIp; // 当前访问 IP 地址
    public String serverIp; // 服务 IP 地址
    public String operatorName; // 操作名称，即 HTTP method，如 GET,POST 等
    public long responseTime; // 请求响应时间
    public long clientTime; // 服务器处理时间
    public long dnsTime; // DNS 解析时间
    public long tcpTime; // TCP 连接耗时
    public long sslTime; // SSL 解析时间
    public long fpTime; // FP 时间
    public long rb; // 接口响应大小
    /**
     * Written last, after rb, so it is also the last value read back.
     */
    public String head;

    public PageInfo() {
    }

    public String getClientIp() {
        return clientIp;
    }

    public long getClientTime() {
        return clientTime;
    }

    public int getCode() {
        return code;
    }

    public long getDnsTime() {
        return dnsTime;
    }

    public String getDomain() {
        return domain;
    }

    public long getFpTime() {
        return fpTime;
    }

    public String getHead() {
        return head;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getPn() {
        return pn;
    }

    public long getRb() {
        return rb;
    }

    public long getResponseTime() {
        return responseTime;
    }

    public String getServerIp() {
        return serverIp;
    }

    public long getSslTime() {
        return sslTime;
    }

    public long getTcpTime() {
        return tcpTime;
    }

    public String getUrl() {
        return url;
    }

    public long getVisitTime() {
        return visitTime;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public void setClientTime(long clientTime) {
        this.clientTime = clientTime;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDnsTime(long dnsTime) {
        this.dnsTime = dnsTime;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setFpTime(long fpTime) {
        this.fpTime = fpTime;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public void setRb(long rb) {
        this.rb = rb;
    }

    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public void setSslTime(long sslTime) {
        this.sslTime = sslTime;
    }

    public void setTcpTime(long tcpTime) {
        this.tcpTime = tcpTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVisitTime(long visitTime) {
        this.visitTime = visitTime;
    }

    /**
     * Reads in writeToParcel's exact order; since a Parcel stores no names, reading an int where a
     * long was written shifts every later field, so a misplaced read of code would corrupt
     * clientIp through head.
     */
    public PageInfo(Parcel in) {
        pn = in.readString();
        url = in.readString();
        visitTime = in.readLong();
        domain = in.readString();
        code = in.readInt();
        clientIp = in.readString();
        serverIp = in.readString();
        operatorName = in.readString();
        responseTime = in.readLong();
        clientTime = in.readLong();
        dnsTime = in.readLong();
        tcpTime = in.readLong();
        sslTime = in.readLong();
        fpTime = in.readLong();
        rb = in.readLong();
        head = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild PageInfo objects, for example when
     * MonitorNetWorkData reads its pageInfo with readParcelable.
     */
    public static final Creator<PageInfo> CREATOR = new Creator<PageInfo>() {
        @Override
        public PageInfo createFromParcel(Parcel in) {
            return new PageInfo(in);
        }

        @Override
        public PageInfo[] newArray(int size) {
            return new PageInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is pn, url, visitTime, domain, code, clientIp, serverIp, operatorName, the
        // seven longs from responseTime to rb, then head; a new field must take the same position
        // here and in both read paths.
        dest.writeString(pn);
        dest.writeString(url);
        dest.writeLong(visitTime);
        dest.writeString(domain);
        dest.writeInt(code);
        dest.writeString(clientIp);
        dest.writeString(serverIp);
        dest.writeString(operatorName);
        dest.writeLong(responseTime);
        dest.writeLong(clientTime);
        dest.writeLong(dnsTime);
        dest.writeLong(tcpTime);
        dest.writeLong(sslTime);
        dest.writeLong(fpTime);
        dest.writeLong(rb);
        dest.writeString(head);
    }

    /**
     * Overwrites all sixteen fields in place with the same read sequence as the Parcel
     * constructor, so an edit to one must be copied to the other.
     */
    public void readFromParcel(Parcel in) {
        pn = in.readString();
        url = in.readString();
        visitTime = in.readLong();
        domain = in.readString();
        code = in.readInt();
        clientIp = in.readString();
        serverIp = in.readString();
        operatorName = in.readString();
        responseTime = in.readLong();
        clientTime = in.readLong();
        dnsTime = in.readLong();
        tcpTime = in.readLong();
        sslTime = in.readLong();
        fpTime = in.readLong();
        rb = in.readLong();
        head = in.readString();
    }
}
