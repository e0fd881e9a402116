/*
 * Builds a static registry of chat emoticons keyed by bracketed text such as "[微笑]" and turns
 * plain text into Spannables where each known token is covered by an image span. Loading the class
 * runs initSmileCache, which calls addToSmileMap for each emoticon; each entry goes into the
 * ordered all-emoticon map, the panel list, or both. The getSmiledText overloads turn a size
 * choice into a dp size and pass it to addSmiles. addSmiles scans with one shared regex, finds the
 * matching map entry and sets a span from getImageSpanBySize. getImageSpanBySize keeps scaled
 * bitmaps per entry and per dp size. All of this state is static and shared by every caller.
 */
package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.style.ImageSpan;

import app.chat.util.LazyDrawableSpan;
import app.swipeback.AppContext;
import app.swipeback.ResourceUtils;
import app.util2.DensityUtils;

import com.elnoren.mobile.chat.widget.gif.GifDatas;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Has only static members, so all callers share the same registry, panel list and bitmap caches.
 */
@NBSInstrumented
public class SmileUtils {
    // 用于显示的所有表情
    public final static LinkedHashMap<String, SmileData> mapAllSmile = new LinkedHashMap<>();
    // 面板表情使用
    public final static List<SmileData> listPanelSmile = new ArrayList<>();

    /**
     * Matches '[' then one to six characters that are not ']' then ']'. "[微笑]" and "[老干部的微笑]" (six
     * characters) match, while a seven-character key would never be found by addSmiles. Any new
     * key must stay within six characters and contain no ']'.
     */
    public final static Pattern patternSmile = Pattern.compile("\\[[^\\]]{1,6}\\]");// 匹配表情的pattern

    /**
     * Shared factory that every Spannable produced here comes from.
     */
    public static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    /**
     * Filled lazily by getDelSmileData and never added to mapAllSmile or listPanelSmile, so
     * "[del]" in text is left as plain text by addSmiles.
     */
    public static SmileData delSmileData;

    /**
     * One emoticon: its bracketed text, its static drawable, its raw GIF resource, and lazily
     * built display data.
     */
    public static class SmileData {
        // 以下为文本
        public String text;
        /**
         * Built with Pattern.quote because keys hold regex characters such as '(', '*', '$' and
         * '|'. addSmiles does not use it; it matches with patternSmile and compares map keys.
         */
        public Pattern pattern;          // 文本对应的pattern
        public int resId;               // 静态表情资源
        /**
         * Raw resource id found by adding "_gif" to the drawable's entry name. Its value for a
         * drawable without such a resource depends on ResourceUtils.getRawId.
         */
        public int gifResId;            // 动态表情资源
        public GifDatas gifDatas;        // 动态数据

        /**
         * Maps a dp size to a bitmap already scaled to it, e.g. keys 25 and 14 after both sizes
         * are requested. Nothing in this class removes entries.
         */
        public Map<Integer, Bitmap> bitmapCache = new HashMap<>();

        // 只使用Gif资源，默认大小
        public GifDatas getGifDatas() {
            // Built on first call and reused afterwards, so every caller shares one GifDatas per
            // emoticon.
            if(gifDatas == null){
                // Fixed display size: 25dp changed to pixels with the application context, not a
                // caller's context.
                int size = DensityUtils.dp2px(AppContext.getContext(), 25.0F);
                // Opens the raw GIF stream and passes it, with the pixel size, to GifDatas.
                gifDatas = new GifDatas(AppContext.getContext().getResources().openRawResource(gifResId), size);
            }
            return gifDatas;
        }
    }

    static {
        // Fills the registry once, when the class loads, so mapAllSmile is ready before any static
        // method is used.
        initSmileCache();
    }

    /**
     * Writes only into the caller's map; the registry is not changed.
     */
    public static void addPattern(Map<String, Integer> smileys, String smile, int resource) {
        smileys.put(smile, resource);
    }

    /**
     * 添加表情
     */
    public static void addToSmileMap(String iconKey, int resId, boolean inMap, boolean inPanel) {
        // Reads the drawable's entry name, e.g. "ee_1", so the matching raw resource "ee_1_gif"
        // can be looked up.
        String resName = AppContext.getContext().getResources().getResourceEntryName(resId);
        int gifResId = ResourceUtils.getRawId(AppContext.getContext(), resName + "_gif");
        addToSmileMap(iconKey, resId, gifResId, inMap, inPanel);
    }

