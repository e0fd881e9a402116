/*
 * Holds the process-wide pan base URL that MirrorResolver reads and overwrites.
 */
package app.dalnetia.mirror;

public class PanConfig {
    public static String panUrl = "https://pan-yz.studyapp.example/";
}
