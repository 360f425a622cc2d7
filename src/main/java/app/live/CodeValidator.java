package app.live;

/**
 * Checks the SMS verification code as typed: exactly four digits, as the server sends them.
 */
public final class CodeValidator {
    public static final int CODE_LENGTH = 4;

    private CodeValidator() {
    }

    public static boolean isValid(String code) {
        if (code == null || code.length() != CODE_LENGTH) {
            return false;
        }
        for (int i = 0; i < code.length(); i++) {
            if (code.charAt(i) < '0' || code.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidCode(String code) {
        return isValid(code);
    }
}
