/*
 * Single callback that receives a cfi, url, content, status code and message.
 */
package d.g.reader;

public interface ResultCallback2 {
    void onResult(String cfi, String url, String content, int status, String message);
}
