/*
 * Abstract adapter that builds a bubble view, binds its data to it, and rebinds the view
 * BubbleBuilder saved when that data changes.
 */
package com.iflytek.cyber.car.ui.view.bubble;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class BubbleAdapter<T extends BubbleData> {
    View savedBubbleView;

    public abstract View onCreateBubbleView(Context context, ViewGroup viewGroup);
    public abstract void onBindBubbleView(View view);
    public abstract T getBubbleData();
    public void notifyDataSetChanged() {
        onBindBubbleView(savedBubbleView);
    }
}
