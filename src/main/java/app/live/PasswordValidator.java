package app.live;

/**
 * Checks a new password: 6 to 20 characters (the length PasswordLengthFilter lets through), with no
 * whitespace.
 */
public final class PasswordValidator {
    public static final int MIN_LENGTH = 6;
    public static final int MAX_LENGTH = 20;

    private PasswordValidator() {
    }

    public static boolean isValid(String password) {
        if (password == null || password.length() < MIN_LENGTH || password.length() > MAX_LENGTH) {
            return false;
        }
        for (int i = 0; i < password.length(); i++) {
            if (Character.isWhitespace(password.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
