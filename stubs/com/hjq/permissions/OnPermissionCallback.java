package com.hjq.permissions;

import java.util.List;

/**
 * Stand-in for XXPermissions' result callback: onGranted with the granted permissions (all = every
 * asked one), onDenied with the refused ones.
 */
public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean all);

    default void onDenied(List<String> permissions, boolean never) {
    }
}
