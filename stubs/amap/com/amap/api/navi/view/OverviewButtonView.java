/* Stand-in for AMap's com.amap.api.navi.view.OverviewButtonView (not usable here): a plain clickable View (usable from XML); AMapNaviView makes a click toggle its route overview. */
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class OverviewButtonView extends View {
    public OverviewButtonView(Context context) {
        this(context, null, 0);
    }

    public OverviewButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverviewButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }
}
