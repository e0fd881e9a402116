/*
 * Turns a JSON array of chat messages into danmaku items for the flame danmaku view. parse accepts
 * only a JSONSource data source and hands its array to parseDanmakus. Each entry becomes one item
 * with its time, text styled by special-message or emoji formatting, a 16sp size, a random palette
 * color, and a tag holding the message id, raw text and sender id. Entries that fail to parse are
 * skipped, so the rest still load.
 */
package app.live.push;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;

import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.live.dalvifen.DanmakuTagModel;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import app.util2.DensityUtils;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DanmakuJsonParser extends BaseDanmakuParser {
    /**
     * Palette for item colors; one entry is picked at random for each item, so repeated messages
     * need not share a color.
     */
    private static final String[] COLORS = {"#E93B01", "#FF8B00", "#FFD200", "#A1DC37", "#2EDAF6", "#EF69C7",
            "#9B7BF2", "#2FCD8B", "#9ADF66"};
    private final Random random = new Random();
    private Context context;

    public DanmakuJsonParser(Context context) {
        this.context = context;
    }

    private Danmakus parseDanmakus(JSONArray jsonArray) {
        Danmakus danmakus = new Danmakus();
        if (jsonArray == null || jsonArray.length() == 0) {
            return danmakus;
        }
        final int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject != null) {
                    // All four keys are required: if any is missing, getLong or getString throws,
                    // and the catch below skips just that entry while the loop goes on.
                    long duration = jsonObject.getLong("time");
                    String msg = jsonObject.getString("message");
                    String messageId = jsonObject.getString("messageId");
                    String sendUid = jsonObject.getString("sendUid");
                    BaseDanmaku danmu = this.mContext.mDanmakuFactory.createDanmaku(1, this.mContext);
                    if (danmu != null) {
                        danmu.setTime(duration);
                        // Split on the full-width colon. Only exactly two parts take the special
                        // path: "A：B" gives [A, B]. "A：B：C" gives three parts, and "A：" gives one
                        // because trailing empty strings are dropped; both of those fall to emoji
                        // formatting of the whole text.
                        String[] splitResult = msg.split("：");
                        if (splitResult.length == 2 && DanmakuTextUtils.isSpecialMessage(splitResult[1])) {
                            SpannableStringBuilder style = new SpannableStringBuilder();
                            style.append(splitResult[0]).append("：").append(DanmakuTextUtils.formatSpecialMessage(context, splitResult[1]));
                            danmu.text = style;
                        } else {
                            danmu.text = SmileUtils.getSmiledText(context, msg);
                        }
                        danmu.textSize = DensityUtils.sp2px(context, 16.0F);
                        danmu.textColor = Color.parseColor(COLORS[random.nextInt(COLORS.length)]);
                        danmu.setTimer(mTimer);
                        danmu.flags = this.mContext.mGlobalFlagValues;
                        DanmakuTagModel model = new DanmakuTagModel();
                        model.setMessageId(messageId);
                        model.setMessage(msg);
                        model.setSendUid(sendUid);
                        // The tag keeps the unformatted message, not the styled text shown on
                        // screen.
                        danmu.setTag(1, model);
                        danmakus.addItem(danmu);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return danmakus;
    }

    @Override
    public IDanmakus parse() {
        // Any other source type, or no source at all, yields an empty collection rather than null.
        if (mDataSource != null && mDataSource instanceof master.flame.danmaku.danmaku.parser.android.JSONSource) {
            JSONArray dataSource = ((master.flame.danmaku.danmaku.parser.android.JSONSource) mDataSource).data();
            return parseDanmakus(dataSource);
        }
        return new Danmakus();
    }
}
