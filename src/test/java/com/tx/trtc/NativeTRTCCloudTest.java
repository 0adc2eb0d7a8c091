package com.tx.trtc;

import static com.tx.trtc.TestPage.await;
import static com.tx.trtc.TestPage.idle;
import static com.tx.trtc.TestPage.json;
import static com.tx.trtc.TestPage.pass;
import static com.tx.trtc.TestPage.room;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.tencent.trtc.TRTCServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** TRTCCloud (NativeTRTCCloud) driven as a page does: replies to each call, events to the addListener sink. */
@RunWith(RobolectricTestRunner.class)
public class NativeTRTCCloudTest {
    private final TestPage page = new TestPage();
    private final NativeTRTCCloud module = page.module(new NativeTRTCCloud());
    private final TestPage.Calls events = new TestPage.Calls();
    private final TestPage.Calls reply = new TestPage.Calls();

    private void enter() {
        module.addListener(events, reply);
        module.enterRoom(room(1001), reply);
        idle();
    }

    @Test
    public void listenerHearsTheRoomRoleOtherRoomAndOtherUsers() {
        module.addListener(events, reply);
        module.enterRoom(json("userId", "alice", "userSig", "sig", "roomId", 1001), reply);
        idle();
        assertTrue(events.get("error").getString("message").contains("sdkAppId"));
        assertTrue(events.get("onEnterRoom").getLongValue("code") < 0);
        module.enterRoom(room(1001), reply);
        assertEquals("enterRoom", reply.last().getString("type"));
        TRTCServer.enter("bob", "1001");
        TRTCServer.videoAvailable("bob", true);
        module.switchRole(json("role", 21), reply);
        module.connectOtherRoom(json("param", "{\"roomId\":2002,\"userId\":\"carol\"}"), reply);
        idle();
        assertTrue(events.get("onEnterRoom").getLongValue("code") > 0);
        assertEquals("bob", events.get("onRemoteUserEnterRoom").getString("userId"));
        assertTrue(events.get("onUserVideoAvailable").getBooleanValue("available"));
        assertEquals(0, events.get("onSwitchRole").getIntValue("code"));
        assertNotEquals(0, events.get("onConnectOtherRoom").getIntValue("code"));
        module.removeListener(null, reply);
        module.exitRoom(json(), reply);
        idle();
        assertEquals("exitRoom", reply.last().getString("type"));
        assertNull(events.get("onExitRoom"));
    }

    @Test
    public void previewAndRemoteViewsStartAndMoveOnceTheirViewExists() {
        TRTCServer.enter("bob", "1001");
        TRTCServer.videoAvailable("bob", true);
        enter();
        TXPlayView local = page.view("local");
        module.startLocalPreview(json("view", "local"), reply);
        idle();
        assertNull(events.get("onCameraDidReady"));
        local.createView();
        idle();
        assertEquals("startLocalPreview", reply.last().getString("type"));
        assertEquals("onCameraDidReady", events.get("onCameraDidReady").getString("type"));
        TXPlayView remote = page.view("remote");
        module.startRemoteView(json("userId", "bob", "view", "remote"), reply);
        remote.createView();
        idle();
        assertEquals("startRemoteView", reply.last().getString("type"));
        assertEquals(0, events.get("onFirstVideoFrame").getIntValue("streamType"));
        TXPlayView local2 = page.view("local2");
        module.updateLocalView(json("view", "local2"), reply);
        local2.createView();
        assertEquals("updateLocalView", reply.last().getString("type"));
        TXPlayView remote2 = page.view("remote2");
        module.updateRemoteView(json("userId", "bob", "view", "remote2"), reply);
        remote2.createView();
        assertEquals("updateRemoteView", reply.last().getString("type"));
    }

