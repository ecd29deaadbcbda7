/*
 * Reacts to the storage permission request. A grant marks the check done and runs init again; a
 * refusal either carries on or asks again.
 */
package com.melredor.sdk;

import com.melredor.sdk.permission.PermissionCallback;
import com.melredor.sdk.utils.MLPropertiesUtils;

final class StoragePermissionCallback implements PermissionCallback {
    final MLSDK sdk;

    StoragePermissionCallback(MLSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void permissionGranted() {
        MLSDK.markPermissionChecked(this.sdk);
        this.sdk.init(this.sdk.getContext());
    }

    @Override
    public final void permissionRefused() {
        // With isSLMoGuang on, the refusal is recorded as ismoguang and init goes on without the
        // permission. Otherwise a custom dialog explains why the permission is needed.
        if (MLPropertiesUtils.getIsSLMoGuang()) {
            this.sdk.sharedPreferences.edit().putBoolean("ismoguang", true).commit();
            MLSDK.markPermissionChecked(this.sdk);
            this.sdk.init(this.sdk.getContext());
            return;
        }
        this.sdk.customPerDialog("读写设备码是必要的权限，如不授予该权限将无法运行游戏。请放心，我们保证权限仅用于必要功能");
    }
}
