/*
 * Gets the camera permission, then scans through a scanner app. onCreate asks PermissionManager
 * for the camera. The system's answer comes back through onRequestPermissionsResult to
 * handleRequestResult, which calls the listener here. A grant starts the scanner; a denial
 * cancels. onActivityResult turns the scanner's answer into this activity's result.
 */
package com.valrovan.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.valrovan.sdk.permission.PermissionManager;
import com.valrovan.sdk.permission.PermissionRequest;

import java.util.HashMap;

/**
 * Asks for the camera, then scans a QR code with a scanner app. The result is RESULT_OK with the
 * extra "scan_result" (absent when the scanner read no text), or RESULT_CANCELED when the camera
 * is denied, the scan is cancelled or no scanner app is installed.
 */
public class RequestPermissionActivity extends Activity {

    public static final String EXTRA_SCAN_RESULT = "scan_result";

    /**
     * The two request codes differ, so onActivityResult can ignore anything but the scan.
     */
    private static final int PERMISSION_REQUEST_CODE = 10016;
    private static final int SCAN_REQUEST_CODE = 10017;
    private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap<String, String> permissions = new HashMap<String, String>();
        // The map pairs each permission with the reason text shown for it.
        permissions.put(Manifest.permission.CAMERA, "相机：用于扫描二维码登录");
        PermissionRequest request = new PermissionRequest();
        request.setRequestCode(PERMISSION_REQUEST_CODE);
        request.setPermissions(permissions);
        PermissionManager.getInstance().requestPermissions(this, request, false, new PermissionManager.PermissionListener() {
            @Override
            public void onPermissionDenied(String[] permissions, Boolean[] isNeverAskedList) {
                cancel();
            }

            @Override
            public void onPermissionGranted() {
                startScan();
            }
        });
    }

    private void startScan() {
        try {
            // An implicit Intent by action; with no app handling it, startActivityForResult throws
            // ActivityNotFoundException, and the catch cancels.
            startActivityForResult(new Intent(SCAN_ACTION), SCAN_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            cancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forward, PermissionManager never hears the answer and the listener never
        // runs.
        PermissionManager.getInstance().handleRequestResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != SCAN_REQUEST_CODE) {
            return;
        }
        // A result without data gives a null text instead of throwing.
        String text = data == null ? null : data.getStringExtra("SCAN_RESULT");
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_SCAN_RESULT, text));
            finish();
        } else {
            // Any scanner result other than RESULT_OK, including a cancel, ends as
            // RESULT_CANCELED.
            cancel();
        }
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
