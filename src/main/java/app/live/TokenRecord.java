/*
 * Holds an immutable token record whose fields are checked once, at construction.
 */
package app.live;

public final class TokenRecord {
    public final String name;
    public final String email;
    public final String token;
    public final long expirationTime;
    public final Object payload;
    public TokenRecord(String name, String email, String s, long t, Object p) {
        // A null or empty name or token fails here; email is not checked and may be null.
        if (android.text.TextUtils.isEmpty(name) || android.text.TextUtils.isEmpty(s)) throw new IllegalArgumentException();
        java.util.Objects.requireNonNull(p);
        this.name = name;
        this.email = email;
        this.token = s;
        this.expirationTime = t;
        this.payload = p;
    }
}
