package notice.data;

import com.elnoren.mobile.notify.bean.ExtendParam;

import app.support.json.reflect.TypeHolder;

/**
 * Carries the ExtendParam type for Gson deserialisation.
 */
public class ExtendParamType extends TypeHolder<ExtendParam> {
    public final NoticeInfoLoader loader;

    public ExtendParamType(NoticeInfoLoader loader) {
        this.loader = loader;
    }
}
