/*
 * Receives a single URL string through onResult.
 */
package app.course.student;

public interface ResultCallback2 {
    void onResult(String url);
}
