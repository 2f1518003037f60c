/*
 * Checks each permission in PERMISSIONS when the button is tapped and asks the system only for
 * those not yet granted. If none are missing, it moves the hosting GuideActivity straight on to
 * the device type step. Otherwise it waits for the permission result, logs each refusal and then
 * moves on the same way. As a result, the guide continues whatever the user answers.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.ui.activity.GuideActivity;
import com.iflytek.cyber.car.util.logger.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页的权限申请：申请应用需要的权限，结束后进入设备类型选择。
 * The host must be a GuideActivity.
 */
public class GuidePermissionFragment extends Fragment {

    /**
     * Results arriving with any other request code are ignored in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS = 1001;

    /**
     * 录音（语音对话）、定位（地图与蓝牙扫描）、电话与联系人（语音拨号）、存储（日志与图片）
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Cast from the context in onAttach, so a host that is not a GuideActivity throws
     * ClassCastException there; also used as the Context for the permission checks.
     */
    private GuideActivity guide;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        guide = (GuideActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide_permission, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_request_permission)
                .setOnClickListener(v -> requestPermissions());
    }

    private void requestPermissions() {
        // For example, if only RECORD_AUDIO and CALL_PHONE are ungranted, the system dialog asks
        // for just those two.
        List<String> denied = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(guide, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            // 已全部授权，直接进入下一步
            guide.startDeviceType();
        } else {
            // This is the Fragment overload taking an array and a code, not the no-argument
            // private method above, so the answer comes back to onRequestPermissionsResult in this
            // fragment.
            requestPermissions(denied.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        // 拒绝的权限只影响对应功能，引导照常继续
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                L.e("权限被拒绝: " + permissions[i]);
            }
        }
        // Reached for every result with this request code, granted or not, so a finished request
        // always advances the guide.
        guide.startDeviceType();
    }
}
