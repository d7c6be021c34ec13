/*
 * Static helpers for text and money that callers use directly; none of them keeps state. Money,
 * price, amount and kilometre formatting all share one half-up two-decimal rounding, and the
 * parsers all fall back to 0. Passwords, invitation codes and ID numbers are checked with anchored
 * patterns. The ID number check also recomputes the check character from weighted digits. The
 * nested ZodiacUtil reads the birth month and day out of the same ID layout.
 */
package cn.midaria.util;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * 字符串和金额的格式化、解析与校验
 */
public class StringUtil {

    /** 密码：6-16 位字母或数字 */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

    /** 邀请码：4-16 位字母或数字 */
    private static final Pattern INVITATION_CODE = Pattern.compile("^[A-Za-z0-9]{4,16}$");

    /** 18 位身份证：17 位数字加 1 位校验码 */
    private static final Pattern ID_CARD = Pattern.compile("^\\d{17}[0-9Xx]$");

    /**
     * Weight for each of the first 17 digits, in position order; isValidIdCard pairs entry i with
     * character i.
     */
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * Indexed by the weighted sum modulo 11 to get the expected 18th character.
     */
    private static final String ID_CARD_CHECK_CODES = "10X98765432";

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    public static String defaultIfEmpty(String text, String defaultText) {
        return isEmpty(text) ? defaultText : text;
    }

    /** 保留两位小数（四舍五入） */
    public static double roundMoney(double money) {
        // BigDecimal.valueOf goes through the double's shortest decimal text. So 2.675 is rounded
        // as "2.675" and becomes 2.68, not 2.67 as the raw binary value would give.
        return BigDecimal.valueOf(money).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /** 金额显示为两位小数，如 12.5 => "12.50" */
    public static String formatMoney(double money) {
        // Half-up rounds away from zero: 12.5 gives "12.50", 3 gives "3.00" and -0.005 gives
        // "-0.01". toPlainString keeps exponent notation out of the result.
        return BigDecimal.valueOf(money).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static String formatPrice(double price) {
        return formatMoney(price);
    }

    public static String formatAmount(double amount) {
        return formatMoney(amount);
    }

    /** 公里数保留两位小数，如 12.345 => "12.35" */
    public static String formatKilometers(double kilometers) {
        // Uses the same two-decimal rounding as money, so kilometres show exactly two decimals.
        return formatMoney(kilometers);
    }

    /** 解析金额，空、"null" 或无法解析时为 0 */
    public static double toDouble(String text) {
        return NumberParser.parseDoubleOrZero(text);
    }

    public static double parseMoney(String text) {
        return toDouble(text);
    }

    public static double parseAmount(String text) {
        return toDouble(text);
    }

    /** 姓名只显示姓，其余用 * 代替，如 "张三丰" => "张**" */
    public static String formatName(String name) {
        if (isEmpty(name)) {
            return "";
        }
        // Keeps only the first char; "李四" becomes "李*" and a one-character name comes back
        // unchanged.
        StringBuilder builder = new StringBuilder(name.substring(0, 1));
        for (int i = 1; i < name.length(); i++) {
            builder.append('*');
        }
        return builder.toString();
    }

    public static boolean isPasswordValid(String password) {
        // A null password is rejected before the matcher runs. The anchors make the whole string
        // match, so "abc1234!" fails.
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean matchesPwdRule(String password) {
        return isPasswordValid(password);
    }

    public static boolean isInvitationCodeValid(String code) {
        return code != null && INVITATION_CODE.matcher(code).matches();
    }

    /** 18 位身份证号，校验码按 GB 11643 计算 */
    public static boolean isValidIdCard(String idCard) {
        // Once the pattern has matched, the first 17 characters are known to be digits, so
        // charAt(i) - '0' is always 0 to 9.
        if (idCard == null || !ID_CARD.matcher(idCard).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        // If the weighted sum is 100, then 100 % 11 = 1 and the 18th character must be '0'.
        // toUpperCase lets a lower-case x match 'X'.
        return Character.toUpperCase(idCard.charAt(17)) == ID_CARD_CHECK_CODES.charAt(sum % 11);
    }

    /**
     * 由身份证号中的生日得出星座
     */
    public static class ZodiacUtil {

        /** 各月星座交界日，当月此日之前属于上一个星座 */
        private static final int[] EDGE_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

        /**
         * 星座序号 0-11：0 摩羯座、1 水瓶座、2 双鱼座、3 白羊座、4 金牛座、5 双子座、6 巨蟹座、
         * 7 狮子座、8 处女座、9 天秤座、10 天蝎座、11 射手座；号码无效时为 -1
         */
        public static int getConstellationIndex(String idCard) {
            // Month sits at positions 10-11 and day at 12-13 in the 18-digit layout, so a shorter
            // string cannot be read.
            if (idCard == null || idCard.length() < 14) {
                return -1;
            }
            try {
                int month = Integer.parseInt(idCard.substring(10, 12));
                int day = Integer.parseInt(idCard.substring(12, 14));
                if (month < 1 || month > 12 || day < 1 || day > 31) {
                    return -1;
                }
                // Jan 19 is before edge 20, so it gives 0; Jan 20 gives 1. Dec 22 reaches edge 22,
                // so it gives 12, and % 12 wraps that to 0. Dec 21 gives 11.
                return (day < EDGE_DAYS[month - 1] ? month - 1 : month) % 12;
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }
}
