package com.torbenix.fenvevio.modal.permission;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.grant.GrantManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One permission group of the "setting" modal: its shown name, its description and the Android
 * permissions it stands for.
 */
class PermissionInfo {
    final String name;
    final String desc;
    private final List<String> permissions = new ArrayList<>();

    PermissionInfo(String category, String desc) {
        this.name = category;
        this.desc = desc;
    }

    void addPermission(String permission) {
        if (permission != null && !permissions.contains(permission)) {
            permissions.add(permission);
        }
    }

    /**
     * GrantManager.PERMISSION_GRANTED (1) when every permission is granted, otherwise the worst
     * status of the group: PERMISSION_NEVER (-1) before PERMISSIN_DENY (0).
     */
    int getStatus() {
        int status = GrantManager.PERMISSION_GRANTED;
        for (String permission : permissions) {
            status = Math.min(status, GrantManager.checkPermission(FenveVio.getInstance().getCtx(), permission));
        }
        return status;
    }
}
