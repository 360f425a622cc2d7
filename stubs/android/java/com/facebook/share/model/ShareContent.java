// Stand-in for the Facebook SDK (com.facebook.share.model.ShareContent): the base of what a
// ShareDialog shows.
package com.facebook.share.model;

public abstract class ShareContent {
    ShareContent() {
    }
}