    /**
     * 构建表情缓存
     */
    public static void addToSmileMap(String iconKey, int iconResId, int gifResId, boolean inMap, boolean inPanel) {
        SmileData smileData = new SmileData();
        // Stores the key wrapped in brackets, e.g. ":D" becomes "[:D]", the form that patternSmile
        // finds in text.
        smileData.text = "[" + iconKey + "]";
        smileData.pattern = Pattern.compile(Pattern.quote("[" + iconKey + "]"));
        smileData.resId = iconResId;
        smileData.gifResId = gifResId;
        if (inMap) {
            // Putting the same text twice replaces the earlier SmileData, but the LinkedHashMap
            // keeps the key's first insertion position.
            mapAllSmile.put(smileData.text, smileData);
        }
        if (inPanel) {
            // Panel order follows the call order in initSmileCache. There is no duplicate check
            // here, so a repeated key would appear twice in the panel.
            listPanelSmile.add(smileData);
        }
    }

    public static void initSmileCache() {
        // Guard against a second run, which would otherwise add every panel emoticon to
        // listPanelSmile again.
        if (!mapAllSmile.isEmpty())
            return;

        // 基础表情
        addToSmileMap("):", R.drawable.ee_1, true, false);
        // Classic text emoticons are registered for display only, so they are rendered in messages
        // but not offered on the panel.
        addToSmileMap(":D", R.drawable.ee_2, true, false);
        addToSmileMap(";)", R.drawable.ee_3, true, false);
        addToSmileMap(":-o", R.drawable.ee_4, true, false);
        addToSmileMap(":p", R.drawable.ee_5, true, false);
        addToSmileMap("(H)", R.drawable.ee_6, true, false);
        addToSmileMap(":@", R.drawable.ee_7, true, false);
        addToSmileMap(":s", R.drawable.ee_8, true, false);
        addToSmileMap(":$", R.drawable.ee_9, true, false);
        addToSmileMap(":(", R.drawable.ee_10, true, false);
        addToSmileMap(":'(", R.drawable.ee_11, true, false);
        addToSmileMap(":|", R.drawable.ee_12, true, false);
        addToSmileMap("(a)", R.drawable.ee_13, true, false);
        addToSmileMap("8o|", R.drawable.ee_14, true, false);
        addToSmileMap("8-|", R.drawable.ee_15, true, false);
        addToSmileMap("+o(", R.drawable.ee_16, true, false);
        addToSmileMap("<o)", R.drawable.ee_17, true, false);
        addToSmileMap("|-)", R.drawable.ee_18, true, false);
        addToSmileMap("*-)", R.drawable.ee_19, true, false);
        addToSmileMap(":-#", R.drawable.ee_20, true, false);
        addToSmileMap(":-*", R.drawable.ee_21, true, false);
        addToSmileMap("^o)", R.drawable.ee_22, true, false);
        addToSmileMap("8-)", R.drawable.ee_23, true, false);
        addToSmileMap("(|)", R.drawable.ee_24, true, false);
        addToSmileMap("(u)", R.drawable.ee_25, true, false);
        addToSmileMap("(S)", R.drawable.ee_26, true, false);
        addToSmileMap("(*)", R.drawable.ee_27, true, false);
        addToSmileMap("(#)", R.drawable.ee_28, true, false);
        addToSmileMap("(R)", R.drawable.ee_29, true, false);
        addToSmileMap("({)", R.drawable.ee_30, true, false);
        addToSmileMap("(})", R.drawable.ee_31, true, false);
        addToSmileMap("(k)", R.drawable.ee_32, true, false);
        addToSmileMap("(F)", R.drawable.ee_33, true, false);
        addToSmileMap("(W)", R.drawable.ee_34, true, false);
        addToSmileMap("(D)", R.drawable.ee_35, true, false);


        // 表情面板用到的表情
        addToSmileMap("嘿嘿", R.drawable.expression_120, true, true);
        // Each emoticon in this group goes into both the display map and the panel list, in the
        // order listed.
        addToSmileMap("微笑", R.drawable.expression_001, true, true);
        addToSmileMap("天真的微笑", R.drawable.expression_122, true, true);
        addToSmileMap("害羞", R.drawable.expression_007, true, true);
        addToSmileMap("偷笑", R.drawable.expression_021, true, true);
        addToSmileMap("调皮", R.drawable.expression_144, true, true);
        addToSmileMap("奸笑", R.drawable.expression_093, true, true);
        addToSmileMap("期待", R.drawable.expression_121, true, true);
        addToSmileMap("开心", R.drawable.expression_141, true, true);
        addToSmileMap("笑哭", R.drawable.expression_099, true, true);
        addToSmileMap("老干部的微笑", R.drawable.expression_124, true, true);
        addToSmileMap("大笑", R.drawable.expression_125, true, true);
        addToSmileMap("吃瓜", R.drawable.expression_136, true, true);
        addToSmileMap("发呆", R.drawable.expression_004, true, true);
        addToSmileMap("困", R.drawable.expression_026, true, true);
        addToSmileMap("哈欠", R.drawable.expression_048, true, true);
        addToSmileMap("晕", R.drawable.expression_035, true, true);
        addToSmileMap("思考", R.drawable.expression_147, true, true);
        addToSmileMap("疑问", R.drawable.expression_033, true, true);
        addToSmileMap("奋斗", R.drawable.expression_031, true, true);
        addToSmileMap("社会", R.drawable.expression_123, true, true);
        addToSmileMap("好的", R.drawable.expression_145, true, true);
        addToSmileMap("收到", R.drawable.expression_128, true, true);
        addToSmileMap("完成", R.drawable.expression_129, true, true);
        addToSmileMap("皱眉", R.drawable.expression_095, true, true);
        addToSmileMap("冷汗", R.drawable.expression_018, true, true);
        addToSmileMap("撇嘴", R.drawable.expression_002, true, true);
        addToSmileMap("擦汗", R.drawable.expression_041, true, true);
        addToSmileMap("叹气", R.drawable.expression_127, true, true);
        addToSmileMap("委屈", R.drawable.expression_137, true, true);
        addToSmileMap("快哭了", R.drawable.expression_140, true, true);
        addToSmileMap("摸头", R.drawable.expression_126, true, true);
        addToSmileMap("捂脸", R.drawable.expression_092, true, true);
        addToSmileMap("捂嘴哭", R.drawable.expression_138, true, true);
        addToSmileMap("泪奔", R.drawable.expression_111, true, true);
        addToSmileMap("流泪", R.drawable.expression_006, true, true);
        addToSmileMap("鄙视", R.drawable.expression_049, true, true);
        addToSmileMap("敲打", R.drawable.expression_146, true, true);
        addToSmileMap("折磨", R.drawable.expression_036, true, true);
        addToSmileMap("吐血", R.drawable.expression_148, true, true);
        addToSmileMap("doge", R.drawable.expression_110, true, true);
        addToSmileMap("闭嘴", R.drawable.expression_142, true, true);
        addToSmileMap("沧桑", R.drawable.expression_143, true, true);
        addToSmileMap("黑线", R.drawable.expression_139, true, true);
        addToSmileMap("吓", R.drawable.expression_054, true, true);
        addToSmileMap("爱心", R.drawable.expression_067, true, true);
        addToSmileMap("玫瑰", R.drawable.expression_064, true, true);
        addToSmileMap("强", R.drawable.expression_080, true, true);
        addToSmileMap("OK", R.drawable.expression_090, true, true);
        addToSmileMap("抱拳", R.drawable.expression_084, true, true);
        addToSmileMap("握手", R.drawable.expression_082, true, true);
        addToSmileMap("比心", R.drawable.expression_130, true, true);
        addToSmileMap("鼓掌", R.drawable.expression_043, true, true);
        addToSmileMap("拥抱", R.drawable.expression_079, true, true);
        addToSmileMap("牛", R.drawable.expression_131, true, true);
        addToSmileMap("+1", R.drawable.expression_132, true, true);
        addToSmileMap("Yes", R.drawable.expression_133, true, true);
        addToSmileMap("NO", R.drawable.expression_089, true, true);
        addToSmileMap("勾号", R.drawable.expression_134, true, true);
        addToSmileMap("叉号", R.drawable.expression_135, true, true);


        // From here on, emoticons are map-only: they are rendered in received text but not offered
        // on the panel.
        addToSmileMap("色", R.drawable.expression_003, true, false);
        addToSmileMap("得意", R.drawable.expression_005, true, false);
        addToSmileMap("睡觉", R.drawable.expression_009, true, false);
        addToSmileMap("大哭", R.drawable.expression_010, true, false);
        addToSmileMap("尴尬", R.drawable.expression_011, true, false);
        addToSmileMap("发怒", R.drawable.expression_012, true, false);
        addToSmileMap("呲牙", R.drawable.expression_014, true, false);
        addToSmileMap("惊讶", R.drawable.expression_015, true, false);
        addToSmileMap("难过", R.drawable.expression_016, true, false);
        addToSmileMap("酷", R.drawable.expression_017, true, false);
        addToSmileMap("抓狂", R.drawable.expression_019, true, false);
        addToSmileMap("吐", R.drawable.expression_020, true, false);
        addToSmileMap("可爱", R.drawable.expression_022, true, false);
        addToSmileMap("白眼", R.drawable.expression_023, true, false);
        addToSmileMap("傲慢", R.drawable.expression_024, true, false);
        addToSmileMap("饥饿", R.drawable.expression_025, true, false);
        addToSmileMap("惊恐", R.drawable.expression_027, true, false);
        addToSmileMap("流汗", R.drawable.expression_028, true, false);
        addToSmileMap("憨笑", R.drawable.expression_029, true, false);
        addToSmileMap("大兵", R.drawable.expression_030, true, false);
        addToSmileMap("咒骂", R.drawable.expression_032, true, false);
        addToSmileMap("嘘...", R.drawable.expression_034, true, false);
        addToSmileMap("衰", R.drawable.expression_037, true, false);
        addToSmileMap("骷髅", R.drawable.expression_038, true, false);
        addToSmileMap("再见", R.drawable.expression_040, true, false);
        addToSmileMap("抠鼻", R.drawable.expression_042, true, false);
        addToSmileMap("糗大了", R.drawable.expression_044, true, false);
        addToSmileMap("坏笑", R.drawable.expression_045, true, false);
        addToSmileMap("左哼哼", R.drawable.expression_046, true, false);
        addToSmileMap("右哼哼", R.drawable.expression_047, true, false);
        addToSmileMap("阴险", R.drawable.expression_052, true, false);
        addToSmileMap("亲亲", R.drawable.expression_053, true, false);
        addToSmileMap("可怜", R.drawable.expression_055, true, false);
        addToSmileMap("无奈", R.drawable.expression_112, true, false);
        addToSmileMap("托腮", R.drawable.expression_113, true, false);
        addToSmileMap("惊喜", R.drawable.expression_114, true, false);
        addToSmileMap("骚扰", R.drawable.expression_115, true, false);
        addToSmileMap("我最美", R.drawable.expression_116, true, false);
        addToSmileMap("卖萌", R.drawable.expression_117, true, false);
        addToSmileMap("喷血", R.drawable.expression_118, true, false);
        addToSmileMap("红包", R.drawable.expression_119, true, false);
        addToSmileMap("嘿哈", R.drawable.expression_091, true, false);
        addToSmileMap("机智", R.drawable.expression_094, true, false);
        addToSmileMap("耶", R.drawable.expression_096, true, false);
        addToSmileMap("菜刀", R.drawable.expression_056, true, false);
        addToSmileMap("西瓜", R.drawable.expression_057, true, false);
        addToSmileMap("啤酒", R.drawable.expression_058, true, false);
        addToSmileMap("篮球", R.drawable.expression_059, true, false);
        addToSmileMap("乒乓", R.drawable.expression_060, true, false);
        addToSmileMap("咖啡", R.drawable.expression_061, true, false);
        addToSmileMap("饭", R.drawable.expression_062, true, false);
        addToSmileMap("猪头", R.drawable.expression_063, true, false);
        addToSmileMap("凋谢", R.drawable.expression_065, true, false);
        addToSmileMap("示爱", R.drawable.expression_066, true, false);
        addToSmileMap("心碎", R.drawable.expression_068, true, false);
        addToSmileMap("蛋糕", R.drawable.expression_069, true, false);
        addToSmileMap("闪电", R.drawable.expression_070, true, false);
        addToSmileMap("炸弹", R.drawable.expression_071, true, false);
        addToSmileMap("刀", R.drawable.expression_072, true, false);
        addToSmileMap("足球", R.drawable.expression_073, true, false);
        addToSmileMap("瓢虫", R.drawable.expression_074, true, false);
        addToSmileMap("便便", R.drawable.expression_075, true, false);
        addToSmileMap("月亮", R.drawable.expression_076, true, false);
        addToSmileMap("太阳", R.drawable.expression_077, true, false);
        addToSmileMap("礼物", R.drawable.expression_078, true, false);
        addToSmileMap("弱", R.drawable.expression_081, true, false);
        addToSmileMap("胜利", R.drawable.expression_083, true, false);
        addToSmileMap("勾引", R.drawable.expression_085, true, false);
        addToSmileMap("拳头", R.drawable.expression_086, true, false);
        addToSmileMap("差劲", R.drawable.expression_087, true, false);
        addToSmileMap("爱你", R.drawable.expression_088, true, false);
        addToSmileMap("生病", R.drawable.expression_098, true, false);
        addToSmileMap("吐舌头", R.drawable.expression_100, true, false);
        addToSmileMap("无辜", R.drawable.expression_101, true, false);
        addToSmileMap("惊吓", R.drawable.expression_102, true, false);
        addToSmileMap("伤心", R.drawable.expression_103, true, false);
        addToSmileMap("斜眼", R.drawable.expression_104, true, false);
        addToSmileMap("开心鬼", R.drawable.expression_105, true, false);
        addToSmileMap("祈祷", R.drawable.expression_106, true, false);
        addToSmileMap("力量", R.drawable.expression_107, true, false);
        addToSmileMap("喝彩", R.drawable.expression_108, true, false);
        addToSmileMap("钱", R.drawable.expression_109, true, false);

    }

