/*
 * Plain JUnit tests, with no Android runtime, that pin the phone, plate and digit helpers of
 * MatcherUtil with cases on each side of the boundaries.
 */
package com.evrerix.android.zhandaotingche.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MatcherUtilTest {

    @Test
    public void phoneIsElevenDigitsStartingWithOneThenThreeToNine() {
        assertTrue(MatcherUtil.isPhone("13812345678"));
        // A second digit of 2 is outside 3 to 9.
        assertFalse(MatcherUtil.isPhone("12812345678"));
        // Ten digits, one short.
        assertFalse(MatcherUtil.isPhone("1381234567"));
        assertFalse(MatcherUtil.isPhone("1381234567a"));
    }

    @Test
    public void plateIsProvinceLetterThenFiveOrSixLettersOrDigits() {
        assertTrue(MatcherUtil.isCarNo("京A12345"));
        // The eight-character form: a province, a letter, then six characters.
        assertTrue(MatcherUtil.isCarNo("粤BD12345"));
        assertFalse(MatcherUtil.isCarNo("京A1234"));
        // 京A1234 is six characters and 京A1234567 nine, one below and one above the 7–8 range.
        assertFalse(MatcherUtil.isCarNo("京A1234567"));
        assertFalse(MatcherUtil.isCarNo("AA12345"));
        // The first character must be a province and the second a letter.
        assertFalse(MatcherUtil.isCarNo("京112345"));
    }

    @Test
    public void replaceNumKeepsTheDigits() {
        // Non-digits are dropped: "12小时" gives "12".
        assertEquals("12", MatcherUtil.replaceNum("12小时"));
    }
}
