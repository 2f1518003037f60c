/*
 * Stand-in for AMap's com.amap.api.navi.view.TrafficProgressBar (not usable here): a plain View (usable from XML)
 * drawing the route as a vertical bar, top = destination: each stretch in its traffic colour, the part already
 * driven in grey.
 */
package com.amap.api.navi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.navi.model.AMapTrafficStatus;

import java.util.ArrayList;
import java.util.List;

public class TrafficProgressBar extends View {
    /** Colours by status: 0 unknown, 1 smooth, 2 slow, 3 jam, 4 very jam. */
    private final int[] colors = {0xFF0191F7, 0xFF35B000, 0xFFFFCC00, 0xFFDF0100, 0xFF8D0E0B};
    private final Paint paint = new Paint();
    private int total;
    private int retain;
    private List<AMapTrafficStatus> statuses = new ArrayList<>();

    public TrafficProgressBar(Context context) {
        super(context);
    }

    public TrafficProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrafficProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUnknownTrafficColor(int color) {
        colors[0] = color;
    }

    public void setSmoothTrafficColor(int color) {
        colors[1] = color;
    }

    public void setSlowTrafficColor(int color) {
        colors[2] = color;
    }

    public void setJamTrafficColor(int color) {
        colors[3] = color;
    }

    public void setVeryJamTrafficColor(int color) {
        colors[4] = color;
    }

    /** Route length, length still to drive (metres), and the traffic of the route's stretches in order. */
    public void update(int totalLength, int retainLength, List<AMapTrafficStatus> trafficStatuses) {
        total = Math.max(0, totalLength);
        retain = Math.max(0, Math.min(total, retainLength));
        statuses = trafficStatuses == null ? new ArrayList<AMapTrafficStatus>() : new ArrayList<>(trafficStatuses);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        if (total <= 0 || h <= 0) {
            return;
        }
        float perMetre = (float) h / total;
        float bottom = h;
        for (AMapTrafficStatus s : statuses) {
            float top = bottom - s.getLength() * perMetre;
            paint.setColor(colors[Math.max(0, Math.min(4, s.getStatus()))]);
            canvas.drawRect(0, Math.max(0, top), getWidth(), bottom, paint);
            bottom = top;
        }
        paint.setColor(Color.GRAY);
        canvas.drawRect(0, h - (total - retain) * perMetre, getWidth(), h, paint);
    }
}
