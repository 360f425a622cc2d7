package app.live;

/**
 * Checks a phone number typed by the user before a code is sent or a login is tried. The number is
 * taken as the national part: digits only, at least 5 of them, and short enough that it still fits
 * the 15 digits of an international number once a country code is put in front.
 */
public final class PhoneValidator {

    private static final int MIN_DIGITS = 5;
    private static final int MAX_INTERNATIONAL_DIGITS = 15;

    private PhoneValidator() {
    }

    /**
     * True for 5 to 14 digits: a country code takes at least one of the 15 digits.
     */
    public static boolean isValidPhone(String phone) {
        return isDigits(phone) && phone.length() >= MIN_DIGITS && phone.length() <= MAX_INTERNATIONAL_DIGITS - 1;
    }

    /**
     * True when phone is valid and, with the area code (a leading "+" is ignored), has at most 15
     * digits. An empty area code falls back to the check without one.
     */
    public static boolean isValidPhone(String areaCode, String phone) {
        String area = areaCode == null ? "" : areaCode.trim();
        if (area.startsWith("+")) {
            area = area.substring(1);
        }
        if (area.isEmpty()) {
            return isValidPhone(phone);
        }
        return isDigits(area) && isValidPhone(phone) && area.length() + phone.length() <= MAX_INTERNATIONAL_DIGITS;
    }

    private static boolean isDigits(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
