package base.lib.calculator;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * A four-function calculator. "=" works out the typed expression (× and ÷ before + and −) and
 * hands the answer to CalculatorManager; an expression that cannot be worked out (a division by
 * zero, a dangling operator) is reported as a failure.
 */
public class CalculatorDialog extends Dialog implements View.OnClickListener {

    private static final String[][] KEYS = {
            {"7", "8", "9", "÷"},
            {"4", "5", "6", "×"},
            {"1", "2", "3", "−"},
            {"C", "0", ".", "+"},
            {"="}
    };

    private final StringBuilder expression = new StringBuilder();
    private final TextView display;

    public CalculatorDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        display = new TextView(context);
        display.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        display.setGravity(Gravity.END);
        display.setText("0");
        content.addView(display);
        for (String[] row : KEYS) {
            LinearLayout rowView = new LinearLayout(context);
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            for (String key : row) {
                Button button = new Button(context);
                button.setText(key);
                button.setTag(key);
                button.setOnClickListener(this);
                rowView.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            content.addView(rowView);
        }
        setContentView(content);
    }

    @Override
    public void onClick(View v) {
        String key = (String) v.getTag();
        if ("C".equals(key)) {
            expression.setLength(0);
        } else if ("=".equals(key)) {
            calculate();
            return;
        } else {
            expression.append(key);
        }
        display.setText(expression.length() == 0 ? "0" : expression.toString());
    }

    private void calculate() {
        try {
            String result = evaluate(expression.toString()).stripTrailingZeros().toPlainString();
            expression.setLength(0);
            expression.append(result);
            display.setText(result);
            CalculatorManager.getInstance().dispatchResult(result);
        } catch (ArithmeticException | IllegalArgumentException e) {
            CalculatorManager.getInstance().dispatchFailure(e.getMessage());
        }
    }

    /**
     * Works out numbers joined by + − × ÷, the products and quotients first.
     */
    static BigDecimal evaluate(String text) {
        List<BigDecimal> terms = new ArrayList<>();
        List<Character> signs = new ArrayList<>();
        StringBuilder number = new StringBuilder();
        BigDecimal term = null;
        char pending = 0;
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : '+';
            if (Character.isDigit(c) || c == '.' || (i == 0 && c == '-')) {
                number.append(c);
                continue;
            }
            if (number.length() == 0) {
                throw new IllegalArgumentException("missing number");
            }
            BigDecimal value = new BigDecimal(number.toString());
            number.setLength(0);
            if (pending == '×') {
                term = term.multiply(value);
            } else if (pending == '÷') {
                term = term.divide(value, 10, RoundingMode.HALF_UP);
            } else {
                term = value;
            }
            if (c == '×' || c == '÷') {
                pending = c;
            } else if (c == '+' || c == '−') {
                terms.add(term);
                signs.add(c);
                pending = 0;
            } else {
                throw new IllegalArgumentException("unknown key " + c);
            }
        }
        BigDecimal result = terms.get(0);
        for (int i = 1; i < terms.size(); i++) {
            result = signs.get(i - 1) == '+' ? result.add(terms.get(i)) : result.subtract(terms.get(i));
        }
        return result;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public CalculatorDialog build() {
            return new CalculatorDialog(context);
        }
    }
}
