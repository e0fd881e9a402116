/*
 * Holds one web resource (title, URL, uid, logo, source tag, summary, image list, content, toolbar
 * and resource type, plus a SourceConfig) and moves it in two ways: parse builds it from a JSON
 * string, while writeToParcel, the Parcel constructor and CREATOR carry it between Android
 * components. The JSON keys match the field names. Both paths fill the same fields, but the parcel
 * order is a separate contract from the JSON layout.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.imaging.GsonProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class ResWeb implements Parcelable {

    public String resTitle;
    public String resUrl;
    public String resUid;
    public String resLogo;
    /**
     * Kept under this exact name because parse reads it from the JSON key "_source_".
     */
    public String _source_;
    public int toolbarType;
    public SourceConfig sourceConfig;
    public String summary;//摘要
    public List<String> imgs;//相关图片
    public String resContent;//内容

    public int resType;// 0-web 1-webBook


    /**
     * No-argument constructor used by parse; every field starts null or 0 until the setters run.
     */
    public ResWeb() {
    }

    /**
     * Missing string keys become empty strings and missing ints become 0 through optString and
     * optInt. A missing imgs gives an empty list, and a missing sourceConfig gives a fresh
     * SourceConfig. Any exception, such as malformed JSON or a non-string entry in imgs, is caught
     * and printed. The returned object is then blank, with every field null or 0, because the
     * setters only run after every value has been read.
     */
    public static ResWeb parse(String content) {
        ResWeb res = new ResWeb();
        try {
            JSONObject json = new JSONObject(content);
            int toolbarType = json.optInt("toolbarType");
            String resTitle = json.optString("resTitle");
            String resUrl = json.optString("resUrl");
            String resUid = json.optString("resUid");
            String resLogo = json.optString("resLogo");
            String _source_ = json.optString("_source_");
            String summary = json.optString("summary");
            String resContent = json.optString("resContent");
            int resType = json.optInt("resType", 0);
            // For {"imgs":["a.jpg","b.jpg"]} the loop yields a two-element list; an element such
            // as 3 fails the String cast and sends control to the catch.
            JSONArray js = json.optJSONArray("imgs");
            List<String> imgs = new ArrayList<String>();
            if (js != null && js.length() > 0) {
                for (int i = 0; i < js.length(); i++) {
                    String img = (String) js.get(i);
                    imgs.add(img);
                }
            }

            JSONObject configJson = json.optJSONObject("sourceConfig");
            SourceConfig sourceConfig = new SourceConfig();
            if (configJson != null) {
                // The nested object is turned back into text and handed to Gson to fill a
                // SourceConfig; the instanceof tests only choose between the tracing wrapper and
                // the direct form of the same toString and fromJson calls.
                Gson gson = GsonProvider.getGson();
                String configString = configJson
                        instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(configJson)
                        : configJson.toString();
                sourceConfig = gson instanceof Gson
                        ? NBSGsonInstrumentation.fromJson(gson, configString, SourceConfig.class)
                        : gson.fromJson(configString, SourceConfig.class);
            }

            // Assigning every field in one block at the end keeps the result all-or-nothing: a
            // failure earlier in the try assigns none of them.
            res.setResContent(resContent);
            res.setToolbarType(toolbarType);
            res.setResTitle(resTitle);
            res.setResUrl(resUrl);
            res.setResUid(resUid);
            res.setResLogo(resLogo);
            res.set_source_(_source_);
            res.setResType(resType);
            res.setSummary(summary);
            res.setSourceConfig(sourceConfig);
            res.setImgs(imgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public String getResContent() {
        return resContent;
    }

    public String getResLogo() {
        return resLogo;
    }

    public String getResTitle() {
        return resTitle;
    }

    public int getResType() {
        return resType;
    }

    public String getResUid() {
        return resUid;
    }

    public String getResUrl() {
        return resUrl;
    }

    public SourceConfig getSourceConfig() {
        return sourceConfig;
    }

    public String getSummary() {
        return summary;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public String get_source_() {
        return _source_;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public void setResContent(String resContent) {
        this.resContent = resContent;
    }

    public void setResLogo(String resLogo) {
        this.resLogo = resLogo;
    }

    public void setResTitle(String resTitle) {
        this.resTitle = resTitle;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public void setResUid(String resUid) {
        this.resUid = resUid;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public void setSourceConfig(SourceConfig sourceConfig) {
        this.sourceConfig = sourceConfig;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public void set_source_(String _source_) {
        this._source_ = _source_;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor must read back exactly. Adding,
     * removing or reordering a field here needs the same change there, or every later value is
     * read from the wrong position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.toolbarType);
        dest.writeString(this.resTitle);
        dest.writeString(this.resUrl);
        dest.writeString(this.resUid);
        dest.writeString(this.resLogo);
        dest.writeString(this._source_);
        // sourceConfig is written as a nested Parcelable, so the constructor reads it back with
        // SourceConfig's own class loader.
        dest.writeParcelable(this.sourceConfig, flags);
        dest.writeString(this.summary);
        // writeStringList records the list size before the strings, and createStringArrayList in
        // the constructor rebuilds a new ArrayList from them.
        dest.writeStringList(this.imgs);
        dest.writeString(this.resContent);
        dest.writeInt(this.resType);
    }

    public ResWeb(Parcel in) {
        this.toolbarType = in.readInt();
        this.resTitle = in.readString();
        this.resUrl = in.readString();
        this.resUid = in.readString();
        this.resLogo = in.readString();
        this._source_ = in.readString();
        this.sourceConfig = in.readParcelable(SourceConfig.class.getClassLoader());
        this.summary = in.readString();
        this.imgs = in.createStringArrayList();
        this.resContent = in.readString();
        this.resType = in.readInt();
    }

    /**
     * Required by the Parcelable contract; Android calls it to rebuild single ResWeb objects and
     * typed arrays from a Parcel.
     */
    public static final Creator<ResWeb> CREATOR = new Creator<ResWeb>() {
        @Override
        public ResWeb createFromParcel(Parcel source) {
            return new ResWeb(source);
        }

        @Override
        public ResWeb[] newArray(int size) {
            return new ResWeb[size];
        }
    };

    public enum ResType {
        TYPE_WEB_DEFAULT, TYPE_WEB_BOOK
    }

}
