/*
 * A ConstraintLayout subclass with no added behavior, whose constructors pass straight through so
 * it can be built in code or inflated from XML.
 */
package com.velmenia.live.widgets.slideview

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

class SlideItemView : ConstraintLayout{

    //###初始化
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
