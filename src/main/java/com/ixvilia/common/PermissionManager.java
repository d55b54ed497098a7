/*
 * Asks the system for READ_PHONE_STATE through one eagerly created shared instance. The request is
 * skipped when the permission is already granted, and otherwise carries REQUEST_PHONE as its code.
 */
package com.ixvilia.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Asks for the runtime permissions the SDK reads the device ids with.
 */
public class PermissionManager {

    private static final PermissionManager instance = new PermissionManager();
    private static final int REQUEST_PHONE = 1001;

    public static PermissionManager getInstance() {
        return instance;
    }

    /** Asks for READ_PHONE_STATE when it is not granted yet. */
    public void requestPhonePermission(Activity activity) {
        // The prompt is asynchronous: this method returns at once, and the activity's
        // onRequestPermissionsResult later receives code 1001 with the user's choice.
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE);
        }
    }
}
