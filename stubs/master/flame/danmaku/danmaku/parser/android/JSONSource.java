// Stand-in for master.flame.danmaku.danmaku.parser.android.JSONSource of DanmakuFlameMaster 0.9 (not served
// by the registry): danmaku data given as a JSON array.
package master.flame.danmaku.danmaku.parser.android;

import org.json.JSONArray;
import org.json.JSONException;

import master.flame.danmaku.danmaku.parser.IDataSource;

public class JSONSource implements IDataSource<JSONArray> {

    private JSONArray mJSONArray;

    public JSONSource(String json) throws JSONException {
        mJSONArray = new JSONArray(json);
    }

    public JSONSource(JSONArray jsonArray) {
        mJSONArray = jsonArray;
    }

    @Override
    public JSONArray data() {
        return mJSONArray;
    }

    @Override
    public void release() {
        mJSONArray = null;
    }
}
