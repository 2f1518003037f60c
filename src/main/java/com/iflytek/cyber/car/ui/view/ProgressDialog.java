/*
 * Shows a cancelable alert dialog whose title and message come from the fragment arguments "title"
 * and "message", falling back to "请稍候" (please wait) and "加载中" (loading) when either is absent or
 * empty. The chosen message is set both on the builder and on the message view of the inflated
 * progress layout. A caller may register a listener, which hears each dismissal after the
 * fragment's own dismissal handling has run.
 */
package com.iflytek.cyber.car.ui.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.cyber.car.R;

public class ProgressDialog extends DialogFragment {

    private OnDismissListener onDismissListener;

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * The arguments bundle may be null when the fragment was created without one, so each lookup
     * checks for it first. An empty string counts as absent through TextUtils.isEmpty.
     */
    @NonNull @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        String title = getArguments() != null ? getArguments().getString("title") : null;
        builder.setTitle(TextUtils.isEmpty(title) ? "请稍候" : title);
        final String message = getArguments() != null ? getArguments().getString("message") : null;
        String finalMessage = TextUtils.isEmpty(message) ? "加载中" : message;
        builder.setMessage(finalMessage);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_dialog_progress, null);
        final TextView messageView = v.findViewById(R.id.message);
        messageView.setText(finalMessage);
        builder.setView(v);
        builder.setCancelable(true);
        return builder.create();
    }

    /**
     * Calls super first, so the fragment's own dismissal runs before the listener. With no
     * listener set, dismissal notifies no one.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    public interface OnDismissListener {
        void onDismiss(DialogInterface dialog);
    }
}
