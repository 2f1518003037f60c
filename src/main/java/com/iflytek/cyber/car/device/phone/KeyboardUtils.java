/*
 * Shows or hides the soft keyboard for a view, through the input method service reached from the
 * view's context.
 */
package com.iflytek.cyber.car.device.phone;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘开关
 */
public class KeyboardUtils {

    public static void openKeyboard(View view) {
        // The view takes focus first, since showSoftInput acts on the focused view.
        view.requestFocus();
        getManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void closeKeyboard(View view) {
        getManager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static InputMethodManager getManager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
