/*
 * Validates a phone number, a password, a four-digit code and a repeated password before they are
 * used. Each public check calls a matching private predicate. On failure it shows a short toast
 * with a format-error string through the given Context and returns false, so callers only need to
 * stop when the result is false.
 */
package com.cyrono.ddyou.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyrono.ddyou.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 检验工具类
 */
public class CheckUtil {

    /**
     * 检查手机号码
     */
    public static boolean checkPhone(Context context, String phone) {
        // Any non-empty string passes; phone numbers have no length or digit rule here.
        if (!isLegalPhone(phone)) {
            Toast.makeText(context, R.string.wrong_format_phone, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 检查密码
     */
    public static boolean checkPassword(Context context, String password) {
        if (!isLegalPassword(password)) {
            Toast.makeText(context, R.string.wrong_format_password, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 检查四个数字代码
     */
    public static boolean checkCode(Context context, String code) {
        if (!isLegalCode(code)) {
            Toast.makeText(context, R.string.wrong_format_code, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 检查相同的密码
     */
    public static boolean checkSamePassword(Context context, String p1, String p2) {
        // A null p1 throws NullPointerException, while a null p2 only fails the comparison; the
        // match is exact and case-sensitive, so "abc" and "abc " differ.
        if (!p1.equals(p2)) {
            Toast.makeText(context, R.string.wrong_same_password, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private static boolean isLegalPhone(String phone) {
        return !TextUtils.isEmpty(phone);
    }

    private static boolean isLegalPassword(String password) {
        return !TextUtils.isEmpty(password);
    }

    private static boolean isLegalCode(String code) {
        // Null or empty input is rejected before the regular expression runs.
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        //判断输入的是否为四位数字
        Pattern pattern = Pattern.compile("\\d{4}");
        // matches() requires the whole string to fit the pattern, so "1234" passes but "12345" and
        // "12a4" fail.
        Matcher matcher = pattern.matcher(code);
        return matcher.matches();
    }
}
