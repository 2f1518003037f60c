/*
 * Chooses an adapter that matches the runtime type of a bubble model and shows it next to a target
 * view through a BubbleBuilder. Data with a positive duration is shown after DELAY ms and
 * dismisses itself; any other duration shows at once and waits for manual dismissal. Parcelables
 * of other types are ignored.
 */
package com.iflytek.cyber.car.ui.view.bubble;

import android.os.Parcelable;
import android.view.View;

import com.iflytek.cyber.car.ui.view.bubble.adapter.ActionListBubbleAdapter;
import com.iflytek.cyber.car.ui.view.bubble.adapter.SpeechBubbleAdapter;
import com.iflytek.cyber.car.ui.view.bubble.adapter.WeatherBubbleAdapter;
import com.iflytek.cyber.car.ui.view.bubble.model.ActionListBubble;
import com.iflytek.cyber.car.ui.view.bubble.model.SpeechBubble;
import com.iflytek.cyber.car.ui.view.bubble.model.WeatherBubble;
import com.iflytek.cyber.car.util.logger.L;

public class BubblePublisher {

    /**
     * Wait in milliseconds before a self-dismissing bubble appears.
     */
    public static long DELAY = 400;

    /**
     * Always the most recent adapter created here, whether or not its bubble ended up being shown.
     */
    public static BubbleAdapter latestAdapter;

    public static void show(BubbleBuilder builder, View target, Parcelable data) {
        BubbleAdapter bubbleAdapter = null;
        if (data instanceof WeatherBubble) {
            L.e(" 天气气泡");
            bubbleAdapter = new WeatherBubbleAdapter();
            ((WeatherBubbleAdapter) bubbleAdapter).setBubbleData((WeatherBubble) data);
        } else if (data instanceof SpeechBubble) {
            bubbleAdapter = new SpeechBubbleAdapter();
            ((SpeechBubbleAdapter) bubbleAdapter).setSpeechBubble((SpeechBubble) data);
        } else if (data instanceof ActionListBubble) {
            bubbleAdapter = new ActionListBubbleAdapter();
            ((ActionListBubbleAdapter) bubbleAdapter).setActionListBubble((ActionListBubble) data);
        }

        if (bubbleAdapter != null) {
            latestAdapter = bubbleAdapter;

            BubbleBuilder.BubbleCallback callback = null;

            // x is the target's right edge and y is the gap between the parent's bottom and the
            // target's bottom. For left 100, width 80, parent height 720 and bottom 600, this
            // gives x=180 and y=120, which become the bubble's left and bottom margins.
            if (bubbleAdapter.getBubbleData().duration > 0) {
                builder.showDelayed(
                        target.getLeft() + target.getWidth(),
                        ((View) target.getParent()).getHeight() - target.getBottom(),
                        bubbleAdapter,
                        DELAY
                );
            } else {
                callback = builder.show(
                        target.getLeft() + target.getWidth(),
                        ((View) target.getParent()).getHeight() - target.getBottom(),
                        bubbleAdapter,
                        true
                );
            }

            // The delayed path returns no callback, so only an action-list bubble shown
            // immediately receives one, which it can use to dismiss itself.
            if (callback != null && bubbleAdapter instanceof ActionListBubbleAdapter) {
                ((ActionListBubbleAdapter) bubbleAdapter).setCallback(callback);
            }
        }
    }
}
