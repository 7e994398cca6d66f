// Stand-in for the pull-to-refresh library's base of headers (its 1.x release is served by no
// registry): a RelativeLayout that a header extends and fills with its own views.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class InternalAbstract extends RelativeLayout {
    protected InternalAbstract(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
