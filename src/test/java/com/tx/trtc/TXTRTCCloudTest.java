/*
 * Checks TXTRTCCloud method by method as a page drives it. The room callback is recorded in a
 * TestPage.Calls object, and other users, the CDN relay and received messages are moved or read
 * through TRTCServer. enter() joins room 1001 through TestPage.room and drains the looper, and
 * most tests start from it. Device state is read back with page.cloud. Snapshots and downloads are
 * waited on with await rather than idle.
 */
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.trtc.bridge.TRTCModule;

/** TX-TRTCCloud driven as a page does, with the audio/video stand-in as the service. */
@RunWith(RobolectricTestRunner.class)
public class TXTRTCCloudTest {
    private final TestPage page = new TestPage();
    private final TXTRTCCloud module = page.module(new TXTRTCCloud());
    /**
     * Receives every callback from enterRoom onward, including those caused by later calls such as
     * switchRole; types() lists them in the order the tests expect them to arrive.
     */
    private final TestPage.Calls room = new TestPage.Calls();

    private void enter() {
        module.enterRoom(room(1001), room);
        idle();
    }

    @Test
    public void entersSwitchesRoleConnectsAnotherRoomAndExits() {
        // Carol is already in room 2002 before Alice enters, so connecting to that room brings her
        // in as a remote user of this room.
        TRTCServer.enter("carol", "2002");
        enter();
        // A successful entry reports a positive code, and a failed one a negative code, as the
        // next test shows.
        assertTrue(room.get("onEnterRoom").getLongValue("code") > 0);
        module.switchRole(21);
        module.connectOtherRoom("{\"roomId\":2002,\"userId\":\"carol\"}");
        idle();
        assertEquals(0, room.get("onSwitchRole").getIntValue("code"));
        assertEquals(0, room.get("onConnectOtherRoom").getIntValue("code"));
        assertEquals("carol", room.get("onRemoteUserEnterRoom").getString("userId"));
        // Disconnecting answers with code 0 and reports Carol as leaving.
        module.disconnectOtherRoom();
        idle();
        assertEquals(0, room.get("onDisConnectOtherRoom").getIntValue("code"));
        assertEquals("carol", room.get("onRemoteUserLeaveRoom").getString("userId"));
        // The second time Carol leaves her room before the disconnect, which then fails with a
        // non-zero code; her departure still yields a second leave event, two in all.
        module.connectOtherRoom("{\"roomId\":2002,\"userId\":\"carol\"}");
        TRTCServer.leave("carol");
        module.disconnectOtherRoom();
        module.exitRoom();
        idle();
        assertNotEquals(0, room.get("onDisConnectOtherRoom").getIntValue("code"));
        assertEquals(2, Collections.frequency(room.types(), "onRemoteUserLeaveRoom"));
        assertEquals(0, room.get("onExitRoom").getIntValue("code"));
    }

    @Test
    public void enterRoomNeedsValidParamsAndMakesTheSigFromTheAppKey() {
        // Without userSig the entry fails with an error naming userSig and a negative onEnterRoom
        // code.
        module.enterRoom(json("appId", 1400000001, "userId", "alice", "roomId", 1001), room);
        idle();
        assertTrue(room.get("error").getString("message").contains("userSig"));
        assertTrue(room.get("onEnterRoom").getLongValue("code") < 0);
        // An empty strRoomId with no roomId is refused with an error naming roomId.
        module.enterRoom(json("appId", 1400000001, "userId", "alice", "userSig", "sig", "strRoomId", ""), room);
        idle();
        assertTrue(room.get("error").getString("message").contains("roomId"));
        // Clearing the record makes the absence check below see only the third attempt.
        room.all.clear();
        // With appKey in place of userSig the entry succeeds and raises no error.
        module.enterRoom(json("appId", 1400000001, "appKey", "secret", "userId", "alice", "roomId", 1001), room);
        idle();
        assertNull(room.get("error"));
        assertTrue(room.get("onEnterRoom").getLongValue("code") > 0);
    }