    @Test
    public void settingsReadBackAndEachReplyNamesItsMethod() {
        module.setAudioCaptureVolume(json("volume", 40), reply);
        module.getAudioCaptureVolume(json(), reply);
        assertEquals(40, reply.last().getIntValue("volume"));
        module.setAudioPlayoutVolume(json("volume", 70), reply);
        module.getAudioPlayoutVolume(json(), reply);
        assertEquals(70, reply.last().getIntValue("volume"));
        module.enableCameraAutoFocus(json("enable", false), reply);
        module.isAutoFocusEnabled(json(), reply);
        assertFalse(reply.last().getBooleanValue("enable"));
        module.getCameraZoomMaxRatio(json(), reply);
        assertTrue(reply.last().getFloatValue("ratio") > 1);
        module.enableSharpnessEnhancement(json("enable", true), reply);
        assertEquals("enableSharpnessEnhancement", reply.last().getString("type"));
        module.setFilterStrength(json("strength", 0.8), reply);
        assertEquals("setFilterStrength", reply.last().getString("type"));
    }

    @Test
    public void musicTellsItsCallback() throws Exception {
        File song = new File(page.activity.getFilesDir(), "song.mp3");
        Files.write(song.toPath(), new byte[3200]); // plays 200 ms
        TestPage.Calls music = new TestPage.Calls();
        module.startPlayMusic(json("id", 2, "path", song.getPath()), music);
        pass(200);
        assertEquals(Arrays.asList("onStart", "onProgress", "onComplete"), music.types());
        assertEquals(200, music.get("onProgress").getIntValue("durationMS"));
    }

    @Test
    public void downloadsCreateTheDownloadFolder() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Download");
        assertFalse(folder.exists());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 5);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("notes".getBytes());
            }
        });
        server.start();
        try {
            TestPage.Calls done = new TestPage.Calls();
            module.downloadUrls("http://127.0.0.1:" + server.getAddress().getPort() + "/notes.txt", done);
            await(() -> done.last() != null);
            assertEquals(new File(folder, "notes.txt").getPath(), done.last().getString("filePath"));
            assertEquals("notes", new String(Files.readAllBytes(new File(folder, "notes.txt").toPath())));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void requestedPermissionsAreAnsweredToTheRequester() {
        module.requestPermission(json("permission", JSONArray.parseArray("[\"PERMISSION_AUDIO\",\"PERMISSION_VIDEO\",\"OTHER\"]")), reply);
        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        String[] asked = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        assertArrayEquals(asked, request.requestedPermissions);
        module.onRequestPermissionsResult(123, asked, new int[]{0, -1});
        List<?> answer = (List<?>) reply.all.get(0);
        assertEquals(Manifest.permission.CAMERA, ((JSONObject) answer.get(1)).getString("permission"));
        assertEquals(-1, ((JSONObject) answer.get(1)).getIntValue("grantResult"));
    }

    @Test
    public void snapshotOfARemoteStreamIsSavedAsAPng() throws Exception {
        TRTCServer.enter("bob", "1001");
        TRTCServer.videoAvailable("bob", true);
        enter();
        page.view("remote").createView();
        module.startRemoteView(json("userId", "bob", "view", "remote"), reply);
        TestPage.Calls shot = new TestPage.Calls();
        module.snapshotVideo(json("userId", "bob"), shot);
        await(() -> shot.last() != null);
        assertEquals("截图成功", shot.last().getString("msg"));
        assertEquals(640, BitmapFactory.decodeFile(shot.last().getString("path")).getWidth());
    }

    @Test
    public void capturesTheScreenAndRecordsAudio() {
        enter();
        module.startScreenCapture(json("streamType", 2), reply);
        assertEquals("startScreenCapture", reply.last().getString("type"));
        module.pauseScreenCapture(json(), reply);
        module.resumeScreenCapture(json(), reply);
        module.stopScreenCapture(json(), reply);
        idle();
        assertEquals(Arrays.asList("onScreenCaptureStarted", "onScreenCapturePaused", "onScreenCaptureResumed",
                "onScreenCaptureStopped"), events.types().subList(events.all.size() - 4, events.all.size()));
        module.startAudioRecording(json(), reply);
        assertEquals(0, reply.last().getIntValue("code"));
        assertTrue(reply.last().getString("path").endsWith(".wav"));
        assertTrue(new File(reply.last().getString("path")).exists());
    }
}
