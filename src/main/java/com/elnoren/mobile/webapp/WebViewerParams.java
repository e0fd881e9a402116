package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * What a web-app page is opened with: the url and title, the toolbar shown over it, how it is
 * loaded (GET, or POST with postFields) and what the page may do. Passed to WebAppViewerActivity
 * in the "webViewerParams" extra; pages and chat commands send it as JSON with these field names.
 */
public class WebViewerParams implements Parcelable {

    /**
     * Values of requestMethod.
     */
    public enum METHOD_TYPES {
        GET, POST
    }

    public String url;
    public String title;
    public int toolbarType = -1;
    public int useClientTool;
    public int loadType;
    public String referer;
    public int noreferrer;
    public HashMap<String, String> postFields;
    public String reqHeader;
    public String requestMethod;
    public int checkLogin;
    public int isOffline;
    public String extras;
    public String extraUrl;
    public String action;
    public String homeAction;
    public String homeBroadcastAction;
    public int favoritesType;
    public int autoRotateFlag;
    public int volumeEnable;
    public int systemBtnCanBack;
    public int showBackBtnOnFrontPage;
    public boolean canPull;
    public boolean canLandscape;
    public boolean scalability;
    public int fullScreenEnable;
    public int screenCastControl;
    public int showCloseBtnOnForwardPage;
    public HashMap<String, Integer> hosts;

    public WebViewerParams() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public int getLoadType() {
        return loadType;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public int getNoreferrer() {
        return noreferrer;
    }

    public void setNoreferrer(int noreferrer) {
        this.noreferrer = noreferrer;
    }

    public HashMap<String, String> getPostFields() {
        return postFields;
    }

    public void setPostFields(HashMap<String, String> postFields) {
        this.postFields = postFields;
    }

    public String getReqHeader() {
        return reqHeader;
    }

    public void setReqHeader(String reqHeader) {
        this.reqHeader = reqHeader;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public int getCheckLogin() {
        return checkLogin;
    }

    public void setCheckLogin(int checkLogin) {
        this.checkLogin = checkLogin;
    }

    public int getIsOffline() {
        return isOffline;
    }

    public void setIsOffline(int isOffline) {
        this.isOffline = isOffline;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public String getExtraUrl() {
        return extraUrl;
    }

    public void setExtraUrl(String extraUrl) {
        this.extraUrl = extraUrl;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getHomeAction() {
        return homeAction;
    }

    public void setHomeAction(String homeAction) {
        this.homeAction = homeAction;
    }

    public String getHomeBroadcastAction() {
        return homeBroadcastAction;
    }

    public void setHomeBroadcastAction(String homeBroadcastAction) {
        this.homeBroadcastAction = homeBroadcastAction;
    }

    public int getFavoritesType() {
        return favoritesType;
    }

    public void setFavoritesType(int favoritesType) {
        this.favoritesType = favoritesType;
    }

    public int getAutoRotateFlag() {
        return autoRotateFlag;
    }

    public void setAutoRotateFlag(int autoRotateFlag) {
        this.autoRotateFlag = autoRotateFlag;
    }

    public int getVolumeEnable() {
        return volumeEnable;
    }

    public void setVolumeEnable(int volumeEnable) {
        this.volumeEnable = volumeEnable;
    }

    public int getSystemBtnCanBack() {
        return systemBtnCanBack;
    }

    public void setSystemBtnCanBack(int systemBtnCanBack) {
        this.systemBtnCanBack = systemBtnCanBack;
    }

    public void setShowBackBtnOnFrontPage(int showBackBtnOnFrontPage) {
        this.showBackBtnOnFrontPage = showBackBtnOnFrontPage;
    }

    public boolean getCanPull() {
        return canPull;
    }

    public void setCanPull(boolean canPull) {
        this.canPull = canPull;
    }

    public boolean getCanLandscape() {
        return canLandscape;
    }

    public void setCanLandscape(boolean canLandscape) {
        this.canLandscape = canLandscape;
    }

    public boolean getScalability() {
        return scalability;
    }

    public void setScalability(boolean scalability) {
        this.scalability = scalability;
    }

    public int getFullScreenEnable() {
        return fullScreenEnable;
    }

    public void setFullScreenEnable(int fullScreenEnable) {
        this.fullScreenEnable = fullScreenEnable;
    }

    public int getScreenCastControl() {
        return screenCastControl;
    }

    public void setScreenCastControl(int screenCastControl) {
        this.screenCastControl = screenCastControl;
    }

    public int getShowCloseBtnOnForwardPage() {
        return showCloseBtnOnForwardPage;
    }

    public void setShowCloseBtnOnForwardPage(int showCloseBtnOnForwardPage) {
        this.showCloseBtnOnForwardPage = showCloseBtnOnForwardPage;
    }

    public HashMap<String, Integer> getHosts() {
        return hosts;
    }

    public void setHosts(HashMap<String, Integer> hosts) {
        this.hosts = hosts;
    }

    @SuppressWarnings("unchecked")
    protected WebViewerParams(Parcel in) {
        url = in.readString();
        title = in.readString();
        toolbarType = in.readInt();
        useClientTool = in.readInt();
        loadType = in.readInt();
        referer = in.readString();
        noreferrer = in.readInt();
        postFields = (HashMap<String, String>) in.readSerializable();
        reqHeader = in.readString();
        requestMethod = in.readString();
        checkLogin = in.readInt();
        isOffline = in.readInt();
        extras = in.readString();
        extraUrl = in.readString();
        action = in.readString();
        homeAction = in.readString();
        homeBroadcastAction = in.readString();
        favoritesType = in.readInt();
        autoRotateFlag = in.readInt();
        volumeEnable = in.readInt();
        systemBtnCanBack = in.readInt();
        showBackBtnOnFrontPage = in.readInt();
        canPull = in.readByte() != 0;
        canLandscape = in.readByte() != 0;
        scalability = in.readByte() != 0;
        fullScreenEnable = in.readInt();
        screenCastControl = in.readInt();
        showCloseBtnOnForwardPage = in.readInt();
        hosts = (HashMap<String, Integer>) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeInt(toolbarType);
        dest.writeInt(useClientTool);
        dest.writeInt(loadType);
        dest.writeString(referer);
        dest.writeInt(noreferrer);
        dest.writeSerializable(postFields);
        dest.writeString(reqHeader);
        dest.writeString(requestMethod);
        dest.writeInt(checkLogin);
        dest.writeInt(isOffline);
        dest.writeString(extras);
        dest.writeString(extraUrl);
        dest.writeString(action);
        dest.writeString(homeAction);
        dest.writeString(homeBroadcastAction);
        dest.writeInt(favoritesType);
        dest.writeInt(autoRotateFlag);
        dest.writeInt(volumeEnable);
        dest.writeInt(systemBtnCanBack);
        dest.writeInt(showBackBtnOnFrontPage);
        dest.writeByte((byte) (canPull ? 1 : 0));
        dest.writeByte((byte) (canLandscape ? 1 : 0));
        dest.writeByte((byte) (scalability ? 1 : 0));
        dest.writeInt(fullScreenEnable);
        dest.writeInt(screenCastControl);
        dest.writeInt(showCloseBtnOnForwardPage);
        dest.writeSerializable(hosts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WebViewerParams> CREATOR = new Creator<WebViewerParams>() {
        @Override
        public WebViewerParams createFromParcel(Parcel in) {
            return new WebViewerParams(in);
        }

        @Override
        public WebViewerParams[] newArray(int size) {
            return new WebViewerParams[size];
        }
    };
}
