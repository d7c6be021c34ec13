/*
 * Pins down the util helpers' rules: money text with two decimals, and zero for unparseable text;
 * the ID number checksum and the star sign from the birth date; password acceptance; masking; MD5
 * casing; a map holding values under several keys; and which activity owns the shared loading
 * dialog.
 */
package cn.midaria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies the Android activities and dialogs that the last test builds.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void moneyIsShownWithTwoDecimalsRoundedHalfUpAndBadTextIsZero() {
        assertEquals("12.50", StringUtil.formatMoney(12.5));
        // 0.125 becomes 0.13, so a trailing 5 rounds up rather than to the even digit.
        assertEquals("0.13", StringUtil.formatPrice(0.125));
        assertEquals(3.5, StringUtil.parseMoney("3.5"), 0);
        // The literal text "null" counts as bad input and yields 0 rather than failing.
        assertEquals(0, StringUtil.toDouble("null"), 0);
        assertEquals(0, StringUtil.parseAmount("abc"), 0);
    }

    @Test
    public void idNumberNeedsItsChecksumAndGivesTheStarSign() {
        assertTrue(StringUtil.isValidIdCard("11010519491231002X"));
        // These are the same digits as the valid number above, but the check character is 1
        // instead of X, so only the checksum is wrong.
        assertFalse(StringUtil.isValidIdCard("110105194912310021"));
        // Thirteen characters is too short for an ID number.
        assertFalse(StringUtil.isValidIdCard("1101051949123"));
        // 31 December: Capricorn (0); 21 March: Aries (3); 20 March: Pisces (2)
        assertEquals(0, StringUtil.ZodiacUtil.getConstellationIndex("11010519491231002X"));
        // These two numbers differ only in the day of the birth date, 21 versus 20, which falls on
        // the boundary between Pisces and Aries.
        assertEquals(3, StringUtil.ZodiacUtil.getConstellationIndex("110105199003210011"));
        assertEquals(2, StringUtil.ZodiacUtil.getConstellationIndex("110105199003200011"));
    }

    @Test
    public void passwordsAndMasking() {
        assertTrue(StringUtil.isPasswordValid("abc123"));
        assertFalse(StringUtil.isPasswordValid("12345"));
        // Indices 3 up to 7, end exclusive, are starred: "138" stays, "1234" becomes four stars,
        // and "5678" stays.
        assertEquals("138****5678", MaskUtil.mask("13812345678", 3, 7));
        // Only the first character of the name stays, and each of the other two becomes a star.
        assertEquals("张**", StringUtil.formatName("张三丰"));
    }

    @Test
    public void md5IsLowerHexAndTheEncryptedPasswordItsUpperCase() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", EncryptUtil.md5("123456"));
        // encrypt gives the same digest as md5, but in upper case.
        assertEquals("E10ADC3949BA59ABBE56E057F20F883E", EncryptUtil.encrypt("123456"));
    }

    @Test
    public void aMultiValueMapFindsAValueUnderAnyKey() {
        MultiValueMap<String, String> map = new MultiValueMap<>();
        map.put("a", "1");
        map.put("b", "2");
        // Each value can be found whichever key it was stored under.
        assertTrue(map.containsValue("1"));
        assertTrue(map.containsValue("2"));
        assertFalse(map.containsValue("3"));
    }

    @Test
    public void theLoadingDialogShowsOnTheScreenThatAsksForIt() {
        // The first activity shows the loader and is then destroyed while that dialog was showing.
        org.robolectric.android.controller.ActivityController<android.app.Activity> first =
                org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup();
        DialogUtils.showLoading(first.get());
        first.pause().stop().destroy();
        android.app.Activity second = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        DialogUtils.showLoading(second);
        // The latest dialog has to belong to the second activity, so a dialog tied to the
        // destroyed first activity is not reused.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().getOwnerActivity() == second);
        // Dismissing here leaves no loader showing after the test.
        DialogUtils.dismissLoading();
    }
}
