/*
 * Gives activities a single-callback permission check: checkPermissions either reports onGranted
 * at once or requests the missing permissions under request code 88, and
 * onRequestPermissionsResult later reports onGranted or onDenied and clears the callback. Only one
 * callback is held at a time.
 */
package com.ixvolix.mediadownloader.base;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {

    /**
     * Held between a request and its result; a second checkPermissions call before the result
     * arrives replaces it.
     */
    private PermissionCallback permissionCallback;

    private int requestCode = 88;

    private void askPermissions(String tag, int code, String[] permissions) {
        shouldShowRationale(permissions);
        ActivityCompat.requestPermissions(this, permissions, code);
    }

    private boolean shouldShowRationale(String[] permissions) {
        for (String p : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, p)) {
                return true;
            }
        }
        return false;
    }

    private boolean allGranted(int[] results) {
        // An empty result array counts as not granted.
        if (results.length < 1) {
            return false;
        }
        for (int r : results) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void checkPermissions(String tag, PermissionCallback callback, String... permissions) {
        // Null or empty input returns without touching the stored callback or calling it.
        if (permissions == null || permissions.length == 0) {
            return;
        }
        permissionCallback = callback;
        // Before Android 6.0 permissions are granted at install time, so the callback fires
        // straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasAllPermissions(permissions)) {
                askPermissions(tag, requestCode, permissions);
            } else {
                if (permissionCallback != null) {
                    permissionCallback.onGranted();
                    permissionCallback = null;
                }
            }
        } else {
            if (permissionCallback != null) {
                permissionCallback.onGranted();
                permissionCallback = null;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes other than 88 go to the superclass; with no stored callback the result is ignored.
        if (requestCode == this.requestCode) {
            if (allGranted(grantResults)) {
                if (permissionCallback != null) {
                    permissionCallback.onGranted();
                } else {
                    return;
                }
            } else {
                if (permissionCallback != null) {
                    permissionCallback.onDenied();
                } else {
                    return;
                }
            }
            permissionCallback = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Stops at the first permission not granted; an empty array returns true.
     */
    public boolean hasAllPermissions(String[] permissions) {
        boolean allGranted = true;
        for (String p : permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        return allGranted;
    }


    /**
     * Receives onGranted or onDenied for a check, after which BaseActivity drops it.
     */
    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

}
