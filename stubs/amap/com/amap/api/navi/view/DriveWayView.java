/* Stand-in for AMap's com.amap.api.navi.view.DriveWayView (not usable here): a plain View (usable from XML) that AMapNaviView keeps as its lane view; the stand-in has no lane data, so it stays empty. */
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DriveWayView extends View {
    public DriveWayView(Context context) {
        super(context);
    }

    public DriveWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DriveWayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
