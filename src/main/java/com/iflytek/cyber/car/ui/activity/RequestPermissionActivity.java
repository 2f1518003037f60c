/*
 * Shows the info text as a toast, then requests the non-null permissions from the intent. When the
 * system answers, or when there is nothing to ask, it posts a PermissionRequestResultEvent and
 * finishes. The event carries no grant states, and the grant results are never inspected here.
 */
package com.iflytek.cyber.car.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.iflytek.cyber.car.observer.custom.permission.post.PermissionPost;
import com.iflytek.cyber.car.observer.custom.permission.post.PermissionRequestResultEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音指令要求的权限：显示说明并申请，结果上报给语音助手后关闭
 */
public class RequestPermissionActivity extends BaseActivity {
    public static final String EXTRA_PERMISSIONS = "extra_permissions";
    public static final String EXTRA_INFO = "extra_info";
    /**
     * Lets onRequestPermissionsResult pick out the answer to this activity's own request.
     */
    private static final int REQUEST_CODE = 10010;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String info = getIntent().getStringExtra(EXTRA_INFO);
        if (!TextUtils.isEmpty(info)) {
            Toast.makeText(this, info, Toast.LENGTH_LONG).show();
        }
        // 未能对应到系统权限的项为 null，不申请
        List<String> permissions = new ArrayList<>();
        String[] extra = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // A missing extra is handled like an empty array.
        if (extra != null) {
            for (String permission : extra) {
                if (permission != null) {
                    permissions.add(permission);
                }
            }
        }
        // With nothing to request, no system callback will come, so the result is reported and the
        // activity closes at once.
        if (permissions.isEmpty()) {
            report();
            return;
        }
        ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reported whether the user granted, denied or cancelled; a cancelled dialog arrives with
        // empty result arrays.
        if (requestCode == REQUEST_CODE) {
            report();
        }
    }

    private void report() {
        PermissionPost.requestResult(this, new PermissionRequestResultEvent());
        finish();
    }
}
