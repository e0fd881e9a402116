/*
 * Holds one shared constant, a base HTTP URL string.
 */
package app.api;

public class MoocUrls {

    public static final String BASE_URL = "http://mooc-gray.example/";
}
