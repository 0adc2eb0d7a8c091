/*
 * Drives a share component through screen sharing on a Robolectric activity. startScreen asks for
 * the microphone, then the camera, then the overlay setting, and no room events appear until the
 * overlay result comes back. After that result the view enters the room, starts capture and adds
 * one floating window. The answer helper plays the system's side of each permission dialog, and
 * states collects the event types the page received.
 */
package com.tx.trtc;

import static com.tx.trtc.TestPage.idle;
import static com.tx.trtc.TestPage.json;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.ui.action.BasicComponentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** TX-TRTCScreenView: startScreen walks the permissions, shows the floating camera, enters the room and shares. */
@RunWith(RobolectricTestRunner.class)
public class TXTRTCScreenViewTest {
    /**
     * JUnit builds a new test instance for each test method, so each test starts with its own page
     * and view.
     */
    private final TestPage page = new TestPage();
    private final TXTRTCScreenView view = new TXTRTCScreenView(page.instance, null, new BasicComponentData("share", "TX-TRTCScreenView"));

    /**
     * Checks that the last permission request asked for exactly this one permission under the
     * expected code. It then grants the permission in the shadow application and hands a granted
     * result (0) back to the view, as the system would after the dialog.
     */
    private void answer(String permission, int expectedCode) {
        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        assertEquals(expectedCode, request.requestCode);
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
        shadowOf(page.activity.getApplication()).grantPermissions(permission);
        view.onRequestPermissionsResult(expectedCode, request.requestedPermissions, new int[]{0});
    }

    private List<String> states() {
        // idle() is called first so that events the view posts later to the looper are counted
        // too.
        idle();
        List<String> types = new ArrayList<>();
        for (JSONObject event : page.events) {
            // Each event keeps its kind under detail.type, and only that string is compared.
            types.add(((JSONObject) event.get("detail")).getString("type"));
        }
        return types;
    }

    @Test
    public void startScreenGoesThroughThePermissionsToTheRoomAndTheCapture() {
        ShadowWindowManagerImpl windows = Shadow.extract(page.activity.getSystemService(Context.WINDOW_SERVICE));
        // The window count before createView is the baseline: the floating view must add exactly
        // one window, and onActivityDestroy must remove it again.
        int pageWindows = windows.getViews().size();
        view.createView();
        view.startScreen(json("audio", 1, "camera", 1, "appId", 1400000001, "appKey", "secret", "roomId", 1001, "userId", "alice"), null);
        // The microphone is requested first with code 2 and the camera after it with code 1, so
        // answering in another order would fail the request-code checks.
        answer(Manifest.permission.RECORD_AUDIO, 2);
        answer(Manifest.permission.CAMERA, 1);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(page.activity).getNextStartedActivityForResult().intent.getAction());
        // With only the runtime permissions granted, nothing has been entered yet, because the
        // room waits for the overlay result.
        assertTrue(states().isEmpty());
        // Overlay permission is granted in the shadow settings before the result arrives, so a
        // later overlay check sees it granted.
        ShadowSettings.setCanDrawOverlays(true);
        view.onActivityResult(TXTRTCScreenView.OVERLAY_PERMISSION_REQ_CODE, Activity.RESULT_OK, null);
        assertEquals(pageWindows + 1, windows.getViews().size());
        assertTrue(states().containsAll(Arrays.asList("onEnterRoom", "onScreenCaptureStarted")));
        view.stopScreen();
        assertTrue(states().contains("onExitRoom"));
        view.onActivityDestroy();
        assertEquals(pageWindows, windows.getViews().size());
    }

    @Test
    public void aCancelledPermissionDialogStillShares() {
        view.createView();
        view.startScreen(json("audio", 1, "appId", 1400000001, "appKey", "secret", "roomId", 1001, "userId", "alice"), null);
        // An empty result, as delivered when a dialog is dismissed, still lets sharing go on; this
        // config asks for no camera.
        view.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertTrue(states().containsAll(Arrays.asList("onEnterRoom", "onScreenCaptureStarted")));
    }
}
