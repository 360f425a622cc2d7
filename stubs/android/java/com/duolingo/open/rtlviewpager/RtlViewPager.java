// Stand-in for RtlViewPager (com.duolingo.open.rtlviewpager), which no registry here serves.
// A plain ViewPager: pages run left to right in every layout direction.
package com.duolingo.open.rtlviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class RtlViewPager extends ViewPager {

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
