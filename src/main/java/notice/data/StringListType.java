/*
 * TypeToken for ArrayList<String>, which NoticeInfoLoader uses to decode a notice's to-name JSON.
 */
package notice.data;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class StringListType extends TypeToken<ArrayList<String>> {
    public final NoticeInfoLoader loader;

    public StringListType(NoticeInfoLoader loader) {
        this.loader = loader;
    }
}