    @Test
    public void anotherUsersEventsReachThePageOnlyFromItsRoom() {
        enter();
        room.all.clear();
        // Dave is in room 3003, so neither his entry nor his video shows up in the list below.
        TRTCServer.enter("dave", "3003");
        TRTCServer.videoAvailable("dave", true);
        TRTCServer.enter("bob", "1001");
        TRTCServer.videoAvailable("bob", true);
        TRTCServer.audioAvailable("bob", true);
        TRTCServer.customCmd("bob", 7, "hello");
        TRTCServer.sei("bob", "frame-tag");
        TRTCServer.leave("bob");
        TRTCServer.enter("erin", "1001");
        // Erin's audio is muted before it becomes available: onUserAudioAvailable still arrives,
        // but unlike Bob's no onFirstAudioFrame follows.
        module.muteRemoteAudio("erin", true);
        TRTCServer.audioAvailable("erin", true);
        idle();
        assertEquals(Arrays.asList("onRemoteUserEnterRoom", "onUserVideoAvailable", "onUserAudioAvailable", "onFirstAudioFrame",
                "onRecvCustomCmdMsg", "onRecvSEIMsg", "onRemoteUserLeaveRoom", "onRemoteUserEnterRoom", "onUserAudioAvailable"),
                room.types());
        assertEquals("hello", room.get("onRecvCustomCmdMsg").getString("message"));
        assertEquals(7, room.get("onRecvCustomCmdMsg").getIntValue("cmdID"));
        assertEquals("frame-tag", room.get("onRecvSEIMsg").getString("message"));
    }

    @Test
    public void previewAndRemoteViewsStartOnceTheirViewExists() {
        // Bob's main and sub streams are both available before Alice enters.
        TRTCServer.enter("bob", "1001");
        TRTCServer.videoAvailable("bob", true);
        TRTCServer.subStreamAvailable("bob", true);
        enter();
        TXPlayView local = page.view("local");
        // The preview is asked for before the "local" view exists; creating an unrelated "other"
        // view does not start it, and creating the named view does.
        module.startLocalPreview(true, "local");
        page.view("other").createView();
        idle();
        assertNull(room.get("onCameraDidReady"));
        local.createView();
        idle();
        assertNotNull(room.get("onCameraDidReady"));
        assertNotNull(room.get("onSendFirstLocalVideoFrame"));
        page.view("remote").createView();
        // Here the view exists before startRemoteView, so both orders lead to a first frame;
        // stream type 0 is the main stream and 2 the sub stream.
        module.startRemoteView("bob", "remote");
        idle();
        assertEquals(0, room.get("onFirstVideoFrame").getIntValue("streamType"));
        assertEquals("bob", room.get("onFirstVideoFrame").getString("userId"));
        TXPlayView screen = page.view("screen");
        module.startRemoteSubStreamView("bob", "screen");
        screen.createView();
        idle();
        assertEquals(2, room.get("onFirstVideoFrame").getIntValue("streamType"));
    }

    @Test
    public void encoderAndNetworkSettingsReachTheEncoder() {
        module.setVideoEncoderParam(json("videoResolution", 114, "videoFps", 20, "videoBitrate", 900, "resMode", 0));
        module.setNetworkQosParam(json("preference", 2));
        module.setVideoEncoderRotation(90);
        module.setVideoEncoderMirror(true);
        // resMode 0 lands in videoResolutionMode, next to the resolution, fps and bitrate values.
        assertEquals(Arrays.asList(114, 20, 900, 0), page.cloud("videoEncParam", "videoResolution", "videoFps", "videoBitrate", "videoResolutionMode"));
        assertEquals(Arrays.asList(2), page.cloud("networkQosParam", "preference"));
        assertEquals(Arrays.asList(90, true), page.cloud("", "videoEncoderRotation", "videoEncoderMirror"));
    }

    @Test
    public void theCdnRelaysTheStreamUntilPublishingStops() {
        enter();
        // Starting to publish under a stream id records Alice as that stream's publisher, and
        // stopping removes her.
        module.startPublishing("live_alice", 0);
        assertEquals("alice", TRTCServer.publisher("live_alice"));
        module.stopPublishing();
        assertNull(TRTCServer.publisher("live_alice"));
    }

