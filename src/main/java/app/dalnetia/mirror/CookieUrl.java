/*
 * Formats the cookie-check endpoint URL with the given fid as its query value.
 */
package app.dalnetia.mirror;

public final class CookieUrl {

    public static String buildCookieUrl(String fid){
        return String.format("https://passport2.studyapp.example/api/cookies?fid=%s", fid);
    }

}
