// Stand-in for Firebase Dynamic Links (com.google.firebase.dynamiclinks.ShortDynamicLink): the
// link a short-link request gives back.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();
}
