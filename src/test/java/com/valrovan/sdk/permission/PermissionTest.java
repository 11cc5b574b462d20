/*
 * Tests PermissionManager on a Robolectric activity: the explanation dialog confirmed or
 * cancelled, a request already granted, a request after the SDK's onDestroy, and the floating
 * permission docs view. The shared listener turns each answer into a string in events, so each
 * test compares events' text.
 */
package com.valrovan.sdk.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valrovan.sdk.SdkTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class PermissionTest extends SdkTestBase {

    private final PermissionManager.PermissionListener listener = new PermissionManager.PermissionListener() {
        @Override
        public void onPermissionDenied(String[] permissions, Boolean[] isNeverAskedList) {
            events.add("denied:" + Arrays.toString(permissions) + Arrays.toString(isNeverAskedList));
        }

        @Override
        public void onPermissionGranted() {
            // The already-granted test expects "granted", which proves the answer was posted to
            // the main looper.
            events.add(Looper.myLooper() == Looper.getMainLooper() ? "granted" : "granted off the main thread");
        }
    };

    /**
     * Code 77 is the code the tests feed back to onRequestPermissionsResult, so the manager
     * matches the result to this request.
     */
    private static PermissionRequest cameraRequest() {
        HashMap<String, String> permissions = new HashMap<>();
        permissions.put(Manifest.permission.CAMERA, "");
        PermissionRequest request = new PermissionRequest();
        request.setRequestCode(77);
        request.setPermissions(permissions);
        return request;
    }

    /** Requests the camera plus permissions.json's list, explained by the dialog. */
    private Dialog requestWithDialog() throws Exception {
        sdk();
        PermissionManager.getInstance().requestPermissionsWithLoad(activity, cameraRequest(), true, true, listener);
        await(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /**
     * Robolectric's window manager shadow lists every view added through the activity's window
     * manager; an empty list means the docs view was removed.
     */
    private List<PermissionDocsView> docsViews() {
        List<PermissionDocsView> found = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (view instanceof PermissionDocsView) {
                found.add((PermissionDocsView) view);
            }
        }
        return found;
    }

    @Test
    public void aRequestDeniedAfterTheDialogReportsTheNeverAskFlags() throws Exception {
        Dialog dialog = requestWithDialog();
        // The dialog text must cover both the camera and the permission from permissions.json.
        String text = ((TextView) dialog.findViewById(id("tv_permission_docs"))).getText().toString();
        assertTrue(text, text.contains("扫码登录需要使用相机") && text.contains("保存图片到相册"));
        dialog.findViewById(id("btn_permission_docs_confirm")).performClick();
        assertFalse(dialog.isShowing());

        // Sorted because the request order is not fixed; "CAMERA" sorts before
        // "WRITE_EXTERNAL_STORAGE".
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        Arrays.sort(asked);
        assertEquals("[android.permission.CAMERA, android.permission.WRITE_EXTERNAL_STORAGE]", Arrays.toString(asked));
        // Only CAMERA shows a rationale, so with both denied the flags are [false, true]: camera
        // may be asked again, storage is never-ask.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.onRequestPermissionsResult(77, asked, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("[denied:[android.permission.CAMERA, android.permission.WRITE_EXTERNAL_STORAGE][false, true]]",
                events.toString());
    }

    @Test
    public void cancellingTheDialogReportsAllDeniedWithoutAskingTheSystem() throws Exception {
        Dialog dialog = requestWithDialog();
        // Cancelling must skip the system request (null below) and give one denied answer with
        // both flags false.
        dialog.findViewById(id("btn_permission_docs_cancel")).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).endsWith("[false, false]"));
    }

    @Test
    public void aLoadedRequestAlreadyGrantedAnswersOnTheMainThread() throws Exception {
        // Both permissions are granted before the SDK starts, so the request (fourth argument
        // false, no dialog) answers granted without a system prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sdk();
        PermissionManager.getInstance().requestPermissionsWithLoad(activity, cameraRequest(), true, false, listener);
        // Awaited because the granted answer is posted, not given during the call.
        await(() -> !events.isEmpty());
        assertEquals("[granted]", events.toString());
    }

    @Test
    public void afterDestroyARequestTheSystemInterruptsIsDenied() throws Exception {
        // After onDestroy, a result with empty arrays for code 77 still reaches the listener, as
        // denied with empty lists.
        sdk().onDestroy(activity);
        PermissionManager.getInstance().requestPermissions(activity, cameraRequest(), false, listener);
        activity.onRequestPermissionsResult(77, new String[0], new int[0]);
        assertEquals("[denied:[][]]", events.toString());
    }

    @Test
    public void permissionDocsShowUntilTheNextPermissionResult() throws Exception {
        sdk().invokeMethod(activity, "showPermissionDocs", "{\"title\":\"相机权限\",\"docs\":\"用于扫码\"}");
        // The call answers at once with is_show true, while the view itself is added later and so
        // is awaited.
        assertEquals("[showPermissionDocs:{\"is_show\":\"true\"}]", events.toString());
        await(() -> !docsViews().isEmpty());
        assertEquals("相机权限", ((TextView) docsViews().get(0).findViewById(id("tv_permission_title"))).getText().toString());
        // Any permission result, even for another code with empty arrays, removes the docs view.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(docsViews().isEmpty());
    }
}
