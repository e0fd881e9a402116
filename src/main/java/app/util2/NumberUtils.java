/*
 * Arithmetic helpers on BigDecimal values and on numeric strings. Null or blank operands stand in
 * for the neutral value: 1 in multiplication, 0 in addition and subtraction. The string forms trim
 * and parse their operands into BigDecimal, then return BigDecimal.toString. Division rounds
 * half-up to DEFAULT_SCALE places unless a scale is given. The varargs average, min and max
 * delegate to sum, divide and the (first, rest...) forms further down.
 */
package app.util2;

import java.math.BigDecimal;

/**
 * Number 工具类
 */
public class NumberUtils {
    /**
     * 默认保留的小数位数
     */
    public static final int DEFAULT_SCALE = 2;

    /**
     * Integer.valueOf does not trim and does not accept decimals. So null, " 12", "1.5" and an
     * out-of-range value such as "3000000000" all return defaultValue.
     */
    public static int parseIntOrDefault(String param, int defaultValue) {
        try {
            return Integer.valueOf(param);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * An unparsable string gives 0, which cannot be told apart from "0".
     */
    public static int parseInt(String param) {
        return parseIntOrDefault(param, 0);
    }

    /**
     * 乘法，为空的参数按1计算
     */
    public static BigDecimal multiply2(BigDecimal operand1, BigDecimal operand2) {
        // With both operands null, the product is 1.
        if (operand1 == null) {
            operand1 = BigDecimal.ONE;
        }
        if (operand2 == null) {
            operand2 = BigDecimal.ONE;
        }
        return operand1.multiply(operand2);
    }

    /**
     * 减法，为空的参数按0计算
     */
    public static BigDecimal subtract2(BigDecimal operand1, BigDecimal operand2) {
        if (operand1 == null) {
            operand1 = BigDecimal.ZERO;
        }
        if (operand2 == null) {
            operand2 = BigDecimal.ZERO;
        }
        return operand1.subtract(operand2);
    }

    /**
     * 加法，为空的参数按0计算
     */
    public static BigDecimal add2(BigDecimal operand1, BigDecimal operand2) {
        if (operand1 == null) {
            operand1 = BigDecimal.ZERO;
        }
        if (operand2 == null) {
            operand2 = BigDecimal.ZERO;
        }
        return operand1.add(operand2);
    }

    /**
     * 保留2位小数的除法
     *
     * @param dividend 被除数
     * @param divisor  除数
     */
    public static BigDecimal divide(BigDecimal dividend, BigDecimal divisor) {
        // There is no null or zero check here: a null operand throws NullPointerException and a
        // zero divisor throws ArithmeticException. Rounding is half-up, so 1/8 gives 0.13 and 10/3
        // gives 3.33.
        return dividend.divide(divisor, DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * 保留2位小数的除法
     *
     * @param dividend 被除数
     * @param divisor  除数
     */
    public static String divideStrings(String dividend, String divisor) {
        // Goes through divideStringsWithScale, so a null dividend gives "0" and a null divisor
        // counts as "1".
        return divideStringsWithScale(dividend, divisor, DEFAULT_SCALE);
    }

    /**
     * 平均值，默认保留两位小数
     */
    public static BigDecimal average(BigDecimal... num) {
        if (num == null || num.length == 0) {
            return BigDecimal.ZERO;
        }
        // sum skips null entries, but the divisor is the full array length. For example, (2, null,
        // 4) gives 6/3 = 2.00.
        return divide(sum(BigDecimal.ZERO, num), new BigDecimal(num.length));
    }

    /**
     * 平均值，默认保留两位小数
     *
     * @return 保留两位小数的BigDecimal的String形式
     */
    public static String average(String... num) {
        if (num == null || num.length == 0) {
            return "0";
        }
        // Blank entries are left out of the sum but still counted. For example, ("1", "2") gives
        // "3" / "2" = "1.50".
        return divideStrings(sum("0", num), String.valueOf(num.length));
    }

    /**
     * 最小值
     */
    public static BigDecimal min(BigDecimal... num) {
        if (num == null || num.length == 0) {
            return null;
        }
        // The first element is both the starting value and part of the rest. Comparing it with
        // itself does not change the result.
        return min(num[0], num);
    }

    /**
     * 最小值
     */
    public static String min(String... num) {
        if (num == null || num.length == 0) {
            return null;
        }
        // The String form returns null when the first entry is blank, even if later entries hold
        // numbers. For example, min("", "3") gives null.
        return min(num[0], num);
    }

    /**
     * 最大值
     */
    public static BigDecimal max(BigDecimal... num) {
        if (num == null || num.length == 0) {
            return null;
        }
        return max(num[0], num);
    }

    /**
     * 最大值
     */
    public static String max(String... num) {
        if (num == null || num.length == 0) {
            return null;
        }
        return max(num[0], num);
    }

    /**
     * 乘法
     *
     * @param operand1 被乘数
     * @param operand2 乘数
     */
    public static String multiplyStrings(String operand1, String operand2) {
        if (isBlank(operand1)) {
            operand1 = "1";
        }
        if (isBlank(operand2)) {
            operand2 = "1";
        }
        // The result's scale is the sum of the operands' scales. For example, "1.5" times "2.0"
        // gives "3.00". A non-numeric operand throws NumberFormatException.
        return String.valueOf(multiply2(new BigDecimal(operand1.trim()), new BigDecimal(operand2.trim())));
    }

    /**
     * 减法
     *
     * @param operand1 被减数
     * @param operand2 减数
     */
    public static String subtractStrings(String operand1, String operand2) {
        if (isBlank(operand1)) {
            operand1 = "0";
        }
        if (isBlank(operand2)) {
            operand2 = "0";
        }
        // A blank subtrahend counts as 0. For example, "5" minus " " gives "5".
        return String.valueOf(subtract2(new BigDecimal(operand1.trim()), new BigDecimal(operand2.trim())));
    }

    /**
     * 加法
     *
     * @param operand1 被加数
     * @param operand2 加数
     */
    public static String addStrings(String operand1, String operand2) {
        if (isBlank(operand1)) {
            operand1 = "0";
        }
        if (isBlank(operand2)) {
            operand2 = "0";
        }
        // BigDecimal adds exactly, so "0.1" plus "0.2" gives "0.3".
        return String.valueOf(add2(new BigDecimal(operand1.trim()), new BigDecimal(operand2.trim())));
    }

    /**
     * 求和
     *
     * @param nums 变长度可以为0
     */
    public static BigDecimal sum(BigDecimal num1, BigDecimal... nums) {
        // A null first value counts as zero, and null entries in nums are skipped.
        if (num1 == null) {
            num1 = BigDecimal.ZERO;
        }
        if (nums == null || nums.length == 0) {
            return num1;
        }
        for (BigDecimal num : nums) {
            if (num != null) {
                num1 = num1.add(num);
            }
        }
        return num1;
    }

    /**
     * 求和
     *
     * @param params 变长度可以为0
     */
    public static String sum(String param1, String... params) {
        if (isBlank(param1)) {
            param1 = "0";
        }
        // With no params, param1 is returned as given, neither trimmed nor parsed. For example,
        // sum(" 5") returns " 5".
        if (params == null || params.length == 0) {
            return param1;
        }
        BigDecimal sum = new BigDecimal(param1.trim());
        for (String param : params) {
            if (!isBlank(param)) {
                sum = add2(sum, new BigDecimal(param.trim()));
            }
        }
        return String.valueOf(sum);
    }

    /**
     * 除法
     *
     * @param dividend 被除数,为空则返回0
     * @param divisor  除数,为空则默认为1
     * @param scale    要保留的精确度，自定义
     */
    public static BigDecimal divideWithScale(BigDecimal dividend, BigDecimal divisor, Integer scale) {
        // This check comes before the divisor checks, so divideWithScale(null, 0, 2) returns 0
        // without throwing.
        if (dividend == null) {
            return BigDecimal.ZERO;
        }
        if (divisor == null) {
            divisor = BigDecimal.ONE;
        }
        // compareTo ignores scale, so "0.00" is rejected as a zero divisor too; equals would treat
        // it as different from ZERO.
        if (divisor.compareTo(BigDecimal.ZERO) == 0) {
            throw new IllegalArgumentException("除数不能为0");
        }
        // scale is an Integer, so a null scale throws NullPointerException when it is unboxed
        // here.
        if (scale < 0) {
            throw new IllegalArgumentException("精确度不能小于0");
        }
        // For example, 7 / 2 with scale 0 gives 4, because 3.5 rounds half-up.
        return dividend.divide(divisor, scale, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * 除法
     *
     * @param dividend 被除数
     * @param divisor  除数,为空则默认为1
     * @param scale    要保留的精确度，自定义
     * @return 如果被除数为空，则返回为"0"
     */
    public static String divideStringsWithScale(String dividend, String divisor, Integer scale) {
        // Only null gets the "0" default. A blank dividend reaches new BigDecimal and throws
        // NumberFormatException, unlike the isBlank checks in the other string helpers. The same
        // holds for a blank divisor.
        if (dividend == null) {
            return "0";
        }
        if (divisor == null) {
            divisor = "1";
        }
        return String.valueOf(divideWithScale(new BigDecimal(dividend.trim()), new BigDecimal(divisor.trim()), scale));
    }

    /**
     * 最大值
     *
     * @param num 该参数可以为空
     */
    public static BigDecimal max(BigDecimal num1, BigDecimal... num) {
        // With no rest, num1 is returned even if it is null.
        if (num == null || num.length == 0) {
            return num1;
        }

        for (BigDecimal bigDecimal : num) {
            // The comparison is strict, so the earlier of two numerically equal values is kept.
            // For example, max(2.0, 2.00) returns 2.0.
            if (bigDecimal != null && bigDecimal.compareTo(num1) > 0) {
                num1 = bigDecimal;
            }
        }
        return num1;
    }

    /**
     * 最大值
     *
     * @param num 该参数可以为空
     */
    public static String max(String num1, String... num) {
        // A blank first entry returns null, whatever the other entries hold.
        if (isBlank(num1)) {
            return null;
        }
        // Returned untrimmed. max(" 3 ") gives " 3 ", while with other entries the result comes
        // from BigDecimal.toString, for example "3".
        if (num == null || num.length == 0) {
            return num1;
        }
        BigDecimal result = new BigDecimal(num1.trim());
        for (String s : num) {
            // Later entries are trimmed like num1, so " 7" is read as 7.
            if (!isBlank(s) && new BigDecimal(s.trim()).compareTo(result) > 0) {
                result = new BigDecimal(s.trim());
            }
        }
        return String.valueOf(result);
    }

    /**
     * 最小值
     *
     * @param num 该参数可以为空
     */
    public static BigDecimal min(BigDecimal num1, BigDecimal... num) {
        if (num == null || num.length == 0) {
            return num1;
        }

        for (BigDecimal bigDecimal : num) {
            // The comparison is strict, so the earlier of two numerically equal values is kept.
            if (bigDecimal != null && bigDecimal.compareTo(num1) < 0) {
                num1 = bigDecimal;
            }
        }
        return num1;
    }

    /**
     * 最小值
     *
     * @param num 该参数可以为空
     */
    public static String min(String num1, String... num) {
        // A blank first entry returns null, as in the String max.
        if (isBlank(num1)) {
            return null;
        }
        if (num == null || num.length == 0) {
            return num1;
        }
        BigDecimal result = new BigDecimal(num1.trim());
        for (String s : num) {
            // Later entries are trimmed like num1, so " 7" is read as 7.
            if (!isBlank(s) && new BigDecimal(s.trim()).compareTo(result) < 0) {
                result = new BigDecimal(s.trim());
            }
        }
        return String.valueOf(result);
    }

    /**
     * trim() removes characters up to U+0020, so a string of spaces or tabs counts as blank.
     */
    public static boolean isBlank(String string) {
        return string == null || string.trim().length() == 0;
    }
}
