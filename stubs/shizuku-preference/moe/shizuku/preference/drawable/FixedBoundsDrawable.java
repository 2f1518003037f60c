/*
 * Stand-in for moe.shizuku.preference.drawable.FixedBoundsDrawable (RikkaApps MaterialPreference, not
 * served): wraps a drawable and draws it inside bounds set with setFixedBounds, whatever bounds the view
 * gives it; until fixed bounds are set it follows the view's bounds.
 */
package moe.shizuku.preference.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class FixedBoundsDrawable extends Drawable implements Drawable.Callback {

    private final Drawable drawable;
    private final Rect fixedBounds = new Rect();
    private boolean fixed;

    public FixedBoundsDrawable(Drawable drawable) {
        this.drawable = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
        }
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setFixedBounds(Rect bounds) {
        setFixedBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    public void setFixedBounds(int left, int top, int right, int bottom) {
        fixed = true;
        fixedBounds.set(left, top, right, bottom);
        if (drawable != null) {
            drawable.setBounds(fixedBounds);
        }
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (!fixed && drawable != null) {
            drawable.setBounds(bounds);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (drawable != null) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return drawable != null ? drawable.getOpacity() : PixelFormat.TRANSPARENT;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
