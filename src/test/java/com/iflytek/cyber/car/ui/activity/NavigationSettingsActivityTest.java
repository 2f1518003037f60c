/*
 * Runs one check on both NavigationSettingsActivity and NavSettingsActivity: each shows the stored
 * emulator speed as text, and dragging its SeekBar to the end stores and shows 120. The settings
 * sit in a RecyclerView inside the container, so views first finds that list, lays it out so its
 * rows exist, and then flattens its subtree. shows and the SeekBar search both work on that
 * flattened list. The preference is reset to 60 before each screen so the second screen does not
 * start from the first one's stored value.
 */
package com.iflytek.cyber.car.ui.activity;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.cyber.car.NaviRun;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The navigation preference screens (both copies) show and store the emulated-navigation speed. */
@RunWith(RobolectricTestRunner.class)
public class NavigationSettingsActivityTest extends NaviRun {

    /**
     * Depth-first, each parent before its children, adding every view of the subtree.
     */
    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static List<View> views(Activity screen) {
        RecyclerView list = null;
        List<View> all = new ArrayList<>();
        collect(screen.findViewById(R.id.container), all);
        // The last RecyclerView in depth-first order is the one used.
        for (View v : all) {
            if (v instanceof RecyclerView) {
                list = (RecyclerView) v;
            }
        }
        // Lays the list out at 1000 by 3000 so its rows are created before the tree is walked
        // again.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        // The result is cleared and refilled from the RecyclerView's subtree alone.
        all.clear();
        collect(list, all);
        return all;
    }

    private static boolean shows(Activity screen, String text) {
        for (View v : views(screen)) {
            // Compares the whole text, so "60 公里/小时" must match exactly.
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** Drags the thumb to the far right end and lets it go. */
    private static void dragToEnd(SeekBar bar) {
        long t = SystemClock.uptimeMillis();
        // Touches along the bar's vertical middle; the drag starts at mid-width and ends at the
        // right edge, with the move and the release 50 ms apart.
        int y = bar.getHeight() / 2;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
    }

    @Test
    public void bothSettingScreensShowAndStoreTheEmulatorSpeed() {
        for (Class<? extends Activity> type : java.util.Arrays.asList(NavigationSettingsActivity.class, NavSettingsActivity.class)) {
            PreferenceManager.from(app).edit().putInt("emulator_speed", 60).commit();
            Activity screen = Robolectric.buildActivity(type).setup().get();
            idle();
            assertTrue(type.getSimpleName(), shows(screen, "60 公里/小时"));

            SeekBar bar = null;
            for (View v : views(screen)) {
                // Keeps the last SeekBar found.
                bar = v instanceof SeekBar ? (SeekBar) v : bar;
            }
            dragToEnd(bar);
            idle();
            // The drag to the far right end must store 120.
            assertEquals(type.getSimpleName(), 120, PreferenceManager.from(app).getInt("emulator_speed", 0));
            assertTrue(type.getSimpleName(), shows(screen, "120 公里/小时"));
        }
    }
}
