package chat.model;

import android.text.TextUtils;

import com.elnoren.mobile.chat.bean.ExpressionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A pack of chat expressions: its key (the prefix of its entries' resource names), its title and
 * its expressions in the order they were added.
 */
public class ExpressionGroup {
    private String key;
    private String title;
    private List<ExpressionInfo> expressions = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ExpressionInfo> getExpressions() {
        return expressions;
    }

    public void addExpression(ExpressionInfo expression) {
        expressions.add(expression);
    }

    /**
     * The expression of this pack whose resName equals resName, or null.
     */
    public ExpressionInfo findByResName(String resName) {
        for (ExpressionInfo expression : expressions) {
            if (TextUtils.equals(expression.getResName(), resName)) {
                return expression;
            }
        }
        return null;
    }
}
