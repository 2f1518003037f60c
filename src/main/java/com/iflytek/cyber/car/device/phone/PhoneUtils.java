/*
 * Telephony helpers for placing a call, ending a call and checking whether a call is in progress.
 * realCall places a call only after a CALL_PHONE permission check that shows a toast on denial.
 * stopCall and getITelephony reach the hidden ITelephony interface through reflection.
 * isTelephonyCalling backs the guard in AudioModeController.
 */
package com.iflytek.cyber.car.device.phone;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.iflytek.cyber.car.util.logger.L;

import java.lang.reflect.Method;

public class PhoneUtils {

    // 拨打电话
    @SuppressLint("MissingPermission")
    public static void realCall(Context context, String phone) {
        L.e(" 打电话");
        if (checkPhonePermission(context)) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            // NEW_TASK lets the call screen start from a non-activity context such as a service.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    // 检查电话权限
    private static boolean checkPhonePermission(Context context) {
        boolean state = PermissionChecker.checkSelfPermission(context,
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
        // On denial the user sees a toast and the caller gets false; no permission request is made
        // here.
        if (!state) {
            Toast.makeText(context, "未授予此应用拨打电话权限。", Toast.LENGTH_SHORT).show();
        }
        return state;
    }

    // 挂断电话
    public static void stopCall() {
        try {
            L.e(" 挂断电话");
            // Looks up the "phone" binder through the hidden ServiceManager and wraps it as
            // ITelephony; any reflection or remote exception is caught and ignored, so callers get
            // no result either way.
            Class<?> c = Class.forName("android.os.ServiceManager");
            Method m = c.getMethod("getService", String.class);
            IBinder binder = (IBinder) m.invoke(null, "phone");
            ITelephony phone = ITelephony.Stub.asInterface(binder);
            phone.endCall();
        } catch (Exception e) {
        }
    }

    public static ITelephony getITelephony(TelephonyManager telephonyManager) throws Exception {
        // Calls TelephonyManager's declared getITelephony via reflection, with access forced open;
        // any lookup or invoke failure propagates to the caller.
        Method method = telephonyManager.getClass().getDeclaredMethod("getITelephony");
        method.setAccessible(true);
        return (ITelephony) method.invoke(telephonyManager);
    }

    /**
     * 是否电话中
     */
    public static boolean isTelephonyCalling(Context context) {
        int callState = ((TelephonyManager) (context.getSystemService(Context.TELEPHONY_SERVICE)))
                .getCallState();
        // Only OFFHOOK counts as calling; RINGING and IDLE both return false.
        return (TelephonyManager.CALL_STATE_OFFHOOK == callState);
    }
}
