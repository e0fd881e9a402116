/*
 * Holds one catalogue resource record and carries it between Android components as a Parcelable.
 * writeToParcel writes its 26 non-transient fields in a fixed order, and both the Parcel
 * constructor and readFromParcel read them back in that same order. The transient fields (the
 * lazily loaded contents, child list, parent link, referer, flags and analysis map) are never
 * written, so they come back at their defaults after a round trip. equals and hashCode use only
 * six of the fields. getContents fills the contents cache on first use through ServiceHub, and
 * setContent clears that cache.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.window.controller.ServiceHub;
import app.util2.StringUtils3;
import app.util2.Logger2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@NBSInstrumented
public class Resource implements Parcelable {
    public String cataid; // 目录的id
    public String cataName; // 目录名称
    public String key;
    public int topsign; // 置顶标记
    public String content; // 资源配置数据
    public String owner;
    public String unitId;
    /**
     * Defaults to -1, so a new resource is not equal to one whose cfid was set to 0, because
     * equals and hashCode include this field.
     */
    public long cfid = -1;
    public int subscriberCnt; // 订阅数
    public int praiseCnt; //点赞数
    public String id; // 记录id
    public int order;
    public int status;
    public String dataId;
    public double orderId;
    public String dataName;
    public boolean favoriteStatus;
    public int forbidDownload;
    public String personId;
    public String coverImg;
    public String courseId;
    public String rid;
    //是否在主页展示
    public int showInHp;
    public int sourceType;
    public String sourceLogo;
    public int top;//是否置顶

    /**
     * Cache for the parsed form of content; null means not loaded yet, and getContents fills it on
     * demand.
     */
    public transient Object contents; // 按需加载
    public transient List<Resource> subResource;
    public transient int _flag;
    public transient String referer;
    public transient Resource parent; //父资源
    public transient int sourceFrom;
    /**
     * The initializer runs in every constructor, including the Parcel one, so after unparcelling
     * this is a new empty map. It is null only if setAnalysisMap(null) is called.
     */
    public transient Map<String, String> analysisMap = new HashMap<>();

    public transient int tag;

    /**
     * Leaves cfid at -1, analysisMap as an empty map and every other field at its Java default.
     */
    public Resource() {
    }


    /**
     * Only topsign, cfid, cataid, cataName, key and content are compared, so two records that
     * differ only in id, dataId or counters are equal. The exact-class check means an instance of
     * a subclass never equals a plain Resource.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Resource resource = (Resource) o;

        if (topsign != resource.topsign) return false;
        if (cfid != resource.cfid) return false;
        if (cataid != null ? !cataid.equals(resource.cataid) : resource.cataid != null)
            return false;
        if (cataName != null ? !cataName.equals(resource.cataName) : resource.cataName != null)
            return false;
        if (key != null ? !key.equals(resource.key) : resource.key != null) return false;
        return content != null ? content.equals(resource.content) : resource.content == null;
    }

    @Override
    public int hashCode() {
        // Combines the same six fields as equals, so equal objects get equal hashes. For example,
        // with all strings null, topsign 0 and cfid -1, each step yields 0, and the last step
        // folds -1 to 0, giving a hash of 0.
        int result = cataid != null ? cataid.hashCode() : 0;
        result = 31 * result + (cataName != null ? cataName.hashCode() : 0);
        result = 31 * result + (key != null ? key.hashCode() : 0);
        result = 31 * result + topsign;
        result = 31 * result + (content != null ? content.hashCode() : 0);
        // Folds the 64-bit cfid into an int by XOR-ing its high and low halves, the same way
        // Long.hashCode does.
        result = 31 * result + (int) (cfid ^ (cfid >>> 32));
        return result;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Any change in order or type
     * there must be mirrored here and in the Parcel constructor, or later fields are read from the
     * wrong bytes. Transient fields, including the contents cache, keep their current values.
     */
    public void readFromParcel(Parcel st) {
        cataid = st.readString();
        cataName = st.readString();
        key = st.readString();
        topsign = st.readInt();
        content = st.readString();
        owner = st.readString();
        unitId = st.readString();
        cfid = st.readLong();
        subscriberCnt = st.readInt();
        praiseCnt = st.readInt();
        id = st.readString();
        order = st.readInt();
        status = st.readInt();
        dataId = st.readString();
        orderId = st.readDouble();
        dataName = st.readString();
        // The boolean is stored as a byte, and any non-zero byte reads as true.
        favoriteStatus = st.readByte() != 0;
        forbidDownload = st.readInt();
        personId = st.readString();
        coverImg = st.readString();
        courseId = st.readString();
        rid = st.readString();
        showInHp = st.readInt();
        sourceType = st.readInt();
        sourceLogo = st.readString();
        top = st.readInt();
    }

    public Map<String, String> getAnalysisMap() {
        return analysisMap;
    }

    public String getCataName() {
        return cataName;
    }

    public String getCataid() {
        return cataid;
    }

    public long getCfid() {
        return cfid;
    }

    public String getContent() {
        return content;
    }

    /**
     * Loads lazily, so the first call asks ServiceHub to build the contents from this resource and
     * later calls return the cached object. If the loader returns null, nothing is cached and
     * every call loads again.
     */
    public Object getContents() {
        if (contents == null) {
            contents = ServiceHub.getInstance().loadContents(this);
        }
        return contents;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getDataId() {
        return dataId;
    }

    public String getDataName() {
        return dataName;
    }

    public int getForbidDownload() {
        return forbidDownload;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public int getOrder() {
        return order;
    }

    public double getOrderId() {
        return orderId;
    }

    public String getOwner() {
        return owner;
    }

    /**
     * The parent link is transient, so after unparcelling it is null until setParent is called.
     */
    public Resource getParent() {
        return parent;
    }

    public String getPersonId() {
        return personId;
    }

    public int getPraiseCnt() {
        return praiseCnt;
    }

    public String getReferer() {
        return referer;
    }

    public String getRid() {
        return rid;
    }

    public int getShowInHp() {
        return showInHp;
    }

    public int getSourceFrom() {
        return sourceFrom;
    }

    public String getSourceLogo() {
        return sourceLogo;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Null unless setSubResource was called; it is not parcelled.
     */
    public List<Resource> getSubResource() {
        return subResource;
    }

    public int getSubscriberCnt() {
        return subscriberCnt;
    }

    public int getTag() {
        return tag;
    }

    public int getTop() {
        return top;
    }

    public int getTopsign() {
        return topsign;
    }

    public String getUnitId() {
        return unitId;
    }

    public int get_flag() {
        return _flag;
    }


    public boolean isFavoriteStatus() {
        return favoriteStatus;
    }

    public void setAnalysisMap(Map<String, String> analysisMap) {
        this.analysisMap = analysisMap;
    }


    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public void setCfid(long cfid) {
        this.cfid = cfid;
    }

    public void setContent(String content) {
        // Drops the cached contents so the next getContents call rebuilds them from the new
        // content string.
        this.contents = null;
        this.content = content;
    }

    /**
     * Puts an object straight into the cache without calling the loader; content is left as it is.
     */
    public void setContents(Object contents) {
        this.contents = contents;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public void setFavoriteStatus(boolean favoriteStatus) {
        this.favoriteStatus = favoriteStatus;
    }

    public void setForbidDownload(int forbidDownload) {
        this.forbidDownload = forbidDownload;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setOrderId(double orderId) {
        this.orderId = orderId;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setParent(Resource parent) {
        this.parent = parent;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setPraiseCnt(int praiseCnt) {
        this.praiseCnt = praiseCnt;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setShowInHp(int showInHp) {
        this.showInHp = showInHp;
    }

    public void setSourceFrom(int sourceFrom) {
        this.sourceFrom = sourceFrom;
    }

    public void setSourceLogo(String sourceLogo) {
        this.sourceLogo = sourceLogo;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }


    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubResource(List<Resource> subResource) {
        this.subResource = subResource;
    }

    public void setSubscriberCnt(int subscriberCnt) {
        this.subscriberCnt = subscriberCnt;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }


    public void setTop(int top) {
        this.top = top;
    }

    public void setTopsign(int topsign) {
        this.topsign = topsign;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void set_flag(int _flag) {
        this._flag = _flag;
    }

    /**
     * Returns null when either content or cataid is empty by StringUtils3.isEmpty. Otherwise it
     * returns a JSON object holding only cataid, so cataid "a1" gives {"cataid":"a1"}. If building
     * the JSON throws, the stack trace is logged and null is returned.
     */
    @Override
    public String toString() {
        String str = "";
        if (StringUtils3.isEmpty(content) || StringUtils3.isEmpty(cataid)) {
            return null;
        } else {
            try {
                JSONObject json = new JSONObject();
                json.put("cataid", cataid);
                // Serializes through the NBS instrumentation wrapper rather than calling
                // json.toString() directly.
                str = NBSJSONObjectInstrumentation.toString(json);
                return str;
            } catch (Exception e) {
                Logger2.log("Resource", Log.getStackTraceString(e));
            }
        }
        return null;
    }

    /**
     * Returns 0, meaning the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cataid);
        dest.writeString(this.cataName);
        dest.writeString(this.key);
        dest.writeInt(this.topsign);
        dest.writeString(this.content);
        dest.writeString(this.owner);
        dest.writeString(this.unitId);
        dest.writeLong(this.cfid);
        dest.writeInt(this.subscriberCnt);
        dest.writeInt(this.praiseCnt);
        dest.writeString(this.id);
        dest.writeInt(this.order);
        dest.writeInt(this.status);
        dest.writeString(this.dataId);
        dest.writeDouble(this.orderId);
        dest.writeString(this.dataName);
        // Writes the boolean as byte 1 or 0, which the reader turns back into true or false by
        // testing for non-zero.
        dest.writeByte(this.favoriteStatus ? (byte) 1 : (byte) 0);
        dest.writeInt(this.forbidDownload);
        dest.writeString(this.personId);
        dest.writeString(this.coverImg);
        dest.writeString(this.courseId);
        dest.writeString(this.rid);
        dest.writeInt(this.showInHp);
        dest.writeInt(this.sourceType);
        dest.writeString(this.sourceLogo);
        dest.writeInt(this.top);
    }

    /**
     * Repeats readFromParcel field by field, so both must be kept in step with writeToParcel.
     * Field initializers run first, so analysisMap is an empty map and cfid is overwritten with
     * the parcelled value.
     */
    public Resource(Parcel in) {
        this.cataid = in.readString();
        this.cataName = in.readString();
        this.key = in.readString();
        this.topsign = in.readInt();
        this.content = in.readString();
        this.owner = in.readString();
        this.unitId = in.readString();
        this.cfid = in.readLong();
        this.subscriberCnt = in.readInt();
        this.praiseCnt = in.readInt();
        this.id = in.readString();
        this.order = in.readInt();
        this.status = in.readInt();
        this.dataId = in.readString();
        this.orderId = in.readDouble();
        this.dataName = in.readString();
        this.favoriteStatus = in.readByte() != 0;
        this.forbidDownload = in.readInt();
        this.personId = in.readString();
        this.coverImg = in.readString();
        this.courseId = in.readString();
        this.rid = in.readString();
        this.showInHp = in.readInt();
        this.sourceType = in.readInt();
        this.sourceLogo = in.readString();
        this.top = in.readInt();
    }

    /**
     * Android finds this static CREATOR field by name when unparcelling. createFromParcel hands
     * the parcel to the Parcel constructor, and newArray returns an array whose slots are all
     * null.
     */
    public static final Creator<Resource> CREATOR = new Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel source) {
            return new Resource(source);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };
}
