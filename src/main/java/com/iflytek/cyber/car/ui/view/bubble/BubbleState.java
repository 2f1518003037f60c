/*
 * Lifecycle events sent to bubble listeners: shown, then dismissed.
 */
package com.iflytek.cyber.car.ui.view.bubble;

public enum BubbleState {
    SHOW,
    DISMISS
}
