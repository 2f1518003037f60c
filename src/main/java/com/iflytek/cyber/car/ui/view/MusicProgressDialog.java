/*
 * Dialog fragment that shows a cancelable progress-style alert. Its title and message come from
 * the fragment arguments under "title" and "message", with fixed default texts when an argument is
 * missing or empty. The outside dismiss listener is notified only through the
 * dismissAllowingStateLoss overload that takes a dialog interface, not when the dialog closes in
 * other ways.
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

public class MusicProgressDialog extends DialogFragment {
    private OnDismissListener onDismissListener;

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        String title = null;
        if (getArguments() != null) {
            title = getArguments().getString("title");
        }
        builder.setTitle(!TextUtils.isEmpty(title) ? title : "请稍候");
        String message = null;
        if (getArguments() != null) {
            message = getArguments().getString("message");
        }
        // The resolved message goes both to the builder and to the message TextView of the
        // inflated layout, so both always show the same text.
        message = !TextUtils.isEmpty(message) ? message : "加载中";
        builder.setMessage(message);
        View dialogView = LayoutInflater.from(getContext()).inflate(
                R.layout.layout_dialog_progress, null);
        TextView tvMessage = dialogView.findViewById(R.id.message);
        tvMessage.setText(message);
        builder.setView(dialogView);
        builder.setCancelable(true);

        return builder.create();
    }

    public void dismissAllowingStateLoss(DialogInterface dialogInterface) {
        super.dismissAllowingStateLoss();
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialogInterface);
        }
    }

    public interface OnDismissListener {
        void onDismiss(DialogInterface dialog);
    }
}