    /**
     * Wraps the emoticon's own text, e.g. "[微笑]", and covers all of it with one image span.
     */
    public static Spannable getSmiledTextByIconSize(Context context, SmileData smileData, int dpSize) {
        // A new Spannable is made for each call, so spans set here never touch another caller's
        // text.
        Spannable spannable = spannableFactory.newSpannable(smileData.text);
        spannable.setSpan(getImageSpanBySize(context, smileData, dpSize), 0,
                smileData.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * A positive dpSize gives a bitmap scaled to that size and cached on the SmileData; zero or
     * less gives a span that uses the drawable resource at its default size.
     */
    public static LazyDrawableSpan getImageSpanBySize(Context context, SmileData smileData, int dpSize) {
        if(dpSize > 0) {
            // The cache key is the dp value, not the pixel value, so the same dp size on displays
            // of different density would share one bitmap.
            Bitmap bitmap = smileData.bitmapCache.get(dpSize);
            if(bitmap == null) {
                Bitmap originalBitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), smileData.resId);
                // Pixel edge length as returned by DensityUtils.dp2px for this context.
                int pxSize = DensityUtils.dp2px(context, (float) dpSize);
                // Width and height are both pxSize, so the result is always square whatever the
                // drawable's proportions.
                bitmap = Bitmap.createScaledBitmap(originalBitmap, pxSize, pxSize, true);
                // createScaledBitmap may hand back the source itself when no scaling is needed.
                // Recycling only a distinct original keeps the cached bitmap usable.
                if (bitmap != originalBitmap) {
                    originalBitmap.recycle();
                }
                // Later calls with the same dpSize reuse this bitmap instead of decoding the
                // resource again.
                smileData.bitmapCache.put(dpSize, bitmap);
            }
            return new LazyDrawableSpan(context, bitmap);
        } else {
            // No bitmap is decoded or cached on this path.
            return new LazyDrawableSpan(context, smileData.resId);
        }
    }

