/*
 * Holds two base URL constants, each ending in a slash.
 */
package d.g.c.cookie;

public interface ApiUrls {

    String LCYD_URL = "https://service1.example/";
    String YZ4_URL = "https://service2.example/";
}
