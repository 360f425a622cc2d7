// Stand-in for the Facebook SDK (com.facebook.share.model.ShareLinkContent): a link to share.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Keeps the builder's values without getters, unlike the SDK, where getQuote and getContentUrl
 * read them back.
 */
public class ShareLinkContent extends ShareContent {
    private final String quote;
    private final Uri contentUrl;
    private final ShareHashtag shareHashtag;

    private ShareLinkContent(Builder b) {
        this.quote = b.quote;
        this.contentUrl = b.contentUrl;
        this.shareHashtag = b.shareHashtag;
    }

    public static class Builder {
        private String quote;
        private Uri contentUrl;
        private ShareHashtag shareHashtag;

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            this.shareHashtag = shareHashtag;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
