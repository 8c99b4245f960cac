/*
 * Wraps a runtime permission request for a fixed set of permissions on one activity. Callers set a
 * callback, call requestPermissions, and pass the activity's permission result to
 * onPermissionsResult. That method checks the request code and the permission set, then reports
 * granted or denied from a fresh check of every permission. The static hasPermissions can be used
 * without an instance.
 */
package com.weltenix.smsshare2.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.List;

public class PermissionHelper {

    private static final int PERMISSION_REQUEST_CODE = 1223;

    private PermissionCallback callback;
    private final String[] permissions;
    private final Activity activity;

    public PermissionHelper(Activity activity, String... permissions) {
        this.permissions = permissions;
        this.activity = activity;
    }

    /**
     * Compares the two arrays as sets, ignoring order and duplicates. For example, {A,B} and
     * {B,A,A} match.
     */
    private static boolean sameElements(String[] expected, String[] input) {
        List<String> exp = Arrays.asList(expected);
        List<String> inp = Arrays.asList(input);
        return exp.containsAll(inp) && inp.containsAll(exp);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Without a callback, results are dropped. Results for another request code or another
        // permission set belong to different requests and are ignored.
        if (callback == null) return;
        if (requestCode == PERMISSION_REQUEST_CODE && sameElements(permissions, this.permissions)) {
            if (hasAllPermissions()) {
                callback.onPermissionsGranted(this, this.permissions);
            } else {
                callback.onPermissionsDenied(this, this.permissions);
            }
        }
    }

    /**
     * If the check throws, the exception is logged and all permissions are treated as granted.
     */
    public boolean hasAllPermissions() {
        try {
            return hasPermissions(activity, this.permissions);
        } catch (Exception e) {
            AppLog.logException(e);
        }
        return true;
    }

    public void requestPermissions() {
        try {
            ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
        } catch (Exception ignore) {
            // When the request cannot be made, continue as if it was granted
            callback.onPermissionsGranted(this, permissions);
        }
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    /**
     * True if the system advises showing an explanation for at least one of the permissions.
     */
    public boolean shouldShowRationale() {
        for (String perm : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    public interface PermissionCallback {
        void onPermissionsGranted(PermissionHelper helper, String[] permissions);
        void onPermissionsDenied(PermissionHelper helper, String[] permissions);
    }
}
