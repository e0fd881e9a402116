/*
 * TypeToken for decoding a notice's extend-param JSON into ExtendParam; it holds the
 * NoticeInfoLoader that creates it.
 */
package notice.data;

import com.elnoren.mobile.notify.bean.ExtendParam;

import com.google.gson.reflect.TypeToken;

public class ExtendParamType extends TypeToken<ExtendParam> {
    public final NoticeInfoLoader loader;

    public ExtendParamType(NoticeInfoLoader loader) {
        this.loader = loader;
    }
}
