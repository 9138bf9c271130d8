/*
 * The callback used by BaseActivity.permissionRequests, which receives true only when the
 * permission is granted.
 */
package com.vellalor.client.presenter;

/**
 * 权限申请结果回调
 */
public interface RequestPermissionsListener {
    void PermissionRationale(boolean passRequestPermiss);
}