    public static Spannable getSmiledText(Context context, SmileData smileData){
        // Zero selects the default-size resource path in getImageSpanBySize.
        return getSmiledTextByIconSize(context, smileData, 0);
    }

    public static Spannable getSmiledText(Context context, CharSequence text) {
        // Same as passing false: size choice 1, which gives 25dp icons.
        return getSmiledText(context, text, false);
    }

    public static Spannable getSmiledText(Context context, CharSequence text, boolean isBigSize) {
        // true maps to choice 2 (14dp) and false maps to choice 1 (25dp).
        return getSmiledText(context, text, isBigSize ? 2 : 1);
    }

    /**
     * 获取表情
     *
     * @param iconSize 1为25dp，2为14dp，其他为默认大小。
     */
    public static Spannable getSmiledText(Context context, CharSequence text, int iconSize) {
        // Choice 1 gives 25dp, choice 2 gives 14dp, and any other value, e.g. 0 or 3, gives 0,
        // which means the drawable's default size.
        int dpSize;
        if (iconSize == 1) {
            dpSize = 25;
        } else if (iconSize == 2) {
            dpSize = 14;
        } else {
            dpSize = 0;
        }
        return getSmiledTextByIconSize(context, text, dpSize);
    }

    public static Spannable getSmiledTextByIconSize(Context context, CharSequence text, int dpSize) {
        // The input is copied into a new Spannable, so the caller's CharSequence is not changed.
        Spannable spannable = spannableFactory.newSpannable(text);
        addSmiles(context, spannable, dpSize);
        return spannable;
    }

