/*
 * Picks service hosts for a unit, switching to the unit's mirror domains when mirrorType is 1 and
 * that unit has a mirror. Mirrors are found by scanning the current account's unit config list,
 * either by matching fid or, when fid is empty, by taking the first unit that has a mirror. The
 * pan URL methods also write PanConfig.panUrl, a shared mutable value that resolveYunPanUrl and
 * parseYunPanUrl reset to panBaseUrl before using it as their fallback.
 */
package app.dalnetia.mirror;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Mirror;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.api.MirrorConfig2;
import app.base2.util.StringUtils2;
import app.util2.StringUtils3;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class MirrorResolver {

    /**
     * The default domain; getDomain returns it for units without a mirror.
     */
    public static String domain = "studyapp.example";
    public static String panBaseUrl = "https://pan-yz.studyapp.example/";

    public static String getDomain(String fid, int mirrorType){
        // Any mirrorType other than 1 ignores mirrors entirely.
        if (mirrorType != 1){
            return domain;
        }
        Mirror mirror = null;
        if (StringUtils2.isEmpty(fid)){
            mirror = findFirstMirror();
        }else {
            mirror = findMirror(fid);
        }
        if (mirror == null){
            return domain;
        }else {
            String mirrorDomain = mirror.getMirrorDomain();
            if (StringUtils2.isEmpty(mirrorDomain)){
                return domain;
            }else {
                // drop the first label of the mirror host
                int index = mirrorDomain.indexOf(".");
                // Example: "a.b.c" yields "b.c"; a host with no dot falls back to the default
                // domain.
                if (index > -1) {
                    return mirrorDomain.substring(index + 1);
                }
                return domain;
            }
        }
    }

    public static String getMoocApiUrl(String fid, int mirrorType){
        if (mirrorType != 1){
            return "https://mooc1-api.studyapp.example/";
        }
        Mirror mirror = null;
        if (StringUtils2.isEmpty(fid)){
            mirror = findFirstMirror();
        }else {
            mirror = findMirror(fid);
        }
        if (mirror == null){
            return "https://mooc1-api.studyapp.example/";
        }else {
            String courseDomain = mirror.getCourseDomain();
            if (StringUtils2.isEmpty(courseDomain)){
                return "https://mooc1-api.studyapp.example/";
            }
            // The course domain is returned with a slash appended and no other change.
            return courseDomain + "/";
        }
    }

    /**
     * Returns the mirror-aware domain of the first mirrored unit, not a pan URL.
     */
    public static String getFirstMirrorDomain(){
        return getDomain("", 1);
    }

    public static String getYunPanUrlFromEmpty(){
        // An empty input makes parseYunPanUrl reset PanConfig.panUrl and return panBaseUrl
        // unchanged.
        return parseYunPanUrl("");
    }

    public static String parseYunPanUrl(String  yunPanUrlJson){
        // Resets the shared pan URL on every call, even when the JSON supplies a different domain.
        PanConfig.panUrl = panBaseUrl;
        if (StringUtils2.isEmpty(yunPanUrlJson)){
            return PanConfig.panUrl;
        }
        String yunPanUrl = PanConfig.panUrl;
        try {
            JSONObject jsonObject = new JSONObject(yunPanUrlJson);
            yunPanUrl = jsonObject.optString("YunPanDomain");
            if (StringUtils2.isEmpty(yunPanUrl)){
                yunPanUrl = PanConfig.panUrl;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: {"YunPanDomain":"h"} yields "h/"; a parse failure or a missing key returns
        // panBaseUrl with another slash appended.
        return yunPanUrl+"/";
    }

    public static String buildMirrorJson(String fid){
        JSONObject jsonObject = new JSONObject();
        try {
            // An empty fid falls back to the current account's own fid; with no mirror for it the
            // result is "{}".
            String fid2 = StringUtils2.isEmpty(fid) ? AccountManager.getInstance().getAccount().getFid() : fid;
            Mirror mirror = MirrorConfig2.findMirrorForUnit(fid2);
            if (mirror == null) {
                return jsonObject.toString();
            }
            jsonObject.put("fid", fid2);
            jsonObject.put("YunPanDomain", mirror.getYunPanDomain());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    public static Mirror findMirror(String fid){
        List<UnitConfigInfo> unitConfInfos = AccountManager.getInstance().getAccount().getUnitConfigInfos();
        if (unitConfInfos == null || unitConfInfos.isEmpty()){
            return null;
        }
        Iterator<UnitConfigInfo> iterator = unitConfInfos.iterator();
        while(iterator.hasNext()){
            UnitConfigInfo next = iterator.next();
            // Each unit's fid becomes text through +"" before comparing; the first match returns
            // its mirror, which may itself be null.
            if (StringUtils3.isEqual(fid, next.getFid()+"")){
                Mirror mirror = next.getMirror();
                return mirror;
            }
        }
        return null;
    }

    public static Mirror findFirstMirror(){
        List<UnitConfigInfo> unitConfInfos = AccountManager.getInstance().getAccount().getUnitConfigInfos();
        if (unitConfInfos == null || unitConfInfos.isEmpty()){
            return null;
        }
        Iterator<UnitConfigInfo> iterator = unitConfInfos.iterator();
        while(iterator.hasNext()){
            UnitConfigInfo next = iterator.next();
            Mirror mirror = next.getMirror();
            if (mirror != null) {
                return mirror;
            }
        }
        return null;
    }


    public static String getYunPanUrlWithFid(String fid, int mirrorType){
        return resolveYunPanUrl(fid, mirrorType, "");
    }

    /**
     * Scans in the same order as findFirstMirror, so it returns the fid of the unit whose mirror
     * that method returns, or "" when no unit has one.
     */
    public static String getFirstFid(){
        List<UnitConfigInfo> unitConfInfos = AccountManager.getInstance().getAccount().getUnitConfigInfos();
        if (unitConfInfos == null || unitConfInfos.isEmpty()){
            return "";
        }
        Iterator<UnitConfigInfo> iterator = unitConfInfos.iterator();
        while(iterator.hasNext()){
            UnitConfigInfo next = iterator.next();
            Mirror mirror = next.getMirror();
            if (mirror != null){
                return next.getFid() + "";
            }
        }
        return "";
    }

    public static String resolveYunPanUrl(String fid, int mirrorType, String yunPanUrlJson){
        // Seeds the shared pan URL if it is empty, so the fallbacks below return panBaseUrl rather
        // than an empty value.
        if (StringUtils2.isEmpty(PanConfig.panUrl)){
            PanConfig.panUrl = panBaseUrl;
        }
        if (mirrorType != 1){
            PanConfig.panUrl = panBaseUrl;
            return PanConfig.panUrl;
        }
        Mirror mirror = null;
        if (StringUtils2.isEmpty(fid)){
            mirror = findFirstMirror();
        }else {
            mirror = findMirror(fid);
        }

        if (mirror == null){
            // The JSON is used only when no mirror is found, and parseYunPanUrl also resets
            // PanConfig.panUrl.
            if (StringUtils2.isNotBlank(yunPanUrlJson)){
                return parseYunPanUrl(yunPanUrlJson);
            }
            return PanConfig.panUrl;
        }else {
            if (StringUtils2.isEmpty(mirror.getYunPanDomain())){
                return PanConfig.panUrl;
            }
            // A mirror with a pan domain bypasses PanConfig entirely and returns that domain plus
            // a slash.
            return mirror.getYunPanDomain()+"/";
        }
    }

    public static boolean hasMirror(String fid) {
        return findMirror(fid) != null;
    }

}
