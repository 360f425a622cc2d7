// Stand-in for XPopup's PopupInfo (com.lxj:xpopup 1.8.x), which no registry here serves: the
// settings an XPopup.Builder hands to the popup it builds.
package com.lxj.xpopup.core;

public class PopupInfo {
    /** Back key closes the popup. */
    public Boolean isDismissOnBackPressed = true;
    /** A touch outside the popup's content closes it. */
    public Boolean isDismissOnTouchOutside = true;
    /** A dimmed background behind the content. */
    public Boolean hasShadowBg = true;
    /** Largest content width / height in px; 0 means no limit. */
    public int maxWidth;
    public int maxHeight;
}
