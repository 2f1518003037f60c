package com.iflytek.cyber.car.observer.custom.permission;

import java.util.List;

/**
 * Gson target for a RequestPermission template: the permission names (e.g. "CALL_PHONE") and the
 * text shown to the user.
 */
public class PermissionData {
    private List<String> permissions;
    private String infoString;

    public List<String> getPermissions() {
        return permissions;
    }

    public String getInfoString() {
        return infoString;
    }
}
