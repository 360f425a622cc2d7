// Stand-in for the Facebook SDK (com.facebook.share.model.SharePhoto): one photo to share.
package com.facebook.share.model;

import android.net.Uri;

/**
 * No bitmap setter or getters here, unlike the SDK's SharePhoto.
 */
public final class SharePhoto {
    private final Uri imageUrl;

    private SharePhoto(Uri imageUrl) {
        this.imageUrl = imageUrl;
    }

    public static final class Builder {
        private Uri imageUrl;

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(imageUrl);
        }
    }
}
