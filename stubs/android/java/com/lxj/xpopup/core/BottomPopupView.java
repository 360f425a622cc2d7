// Stand-in for XPopup's BottomPopupView (com.lxj:xpopup 1.8.x), which no registry here serves:
// a BasePopupView whose content spans the width at the bottom of the screen.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public class BottomPopupView extends BasePopupView {

    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    protected int getContentGravity() {
        return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    @Override
    protected boolean isContentFullWidth() {
        return true;
    }
}
