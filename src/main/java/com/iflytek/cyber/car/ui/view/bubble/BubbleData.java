/*
 * Parcelable bubble payload; duration is the auto-dismiss delay in milliseconds.
 */
package com.iflytek.cyber.car.ui.view.bubble;

import android.os.Parcelable;

public abstract class BubbleData implements Parcelable {
    public long duration;
}
