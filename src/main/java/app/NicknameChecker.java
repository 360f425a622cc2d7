package app;

/** The nickname rule of the profile screens: some text that is not only blanks. */
public final class NicknameChecker {
    public static boolean isValid(String nickname) {
        return nickname != null && !nickname.trim().isEmpty();
    }
}