    /**
     * Changes the given spannable in place, adding a span over each bracketed token that equals a
     * registered key.
     */
    public static void addSmiles(Context context, Spannable spannable, int dpSize) {
        Matcher matcher;
        int start, end;
        ImageSpan[] imageSpans;
        boolean replace;
        matcher = patternSmile.matcher(spannable);
        // Each find continues after the previous match, so in "[:D][:p]" both tokens are handled,
        // and non-matching brackets such as "[abc]" are skipped.
        while (matcher.find()) {
            String symbol = matcher.group();
            // The matched text is compared with the keys one by one in map order, so the cost
            // grows with both the number of matches and the map size.
            for (Map.Entry<String, SmileUtils.SmileData> entry : mapAllSmile
                    .entrySet()) {
                if (symbol.equals(entry.getKey())) {
                    start = matcher.start();
                    end = matcher.end();
                    // Collects ImageSpans that overlap the matched range, e.g. start 1 and end 5
                    // in "a[:D]b".
                    imageSpans = spannable.getSpans(start, end,
                            ImageSpan.class);
                    replace = true;
                    ImageSpan imageSpan;
                    for (int i = 0, length = imageSpans.length; i < length; i++) {
                        imageSpan = imageSpans[i];
                        // A span lying fully inside the match is removed so the new span can take
                        // its place. The first span that reaches outside the match stops the loop
                        // and prevents a new span; any spans removed before it stay removed.
                        if (!(spannable.getSpanStart(imageSpan) >= start &&
                                spannable.getSpanEnd(imageSpan) <= end)) {
                            replace = false;
                            break;
                        } else {
                            spannable.removeSpan(imageSpan);
                        }
                    }
                    if (replace) {
                        SmileData smileData = entry.getValue();
                        // Exclusive-exclusive, so text typed right before or after the token is
                        // not pulled into the image span.
                        spannable.setSpan(getImageSpanBySize(context, smileData, dpSize), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // The key has been found, so the remaining map entries are not checked for
                    // this match.
                    break;
                }
            }
        }
    }

    /**
     * 文本结尾是否是表情
     */
    public static boolean endIsSmile(CharSequence text) {
        // Reports whether the text ends with a key of mapAllSmile, or with the static String of
        // any public field of this class whose name starts with "ee_".
        for (String key : mapAllSmile.keySet()) {
            // Compares the whole bracketed key, so "hi[:D]" counts but "hi:D" does not.
            if (text.toString().endsWith(key)) {
                return true;
            }
        }
        String smileStart = "ee_";
        Class<SmileUtils> smileClass = SmileUtils.class;
        // getFields returns only public fields, including inherited ones.
        Field[] fields = smileClass.getFields();
        try {
            for (Field field : fields) {
                if (field.getName().startsWith(smileStart)) {
                    // field.get(null) reads a static field; the cast requires the field's value to
                    // be a String.
                    String EndString = (String) field.get(null);
                    if (text.toString().endsWith(EndString)) {
                        return true;
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // The exception is only printed, and the method then goes on to return false.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Builds the "[del]" entry on first call in the same way addToSmileMap does, then returns the
     * same instance every time.
     */
    public static SmileData getDelSmileData(){
        if(delSmileData == null){
            SmileData smileData = new SmileData();
            smileData.text = "[del]";
            smileData.pattern = Pattern.compile(Pattern.quote("[del]"));
            smileData.resId = R.drawable.delete_expression;
            String resName = AppContext.getContext().getResources().getResourceEntryName(smileData.resId);
            // Uses the same "_gif" naming rule as the three-argument addToSmileMap, based on the
            // delete drawable's entry name.
            smileData.gifResId = ResourceUtils.getRawId(AppContext.getContext(), resName + "_gif");
            delSmileData = smileData;
        }
        return delSmileData;
    }
}
