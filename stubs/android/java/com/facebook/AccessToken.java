// Stand-in for the Facebook SDK (com.facebook.AccessToken): the token a Facebook login grants. The
// stand-in LoginManager makes it on the device from the login's input and keeps it as the current
// token for this process (the constructor is shorter than the library's).
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static volatile AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String accessToken, String userId, Collection<String> permissions, Date expirationTime) {
        this.token = accessToken;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(
                permissions == null ? new HashSet<String>() : new HashSet<>(permissions));
        this.expires = expirationTime;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return expires != null && !new Date().before(expires);
    }
}
