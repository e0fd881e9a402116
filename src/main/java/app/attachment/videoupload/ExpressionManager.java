package app.attachment.videoupload;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.gartetor.R;

import app.swipeback.ResourceUtils;
import chat.model.ExpressionGroup;
import app.datalist.BaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the built-in expression packs and the standalone expressions, all built from drawable
 * resources when the manager is created.
 */
public class ExpressionManager extends BaseManager {

    public static ExpressionManager instance;

    public List<ExpressionGroup> packs = new ArrayList<>();
    public List<ExpressionInfo> singleExpressions = new ArrayList<>();

    public ExpressionManager(Context context) {
        super(context);
        loadDefaults();
    }

    /**
     * The application context is stored, so the singleton does not keep an activity alive.
     */
    public static ExpressionManager getInstance(Context context) {
        if (instance == null) {
            instance = new ExpressionManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Builds the "elnoren" pack and one standalone expression. The pack key must equal the text
     * before the first underscore of each entry's resource name, because findExpression picks the
     * pack by that prefix. The order of the add calls is the order the pack lists them.
     */
    private void loadDefaults() {
        ExpressionGroup elnoren = new ExpressionGroup();
        elnoren.setKey("elnoren");
        elnoren.setTitle("蓝鲸表情");
        addExpressionByResId(elnoren, R.drawable.expression_elnoren_1, "笑");//笑
        addExpressionByResId(elnoren, R.drawable.expression_elnoren_26, "比心");//比心
        addExpressionByResId(elnoren, R.drawable.expression_elnoren_25, "拍手");//拍手
        addExpressionByResId(elnoren, R.drawable.expression_elnoren_11, "怪笑");//怪笑
        addExpressionByResId(elnoren, R.drawable.expression_elnoren_19, "感谢");//感谢
        addExpressionByResId(elnoren, R.drawable.expression_elnoren_3, "帅");//帅
        addExpressionByResId(elnoren, R.drawable.expression_elnoren_2, "怒");//怒
        addExpressionByResId(elnoren, R.drawable.expression_elnoren_5, "哭泣");//哭泣
        addExpressionByResId(elnoren, R.drawable.expression_elnoren_15, "学习");//学习
        addExpressionByResId(elnoren, R.drawable.expression_elnoren_22, "亲");//亲
        addExpressionByResId(elnoren, R.drawable.expression_elnoren_6, "喜欢");//喜欢
        addExpressionByResId(elnoren, R.drawable.expression_elnoren_23, "撇嘴");//撇嘴
        addExpressionByResId(elnoren, R.drawable.expression_elnoren_14, "难堪");//难堪
        addExpressionByResId(elnoren, R.drawable.expression_elnoren_4, "吃惊");//吃惊
        addExpressionByResId(elnoren, R.drawable.expression_elnoren_12, "晕厥");//晕厥
        addExpressionByResId(elnoren, R.drawable.expression_elnoren_8, "困倦");//困倦
        addExpressionByResId(elnoren, R.drawable.expression_elnoren_16, "加油");//加油
        addExpressionByResId(elnoren, R.drawable.expression_elnoren_20, "饿");//饿
        addExpressionByResId(elnoren, R.drawable.expression_elnoren_24, "吃瓜");//吃瓜
        addExpressionByResId(elnoren, R.drawable.expression_elnoren_17, "抱歉");//抱歉
        addExpressionByResId(elnoren, R.drawable.expression_elnoren_9, "天啊");//天啊
        addExpressionByResId(elnoren, R.drawable.expression_elnoren_7, "糟糕");//糟糕
        addExpressionByResId(elnoren, R.drawable.expression_elnoren_13, "求关注");//求关注
        addExpressionByResId(elnoren, R.drawable.expression_elnoren_18, "感谢蓝山学院");
        addExpressionByResId(elnoren, R.drawable.expression_elnoren_21, "生日快乐");//生日快乐
        packs.add(elnoren);

        ExpressionInfo sDaDa = new ExpressionInfo();
        // Same naming rule as addExpression, with the "_png" companion drawable as the item image.
        // It sits outside any pack, so findExpression reaches it only through the
        // singleExpressions scan.
        String resName = context.getResources().getResourceEntryName(R.drawable.expression_elnoren_10);
        sDaDa.setResId(R.drawable.expression_elnoren_10);
        sDaDa.setResName(resName.substring(resName.indexOf("_") + 1));
        sDaDa.setItemResId(ResourceUtils.getDrawableId(context, resName + "_png"));
        sDaDa.setDescription("史大大");
        singleExpressions.add(sDaDa);
    }

    public List<ExpressionGroup> getPacks() {
        return packs;
    }

    /**
     * The stored resName is the entry name after its first underscore. For example,
     * "expression_elnoren_1" becomes "elnoren_1".
     */
    private void addExpression(final ExpressionGroup pack, final int resId, final int itemResId, final String description) {
        ExpressionInfo expressionInfo = new ExpressionInfo();
        String name = context.getResources().getResourceEntryName(resId);
        expressionInfo.setResId(resId);
        expressionInfo.setResName(name.substring(name.indexOf("_") + 1));
        expressionInfo.setItemResId(itemResId);
        expressionInfo.setDescription(description);
        pack.addExpression(expressionInfo);
    }

    /**
     * The item image is looked up by the entry name plus "_png". For example,
     * "expression_elnoren_1" looks for "expression_elnoren_1_png".
     */
    private void addExpressionByResId(final ExpressionGroup pack, final int resId, final String description) {
        String name = context.getResources().getResourceEntryName(resId);
        addExpression(pack, resId,
                ResourceUtils.getDrawableId(context, name + "_png"), description);
    }

    /**
     * resName must contain an underscore. Without one, indexOf returns -1 and substring throws.
     * Once a pack key matches, that pack's answer is returned if it is not null; otherwise the
     * single expressions are searched.
     */
    public ExpressionInfo findExpression(final String resName) {
        String packName = resName.substring(0, resName.indexOf("_"));
        for (ExpressionGroup pack : packs) {
            if (TextUtils.equals(pack.getKey(), packName)) {
                ExpressionInfo found = pack.findByResName(resName);
                if (found != null) {
                    return found;
                }
            }
        }
        for (ExpressionInfo singleExp : singleExpressions) {
            if (TextUtils.equals(singleExp.getResName(), resName)) {
                return singleExp;
            }
        }
        return null;
    }

}
