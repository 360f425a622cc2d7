/*
 * Fills a response object from a ProfileMessage and exposes the values it read. zza(ProtoMessage)
 * rejects any other proto type, normalizes selected strings with StringHelper, and maps them onto
 * the fields: url becomes the id token, country the refresh token, endTime the expiry, and mark
 * the local id. Each item is converted with zzfh.o into a freshly created provider list, so a
 * repeated call replaces the list rather than adding to it. The method returns this.
 */
package app.live;

import android.text.TextUtils;

import com.google.android.gms.internal.firebase_auth.zzfh;
import com.google.firebase.auth.api.internal.zzdz;

import java.util.ArrayList;
import java.util.List;

public final class PasswordVerifyResponse implements zzdz {

    public List<zzfh> providerUserInfo;
    public String     idToken;
    public long       expiresIn;
    public String     refreshToken;
    public String     localId;

    /**
     * True only for a non-null, non-empty local id.
     */
    public final boolean hasLocalId() {
        return !TextUtils.isEmpty(this.localId);
    }

    public final List<zzfh> getProviderUserInfo() {
        return this.providerUserInfo;
    }

    public final String getIdToken() {
        return this.idToken;
    }

    public final long getExpiresIn() {
        return this.expiresIn;
    }

    public final String getRefreshToken() {
        return this.refreshToken;
    }

    public final String getLocalId() {
        return this.localId;
    }

    @Override
    public final oc1<ProfileMessage> zza() {
        return ProfileMessage.getParser();
    }

    @Override
    public final zzdz zza(ProtoMessage proto) {
        if (!(proto instanceof ProfileMessage)) {
            throw new IllegalArgumentException("The passed proto must be an instance of " + "VerifyPasswordResponse." );
        } else {
            ProfileMessage verifyPassword = (ProfileMessage) proto;
            StringHelper.normalize(verifyPassword.getTitle());
            StringHelper.normalize(verifyPassword.getNickname());
            StringHelper.normalize(verifyPassword.getAvatar());
            this.idToken = StringHelper.normalize(verifyPassword.getUrl());
            StringHelper.normalize(verifyPassword.getDescription());
            this.refreshToken = StringHelper.normalize(verifyPassword.getCountry());
            this.expiresIn = verifyPassword.getEndTime();
            this.providerUserInfo = new ArrayList<>();
            for (ItemMessage userInfo : verifyPassword.getItems()) {
                zzfh zzd = zzfh.o(userInfo);
                this.providerUserInfo.add(zzd);
            }
            this.localId = verifyPassword.getMark();
            return this;
        }
    }
}
