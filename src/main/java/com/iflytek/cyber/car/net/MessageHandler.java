/*
 * Shows a server error to the user as a short toast, preferring the "message" field of the JSON
 * body and falling back to the raw text.
 */
package com.iflytek.cyber.car.net;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.iflytek.cyber.car.model.Message;
import com.iflytek.cyber.car.util.L;

public class MessageHandler {
    public static void showError(Context context, String msg) {
        L.e("context:" + context.toString());
        L.e("errorJson:" + msg);

        try {
            Gson gson = new Gson();
            // If parsing throws, or returns null so that reading message.message throws, the catch
            // shows the raw string instead.
            Message message = gson.fromJson(msg, Message.class);
            Toast.makeText(context, message.message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
