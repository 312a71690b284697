package com.evrerix.android.zhandaotingche.utils;

import java.util.regex.Pattern;

public class MatcherUtil {
    // A mainland mobile number: 11 digits, 1 then 3 to 9.
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    // A province character, the city letter, then 5 letters or digits (7 characters) or 6 for a
    // new-energy plate (8 characters).
    private static final Pattern CAR_NO = Pattern.compile(
            "[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Z][A-Z0-9]{5,6}");

    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isCarNo(String carNo) {
        return carNo != null && CAR_NO.matcher(carNo).matches();
    }

    /**
     * The digits of the text, in order, e.g. "12小时" gives "12".
     */
    public static String replaceNum(String text) {
        return text.replaceAll("[^0-9]", "");
    }
}
