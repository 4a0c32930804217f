/*
 * Regex checks on a string or a single character: all ASCII digits, all ASCII letters, all
 * symbols, or none of digit, letter and a fixed punctuation set.
 */
package com.ralviria.tykj.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckInputUtil {
    // 验证是否为数字
    public static boolean isNumber(String msg) {
        // The + quantifier makes an empty string return false, here and in isChar and
        // isSpecialChar.
        Pattern p = Pattern.compile("^[0-9]+$");
        Matcher m = p.matcher(msg);
        return m.matches();
    }


    //验证是否为字母
    public static boolean isChar(String msg) {
        Pattern p = Pattern.compile("^[a-zA-Z]+$");
        Matcher m = p.matcher(msg);
        return m.matches();
    }

    public static boolean isSpecialChar(String msg) {
        // \w covers letters, digits and underscore, so "_" is not counted as special, and any
        // whitespace also fails the match.
        Pattern p = Pattern.compile("^[^\\w\\s]+$");
        Matcher m = p.matcher(msg);
        return m.matches();
    }

    /**
     * 过滤数字、字母、特殊字符
     *
     * @param strparam 参数
     * @return 既不是数字、字母也不是特殊字符时返回true
     */
    public static boolean filterStr(char strparam) {
        // Example: '9', 'b' or '#' give false, while '$' is outside the listed set and so, like a
        // CJK character, gives true.
        String msg = String.valueOf(strparam);
        // 特殊字符
        String regEx = "[,.~!@#%*()?]";
        // 验证是否为数字
        Pattern p1 = Pattern.compile("^[0-9]+$");
        // 验证是否为字母
        Pattern p2 = Pattern.compile("^[a-zA-Z]+$");
        // 验证特殊字符
        Pattern p3 = Pattern.compile(regEx);
        Matcher m3 = p1.matcher(msg);
        Matcher m4 = p2.matcher(msg);
        Matcher m2 = p3.matcher(msg);
        if (m3.matches() || m4.matches() || m2.matches()) {
            return false;
        } else {
            return true;
        }
    }
}
