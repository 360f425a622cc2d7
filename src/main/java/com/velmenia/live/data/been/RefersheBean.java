/*
 * Holds an auth token result: an access token, a refreshToken, a userId, expireAt, an expire flag
 * and permissions typed as plain Object. expireAt and expire are independent fields, and nothing
 * here derives one from the other.
 */
package com.velmenia.live.data.been;

public class RefersheBean {

    public long expireAt;
    public Object permissions;
    public String token;
    public String refreshToken;
    public int userId;
    public boolean expire;

    public long getExpireAt() {
        return expireAt;
    }

    /**
     * permissions is typed as Object, so callers must cast or inspect it before use.
     */
    public Object getPermissions() {
        return permissions;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getToken() {
        return token;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isExpire() {
        return expire;
    }

    public void setExpire(boolean expire) {
        this.expire = expire;
    }

    public void setExpireAt(long expireAt) {
        this.expireAt = expireAt;
    }

    public void setPermissions(Object permissions) {
        this.permissions = permissions;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
