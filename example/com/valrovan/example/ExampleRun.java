package com.valrovan.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.valrovan.sdk.common.CommonHolder;
import com.valrovan.standin.server.SdkServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the example game on Robolectric against the SDK backend stand-in, playing the player's
 * part: it agrees to the user protocol when the SDK shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        SdkServer server = SdkServer.start(18765);
        // This example backend has anti-addiction off, so paying needs no real-name form.
        server.setAppSetting("1001", "anti_addiction", "0");
        try {
            ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
            long end = System.currentTimeMillis() + 20000;
            boolean agreed = false;
            while (!game.isPayAnswered() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                if (!agreed && dialog != null && dialog.isShowing()) {
                    System.out.println("[player] agrees to the user protocol");
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    agreed = true;
                }
                Thread.sleep(20);
            }
            Map<String, String> role = server.lastRole(CommonHolder.unionUid);
            System.out.println("[server] keeps role: " + (role == null ? "none" : role.get("role_name") + " (" + role.get("role_id") + ")"));
        } finally {
            server.stop();
        }
    }
}