    @Test
    public void messagesReachTheOthersInTheRoomAndSeiRidesOnTheVideo() {
        TRTCServer.enter("bob", "1001");
        enter();
        module.sendCustomCmdMsg(7, "hello", true, true);
        // SEI sent before any local video is dropped; Bob receives exactly the custom command as
        // "7:hello" and then the one SEI sent after the preview started.
        module.sendSEIMsg("no video yet", 1);
        page.view("local").createView();
        module.startLocalPreview(true, "local");
        module.sendSEIMsg("frame-tag", 1);
        assertEquals(Arrays.asList("7:hello", "SEI:frame-tag"), TRTCServer.received("bob"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void audioEffectsPlayPauseResumeStopAndTakeTheirVolumes() {
        // The list holds the cloud's own map and set, so changes the module makes later are
        // visible without reading them again.
        List<Object> state = page.cloud("", "audioEffects", "pausedAudioEffects");
        Map<Integer, TRTCCloudDef.TRTCAudioEffectParam> effects = (Map<Integer, TRTCCloudDef.TRTCAudioEffectParam>) state.get(0);
        module.playAudioEffect(json("effectId", 1, "path", "a.mp3", "volume", 50));
        module.playAudioEffect(json("effectId", 2, "path", "b.mp3"));
        module.pauseAudioEffect(1);
        module.setAudioEffectVolume(2, 30);
        // After pausing effect 1 the paused set is {1}; effect 1 keeps volume 50 and effect 2
        // takes 30.
        assertEquals(Arrays.asList(Collections.singleton(1), 50, 30), Arrays.asList(state.get(1), effects.get(1).volume, effects.get(2).volume));
        module.resumeAudioEffect(1);
        module.setAllAudioEffectsVolume(20);
        module.stopAudioEffect(1);
        // Resuming empties the paused set, stopping effect 1 leaves only effect 2, and the
        // all-effects volume gives it 20.
        assertEquals(Arrays.asList(Collections.emptySet(), Collections.singleton(2), 20), Arrays.asList(state.get(1), effects.keySet(), effects.get(2).volume));
        module.stopAllAudioEffects();
        assertTrue(effects.isEmpty());
    }

    @Test
    public void microphoneStartsAndVolumesAndRouteReadBack() {
        enter();
        module.startLocalAudio();
        module.setAudioRoute(1);
        idle();
        assertNotNull(room.get("onSendFirstLocalAudioFrame"));
        // The route change is reported back with the route that was set, 1.
        assertEquals(1, room.get("onAudioRouteChanged").getIntValue("route"));
        module.setAudioCaptureVolume(35);
        module.setAudioPlayoutVolume(60);
        // The getters return the volumes just set.
        assertEquals(35, module.getAudioCaptureVolume());
        assertEquals(60, module.getAudioPlayoutVolume());
    }

    @Test
    public void backgroundMusicAndMusicTellTheirObservers() throws Exception {
        File song = new File(page.activity.getFilesDir(), "song.mp3");
        Files.write(song.toPath(), new byte[1600]); // plays 100 ms
        enter();
        // The start is reported with code 0 at once, but completion only arrives after pass(100)
        // covers the file's length.
        module.playBGM(song.getPath());
        idle();
        assertEquals(0, room.get("onBGMStart").getIntValue("code"));
        assertNull(room.get("onBGMComplete"));
        pass(100);
        assertEquals(0, room.get("onBGMComplete").getIntValue("code"));

        TestPage.Calls music = new TestPage.Calls();
        module.startPlayMusic(json("ID", 3, "path", song.getPath(), "loopCount", 1), music);
        idle();
        assertEquals(0, music.get("onStart").getIntValue("code"));
        // While paused, 1000 ms go by without completion; 200 ms after resuming, the music
        // completes with code 0.
        module.pausePlayMusic(json("ID", 3));
        pass(1000);
        assertNull(music.get("onComplete"));
        module.resumePlayMusic(json("ID", 3));
        pass(200);
        assertEquals(0, music.get("onComplete").getIntValue("code"));
        // A path with no file gives a non-zero code.
        module.startPlayMusic(json("ID", 4, "path", "/no/such.mp3"), music);
        idle();
        assertNotEquals(0, music.last().getIntValue("code"));
    }

    @Test
    public void recordsToTheStorageAndFailsWithoutIt() {
        enter();
        TestPage.Calls recording = new TestPage.Calls();
        module.startLocalRecording(json(), recording);
        // The path comes back in the reply without any idle, under TRTCAudioDir on external
        // storage and ending in .mp4.
        String path = recording.last().getString("path");
        assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory() + "/TRTCAudioDir/") && path.endsWith(".mp4"));
        module.stopLocalRecording();
        idle();
        assertEquals(0, room.get("onLocalRecordBegin").getIntValue("code"));
        assertEquals(path, room.get("onLocalRecordComplete").getString("storagePath"));
        assertTrue(new File(path).exists());
        module.startAudioRecording(json(), recording);
        assertEquals(0, recording.last().getIntValue("code"));
        assertTrue(new File(recording.last().getString("path")).exists());

        // With storage unmounted, the reply's path is empty and the room's onLocalRecordBegin
        // carries a non-zero code.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        module.startLocalRecording(json(), recording);
        idle();
        assertEquals("", recording.last().getString("path"));
        assertNotEquals(0, room.get("onLocalRecordBegin").getIntValue("code"));
    }

    @Test
    public void capturesTheScreen() {
        enter();
        TestPage.Calls reply = new TestPage.Calls();
        module.startScreenCapture(json("videoFps", 15), reply);
        // Pause, resume and stop take null as their first argument; the four replies are counted,
        // and the last four room events must be the capture events in this order.
        module.pauseScreenCapture(null, reply);
        module.resumeScreenCapture(null, reply);
        module.stopScreenCapture(null, reply);
        idle();
        assertEquals(4, reply.all.size());
        assertEquals(0, reply.last().getIntValue("ret"));
        assertEquals(Arrays.asList("onScreenCaptureStarted", "onScreenCapturePaused", "onScreenCaptureResumed",
                "onScreenCaptureStopped"), room.types().subList(room.all.size() - 4, room.all.size()));
    }

    @Test
    public void snapshotIsSavedAsAPngOfTheViewsSize() throws Exception {
        TXPlayView local = page.view("local");
        local.createView();
        // The layout gives the host view a size of 320 by 240, which the saved PNG must match.
        local.getHostView().layout(0, 0, 320, 240);
        module.startLocalPreview(true, "local");
        TestPage.Calls shot = new TestPage.Calls();
        module.snapshotVideo(json(), shot);
        // The snapshot finishes off the main looper, so await polls for the reply instead of using
        // idle.
        await(() -> shot.last() != null);
        assertEquals("截图成功", shot.last().getString("msg"));
        Bitmap png = BitmapFactory.decodeFile(shot.last().getString("path"));
        assertEquals(320, png.getWidth());
        assertEquals(240, png.getHeight());
        // User "nobody" has no view, and the second reply carries the other message.
        module.snapshotVideo(json("userId", "nobody"), shot);
        await(() -> shot.all.size() == 2);
        assertEquals("截图失败", shot.last().getString("msg"));
    }

    @Test
    public void downloadsEachUrl() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when building the base url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is the requested name upper-cased, so each saved file must hold its own
            // name upper-cased, for example alpha.txt holds "ALPHA.TXT".
            String name = exchange.getRequestURI().getPath().substring(1);
            byte[] body = name.toUpperCase().getBytes();
            // bravo comes chunked, with no Content-Length
            exchange.sendResponseHeaders(name.equals("missing") ? 404 : 200, name.startsWith("bravo") ? 0 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            TestPage.Calls done = new TestPage.Calls();
            // The urls are joined with commas, and each one gets its own callback.
            module.downloadUrls(base + "alpha.txt," + base + "bravo.txt", done);
            await(() -> done.all.size() == 2);
            for (Object data : done.all) {
                File file = new File(((com.alibaba.fastjson.JSONObject) data).getString("filePath"));
                assertEquals(file.getName().toUpperCase(), new String(Files.readAllBytes(file.toPath())));
            }
            TestPage.Calls failed = new TestPage.Calls();
            module.downloadUrls(base + "missing", failed);
            await(() -> failed.last() != null);
            // A 404 answer gives a reply with that url and code -1.
            assertEquals(Arrays.asList(base + "missing", -1), Arrays.asList(failed.last().getString("url"), failed.last().getIntValue("code")));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void screenOnStartsTheKeepScreenOnActivityAndScreenOffFinishesIt() {
        TestPage.Calls reply = new TestPage.Calls();
        module.screenOn(reply);
        assertEquals("screenOn", reply.last().getString("type"));
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(TRTC.class.getName(), started.getComponent().getClassName());
        // The started intent is run through a controller so the TRTC activity goes through its
        // lifecycle and sets its window flags.
        ActivityController<TRTC> controller = Robolectric.buildActivity(TRTC.class, started).setup();
        TRTC activity = controller.get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        module.screenOff(reply);
        assertEquals("screenOff", reply.last().getString("type"));
        // screenOff finishes the activity, and once it is destroyed TRTCModule.activities no
        // longer holds it.
        assertTrue(activity.isFinishing());
        controller.destroy();
        assertFalse(TRTCModule.activities.containsValue(activity));
    }

    @Test
    public void asksForTheMissingCameraAndMicrophonePermissions() {
        module.checkPermission(9);
        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        // The request code is passed through; with nothing granted, both camera and microphone are
        // asked for.
        assertEquals(9, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        module.checkPermission(10);
        // Once the camera is granted, only the microphone is asked for.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(page.activity).getLastRequestedPermission().requestedPermissions);
    }
}
